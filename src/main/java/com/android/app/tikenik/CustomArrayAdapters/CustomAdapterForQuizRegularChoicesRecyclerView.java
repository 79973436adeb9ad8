/*
 * Shows the answer choices of one quiz question as RecyclerView rows and records which one the
 * user picks. The constructor sorts the answers and restores any earlier pick from a JSON map kept
 * in shared preferences, turning it into one checked flag per row. onBindViewHolder lays out each
 * row by its answer type, then colours it from those flags and the quiz type. Each row's click
 * listener reloads the stored map, updates the flags and the row's look, writes the map back as
 * JSON, and then calls the caller's OnItemClickListener. The flags list and the stored map, keyed
 * by question id, are the state that binding and clicks share.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Models.Activity_QuizAnswer;
import com.android.app.tikenik.Models.Activity_QuizQuestion;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Row positions are indexes into the sorted Answers list. Several checks compare a position with
 * an answer's AnswerOrder, so they treat the answer at index k as the one whose AnswerOrder is k.
 */
public class CustomAdapterForQuizRegularChoicesRecyclerView extends RecyclerView.Adapter<CustomAdapterForQuizRegularChoicesRecyclerView.MyViewHolder> {

    private Context mContext;
    /**
     * The question whose Answers supply the rows. Its Answers list is sorted in place by the
     * constructor, so the caller's list is reordered too.
     */
    public Activity_QuizQuestion quizQuestion;
    public MyViewHolder holder;
    private LayoutInflater inflater;
    /**
     * Chosen answers for every question, keyed by QuestionId. It is loaded from the "userAnswers"
     * preference and written back after each tap, so it can hold entries from other questions as
     * well as this one.
     */
    public Map<String,Activity_QuizAnswer> userAnswers;
    SharedPreferences prefs;
    /**
     * Receives the tapped answer at the end of each click, after the updated map has been saved.
     */
    public interface OnItemClickListener {
        void onItemClick(Activity_QuizAnswer answers);
    }
    private final OnItemClickListener listener;
    /**
     * One flag per row, in the same order as the sorted Answers. In quiz type "10" at most one
     * flag is set at a time, and in type "40" the first pick sets one flag that no later tap
     * clears.
     */
    ArrayList<Boolean> isChecked;
    /**
     * Index of the row that was checked before the current tap, or -1 if none. It is only
     * meaningful inside a click.
     */
    int lastIndex = -1;
    /**
     * Picks the click and colour rules. Only "10" and "40" are handled, and any other value leaves
     * the row styles and stored answers untouched.
     */
    String quizType;

