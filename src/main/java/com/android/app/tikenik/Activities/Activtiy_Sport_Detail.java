/*
 * Shows the detail screen for an ActivityItem passed in the launching intent, filling its texts, a
 * Picasso-loaded picture and sponsor logo, and its HTML content in a WebView. Tapping the tik area
 * either sends a logged-out user to the profile tab of MainActivity, or starts a GetActivityStatus
 * task for the activity and stored user. That task calls the server off the main thread and stores
 * the parsed ResponseAnswer in the shared responseAnswer1 field. onPostExecute then reads that
 * field and either opens a tracking flow chosen by the activity's group or shows an alert with the
 * server's message.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CustomViews.RoundedCornersTransform;
import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.NetworkError;
import com.android.app.tikenik.R;
import com.android.app.tikenik.RunActivities.ToRunIntro2;
import com.android.app.tikenik.SelectKmFeatureDialog;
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

public class Activtiy_Sport_Detail extends AppCompatActivity {
    ImageView back,share;
    ActivityItem activity;
    ImageView ActivityPic;
    TextView Score;
    TextView Desc;
    ImageView SponserLogo;
    TextView ActivityName;
    TextView campaignName;
    WebView text;
    RelativeLayout tikRl;
    RelativeLayout scoreRl;
    boolean isLoggedIn;
    SharedPreferences prefs;
    int tab;
    String tokken;
    /**
     * These values are handed on unchanged to SelectKmFeatureDialog or ToRunIntro2 when the server
     * allows the activity; the walk, run or bike value is picked by the activity group.
     */
    public int deltaTime=5000;
    public int disTresWalk=10;
    public int disTresRun=30;
    public int distTresBike=100;
    User user;
    SelectKmFeatureDialog selectKmFeatureDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityy_sport_detail);
        // The "MyPref" store supplies the login flag, the user serialized as JSON under
        // "userString" and the token under "userTokken".
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);
            if (userString != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // If the login flag is set but no user JSON is stored, user stays null.
                user = gson.fromJson(userString, User.class);
            }
            tokken=prefs.getString("userTokken","");
        }

        // The activity must be put as a Serializable extra under "activity"; every view below is
        // filled from it.
        activity=(ActivityItem) getIntent().getSerializableExtra("activity");
        if (activity==null){
            finish();
        }
        tab=getIntent().getIntExtra("tab",0);

        ActivityPic=(ImageView)findViewById(R.id.campaignPic);
        ActivityName=(TextView)findViewById(R.id.name1);
        SponserLogo=(ImageView)findViewById(R.id.sponserLogo);
        Score=(TextView)findViewById(R.id.sum);
        Desc=(TextView)findViewById(R.id.text) ;
        campaignName=(TextView)findViewById(R.id.campaignType);
        tikRl=(RelativeLayout)findViewById(R.id.tikRl);

        ActivityName.setText(activity.getActivityName());

        scoreRl=(RelativeLayout)findViewById(R.id.scoreRl);
        text=(WebView)findViewById(R.id.choose);

        // A score of 0 hides the whole score row; any other value is shown with a unit label
        // appended, e.g. 50 becomes "50 " followed by that label.
        if (activity.getActivityScore()==0) {
            scoreRl.setVisibility(View.GONE);
        }else {
            scoreRl.setVisibility(View.VISIBLE);
            Score.setText(activity.getActivityScore()+" نیکوین");
        }
        Desc.setText(activity.getActivityDescription());

        text.getSettings().setJavaScriptEnabled(true);
        text.setInitialScale(0);
        text.getSettings().setLoadWithOverviewMode(true);
        String mimeType = "text/html";
        String encoding = "UTF-8";
        // The activity's HTML content is wrapped in a page that uses a font bundled in the app
        // assets and puts the body in a justified right-to-left div.
        String html="<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body><div style=\"direction:rtl\">"+activity.getActivityContent()+"</div></body></html>";

        // With a null base URL the page is loaded from the string itself.
        text.loadDataWithBaseURL(null, html, mimeType, encoding, null);
        // The name of the first linked campaign is preferred; the activity's own campaignName is
        // used only when the campaigns list is empty.
        if (activity.campaigns.size()>0) {
            campaignName.setText(activity.campaigns.get(0).getCampaignName());
        } else {
            campaignName.setText(activity.campaignName);
        }
        back=(ImageView)findViewById(R.id.back);
        share=(ImageView)findViewById(R.id.share);
        // Image paths from the activity are relative and get the server address from resources
        // prepended.
        Picasso.with(this)
                .load(getString(R.string.myServerAddress) + activity.getActivityImage())
                .placeholder(R.drawable.logo2_blackwhite1)
                .into(ActivityPic);
        // Only the first sponsor's logo is shown, rounded and resized to 200x200. Without sponsors
        // the view becomes INVISIBLE rather than GONE, so it still takes up its layout space.
        if (activity.isHasSponsers()){
            Picasso.with(this)
                    .load(getString(R.string.myServerAddress) + activity.getSponsers().get(0).getBusinessLogo())
                    .transform(new RoundedCornersTransform())
                    .placeholder(R.drawable.logo2_blackwhite1)
                    .resize(200,200)
                    .into(SponserLogo);
        }else {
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
            public void onClick(View v) {
                Intent intent = new Intent(Activtiy_Sport_Detail.this, ShareActivity.class);
                intent.putExtra("activity", activity);
                startActivity(intent);
            }
        });
        tikRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    // A new task is created on every tap because an AsyncTask instance can be
                    // executed only once.
                    getActivityStatus = new GetActivityStatus(activity.ActivityId,user.userId);
                    final Handler handler = new Handler();
                    // Execution is posted to the main looper with a 1 ms delay, so it runs after
                    // the current click handling returns.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivityStatus.execute(servicename1);
                        }
                    }, 1);
                } else {
                    // Logged-out users are sent to MainActivity with the profile navigation id as
                    // the "tab" extra, and this screen is closed.
                    Intent intent = new Intent(Activtiy_Sport_Detail.this, MainActivity.class);
                    intent.putExtra("tab", R.id.navigation_profile);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Returns true only when an active network is connected and is of Wi-Fi or mobile type; any
     * other type, or no network, gives false.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
        {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * responseAnswer1 is written by doInBackground on the worker thread and read by onPostExecute
     * on the main thread. The field is used rather than the value passed between them, though both
     * refer to the same object.
     */
    public GetActivityStatus getActivityStatus = null;
    public ResponseAnswer responseAnswer1;
    /**
     * This name is passed to execute but doInBackground ignores its params and reads the field
     * directly when building the URL.
     */
    public String servicename1="getActivityStatus";
    /**
     * Asks the server whether the given user may do the given activity, with a progress dialog
     * shown while the request runs.
     */
    public class GetActivityStatus extends AsyncTask<String,Void,ResponseAnswer> {

        private final OkHttpClient client1 = new OkHttpClient();
        public int result;
        public String resultdesc;
        private ProgressDialog dialog;
        String activityId;
        String userId;
        public GetActivityStatus(String activityId,String userId){
            this.activityId=activityId;
            this.userId=userId;
        }
        @Override
        protected ResponseAnswer doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            // Builds the path as server base + service name + "/" + activityId + "/" + userId,
            // e.g. base + "getActivityStatus/12/34" for activity 12 and user 34.
            builder.url(getString(R.string.myServerAddressForServiceCall) + servicename1+"/"+activityId+"/"+userId);
            Request request = builder.build();
            try {
                if (isConnected()) {
                    try {
                        Response response = client1.newCall(request).execute();
                        // A non-2xx status is turned into an IOException, so it ends in the catch
                        // below like any other request or parse failure.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] byteArray = response.body().bytes();
                        System.out.println(byteArray);
                        // The date format only matters for date fields inside ResponseAnswer;
                        // serializeNulls affects serialization, not this parse.
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer1 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(byteArray)), ResponseAnswer.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The exception is wrapped in a ResponseAnswer so onPostExecute can spot
                        // it by checking whether the answer data is an Exception, and then open
                        // NetworkError.
                        responseAnswer1 = new ResponseAnswer(e, "خطا");
                    }
                } else {
                    // When offline the result is null, so onPostExecute only closes the progress
                    // dialog.
                    responseAnswer1 = null;
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activtiy_Sport_Detail.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            // The dialog is created on the main thread before the background work and closed at
            // the start of onPostExecute.
            dialog = new ProgressDialog(Activtiy_Sport_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer responseAnswerActivity) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A failed request is checked first; only a non-null answer with non-exception data
            // goes on to the result-code check.
            if (responseAnswer1!= null && responseAnswer1.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(Activtiy_Sport_Detail.this, NetworkError.class);
                startActivity(intent);
            }
            else if (responseAnswer1!= null && responseAnswer1.getAnswerData() != null){
                // Only answer result 10 is acted on; any other code leaves the screen unchanged.
                if (responseAnswer1.getAnswerResult() == 10) {
                    // The data is converted through its string form, so a numeric value such as
                    // 2.0 (Gson's default for untyped numbers) becomes "2.0" and then the int 2.
                    result=(Double.valueOf(responseAnswer1.AnswerData.toString())).intValue();
                    dialog.dismiss();
                    // The alert carries the server's exception text as its message. It is built
                    // for every answer but shown only for status 1, 2 or 3.
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                            Activtiy_Sport_Detail.this);
                    builder.setMessage(responseAnswer1.getExceptionData());
                    builder.setTitle("فعالیت قابل انجام نمی باشد!");
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
                    // Status 0 means the activity may start. Statuses 1 to 3 each show the same
                    // alert, and any other status does nothing.
                    switch (result) {
                        case 0: {
                            // Group names are matched exactly, including the "Runing" spelling; a
                            // group matching no case starts nothing.
                            switch (activity.ActivityGroupEnum) {
                                case "Walking":
                                    // Walking and running both open the km selection dialog and
                                    // differ only in the threshold passed.
                                    selectKmFeatureDialog=new SelectKmFeatureDialog();
                                    selectKmFeatureDialog.showDialog(Activtiy_Sport_Detail.this,activity,deltaTime,disTresWalk);
                                    break;
                                case "Runing":
                                    selectKmFeatureDialog=new SelectKmFeatureDialog();
                                    selectKmFeatureDialog.showDialog(Activtiy_Sport_Detail.this,activity,deltaTime,disTresRun);
                                    break;
                                case "RidingBike":
                                    // Cycling skips the dialog and opens ToRunIntro2 directly,
                                    // passing the time value, the bike threshold as "distanceTres"
                                    // and the activity.
                                    Intent intent = new Intent(Activtiy_Sport_Detail.this, ToRunIntro2.class);
                                    intent.putExtra("deltaTime", deltaTime);
                                    intent.putExtra("distanceTres",distTresBike);
                                    intent.putExtra("activity", activity);
                                    startActivity(intent);
                                    break;
                            }
                        }
                        break;
                        case 1: {

                            AlertDialog alert = builder.show();

                        }
                        break;
                        case 2: {

                            AlertDialog alert = builder.show();

                        }
                        break;
                        case 3: {

                            AlertDialog alert = builder.show();
                        }
                        break;
                    }
                }
            }
        }
    }
}
