/*
 * Shows the activity_congrat_achievements layout and has no further state or behavior.
 */
package com.android.app.tikenik;

import android.app.Activity;
import android.os.Bundle;

public class Activity_Congrat_Achievements extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congrat_achievements);
    }
}
