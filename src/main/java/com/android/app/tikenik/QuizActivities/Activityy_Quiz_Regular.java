/*
 * Runs one quiz screen. It takes the activity and quiz passed in the launching intent, shows the
 * activity's title, description and image, and fills a RecyclerView with the adapter that matches
 * the quiz type. The submit flow reads the user's answers back from the "userAnswers" preference,
 * where onCreate first stores an empty map. When every question has an answer, it scores the quiz
 * into activity_quiz.userTotal, userAnswers and userResult. It then either posts the serialized
 * quiz through the SubmitActivityResult AsyncTask or opens the result screen directly. The outer
 * responseAnswer field carries the server reply from the background task to the finished result.
 */
package com.android.app.tikenik.QuizActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Activities.Activity_Quiz_Detail_Result;
import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForQuizRecycleView;
import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForQuizRegularRecycleView;
import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.ActivityBusinessRelationItem;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ActivityPostRequest;
import com.android.app.tikenik.Models.Activity_Quiz;
import com.android.app.tikenik.Models.Activity_QuizAnswer;
import com.android.app.tikenik.Models.Activity_QuizResult;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.R;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Activityy_Quiz_Regular extends Activity {
    /**
     * Activity passed in the intent extra "activity"; its id, campaigns and first sponsor feed the
     * submit request.
     */
    ActivityItem activity;
    String tokken;
    /**
     * Quiz model from the intent; the scoring methods write userTotal, userAnswers and userResult
     * into it before it is serialized and passed on.
     */
    Activity_Quiz activity_quiz;
    /**
     * JSON form of activity_quiz, built in submitRegularQuizResult after scoring so it includes
     * the user's total and result.
     */
    String activity_quizJson;
    TextView ActivityName;
    TextView Desc;

    ImageView pic;
    WebView content;

    // فیلدهای Adapter
    RecyclerView quizRV;
   CustomAdapterForQuizRecycleView customAdapterForCheckmarkQuizRecycleView;
    CustomAdapterForQuizRegularRecycleView customAdapterForRegularQuizRecycleView;
    // فیلددهای مربوط به SP
    SharedPreferences prefs;
    /**
     * Read once in onCreate; decides whether the request carries the stored user's id or the
     * literal text "null".
     */
    boolean isLoggedIn;
    RelativeLayout tikRL;


    User user;


    /**
     * Answers keyed by question id. onCreate starts it empty, and submit replaces it with the map
     * parsed from preferences.
     */
    public Map<String,Activity_QuizAnswer> userAnswers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityy_quiz_regular);
        forceRTLIfSupported();
        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        if (activity==null){
            finish();
        }
        activity_quiz = (Activity_Quiz) getIntent().getSerializableExtra("activity_quiz");
        if (activity_quiz == null){
            finish();
        }

        // The intent can set this to false so that submitRegularQuizResult skips the server call;
        // when the extra is absent it stays true.
        submit = getIntent().getBooleanExtra("submit",true);
        userAnswers = new HashMap<>();

        prefs = this.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The stored user JSON is parsed only when the login flag is set and the string exists;
        // otherwise user stays null.
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);
            if (userString != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                user = gson.fromJson(userString, User.class);
            }
        }// end of set login jsondata to sp

        // save empty userAnswers first ---->

        SharedPreferences.Editor editor = prefs.edit();
        // Writes an empty map under "userAnswers" so that this quiz starts with no answers left
        // over from a previous one, because submit reads this same key.
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String userAnsJson = gson.toJson(userAnswers);
        editor.putString("userAnswers",userAnsJson);
        editor.apply();
        // <---- save empty userAnswers first

        ActivityName = (TextView) findViewById(R.id.title);
        Desc = (TextView) findViewById(R.id.text);
        pic = (ImageView) findViewById(R.id.pic);
        content =(WebView) findViewById(R.id.choose);
        quizRV = (RecyclerView) findViewById(R.id.quizRv);
        content.setVisibility(View.GONE);

        ActivityName.setText(activity.getActivityName());
        Desc.setText(activity.getActivityDescription());

            Picasso.with(this)
                    .load(getString(R.string.myServerAddress)+activity.getActivityImage())
                    .placeholder(R.drawable.logo2_blackwhite1)
                    .into(pic);

        // Stays a local copy; nothing later in onCreate reads it.
        String data_ = activity.AdditionalData;

        gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();


        // Each quiz type that sets an adapter uses this one vertical, non-reversed layout manager.
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setReverseLayout(false);

        // Types "10" and "40" use the regular adapter, which both reports item clicks and has a
        // submit button. Type "20" uses the other adapter, which only has a submit button. Type
        // "30" leaves the list without an adapter.
        switch (activity_quiz.QuizType){
            case "10":
                customAdapterForRegularQuizRecycleView = new CustomAdapterForQuizRegularRecycleView(this, activity_quiz, new CustomAdapterForQuizRegularRecycleView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // اسکرول به سوال بعدی
                        int nextPosition = position + 1;
                        if (nextPosition < activity_quiz.questions.size()) {
                            quizRV.smoothScrollToPosition(nextPosition);
                        }

                    }
                },new CustomAdapterForQuizRegularRecycleView.OnSubmitClickListener(){
                    @Override
                    public void onSubmitClick() {
                        submit();
                    }
                });
                quizRV.setAdapter(customAdapterForRegularQuizRecycleView);
                quizRV.setLayoutManager(linearLayoutManager);
                break;

            case "20":
                // This adapter gets no item-click listener, so answering does not auto-scroll
                // here.
                customAdapterForCheckmarkQuizRecycleView = new CustomAdapterForQuizRecycleView(this, activity_quiz, new CustomAdapterForQuizRecycleView.OnSubmitClickListener(){
                    @Override
                    public void onSubmitClick() {
                        submit();
                    }
                });
                quizRV.setAdapter(customAdapterForCheckmarkQuizRecycleView);
                quizRV.setLayoutManager(linearLayoutManager);
                break;

            case "30":
                break;
            case "40":
                customAdapterForRegularQuizRecycleView = new CustomAdapterForQuizRegularRecycleView(this, activity_quiz, new CustomAdapterForQuizRegularRecycleView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // اسکرول به سوال بعدی
                        int nextPosition = position + 1;
                        if (nextPosition < activity_quiz.questions.size()) {
                            quizRV.smoothScrollToPosition(nextPosition);
                        }

                    }
                },new CustomAdapterForQuizRegularRecycleView.OnSubmitClickListener(){
                    @Override
                    public void onSubmitClick() {
                        submit();
                    }
                });

                quizRV.setAdapter(customAdapterForRegularQuizRecycleView);
                quizRV.setLayoutManager(linearLayoutManager);
                break;
        }


        // Taking focus on the title keeps the list items from grabbing it when the screen opens.
        ActivityName.requestFocus(); // prevent other edittexts from requesting focus
    }

    /**
     * Each answered type reloads the answer map from preferences and continues only when the count
     * of answers equals the count of questions. For example, 4 answers to 5 questions stops here.
     */
    public void submit(){
        switch (activity_quiz.QuizType){
            case "10":
                String mapStringJson = prefs.getString("userAnswers", "");
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                userAnswers = gson.fromJson(mapStringJson, new TypeToken<Map<String, Activity_QuizAnswer>>(){}.getType());
                // For this type, a complete set is scored by answer weight against result bands,
                // then submitted; an incomplete set shows an alert and nothing is sent.
                if (userAnswers.size()==activity_quiz.questions.size()){
                    // زدن دکمه یا آیکن نمایش نتیجه
                        // نمایش صفحه نتیجه
                        showRegularQuizResult();
                        // ارسال نتیجه به سرور
                        submitRegularQuizResult();
                }else{
                    // show alert to get all questions answered for result
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("کوییز کامل نیست!");
                    builder.setMessage("برای مشاهده نتیجه حتما به همه سوال ها جواب بده :)");

                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                break;
            case "20":
                String mapStringJson2 = prefs.getString("userAnswers", "");
                Gson gson2 = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                userAnswers = gson2.fromJson(mapStringJson2, new TypeToken<Map<String, Activity_QuizAnswer>>(){}.getType());
                // Unlike types "10" and "40", an incomplete set here shows no alert and silently
                // does nothing.
                if (userAnswers.size()==activity_quiz.questions.size()){
                    // زدن دکمه یا آیکن نمایش نتیجه
                        // نمایش صفحه نتیجه
                        showRegularQuizResult();
                        // ارسال نتیجه به سرور
                    submitRegularQuizResult();
                }
                break;
            case "30":
                break;
            case "40":
                String mapStringJson4 = prefs.getString("userAnswers", "");
                Gson gson4 = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                userAnswers = gson4.fromJson(mapStringJson4, new TypeToken<Map<String, Activity_QuizAnswer>>(){}.getType());
                // For this type, scoring counts correct answers instead of summing weights, then
                // the same submit path runs.
                if (userAnswers.size()==activity_quiz.questions.size()){
                    // زدن دکمه یا آیکن نمایش نتیجه
                        // نمایش صفحه نتیجه
                        showWrongRightQuizResult();
                        // ارسال نتیجه به سرور
                    submitRegularQuizResult();

                }else{
                    // اظهار اینکه باید همه سوال ها را پاسخ دهید
                    // show alert to get all questions answered for result
                    AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
                    builder4.setTitle("کوییز کامل نیست!");
                    builder4.setMessage("برای مشاهده نتیجه حتما به همه سوال ها جواب بده :)");

                    builder4.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder4.show();
                }
                break;
        }
    }
    /**
     * Default for the submit flag; onCreate overwrites it from the intent extra.
     */
    boolean submit = true;
    /**
     * Sums AnswerWeight over the answers found for each question id; questions without an answer
     * add nothing. For example, weights 2, 3 and 5 give 10.
     */
    public void showRegularQuizResult(){
        if (userAnswers!=null) {
            // compute result via quiz type
            int userTotalScore = 0;
            for (int i = 0; i < activity_quiz.questions.size(); i++) {
                Activity_QuizAnswer qanswer = userAnswers.get(activity_quiz.questions.get(i).QuestionId);
                if (qanswer!=null) {
                    userTotalScore = userTotalScore + qanswer.AnswerWeight;
                }
            }
            this.activity_quiz.userTotal = userTotalScore;
            this.activity_quiz.userAnswers = userAnswers;

            // get the result Item from result lbox

            Activity_QuizResult resultItem_ = null;
            // Picks the result whose inclusive range [ResultMinScore, ResultMaxScore] holds the
            // total. The loop does not stop at the first match, so with overlapping ranges the
            // last matching entry wins. If none match, userResult is null. For example, a total of
            // 10 with ranges 0–5 and 6–10 selects the second.
            for (int i = 0; i < this.activity_quiz.results.size(); i++) {
                if(userTotalScore>=this.activity_quiz.results.get(i).ResultMinScore && userTotalScore<=this.activity_quiz.results.get(i).ResultMaxScore){
                    resultItem_ = this.activity_quiz.results.get(i);
                }
            }

            // save result in activity_quiz.UserResult
            this.activity_quiz.userResult = resultItem_;
        }
    }
    /**
     * Counts answers whose AnswerOrder equals the question's RightAnswer.AnswerOrder. Missing
     * answers and wrong answers both score zero.
     */
    public void showWrongRightQuizResult(){
        if (userAnswers!=null){
            // compute result via quiz type
            int userTotalScore = 0;
            for (int i = 0;i<activity_quiz.questions.size();i++){
                Activity_QuizAnswer qanswer = userAnswers.get(activity_quiz.questions.get(i).QuestionId);
                if (qanswer!=null){
                    if (qanswer.AnswerOrder == activity_quiz.questions.get(i).RightAnswer.AnswerOrder){
                        userTotalScore++; //correct ans
                    }
                }
            }
            this.activity_quiz.userTotal = userTotalScore;
            this.activity_quiz.userAnswers = userAnswers;

            // get the result string
            Activity_QuizResult resultItem_ = new Activity_QuizResult();
                resultItem_.ResultTitle = "من به "+userTotalScore+" سوال از "+this.activity_quiz.questions.size()+" سوال پاسخ درست دادم :)";
                resultItem_.ResultDesc = "ممنون از مشارکتت! به "+userTotalScore+" سوال از "+this.activity_quiz.questions.size()+" سوال پاسخ درست دادی :)";

            // save result in activity_quiz.UserResult
            this.activity_quiz.userResult = resultItem_;
        }
    }

    public void submitRegularQuizResult(){
        //
        // prepare for send
        // header : submit quizjson toServer by user to calculate point and save result  Return SubmitResultID
        activity_quizJson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                final Expose expose = f.getAnnotation(Expose.class);
                return expose != null && !expose.serialize();
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(activity_quiz);



        // in post service call campaignID is needed
        // It means that check if there is a campaign for this activity so get campaignID
        String activityCampaignRelationId = "";
        // Uses the first campaign's relation id unless it equals the constant compared below. In
        // that case, and whenever there are no campaigns, it falls back to the activity's own
        // relation id.
        if (this.activity.campaigns.size()>0){
            // get first campaignID if valid not empty guid
            if (!this.activity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000")){
                activityCampaignRelationId = this.activity.campaigns.get(0).activityCampaignRelationId;
            }else{
                activityCampaignRelationId = this.activity.activityCampaignRelationId;
            }
        }else{
            activityCampaignRelationId = this.activity.activityCampaignRelationId;
        }


        // The first constructor argument becomes the request's tokken. Logged-in users send their
        // user id; guests send the text "null".
        if (isLoggedIn){
            // A distance of 1 goes in as ActivityAmount, which String.valueOf turns into "1.0".
            submitActivityResult = new SubmitActivityResult(user.getUserId(),this.activity,activityCampaignRelationId,this.activity.firstSponser(), 1, activity_quizJson);
        }else {
            submitActivityResult = new SubmitActivityResult("null",this.activity,activityCampaignRelationId,this.activity.firstSponser(), 1, activity_quizJson);
        }

        // When submitting, the task runs through a Handler post with a 1 ms delay, so execute is
        // called from a later main-thread message and not inside the current click callback.
        if (submit) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    submitActivityResult.execute(servicename2);
                }
            }, 1);
        }else {
            // Without a server submit, the result screen opens right away with resultId "null",
            // and this quiz screen finishes.
            Intent newTIntent = new Intent(this , Activity_Quiz_Detail_Result.class);
            newTIntent.putExtra("activityQuiz",activity_quiz);
            newTIntent.putExtra("activity",this.activity);
            newTIntent.putExtra("resultId","null");
            startActivity(newTIntent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
            finish();
        }

    }
    /**
     * Appended to the service base URL to form the endpoint that doInBackground posts to.
     */
    public String servicename2 = "SubmitActivityResult2";

    /**
     * Rebuilt on every successful scoring. An AsyncTask instance can be executed only once, so
     * each submit needs a new one.
     */
    public SubmitActivityResult submitActivityResult=null;
    /**
     * Posts the quiz result in the background, shows a progress dialog while it runs, and on
     * completion either opens the result screen or reports an error.
     */
    public class SubmitActivityResult extends AsyncTask<String, Void, ResponseAnswer> {
        /**
         * Client used for the POST in doInBackground.
         */
        private final OkHttpClient client = new OkHttpClient();
        String tokken;
        ActivityItem activity;
        String activityCampaignRelationId;
        ActivityBusinessRelationItem sponser;
        /**
         * Only used as ActivityAmount after conversion to a string.
         */
        double distance;
        String json;
        Campaign campaign;

        private ProgressDialog dialog;
        public SubmitActivityResult(String tokken,ActivityItem activity,String activityCampaignRelationId,ActivityBusinessRelationItem sponser, double distance, String json) {
            this.tokken = tokken;
            this.activity = activity;
            this.activityCampaignRelationId=activityCampaignRelationId;
            this.sponser = sponser;
            this.distance = distance;
            this.json = json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog is tied to the outer activity and is dismissed first thing in
            // onPostExecute, whatever the outcome.
            dialog = new ProgressDialog(Activityy_Quiz_Regular.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer responseAnswer) {
            dialog.dismiss();
            // A null answer, meaning no connection or the outer IOException path, shows the error
            // dialog. Because the later checks also fail for null, the else branch then shows the
            // failure toast as well.
            if (responseAnswer == null) {
                CustomErrorDialog customErrorDialog =new CustomErrorDialog();
                customErrorDialog.showDialog(Activityy_Quiz_Regular.this,"خطا در برقراری ارتباط با سرور");
            }

            // A ResponseAnswer built around a caught exception is reported through its
            // ExceptionData text.
            if (responseAnswer != null && responseAnswer.getAnswerData() instanceof Exception) {

                CustomErrorDialog customErrorDialog =new CustomErrorDialog();
                customErrorDialog.showDialog(Activityy_Quiz_Regular.this,responseAnswer.ExceptionData);

            } else if (responseAnswer!= null && responseAnswer.getAnswerData() != null && responseAnswer.getAnswerResult()==10) {
                String responseData = (String) responseAnswer.AnswerData;
                Toast.makeText(Activityy_Quiz_Regular.this,"ثبت فعالیت شما با موفقیت انجام شد.",Toast.LENGTH_LONG).show();

                // go to the quiz result activity
                Intent newTIntent = new Intent(Activityy_Quiz_Regular.this , Activity_Quiz_Detail_Result.class);
                newTIntent.putExtra("activityQuiz",activity_quiz);
                newTIntent.putExtra("activity",activity);
                newTIntent.putExtra("resultId",responseData);
                startActivity(newTIntent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                // Finishing removes this quiz screen, so back navigation from the result screen
                // does not return to it.
                finish();

            } else {
                Toast.makeText(Activityy_Quiz_Regular.this,"خطا در ثبت فعالیت",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected ResponseAnswer doInBackground(String... strings) {

            new OkHttpClient();
            ActivityPostRequest activityPostRequest = new ActivityPostRequest();
            activityPostRequest.tokken = tokken;
            activityPostRequest.ActivityId = activity.getActivityId();
            // A missing sponsor is sent as the text "null" for both the business relation id and
            // the advertiser id. The advertiser id is also "null" when the sponsor has no
            // advertiser.
            activityPostRequest.ActivityBusinessRelationId = sponser == null ? "null" : sponser.getActivityBusinessRelationId();
            activityPostRequest.ActivityCampaignRelationId = activityCampaignRelationId;
            activityPostRequest.ActivityAmount = String.valueOf(distance);
            activityPostRequest.AdvertiserId = sponser == null || sponser.getAdvertiseId()==null?"null":sponser.getAdvertiseId();
            activityPostRequest.jsonData = json;


            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // This local json shadows the field and holds the whole request envelope. The field
            // json, the quiz JSON, sits inside it as jsonData.
            String json = gson.toJson(activityPostRequest);    // serializes target to Json

            MediaType JSON = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder()
                    .url(getString(R.string.myServerAddressForServiceCall) + servicename2)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            try {
                // With no active Wi-Fi or mobile connection, no request is made and the shared
                // responseAnswer is set to null.
                if (!isConnected()) {
                    responseAnswer = null;
                } else {
                    try {
                        Response response = client.newCall(request).execute();
                        // A non-2xx status closes the response and throws. The inner catch below
                        // turns that into an exception-carrying ResponseAnswer.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }


                        // just for debug
                        byte[] bytes = response.body().bytes();
                        System.out.println(bytes);
                        // just for debug

                        Gson gson1 = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // The reply body is read fully into bytes first, then parsed as a
                        // ResponseAnswer.
                        responseAnswer = gson1.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)), ResponseAnswer.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure during the call or the parsing becomes a ResponseAnswer
                        // wrapping the exception, which onPostExecute shows through its
                        // ExceptionData.
                        responseAnswer = new ResponseAnswer(e, "خطا");
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            catch (IOException e){
                e.printStackTrace();
            }
            return responseAnswer;
        }
    }
    /**
     * Outer field written by the background task and returned from it. It keeps its value between
     * submits in the same screen.
     */
    public ResponseAnswer responseAnswer;


    private void forceRTLIfSupported()
    {
        // Layout direction APIs exist only from API 17 up, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Returns true only when the active network is connected and is Wi-Fi or mobile. Any other
     * network type, or no active network, gives false.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
        {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        }
        return false;
    }
}
