/*
 * Shows a quiz's questions as checkable rows followed by one submit row, and records one chosen
 * answer per question. The constructor sorts the questions and sizes photoIsChecked to match them.
 * onBindViewHolder then picks a layout per QuestionTypeEnum, restores each row's state from
 * userAnswers or photoIsChecked, and writes the matching answer back. Taps on the row or its
 * checkbox update the same map and save it as JSON in shared preferences. getUserAnswers exposes
 * the live map, and the footer row forwards taps to OnSubmitClickListener.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Models.Activity_Quiz;
import com.android.app.tikenik.Models.Activity_QuizAnswer;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CustomAdapterForQuizRecycleView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * View types returned by getItemViewType: question rows use TYPE_ITEM and the single trailing
   * submit row uses TYPE_Footer.
   */
  private static final int TYPE_ITEM   = 0;
  private static final int TYPE_Footer = 1;

  private final OnSubmitClickListener submitListener;
  public           MyViewHolder       holder;
  public           Activity_Quiz      quiz;
  SharedPreferences prefs;
  /**
   * Holds the last JSON text written to preferences by a tap; it stays null until the first tap.
   */
  public String userAnswersJson;
    /**
     * Holds one flag per sorted question, read only by type "20" rows to decide whether the photo
     * is ticked; it is indexed by adapter position, so it must keep the same length and order as
     * quiz.questions.
     */
    ArrayList<Boolean> photoIsChecked;

    private LayoutInflater inflater;
  private Context mContext;

  public CustomAdapterForQuizRecycleView(final Context context, final Activity_Quiz quiz, final OnSubmitClickListener submitListener) {

    mContext = context;
    this.quiz = quiz;
    // Sorting here fixes the order that every position-based lookup below relies on, including
    // photoIsChecked; the question elements must be Comparable or this call throws.
    Collections.sort(this.quiz.questions);
    this.userAnswers = new HashMap<>();
        this.photoIsChecked=new ArrayList<>();


    // Every question starts unticked, so photo questions count as answered with their first choice
    // until tapped.
    for (int i = 0; i < this.quiz.questions.size(); i++) {

        this.photoIsChecked.add(false);



    }

    this.submitListener = submitListener;
    inflater = LayoutInflater.from(mContext);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    if (viewType == TYPE_ITEM) {
      final View view = inflater.inflate(R.layout.activityy_quiz_detail_checkmark, parent, false);
      return new MyViewHolder(view);
    }
    else if (viewType == TYPE_Footer) {
      final View view = inflater.inflate(R.layout.activityy_quiz_submit_button, parent, false);
      return new SubmitViewHolder(view);
    }
    else {
      // Only the two types produced by getItemViewType can reach here.
      throw new RuntimeException("No match for " + viewType + ".");
    }
  }

  /**
   * Maps QuestionId to the chosen Activity_QuizAnswer; binding a row stores a default for its
   * question, so each question whose row has been bound has an entry.
   */
  public Map<String, Activity_QuizAnswer> userAnswers;


  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

    if (holder instanceof MyViewHolder) {

      // Question types: "10" text checkbox, "20" photo with tick indicator, "30" photo with optional title
      switch (quiz.questions.get(position).QuestionTypeEnum) {
        // The box is ticked only when the stored answer sits at index 1 of Answers. On first bind
        // the map has no entry and indexOf(null) gives -1 unless Answers holds a null, so the box
        // is cleared and Answers.get(0) is stored as the default.
        case "10":
          ((MyViewHolder) holder).quizQuestion.setText(quiz.questions.get(position).Questionorder + ". " + quiz.questions.get(position).QuestionTitle);
          ((MyViewHolder) holder).pic.setVisibility(View.GONE);
          ((MyViewHolder) holder).indicator.setVisibility(View.GONE);
          ((MyViewHolder) holder).quizQuestion.setVisibility(View.VISIBLE);
          ((MyViewHolder) holder).quizQuestion.setChecked(quiz.questions.get(position).Answers.indexOf(userAnswers.get(quiz.questions.get(position).QuestionId)) == 1);
          if (!((MyViewHolder) holder).quizQuestion.isChecked()) {
            userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(0));
          }
          else {
            userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(1));
          }
          break;

        case "20":
            ((MyViewHolder) holder).pic.setVisibility(View.VISIBLE);
          ((MyViewHolder) holder).quizQuestion.setVisibility(View.GONE);
          ((MyViewHolder) holder).indicator.setVisibility(View.VISIBLE);

          // Type "20" keeps its tick in photoIsChecked rather than in the hidden checkbox, so a
          // recycled view shows the tick of its own position; unticked maps to Answers.get(0) and
          // ticked to Answers.get(1).
          if(!photoIsChecked.get(position)){
              userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(0));
              ((MyViewHolder) holder).indicator.setImageResource(R.color.colorPrimary);

          }else{
              userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(1));
              ((MyViewHolder) holder).indicator.setImageResource(R.drawable.tik_only);

          }

          // Photo URLs are appended to the server address string. An empty URL skips the load and
          // shows the placeholder.
          if (!quiz.questions.get(position).QuestionPhotoURL.equals("")) {
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + quiz.questions.get(position).QuestionPhotoURL).placeholder(R.drawable.logo2_blackwhite1).into(((MyViewHolder) holder).pic);
          } else {
            // Cancelling first stops an earlier load for a recycled view from later replacing the
            // placeholder.
            Picasso.with(mContext).cancelRequest(((MyViewHolder) holder).pic);
            ((MyViewHolder) holder).pic.setImageResource(R.drawable.logo2_blackwhite1);
          }

          break;

        // Type "30" shows the checkbox and the photo together; an empty title hides the text but
        // keeps its space, and an empty URL hides the picture the same way.
        case "30":
          if (!quiz.questions.get(position).QuestionTitle.equals("")) {
            ((MyViewHolder) holder).quizQuestion.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).quizQuestion.setText(quiz.questions.get(position).Questionorder + ". " + quiz.questions.get(position).QuestionTitle);
          }
          else {
            ((MyViewHolder) holder).quizQuestion.setVisibility(View.INVISIBLE);
          }
            ((MyViewHolder) holder).pic.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).indicator.setVisibility(View.GONE);
          if (!quiz.questions.get(position).QuestionPhotoURL.equals("")) {
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + quiz.questions.get(position).QuestionPhotoURL).placeholder(R.drawable.logo2_blackwhite1).into(((MyViewHolder) holder).pic);
          }
          else {
            ((MyViewHolder) holder).pic.setVisibility(View.INVISIBLE);
          }
            ((MyViewHolder) holder).quizQuestion.setChecked(quiz.questions.get(position).Answers.indexOf(userAnswers.get(quiz.questions.get(position).QuestionId)) == 1);
            // Only the unticked case is written here; a ticked box means the map already holds
            // Answers.get(1).
            if (!(((MyViewHolder) holder).quizQuestion.isChecked())) {
                this.userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(0));
            }
          break;
      }

      AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.8F);
      ((MyViewHolder) holder).questionRL.setOnClickListener(new View.OnClickListener()
      {
          // A tap on the row area applies the same per-type rules as the checkbox listener below:
          // for "10" and "30" the answer follows the checkbox's current state, and for "20" the
          // photo tick flips and the answer flips with it. The position captured at bind time is
          // used, and the next bind replaces this listener on the same view.
          @Override
          public void onClick(View v)
          {
            switch (quiz.questions.get(position).QuestionTypeEnum) {
              case "10":

                  ((MyViewHolder) holder).indicator.setVisibility(View.GONE);

                  if (((MyViewHolder) holder).quizQuestion.isChecked()) {
                  userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(1));
                }
                else {
                  userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(0));
                }
                break;
              case "20":
                ((MyViewHolder) holder).quizQuestion.setVisibility(View.GONE);
                  ((MyViewHolder) holder).indicator.setVisibility(View.VISIBLE);
                // Flips the tick: for example, a ticked question becomes unticked, shows the plain
                // colour and stores Answers.get(0).
                if (photoIsChecked.get(position)) {
                  photoIsChecked.set(position,false);
                    ((MyViewHolder) holder).indicator.setImageResource(R.color.colorPrimary);
                  userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(0));
                }
                else {
                    photoIsChecked.set(position,true);
                    ((MyViewHolder) holder).indicator.setImageResource(R.drawable.tik_only);
                  userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(1));
                }
                break;
              case "30":
                ((MyViewHolder) holder).indicator.setVisibility(View.GONE);
                if (((MyViewHolder) holder).quizQuestion.isChecked()) {
                  userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(1));
                }
                else {
                  userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(0));
                }
                break;
            }
              // After every tap the whole map is serialized, not just the changed entry, so the
              // stored JSON mirrors userAnswers; serializeNulls keeps null fields in the output.
              Gson gson = new GsonBuilder()
                      .serializeNulls()
                      .setDateFormat("yyyy-MM-dd HH:mm:ss")
                      .create();



              // apply() updates the in-memory preferences at once and writes to disk in the
              // background, under the "userAnswers" key of the private "MyPref" file.
              prefs = mContext.getSharedPreferences("MyPref", mContext.MODE_PRIVATE);
              SharedPreferences.Editor editor = prefs.edit();
              userAnswersJson = gson.toJson(userAnswers);
              editor.putString("userAnswers", userAnswersJson);
              editor.apply();
          }
      });
      ((MyViewHolder) holder).quizQuestion.setOnClickListener(new View.OnClickListener() {
        // A CheckBox toggles itself before its click listener runs, so isChecked() here already
        // reports the new state and the stored answer matches what is shown.
        @Override
        public void onClick(View v) {
          switch (quiz.questions.get(position).QuestionTypeEnum) {
            case "10":

                ((MyViewHolder) holder).indicator.setVisibility(View.GONE);

                if (((MyViewHolder) holder).quizQuestion.isChecked()) {
                userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(1));
              }
              else {
                userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(0));
              }
              break;
              // Type "20" hides the checkbox, so this branch mirrors the row-tap branch and flips
              // photoIsChecked.
              case "20":
                  ((MyViewHolder) holder).quizQuestion.setVisibility(View.GONE);
                  ((MyViewHolder) holder).indicator.setVisibility(View.VISIBLE);

                  if (photoIsChecked.get(position)) {
                       photoIsChecked.set(position,false);
                      ((MyViewHolder) holder).indicator.setImageResource(R.color.colorPrimary);
                  userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(0));
                }
                else {
                       photoIsChecked.set(position,true);
                      ((MyViewHolder) holder).indicator.setImageResource(R.drawable.tik_only);
                  userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(1));
                }
                break;
            case "30":
                ((MyViewHolder) holder).indicator.setVisibility(View.GONE);

              if (((MyViewHolder) holder).quizQuestion.isChecked()) {
                userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(1));
              }
              else {
                userAnswers.put(quiz.questions.get(position).QuestionId, quiz.questions.get(position).Answers.get(0));
              }
              break;
          }
            // This is the same save step as in the row listener, so either tap path leaves the
            // same preferences.
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();



            prefs = mContext.getSharedPreferences("MyPref", mContext.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            userAnswersJson = gson.toJson(userAnswers);
            editor.putString("userAnswers", userAnswersJson);
            editor.apply();
        }
      });

    }
    else if (holder instanceof SubmitViewHolder) {

      ((SubmitViewHolder) holder).tikRl.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Submission is left to the owner; this adapter only reports the tap.
          submitListener.onSubmitClick();
        }
      });

    }
  }

  /**
   * Returns the adapter's own map, not a copy, so later taps keep changing what the caller holds.
   */
  public Map<String, Activity_QuizAnswer> getUserAnswers() {
    return userAnswers;
  }

  @Override
  public int getItemCount() {
    // Adds one item for the submit footer: 3 questions give 4 items, with position 3 as the
    // footer.
    return quiz.questions.size() + 1;
  }


  @Override
  public int getItemViewType(int position) {
    if (isPositionFooter(position)) {
      return TYPE_Footer;
    }
    return TYPE_ITEM;
  }

  private boolean isPositionFooter(int position) {
    // Using >= rather than == also treats any position past the last question as the footer.
    return position >= quiz.questions.size();
  }


  /**
   * Holds the views of one question row; the checkbox also serves as the text label for types "10"
   * and "30".
   */
  public class MyViewHolder extends RecyclerView.ViewHolder {

    public CheckBox  quizQuestion;
    public ImageView pic;
    public ImageView indicator;

    public RelativeLayout questionRL;


    public MyViewHolder(final View view) {
      super(view);
      quizQuestion = (CheckBox) view.findViewById(R.id.quizQuestion);
      pic = (ImageView) view.findViewById(R.id.pic);
      indicator = (ImageView) view.findViewById(R.id.indicator);
      questionRL = (RelativeLayout) view.findViewById(R.id.quizRL);
    }
  }

  /**
   * Holds the submit row's tappable layout.
   */
  public class SubmitViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout tikRl;


    public SubmitViewHolder(final View view) {
      super(view);
      tikRl = (RelativeLayout) view.findViewById(R.id.tikRl);

    }
  }


  /**
   * Callback that the hosting screen implements to handle the submit row.
   */
  public interface OnSubmitClickListener {

    void onSubmitClick();
  }
}
