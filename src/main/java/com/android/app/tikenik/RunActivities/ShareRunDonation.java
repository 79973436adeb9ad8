/*
 * Submits a finished run once and reports it. onCreate chooses the preferences file and pending
 * flag, reads the stored activity, sponsor and distance, and fills the result card; on a first
 * creation it also calls submit. submit picks the campaign relation id and posts the run through
 * SubmitActivityResult. On success its onPostExecute marks the run done and deletes its distance;
 * otherwise it shows a retry link that calls submit again. runPref and pendingFlag are set once in
 * onCreate and shared by all of these.
 */
package com.android.app.tikenik.RunActivities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.Models.ActivityBusinessRelationItem;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ActivityPostRequest;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Where every tracker ends once the goal is reached. It reads the run the tracker stored, submits
 * it as the user's result of the activity (the distance in metres as the amount), clears the
 * pending flag and shows what was done.
 * GoogleFitLogin keeps its run in "MyPref_new", leaves isStepSubmitted false there and says so in
 * the "stepRun" extra; the GPS trackers keep it in "MyPref" with isSubmitted false; GoogleFitLoginBike
 * keeps it in "MyPref" too. A run still pending in the other file is not the one to send.
 */
public class ShareRunDonation extends AppCompatActivity {

    /**
     * runPref is the file the run is read from and marked in, while prefs always holds the
     * session.
     */
    SharedPreferences prefs, runPref;
    String pendingFlag;
    boolean isLoggedIn;
    User user;
    ActivityItem activity;
    ActivityBusinessRelationItem sponser;
    double distanceInMeter;
    String campaignName, doneText;
    public SubmitActivityResult submitActivityResult = null;
    public String servicename2 = "SubmitActivityResult2";
    public ResponseAnswer responseAnswer2;

