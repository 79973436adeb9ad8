/*
 * Serializable holder for one question, its answer and an id.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class Activity_QuestionAnswer implements Serializable {
    public String Id;
    public String Question;
    public String Answer;
}
