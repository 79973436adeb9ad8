/*
 * Full-screen activity that shows over the lock screen, turns the display on and keeps it on while
 * visible. Back does not leave directly: it opens a confirmation dialog that a tap outside cannot
 * close, where the continue button only closes the dialog and the end button opens MainActivity.
 * When the activity is finishing, onPause also starts MainActivity.
 */
package com.android.app.tikenik;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Activity_Focus extends AppCompatActivity {

    AlertDialog.Builder builder;
    Dialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus);
        // These flags dismiss a non-secure keyguard, wake the screen and keep it on while this
        // window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {

        builder = new AlertDialog.Builder(this);
        builder.setTitle("پایان فعالیت");

        builder.setMessage("پایان فعالیت؟");
        builder.setPositiveButton("ادامه میدهم", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        })
                .setNegativeButton("پایان فعالیت", new DialogInterface.OnClickListener() {

                    // Starts MainActivity; this activity is not finished here.
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Activity_Focus.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing separates a real finish from merely going to the background.
        if (isFinishing()) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected void onUserLeaveHint() {
        Intent intent = new Intent(this, MainActivity.class);
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

}
