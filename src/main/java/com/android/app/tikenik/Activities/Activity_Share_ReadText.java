/*
 * Base result screen shown after an activity result is recorded. It fills the shared result layout
 * with a fixed success title, an action sentence built from the campaign name and done(), the
 * activity name, detail() and the activity image. Its share button sends a plain-text sentence
 * built from doneByMe() and sharedDetail(). Subclasses override these four hooks to change only
 * the wording. done() and detail() run once in onCreate, while doneByMe() and sharedDetail() run
 * on each share tap.
 */
package com.android.app.tikenik.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

/**
 * Shown after a read-text result is recorded (from Activity_ReadText_Detail): what was done, and
 * sharing it. The result screens of the other activities say what was done in their own words.
 */
public class Activity_Share_ReadText extends AppCompatActivity {

    ActivityItem activity;
    ImageView pic;
    TextView title, action, name, detail, share, back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_result);

        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        // activity is needed for every line of text, so a missing extra closes the screen before
        // any view is filled.
        if (activity == null) {
            finish();
            return;
        }

        title = (TextView) findViewById(R.id.shareTitle);
        pic = (ImageView) findViewById(R.id.sharePic);
        action = (TextView) findViewById(R.id.shareAction);
        name = (TextView) findViewById(R.id.shareName);
        detail = (TextView) findViewById(R.id.shareDetail);
        share = (TextView) findViewById(R.id.shareButton);
        back = (TextView) findViewById(R.id.shareBack);

        // final so the share listener can capture it. The first linked campaign's name wins,
        // falling back to the activity's campaignName when the list is empty.
        final String campaignName = activity.campaigns.size() > 0 ? activity.campaigns.get(0).getCampaignName() : activity.campaignName;

        title.setText("ثبت فعالیت شما با موفقیت انجام شد.");
        action.setText("برای حمایت از " + campaignName + " " + done() + ":");
        name.setText(activity.getActivityName());
        detail.setText(detail());
        Picasso.with(this).load(getString(R.string.myServerAddress) + activity.getActivityImage())
                .placeholder(R.drawable.logo2_blackwhite1).into(pic);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the support sentence ending in doneByMe(), then ": " and the
                // activity name, then sharedDetail(), a newline and the app name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "من برای حمایت از " + campaignName + " " + doneByMe() + ": " + activity.getActivityName()
                        + sharedDetail() + "\n" + getString(R.string.app_name));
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

    /** What the user did, said to the user. */
    protected String done() {
        return "این متن را خواندی";
    }

    /** What the user did, said by the user in the shared text. */
    protected String doneByMe() {
        return "این متن را خواندم";
    }

    /**
     * Called from onCreate after activity is set, so overrides may read it. The default shows the
     * activity description.
     */
    protected String detail() {
        return activity.getActivityDescription();
    }

    /** What the shared text adds after the activity's name. */
    protected String sharedDetail() {
        // Empty by default, so the shared text goes straight from the activity name to the
        // newline.
        return "";
    }
}
