package com.android.app.tikenik.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.Activity_WatchMovie;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

/**
 * Shown after a watch-video result is recorded (from Activity_WatchMovie_Detail): what was done,
 * and sharing it.
 */
public class Activity_Share_WatchMovie extends AppCompatActivity {

    ActivityItem activity;
    Activity_WatchMovie activity_watchMovie;
    ImageView pic;
    TextView title, action, name, detail, share, back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_result);

        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        if (activity == null) {
            finish();
            return;
        }
        activity_watchMovie = (Activity_WatchMovie) getIntent().getSerializableExtra("activity_watchMovie");

        title = (TextView) findViewById(R.id.shareTitle);
        pic = (ImageView) findViewById(R.id.sharePic);
        action = (TextView) findViewById(R.id.shareAction);
        name = (TextView) findViewById(R.id.shareName);
        detail = (TextView) findViewById(R.id.shareDetail);
        share = (TextView) findViewById(R.id.shareButton);
        back = (TextView) findViewById(R.id.shareBack);

        final String campaignName = activity.campaigns.size() > 0 ? activity.campaigns.get(0).getCampaignName() : activity.campaignName;

        title.setText("ثبت فعالیت شما با موفقیت انجام شد.");
        action.setText("برای حمایت از " + campaignName + " این کلیپ را دیدی:");
        name.setText(activity.getActivityName());
        if (activity_watchMovie != null && activity_watchMovie.movieName != null) {
            detail.setText(activity_watchMovie.movieName);
        } else {
            detail.setText(activity.getActivityDescription());
        }
        Picasso.with(this).load(getString(R.string.myServerAddress) + activity.getActivityImage())
                .placeholder(R.drawable.logo2_blackwhite1).into(pic);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "من برای حمایت از " + campaignName + " این کلیپ را دیدم: " + activity.getActivityName()
                        + "\n" + getString(R.string.app_name));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری در..."));
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
