/*
 * Shows the confirmation screen after a transaction and reports the donation to the server.
 * onCreate reads the transaction details from the query parameters of the launching intent's data
 * URI, restores the logged-in user and the stored donate activity from the "MyPref" preferences,
 * and fills the views. It then starts SubmitActivityResult, which posts the activity and, when the
 * answer code is 10, starts GetUserAchievements with the returned result id, which can show an
 * achievements dialog. Each task writes its answer into an outer field (responseAnswer2,
 * responseAnswer, responseAnswer1) from its background step and reads that field back in
 * onPostExecute. ValidateTokenTask validates credentials, replaces tokken with the returned value
 * and submits the activity again.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.CustomViews.CustomUserAchievementsDialogNew;
import com.android.app.tikenik.Models.ActivityBusinessRelationItem;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ActivityPostRequest;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.UserImpact;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AfterTransactionConfirm extends AppCompatActivity {
    /**
     * State restored in onCreate and read by the inner tasks; user is set only when logged in and
     * a stored user string exists, and tokken only when logged in.
     */
    SharedPreferences prefs; boolean isLoggedIn; User user;public String trNumber;public String transactionId;
    public String trAmount; CustomUserAchievementsDialogNew userAchievementsDialog; UserImpact userImpact;public String trDonate;
    /**
     * servicename1 and servicename2 are path segments appended to the server base address;
     * responseAnswer1 and responseAnswer2 hold the latest answers of ValidateTokenTask and
     * SubmitActivityResult.
     */
    public String trType; public ActivityItem donateActivity=null; public ResponseAnswer responseAnswer;String tokken;public ValidateTokenTask validateTokenTask=null;public String servicename1="validateTokken"; public String donateActivityJson; public ResponseAnswer responseAnswer1; public SubmitActivityResult submitActivityResult=null;public String servicename2="SubmitActivityResult2"; public ResponseAnswer responseAnswer2;String resultId;
    /**
     * servicename is passed to GetUserAchievements.execute and reaches its doInBackground as
     * strings[0].
     */
    public GetUserAchievements getUserAchievements=null;public String servicename="UpdateUserAchievements"; public String trScorePayment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        setContentView(R.layout.after_transaction_confirm);
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn= prefs.getBoolean("isLoggedIn", false);
        //
        Uri data=this.getIntent().getData();
        // The activity expects a data URI carrying these query parameters; any parameter absent
        // from it is read as null.
        transactionId=data.getQueryParameter("transactionId");
        trNumber=data.getQueryParameter("trNumber");
        trAmount=data.getQueryParameter("trAmount");
        trDonate=data.getQueryParameter("trDonate");
        //
        if(isLoggedIn){
            //check for user
            String userstring= prefs.getString("userString", null);
            // Without a stored user string, user stays null.
            if (userstring!=null){
                Gson gsonUser=new GsonBuilder().serializeNulls().create();
                user=gsonUser.fromJson(userstring,User.class);
            }
            // Falls back to an empty string when no token is stored.
            tokken=prefs.getString("userTokken","");
        }
        //
        donateActivityJson =prefs.getString("DonateActivity",null);
        // donateActivity stays null when nothing is stored, and the code below dereferences it
        // without a check, so a stored DonateActivity is a precondition of this screen.
        if (donateActivityJson !=null) {
            // The date pattern has to match the one used when the activity was saved, or date
            // fields fail to parse.
            Gson gsonActivity=new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            donateActivity=gsonActivity.fromJson(donateActivityJson,ActivityItem.class);
        }
        //
        TextView trNumberTV=(TextView)this.findViewById(R.id.trNumber);
        trNumberTV.setText(trNumber);
        TextView trAmountTV=(TextView)this.findViewById(R.id.trAmount);
        TextView trDonateTV=(TextView)this.findViewById(R.id.trDonate);
        // The trAmount view shows the first campaign's name when the activity has campaigns,
        // otherwise the activity's own campaignName.
        if(donateActivity.campaigns.size() > 0)
            trAmountTV.setText(donateActivity.campaigns.get(0).getCampaignName());
        else
            trAmountTV.setText(donateActivity.campaignName);
        // The donated amount is shown with a fixed unit label appended after a space.
        trDonateTV.setText(trDonate +" "+"تومان");
        //
        String ActivityCampaignRelationId = donateActivity.campaigns.size() > 0
                && !donateActivity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000")
                ? donateActivity.campaigns.get(0).activityCampaignRelationId : donateActivity.activityCampaignRelationId;
        // The relation id above is the first campaign's unless there are no campaigns or that id
        // equals the all-zero identifier, in which case the activity's own id is used; for
        // example, an empty campaigns list always selects
        // donateActivity.activityCampaignRelationId.
        if(isLoggedIn) {
            // Logged-in users send their user id in the tokken slot; guests send the literal text
            // "null". Double.valueOf throws if trAmount is missing or not numeric.
            submitActivityResult = new SubmitActivityResult(user.getUserId(), donateActivity, ActivityCampaignRelationId, donateActivity.firstSponser(),Double.valueOf(trAmount));
        }
        else
        {
            submitActivityResult = new SubmitActivityResult("null",donateActivity,ActivityCampaignRelationId,donateActivity.firstSponser(),Double.valueOf(trAmount));
        }
        Handler handler=new Handler();
        // Posting with a 1 ms delay runs execute after onCreate returns, so the progress dialog
        // opens on a fully created activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitActivityResult.execute(servicename2);
            }
        },1);
        Button backButton=(Button)this.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity without finishing this activity, so it remains on the back
                // stack.
                Intent goToMainActivity = new Intent(AfterTransactionConfirm.this, MainActivity.class);
                AfterTransactionConfirm.this.startActivity(goToMainActivity);
            }
        });
    }
    private void forceRTLIfSupported()
    {
        // Force right-to-left layout where supported (API 17+)
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
    /**
     * Posts the donation as JSON to the servicename2 endpoint, stores the parsed answer in
     * responseAnswer2, and on answer code 10 chains GetUserAchievements.
     */
    public class SubmitActivityResult extends AsyncTask<String, Void, ResponseAnswer> {
        private final OkHttpClient client1 = new OkHttpClient();
        private ProgressDialog dialog;
        String ActivityCampaignRelationId;ActivityItem activity;ActivityBusinessRelationItem sponser;double donateAmount;String tokken;
        public SubmitActivityResult(String tokken,ActivityItem activity,String ActivityCampaignRelationId,ActivityBusinessRelationItem sponser,double donateAmount){
            this.tokken=tokken;
            this.activity=activity;
            this.ActivityCampaignRelationId=ActivityCampaignRelationId;
            this.sponser=sponser;
            this.donateAmount=donateAmount;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AfterTransactionConfirm.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }


        @Override
        protected ResponseAnswer doInBackground(String... strings) {
            //*********************************
            OkHttpClient client = new OkHttpClient();
            ActivityPostRequest ActivityPostRequest =new ActivityPostRequest();
            ActivityPostRequest.tokken=this.tokken;
            ActivityPostRequest.ActivityId= activity.getActivityId();
            // A missing sponsor or advertiser id is sent as the text "null" rather than a JSON
            // null.
            ActivityPostRequest.ActivityBusinessRelationId=sponser == null ? "null" : sponser.getActivityBusinessRelationId();
            ActivityPostRequest.ActivityCampaignRelationId=ActivityCampaignRelationId;
            // String.valueOf on a double always includes a fraction, e.g. 50000 becomes "50000.0".
            ActivityPostRequest.ActivityAmount=String.valueOf(donateAmount);
            ActivityPostRequest.AdvertiserId=sponser == null || sponser.getAdvertiseId()==null?"null":sponser.getAdvertiseId();
            ActivityPostRequest.jsonData="null";
            //
            Gson gson=new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String json = gson.toJson(ActivityPostRequest);
            MediaType JSON = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(JSON, json);
            // The URL ignores the execute arguments, so execute() without arguments (as in
            // ValidateTokenTask) posts to the same endpoint.
            Request request1 = new Request.Builder()
                    .url(getString(R.string.myServerAddressForServiceCall) + servicename2)
                    .addHeader("Content-Type","application/json")
                    .post(body)
                    .build();
            try {
                // isConnected does a DNS lookup, which is allowed here because doInBackground runs
                // off the main thread.
                if(AfterTransactionConfirm.this.isConnected()) {
                    try {
                        Response response1 = client1.newCall(request1).execute();
                        // A non-2xx status becomes an IOException that the inner catch turns into
                        // an error answer.
                        if (!response1.isSuccessful()) {
                            response1.close();
                            throw new IOException("Unexpected code " + response1);
                        }
                        byte[] responsBody = response1.body().bytes();
                        System.out.println(responsBody);
                        //********************************
                        Gson gson1=new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer2=gson1.fromJson(new InputStreamReader(new ByteArrayInputStream(responsBody)), ResponseAnswer.class);
                        //***************************************
                    } catch (final Exception e) {
                        e.printStackTrace();
                        // Any failure during the call or parsing is wrapped in a ResponseAnswer
                        // carrying the exception, so onPostExecute can tell it apart from a server
                        // answer.
                        responseAnswer2=new ResponseAnswer(e, "خطا");
                    }

                }
                else
                {
                    // Toasts must be shown on the UI thread; in this branch responseAnswer2 keeps
                    // its previous value, null on the first run.
                    AfterTransactionConfirm.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AfterTransactionConfirm.this,  "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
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
        protected void onPostExecute(final ResponseAnswer result) {
            // The progress dialog is closed before any branch so it never outlives the task.
            dialog.dismiss();
            //**********************************
            if (responseAnswer2 != null && responseAnswer2.getAnswerData() instanceof Exception) {
                // A wrapped exception shows its ExceptionData text.
                Toast.makeText(AfterTransactionConfirm.this,  responseAnswer2.ExceptionData, Toast.LENGTH_LONG).show();
            }
            else if(responseAnswer2 != null && responseAnswer2.getAnswerData() != null && responseAnswer2.getAnswerResult() == 10) {
                // For code 10 the answer data is expected to be a String result id; any other type
                // throws ClassCastException here.
                String resultId=(String)responseAnswer2.AnswerData;

                Toast.makeText(AfterTransactionConfirm.this,


                        "ثبت فعالیت شما با موفقیت انجام شد.", Toast.LENGTH_LONG).show();
                // A fresh task is created each time because an AsyncTask instance can execute only
                // once.
                getUserAchievements = new GetUserAchievements(resultId);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getUserAchievements.execute(servicename);

                    }
                }, 1);
            }
            else
            {
                // Covers a null answer, a null payload and any code other than 10.
                Toast.makeText(AfterTransactionConfirm.this, "خطا در ثبت فعالیت",  Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Fetches the user's achievements for one result id and shows them; the answer goes into the
     * outer responseAnswer field, which onPostExecute reads instead of its parameter.
     */
    public class GetUserAchievements extends AsyncTask<String, Void , ResponseAnswer> {
        private final OkHttpClient registerClient = new OkHttpClient();
        private ProgressDialog dialog;
        String resultId;

        GetUserAchievements(String resultId){
            this.resultId=resultId;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //***show progress
            dialog = new ProgressDialog(AfterTransactionConfirm.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            // Not cancelable, so the user cannot dismiss it while the request runs.
            dialog.setCancelable(false);
            dialog.show();

        }
        @Override
        protected void onPostExecute(final ResponseAnswer answer) {
            super.onPostExecute(answer);
            // A null answer means no connection was found, or the request was interrupted before
            // anything was stored; the checks below all need a non-null answer, so only this
            // dialog appears.
            if (responseAnswer == null) {
                final CustomErrorDialog customDialogErrorCall=new CustomErrorDialog();
                customDialogErrorCall.showDialog(AfterTransactionConfirm.this, "خطا در برقراری ارتباط با سرور");
            }
            if(responseAnswer != null && responseAnswer.getAnswerData() instanceof Exception) {
                final CustomErrorDialog customDialogError=new CustomErrorDialog();
                customDialogError.showDialog(AfterTransactionConfirm.this, responseAnswer.ExceptionData);
            }
            else if(responseAnswer != null && responseAnswer.AnswerData != null&& responseAnswer.getAnswerResult()==10)
            {
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // AnswerData is deserialized as a generic structure, so it is serialized back to
                // JSON and parsed again into UserImpact.
                String responseData = gson.toJson(responseAnswer.AnswerData);
                userImpact = gson.fromJson(responseData, UserImpact.class);
                // The dialog appears only for logged-in users with a parsed impact.
                if(userImpact!= null && isLoggedIn ) {
                    userAchievementsDialog=new CustomUserAchievementsDialogNew();
                    userAchievementsDialog.showDialog(AfterTransactionConfirm.this,userImpact);
                }
            }
            else if(responseAnswer != null && responseAnswer.AnswerData != null&& responseAnswer.getAnswerResult()==15) {
                Toast.makeText(AfterTransactionConfirm.this, responseAnswer.ExceptionData, Toast.LENGTH_LONG).show();
            }
            // Dismissed last, after whichever dialog or toast was chosen.
            dialog.dismiss();


        }
        @Override
        protected ResponseAnswer doInBackground(String... strings) {
            //*********************************
            Request.Builder builder = new Request.Builder();
            // For example, strings[0] "UpdateUserAchievements" and resultId "abc" give the base
            // address followed by "UpdateUserAchievements/abc".
            builder.url(getString(R.string.myServerAddressForServiceCall) +  strings[0]+"/"+resultId);
            Request request = builder.build();
            try {
                if(!AfterTransactionConfirm.this.isConnected()){
                    // Setting null makes onPostExecute show the connection error dialog.
                    responseAnswer = null;
                }
                else {
                    Response response = registerClient.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }

                    Gson gson = new GsonBuilder()
                            .serializeNulls()
                            .create();

                    responseAnswer = gson.fromJson(new InputStreamReader(
                            new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Non-2xx statuses land here too, so onPostExecute shows the exception dialog for
                // them.
                responseAnswer=new ResponseAnswer(e, "خطا");
            } catch (InterruptedException e) {
                // On interruption responseAnswer keeps whatever value it held before.
                e.printStackTrace();
            }
            return responseAnswer;
        }
        @Override
        protected void onCancelled() {

        }
    }
    // Performs a DNS lookup, so it must not be called on the main thread
    public boolean isConnected() throws InterruptedException, IOException {
        try {
            // Connectivity is judged only by whether a fixed host name resolves; the resolved
            // address is not used, and only UnknownHostException yields false.
            InetAddress address=InetAddress.getByName("www.stackoverflow.com");
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Validates an email, password and token against the servicename1 endpoint; on answer code 10
     * it adopts the returned token and submits the donation again.
     */
    public class ValidateTokenTask extends AsyncTask<String, Void ,ResponseAnswer> {
        private final OkHttpClient client1 = new OkHttpClient();
        private ProgressDialog dialog;
        public String mTokken;
        String mEmail,mPassword;
        public int action;
        public ValidateTokenTask(String email, String password,String tokken) {
            mEmail = email;
            mPassword = password;
            mTokken=tokken;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            super.onPreExecute();

            //***show progress
            dialog = new ProgressDialog(AfterTransactionConfirm.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
        @Override
        protected ResponseAnswer doInBackground(String... strings) {
            //*********************************

            Request.Builder builder = new Request.Builder();
            // Uri.encode escapes characters in the email and password so they stay single path
            // segments, e.g. "a b@x" becomes "a%20b%40x"; the token is appended unencoded.
            builder.url(getString(R.string.myServerAddressForServiceCall) + servicename1+"/"+Uri.encode(mEmail)+"/"+Uri.encode(mPassword)+"/"+mTokken);
            Request request1 = builder.build();

            try {
                if(!AfterTransactionConfirm.this.isConnected()){
                    // With no connection only a toast is shown and responseAnswer1 keeps its
                    // previous value.
                    AfterTransactionConfirm.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AfterTransactionConfirm.this, "دستگاه به اینترنت متصل نمی باشد." , Toast.LENGTH_LONG).show();
                        }
                    });
                }else {
                    try {
                        Response response1 = client1.newCall(request1).execute();
                        if (!response1.isSuccessful()) {
                            response1.close();
                            throw new IOException("Unexpected code " + response1);
                        }
                        byte[] responsBody = response1.body().bytes();
                        System.out.println(responsBody);
                        //********************************
                        Gson gson1=new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer1=gson1.fromJson(new InputStreamReader(new ByteArrayInputStream(responsBody)), ResponseAnswer.class);
                        //***************************************
                    } catch (final Exception e) {
                        e.printStackTrace();
                        responseAnswer1=new ResponseAnswer(e, "خطا");
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer1;
        }

        @Override
        protected void onPostExecute(ResponseAnswer responseAnswer1) {
            // Reads the outer field, which holds the same answer doInBackground returned; a
            // wrapped exception opens ExceptionActivity.
            if(AfterTransactionConfirm.this.responseAnswer1 != null && AfterTransactionConfirm.this.responseAnswer1.getAnswerData() instanceof Exception) {
                final Intent goToMainActivity = new Intent(AfterTransactionConfirm.this, ExceptionActivity.class);
                AfterTransactionConfirm.this.startActivity(goToMainActivity);
            }
            else if(AfterTransactionConfirm.this.responseAnswer1 != null && AfterTransactionConfirm.this.responseAnswer1.AnswerData != null && AfterTransactionConfirm.this.responseAnswer1.getAnswerResult() ==10) {
                // The returned string replaces the activity's stored token and is used for the new
                // submission below.
                AfterTransactionConfirm.this.tokken =(String)AfterTransactionConfirm.this.responseAnswer1.AnswerData;

                //serviceCall
                dialog.dismiss();

                // Same relation-id rule as in onCreate: first campaign's id unless absent or equal
                // to the all-zero identifier.
                String ActivityCampaignRelationId = donateActivity.campaigns.size() > 0
                        && !donateActivity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000")
                        ? donateActivity.campaigns.get(0).activityCampaignRelationId : donateActivity.activityCampaignRelationId;

                // A new SubmitActivityResult is needed because the one started in onCreate has
                // already executed.
                submitActivityResult = new SubmitActivityResult(tokken, donateActivity, ActivityCampaignRelationId, donateActivity.firstSponser(), Double.valueOf(trAmount));
                submitActivityResult.execute();

            }
        }
    }
}
