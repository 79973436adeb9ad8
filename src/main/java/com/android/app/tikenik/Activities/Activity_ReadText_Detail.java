/*
 * Shows one read-text activity item passed in the intent as a Serializable, filling in its name,
 * score, description, campaign label, images and HTML content. When a logged-in user taps the
 * action area, GetActivityStatus asks the server about this item. Its reply decides whether
 * SubmitActivityResult posts the completion, and a successful post leads to
 * Activity_Share_ReadText. ValidateTokenTask, when run, checks the credentials and token with the
 * server, stores the returned token and then submits the same way. The three AsyncTask inner
 * classes share the outer fields: each keeps its parsed reply in its own responseAnswer field and
 * reads the item, parsed data and login state that onCreate sets up.
 */
package com.android.app.tikenik.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.Models.ActivityBusinessRelationItem;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ActivityPostRequest;
import com.android.app.tikenik.Models.Activity_ReadText;
import com.android.app.tikenik.Models.Campaign;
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

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * onCreate fills these fields once, and the nested tasks read activity, activity_readText, user
 * and isLoggedIn while they run, so all of them must be set before any task starts.
 */
public class Activity_ReadText_Detail extends AppCompatActivity {

    ImageView ActivityPic, back, SponserLogo, share;
    TextView ActivityName, Score, Desc, campaignName;
    WebView text;
    RelativeLayout scoreRl, tikRl;

    /**
     * The item on screen comes from the "activity" intent extra; its AdditionalData, campaigns and
     * sponsor list feed the request built at submission.
     */
    ActivityItem activity=null;
    Activity_ReadText activity_readText;
    /**
     * Each endpoint name is appended straight after the base service address string, e.g. base +
     * "getActivityStatus" + "/" + activity id + "/" + user id for the status check.
     */
    public ValidateTokenTask validateTokenTask = null;
    public String servicename1 = "validateTokken";
    public SubmitActivityResult submitActivityResult = null;
    public String servicename2 = "SubmitActivityResult2";
    public GetActivityStatus getActivityStatus = null;
    public String servicename3 = "getActivityStatus";
    /**
     * Each task writes its parsed reply here on the worker thread in doInBackground and reads it
     * again in its own onPostExecute; it is set to null when isConnected reports no network.
     */
    public ResponseAnswer responseAnswer1,responseAnswer2,responseAnswer3;

