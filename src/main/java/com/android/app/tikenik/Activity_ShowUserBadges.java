/*
 * Shows a grid of badges for the User passed in the launching Intent as the "user" extra, and
 * calls finish when that extra is missing. The badge list starts from the user's userAllBadges and
 * is handed to CustomAdapterForBadgesGrid. The signed-in user is also read from the MyPref
 * preferences, and a custom toolbar back button leads to onBackPressed.
 */
package com.android.app.tikenik;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForBadgesGrid;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.UserBadge;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class Activity_ShowUserBadges extends Activity {

    Toolbar toolbar;
    TextView toolbarTitle;
    ImageView back_button;
    SharedPreferences prefs;
    GridView gridview;
    User user,mainUser;
    ArrayList<UserBadge> badges;
    boolean isLoggedIn;
    String badgesJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_newprofile_afterlogin_showuserbadges);
        user = (User) getIntent().getSerializableExtra ("user");
        // finish only schedules closing, so the code below still runs, and badges is then built
        // without any user entries.
        if(user==null) {
            finish();
        } else {
            if(user.userAllBadges != null) {
                // badges refers to the user's own list object, so entries added below go into that
                // list.
                badges = user.userAllBadges;
            }
        }
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        String usrJson = prefs.getString("userString", null);
        if (isLoggedIn && usrJson!=null) {
            Gson gson1 = new GsonBuilder().serializeNulls().create();
            mainUser = gson1.fromJson(usrJson, User.class);
        }
        UserBadge user1Badge = new UserBadge();
        ArrayList<UserBadge> badgesTest = new ArrayList<>();
        for(int i = 0; i < 30; i++) {
            badgesTest.add(user1Badge);
        }
        if(badges==null) {
            badges = badgesTest;
        } else {
            badges.addAll(badgesTest);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("نشان ها");
        back_button = toolbar.findViewById(R.id.back_button);
        // SRC_ATOP tints the back icon's drawable with arianGray while keeping its shape.
        back_button.getDrawable().setColorFilter(getResources().getColor(R.color.arianGray), PorterDuff.Mode.SRC_ATOP);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((GridView) findViewById(R.id.badgesListGridRV)).setAdapter(new CustomAdapterForBadgesGrid(this,badges));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
