/*
 * One answer option of a quiz question, ordered among its siblings by AnswerOrder.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class Activity_QuizAnswer implements Serializable , Comparable<Activity_QuizAnswer>{
    public String Id;
    public String AnswerTitle;
    public String AnswerEnumType;
    public String AnswerPhotoURL;
    public int AnswerWeight;
    public int AnswerOrder;

    @Override
public int compareTo(Activity_QuizAnswer answer2) {
        // Sorts in ascending AnswerOrder: orders 2 and 5 give -3, so the answer with order 2 comes
        // first.
        return this.AnswerOrder-answer2.AnswerOrder;
    }
}
