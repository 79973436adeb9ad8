/*
 * Shows one quiz-type activity passed in through the intent, with its HTML content, reward score,
 * campaign name and sponsor logo, and lets a logged-in user start the quiz. Tapping the tik layout
 * runs GetActivityStatus, which asks the server whether this user may still take part and then
 * opens the quiz screen with submission on, opens it with submission off, or shows the server's
 * message. ValidateTokenTask and SubmitActivityResult form a separate chain: a token check whose
 * success (answer result 10) starts a JSON POST of the serialized quiz, which then opens the
 * result screen. Each task writes its parsed reply into its own public field on the activity
 * (responseAnswer1, 2 or 3), and its onPostExecute reads that field rather than its parameter.
 * Login state, user and token are read once from the "MyPref" shared preferences in onCreate.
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
import android.os.Build;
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
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForQuizRecycleView;
import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.ExceptionActivity;
import com.android.app.tikenik.Models.ActivityBusinessRelationItem;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ActivityPostRequest;
import com.android.app.tikenik.Models.Activity_Quiz;
import com.android.app.tikenik.Models.Activity_QuizAnswer;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.NetworkError;
import com.android.app.tikenik.QuizActivities.Activityy_Quiz_Regular;
import com.android.app.tikenik.R;
import com.android.app.tikenik.ShareActivity;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Activity_Quiz_Detail extends AppCompatActivity {
    WebView content;
    ImageView ActivityPic,SponserLogo,back,share;
    TextView ActivityName,Desc,campaignName,Score;
    ActivityItem activity;
    RecyclerView quizRV;
    CustomAdapterForQuizRecycleView customAdapterForQuizRecycleView;
    String tokken;
    User user;
    boolean isLoggedIn;
    SharedPreferences prefs;
    Activity_Quiz activity_quiz;
    String activity_quizJson;
    /**
     * Shared reply slots: ValidateTokenTask owns responseAnswer1, SubmitActivityResult owns
     * responseAnswer2 and GetActivityStatus owns responseAnswer3; each is set in doInBackground
     * and read back in onPostExecute.
     */
    public ResponseAnswer responseAnswer1 ,responseAnswer2,responseAnswer3;
    RelativeLayout tikRl, scoreRl, tikRL;
    TextView text;

    public Map<String, Activity_QuizAnswer> userAnswers;

    public ValidateTokenTask validateTokenTask = null;
    /**
     * Path segment placed after the service base address, before the email, password and token
     * segments.
     */
    public String servicename1 = "validateTokken";


    public SubmitActivityResult submitActivityResult = null;
    /**
     * Endpoint name that SubmitActivityResult appends to the service base address for its JSON
     * POST.
     */
    public String servicename2 = "SubmitActivityResult2";

    public GetActivityStatus getActivityStatus = null;
    /**
     * Handed to GetActivityStatus as params[0], which puts it in front of the activity id and user
     * id in the URL.
     */
    public String servicename3 = "getActivityStatus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityy_quiz_detail);
        // Three keys are read from this private store: the login flag, the user as JSON and the
        // token; when not logged in, user and tokken stay null.
        prefs = getSharedPreferences(
                "MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn" , false);
        if(isLoggedIn){
            // The user is stored as a JSON string; if that key is missing, user stays null even
            // though the login flag is set.
            String userjson = prefs.getString("userString", null);
            if (userjson != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                user = gson.fromJson(userjson, User.class);
            }
            tokken = prefs.getString("userTokken" ,"");
        }
        // The activity must arrive as a Serializable extra; without it there is nothing to show,
        // so the screen is closed.
        activity = (ActivityItem)getIntent().getSerializableExtra("activity");
        if(activity == null){
            finish();
        }
        // Tab index from the caller, 0 when the extra is absent; it is only stored in the shown
        // code.
        tab = getIntent().getIntExtra("tab" ,0);
        ActivityPic = (ImageView)findViewById(R.id.campaignPic);
        ActivityName = (TextView)findViewById(R.id.name1);
        SponserLogo = (ImageView) findViewById(R.id.sponserLogo);
        Score = (TextView)findViewById(R.id.sum);
        Desc = (TextView)findViewById(R.id.text);
        campaignName = (TextView)findViewById(R.id.campaignType);
        content = (WebView)findViewById(R.id.choose);
        quizRV = (RecyclerView)findViewById(R.id.quizRv);
        tikRL = (RelativeLayout) findViewById(R.id.tikRl);

        back = (ImageView)findViewById(R.id.back);
        share = (ImageView) findViewById(R.id.share);

        // JavaScript is enabled so scripts inside the activity content run; an initial scale of 0
        // leaves zoom to the WebView, and overview mode zooms out to fit the page width.
        content.getSettings().setJavaScriptEnabled(true);
        content.setInitialScale(0);
        content.getSettings().setLoadWithOverviewMode(true);
        // The activity's HTML is wrapped in a page that declares a font from the app assets and
        // lays the text out right-to-left and justified.
        String data =
                "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: " +
                        "url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")" +
                        "}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body><div style=\"direction:rtl\">"
                        + activity.getActivityContent() +
                        "</div></body></html>";
        // A null base URL and null history URL load the page from the string directly rather than
        // from a network address.
        content.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        scoreRl = (RelativeLayout)findViewById(R.id.scoreRl);
        ActivityName.setText(activity.getActivityName());
        // A score of 0 hides the whole score row; otherwise the number is shown followed by the
        // unit label, so a score of 20 reads as 20 and then the label.
        if (activity.getActivityScore() == 0) {
            scoreRl.setVisibility(View.GONE);
        } else {
            scoreRl.setVisibility(View.VISIBLE);
            Score.setText(activity.getActivityScore() + " نیکوین");
        }
        Desc.setText(activity.getActivityDescription());
        // The first linked campaign's name wins when the campaigns list has any entries; otherwise
        // the activity's own campaignName field is used.
        if(activity.campaigns.size() > 0) {
            campaignName.setText(activity.campaigns.get(0).getCampaignName());
        }else{
            campaignName.setText(activity.campaignName);
        }

        // Image paths from the model are relative, so they are appended to the server address
        // resource; the placeholder shows until the download finishes.
        Picasso.with(this).load(getString(R.string.myServerAddress)+activity.getActivityImage()).placeholder(R.drawable.logo2_blackwhite1).into(ActivityPic);

        // Only the first sponsor's logo is loaded, scaled to 50 by 50; without sponsors the view
        // is made INVISIBLE, so it keeps its space in the layout.
        if (activity.isHasSponsers()) {
            Picasso.with(this).load(getString(R.string.myServerAddress)+activity.getSponsers().get(0).getBusinessLogo()).placeholder(R.drawable.logo2_blackwhite1).resize(50,50).into(SponserLogo);
        }else{
            SponserLogo.setVisibility(View.INVISIBLE);
        }
        // AdditionalData carries the quiz definition as JSON; when it is null or empty,
        // activity_quiz stays null and is passed on as null later.
        String json = activity.AdditionalData;
        quizRV.setVisibility(View.GONE);

        // The date pattern must match the one used for every other JSON exchange in this class, or
        // date fields fail to parse.
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        if(json != null && !json.equals("")) {
            activity_quiz = gson.fromJson(json, Activity_Quiz.class);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Quiz_Detail.this ,ShareActivity.class);
                // The whole ActivityItem travels to the share screen as a Serializable extra.
                intent.putExtra("activity" ,activity);
                startActivity(intent);
            }
        });

        tikRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only logged-in users reach the server; others get a dialog asking them to sign
                // in or register first.
                if(isLoggedIn) {
                    // A new task object is built on each tap, because an AsyncTask instance can be
                    // executed only once.
                    getActivityStatus =
                            new GetActivityStatus(activity.ActivityId ,user.userId);
                    // Execution is posted to the main looper with a 1 ms delay, so execute is
                    // still called on the UI thread as AsyncTask requires.
                    new Handler().postDelayed(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 getActivityStatus.execute(servicename3);
                                                             }
                                                         }
                            , 1);
                }else{
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_Quiz_Detail.this);
                    dialog.setMessage("قبل از ثبت فعالیت در سیستم ورود یا ثبت نام کنید :)");
                    dialog.setTitle("فعالیت قابل انجام نمی باشد!");
                    dialog.setPositiveButton("باشه",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    dialog.show();
                }
            }
        });
    }

    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= 17){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen; no task is cancelled here.
        finish();
    }
    /**
     * Checks the user's credentials and token with the server by putting email, password and token
     * into the URL path. On answer result 10 the returned AnswerData is taken as the new token and
     * used to start SubmitActivityResult with the serialized quiz.
     */
    public class ValidateTokenTask extends AsyncTask<String, Void, ResponseAnswer> {

        /**
         * Each task instance holds its own OkHttpClient for its single request.
         */
        private final OkHttpClient client1 = new OkHttpClient();
        private ProgressDialog dialog;

        String mEmail;
        String mPassword;
        public String mTokken;
        public int action;

        public ValidateTokenTask(String email, String password , String tokken) {
            mEmail = email;
            mPassword = password;
            mTokken = tokken;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            okhttp3.Request.Builder builder = new Request.Builder();
            // The URL has the form base + service name + "/" + email + "/" + password + "/" +
            // token; Uri.encode escapes the email and password, while the token is appended as it
            // is.
            builder.url(getString(R.string.myServerAddressForServiceCall ) + servicename1 + "/" + Uri.encode(mEmail) + "/" + Uri.encode(mPassword) + "/" + mTokken);

            Request request = builder.build();
            try {
                // isConnected is checked first; when it reports offline, no request is made, a
                // toast is posted to the UI thread and responseAnswer1 keeps whatever it held
                // before (null on a first run).
                if(isConnected()){
                    try {
                        Response response = client1.newCall(request).execute();
                        // A non-2xx reply is closed and turned into an IOException, which the
                        // catch below wraps into a ResponseAnswer, so onPostExecute sees the
                        // failure as AnswerData of type Exception.
                        if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                        byte[] dataByte = response.body().bytes();
                        System.out.println(dataByte);
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // The body is read fully into bytes and then parsed through a reader into
                        // ResponseAnswer.
                        InputStream stream = new ByteArrayInputStream(dataByte);
                        InputStreamReader isr = new InputStreamReader(stream);
                        responseAnswer1 = gson.fromJson(isr, ResponseAnswer.class);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        responseAnswer1 = new ResponseAnswer(ex, "خطا");
                    }
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Quiz_Detail.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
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
        protected void onPostExecute(final ResponseAnswer responseAnswer) {


            // A wrapped exception, whether network or parsing, sends the user to the exception
            // screen.
            if(responseAnswer1 != null && responseAnswer1.getAnswerData() instanceof Exception){
                Intent intent = new Intent(Activity_Quiz_Detail.this, ExceptionActivity.class);
                startActivity(intent);
            }else {
                if(responseAnswer1 != null && responseAnswer1.getAnswerData() != null) {
                    // Result code 10 marks success; other codes fall through without any action
                    // here.
                    if (responseAnswer1.getAnswerResult() == 10) {
                        tokken = (String) responseAnswer1.AnswerData;
                        dialog.dismiss();
                        // Only fields whose @Expose annotation has serialize set to false are
                        // skipped; fields with no @Expose at all are still written, which is
                        // unlike excludeFieldsWithoutExposeAnnotation.
                        Gson gson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {

                                final Expose expose = f.getAnnotation(Expose.class);
                                return expose != null && !expose.serialize();
                            }

                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                                return false;
                            }
                        }).serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // When activity_quiz is null, Gson writes the text "null" here, and that
                        // text is what the submit request carries as jsonData.
                        activity_quizJson = gson.toJson(activity_quiz);
                        // an all-zero GUID means the campaign carries no relation of its own
                        String activityCampaignRelId = activity.campaigns.size() > 0 ? (!activity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000") ? activity.campaigns.get(0).activityCampaignRelationId : activity.activityCampaignRelationId) : activity.activityCampaignRelationId;
                        // The distance argument is fixed at 1, which becomes ActivityAmount "1.0"
                        // through String.valueOf(double) in the POST body.
                        submitActivityResult =
                                new SubmitActivityResult(tokken ,activity ,activityCampaignRelId ,activity.firstSponser() ,1 ,activity_quizJson);
                        // No parameters are passed; doInBackground of the submit task ignores its
                        // params.
                        submitActivityResult.execute();
                    }

                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            // The progress dialog is created here on the UI thread so onPostExecute can dismiss it
            // later.
            dialog = new ProgressDialog(Activity_Quiz_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
    }
    /**
     * Counts the device as online only when an active connected network is Wi-Fi or mobile; any
     * other network type, or no network, returns false. The checked exceptions in its signature
     * are why every caller wraps it in try/catch.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the user's result for this activity as JSON, including the campaign relation id,
     * sponsor data, amount and quiz JSON. On answer result 10 it shows a success toast, opens the
     * quiz result screen and closes this one; a wrapped exception opens the network error screen,
     * and anything else shows an error toast.
     */
    public class SubmitActivityResult extends AsyncTask<String, Void, ResponseAnswer> {

        private final OkHttpClient client1 = new OkHttpClient();
        private ProgressDialog dialog;


        double distance;
        String json,tokken,activityCampaignRelationId;
        ActivityBusinessRelationItem sponser;
        ActivityItem activity;
        Campaign campaign;

        public SubmitActivityResult(String tokken, ActivityItem activity, String activityCampaignRelationId, ActivityBusinessRelationItem sponser, double distance, String json) {
            this.tokken = tokken;
            this.activity = activity;
            this.activityCampaignRelationId = activityCampaignRelationId;
            this.sponser = sponser;
            this.distance = distance;
            this.json = json;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();

            ActivityPostRequest postRequest = new ActivityPostRequest();
            postRequest.tokken=tokken;
            postRequest.ActivityId=activity.getActivityId();
            // A missing sponsor is sent as the four-letter string "null", not as a JSON null; the
            // advertiser id gets the same text when the sponsor or its id is null.
            postRequest.ActivityBusinessRelationId=sponser == null ? "null" : sponser.getActivityBusinessRelationId();
            postRequest.ActivityCampaignRelationId=activityCampaignRelationId;
            postRequest.ActivityAmount=String.valueOf(distance);
            postRequest.AdvertiserId=sponser == null || sponser.getAdvertiseId() == null ? "null" :sponser.getAdvertiseId();
            postRequest.jsonData = json;
            // serializeNulls keeps null fields in the body as explicit nulls instead of dropping
            // them.
            String jsonInString = (new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create()).toJson(postRequest);
            MediaType JSON
                    = MediaType.parse("application/json");
            // The media type has no charset, so OkHttp encodes the string as UTF-8; the
            // Content-Type header is also set on the request.
            RequestBody body = RequestBody.create(JSON, jsonInString);
            okhttp3.Request request = new Request.Builder()
                    .url(getString(R.string.myServerAddressForServiceCall ) + servicename2)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            try {
                // Same connectivity and error flow as the token task, writing into
                // responseAnswer2.
                if(isConnected()){
                    try {
                        Response response = client1.newCall(request).execute();
                        if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                        byte[] dataByte = response.body().bytes();
                        System.out.println(dataByte);
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        InputStream stream = new ByteArrayInputStream(dataByte);
                        InputStreamReader isr = new InputStreamReader(stream);
                        responseAnswer2 = gson.fromJson(isr, ResponseAnswer.class);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        responseAnswer2 = new ResponseAnswer(ex, "خطا");
                    }
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Quiz_Detail.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer2;
        }

        @Override
        protected void onPostExecute(final ResponseAnswer responseAnswer) {

            // The dialog is dismissed first so it closes on every outcome, before any new screen
            // opens.
            dialog.dismiss();
            if(responseAnswer2 != null && responseAnswer2.getAnswerData() instanceof Exception){

                Intent intent = new Intent(Activity_Quiz_Detail.this, NetworkError.class);
                startActivity(intent);
            }else if(responseAnswer2 != null && responseAnswer2.getAnswerData() != null && responseAnswer2.getAnswerResult() == 10) {
                String scoreString = (String) responseAnswer2.AnswerData;
                Toast.makeText(Activity_Quiz_Detail.this, "ثبت فعالیت شما با موفقیت انجام شد.", Toast.LENGTH_LONG).show();
                // The result screen gets both the quiz and the activity; finish() then removes
                // this detail screen, so back from the result does not return here.
                Intent intent = new Intent(Activity_Quiz_Detail.this, Activity_Quiz_Detail_Result.class);
                intent.putExtra("activityQuiz",activity_quiz);
                intent.putExtra("activity",activity);
                startActivity(intent);
                finish();
            }
            else{
                Toast.makeText(Activity_Quiz_Detail.this, "خطا در ثبت فعالیت", Toast.LENGTH_LONG).show();
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Activity_Quiz_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
    }

    /**
     * Asks the server, by activity id and user id, whether the user may take part. The numeric
     * answer picks the path: 0 opens the quiz with submission on, 1 warns that the cap is reached
     * and opens it with submission off, and any other value shows the server's message.
     */
    public class GetActivityStatus extends AsyncTask<String, Void, ResponseAnswer> {

        private final OkHttpClient client1 = new OkHttpClient();
        private ProgressDialog dialog;
        String activityId,userId;

        public int result;
        public String resultdesc;

        public GetActivityStatus(String activityId, String userId) {
            this.activityId = activityId;
            this.userId = userId;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            okhttp3.Request.Builder builder = new Request.Builder();
            // The URL is base + params[0] + "/" + activityId + "/" + userId, so execute must be
            // given the service name as its first argument.
            builder.url(getString(R.string.myServerAddressForServiceCall ) + params[0] + "/" + activityId + "/"+ userId);

            Request request = builder.build();
            try {
                if(isConnected()){
                    try {
                        Response response = client1.newCall(request).execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] dataByte = response.body().bytes();
                        System.out.println(dataByte);
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        InputStream stream = new ByteArrayInputStream(dataByte);
                        InputStreamReader isr = new InputStreamReader(stream);
                        responseAnswer3 = gson.fromJson(isr, ResponseAnswer.class);


                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        responseAnswer3 = new ResponseAnswer(ex, "خطا");

                    }
                }else{
                    // Unlike the other tasks, being offline sets the reply to null explicitly,
                    // which onPostExecute turns into a connection error dialog.
                    responseAnswer3 = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer3;
        }

        @Override
        protected void onPostExecute(final ResponseAnswer responseAnswer) {
            // Dismissed before any branch so the progress dialog never stays over an error dialog
            // or the next screen.
            dialog.dismiss();
            // The null case shows its own error dialog; the next check requires a non-null reply,
            // so only one dialog appears.
            if(responseAnswer3 == null) {
                new CustomErrorDialog().showDialog(Activity_Quiz_Detail.this, "خطا در برقراری ارتباط با سرور");
            }
            if(responseAnswer3 != null && responseAnswer3.getAnswerData() instanceof Exception){
                new CustomErrorDialog().showDialog(Activity_Quiz_Detail.this, "خطا در برقراری ارتباط با سرور");
            }else if(responseAnswer3 != null && responseAnswer3.getAnswerData() != null) {

                if (responseAnswer3.getAnswerResult() == 10) {
                    // AnswerData is parsed through its string form because Gson reads untyped JSON
                    // numbers as Double; for example, a reply of 1 arrives as 1.0, becomes "1.0",
                    // then 1.
                    result = Double.valueOf(responseAnswer3.AnswerData.toString()).intValue();
                    // The builder starts with the server's ExceptionData as its message; that
                    // message is shown only for results other than 0 and 1, since result 1
                    // overwrites it.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Quiz_Detail.this);
                    dialogBuilder.setMessage(responseAnswer3.getExceptionData());
                    dialogBuilder.setTitle("فعالیت قابل انجام نمی باشد!");
                    dialogBuilder.setPositiveButton("باشه",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    // Result 0 means the user may still earn: the quiz screen opens with submit
                    // set to true and slides up over this one.
                    if(result == 0){
                        Intent intent = new Intent(Activity_Quiz_Detail.this, Activityy_Quiz_Regular.class);
                        intent.putExtra("activity",activity);
                        intent.putExtra("activity_quiz",activity_quiz);
                        intent.putExtra("submit",true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_up,R.anim.stay);
                    }else if(result == 1){
                        dialogBuilder.setMessage("سقف مجاز این فعالیت برای شما \u200d\u200c\u200d\u200d\u200d\u200dپر شده است. بابت مشارکت بیشتر نیکوین دریافت نخواهید کرد.");
                        dialogBuilder.setTitle("سقف مشارکت شما پر شده است.");
                        dialogBuilder.setPositiveButton("باشه",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Activity_Quiz_Detail.this, Activityy_Quiz_Regular.class);
                                        intent.putExtra("activity",activity);
                                        intent.putExtra("activity_quiz",activity_quiz);
                                        intent.putExtra("submit",false);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_up,R.anim.stay);
                                        dialog.cancel();
                                    }
                                });
                        dialogBuilder.show();
                    }
                    else{
                        // Any other result, for example 2, shows the server's own explanation with
                        // no way into the quiz.
                        dialogBuilder.show();
                    }
                }
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            dialog = new ProgressDialog(Activity_Quiz_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
    }
    /**
     * Tab index from the launching intent; 0 when absent.
     */
    int tab = 0;

}
