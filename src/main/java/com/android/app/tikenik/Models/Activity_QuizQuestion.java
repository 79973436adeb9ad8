/*
 * A quiz question with its answer options and the answer marked right.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class Activity_QuizQuestion implements Serializable, Comparable<Activity_QuizQuestion>{
    public String QuestionId;
    public String QuestionTypeEnum;
    public String QuestionTitle;
    public String QuestionDescription;
    public int Questionorder;
    public String QuestionPhotoURL;
    /**
     * Starts empty; Activity_QuizAnswer's compareTo lets Collections.sort put it in AnswerOrder
     * order.
     */
    public ArrayList<Activity_QuizAnswer> Answers = new ArrayList<Activity_QuizAnswer>();
    public Activity_QuizAnswer RightAnswer;

    @Override
    public int compareTo(Activity_QuizQuestion question2) {
        // Sorts in ascending Questionorder: orders 1 and 3 give -2, so question 1 comes first.
        return this.Questionorder-question2.Questionorder;
    }
}
