/*
 * Opens a screen that only shows the self-report crop view layout, with no further logic.
 */
package com.android.app.tikenik.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.R;

public class Activity_Selfreport_Detail_Cropview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityy_selfreport_detail_cropview);
    }
}
