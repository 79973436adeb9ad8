/*
 * Shows the comments for a question-answer activity passed in through the intent and sends the
 * user's answer to the server. onCreate reads the login state, user and token from
 * SharedPreferences, takes the ActivityItem from the intent and starts the first GetComments page.
 * Each of the four AsyncTask inner classes calls one server service with OkHttp, decodes the reply
 * into a ResponseAnswer with Gson, and handles it on the UI thread through its own shared
 * responseAnswerN field. To submit, activityStatus runs GetActivityStatus, and a status of 0
 * chains into SubmitActivityResult, which opens the share screen on success; ValidateTokenTask,
 * when run, refreshes the token and then submits. The answer must be stored with assignAsnwer
 * before either chain runs, because the model is serialized to JSON only at that point.
 */
package com.android.app.tikenik.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForCommentsRecyclerView;
import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.ExceptionActivity;
import com.android.app.tikenik.Models.ActivityBusinessRelationItem;
import com.android.app.tikenik.Models.ActivityHistory;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ActivityPostRequest;
import com.android.app.tikenik.Models.Activity_QuestionAnswer;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Activity_QuestionAnswer_Detail extends AppCompatActivity {

    /**
     * The activity from the launching intent; onCreate finishes the screen when it is missing, so
     * every later use may assume it is non-null.
     */
    ActivityItem activity;

    ImageView ActivityPic;
    ImageView SponserLogo;
    TextView ActivityName;
    TextView campaignName;
    WebView content;
    TextView Score;
    RelativeLayout tikRl;
    TextView question;
    EditText answer;
    TextView Desc;
    ImageView share;
    ImageView back;

    /**
     * Each task writes its field in doInBackground and reads it back in onPostExecute. A null
     * value means the device was offline, and an Exception in AnswerData means the request or
     * parsing failed.
     */
    public ResponseAnswer responseAnswer1;
    public ResponseAnswer responseAnswer2;
    public ResponseAnswer responseAnswer3;
    public ResponseAnswer responseAnswer4;

    /**
     * Task fields are kept so a chained step (token check → submit, status → submit) can store the
     * next task it creates; the servicenameN strings are the path segment appended to the server
     * address.
     */
    public ValidateTokenTask validateTokenTask = null;
    public String servicename1 = "validateTokken";
    public SubmitActivityResult submitActivityResult = null;
    public String servicename2 = "SubmitActivityResult2";
    public GetComments getComments = null;
    public String servicename3 = "getActivityHistory1";
    public GetActivityStatus getActivityStatus = null;
    public String servicename4 = "getActivityStatus";

    User user;
    SharedPreferences prefs;
    boolean isLoggedIn;
    String tokken;

    CustomAdapterForCommentsRecyclerView commentsRecyclerView;
    CustomLinearLayoutManager layoutManager;
    RecyclerView commentsRV;

    RelativeLayout scoreRl;

    /**
     * True until the first comments page has been shown; GetComments uses it to decide whether to
     * show a blocking progress dialog and whether to build the adapter or append to it.
     */
    public boolean isFirstLoad = true;
    /**
     * for each request of comments we get 20 comments; PageIndex is used for this purpose.
     */
    public int myPageIndex = 0;
    /**
     * Holds the user's answer; it is serialized to JSON when a submission starts and is also
     * passed to the share screen after a successful submit.
     */
    public Activity_QuestionAnswer activity_QuestionAnswer = new Activity_QuestionAnswer();
    String activity_QuestionAnswerJson;
    /**
     * Holds the most recently received page only; earlier pages live in the adapter's list.
     */
    public ActivityHistory[] comments;
    int tab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityy_question_answer_detail);

        // The user JSON and token are read only when logged in; otherwise user stays null and
        // tokken stays null.
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            String userSt = prefs.getString("userString", null);
            if (userSt != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                user = gson.fromJson(userSt, User.class);
            }
            tokken = prefs.getString("userTokken", "");
        }

        // Without an activity there is nothing to load comments for, so the screen closes and the
        // return stops onCreate before any view or task is set up.
        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        if (activity == null) {
            finish();
            return;
        }

        tab = getIntent().getIntExtra("tab", 0);

        commentsRV = (RecyclerView) findViewById(R.id.commentsRV);

        // The first page is fetched with myPageIndex 0. Posting through a Handler with a 1 ms
        // delay runs execute on the main thread after onCreate has returned.
        getComments = new GetComments(activity.ActivityId, myPageIndex);
        Handler handlerB = new Handler();
        handlerB.postDelayed(new Runnable() {
            @Override
            public void run() {
                getComments.execute(servicename3);
            }
        }, 1);
    }

    /**
     * Starts the submission chain: GetActivityStatus asks whether this user may do the activity
     * and submits only when the server returns status 0.
     */
    public void activityStatus(String activityId, String userId) {
        getActivityStatus = new GetActivityStatus(activityId, userId);
        Handler handlerB = new Handler();
        handlerB.postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivityStatus.execute(servicename4);
            }
        }, 1);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Must be called before activityStatus or ValidateTokenTask, since both serialize
     * activity_QuestionAnswer when they decide to submit.
     */
    public void assignAsnwer(String answerStr) {
        activity_QuestionAnswer.Answer = answerStr;
    }

    /**
     * Returns true only for a connected Wi-Fi or mobile network; any other connected type, or no
     * active network, counts as offline. The declared exceptions make callers wrap it in try/catch
     * even though this body throws neither.
     */
    public boolean isConnected() throws InterruptedException, IOException {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                return true;
            }else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                return true;
            }else
                return false;

        }else {
            return false;
        }
    }

    /**
     * Replaces getComments with a new task for the given page; an AsyncTask can execute only once,
     * so each page or retry needs a fresh instance.
     */
    public void loadNextDataFromApi(int pageNumber) {
        getComments = new GetComments(activity.getActivityId(), pageNumber);
        Handler handlerB = new Handler();
        handlerB.postDelayed(new Runnable() {
            @Override
            public void run() {
                getComments.execute(servicename3);
            }
        }, 1);
    }

    /**
     * Sends email, password and the current token to the validation service. On AnswerResult 10 it
     * takes the returned string as the new token and starts SubmitActivityResult with it.
     */
    public class ValidateTokenTask extends AsyncTask<String, Void, ResponseAnswer> {
        public String mTokken;
        String mEmail;
        String mPassword;
        private ProgressDialog dialog;
        private final OkHttpClient client1 = new OkHttpClient();

        public int action;

        public ValidateTokenTask(String email, String password, String tokken) {
            mEmail = email;
            mPassword = password;
            mTokken = tokken;
        }

        @Override
        protected ResponseAnswer doInBackground(String... serviceName) {
            Request.Builder builder1 = new Request.Builder();
            // Built as a GET path of service/email/password/token; email and password are
            // URI-encoded so characters like '/' or '@' cannot split the path, while the token is
            // appended as is.
            builder1.url(getString(R.string.myServerAddressForServiceCall) + servicename1 + "/" + Uri.encode(mEmail)
                    + "/" + Uri.encode(mPassword) + "/" + mTokken);

            Request request1 = builder1.build();
            try {
                // When offline no request is sent and responseAnswer1 becomes null, which
                // onPostExecute ignores apart from closing the dialog.
                if (!isConnected())
                {
                    // toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_QuestionAnswer_Detail.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                        }
                    });
                    responseAnswer1 = null;
                }
                else {
                    try {
                        // The call blocks, which is allowed here because doInBackground runs off
                        // the main thread.
                        Response response1 = client1.newCall(request1).execute();

                        // A non-2xx status is turned into an IOException so it reaches the same
                        // catch as network and parse errors.
                        if (!response1.isSuccessful()) {
                            response1.close();
                            throw new IOException("Unexpected code " + response1);
                        }

                        byte[] responseBytes = response1.body().bytes();
                        System.out.println(responseBytes);

                        Gson gson1 = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                        InputStreamReader reader1 = new InputStreamReader(new ByteArrayInputStream(responseBytes));

                        // The body is read fully into bytes first, then parsed from memory, so the
                        // response stream is already consumed before Gson runs.
                        responseAnswer1 = gson1.fromJson(reader1, ResponseAnswer.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure is wrapped into a ResponseAnswer instead of being thrown,
                        // and onPostExecute recognises it by an Exception in AnswerData.
                        responseAnswer1 = new ResponseAnswer(e, "خطا");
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
        protected void onPostExecute(ResponseAnswer result) {
            // The dialog field is created in onPreExecute, so this task must be started with
            // execute rather than by calling doInBackground directly.
            dialog.dismiss();
            // An exception result opens ExceptionActivity; only a non-null AnswerData with
            // AnswerResult 10 continues to the submit step, and any other reply does nothing
            // further.
            if (responseAnswer1 != null && responseAnswer1.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(Activity_QuestionAnswer_Detail.this, ExceptionActivity.class);
                startActivity(intent);
            } else if (responseAnswer1 != null && responseAnswer1.getAnswerData() != null) {
                if (responseAnswer1.getAnswerResult() == 10) {
                    // The service returns the refreshed token as AnswerData, and it replaces the
                    // activity's stored token before the submit request uses it.
                    tokken = (String) responseAnswer1.AnswerData;
                    dialog.dismiss();
                    Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    activity_QuestionAnswerJson = gson.toJson(activity_QuestionAnswer);

                    // Chooses the campaign relation id: the first campaign's id unless it equals
                    // the all-zero GUID, in which case, or when the list is empty, the activity's
                    // own id is used.
                    String CampaignId = activity.campaigns.size() > 0 ?
                            (activity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000") == false ?
                                    activity.campaigns.get(0).activityCampaignRelationId : activity.activityCampaignRelationId) :
                            activity.activityCampaignRelationId;

                    // The amount is fixed at 1 for a question-answer activity;
                    // SubmitActivityResult sends it as the string "1.0".
                    submitActivityResult = new SubmitActivityResult(tokken, activity, CampaignId, activity.firstSponser(), 1, activity_QuestionAnswerJson);
                    submitActivityResult.execute();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            // Blocking progress dialog shown until onPostExecute dismisses it.
            dialog = new ProgressDialog(Activity_QuestionAnswer_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
    }

    /**
     * Posts the result of the activity to the SubmitActivityResult2 service as JSON. On success it
     * shows a toast and opens the share screen with the returned result id.
     */
    public class SubmitActivityResult extends AsyncTask<String, Void, ResponseAnswer> {

        private ProgressDialog dialog;
        private final OkHttpClient client1 = new OkHttpClient();
        String tokken;
        ActivityItem activity;
        public String activityCampaignRelationId;
        ActivityBusinessRelationItem sponser;
        Campaign campaign;
        double distance;
        String json;

        /**
         * The tokken argument is whatever the caller passes: the refreshed token from
         * ValidateTokenTask, the user id from GetActivityStatus, or the literal "null" when logged
         * out.
         */
        public SubmitActivityResult(String tokken, ActivityItem activity, String activityCampaignRelationId, ActivityBusinessRelationItem sponser,
                                    double distance, String json) {
            this.tokken = tokken;
            this.activity = activity;
            this.activityCampaignRelationId = activityCampaignRelationId;
            this.sponser = sponser;
            this.distance = distance;
            this.json = json;
        }

        @Override
        protected ResponseAnswer doInBackground(String... serviceName) {
            OkHttpClient client = new OkHttpClient();

            String json;
            // The request fields are filled from the constructor values; json here is the request
            // body and differs from this.json, which carries the serialized answer inside it.
            ActivityPostRequest activityPostRequest = new ActivityPostRequest();
            activityPostRequest.tokken = tokken;
            activityPostRequest.ActivityId = activity.getActivityId();
            // A missing sponsor or advertiser id is sent as the four-letter string "null", not as
            // a JSON null.
            activityPostRequest.ActivityBusinessRelationId = sponser == null ? "null" : sponser.getActivityBusinessRelationId();
            activityPostRequest.ActivityCampaignRelationId = activityCampaignRelationId;
            // With distance 1 this yields "1.0", since String.valueOf on a double always includes
            // the decimal part.
            activityPostRequest.ActivityAmount = String.valueOf(distance);
            activityPostRequest.AdvertiserId = sponser == null || sponser.getAdvertiseId() == null ? "null" : sponser.getAdvertiseId();
            activityPostRequest.jsonData = this.json;

            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            json = gson.toJson(activityPostRequest);

            // The body is sent as application/json and the header states the same type.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            Request request = new Request.Builder()
                    .url(getString(R.string.myServerAddressForServiceCall) + servicename2)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            try {
                if (!isConnected()) {
                    // toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_QuestionAnswer_Detail.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                        }
                    });
                    responseAnswer2 = null;
                } else {
                    try {
                        // The call is made on client1, the field client; the local client built
                        // above is not used for it.
                        Response response = client1.newCall(request).execute();

                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }

                        byte[] responseBytes = response.body().bytes();

                        Gson gson1 = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                        InputStreamReader reader1 = new InputStreamReader(new ByteArrayInputStream(responseBytes));

                        // The reply is parsed from memory exactly as in the other tasks, so
                        // AnswerResult and AnswerData follow the same success and error
                        // conventions.
                        responseAnswer2 = gson1.fromJson(reader1, ResponseAnswer.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Failures become a ResponseAnswer carrying the exception, which
                        // onPostExecute shows through CustomErrorDialog using ExceptionData.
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
        protected void onPostExecute(ResponseAnswer result) {
            // The null case shows a connection error dialog and then also reaches the final else,
            // so the user sees both the dialog and the failure toast.
            dialog.dismiss();
            if (responseAnswer2 == null) {
                new CustomErrorDialog().showDialog(Activity_QuestionAnswer_Detail.this, "خطا در برقراری ارتباط با سرور");
            }
            // result and responseAnswer2 are the same object here, since doInBackground returns
            // the field.
            if (responseAnswer2 != null && responseAnswer2.getAnswerData() instanceof Exception) {
                new CustomErrorDialog().showDialog(Activity_QuestionAnswer_Detail.this, result.ExceptionData);
            } else if (responseAnswer2 != null && responseAnswer2.getAnswerData() != null
                    && responseAnswer2.getAnswerResult() == 10) {
                // On success AnswerData holds the id of the stored result as a string; it is
                // passed on so the share screen can refer to it.
                String result1 = (String) responseAnswer2.AnswerData;
                Toast.makeText(Activity_QuestionAnswer_Detail.this, "ثبت فعالیت شما با موفقیت انجام شد.", Toast.LENGTH_LONG).show();
                // go to share activity
                Intent intent = new Intent(Activity_QuestionAnswer_Detail.this, Activity_Share_QuestionAnswerResult.class);
                // The activity and the answer model are passed as extras, so both types must be
                // Serializable or Parcelable for putExtra to accept them.
                intent.putExtra("activity", activity);
                intent.putExtra("activity_QuestionAnswer", activity_QuestionAnswer);
                intent.putExtra("resultId", result1);
                startActivity(intent);
            } else {
                Toast.makeText(Activity_QuestionAnswer_Detail.this, "خطا در ثبت فعالیت", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(Activity_QuestionAnswer_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
    }

    /**
     * Fetches one page of comments from service/activityId/pageIndex and either builds the list
     * adapter on the first page or appends later pages at their position. A failed or offline
     * fetch shows a retry dialog that reloads myPageIndex.
     */
    public class GetComments extends AsyncTask<String, Void, ResponseAnswer> {
        private ProgressDialog dialog;
        private OkHttpClient client2 = new OkHttpClient();
        public int pageIndex;
        public String activityId;
        AlertDialog.Builder builder;

        /**
         * pageIndex is fixed per instance and decides where the page's items are inserted in the
         * adapter list.
         */
        public GetComments(String activityId, int pageIndex) {
            this.pageIndex = pageIndex;
            this.activityId = activityId;
        }

        @Override
        protected ResponseAnswer doInBackground(String... serviceName) {
            try {
                if (!isConnected())
                    responseAnswer3 = null;
                else {
                    // A fresh client with 30-second connect, write and read timeouts replaces the
                    // field client on each run; the other tasks use OkHttp's default timeouts.
                    OkHttpClient.Builder builder1 = new OkHttpClient.Builder();
                    builder1.connectTimeout(30, TimeUnit.SECONDS);
                    builder1.writeTimeout(30, TimeUnit.SECONDS);
                    builder1.readTimeout(30, TimeUnit.SECONDS);
                    client2 = builder1.build();
                    Request.Builder builder2 = new Request.Builder();

                    // The service name comes from execute's argument, so every caller passes
                    // servicename3.
                    builder2.url(getString(R.string.myServerAddressForServiceCall) + serviceName[0] + "/" + activityId + "/" + pageIndex);

                    Request request2 = builder2.build();

                    try {
                        Response response2 = client2.newCall(request2).execute();

                        if (!response2.isSuccessful()) {
                            response2.close();
                            throw new IOException("Unexpected code " + response2);
                        }

                        byte[] responseBytes = response2.body().bytes();


                        Gson gson2 = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                        InputStreamReader reader2 = new InputStreamReader(new ByteArrayInputStream(responseBytes));

                        // AnswerData is expected to be a JSON array of comments; onPostExecute
                        // checks this before using it.
                        responseAnswer3 = gson2.fromJson(reader2, ResponseAnswer.class);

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

            // Only the first page shows a non-cancelable progress dialog; later pages load without
            // one, so dialog can stay null and is null-checked before dismissal.
            if (isFirstLoad) {
                dialog = new ProgressDialog(Activity_QuestionAnswer_Detail.this);
                dialog.setMessage("در حال دریافت اطلاعات ...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result);

            // Offline gives null and leads to the retry dialog; Retry calls loadNextDataFromApi
            // with myPageIndex, so the same page is requested again rather than the next one.
            if(responseAnswer3==null){
                if(dialog!=null)
                    dialog.dismiss();
                builder = new AlertDialog.Builder(Activity_QuestionAnswer_Detail.this);
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadNextDataFromApi(myPageIndex);
                    }
                });
                Dialog networkAlertDialog = builder.create();
                networkAlertDialog.setCanceledOnTouchOutside(false);
                networkAlertDialog.show();
            }

            // A request or parse failure shows the same retry dialog as being offline.
            if (responseAnswer3 != null && responseAnswer3.getAnswerData() instanceof Exception) {
                if(dialog!=null)
                    dialog.dismiss();
                builder = new AlertDialog.Builder(Activity_QuestionAnswer_Detail.this);
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadNextDataFromApi(myPageIndex);
                    }
                });
                Dialog networkAlertDialog = builder.create();
                networkAlertDialog.setCanceledOnTouchOutside(false);
                networkAlertDialog.show();
            } else {
                // Gson turns an untyped JSON array into an ArrayList of generic maps, so it is
                // written back to JSON and parsed again to get typed ActivityHistory objects.
                if (responseAnswer3 != null && responseAnswer3.AnswerData instanceof ArrayList<?>) {
                    Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    String commentsJson = gson.toJson(responseAnswer3.AnswerData);
                    comments = gson.fromJson(commentsJson, ActivityHistory[].class);
                    if (comments != null) {
                        // The adapter is created once, holding a mutable copy of the first page,
                        // because the later-page branch adds to its list.
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            layoutManager = new CustomLinearLayoutManager(Activity_QuestionAnswer_Detail.this, LinearLayoutManager.VERTICAL, false);
                            commentsRV.setLayoutManager(layoutManager);
                            commentsRecyclerView = new CustomAdapterForCommentsRecyclerView(Activity_QuestionAnswer_Detail.this, user, activity, new ArrayList<>(Arrays.asList(comments)));
                            // A full page of 20 means more may follow; fewer, e.g. 13, marks
                            // loading as complete, and 0 also shows a no-comments toast.
                            if (comments.length > 0) {
                                if (comments.length < 20) {
                                    commentsRecyclerView.loadingCompeleted = true;
                                    commentsRecyclerView.setMoreDataAvailable(false);
                                } else {
                                    commentsRecyclerView.loadingCompeleted = false;
                                    commentsRecyclerView.setMoreDataAvailable(true);
                                }
                            } else {
                                commentsRecyclerView.loadingCompeleted = true;
                                commentsRecyclerView.setMoreDataAvailable(false);
                                Toast.makeText(Activity_QuestionAnswer_Detail.this, "نظری وجود ندارد.", Toast.LENGTH_LONG).show();
                            }
                            // The adapter calls this when more data is wanted. Posting to the
                            // RecyclerView moves the index change and fetch out of the adapter's
                            // callback and onto a later main-thread message.
                            commentsRecyclerView.setLoadMoreListener(new CustomAdapterForCommentsRecyclerView.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    commentsRV.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // myPageIndex is advanced before the fetch, so a retry
                                            // after a failed page requests that same page again.
                                            myPageIndex++;
                                            loadNextDataFromApi(myPageIndex);
                                        }
                                    });
                                }
                            });
                            commentsRV.setAdapter(commentsRecyclerView);
                        } else {
                            if (comments.length > 0) {
                                // Pages are placed by index: page 2 goes at position 40, after the
                                // 40 items of pages 0 and 1. This relies on every earlier page
                                // having held exactly 20 items, which holds because loading stops
                                // after a short page.
                                commentsRecyclerView.list.addAll(pageIndex * 20, new ArrayList<>(Arrays.asList(comments)));
                                commentsRecyclerView.notifyItemRangeInserted(pageIndex * 20, comments.length);
                                commentsRecyclerView.notifyDataChanged();
                                // A later page with fewer than 20 items, e.g. page 1 with 7 items
                                // at positions 20–26, ends further loading.
                                if (comments.length < 20) {
                                    commentsRecyclerView.loadingCompeleted = true;
                                    commentsRecyclerView.setMoreDataAvailable(false);
                                } else {
                                    commentsRecyclerView.loadingCompeleted = false;
                                    commentsRecyclerView.setMoreDataAvailable(true);
                                }
                            } else {
                                // An empty later page ends loading and refreshes the list so the
                                // adapter can drop its loading state.
                                commentsRecyclerView.loadingCompeleted = true;
                                commentsRecyclerView.setMoreDataAvailable(false);
                                commentsRecyclerView.notifyDataSetChanged();
                            }
                        }
                    }
                }
                if(dialog!=null)
                    dialog.dismiss();
            }
        }
    }

    /**
     * Asks the server whether this user may do the activity. AnswerData holds a numeric status in
     * which 0 starts SubmitActivityResult; any other status shows an alert whose message is the
     * server's ExceptionData.
     */
    public class GetActivityStatus extends AsyncTask<String, Void, ResponseAnswer> {

        private ProgressDialog dialog;
        private final OkHttpClient client1 = new OkHttpClient();

        String activityId;
        String userId;

        /**
         * result holds the status decoded from AnswerData in onPostExecute.
         */
        public int result;
        public String resultdesc;

        public GetActivityStatus(String activityId, String userId) {
            this.activityId = activityId;
            this.userId = userId;
        }

        @Override
        protected ResponseAnswer doInBackground(String... serviceName) {
            Request.Builder builder1 = new Request.Builder();
            // Built as service/activityId/userId, with servicename4 passed in through execute.
            builder1.url(getString(R.string.myServerAddressForServiceCall) + serviceName[0] + "/" + activityId + "/" + userId);

            Request request1 = builder1.build();
            try {
                if (!isConnected())
                    responseAnswer4 = null;
                else {
                    try {
                        Response response1 = client1.newCall(request1).execute();

                        if (!response1.isSuccessful()) {
                            response1.close();
                            throw new IOException("Unexpected code " + response1);
                        }

                        byte[] responseBytes = response1.body().bytes();
                        System.out.println(responseBytes);

                        Gson gson1 = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                        InputStreamReader reader1 = new InputStreamReader(new ByteArrayInputStream(responseBytes));

                        responseAnswer4 = gson1.fromJson(reader1, ResponseAnswer.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer4 = new ResponseAnswer(e, "خطا");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer4;
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            // The progress dialog is closed first, so the error dialogs and alerts below appear
            // without it.
            this.dialog.dismiss();
            if (responseAnswer4 == null) {
                new CustomErrorDialog().showDialog(Activity_QuestionAnswer_Detail.this, "خطا در برقراری ارتباط با سرور");
            }
            if (responseAnswer4 != null && responseAnswer4.getAnswerData() instanceof Exception) {
                new CustomErrorDialog().showDialog(Activity_QuestionAnswer_Detail.this, "خطا در برقراری ارتباط با سرور");
            } else if (responseAnswer4 != null && responseAnswer4.getAnswerData() != null) {
                if (responseAnswer4.getAnswerResult() == 10) {
                    // Gson reads an untyped JSON number as a Double, so AnswerData prints as e.g.
                    // "3.0"; Double.valueOf(...).intValue() turns that into 3.
                    this.result = Double.valueOf(responseAnswer4.AnswerData.toString()).intValue();
                    this.dialog.dismiss();
                    // 0 means the activity can be done; any other status shows the alert
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity_QuestionAnswer_Detail.this);
                    alertDialogBuilder.setMessage(responseAnswer4.getExceptionData());
                    alertDialogBuilder.setTitle("فعالیت قابل انجام نمی باشد!");
                    alertDialogBuilder.setPositiveButton("باشه",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // The answer model is serialized only now, so assignAsnwer must have stored
                    // the answer before activityStatus was called.
                    if (this.result == 0) {
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        activity_QuestionAnswerJson = gson.toJson(activity_QuestionAnswer);
                        // Same campaign id choice as in ValidateTokenTask: the first campaign's
                        // relation id unless it equals the all-zero GUID, otherwise the activity's
                        // own.
                        String CampaignId = activity.campaigns.size() > 0 ?
                                (activity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000") == false ?
                                        activity.campaigns.get(0).activityCampaignRelationId : activity.activityCampaignRelationId) :
                                activity.activityCampaignRelationId;
                        // When logged in, the user id is sent in the token field of the submit
                        // request; otherwise the literal string "null" is sent.
                        if(isLoggedIn) {
                            submitActivityResult = new SubmitActivityResult(user.getUserId(), activity, CampaignId, activity.firstSponser(), 1, activity_QuestionAnswerJson);
                        } else {
                            submitActivityResult = new SubmitActivityResult("null", activity, CampaignId, activity.firstSponser(), 1, activity_QuestionAnswerJson);
                        }
                        Handler handlerC = new Handler();
                        // The submit task is started from a posted message on the main thread,
                        // after this onPostExecute returns.
                        handlerC.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                submitActivityResult.execute(servicename2);
                            }
                        }, 1);
                    } else {
                        // show the alert
                        alertDialogBuilder.show();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            super.onPreExecute();
            // Progress dialog shown while the status is requested; onPostExecute dismisses it
            // before showing any result.
            dialog = new ProgressDialog(Activity_QuestionAnswer_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
    }
}
