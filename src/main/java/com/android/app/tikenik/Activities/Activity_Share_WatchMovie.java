package com.android.app.tikenik.Activities;

import com.android.app.tikenik.Models.Activity_WatchMovie;

/**
 * Shown after a watch-video result is recorded (from Activity_WatchMovie_Detail): what was done,
 * and sharing it.
 */
public class Activity_Share_WatchMovie extends Activity_Share_ReadText {

    @Override
    protected String done() {
        return "این کلیپ را دیدی";
    }

    @Override
    protected String doneByMe() {
        return "این کلیپ را دیدم";
    }

    @Override
    protected String detail() {
        Activity_WatchMovie activity_watchMovie = (Activity_WatchMovie) getIntent().getSerializableExtra("activity_watchMovie");
        if (activity_watchMovie != null && activity_watchMovie.movieName != null)
            return activity_watchMovie.movieName;
        return super.detail();
    }
}
