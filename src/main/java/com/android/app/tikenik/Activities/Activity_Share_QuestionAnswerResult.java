/*
 * Reuses the read-text result screen and changes only its wording. The action and shared sentences
 * speak of answering a question, and both the shown detail and the shared text carry the user's
 * answer from the activity_QuestionAnswer extra.
 */
package com.android.app.tikenik.Activities;

import com.android.app.tikenik.Models.Activity_QuestionAnswer;

/**
 * Shown after an answer is recorded (from Activity_QuestionAnswer_Detail): the question, the
 * user's answer, and sharing it.
 */
public class Activity_Share_QuestionAnswerResult extends Activity_Share_ReadText {

    @Override
    protected String done() {
        return "به این سوال پاسخ دادی";
    }

    @Override
    protected String doneByMe() {
        return "به این سوال پاسخ دادم";
    }

    @Override
    protected String detail() {
        return "پاسخ شما: " + answer();
    }

    @Override
    protected String sharedDetail() {
        return "\n" + answer();
    }

    private String answer() {
        // The extra is read on every call. A missing extra or a null Answer gives "", so the
        // detail shows only its label.
        Activity_QuestionAnswer activity_QuestionAnswer = (Activity_QuestionAnswer) getIntent().getSerializableExtra("activity_QuestionAnswer");
        return activity_QuestionAnswer != null && activity_QuestionAnswer.Answer != null ? activity_QuestionAnswer.Answer : "";
    }
}
