/*
 * Shows a quiz's questions, each with its own nested list of choices, followed by one submit row.
 * The constructor sorts the questions. onBindViewHolder picks text, photo or both per
 * QuestionTypeEnum, then builds a fresh CustomAdapterForQuizRegularChoicesRecyclerView for that
 * question and routes its choice clicks to OnItemClickListener with the outer position. The
 * choices adapters keep the answers, and getUserAnswers reads them from whichever one was built
 * last. The footer forwards taps to OnSubmitClickListener.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.Activity_Quiz;
import com.android.app.tikenik.Models.Activity_QuizAnswer;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Map;

public class CustomAdapterForQuizRegularRecycleView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final int TYPE_ITEM   = 0;
  private static final int TYPE_Footer = 1;

  private final OnItemClickListener   listener;
  private final OnSubmitClickListener submitListener;
  public        MyViewHolder          holder;
  public        Activity_Quiz         quiz;
    CustomLinearLayoutManager customLinearLayoutManager;

  /**
   * This field is overwritten on every bind, so it refers to the choices adapter of the most
   * recently bound question row.
   */
  CustomAdapterForQuizRegularChoicesRecyclerView customAdapterForQuizRegularChoicesRecyclerView;


  private LayoutInflater inflater;
  private Context mContext;

  public CustomAdapterForQuizRegularRecycleView(final Context context, final Activity_Quiz quiz, final OnItemClickListener listener, final OnSubmitClickListener submitListener) {

    mContext = context;
    this.quiz = quiz;
    // The positions used by onBindViewHolder and isPositionFooter follow this sorted order; the
    // elements must be Comparable.
    Collections.sort(this.quiz.questions);
    this.listener = listener;

    this.submitListener = submitListener;
    inflater = LayoutInflater.from(mContext);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    if (viewType == TYPE_ITEM) {
      final View view = inflater.inflate(R.layout.activityy_quiz_regular_listitem, parent, false);
      return new MyViewHolder(view);
    }
    else if (viewType == TYPE_Footer) {
      final View view = inflater.inflate(R.layout.activityy_quiz_submit_button, parent, false);
      return new SubmitViewHolder(view);
    }
    else {
      throw new RuntimeException("No match for " + viewType + ".");
    }
  }

  public Map<String, Activity_QuizAnswer> userAnswers;


  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

    if (holder instanceof MyViewHolder) {
      // Question types: "10" text only, "20" photo only, "30" photo with optional title
      switch (quiz.questions.get(position).QuestionTypeEnum) {
        // Java evaluates + left to right, so when Questionorder is a number the 1 is added before
        // the text is joined: an order of 0 shows as "1. ".
        case "10":
          ((MyViewHolder) holder).quizPic.setVisibility(View.GONE);
          ((MyViewHolder) holder).quizQuestion.setVisibility(View.VISIBLE);
          ((MyViewHolder) holder).quizQuestion.setText(quiz.questions.get(position).Questionorder + 1 + ". " + quiz.questions.get(position).QuestionTitle);
          break;
        case "20":
          ((MyViewHolder) holder).quizPic.setVisibility(View.VISIBLE);
          ((MyViewHolder) holder).quizQuestion.setVisibility(View.GONE);
          // Photo URLs are appended to the server address string. An empty URL skips the load and
          // shows the placeholder.
          if (!quiz.questions.get(position).QuestionPhotoURL.equals("")) {
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + quiz.questions.get(position).QuestionPhotoURL).placeholder(R.drawable.logo2_blackwhite1).into(((MyViewHolder) holder).quizPic);
          } else {
            // Cancelling first stops an earlier load for a recycled row from later replacing the
            // placeholder.
            Picasso.with(mContext).cancelRequest(((MyViewHolder) holder).quizPic);
            ((MyViewHolder) holder).quizPic.setImageResource(R.drawable.logo2_blackwhite1);
          }
          break;
        // Unlike type "20", an empty URL here removes the picture instead of showing the
        // placeholder, while an empty title keeps its space.
        case "30":
          ((MyViewHolder) holder).quizPic.setVisibility(View.VISIBLE);
          if (!quiz.questions.get(position).QuestionTitle.equals("")) {
            ((MyViewHolder) holder).quizQuestion.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).quizQuestion.setText(quiz.questions.get(position).Questionorder + 1 + ". " + quiz.questions.get(position).QuestionTitle);
          }
          else {
            ((MyViewHolder) holder).quizQuestion.setVisibility(View.INVISIBLE);
          }
          if (!quiz.questions.get(position).QuestionPhotoURL.equals("")) {
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + quiz.questions.get(position).QuestionPhotoURL).placeholder(R.drawable.logo2_blackwhite1).into(((MyViewHolder) holder).quizPic);

          }
          else {
            ((MyViewHolder) holder).quizPic.setVisibility(View.GONE);
          }
          break;
      }


      // A new layout manager and choices adapter are built on every bind, so a recycled row never
      // keeps the choices of its previous question.
      CustomLinearLayoutManager manager = new CustomLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        manager.setReverseLayout(false);

      // The click callback ignores the chosen answer and reports only the outer position captured
      // at bind time; the question and quiz.QuizType passed in decide what the nested list shows.
      customAdapterForQuizRegularChoicesRecyclerView = new CustomAdapterForQuizRegularChoicesRecyclerView(mContext, quiz.questions.get(position), quiz.QuizType, new CustomAdapterForQuizRegularChoicesRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(Activity_QuizAnswer answer) {
                listener.onItemClick(position);
                ((MyViewHolder) holder).quizPic.requestFocus();
            }
        });



      ((MyViewHolder) holder).quizChoices.setAdapter(customAdapterForQuizRegularChoicesRecyclerView);
      ((MyViewHolder) holder).quizChoices.setLayoutManager(manager);


      ((MyViewHolder) holder).quizPic.requestFocus();
    }
    else if (holder instanceof SubmitViewHolder) {

      ((SubmitViewHolder) holder).tikRl.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Submission is handled by the owner; the adapter only reports the tap.
          submitListener.onSubmitClick();
        }
      });

    }
  }

  /**
   * At least one question row must have been bound first, because the field is null until then;
   * the result comes from the last choices adapter created.
   */
  public Map<String, Activity_QuizAnswer> getUserAnswers() {
    return customAdapterForQuizRegularChoicesRecyclerView.getUserAnswers();
  }

  @Override
  public int getItemCount() {
    // Adds one item for the submit footer: 5 questions give 6 items, with position 5 as the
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
   * Holds one question row: an optional photo, optional title text and the nested choices list.
   */
  public class MyViewHolder extends RecyclerView.ViewHolder {
    ImageView    quizPic;
    TextView     quizQuestion;
    RecyclerView quizChoices;


    public MyViewHolder(View itemView) {
      super(itemView);
      quizPic = (ImageView) itemView.findViewById(R.id.pic);
      quizQuestion = (TextView) itemView.findViewById(R.id.question);
      quizChoices = (RecyclerView) itemView.findViewById(R.id.choicesRV);
    }
  }

  public class SubmitViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout tikRl;


    public SubmitViewHolder(final View view) {
      super(view);
      tikRl = (RelativeLayout) view.findViewById(R.id.tikRl);

    }
  }


  /**
   * Called with the outer question position whenever a choice in that question's nested list is
   * tapped.
   */
  public interface OnItemClickListener {

    void onItemClick(int position);
  }

  public interface OnSubmitClickListener {

    void onSubmitClick();
  }
}