    /**
     * The context must be usable for shared preferences and resources. The question's Answers list
     * must not be null, because it is sorted and counted here.
     */
    public CustomAdapterForQuizRegularChoicesRecyclerView(Context context, Activity_QuizQuestion question, String quizType,OnItemClickListener listener) {
        mContext = context;
        quizQuestion = question;
        this.listener = listener;
        // Sorting happens before the flags are built, so flag index i and row position i refer to
        // the same answer from here on.
        Collections.sort(quizQuestion.Answers);
        isChecked = new ArrayList<>();
        this.quizType = quizType;
        inflater = LayoutInflater.from(mContext);
        prefs = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // With nothing stored the default is an empty string. Gson parses that to null, which
        // sends construction to the branch that starts an empty map.
        String jsonMap = prefs.getString("userAnswers", "");
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Type type = new TypeToken<Map<String, Activity_QuizAnswer>>() {}.getType();
        userAnswers = gson.fromJson(jsonMap, type);
        if(userAnswers != null) {
            // Pre-check the answer saved earlier for this question, if any
            int savedAnswerIndx;
            // Example: if the stored answer for this question has AnswerOrder 2, the loop below
            // sets only flag 2. If the order is outside 0 to size minus one, every flag stays
            // false.
            if (userAnswers.containsKey(quizQuestion.QuestionId))
                savedAnswerIndx = userAnswers.get(quizQuestion.QuestionId).AnswerOrder;
            else savedAnswerIndx = -1;
            // Adds one flag per answer, so isChecked.size() equals getItemCount().
            for (int i = 0; i < quizQuestion.Answers.size(); i++) {
                if (savedAnswerIndx != -1 && i == savedAnswerIndx) isChecked.add(i, true);
                else isChecked.add(i, false);
            }
        } else {
            // Creates an empty map so later put and remove calls work before anything has been
            // saved.
            userAnswers = new HashMap<>();
            for (int i = 0; i < quizQuestion.Answers.size(); i++) {
                isChecked.add(false);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Passing false for attachToRoot lets the RecyclerView add the row view itself and still
        // apply the parent's layout params.
        View view = inflater.inflate(R.layout
                .activityy_quiz_regular_choices_listitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            // Answer types: "10" text, "20" picture, "40" text and picture
            switch (quizQuestion.Answers.get(position).AnswerEnumType) {
                // An AnswerEnumType matching none of the cases changes nothing, so a recycled
                // holder keeps whatever its previous row set, and the colour switches below skip
                // it too.
                case "10": {
                    holder.choicePic.setVisibility(View.GONE);
                    holder.choiceText.setVisibility(View.VISIBLE);
                    holder.indicator.setVisibility(View.GONE);
                    holder.picRL.setVisibility(View.GONE);

                    // The label numbers the row from AnswerOrder plus one. For example,
                    // AnswerOrder 0 with title "Paris" shows "1. Paris".
                    holder.choiceText.setText(String.valueOf(quizQuestion.Answers.get(position).AnswerOrder + 1) +". " + quizQuestion.Answers.get(position).AnswerTitle);
                    break;
                }
                case "20": {
                    holder.choicePic.setVisibility(View.VISIBLE);
                    holder.choiceText.setVisibility(View.GONE);
                    holder.indicator.setVisibility(View.VISIBLE);
                    holder.picRL.setVisibility(View.VISIBLE);
                    // AnswerPhotoURL is appended to the server address resource. An empty URL
                    // skips the load and shows the placeholder.
                    if (!quizQuestion.Answers.get(position).AnswerPhotoURL.equals("")) {
                        Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + quizQuestion.Answers.get(position).AnswerPhotoURL).placeholder(R.drawable.logo2_blackwhite1).into(holder.choicePic);
                    } else {
                        // Cancelling matters on a recycled holder, because a load still pending
                        // from an earlier row could otherwise replace the placeholder after it is
                        // set.
                        Picasso.with(mContext).cancelRequest(holder.choicePic);
                        holder.choicePic.setImageResource(R.drawable.logo2_blackwhite1);
                    }
                    break;
                }
                case "40": {
                    holder.choicePic.setVisibility(View.VISIBLE);
                    holder.indicator.setVisibility(View.VISIBLE);
                    holder.picRL.setVisibility(View.VISIBLE);
                    // For a mixed answer an empty title hides the text view, so the row can show
                    // only a picture.
                    if(!quizQuestion.Answers.get(position).AnswerTitle.equals("")) {
                        holder.choiceText.setVisibility(View.VISIBLE);
                        holder.choiceText.setText(String.valueOf(quizQuestion.Answers.get(position).AnswerOrder + 1) +". " + quizQuestion.Answers.get(position).AnswerTitle);
                    }else {
                        holder.choiceText.setVisibility(View.GONE);
                    }
                    if(!quizQuestion.Answers.get(position).AnswerPhotoURL.equals("")) {
                        Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + quizQuestion.Answers.get(position).AnswerPhotoURL).placeholder(R.drawable.logo2_blackwhite1).into(holder.choicePic);
                    }else {
                        // With no photo URL, the whole picture area and its indicator are hidden,
                        // leaving a text-only row.
                        holder.choicePic.setVisibility(View.GONE);
                        holder.indicator.setVisibility(View.GONE);
                        holder.picRL.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            // Quiz types: "10" single choice, "40" gradable single choice
            if(quizType.equals("10")) {
                // Single choice: the checked row is drawn blue with a tick, and every other row
                // gets the plain style.
                if(isChecked.get(position)) {
                    switch (quizQuestion.Answers.get(position).AnswerEnumType) {
                        case "10": {
                            holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_blue));
                            holder.choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                            break;
                        }
                        case "20": {
                            holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_blue));
                            holder.indicator.setVisibility(View.VISIBLE);
                            holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_blue));
                            holder.indicator.setImageResource(R.drawable.tik_only);
                            break;
                        }
                        case "40": {
                            holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_blue));
                            holder.choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                            holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_blue));
                            holder.indicator.setVisibility(View.VISIBLE);
                            holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_blue));
                            holder.indicator.setImageResource(R.drawable.tik_only);
                            break;
                        }
                    }
                }else {
                    // The plain style is set on every unchecked bind so a recycled holder loses
                    // any blue it had from a checked row.
                    switch (quizQuestion.Answers.get(position).AnswerEnumType) {
                        case "10": {
                            holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_rectangle_stroke));
                            holder.choiceText.setTextColor(mContext.getResources().getColor(R.color.verydarkGray));
                            break;
                        }
                        case "20": {
                            holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_image));
                            holder.indicator.setVisibility(View.INVISIBLE);
                            break;
                        }
                        case "40": {
                            holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_rectangle_stroke));
                            holder.choiceText.setTextColor(mContext.getResources().getColor(R.color.verydarkGray));
                            holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_image));
                            holder.indicator.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }else if(quizType.equals("40")) {
                // Compares RightAnswer's AnswerOrder with the list position, which relies on the
                // sort done in the constructor. With no RightAnswer, no row is treated as right.
                if(quizQuestion.RightAnswer != null && quizQuestion.RightAnswer.AnswerOrder == position) {
                    // Once any row has been picked, the right answer is shown green, whichever row
                    // was tapped.
                    if (isChecked.contains(true)) {
                        switch (quizQuestion.Answers.get(position).AnswerEnumType) {
                            case "10": {
                                holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_green));
                                holder.choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                                holder.answerRL.setClickable(false);
                                break;
                            }
                            case "20": {
                                holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_green));
                                holder.indicator.setVisibility(View.VISIBLE);
                                holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_green));
                                holder.indicator.setImageResource(R.drawable.tik_only);
                                break;
                            }
                            case "40": {
                                holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_green));
                                holder.choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                                holder.answerRL.setClickable(false);
                                holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_green));
                                holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_green));
                                holder.indicator.setImageResource(R.drawable.tik_only);
                                break;
                            }
                        }
                    } else {
                        // Before any pick, the right answer looks like every other row, so the
                        // result is not given away.
                        switch (quizQuestion.Answers.get(position).AnswerEnumType) {
                            case "10": {
                                holder.answerRL.setClickable(true);
                                holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_rectangle_stroke));
                                holder.choiceText.setTextColor(mContext.getResources().getColor(R.color.verydarkGray));
                                break;
                            }
                            case "20": {
                                holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_image));
                                holder.indicator.setVisibility(View.INVISIBLE);
                                break;
                            }
                            case "40": {
                                holder.answerRL.setClickable(true);
                                holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_rectangle_stroke));
                                holder.choiceText.setTextColor(mContext.getResources().getColor(R.color.verydarkGray));
                                holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_image));
                                holder.indicator.setVisibility(View.GONE);
                                break;
                            }
                        }
                    }
                }else {
                    // Once any row is picked, every row other than the right one is drawn red on
                    // bind, not only the tapped row.
                    if (isChecked.contains(true)) {
                        switch (quizQuestion.Answers.get(position).AnswerEnumType) {
                            case "10": {
                                holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_red));
                                holder.choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                                holder.answerRL.setClickable(false);
                                break;
                            }
                            case "20": {
                                holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_red));
                                holder.indicator.setVisibility(View.VISIBLE);
                                holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_red));
                                holder.indicator.setImageResource(R.drawable.cancel2);
                                break;
                            }
                            case "40": {
                                holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_red));
                                holder.choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                                holder.answerRL.setClickable(false);
                                holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_red));
                                holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_red));
                                holder.indicator.setImageResource(R.drawable.cancel2);
                                break;
                            }
                        }
                    } else {
                        // Before any pick, the other rows keep the plain style.
                        switch (quizQuestion.Answers.get(position).AnswerEnumType) {
                            case "10": {
                                holder.answerRL.setClickable(true);
                                holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_rectangle_stroke));
                                holder.choiceText.setTextColor(mContext.getResources().getColor(R.color.verydarkGray));
                                break;
                            }
                            case "20": {
                                holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_image));
                                holder.indicator.setVisibility(View.INVISIBLE);
                                break;
                            }
                            case "40": {
                                holder.answerRL.setClickable(true);
                                holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_rectangle_stroke));
                                holder.choiceText.setTextColor(mContext.getResources().getColor(R.color.verydarkGray));
                                holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_image));
                                holder.indicator.setVisibility(View.GONE);
                                break;
                            }
                        }
                    }
                }
            }
            new AlphaAnimation(1F, 0.8F);
            // The listener captures this bind's position and holder. A rebind replaces it, so a
            // tap always acts on the row's current data.
            holder.answerRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map is reloaded on each tap, so entries other screens saved since
                    // construction are kept when this tap writes the map back.
                    prefs = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    String jsonMap = prefs.getString("userAnswers", "");
                    Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    Type type = new TypeToken<Map<String, Activity_QuizAnswer>>(){}.getType();
                    userAnswers = gson.fromJson(jsonMap, type);
                    // Covers the case where nothing has been stored yet, as in the constructor.
                    if (userAnswers == null) {
                        userAnswers = new HashMap<>();
                    }
                    switch(quizType) {
                        case "10": {
                            // Example: with flags [false, true, false, false], lastIndex becomes
                            // 1. If no flag is set, it becomes -1.
                            if(isChecked.contains(true)) {
                                lastIndex = isChecked.indexOf(true);
                            }else {
                                lastIndex = -1;
                            }
                            // Tapping an unchecked row moves the single selection to it. Tapping
                            // the checked row clears it, handled in the else branch.
                            if(!isChecked.get(position)) {
                                if(lastIndex != -1) {
                                    isChecked.set(lastIndex,false);
                                    userAnswers.remove(quizQuestion.QuestionId);
                                    // The old row is redrawn through a rebind because its holder
                                    // may not be on screen. The rebind reads its now-false flag
                                    // and applies the plain style.
                                    notifyItemChanged(lastIndex);
                                }
                                isChecked.set(position,true);
                                // The tapped row is styled directly on this holder rather than
                                // through a rebind, using the same colours that onBindViewHolder
                                // uses for a checked row.
                                switch (quizQuestion.Answers.get(position).AnswerEnumType) {
                                    case "10": {
                                        holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_blue));
                                        holder.choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                                        break;
                                    }
                                    case "20": {
                                        holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_blue));
                                        holder.indicator.setVisibility(View.VISIBLE);
                                        holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_blue));
                                        holder.indicator.setImageResource(R.drawable.tik_only);
                                        break;
                                    }
                                    case "40": {
                                        holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_blue));
                                        holder.choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                                        holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_blue));
                                        holder.indicator.setVisibility(View.VISIBLE);
                                        holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_blue));
                                        holder.indicator.setImageResource(R.drawable.tik_only);
                                        break;
                                    }
                                }
                                // Example: after tapping row 3 of question "Q1", the map holds
                                // "Q1" mapped to the answer at index 3, replacing any earlier
                                // entry for Q1.
                                userAnswers.put(quizQuestion.QuestionId, quizQuestion.Answers.get(position));
                            }else {
                                // A second tap on the selected row unchecks it, so the question
                                // ends up with no stored answer.
                                isChecked.set(position,false);
                                lastIndex = -1;
                                switch(quizQuestion.Answers.get(position).AnswerEnumType) {
                                    case "10": {
                                        holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_rectangle_stroke));
                                        holder.choiceText.setTextColor(mContext.getResources().getColor(R.color.verydarkGray));
                                        break;
                                    }
                                    case "20": {
                                        holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_image));
                                        holder.indicator.setVisibility(View.INVISIBLE);
                                        break;
                                    }
                                    case "40": {
                                        holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_rectangle_stroke));
                                        holder.choiceText.setTextColor(mContext.getResources().getColor(R.color.verydarkGray));
                                        holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_image));
                                        holder.indicator.setVisibility(View.GONE);
                                        break;
                                    }
                                }
                                userAnswers.remove(quizQuestion.QuestionId);
                            }
                            break;
                        }
                        case "40": {
                            // Without a RightAnswer a tap changes nothing here, but the map is
                            // still saved and the listener still called below.
                            if (quizQuestion.RightAnswer != null) {
                                // Only the first pick counts in a gradable quiz
                                if(!isChecked.contains(true)) {
                                    // The right row is identified by its AnswerOrder used as a
                                    // list position, which relies on the constructor's sort.
                                    int rightAnswerIndx = quizQuestion.RightAnswer.AnswerOrder;
                                    // The flag is set before notifyItemChanged further down, so
                                    // the right row's rebind sees that a pick exists and draws it
                                    // green.
                                    isChecked.set(position, true);
                                    if(position == rightAnswerIndx) {
                                        switch (quizQuestion.Answers.get(position).AnswerEnumType) {
                                            case "10": {
                                                holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_green));
                                                holder.choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                                                break;
                                            }
                                            case "20": {
                                                holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_green));
                                                holder.indicator.setVisibility(View.VISIBLE);
                                                holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_green));
                                                holder.indicator.setImageResource(R.drawable.tik_only);
                                                break;
                                            }
                                            case "40": {
                                                holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_green));
                                                holder.choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                                                holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_green));
                                                holder.indicator.setVisibility(View.VISIBLE);
                                                holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_green));
                                                holder.indicator.setImageResource(R.drawable.tik_only);
                                                break;
                                            }
                                        }
                                    }else {
                                        switch (quizQuestion.Answers.get(position).AnswerEnumType) {
                                            case "10": {
                                                holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_red));
                                                holder.choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                                                break;
                                            }
                                            case "20": {
                                                holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_red));
                                                holder.indicator.setVisibility(View.VISIBLE);
                                                holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_red));
                                                holder.indicator.setImageResource(R.drawable.cancel2);
                                                break;
                                            }
                                            case "40": {
                                                holder.choiceText.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_red));
                                                holder.choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                                                holder.picRL.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_red));
                                                holder.indicator.setVisibility(View.VISIBLE);
                                                holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_red));
                                                holder.indicator.setImageResource(R.drawable.cancel2);
                                                break;
                                            }
                                        }
                                        // Redraw the right answer so it is shown in green
                                        notifyItemChanged(rightAnswerIndx);
                                    }
                                    // Disables this row for further taps until it is bound again,
                                    // because the pick is final in this mode.
                                    holder.answerRL.setClickable(false);
                                    // Only the first pick in this mode is stored, and it is stored
                                    // whether it was right or wrong.
                                    userAnswers.put(quizQuestion.QuestionId, quizQuestion.Answers.get(position));
                                }
                            }
                            break;
                        }
                    }
                    // The whole map is serialized and saved after every tap, including taps that
                    // changed nothing. apply() writes in the background.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userAnswers", gson.toJson(userAnswers));
                    editor.apply();

                    // Called on every tap that reaches this listener, with the tapped answer,
                    // whether or not the selection changed.
                    listener.onItemClick(quizQuestion.Answers.get(position));
                }
            });
        }
    }

    /**
     * Returns the map as this adapter last loaded or changed it, covering all stored questions and
     * not just this one.
     */
    public Map<String, Activity_QuizAnswer> getUserAnswers() {
        return userAnswers;
    }

    @Override
    public int getItemCount() {
        // One row per answer, the same count as the isChecked flags.
        return quizQuestion.Answers.size();
    }

    /**
     * Keeps references to the row's views so each bind and click can restyle them without looking
     * them up again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView choicePic;
        ImageView indicator;
        TextView choiceText;
        RelativeLayout answerRL;
        RelativeLayout picRL;


        /**
         * The IDs must exist in the row layout inflated in onCreateViewHolder, or these fields are
         * null and binding fails.
         */
        public MyViewHolder(View view) {
            super(view);
            choicePic = (ImageView) view.findViewById(R.id.pic);
            indicator = (ImageView) view.findViewById(R.id.indicator);
            choiceText = (TextView) view.findViewById(R.id.text);
            answerRL = (RelativeLayout) view.findViewById(R.id.answerRL);
            picRL = (RelativeLayout) view.findViewById(R.id.picRL);
        }
    }
}
