/*
 * Shows the intro slides in a ViewPager with a circle page indicator, and opens MainActivity from
 * the start button. Each time it is created it also stores false under "newDownloaded" in the
 * MyPref preferences.
 */
package com.android.app.tikenik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.app.tikenik.PagerAdapter.IntroSlideShowAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class Activity_Intro extends AppCompatActivity {
    ViewPager mViewPager;
    IntroSlideShowAdapter introSlideShowAdapter;
    SharedPreferences prefs ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).edit();
        editor.putBoolean("newDownloaded",false);
        // apply() writes the change asynchronously, so onCreate does not wait for the disk.
        editor.apply();
        // The adapter is given a new empty list, and the indicator is bound to the pager so it
        // follows the page shown.
        introSlideShowAdapter = new IntroSlideShowAdapter(this, new ArrayList<>());
        mViewPager = (ViewPager) findViewById(R.id.introPager);
        mViewPager.setAdapter(introSlideShowAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.IntroIndicator);
        indicator.setViewPager(mViewPager);
        Button btn = (Button) findViewById(R.id.startApp);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Intro.this, MainActivity.class);
                startActivity(intent);
                // finish() removes the intro from the back stack, so Back from MainActivity does
                // not return here.
                finish();

            }
        });


    }
}
