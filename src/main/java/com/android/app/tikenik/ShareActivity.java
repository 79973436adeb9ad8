package com.android.app.tikenik;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.ActivityItem;

/**
 * Shares an activity (extra "activity", an ActivityItem) as plain text with ACTION_SEND, the way
 * CampaignDetail shares a campaign: its name and description, then the app's download link. The
 * chooser opens once when the screen is first created; the screen shows the text and can send it
 * again.
 */
public class ShareActivity extends AppCompatActivity {
    ActivityItem activity;
    String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        setTitle("اشتراک گذاری فعالیت");

        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        if (activity == null) {
            finish();
            return;
        }
        shareText = activity.getActivityName() + "\n" + activity.getActivityDescription() + "\n" + "http://www.app.example/download";

        TextView title = (TextView) findViewById(R.id.shareActivityTitle);
        title.setText(activity.getActivityName());
        TextView text = (TextView) findViewById(R.id.shareActivityText);
        text.setText(shareText);
        Button send = (Button) findViewById(R.id.shareActivitySend);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        if (savedInstanceState == null) {
            share();
        }
    }

    private void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری در..."));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
