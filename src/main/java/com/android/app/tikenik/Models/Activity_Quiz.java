/*
 * Holds one quiz together with the user's progress in it: the questions, the possible results, the
 * answers chosen so far and the result reached, all in one Serializable object.
 */
package com.android.app.tikenik.Models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Activity_Quiz implements Serializable {
    public String Id;
    public String QuizType;
    public String MultiChoiceType;
    public int userTotal;
    @Expose(serialize=false)                                   //don't serialize questions to json objects
    public ArrayList<Activity_QuizQuestion> questions=new ArrayList<Activity_QuizQuestion>();
    @Expose(serialize=false)
    public ArrayList<Activity_QuizResult> results=new ArrayList<Activity_QuizResult>();

    public Activity_QuizResult userResult;
    public Map<String , Activity_QuizAnswer> userAnswers = new HashMap<String ,Activity_QuizAnswer>();
}
