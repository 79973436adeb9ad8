/*
 * Shows a title-less dialog offering two ways to measure a session's distance, then starts the
 * matching screen with the caller's activity item. Each option button dismisses the dialog before
 * it starts that screen, so the dialog does not stay over it.
 */
package com.android.app.tikenik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.RunActivities.GoogleFitLogin;
import com.android.app.tikenik.RunActivities.ToRunIntro2;

/**
 * Lets the user choose how the kilometres of a walk or run are measured: by the phone's GPS
 * (ToRunIntro2, which reads deltaTime, distanceTres and activity) or by Google Fit (GoogleFitLogin,
 * which reads activity).
 */
public class SelectKmFeatureDialog {

    /**
     * Builds a new dialog on every call. deltaTime and distanceTres are forwarded only on the GPS
     * path; the Google Fit path passes only the activity item, so a screen reached that way finds
     * neither value in its intent.
     */
    public void showDialog(final Activity activity, final ActivityItem activityItem, final int deltaTime, final int distanceTres) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so a back press or an outside tap closes the dialog without starting
        // anything, just as the cancel button does.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.select_km_feature_dialog);

        TextView gps = (TextView) dialog.findViewById(R.id.selectKmGps);
        TextView googleFit = (TextView) dialog.findViewById(R.id.selectKmGoogleFit);
        TextView cancel = (TextView) dialog.findViewById(R.id.selectKmCancel);

        gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The extra keys are the names the started screen must look up, so renaming one
                // here needs the same change where it is read.
                Intent intent = new Intent(activity, ToRunIntro2.class);
                intent.putExtra("deltaTime", deltaTime);
                intent.putExtra("distanceTres", distanceTres);
                intent.putExtra("activity", activityItem);
                activity.startActivity(intent);
            }
        });
        googleFit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(activity, GoogleFitLogin.class);
                intent.putExtra("activity", activityItem);
                activity.startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Called only after all three listeners are attached, so no tap can reach an option before
        // it has a handler.
        dialog.show();
    }
}
