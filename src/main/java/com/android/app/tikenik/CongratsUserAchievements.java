/*
 * An activity that congratulates the user using a UserImpact passed as the "userImpact" extra. It
 * shows the saved user's score, a new-level panel when the user reached a new level, and a
 * horizontal list of any new badges. It finishes at once when the extra is missing. The OK button
 * returns RESULT_OK to the caller.
 */
package com.android.app.tikenik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForBadgeItem;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.UserImpact;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

public class CongratsUserAchievements extends Activity {
    public int counter;
    public int total;
    Context context;
    SharedPreferences prefs;
    boolean isLoggedIn;
    User user;
    UserImpact userImpact;
    TextView nikoinNum;
    ImageView levelImg;
    RecyclerView badgeList;
    TextView dialogButton;
    RelativeLayout peleRL;
    RelativeLayout badgesRL;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_congrat_achievements);
        context = this;
        // The caller must supply a serializable UserImpact under this key; without it nothing can
        // be shown.
        userImpact = (UserImpact) getIntent().getSerializableExtra("userImpact");
        if (userImpact == null) {
            finish();
            // The return stops onCreate here, so no later line dereferences the null userImpact.
            return;
        }
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        // The user is decoded only when logged in and a stored string exists, so user can stay
        // null and the score text is then left unchanged.
        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);
            if (userString != null) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.serializeNulls().create();
                user = gson.fromJson(userString, User.class);
            }
        }

        nikoinNum = (TextView) findViewById(R.id.nikoinNum);
        levelImg = (ImageView) findViewById(R.id.levelImg);
        peleRL = (RelativeLayout) findViewById(R.id.PeleRL);
        badgesRL = (RelativeLayout) findViewById(R.id.BadgeRL);
        badgeList = (RecyclerView)findViewById(R.id.badgeList);


        if (user != null) {
            // The cast drops any fractional part of the score, e.g. 12.7 is shown as 12.
            nikoinNum.setText(String.valueOf((int) user.getUserFinalScore()));
        }

        // The level panel needs both the new-level flag and a level object; if either is missing,
        // the panel is hidden.
        if (userImpact.isNewLevel && userImpact.userLevel != null) {
            peleRL.setVisibility(View.VISIBLE);
            // An empty image URL hides only the image, and the level panel stays visible.
            if (!userImpact.userLevel.getLevelMainImageUrl().equals("")) {
                Picasso.with(context).load(context.getString(R.string.myServerAddress) + userImpact.userLevel.getLevelMainImageUrl()).placeholder(R.drawable.logo2_blackwhite1).into(levelImg);
            } else {
                levelImg.setVisibility(View.GONE);
            }
        } else {
            peleRL.setVisibility(View.GONE);
        }

        // The badge section appears only for a non-null, non-empty badge list, and the list
        // scrolls horizontally.
        if (userImpact.userNewBadges != null && userImpact.userNewBadges.size() > 0) {
            badgesRL.setVisibility(View.VISIBLE);

            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            CustomAdapterForBadgeItem adapter = new CustomAdapterForBadgeItem(context, userImpact.userNewBadges);
            badgeList.setAdapter(adapter);
            badgeList.setLayoutManager(layoutManager);

        } else {
            badgesRL.setVisibility(View.GONE);
        }
        dialogButton = (TextView) findViewById(R.id.ok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the launching intent itself as the result data, so the caller gets back
                // the extras it sent.
                Intent returnIntent = getIntent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
