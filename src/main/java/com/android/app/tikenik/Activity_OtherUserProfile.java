/*
 * Shows another user's profile, taking a User from the launching intent's "user" extra. onCreate
 * binds the views and shows every badge dimmed, then posts a GetUserHistoryTask run to the main
 * thread's queue. That task shows a progress dialog, checks connectivity and requests the user's
 * profile data from the server with OkHttp. It stores the parsed reply in the activity's
 * responseAnswer field, which onPostExecute then reads. On result code 10 the reply's data is
 * turned into a User in newuser and populateProfileData fills the views. That method also wires
 * the activities and badges buttons, which pass newuser on; a missing reply or an exception reply
 * instead shows a retry dialog.
 */
package com.android.app.tikenik;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.UserBadge;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Activity_OtherUserProfile extends Activity {

    /**
     * Created in onCreate and executed once; an AsyncTask instance can only be executed a single
     * time, so a retry needs a new instance (the retry dialog starts a whole new activity
     * instead).
     */
    public GetUserHistoryTask getUserHistoryTask;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the main thread.
     * onPostExecute checks this field rather than its own parameter, though both hold the same
     * object.
     */
    public ResponseAnswer responseAnswer;
    public TextView username,sakooNum,nikoinNum,noCarBadgeCount, earthBadgeCount, engageBadgeCount,donateBadgeCount;
    public TextView noCarAmount,co2Amount,wasteAmount, waterAmount, enageAmount,donateAmount,levelName;
    public ImageView noCarBadge, earthBadge, engageBadge,donateBadge,levelBadge;

    public RelativeLayout showBadges;

    /**
     * Joined with the service base address and the user's id to build the request URL;
     * doInBackground reads this field directly rather than the value passed to execute.
     */
    public String servicename = "getUserProfileData";
    SharedPreferences prefs;
    boolean isLoggedIn;
    ImageView profilePic,back_button;
    RelativeLayout settings,activitiesRl;
    /**
     * user is the profile passed in by the caller and is used for the request and for retries;
     * newuser is the server's fuller copy, set only on a successful reply and used for display and
     * passed to the screens opened from here.
     */
    User user,newuser;
    Toolbar toolbar;
    TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_newprofile_otheruser);

        //get user from from extra
        user = (User) getIntent().getSerializableExtra("user");

        //if user sent is null , finish activity
        if (user == null) {
            // The return stops onCreate from going on to read user.getUserId() through the task
            // with a null user.
            finish();
            return;
        }

        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        toolbarTitle=(TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("پروفایل کاربر");
        back_button=(ImageView) toolbar.findViewById(R.id.back_button);
        back_button.getDrawable().setColorFilter(getResources().getColor(R.color.arianGray), PorterDuff.Mode.SRC_ATOP);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //find views
        username = (TextView) findViewById(R.id.userName);
        profilePic = (ImageView) findViewById(R.id.userImg);
        settings = (RelativeLayout) findViewById(R.id.editRL);
        // The edit row is hidden on this screen.
        settings.setVisibility(View.GONE);
        sakooNum = (TextView) findViewById(R.id.SakooNum);
        nikoinNum =(TextView)findViewById(R.id.NikoinNum);
        levelName =(TextView) findViewById(R.id.descTitle);
        levelBadge=(ImageView) findViewById(R.id.levelBadge);

        //badges
        noCarBadge=(ImageView)findViewById(R.id.badge4);
        earthBadge=(ImageView)findViewById(R.id.badge3);
        engageBadge=(ImageView)findViewById(R.id.badge2);
        donateBadge=(ImageView)findViewById(R.id.badge1);

        //badge count
        noCarBadgeCount=(TextView) findViewById(R.id.count4);
        earthBadgeCount=(TextView) findViewById(R.id.count3);
        engageBadgeCount=(TextView) findViewById(R.id.count2);
        donateBadgeCount=(TextView) findViewById(R.id.count1);

        //achievements amounts
        noCarAmount=(TextView)findViewById(R.id.noCarValue);
        co2Amount=(TextView)findViewById(R.id.co2Value);
        wasteAmount=(TextView)findViewById(R.id.wasteValue);
        waterAmount=(TextView)findViewById(R.id.waterValue);
        enageAmount=(TextView)findViewById(R.id.engageValue);
        donateAmount=(TextView)findViewById(R.id.donateValue);

        //show badges button
        showBadges=(RelativeLayout) findViewById(R.id.BadgesRL);

        //show dim badges
        noCarBadge.setImageResource(R.drawable.nocar_badge_dim);
        noCarBadgeCount.setVisibility(View.INVISIBLE);
        earthBadge.setImageResource(R.drawable.earth_badge_dim);
        earthBadgeCount.setVisibility(View.INVISIBLE);
        engageBadge.setImageResource(R.drawable.engage_badge_dim);
        engageBadgeCount.setVisibility(View.INVISIBLE);
        donateBadge.setImageResource(R.drawable.donate_badge_dim);
        donateBadgeCount.setVisibility(View.INVISIBLE);


        //get user profile data in async
        getUserHistoryTask = new GetUserHistoryTask();
        //execute task with a delay in order to show the progressbar properly
        Handler h = new Handler();
        // The run is queued on the main thread, so it starts only after onCreate has returned.
        h.postDelayed(new Runnable() {
            public void run() {
                getUserHistoryTask.execute(servicename);
            }
        }, 1);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    //populate profile informations in views
    public void populateProfileData(){
        // An empty image path shows the built-in avatar; otherwise the server address is prefixed
        // to the relative path and the image is loaded cropped to a circle, with the avatar as
        // placeholder.
        if(newuser.UserImage.equals(""))
        {
            profilePic.setImageResource(R.drawable.user);
        }
        else
        {
            Picasso.with(this).load(getString(R.string.myServerAddress) + newuser.UserImage)
                    .placeholder(R.drawable.user).transform(new CircleTransform()).into(profilePic);

        }

        // Values above 1000 are capped in the display, e.g. 1200 shows "1000+", while 1000 shows
        // "1000".
        if(newuser.userSakoo <= 1000)
            sakooNum.setText(String.valueOf(newuser.userSakoo));
        else
            sakooNum.setText("1000+");

        // Scores of 10000 or more are shown in whole thousands: the cast applies to finalScore
        // before the division, so 12345.0 becomes 12345 / 1000 = 12 and shows "12K". Smaller
        // scores are truncated, e.g. 9999.7 shows "9999".
        if(newuser.getUserFinalScore() >= 10000) {
            double finalScore = newuser.getUserFinalScore();
            nikoinNum.setText(String.valueOf((int)finalScore / 1000) + "K");
        }
        else
            nikoinNum.setText(String.valueOf((int)(newuser.getUserFinalScore())));

        //set user level
        if(newuser.userLevel != null)
        {
            levelName.setText(String.valueOf(newuser.userLevel.getLevelName()));
            if(newuser.userLevel.getLevelMainImageUrl() != null &&
                    !newuser.userLevel.getLevelMainImageUrl().equals(""))
            {

                Picasso.with(this).load(getString(R.string.myServerAddress) + newuser.userLevel.getLevelMainImageUrl())
                        .placeholder(R.drawable.logo2_blackwhite1).transform(new CircleTransform())
                        .into(levelBadge);
            }
        }

        username.setText(newuser.getUserNickName());

        // if positive, show the distance divided by 1000 truncated to 2 decimals. else show the whole number
        if(newuser.noCarInKm > 0)
        {
            // The stored value is divided by 1000 and truncated to two decimals, e.g. 12345 gives
            // 12.345, then 12.34.
            noCarAmount.setText(String.valueOf(round(newuser.noCarInKm / (double)1000,2)) + " کیلومتر");
        }
        else {
            // Zero or negative values skip round and are cast to int, which truncates toward zero,
            // e.g. -1500 gives -1.5, then -1.
            noCarAmount.setText(String.valueOf((int)(newuser.noCarInKm / (double)1000)) + " کیلومتر");
        }
        // if positive, show the amount truncated to 2 decimals. else show the whole number
        if(newuser.co2UsageInKg > 0)
        {
            // Example: 3.456 becomes floor(345.6) / 100 = 3.45. Non-positive values take the
            // int-cast branch because floor would move negatives further from zero.
            co2Amount.setText(String.valueOf(round(newuser.co2UsageInKg,2)) + " کیلوگرم");
        }
        else
            co2Amount.setText(String.valueOf((int)newuser.co2UsageInKg) + " کیلوگرم");

        if(newuser.wasteReducedInKg > 0)
        {
            wasteAmount.setText(String.valueOf(round(newuser.wasteReducedInKg,2)) + " کیلوگرم");
        }
        else
            wasteAmount.setText(String.valueOf((int)newuser.wasteReducedInKg) + " کیلوگرم");

        if(newuser.waterUsageInLitre > 0)
        {
            waterAmount.setText(String.valueOf(round(newuser.waterUsageInLitre,2)) + " لیتر");
        }
        else
            waterAmount.setText(String.valueOf((int)newuser.waterUsageInLitre) + " لیتر");


        // Engagement count and donation amount are always shown as whole numbers, truncated toward
        // zero.
        enageAmount.setText(String.valueOf((int)newuser.engagementNumbers) + " بار");
        donateAmount.setText(String.valueOf((int)newuser.amountDonated) + " تومان");

        // This listener is attached only once data has loaded, so before that the activities row
        // has no click handler from this class.
        activitiesRl=(RelativeLayout) findViewById(R.id.activitiesRL);
        activitiesRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //open activities history activity
                Intent New_Act = new Intent(Activity_OtherUserProfile.this,
                        Fragment_MyActivities
                                .class);
                New_Act.putExtra("user", newuser);
                startActivity(New_Act);

            }
        });


        //set badges
        if(newuser.userMainBadges != null && newuser.userMainBadges.size() > 0) {
            for (int i = 0;i < newuser.userMainBadges.size(); i++)
            {
                UserBadge userBadgeItem = newuser.userMainBadges.get(i);
                //badge_type 40 : no car
                //badge_type 100 : environment
                //badge_type 90 : engagement
                //badge_type 80 : donation

                int badgeType = 666;

                switch(userBadgeItem.badge.ImpactTypeEnum)
                {
                    case "40.0":
                    {
                        badgeType = 0;
                        break;
                    }
                    case "100.0":
                    {
                        badgeType = 1;
                        break;
                    }
                    case "90.0":
                    {
                        badgeType = 2;
                        break;
                    }
                    case "80.0":
                    {
                        badgeType = 3;
                        break;
                    }

                }

                switch(badgeType)
                {
                    case 0:
                    {
                        noCarBadge.setImageResource(R.drawable.nocar_badge9);
                        // The count label appears only for counts above 1, e.g. 3 shows "x3"; a
                        // count of 1 leaves the label hidden.
                        if(userBadgeItem.badgeCount > 1) {
                            noCarBadgeCount.setVisibility(View.VISIBLE);
                            noCarBadgeCount.setText("x" + String.valueOf(userBadgeItem.badgeCount));
                        }
                        break;
                    }
                    case 1:
                    {
                        earthBadge.setImageResource(R.drawable.earth_badge9);
                        if(userBadgeItem.badgeCount > 1) {
                            earthBadgeCount.setVisibility(View.VISIBLE);
                            earthBadgeCount.setText("x" + String.valueOf(userBadgeItem.badgeCount));
                        }
                        break;
                    }
                    case 2:
                    {
                        engageBadge.setImageResource(R.drawable.engage_badge9);
                        if(userBadgeItem.badgeCount > 1) {
                            engageBadgeCount.setVisibility(View.VISIBLE);
                            engageBadgeCount.setText("x" + String.valueOf(userBadgeItem.badgeCount));
                        }
                        break;
                    }
                    case 3:
                    {
                        donateBadge.setImageResource(R.drawable.donate_badge9);
                        if(userBadgeItem.badgeCount > 1) {
                            donateBadgeCount.setVisibility(View.VISIBLE);
                            donateBadgeCount.setText("x" + String.valueOf(userBadgeItem.badgeCount));
                        }
                        break;
                    }

                }
            }
        }
        else
        {
            //show dim badges
            noCarBadge.setImageResource(R.drawable.nocar_badge_dim);
            noCarBadgeCount.setVisibility(View.INVISIBLE);
            earthBadge.setImageResource(R.drawable.earth_badge_dim);
            earthBadgeCount.setVisibility(View.INVISIBLE);
            engageBadge.setImageResource(R.drawable.engage_badge_dim);
            engageBadgeCount.setVisibility(View.INVISIBLE);
            donateBadge.setImageResource(R.drawable.donate_badge_dim);
            donateBadgeCount.setVisibility(View.INVISIBLE);
        }

        // Like the activities row, this button only gets its listener after the profile data has
        // loaded.
        showBadges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent New_Badges = new Intent(Activity_OtherUserProfile.this,
                        Activity_ShowUserBadges.class);
                New_Badges.putExtra("user", newuser);
                startActivity(New_Badges);
            }
        });

    }

    // truncate value to the given number of decimal places
    private static double round(double value, int places) {
        // The factor is 10 to the given power, so 2 places gives 100. Math.floor truncates
        // downward: round(2.789, 2) = floor(278.9) / 100 = 2.78, but for -2.781 it gives -2.79.
        // Callers only pass it positive values.
        double factor = (long) Math.pow(10, places);
        return Math.floor(value * factor) / factor;
    }

    /**
     * Returns true only when an active network exists, reports itself connected and is Wi-Fi or
     * mobile; any other network type returns false. The throws clause makes doInBackground catch
     * both exception types.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        }
        return false;
    }

    /**
     * Runs the profile request: onPreExecute and onPostExecute run on the main thread and
     * doInBackground on a worker thread, sharing results through the activity's responseAnswer
     * field.
     */
    public class GetUserHistoryTask extends android.os.AsyncTask<String, Void, ResponseAnswer> {

        String mPhone;
        String mName;
        private OkHttpClient client2 = new OkHttpClient();
        private ProgressDialog dialog;
        private final OkHttpClient registerClient = new OkHttpClient();
        AlertDialog.Builder builder;

        GetUserHistoryTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user; every path through onPostExecute
            // dismisses it.
            dialog = new ProgressDialog(Activity_OtherUserProfile.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer success) {
            super.onPostExecute(success);

            // Null means the device was offline when doInBackground checked, or an interruption
            // left the field unset. Retry starts a new instance of this activity with the original
            // user, which repeats the whole load.
            if (responseAnswer == null) {
                dialog.dismiss();
                builder = new AlertDialog.Builder(Activity_OtherUserProfile.this);
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent New_Prof = new Intent(Activity_OtherUserProfile.this,
                                Activity_OtherUserProfile.class);
                        New_Prof.putExtra("user", user);
                        startActivity(New_Prof);
                    }
                });
                // This local Dialog hides the progress-dialog field inside the block; the dismiss
                // after the branches still refers to the field.
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (responseAnswer != null && responseAnswer.getAnswerData() instanceof Exception) {
                dialog.dismiss();
                builder = new AlertDialog.Builder(Activity_OtherUserProfile.this);
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                                Intent New_Prof = new Intent(Activity_OtherUserProfile.this,
                                        Activity_OtherUserProfile.class);
                                New_Prof.putExtra("user", user);
                                startActivity(New_Prof);
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (responseAnswer != null && responseAnswer.AnswerData != null && responseAnswer.getAnswerResult() == 10) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String response = gson.toJson(responseAnswer.AnswerData);
                newuser = gson.fromJson(response, User.class);
                if(newuser != null)
                populateProfileData();
            }
            dialog.dismiss();
        }


        @Override
        protected void onCancelled() {

        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            // A fresh client with 120-second connect, write and read timeouts replaces the default
            // one created with the task.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);

            client2 = builder.build();

            Request.Builder requestbuilder = new Request.Builder();
            // The URL is the service base address, then the service name, a slash and the id, e.g.
            // base + "getUserProfileData/42" for user id 42.
            requestbuilder.url(getString(R.string.myServerAddressForServiceCall) + servicename + "/" + user.getUserId());

            Request request = requestbuilder.build();

            try {
                //check internet connectivity before proceed
                if (!isConnected())
                    responseAnswer = null;
                else {
                    Response response = client2.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        // The body is closed before throwing so the connection is released; the
                        // catch below turns the IOException into an error answer.
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    }

                    GsonBuilder builder1 = new GsonBuilder();
                    Gson gson = builder1.serializeNulls().create();

                    // The whole body is read into memory once, then parsed from that copy.
                    InputStream responseStream = new ByteArrayInputStream(response.body().bytes());
                    responseAnswer = gson.fromJson(new InputStreamReader(responseStream), ResponseAnswer.class);
                }
            } catch (IOException e) {

                e.printStackTrace();
                // The caught exception is passed to ResponseAnswer; onPostExecute's error branch
                // looks for an Exception in the answer data.
                responseAnswer = new ResponseAnswer(e, "خطا");
            } catch (InterruptedException e) {
                // Only logged, so responseAnswer keeps whatever value it already had.
                e.printStackTrace();
            }
            // Returns the shared field, which onPostExecute reads directly anyway.
            return responseAnswer;
        }
    }
}