    ImageView pic;
    TextView title, action, name, detail, sponserName, retry, share, back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_result);

        prefs = getSharedPreferences("MyPref", 0);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);
            if (userString != null) user = new GsonBuilder().serializeNulls().create().fromJson(userString, User.class);
        }

        SharedPreferences prefNew = getSharedPreferences("MyPref_new", 0);
        // The extra alone picks the file. A missing or false stepRun reads the run from MyPref and
        // uses the isSubmitted flag.
        if (getIntent().getBooleanExtra("stepRun", false)) {
            runPref = prefNew;
            pendingFlag = "isStepSubmitted";
        } else {
            runPref = prefs;
            pendingFlag = "isSubmitted";
        }
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // Missing keys read as empty strings and are skipped, leaving activity or sponser null. A
        // run stored without a sponsor falls back to the activity's first sponsor, if it has one.
        String activityString = runPref.getString("activity", "");
        String sponserString = runPref.getString("sponser", "");
        String distanceString = runPref.getString("distance", "");
        if (!activityString.equals("")) activity = gson.fromJson(activityString, ActivityItem.class);
        if (!sponserString.equals("")) sponser = gson.fromJson(sponserString, ActivityBusinessRelationItem.class);
        else if (activity != null && activity.sponsers.size() > 0) sponser = activity.sponsers.get(0);

        title = (TextView) findViewById(R.id.shareTitle);
        pic = (ImageView) findViewById(R.id.sharePic);
        action = (TextView) findViewById(R.id.shareAction);
        name = (TextView) findViewById(R.id.shareName);
        detail = (TextView) findViewById(R.id.shareDetail);
        sponserName = (TextView) findViewById(R.id.shareSponser);
        retry = (TextView) findViewById(R.id.shareRetry);
        share = (TextView) findViewById(R.id.shareButton);
        back = (TextView) findViewById(R.id.shareBack);

        back.setText("بازگشت به صفحه اصلی");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareRunDonation.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Without an activity or a distance, for example after a successful submission removed it,
        // the screen says there is nothing to record, hides sharing and returns before submit.
        // Only the back link, wired above, still works.
        if (activity == null || distanceString.equals("")) {
            title.setText("فعالیتی برای ثبت وجود ندارد.");
            share.setVisibility(View.GONE);
            return;
        }
        // The stored distance is in metres; a text that is not a number throws here.
        distanceInMeter = Double.valueOf(distanceString);

        // The first linked campaign names the cause; an activity with no campaigns uses its own
        // campaignName.
        campaignName = activity.campaigns.size() > 0 ? activity.campaigns.get(0).getCampaignName() : activity.campaignName;
        String km = String.valueOf(round(distanceInMeter / 1000, 2));
        String verb;
        // A null group would throw in a String switch, so it is mapped to an empty string. It then
        // falls to the default verb, as any other unlisted group does.
        switch (activity.ActivityGroupEnum == null ? "" : activity.ActivityGroupEnum) {
            case "Runing":
                verb = " کیلومتر دوید";
                break;
            case "RidingBike":
                verb = " کیلومتر دوچرخه سواری کرد";
                break;
            default:
                verb = " کیلومتر پیاده روی کرد";
        }
        // One phrase serves both the on-screen line and the share text, and each appends its own
        // ending.
        doneText = "برای حمایت از " + campaignName + " " + km + verb;

        title.setText("در حال ثبت فعالیت...");
        action.setText(doneText + "ی.");
        name.setText(activity.getActivityName());
        // A step count exists only for runs read from MyPref_new; otherwise the detail line is
        // hidden.
        String stepCount = runPref == prefNew ? prefNew.getString("stepCount", "") : "";
        if (stepCount != null && !stepCount.equals("")) detail.setText(stepCount + " قدم");
        else detail.setVisibility(View.GONE);
        // The sponsor line is made visible only when the activity has sponsors and the chosen
        // sponsor has a name.
        if (activity.isHasSponsers() && sponser != null && sponser.BusinessName != null) {
            sponserName.setText("با حمایت " + sponser.BusinessName);
            sponserName.setVisibility(View.VISIBLE);
        }
        // The activity's image path is appended to the server address, and the placeholder shows
        // while the image loads.
        Picasso.with(this).load(getString(R.string.myServerAddress) + activity.getActivityImage())
                .placeholder(R.drawable.logo2_blackwhite1).into(pic);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "من " + doneText + "م." + "\n" + getString(R.string.app_name));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری در..."));
            }
        });
        // The link hides itself so it cannot start a second request while one is in flight. It
        // reappears only after another failure.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry.setVisibility(View.GONE);
                submit();
            }
        });

        // a recreated screen (rotation) has already sent the run
        if (savedInstanceState == null) submit();
    }

    /**
     * Builds a new task on each call, because an AsyncTask instance can run only once; the retry
     * link depends on this.
     */
    void submit() {
        String activityCampaignRelationId;
        // The first campaign's relation id is used unless there is no campaign or the id equals
        // the fixed id tested here. In those cases the activity's own relation id is sent.
        if (activity.campaigns.size() > 0 && !activity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000"))
            activityCampaignRelationId = activity.campaigns.get(0).activityCampaignRelationId;
        else activityCampaignRelationId = activity.activityCampaignRelationId;

        // The user's id travels in the task's tokken field; without a login the text null is sent
        // instead.
        if (isLoggedIn) submitActivityResult = new SubmitActivityResult(user.getUserId(), activity, activityCampaignRelationId, sponser, distanceInMeter);
        else submitActivityResult = new SubmitActivityResult("null", activity, activityCampaignRelationId, sponser, distanceInMeter);
        // Posting to the main thread's queue runs execute after the current callback; from
        // onCreate, that is after onCreate returns. The progress dialog opens then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                submitActivityResult.execute(servicename2);
            }
        }, 1);
    }

    /**
     * Takes its inputs through the constructor; its activity and sponser fields shadow the
     * screen's fields of the same names.
     */
    public class SubmitActivityResult extends AsyncTask<String, Void, ResponseAnswer> {
        private ProgressDialog dialog;
        String tokken;
        ActivityItem activity;
        String activityCampaignRelationId;
        ActivityBusinessRelationItem sponser;
        double distance;

        private final OkHttpClient client1 = new OkHttpClient();

        public SubmitActivityResult(String tokken, ActivityItem activity, String activityCampaignRelationId, ActivityBusinessRelationItem sponser, double distance) {
            this.tokken = tokken;
            this.activity = activity;
            this.activityCampaignRelationId = activityCampaignRelationId;
            this.sponser = sponser;
            this.distance = distance;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            // A missing sponsor or advertiser id is sent as the text null, not a JSON null. The
            // distance goes as text, for example 3456.0 for 3456 m.
            ActivityPostRequest activityPostRequest = new ActivityPostRequest();
            activityPostRequest.tokken = tokken;
            activityPostRequest.ActivityId = activity.getActivityId();
            activityPostRequest.ActivityBusinessRelationId = sponser == null ? "null" : sponser.getActivityBusinessRelationId();
            activityPostRequest.ActivityCampaignRelationId = activityCampaignRelationId;
            activityPostRequest.ActivityAmount = String.valueOf(distance);
            activityPostRequest.AdvertiserId = sponser == null || sponser.getAdvertiseId() == null ? "null" : sponser.getAdvertiseId();
            activityPostRequest.jsonData = "null";

            String jsonStr = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(activityPostRequest);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
            Request request = new Request.Builder()
                    .url(getString(R.string.myServerAddressForServiceCall) + servicename2)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            try {
                // With no network a toast shows and responseAnswer2 is set to null, which
                // onPostExecute treats as a connection error.
                if (!isConnected()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShareRunDonation.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                        }
                    });
                    responseAnswer2 = null;
                } else {
                    try {
                        Response response = client1.newCall(request).execute();
                        // A non-2xx reply is closed and thrown, so the inner catch wraps it, like
                        // a parse error, in an error ResponseAnswer.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] bytes = response.body().bytes();
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer2 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer2 = new ResponseAnswer(e, "خطا");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opens on the main thread before the request starts, and onPostExecute
            // closes it first thing.
            dialog = new ProgressDialog(ShareRunDonation.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(final ResponseAnswer responseAnswer) {
            dialog.dismiss();
            // Reads the field rather than the parameter; both hold the object doInBackground
            // returned. Only a non-exception payload with result 10 counts as recorded.
            if (responseAnswer2 != null && responseAnswer2.getAnswerData() != null && !(responseAnswer2.getAnswerData() instanceof Exception)
                    && responseAnswer2.getAnswerResult() == 10) {
                // the stored run is handed on: it is no longer pending, and a screen that ends without
                // storing a run (ToRunIntro) finds none to send again
                SharedPreferences.Editor editor = runPref.edit();
                // The flag is written to the same file the run was read from, under the key that
                // matches that file.
                editor.putBoolean(pendingFlag, true);
                editor.remove("distance");
                editor.apply();
                title.setText("ثبت فعالیت شما با موفقیت انجام شد.");
                Toast.makeText(ShareRunDonation.this, "ثبت فعالیت شما با موفقیت انجام شد.", Toast.LENGTH_LONG).show();
            } else {
                // Failure leaves the stored run untouched, so retry can send it again. A null or
                // exception answer gets the connection dialog; any other answer gets only a toast.
                title.setText("خطا در ثبت فعالیت");
                retry.setVisibility(View.VISIBLE);
                if (responseAnswer2 == null || responseAnswer2.getAnswerData() instanceof Exception) {
                    new CustomErrorDialog().showDialog(ShareRunDonation.this, "خطا در برقراری ارتباط با سرور");
                } else {
                    Toast.makeText(ShareRunDonation.this, "خطا در ثبت فعالیت", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * True only for a connected Wi-Fi or mobile network; any other network type, or none, gives
     * false.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) return true;
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) return true;
        }
        return false;
    }

    // kilometres cut to two decimals, as the trackers show them
    private static double round(double value, int places) {
        // This truncates rather than rounds: 3456 m is 3.456 km, and with two places it becomes
        // floor(345.6)/100 = 3.45.
        long factor = (long) Math.pow(10, places);
        return Math.floor(value * factor) / factor;
    }
}
