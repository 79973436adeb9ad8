/*
 * Each row in onCreate starts one other screen, and only the password row forwards the user
 * received in the extra. Logging out goes through a yes/no dialog whose positive button calls
 * logout(). logout() writes MyPref before starting MainActivity, so the new task already sees the
 * guest state. The up arrow and right-to-left layout are set up the same way as on the profile
 * editing screen.
 */
package com.android.app.tikenik;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.LoginRegister.Activity_NewEditProfileData;
import com.android.app.tikenik.Models.User;

/**
 * Settings of the logged-in user (from the profile, extra "user"): rows that open editing the
 * profile, changing the password, inviting friends, contact us and the terms, and logging out.
 * Log-out clears the session the log-in screens store in "MyPref" and opens the profile tab of a
 * new MainActivity task, so no screen of the old session stays behind it.
 */
public class Activity_Settings extends AppCompatActivity {
    /**
     * Filled from the "user" extra and used only to pass on to the password screen. If the caller
     * leaves the extra out, it is null and the password screen receives null.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Called after setContentView so the decor view exists. It mirrors the whole window right
        // to left on API 17 and up.
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        setTitle("تنظیمات");
        user = (User) getIntent().getSerializableExtra("user");

        TextView editProfile = (TextView) findViewById(R.id.settingsEditProfile);
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts without extras, because the edit screen reads the session user from
                // MyPref itself and closes when none is stored.
                startActivity(new Intent(Activity_Settings.this, Activity_NewEditProfileData.class));
            }
        });
        TextView changePassword = (TextView) findViewById(R.id.settingsChangePassword);
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Settings.this, Activity_ChangePassword.class);
                // The password screen gets the user object from this screen's extra, not from
                // MyPref.
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });
        TextView inviteFriend = (TextView) findViewById(R.id.settingsInviteFriend);
        inviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_Settings.this, InviteFriend.class));
            }
        });
        TextView contactUs = (TextView) findViewById(R.id.settingsContactUs);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_Settings.this, ContactUs.class));
            }
        });
        TextView serviceContract = (TextView) findViewById(R.id.settingsServiceContract);
        serviceContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_Settings.this, ServiceContract.class));
            }
        });
        TextView logout = (TextView) findViewById(R.id.settingsLogout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is cleared until the user confirms with the positive button; the
                // negative button only cancels the dialog.
                new AlertDialog.Builder(Activity_Settings.this)
                        .setMessage("آیا می خواهید از حساب کاربری خود خارج شوید؟")
                        .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                logout();
                            }
                        })
                        .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Undoes what Activity_NewLogin stores (isLoggedIn, userString, userTokken, normalPassword) and
     * the profile cache userJson, and marks home and profile to load again, now as a guest.
     */
    private void logout() {
        // All changes go into one editor and one apply(), so in memory the preferences switch from
        // the old session to the whole guest state at once.
        SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
        editor.putBoolean("isLoggedIn", false);
        editor.remove("userString");
        editor.remove("userTokken");
        editor.remove("normalPassword");
        editor.remove("userJson");
        editor.putBoolean("HomeFirstTime", true);
        editor.putBoolean("ProfileFirstTime", true);
        editor.apply();

        Intent intent = new Intent(Activity_Settings.this, MainActivity.class);
        intent.putExtra("tab", R.id.navigation_profile);
        // NEW_TASK with CLEAR_TASK removes every activity of the current task, this one and
        // earlier screens of the old session included, before MainActivity becomes the new root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home/up arrow included, acts as the back button; returning true
        // marks the event handled.
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported() {
        // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices keep the
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
