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
 * again. ShareCampaign shares a campaign the same way.
 */
public class ShareActivity extends AppCompatActivity {
    ActivityItem activity;
    String heading;
    String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        if (!readShared()) {
            finish();
            return;
        }

        TextView title = (TextView) findViewById(R.id.shareActivityTitle);
        title.setText(heading);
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

    /** Sets the screen's title, heading and shared text from the intent's extra; false when it has none. */
    protected boolean readShared() {
        setTitle("اشتراک گذاری فعالیت");
        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        if (activity == null)
            return false;
        heading = activity.getActivityName();
        shareText = activity.getActivityName() + "\n" + activity.getActivityDescription() + "\n" + "http://www.app.example/download";
        return true;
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
