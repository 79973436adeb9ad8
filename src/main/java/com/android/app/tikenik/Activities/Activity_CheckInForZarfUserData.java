/*
 * Collects a name, phone number and envelope count for a restaurant chosen on an earlier screen,
 * and submits them to a server as the JSON payload of an activity result. onCreate reads the
 * activity, model and restaurant from Intent extras and the login state from preferences. For a
 * logged-in user it also fills in the name and phone fields. The confirm button builds a
 * ZarfMehrabaniResult and calls submitActivity. For guests, submitActivity starts
 * SubmitActivityResult directly with the literal token "null"; for logged-in users it first runs
 * ValidateTokenTask, whose success branch starts SubmitActivityResult with the refreshed token.
 * Each task writes its parsed reply into an outer field (responseAnswer1 or responseAnswer2), and
 * its onPostExecute reads that field rather than its argument.
 */
package com.android.app.tikenik.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.ExceptionActivity;
import com.android.app.tikenik.Models.ActivityBusinessRelationItem;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ActivityPostRequest;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.ZarfMehrabaniModel;
import com.android.app.tikenik.Models.ZarfMehrabaniResturant;
import com.android.app.tikenik.Models.ZarfMehrabaniResult;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Activity_CheckInForZarfUserData extends AppCompatActivity {
    EditText name, phone,count;
    TextView resName,Confirm;
    ActivityItem activity;
    ZarfMehrabaniModel zarfMehrabaniModel;
    ZarfMehrabaniResturant resturant;
    ZarfMehrabaniResult zarfMehrabaniResturant;
    int tab;
    User user;
    String tokken;
    TelephonyManager telephonyManager;
    boolean isLoggedIn;
    String zarfMehrabaniResturantJson;
    SharedPreferences prefs;

    /**
     * Written by the tasks' doInBackground on a worker thread and read back in onPostExecute on
     * the UI thread, so each one holds the reply of the most recent run of its task.
     */
    public ResponseAnswer responseAnswer1,responseAnswer2;
    public ValidateTokenTask validateTokenTask = null;
    public String servicename1 = "validateTokken";
    public SubmitActivityResult submitActivityResult = null;
    public String servicename2 = "SubmitActivityResult";
    private static final int REQUEST = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        setContentView(R.layout.activityy_checkinforzarf_userdata);

        // user and tokken are loaded only when isLoggedIn is true, and the logged-in branch of
        // submitActivity relies on user being set.
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn",false);
        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        if(activity == null)
            finish();
        zarfMehrabaniModel = (ZarfMehrabaniModel) getIntent().getSerializableExtra("zarfMehrabaniModel");
        if(zarfMehrabaniModel == null)
            finish();
        resturant = (ZarfMehrabaniResturant) getIntent().getSerializableExtra("selectedRestauranat");
        if(resturant == null)
            finish();
        tab = getIntent().getIntExtra("tab",0);
        if(isLoggedIn) {
            String userInString = prefs.getString("userString", null);
            if (userInString != null)
                user = new GsonBuilder().serializeNulls().create().fromJson(userInString, User.class);
            tokken = prefs.getString("userTokken", "");
        }
        name = (EditText) findViewById(R.id.nickName);
        phone = (EditText) findViewById(R.id.phoneNum);
        count = (EditText)findViewById(R.id.zarfCount);
        resName = (TextView)findViewById(R.id.resName);
        Confirm = (TextView)findViewById(R.id.confirm);
        // The label shows the restaurant name and its tracking code on two lines.
        resName.setText("رستوران " + resturant.ResturantName + "\n"+" کد " + resturant.TrackingCode);
        if(isLoggedIn && user!=null){
            name.setText(user.getUserNickName());
            phone.setText(user.getUserPhone());
        }

        Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields must be non-empty before a result is built; otherwise only a
                // toast is shown and nothing is sent.
                if(!name.getText().toString().equals("") && !phone.getText().toString().equals("")
                        && !count.getText().toString().equals("")){
                    zarfMehrabaniResturant = new ZarfMehrabaniResult();
                    zarfMehrabaniResturant.Name = name.getText().toString();
                    zarfMehrabaniResturant.Phone = phone.getText().toString();
                    zarfMehrabaniResturant.Id = resturant.Id;
                    zarfMehrabaniResturant.ResturantLat = resturant.ResturantLat;
                    zarfMehrabaniResturant.ResturantLong = resturant.ResturantLong;
                    zarfMehrabaniResturant.ResturantName = resturant.ResturantName;
                    // The count text is parsed with Integer.valueOf, so the entered text has to be
                    // a decimal integer.
                    zarfMehrabaniResturant.ZarfCount = Integer.valueOf(count.getText().toString());
                    zarfMehrabaniResturant.TrackingCode = resturant.TrackingCode;
                    zarfMehrabaniResturant.DeviceId = "android";
                    // The timestamp uses the device's local time in 24-hour form, the same pattern
                    // the Gson instances below use for dates.
                    zarfMehrabaniResturant.time = DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()).toString();
                    submitActivity();
                } else
                    Toast.makeText(Activity_CheckInForZarfUserData.this,"لطفا اطلاعات خود را وارد نمایید :)",Toast.LENGTH_LONG).show();
            }
        });

    }

    private void submitActivity() {
        // A logged-in user's token is checked first, and the submit only happens from
        // ValidateTokenTask.onPostExecute when that check succeeds.
        if (isLoggedIn) {
            //validate tokken, then submit the result
            validateTokenTask = new ValidateTokenTask(user.userEmail, user.userPassword, tokken);
            // The execute call is posted to this thread's looper with a 1 ms delay, so it runs
            // after onClick returns rather than inside it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    validateTokenTask.execute(servicename1);
                }
            }, 1);
        } else {
            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // The result object is serialized with nulls kept, and this string becomes the
            // jsonData field of the posted request.
            zarfMehrabaniResturantJson = gson.toJson(zarfMehrabaniResturant);
            //camaignAcqisitionId
            String camaignId = "";
            // The first campaign's relation id is used unless it equals the all-zero id string;
            // that case, and an empty campaign list, fall back to the activity's own relation id.
            if (activity.campaigns.size() > 0) {
                if (!activity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000")) {
                    camaignId = activity.campaigns.get(0).activityCampaignRelationId;
                } else {
                    camaignId = activity.activityCampaignRelationId;
                }
            } else {
                camaignId = activity.activityCampaignRelationId;
            }
            // Guests are submitted with the token string "null" and an amount of 1.
            submitActivityResult = new SubmitActivityResult("null", activity, camaignId, activity.firstSponser(), 1, zarfMehrabaniResturantJson);
            submitActivityResult.execute();
        }
    }

    // toasts must be shown from the UI thread
    private void showNotConnectedToast() {
        // Called from doInBackground, so the toast is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Activity_CheckInForZarfUserData.this,"دستگاه به اینترنت متصل نمی باشد.",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the stored email, password and token to the validation service; on a success code the
     * server's reply carries the new token used for the submit.
     */
    public class ValidateTokenTask extends AsyncTask<String, Void, ResponseAnswer> {
        private final OkHttpClient client = new OkHttpClient();
        private ProgressDialog dialog;
        String mEmail;
        String mPassword;
        public String mTokken;
        public int action;

        public ValidateTokenTask(String email, String password, String tokken){

            mEmail = email;
            mPassword = password;
            mTokken = tokken;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            // Cleared first so a reply from an earlier run is never read if this run takes the
            // offline path.
            responseAnswer1 = null;
            Request.Builder builder = new Request.Builder();
            builder.url(getString(R.string.myServerAddressForServiceCall)+servicename1+"/"+Uri.encode(mEmail)+"/"+Uri.encode(mPassword)+"/"+mTokken);
            Request postRequest = builder.build();
            try {
                if(isConnected()) {
                    Response response;
                    byte[] result;
                    try {
                        response = client.newCall(postRequest).execute();
                        // A non-2xx status is turned into an IOException, which the inner catch
                        // below converts like any other failure.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        result = response.body().bytes();
                        System.out.println(result);
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer1 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(result)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any request or parse failure becomes a ResponseAnswer that wraps the
                        // exception, which onPostExecute routes to ExceptionActivity.
                        responseAnswer1 = new ResponseAnswer(e,"خطا");
                    }
                } else
                    showNotConnectedToast();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // When offline, this returns null, and onPostExecute then only dismisses the progress
            // dialog.
            return responseAnswer1;
        }

        @Override
        protected void onPostExecute(final ResponseAnswer answer) {
            dialog.dismiss();
            // Branches are checked in order: a wrapped exception opens the error screen, result
            // code 10 with data proceeds to the submit, and any other non-null reply shows a
            // toast.
            if(responseAnswer1!=null && responseAnswer1.getAnswerData() instanceof Exception){
                Intent intent = new Intent(Activity_CheckInForZarfUserData.this,ExceptionActivity.class);
                startActivity(intent);
            } else if (responseAnswer1 != null && responseAnswer1.getAnswerData() != null && responseAnswer1.getAnswerResult()==10) {
                // Replaces the activity's tokken field, not this task's mTokken, with the token
                // the server returned.
                tokken = (String) responseAnswer1.AnswerData;
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                zarfMehrabaniResturantJson = gson.toJson(zarfMehrabaniResturant);
                //camaignAcqisitionId
                String camaignId = "";
                // Same campaign relation id choice as the guest path in submitActivity.
                if (activity.campaigns.size() > 0) {
                    if (!activity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000")) {
                        camaignId = activity.campaigns.get(0).activityCampaignRelationId;
                    } else {
                        camaignId = activity.activityCampaignRelationId;
                    }
                } else {
                    camaignId = activity.activityCampaignRelationId;
                }
                submitActivityResult = new SubmitActivityResult(tokken, activity, camaignId, activity.firstSponser(), 1, zarfMehrabaniResturantJson);
                submitActivityResult.execute();
            } else if (responseAnswer1 != null)
                Toast.makeText(Activity_CheckInForZarfUserData.this, "خطا در ثبت فعالیت", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            // The dialog is created here on the UI thread before doInBackground starts, and
            // onPostExecute dismisses it first.
            dialog = new ProgressDialog(Activity_CheckInForZarfUserData.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
    }
    /**
     * Checks connectivity only by resolving a fixed host name through DNS: a successful lookup
     * returns true, and an UnknownHostException returns false. It does network I/O, so both tasks
     * call it from doInBackground.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        try {
            InetAddress ipAddr = InetAddress.getByName("www.stackoverflow.com");
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Wraps the activity id, sponsor, campaign relation, amount and the nested result JSON in an
     * ActivityPostRequest and POSTs it as JSON; reply code 10 counts as success.
     */
    public class SubmitActivityResult extends AsyncTask<String, Void, ResponseAnswer> {
        private final OkHttpClient client = new OkHttpClient();
        String tokken;
        ActivityItem activity;
        public String activityCampaignRelationId;
        ActivityBusinessRelationItem sponser;
        /**
         * Both callers pass 1, which String.valueOf turns into "1.0" for ActivityAmount.
         */
        double distance;
        String json;
        Campaign campaign;
        private ProgressDialog dialog;

        public SubmitActivityResult(String token, ActivityItem activityItem, String relId, ActivityBusinessRelationItem sponser, double distance, String json){
            tokken = token;
            activity = activityItem;
            activityCampaignRelationId = relId;
            this.sponser = sponser;
            this.distance = distance;
            this.json = json;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            // Cleared so an offline run returns null rather than a previous reply.
            responseAnswer2 = null;
            new OkHttpClient();
            // prepear the request
            final ActivityPostRequest activityPostRequest = new ActivityPostRequest();
            activityPostRequest.tokken = tokken;
            activityPostRequest.ActivityId = activity.getActivityId();
            // A missing sponsor is sent as the literal string "null" rather than a JSON null.
            activityPostRequest.ActivityBusinessRelationId = sponser == null ? "null" : sponser.getActivityBusinessRelationId();
            activityPostRequest.ActivityCampaignRelationId = activityCampaignRelationId;
            activityPostRequest.ActivityAmount = String.valueOf(distance);
            // The advertiser id also falls back to "null" when the sponsor exists but has no
            // advertiser id.
            activityPostRequest.AdvertiserId = sponser == null || sponser.getAdvertiseId()==null? "null" : sponser.getAdvertiseId();
            // jsonData is already a JSON string, so the outer toJson encodes it as one escaped
            // string value, not as a nested object.
            activityPostRequest.jsonData = json;

            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // This local json shadows the field holding the result payload; from here on it is the
            // whole request body.
            String json = gson.toJson(activityPostRequest);

            // create post
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);

            // POSTs to the base address resource followed by "SubmitActivityResult".
            Request postRequest = new Request.Builder().url(getString(R.string.myServerAddressForServiceCall) + servicename2).addHeader("Content-Type", "application/json").post(requestBody).build();
            try {
                if (isConnected()) {
                    Response response;
                    byte[] result;
                    try {
                        response = client.newCall(postRequest).execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        result = response.body().bytes();
                        gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer2 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(result)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure is wrapped as in ValidateTokenTask, so onPostExecute opens
                        // ExceptionActivity.
                        responseAnswer2 = new ResponseAnswer(e,"خطا");
                    }

                } else {
                    // When offline, responseAnswer2 stays null, and unlike ValidateTokenTask,
                    // onPostExecute then shows the failure toast from its else branch.
                    showNotConnectedToast();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer2;
        }

        @Override
        protected void onPostExecute(final ResponseAnswer answer) {
            dialog.dismiss();
            // The order matches ValidateTokenTask: a wrapped exception first, then code 10 with
            // data, then everything else, including a null reply, shows a toast.
            if(responseAnswer2!=null && responseAnswer2.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(Activity_CheckInForZarfUserData.this,ExceptionActivity.class);
                startActivity(intent);
            } else if(responseAnswer2!=null && responseAnswer2.getAnswerData()!=null && responseAnswer2.getAnswerResult()==10) {
                String activtiyAcquiretionId = (String) responseAnswer2.AnswerData;

                Toast.makeText(Activity_CheckInForZarfUserData.this, "ثبت فعالیت شما با موفقیت انجام شد.", Toast.LENGTH_LONG).show();
                // On success, the same ActivityItem is passed on to the share screen under the
                // "activity" key.
                Intent intent = new Intent(Activity_CheckInForZarfUserData.this, Activity_Share_CheckInForZarf.class);
                intent.putExtra("activity",activity);
                startActivity(intent);
            }
            else
                Toast.makeText(Activity_CheckInForZarfUserData.this, "خطا در ثبت فعالیت", Toast.LENGTH_LONG).show();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Activity_CheckInForZarfUserData.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
    }
    /**
     * On API 17 and above, the whole window is laid out right-to-left; older versions keep the
     * default direction.
     */
    private void forceRTLIfSupported()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
