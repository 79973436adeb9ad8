/*
 * showDialog fills a new dialog from one UserImpact, showing each of three parts only when its
 * data is present: the score line, the level block and the badge row. Because setCancelable(false)
 * is set, the ok button is the only way to close it.
 */
package com.android.app.tikenik.CustomViews;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForBadgeItem;
import com.android.app.tikenik.Models.UserImpact;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

/**
 * Dialog twin of CongratsUserAchievements: shows the new level and the new badges of a
 * UserImpact, and closes with its button.
 */
public class CustomUserAchievementsDialogNew {

    public void showDialog(Activity activity, UserImpact userImpact) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_custom_user_achievements_new);

        RelativeLayout levelRL = (RelativeLayout) dialog.findViewById(R.id.achievementsLevelRL);
        ImageView levelImg = (ImageView) dialog.findViewById(R.id.achievementsLevelImg);
        TextView levelName = (TextView) dialog.findViewById(R.id.achievementsLevelName);
        RelativeLayout badgesRL = (RelativeLayout) dialog.findViewById(R.id.achievementsBadgesRL);
        RecyclerView badgeList = (RecyclerView) dialog.findViewById(R.id.achievementsBadgeList);
        TextView nikoinNum = (TextView) dialog.findViewById(R.id.achievementsNikoinNum);

        if (userImpact.userScore != null) {
            // The score is cast to int before display, which drops any fraction, so a value of
            // 12.9 would show as 12.
            nikoinNum.setText("نیکوین شما: " + String.valueOf((int) userImpact.userScore.FinalScoreValue));
        } else {
            // Without a score object, the score line is removed from the layout.
            nikoinNum.setVisibility(View.GONE);
        }

        // The level block appears only for a newly reached level that arrives with level data; a
        // level that is not new stays hidden.
        if (userImpact.isNewLevel && userImpact.userLevel != null) {
            levelRL.setVisibility(View.VISIBLE);
            levelName.setText(userImpact.userLevel.getLevelName());
            // An empty image URL hides only the image and leaves the level name visible.
            if (!userImpact.userLevel.getLevelMainImageUrl().equals("")) {
                Picasso.with(activity).load(activity.getString(R.string.myServerAddress) + userImpact.userLevel.getLevelMainImageUrl()).placeholder(R.drawable.logo2_blackwhite1).into(levelImg);
            } else {
                levelImg.setVisibility(View.GONE);
            }
        } else {
            levelRL.setVisibility(View.GONE);
        }

        // A null or empty badge list removes the whole badge block, not just the list.
        if (userImpact.userNewBadges != null && userImpact.userNewBadges.size() > 0) {
            badgesRL.setVisibility(View.VISIBLE);
            // Badges are laid out in a single horizontal, non-reversed row.
            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            CustomAdapterForBadgeItem adapter = new CustomAdapterForBadgeItem(activity, userImpact.userNewBadges);
            badgeList.setAdapter(adapter);
            badgeList.setLayoutManager(layoutManager);
        } else {
            badgesRL.setVisibility(View.GONE);
        }

        TextView ok = (TextView) dialog.findViewById(R.id.achievementsOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
