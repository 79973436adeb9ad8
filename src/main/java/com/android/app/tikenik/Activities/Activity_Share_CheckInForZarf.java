package com.android.app.tikenik.Activities;

/**
 * Shown after a Kindness-Dish check-in is recorded (from Activity_CheckInForZarfUserData): what was
 * done, and sharing it.
 */
public class Activity_Share_CheckInForZarf extends Activity_Share_ReadText {

    @Override
    protected String done() {
        return "در این کار نیک شرکت کردی";
    }

    @Override
    protected String doneByMe() {
        return "در این کار نیک شرکت کردم";
    }
}
