/*
 * Shows one direct-donation activity, passed in through the Intent, and starts the donation flow
 * when the user taps the tik area. onCreate fills the views from the ActivityItem and, for a
 * logged-in user, loads the user and token from the "MyPref" preferences. A tap saves the item as
 * JSON and runs GetActivityStatus, which asks the server whether this user may do the activity.
 * The background step stores the parsed reply in the shared responseAnswer3 field; onPostExecute
 * reads it and either opens DirectDonate_WebView with a campaign id or shows the server's reason.
 */
package com.android.app.tikenik.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.DirectDonate_WebView;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.R;
import com.android.app.tikenik.ShareActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Activity_DirectDonate_Detail extends AppCompatActivity {

    ImageView back, share, ActivityPic , SponserLogo;
    TextView ActivityName , Score , Desc , campaignName;
    RelativeLayout tikRl , scoreRl;
    SharedPreferences prefs;
    String tokken;
    ActivityItem activity;
    boolean isLoggedIn;
    User user;
    int tab;
    /**
     * Holds the server reply that GetActivityStatus writes in doInBackground and reads again in
     * onPostExecute.
     */
    public ResponseAnswer responseAnswer1;
    public ResponseAnswer responseAnswer2;
    public ResponseAnswer responseAnswer3;
    public Activity_QuestionAnswer_Detail.ValidateTokenTask validateTokenTask = null;
    public String servicename1 = "validateTokken";
    public Activity_QuestionAnswer_Detail.SubmitActivityResult submitActivityResult = null;
    public String servicename2 = "SubmitActivityResult1";
    /**
     * A new task is created on each tap, because an AsyncTask instance can run only once.
     */
    public GetActivityStatus getActivityStatus = null;
    /**
     * Path segment placed right after the service base address in the status request URL.
     */
    public String servicename3 = "getActivityStatus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityy_direct_donate_detail);

        // The login flag, the user JSON and the token all come from this one private preferences
        // store.
        prefs = getSharedPreferences("MyPref",MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);

        if (isLoggedIn){
            String profileJson = prefs.getString("userString", null);
            if(profileJson != null){
                Gson gson1 = new GsonBuilder().serializeNulls().create();
                // The user stays null when the flag is set but no stored profile JSON exists.
                user = gson1.fromJson(profileJson, User.class);
            }
            tokken = prefs.getString("userTokken", "");
        }

        // Everything below dereferences the item, so the screen closes and returns before any view
        // is touched when no item was passed.
        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        if(activity == null){
            finish();
            return;
        }
        tab = getIntent().getIntExtra("tab", 0);

        ActivityPic = (ImageView)findViewById(R.id.campaignPic);
        ActivityName = (TextView)findViewById(R.id.name1);
        SponserLogo = (ImageView)findViewById(R.id.sponserLogo);
        Score = (TextView)findViewById(R.id.sum);
        Desc = (TextView)findViewById(R.id.text);
        campaignName = (TextView)findViewById(R.id.campaignType);
        tikRl = (RelativeLayout)findViewById(R.id.tikRl);

        ActivityName.setText(activity.getActivityName());

        scoreRl = (RelativeLayout)findViewById(R.id.scoreRl);

        ActivityName.setText(activity.getActivityName());
        // A score of zero hides the whole score row; a score of 25 shows the row with "25"
        // followed by the currency label.
        if(activity.getActivityScore() == 0){
            scoreRl.setVisibility(View.GONE);
        }
        else {
            scoreRl.setVisibility(View.VISIBLE);
            Score.setText(activity.getActivityScore() + " نیکوین");
        }
        Desc.setText(activity.getActivityDescription());
        // The first linked campaign's name wins; the item's own campaignName is used only when the
        // list is empty, which requires the list to be non-null.
        if(activity.campaigns.size() > 0){
            campaignName.setText(activity.campaigns.get(0).getCampaignName());
        }
        else {
            campaignName.setText(activity.campaignName);
        }

        back = (ImageView)findViewById(R.id.back);
        share = (ImageView)findViewById(R.id.share);

        // Image paths are relative, so the server address string resource is prepended to them.
        Picasso.with(this).load(getString(R.string.myServerAddress) + activity.getActivityImage())
                .placeholder(R.drawable.logo2_blackwhite1).into(ActivityPic);

        // Only the first sponsor's logo is shown, scaled to 50x50; INVISIBLE rather than GONE
        // keeps the logo's space in the layout.
        if(activity.isHasSponsers()){
            Picasso.with(this).load(getString(R.string.myServerAddress) + activity.getSponsers().get(0).getBusinessLogo()).placeholder(R.drawable.logo2_blackwhite1).resize(50 , 50).into(SponserLogo);
        }
        else {
            SponserLogo.setVisibility(View.INVISIBLE);
        }


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent1 = new Intent(Activity_DirectDonate_Detail.this, ShareActivity.class);
                intent1.putExtra("activity", activity);
                startActivity(intent1);

            }});

        tikRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                // Clearing the first campaign's activity list keeps it out of the saved JSON; this
                // also changes the in-memory item that later taps and the share screen use.
                if(activity.campaigns.size() > 0) {
                    activity.campaigns.get(0).activities = null;
                }
                // apply() writes the JSON in the background, so the call does not block the click
                // handler.
                editor.putString("DonateActivity", gson.toJson(activity));
                editor.apply();

                if(isLoggedIn){

                    // Needs a non-null user, because its id goes into the request URL.
                    getActivityStatus = new GetActivityStatus(activity.ActivityId, user.userId);
                    Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            getActivityStatus.execute(servicename3);
                        }
                    };
                    // Posting with a 1 ms delay runs execute from the main looper queue after this
                    // click handler returns, not inline.
                    handler.postDelayed(runnable, 1);

                }
                else {
                    // Without a login, no request is made; an alert with one button that only
                    // closes it is shown instead.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_DirectDonate_Detail.this);

                    builder.setMessage("قبل از ثبت فعالیت در سیستم ورود یا ثبت نام کنید :)");

                    builder.setTitle("فعالیت قابل انجام نمی باشد!");

                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds a GET URL of the form base + service + "/" + activityId + "/" + userId, so
     * "getActivityStatus", "12" and "7" give base + "getActivityStatus/12/7".
     */
    public class GetActivityStatus extends AsyncTask<String, Void, ResponseAnswer> {

        /**
         * Integer status taken from AnswerData; only set when the reply carries result code 10.
         */
        public int result;
        public String resultdesc;
        private final okhttp3.OkHttpClient client1;
        String activityId;
        String userId;

        public GetActivityStatus(String activityId, String userId){

            this.client1 = new OkHttpClient();
            this.activityId = activityId;
            this.userId = userId;
        }

        private ProgressDialog dialog;
        @Override
        protected ResponseAnswer doInBackground(String... params) {

            okhttp3.Request.Builder builder = new Request.Builder();

            // params[0] is the service name passed to execute, here servicename3.
            builder.url(getString(R.string.myServerAddressForServiceCall) + params[0] + "/" + activityId + "/" + userId);
            okhttp3.Request request = builder.build();
            try {
                // When offline, no call is made and the null result is later shown as a connection
                // error.
                if (!isConnected()) {
                    responseAnswer3 = null;
                } else {
                    try {
                        Response responses = null;

                        responses = client1.newCall(request).execute();

                        // A non-2xx reply is closed and turned into an IOException, which the
                        // inner catch wraps like any other failure.
                        if (!responses.isSuccessful()) {
                            responses.close();
                            throw new IOException("Unexpected code " + responses);
                        }

                        byte[] ansBytes = responses.body().bytes();
                        System.out.println(ansBytes);

                        Gson gson = new GsonBuilder()
                                .serializeNulls()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();
                        // The raw body bytes are decoded by Gson into a ResponseAnswer with the
                        // same date format used when saving the item.
                        responseAnswer3 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(ansBytes)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Wrapping the exception as answer data lets onPostExecute tell a failed
                        // call apart from a missing network, which leaves the field null.
                        responseAnswer3 = new ResponseAnswer(e, "خطا");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns the shared field; onPostExecute reads the field directly, which holds the
            // same object.
            return responseAnswer3;
        }

        @Override
        protected void onPostExecute(ResponseAnswer responseAnswer) {
            // Closes the progress dialog that onPreExecute opened.
            dialog.dismiss();
            // Null means no network; the else branch below then does nothing more, because each of
            // its checks rejects null.
            if(responseAnswer3 == null){
                CustomErrorDialog b = new CustomErrorDialog();
                b.showDialog(Activity_DirectDonate_Detail.this, "خطا در برقراری ارتباط با سرور");
            }
            if(responseAnswer3 != null && responseAnswer3.getAnswerData() instanceof Exception){
                CustomErrorDialog b = new CustomErrorDialog();
                b.showDialog(Activity_DirectDonate_Detail.this, "خطا در برقراری ارتباط با سرور");
            }
            else
            {
                // Only result code 10 with data is acted on; any other code ends the flow with no
                // visible change.
                if (responseAnswer3 != null && responseAnswer3.getAnswerData() != null && responseAnswer3.getAnswerResult() == 10) {
                    // Going through toString and Double accepts a decimal form of the status, so
                    // "0.0" gives 0 and "2.0" gives 2.
                    result = Double.valueOf(responseAnswer3.AnswerData.toString()).intValue();
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_DirectDonate_Detail.this);
                    // The alert body is the reason text the server sent in ExceptionData.
                    builder.setMessage(responseAnswer3.getExceptionData());
                    builder.setTitle("فعالیت قابل انجام نمی باشد!");
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    // a zero status opens the donation page, anything else shows the server's reason
                    if(result == 0){
                        Intent intent = new Intent(Activity_DirectDonate_Detail.this, DirectDonate_WebView.class);
                        // The campaign id follows the same rule as the campaign name: the first
                        // linked campaign's Id, else the item's own campaignId.
                        if(activity.campaigns.size() > 0) {
                            intent.putExtra("campaignId", activity.campaigns.get(0).Id);
                        }
                        else {
                            intent.putExtra("campaignId", activity.campaignId);
                        }
                        startActivity(intent);
                    }
                    else{
                        builder.show();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            // Must be created here, before the background step, since onPostExecute dismisses this
            // field.
            dialog = new ProgressDialog(Activity_DirectDonate_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
    }

    /**
     * Returns true only for an active, connected Wi-Fi or mobile network; no network, or any other
     * network type, gives false.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
            else
                return false;
        }
        return false;
    }
}
