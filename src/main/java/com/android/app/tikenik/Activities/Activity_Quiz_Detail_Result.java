/*
 * Shows the outcome of a finished quiz and lets the user share it as plain text. onCreate reads
 * the Activity_Quiz and ActivityItem extras and fills the shared result layout. When a userResult
 * exists, the screen shows its title, description and picture. Otherwise it shows a score line,
 * hides the description and uses the activity image. The resultId extra only chooses the action
 * sentence, and the share button reuses the same title, so the shared text matches what is on
 * screen.
 */
package com.android.app.tikenik.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.Activity_Quiz;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

/**
 * The result of a quiz (from Activityy_Quiz_Regular): the userResult's title, description and
 * picture, or the score when no result matches it; and sharing it. resultId "null" means the result
 * was not submitted (the user's cap for the activity is reached).
 */
public class Activity_Quiz_Detail_Result extends AppCompatActivity {

    Activity_Quiz activityQuiz;
    ActivityItem activity;
    String resultId;
    ImageView pic;
    TextView title, action, name, detail, share, back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_result);

        activityQuiz = (Activity_Quiz) getIntent().getSerializableExtra("activityQuiz");
        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        // Both extras are dereferenced further down, so if either is missing the screen closes
        // before any view is touched.
        if (activityQuiz == null || activity == null) {
            finish();
            return;
        }
        // resultId is compared against the literal string "null". An absent extra (a Java null)
        // therefore gets the normal support sentence, not the cap message.
        resultId = getIntent().getStringExtra("resultId");

        title = (TextView) findViewById(R.id.shareTitle);
        pic = (ImageView) findViewById(R.id.sharePic);
        action = (TextView) findViewById(R.id.shareAction);
        name = (TextView) findViewById(R.id.shareName);
        detail = (TextView) findViewById(R.id.shareDetail);
        share = (TextView) findViewById(R.id.shareButton);
        back = (TextView) findViewById(R.id.shareBack);

        // The name of the first linked campaign is used, and an empty campaigns list falls back to
        // the activity's own campaignName. campaigns itself must not be null, since size() is
        // called on it.
        final String campaignName = activity.campaigns.size() > 0 ? activity.campaigns.get(0).getCampaignName() : activity.campaignName;
        // resultTitle is final so the share listener can capture it. For example, with no
        // userResult and userTotal 7, the title is the score label followed by 7.
        final String resultTitle;
        if (activityQuiz.userResult != null) {
            resultTitle = activityQuiz.userResult.ResultTitle;
            detail.setText(activityQuiz.userResult.ResultDesc);
        } else {
            resultTitle = "امتیاز شما: " + activityQuiz.userTotal;
            detail.setVisibility(View.GONE);
        }
        title.setText(resultTitle);
        if ("null".equals(resultId)) {
            action.setText("سقف مشارکت شما در این فعالیت پر شده است و این نتیجه ثبت نشد.");
        } else {
            action.setText("برای حمایت از " + campaignName + " به این کوییز پاسخ دادی:");
        }
        name.setText(activity.getActivityName());

        // The result picture is used only when a userResult exists and its ResultPic is non-null
        // and non-empty. Both branches prefix the server address and show the logo placeholder
        // while loading.
        if (activityQuiz.userResult != null && activityQuiz.userResult.ResultPic != null && !activityQuiz.userResult.ResultPic.equals("")) {
            Picasso.with(this).load(getString(R.string.myServerAddress) + activityQuiz.userResult.ResultPic)
                    .placeholder(R.drawable.logo2_blackwhite1).into(pic);
        } else {
            Picasso.with(this).load(getString(R.string.myServerAddress) + activity.getActivityImage())
                    .placeholder(R.drawable.logo2_blackwhite1).into(pic);
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "نتیجه من در کوییز " + activity.getActivityName() + ": " + resultTitle
                        + "\n" + getString(R.string.app_name));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری در..."));
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes this screen, using the stay / slide-out-up transition pair.
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
            }
        });
    }
}