    SharedPreferences prefs;
    boolean isLoggedIn;
    User user;
    String tokken,activity_readTextJson;
    int tab=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityy_readtext_detail);

        // Login state, the serialized user and the token are all read from the private "MyPref"
        // preferences; when isLoggedIn is false, user and tokken stay null.
        prefs = getSharedPreferences("MyPref", 0);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if(isLoggedIn){
            String userString=prefs.getString("userString",null);
            // The user is rebuilt from its JSON form; a missing "userString" leaves user null even
            // when the logged-in flag is true.
            if(userString!=null) user=new GsonBuilder().serializeNulls().create().fromJson(userString,User.class);
            tokken = prefs.getString("userTokken", "");
        }

        activity= (ActivityItem) getIntent().getSerializableExtra("activity");
        if(activity==null) finish();

        tab=getIntent().getIntExtra("tab",0);

        ActivityPic=(ImageView) findViewById(R.id.campaignPic);
        ActivityName=(TextView) findViewById(R.id.name1);
        SponserLogo=(ImageView) findViewById(R.id.sponserLogo);
        Score=(TextView) findViewById(R.id.sum);
        Desc=(TextView) findViewById(R.id.text);
        campaignName=(TextView) findViewById(R.id.campaignType);
        text=(WebView) findViewById(R.id.choose);
        tikRl=(RelativeLayout) findViewById(R.id.tikRl);

        back=(ImageView) findViewById(R.id.back);
        share=(ImageView) findViewById(R.id.share);
        scoreRl=(RelativeLayout) findViewById(R.id.scoreRl);

        ActivityName.setText(activity.getActivityName());
        // A score of 0 hides the whole score row; any other score is shown with the unit suffix,
        // e.g. 25 becomes "25" followed by that suffix.
        if(activity.getActivityScore()==0) scoreRl.setVisibility(View.GONE);
        else{
            scoreRl.setVisibility(View.VISIBLE);
            Score.setText(activity.getActivityScore()+" نیکوین");
        }

        Desc.setText(activity.getActivityDescription());
        // The campaign label comes from the first entry of campaigns when that list is non-empty,
        // and falls back to the item's own campaignName when it is empty.
        if(activity.campaigns.size()>0) campaignName.setText(activity.campaigns.get(0).getCampaignName());
        else campaignName.setText(activity.campaignName);

        //set image
        Picasso.with(this).load(getString(R.string.myServerAddress)+activity.getActivityImage())
                .placeholder(R.drawable.logo2_blackwhite1).into(ActivityPic);

        //اسپانسر لوگو
        if(activity.isHasSponsers()){
            // Only the first sponsor's logo is loaded, resized to 50 by 50 pixels; with no
            // sponsors the view is made INVISIBLE, which keeps its space in the layout, unlike
            // GONE.
            Picasso.with(this).load(getString(R.string.myServerAddress)+activity.getSponsers().get(0).getBusinessLogo())
                    .placeholder(R.drawable.logo2_blackwhite1).resize(50,50).into(SponserLogo);
        }
        else SponserLogo.setVisibility(View.INVISIBLE);

        ////////////////////////////Activity_ReadText
        activity_readText = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(activity.AdditionalData, Activity_ReadText.class);

        // Scripts inside the item content are allowed to run; an initial scale of 0 leaves zoom to
        // the WebView default, and overview mode zooms out so the page width fits the screen.
        text.getSettings().setJavaScriptEnabled(true);
        text.setInitialScale(0);
        text.getSettings().setLoadWithOverviewMode(true);
        // The content is wrapped in a page whose style loads a font from the app's assets,
        // justifies the text and puts it in a right-to-left div; the content string is inserted as
        // is, without escaping.
        String contents = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")}" +
                "body {font-family: MyFont;font-size: medium;text-align: justify;}" +
                "</style></head><body><div style=\"direction:rtl\">"
                +activity.getActivityContent()
                +"</div></body></html>";

        // The page is loaded from the built string as UTF-8 text/html rather than from a URL; the
        // base and history URLs are both null.
        text.loadDataWithBaseURL(null, contents, "text/html", "UTF-8",null);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Share hands the same Serializable item to ShareActivity under the same "activity" key
        // this screen reads.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_ReadText_Detail.this, ShareActivity.class);
                intent.putExtra("activity", activity);
                startActivity(intent);
            }
        });

        tikRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in user reaches the server; anyone else gets a dialog asking them
                // to log in or register first, and its single button just cancels it.
                if(isLoggedIn){
                    //بررسی تایید یا عدم تایید فعالیت
                    getActivityStatus = new GetActivityStatus(activity.ActivityId,user.userId);
                    // The execute call is posted to a Handler created on the UI thread, so it runs
                    // there about 1 ms later, after this click callback returns; AsyncTask.execute
                    // must be called on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // servicename3 arrives as params[0] and becomes the first path segment
                            // of the status URL.
                            getActivityStatus.execute(servicename3);
                        }
                    }, 1);
                }
                else{
                    AlertDialog.Builder alert = new AlertDialog.Builder(Activity_ReadText_Detail.this);
                    alert.setMessage("قبل از ثبت فعالیت در سیستم ورود یا ثبت نام کنید :)");
                    alert.setTitle("فعالیت قابل انجام نمی باشد!");
                    alert.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    //validate Tokken//////////////////////////////////////////////////////
    public class ValidateTokenTask extends AsyncTask<String, Void, ResponseAnswer> {
        /**
         * The progress dialog opens in onPreExecute; onPostExecute dismisses it in the token
         * success branch before submitting.
         */
        private ProgressDialog dialog;
        String mEmail;
        String mPassword;
        public String mTokken;
        public int action;
        private final OkHttpClient client1 = new OkHttpClient();
        public ValidateTokenTask(String email, String password,String tokken) {
            mEmail = email;
            mPassword = password;
            mTokken=tokken;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            Request.Builder build = new Request.Builder();
            build.url(getString(R.string.myServerAddressForServiceCall) + servicename1 + "/" + Uri.encode(mEmail) + "/" + Uri.encode(mPassword) + "/" + mTokken);
            Request request = build.build();
            try {
                // When isConnected returns false no request is sent, and the toast is posted to
                // the UI thread because doInBackground runs on a worker thread.
                if (!isConnected()) {
                    // toasts must be shown on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_ReadText_Detail.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                        }
                    });
                    responseAnswer1 = null;
                } else {
                    try {
                        Response response = client1.newCall(request).execute();
                        // Any non-2xx status closes the response and throws, landing in the inner
                        // catch just like a network or parse failure.
                        if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                        byte[] bytes = response.body().bytes();
                        System.out.println(bytes);
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // The body is read fully into bytes first, then Gson parses those bytes
                        // with the same "yyyy-MM-dd HH:mm:ss" date pattern used throughout this
                        // class.
                        responseAnswer1 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in sending, reading or parsing is caught here and turned
                        // into a new ResponseAnswer instead of propagating, so the result is not
                        // null on this path.
                        responseAnswer1 = new ResponseAnswer(e, "خطا");
                    }
                }
            } catch (InterruptedException e) {
                // These outer catches exist because isConnected declares InterruptedException and
                // IOException; if one were thrown, responseAnswer1 would keep its earlier value.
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
            dialog = new ProgressDialog(Activity_ReadText_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(final ResponseAnswer responseAnswer) {
            // A null reply shows a generic server-connection error dialog; both checks below need
            // a non-null reply, so they are skipped in that case.
            if (responseAnswer1 == null) {
                CustomErrorDialog dialog = new CustomErrorDialog();
                dialog.showDialog(Activity_ReadText_Detail.this, "خطا در برقراری ارتباط با سرور");
            }

            // Exception answer data shows the reply's ExceptionData message; the token path runs
            // only when AnswerData is non-null and AnswerResult equals 10, and any other reply
            // falls through with no message.
            if (responseAnswer1 != null && responseAnswer1.getAnswerData() instanceof Exception) {
                CustomErrorDialog dialog = new CustomErrorDialog();
                dialog.showDialog(Activity_ReadText_Detail.this, responseAnswer.ExceptionData);
            } else if (responseAnswer1 != null && responseAnswer1.getAnswerData() != null && responseAnswer1.getAnswerResult() == 10) {
                // On this branch AnswerData is cast to String and replaces the stored tokken,
                // which is then sent with the submission.
                tokken=(String) responseAnswer1.AnswerData;
                dialog.dismiss();
                Gson gson= new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                activity_readTextJson = gson.toJson(activity_readText);
                String activityCampaignRelationId;
                // The campaign relation id comes from the first campaign unless that id equals the
                // constant compared here; in that case, or when campaigns is empty, the item's own
                // activityCampaignRelationId is used.
                if(activity.campaigns.size()>0) {
                    if(!activity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000")) activityCampaignRelationId=activity.campaigns.get(0).activityCampaignRelationId;
                    else activityCampaignRelationId=activity.activityCampaignRelationId;
                }
                else activityCampaignRelationId=activity.activityCampaignRelationId;

                // The amount is fixed at 1 and the sponsor is whatever firstSponser returns;
                // execute takes no arguments because SubmitActivityResult's doInBackground does
                // not read params.
                submitActivityResult = new SubmitActivityResult(tokken,activity,activityCampaignRelationId,activity.firstSponser(),1d,activity_readTextJson);
                submitActivityResult.execute();

            }
        }
    }

    ///ثبت فعالیت/////////////////////////////////////////////////////////
    public class SubmitActivityResult extends AsyncTask<String, Void, ResponseAnswer> {
        private ProgressDialog dialog;
        String tokken;
        ActivityItem activity;
        String activityCampaignRelationId;
        ActivityBusinessRelationItem sponser;
        Campaign campaign;
        double distance;
        String json;

        private final OkHttpClient client1 = new OkHttpClient();
        /**
         * The constructor keeps the references as given, so doInBackground works with the same
         * item object the screen holds.
         */
        public SubmitActivityResult(String tokken,ActivityItem activity, String activityCampaignRelationId,ActivityBusinessRelationItem sponser,double distance,String json) {
            this.tokken = tokken;
            this.activity = activity;
            this.activityCampaignRelationId = activityCampaignRelationId;
            this.sponser=sponser;
            this.distance=distance;
            this.json=json;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            ActivityPostRequest activityPostRequest=new ActivityPostRequest();
            activityPostRequest.tokken=tokken;
            activityPostRequest.ActivityId=activity.getActivityId();
            // A missing sponsor sends the literal text "null" rather than a JSON null, and
            // AdvertiserId does the same when the sponsor's advertise id is also null.
            activityPostRequest.ActivityBusinessRelationId=sponser == null ? "null" : sponser.getActivityBusinessRelationId();
            activityPostRequest.ActivityCampaignRelationId=activityCampaignRelationId;
            // The amount is sent as text from String.valueOf, so the 1d passed by both callers
            // becomes "1.0".
            activityPostRequest.ActivityAmount=String.valueOf(distance);
            activityPostRequest.AdvertiserId=sponser == null || sponser.getAdvertiseId()==null? "null":sponser.getAdvertiseId();
            activityPostRequest.jsonData=json;

            // serializeNulls writes any null field of the request as an explicit JSON null, and
            // the body is posted as application/json to base + "SubmitActivityResult2".
            String jsonStr = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(activityPostRequest);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
            Request request = new Request.Builder()
                    .url(getString(R.string.myServerAddressForServiceCall)+servicename2)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            try {
                if (!isConnected()) {
                    // toasts must be shown on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_ReadText_Detail.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                        }
                    });
                    responseAnswer2 = null;
                } else {
                    try {
                        // The send, status check and parse are the same as in the other tasks,
                        // using this task's own client1 instance.
                        Response response = client1.newCall(request).execute();
                        if (!response.isSuccessful()) { response.body().close(); throw new IOException("Unexpected code " + response); }
                        byte[] bytes = response.body().bytes();
                        System.out.println(bytes);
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
            dialog = new ProgressDialog(Activity_ReadText_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(final ResponseAnswer responseAnswer) {
            // The progress dialog is closed first, before any of the result branches below.
            dialog.dismiss();
            if (responseAnswer2 == null) {
                CustomErrorDialog dialog = new CustomErrorDialog();
                dialog.showDialog(Activity_ReadText_Detail.this, "خطا در برقراری ارتباط با سرور");
            }

            // Exception data shows ExceptionData; AnswerResult 10 with non-null data is the
            // accepted case; every other non-null reply gets the registration-error toast.
            if (responseAnswer2 != null && responseAnswer2.getAnswerData() instanceof Exception) {
                CustomErrorDialog dialog = new CustomErrorDialog();
                dialog.showDialog(Activity_ReadText_Detail.this, responseAnswer.ExceptionData);
            } else if (responseAnswer2 != null && responseAnswer2.getAnswerData() != null && responseAnswer2.getAnswerResult() == 10) {

                // AnswerData is cast to String as the result id and passed with the item to
                // Activity_Share_ReadText; this screen stays in the back stack.
                String resultId=(String) responseAnswer2.AnswerData;
                Toast.makeText(Activity_ReadText_Detail.this, "ثبت فعالیت شما با موفقیت انجام شد.", Toast.LENGTH_LONG).show();
                Intent intent=new Intent(Activity_ReadText_Detail.this,Activity_Share_ReadText.class);
                intent.putExtra("activity",activity);
                intent.putExtra("resultId",resultId);
                startActivity(intent);
            } else {
                Toast.makeText(Activity_ReadText_Detail.this, "خطا در ثبت فعالیت", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the server for the status of this item for this user before anything is submitted, and
     * on the right reply chains straight into SubmitActivityResult.
     */
    public class GetActivityStatus extends AsyncTask<String, Void, ResponseAnswer> {
        private ProgressDialog dialog;
        String activityId;
        String userId;
        public int result;
        public String resultdesc;
        private final OkHttpClient client1 = new OkHttpClient();

        public GetActivityStatus(String activityId,String userId) {
            this.activityId=activityId;
            this.userId=userId;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            Request.Builder build = new Request.Builder();
            // params[0] must be present, or indexing it throws ArrayIndexOutOfBoundsException;
            // with the click handler's argument the URL is base + "getActivityStatus/" +
            // activityId + "/" + userId, with neither id encoded.
            build.url(getString(R.string.myServerAddressForServiceCall) + params[0]+"/"+activityId+"/"+userId);
            Request request = build.build();
            try {
                if (!isConnected()) {
                    // Unlike the other tasks, the offline case here posts no toast; onPostExecute
                    // still shows the connection error dialog for the null reply.
                    responseAnswer3 = null;
                } else {
                    try {
                        Response response = client1.newCall(request).execute();
                        if (!response.isSuccessful()) { response.body().close(); throw new IOException("Unexpected code " + response); }
                        byte[] bytes = response.body().bytes();
                        System.out.println(bytes);
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer3 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer3 = new ResponseAnswer(e, "خطا");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseAnswer3;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            dialog = new ProgressDialog(Activity_ReadText_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(final ResponseAnswer responseAnswer) {
            dialog.dismiss();
            if (responseAnswer3 == null) {
                CustomErrorDialog dialog = new CustomErrorDialog();
                dialog.showDialog(Activity_ReadText_Detail.this, "خطا در برقراری ارتباط با سرور");
            }

            // Exception data shows the fixed connection-error text instead of the reply's own
            // message.
            if (responseAnswer3 != null && responseAnswer3.getAnswerData() instanceof Exception) {
                CustomErrorDialog dialog = new CustomErrorDialog();
                dialog.showDialog(Activity_ReadText_Detail.this, "خطا در برقراری ارتباط با سرور");

            } else if (responseAnswer3 != null && responseAnswer3.getAnswerData() != null && responseAnswer3.getAnswerResult() == 10) {
                // AnswerData is converted through its string form, then Double, then int, so a
                // number Gson parsed as 0.0 gives 0 and "2" gives 2; a non-numeric value would
                // throw NumberFormatException on the UI thread.
                result= Double.valueOf(responseAnswer3.AnswerData.toString()).intValue();

                this.dialog.dismiss();
                // The alert is built for every accepted reply but shown only when result is not 0,
                // with the reply's ExceptionData as its message.
                AlertDialog.Builder alert = new AlertDialog.Builder(Activity_ReadText_Detail.this);
                alert.setMessage(responseAnswer3.getExceptionData());
                alert.setTitle("فعالیت قابل انجام نمی باشد!");
                alert.setPositiveButton("باشه" ,new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        }
                        });

                // A status of 0 starts the submission; any other value shows the alert, and
                // nothing is posted.
                if(result==0) {
                    Gson gson= new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    // activity_readText, parsed in onCreate from the item's AdditionalData, is
                    // serialized back to JSON here and sent as the request's jsonData.
                    activity_readTextJson = gson.toJson(activity_readText);
                    String activityCampaignRelationId;
                    if(activity.campaigns.size()>0) {
                        if(!activity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000")) activityCampaignRelationId=activity.campaigns.get(0).activityCampaignRelationId;
                        else activityCampaignRelationId=activity.activityCampaignRelationId;
                    }
                    else activityCampaignRelationId=activity.activityCampaignRelationId;

                    if(isLoggedIn) submitActivityResult = new SubmitActivityResult(user.getUserId(),activity,activityCampaignRelationId,activity.firstSponser(),1d,activity_readTextJson);
                    else submitActivityResult = new SubmitActivityResult("null",activity,activityCampaignRelationId,activity.firstSponser(),1d,activity_readTextJson);

                    // As in the click handler, execute is deferred through a UI-thread Handler by
                    // about 1 ms; doInBackground builds its URL from servicename2 directly rather
                    // than from the argument.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            submitActivityResult.execute(servicename2);
                        }
                    }, 1);
                }
                else alert.show();
            }
        }
    }

    /**
     * Returns true only when an active network exists, is connected, and is Wi-Fi or mobile; any
     * other type, or no network at all, gives false, and the tasks then send nothing.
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

    @Override
    public void onBackPressed() {
        // Back, whether from the system key or the back icon, just finishes this screen.
        finish();
    }
}
