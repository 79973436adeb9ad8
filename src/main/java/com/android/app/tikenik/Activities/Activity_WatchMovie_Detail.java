/*
 * Shows one watch-a-video task passed in as an ActivityItem intent extra: its name, score,
 * campaign, images, sponsor logo, a VideoView for the clip and an HTML description. It then lets a
 * logged-in user claim the task. onCreate reads the login state and user from shared preferences,
 * then parses the item's AdditionalData JSON into an Activity_WatchMovie that supplies the clip
 * URL and the required watch time. Pressing the tik button after enough playback runs
 * GetActivityStatus; a status of 0 chains into SubmitActivityResult, which on success opens
 * Activity_Share_WatchMovie with the returned result id. ValidateTokenTask is another chain step
 * that submits after a token check. The tasks share the outer response fields, token,
 * activity_watchMovie and activity_watchMovieJson, and make network calls off the main thread only
 * when isConnected allows.
 */
package com.android.app.tikenik.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.ExceptionActivity;
import com.android.app.tikenik.Models.ActivityBusinessRelationItem;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ActivityPostRequest;
import com.android.app.tikenik.Models.Activity_WatchMovie;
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
 This class binds views to the fields, displays the data and handles all of the user interaction
 for a watch-movie activity.
 * */
public class  Activity_WatchMovie_Detail extends AppCompatActivity{
    /*################################### DATA FIELDS ######################################*/
    ActivityItem activity;
    /*################################### VIEWS ############################################*/
    RelativeLayout tikRl,scoreRl;
    ImageView back, ActivityPic,screenshot, play, SponserLogo, share;
    TextView Desc, Score, ActivityName,campaignName;
    VideoView movie;
    /**
     * Becomes true when playback completes or when the tik button finds the playback position past
     * the required watch time.
     */
    boolean videoIsWatched = false;
    WebView movieDesc;
    MediaController mc;
    /*##################################### FLAGS #####################################*/
    boolean isLoggedIn;
    /**
     * Taken from the "tab" intent extra, defaulting to 0.
     */
    int tab = 0;
    /*##################################### USER DATA FIELDS ####################################*/
    SharedPreferences prefs;
    /**
     * Session token from preferences; ValidateTokenTask overwrites it with the token returned by
     * the server.
     */
    String tokken;
    /**
     * Restored from the JSON in preferences and only when one is stored, so it can stay null even
     * while isLoggedIn is true.
     */
    User user;
    /*##################################### TASKS AND CONSTANTS  ####################################*/

    public ValidateTokenTask validateTokenTask = null;
    /**
     * Each task writes its parsed answer into its own outer field and returns that same object, so
     * onPostExecute can read either the parameter or the field.
     */
    public ResponseAnswer responseAnswer1;
    public SubmitActivityResult submitActivityResult = null;
    public ResponseAnswer responseAnswer2;
    public GetActivityStatus getActivityStatus=null;
    public ResponseAnswer responseAnswer3;
    /**
     * Each service name is appended to the myServerAddressForServiceCall string resource to form
     * the endpoint URL.
     */
    public String servicename1 = "validateTokken";
    public String servicename2 = "SubmitActivityResult2";
    public String servicename3 = "getActivityStatus";
    /**
     * Parsed from the item's AdditionalData; it is null when that JSON is empty.
     */
    Activity_WatchMovie activity_watchMovie;
    /**
     * activity_watchMovie re-serialized just before a submit and sent as the request's jsonData.
     */
    String activity_watchMovieJson;

    /*##################################### METHODS ####################################*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityy_watchmovie_detail);

        // Private preferences file that holds the login flag, the serialized user and the token.
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        //Check if a user is already logged in
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);

            if (userString != null){
                user = new GsonBuilder().serializeNulls()
                        .create().fromJson(userString, User.class);
            }
            // Defaults to an empty string when no token is stored, so later URLs and requests get
            // "" rather than null.
            tokken = prefs.getString("userTokken", "");
        }
        // get activity from intent
          activity = (ActivityItem) getIntent().getSerializableExtra("activity");

        // if required data weren't delivered, finish
        if (activity == null) {
            // return to previous activity
            finish();
        }
        //Get activity tab
        tab=getIntent().getIntExtra("tab",0);
        // assign views
        ActivityPic = findViewById(R.id.campaignPic);
        // Views are looked up after setContentView, because before that call findViewById would
        // return null.
        ActivityName = findViewById(R.id.name1);
        SponserLogo = findViewById(R.id.sponserLogo);
        Score = findViewById(R.id.sum);
        Desc = findViewById(R.id.text);
        campaignName=findViewById(R.id.campaignType);
        movieDesc=findViewById(R.id.choose);
        movie = findViewById(R.id.videoView);
        play = findViewById(R.id.play);
        screenshot = findViewById(R.id.screenshot);
        tikRl = findViewById(R.id.tikRl);
        back = findViewById(R.id.back);
        share = findViewById(R.id.share);
        scoreRl=findViewById(R.id.scoreRl);
        // Functionality

        //Setting the name and description of the activity
        ActivityName.setText(activity.getActivityName());

        // A score of 0 hides the whole score row; any other value, for example 20, is shown as "20
        // نیکوین".
        if(activity.getActivityScore()==0)
        {
            scoreRl.setVisibility(View.GONE);
        }
        else
        {
            scoreRl.setVisibility(View.VISIBLE);
            Score.setText(activity.getActivityScore() + " نیکوین");
        }

        Desc.setText(activity.getActivityDescription());

        //Get campaign name if this activity has any
        if(activity.campaigns.size() >0 ) {
            campaignName.setText(activity.campaigns.get(0).getCampaignName());
        }
        else{
            campaignName.setText(activity.campaignName);
        }

        //Set Activity pic
        Picasso.with(this).load(getString(R.string.myServerAddress) + activity.getActivityImage())
                .placeholder(R.drawable.logo2_blackwhite1).into(ActivityPic);

        // Loads the same image again, resized to 300x180, as the still that covers the video until
        // play is pressed.
        Picasso.with(this).load(getString(R.string.myServerAddress) + activity.getActivityImage())
                .placeholder(R.drawable.logo2_blackwhite1).resize(300, 180).into(screenshot);

        //Set sponser logo
        if (activity.isHasSponsers()) {
            // Only the first sponsor's logo is shown; without sponsors the view is made INVISIBLE,
            // so it keeps its layout space.
            Picasso.with(this)
                    .load(getString(R.string.myServerAddress) + activity.getSponsers().get(0).getBusinessLogo())
                    .placeholder(R.drawable.logo2_blackwhite1).resize(50, 50).into(SponserLogo);
        } else SponserLogo.setVisibility(View.INVISIBLE);


        //Deserialize activity.additionalData of activity to the related object
        String Json = activity.AdditionalData;
        // The date format only affects date fields of the parsed object, and serializeNulls only
        // affects output written back with toJson.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // Video setup, the web description and, further down, the tik handler all exist only when
        // AdditionalData is present, so an item without it gets a screen whose tik button does
        // nothing.
        if (Json != null && !Json.isEmpty()) {

            activity_watchMovie = gson.fromJson(Json, Activity_WatchMovie.class);

            //Set Video
            Uri uri = Uri.parse(activity_watchMovie.movieURL);
            // Sets the clip URL but does not start playback; playback starts from the play button.
            movie.setVideoURI(uri);
            MediaController media_Controller = new MediaController(this);
            movie.setMediaController(media_Controller);
            movie.requestFocus();
            // Anchoring attaches the playback controls to the video view's position on screen.
            media_Controller.setAnchorView(movie);

            // Reaching the end marks the clip as watched and immediately restarts it, so playback
            // loops.
            movie.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    videoIsWatched = true;
                    movie.start();
                }
            });
            // Set the play button and screenshot action
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the play icon and the still image so the VideoView underneath becomes
                    // visible, then starts playback.
                    play.setVisibility(View.INVISIBLE);
                    screenshot.setVisibility(View.INVISIBLE);
                    movie.start();
                }
            });

            // JavaScript is enabled for the HTML description; setInitialScale(0) leaves the
            // initial zoom to the WebView, and overview mode zooms out to fit the content width.
            movieDesc.getSettings().setJavaScriptEnabled(true);
            movieDesc.setInitialScale(0);
            movieDesc.getSettings().setLoadWithOverviewMode(true);

            /*Loading the activity content as html content inside the WebView
             *and assigning custom fonts and styles. */
            String htmlContent = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;"
                    + "src: url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")}body {font-family: MyFont;"
                    + "font-size: medium;" + "text-align: justify;}</style></head><body><div style=\"direction:rtl\">" + activity.getActivityContent() + "</div></body></html>";
            // A null base URL loads the markup as given, with UTF-8 so non-Latin text is decoded
            // correctly.
            movieDesc.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        }

            /**
             * Back button action: Go back to the previous screen.
             * */
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes through the overridden onBackPressed below, which just finishes this
                    // screen.
                    onBackPressed();
                }
            });

            /**
             * Clicking on share button goes to Share Activity.
             * */
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Hands the whole ActivityItem to the share screen as the "activity" extra.
                    Intent share = new Intent(Activity_WatchMovie_Detail.this, ShareActivity.class);
                    share.putExtra("activity", activity);
                    startActivity(share);
                }
            });

        // Same condition as the setup block above, so activity_watchMovie is non-null whenever
        // this listener runs.
        if (Json != null && !Json.isEmpty()) {

            /**
             * tikRl is the tik button for watchMovies activities.
             * If enough of the video has been played, the trigger that says video
             * has been watched turns to true, after that the action continues with
             * the GetActivityStatus class.
             * */
            tikRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    movie.getDuration();

                    // check if the user has watched the video provided reqWatchTime from Owner
                    if (movie.getCurrentPosition() >= ((activity_watchMovie != null && activity_watchMovie.reqWatchTime > 0) ? activity_watchMovie.reqWatchTime : 5000)) {
                        videoIsWatched = true;

                        // Check if the video is watched
                        if (videoIsWatched) {

                            if (isLoggedIn) {
                                // Depends on user having been restored in onCreate, because
                                // user.userId is read here.
                                getActivityStatus = new GetActivityStatus(activity.ActivityId, user.userId);
                                // Posts the task's start to the main thread's message queue
                                // instead of starting it inside the click handler.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivityStatus.execute(servicename3);
                                    }
                                }, 1);
                            } else {
                                // Dialog shown to users who are not logged in; the status check is
                                // not run.
                                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_WatchMovie_Detail.this);
                                builder.setMessage("قبل از ثبت فعالیت در سیستم ورود یا ثبت نام کنید :)");
                                builder.setTitle("فعالیت قابل انجام نمی باشد!");
                                builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            }
                        }
                    } else {
                        // Alerting user to watch the required part of the video.
                        Toast.makeText(Activity_WatchMovie_Detail.this, "اول کلیپ رو ببینید بعد تیک بزنید :) ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    //backpressed
    @Override
    public void onBackPressed() {
        // Finishes this screen directly instead of using the default back behaviour.
        finish();
    }
    /**
     * Function to check network connection.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        // Returns true only when the active network is connected and is Wi-Fi or mobile; no
        // network and every other network type give false.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }
    /*####################### Services region ################################*/

    /**
     * to check tokken before the rest of process
     * it gets 3 parameters (mEmail , mPassword and mTokken) to send to WS and validate user
     * it will get the result value of validate to tells the rest of process which part need to be executed
     */

    public class ValidateTokenTask extends AsyncTask<String, Void, ResponseAnswer> {

        /**
         * action and the credential fields are set only through the constructor and read only when
         * building the URL.
         */
        public int action;
        String mEmail, mPassword;
        public String mTokken;
        /**
         * Each task instance builds its own OkHttpClient, and an AsyncTask instance can be
         * executed only once.
         */
        private final OkHttpClient client1 = new OkHttpClient();
        private ProgressDialog dialog;

        public ValidateTokenTask(String email, String password, String tokken) {
            mEmail = email;
            mPassword = password;
            mTokken = tokken;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {

            Request.Builder builder1 = new Request.Builder();

            // GET URL built as service base, service name, URL-encoded email, URL-encoded password
            // and then the raw token, joined by slashes.
            builder1.url(getString(R.string.myServerAddressForServiceCall) + servicename1 + "/" + Uri.encode(mEmail) + "/" + Uri.encode(mPassword) + "/" + mTokken);
            Request request1 = builder1.build();


            try {
                // When offline, responseAnswer1 is not assigned, so the task returns whatever the
                // field held before, possibly null.
                if (!isConnected()) {
                    Toast.makeText(Activity_WatchMovie_Detail.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                } else {
                    try {
                   /* here we get the response from ws
                   */


                        Response response1 = client1.newCall(request1).execute();
                        // A non-2xx status is turned into an IOException that the inner catch
                        // wraps into an error answer.
                        if (!response1.isSuccessful()) {
                            response1.close();
                            throw new IOException("Unexpected code " + response1);
                        }

                        // The body is read fully into memory and then parsed from a byte stream
                        // into a ResponseAnswer.
                        byte[] buffer = response1.body().bytes();
                        System.out.println(buffer);

                        Gson gson1 = new GsonBuilder()
                                .serializeNulls()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();


                        responseAnswer1 = gson1.fromJson(new InputStreamReader(new ByteArrayInputStream(buffer)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Wraps the exception in a ResponseAnswer; onPostExecute's first branch
                        // tests for answer data that is an Exception.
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
        protected void onPostExecute(ResponseAnswer responseAnswer) {

            // An exception answer opens ExceptionActivity; an answer result of 10 with non-null
            // data continues; any other answer leaves the screen unchanged.
            if (responseAnswer1 != null && responseAnswer1.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(Activity_WatchMovie_Detail.this, ExceptionActivity.class);
                startActivity(intent);
            } else if (responseAnswer1 != null && responseAnswer1.getAnswerData() != null && responseAnswer1.getAnswerResult() == 10) {
                // Stores the server's returned token in the outer tokken field, which the submit
                // below uses.
                tokken = (String) responseAnswer1.AnswerData;

                dialog.dismiss();

                Gson gson2 = new GsonBuilder()
                        .serializeNulls()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();

                // Re-serializes the parsed movie data so it travels with the submit request as
                // jsonData.
                activity_watchMovieJson = gson2.toJson(activity_watchMovie);

                // Uses the first campaign's relation id unless it equals the fixed constant string
                // compared here; with no campaigns, or with that constant, it uses the item's own
                // activityCampaignRelationId.
                String activityCampaignRelationId = (activity.campaigns.size() > 0) ? (!activity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000")) ? activity.campaigns.get(0).activityCampaignRelationId : activity.activityCampaignRelationId : activity.activityCampaignRelationId;
                // Passes sponsers.get(0) directly, so the item must carry at least one sponsor
                // here, and a fixed amount of 1.0.
                submitActivityResult = new SubmitActivityResult(tokken, activity, activityCampaignRelationId, activity.sponsers.get(0), 1.0, activity_watchMovieJson);
                submitActivityResult.execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            // Progress dialog shown on the main thread before the background call and dismissed in
            // onPostExecute's success branch.
            dialog = new ProgressDialog(Activity_WatchMovie_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
    }

    /**
     * it sends 7 values (tokken , activity id - activityCampaignRelationId , ActivityBusinessRelationId, advertisorId and DistanceFromAdv and ResultContent) to WS and registers a result for this user
     * it will get the result value of SubmitActivityResult to tell that this ws has executed sucessfully
     */
    public class SubmitActivityResult extends AsyncTask<String, Void, ResponseAnswer> {


        /**
         * Constructor copies of the submit inputs; these shadow the outer activity and tokken
         * fields inside this class.
         */
        String tokken, activityCampaignRelationId, json;
        ActivityItem activity;
        double distance;
        Campaign campaign;
        ActivityBusinessRelationItem sponser;

        private final OkHttpClient client1 = new OkHttpClient();
        private ProgressDialog dialog;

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
            // Builds the JSON body field by field; a missing sponsor or advertiser id is sent as
            // the literal string "null", and the amount 1.0 becomes "1.0".
            ActivityPostRequest postRequest = new ActivityPostRequest();
            postRequest.tokken = tokken;
            postRequest.ActivityId = activity.getActivityId();
            postRequest.ActivityBusinessRelationId = sponser == null ? "null" : sponser.getActivityBusinessRelationId();
            postRequest.ActivityCampaignRelationId = activityCampaignRelationId;
            postRequest.ActivityAmount = String.valueOf(distance);
            postRequest.AdvertiserId = (sponser == null || sponser.getAdvertiseId() == null) ? "null" : sponser.getAdvertiseId();
            postRequest.jsonData = json;
            Gson gson1 = new GsonBuilder()
                    .serializeNulls()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            // This local json shadows the json field, which was already copied into jsonData
            // above.
            String json = gson1.toJson(postRequest);
            // Sent as a POST with JSON content type to the service base plus servicename2.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            Request request = new Request.Builder()
                    .url(getString(R.string.myServerAddressForServiceCall) + servicename2)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            try {
                if (!isConnected()) {
                    // A null answer when offline is what triggers the connection-error dialog in
                    // onPostExecute.
                    responseAnswer2 = null;
                } else {
                    try {
                    /**
                    * Here the response from ws is get
                    * */
                       
                        Response response = client1.newCall(request).execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }

                        byte[] buffer = response.body().bytes();
                        System.out.println(buffer);

                        Gson gson = new GsonBuilder()
                                .serializeNulls()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();


                        responseAnswer2 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(buffer)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer2=new ResponseAnswer(e, "خطا");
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
        protected void onPostExecute(ResponseAnswer responseAnswer) {

            // Dismissed first so that every outcome below removes the progress dialog.
            dialog.dismiss();

            // With a null answer this dialog is shown, and the chain below also reaches its final
            // else and shows the failure toast.
            if(responseAnswer2 == null) {
                new CustomErrorDialog().showDialog(Activity_WatchMovie_Detail.this, "خطا در برقراری ارتباط با سرور");
            }

            // Exception answers show the answer's ExceptionData text in the error dialog.
            if(responseAnswer2 != null && responseAnswer2.getAnswerData() instanceof Exception) {
                new CustomErrorDialog().showDialog(Activity_WatchMovie_Detail.this, responseAnswer.ExceptionData);
            }
            else if(responseAnswer2 != null && responseAnswer2.getAnswerData()!= null && responseAnswer2.getAnswerResult() == 10) {
                // id of the registered result
                String resultId=(String) responseAnswer2.getAnswerData();

                // Display success message and go to the share screen
                Toast.makeText(Activity_WatchMovie_Detail.this, "ثبت فعالیت شما با موفقیت انجام شد.", Toast.LENGTH_LONG).show();
                // Opens the share-after-watching screen with the item, the parsed movie data and
                // the result id.
                Intent intent = new Intent(Activity_WatchMovie_Detail.this, Activity_Share_WatchMovie.class);
                intent.putExtra("activity",activity);
                intent.putExtra("activity_watchMovie",activity_watchMovie);
                intent.putExtra("resultId",resultId);
                startActivity(intent);

            }
            else {
                // Reached for a null answer, for any answer result other than 10, or for a result
                // of 10 with null data.
                Toast.makeText(Activity_WatchMovie_Detail.this, "خطا در ثبت فعالیت", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new ProgressDialog(Activity_WatchMovie_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
    }

    /**
     * This ws asks the server for this user's status on the activity; a result of 0 lets the result be submitted
     */
    public class GetActivityStatus extends AsyncTask<String, Void, ResponseAnswer>{

        /**
         * activityId and userId become the last two path segments of the status URL.
         */
        String activityId,userId;
        public int result;
        public String resultdesc;
        private final OkHttpClient client1 = new OkHttpClient();
        private ProgressDialog dialog;

        public GetActivityStatus(String activityId, String userId){
            this.activityId = activityId;
            this.userId = userId;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {

            Request.Builder builder1 = new Request.Builder();

            // params[0] is the service name supplied to execute, so the URL is base, service name,
            // activity id and user id.
            builder1.url(getString(R.string.myServerAddressForServiceCall) + params[0]+"/"+activityId+"/"+userId);
            Request request1 = builder1.build();


            try {
                if (!isConnected()) {
                    // Offline produces a null answer, which onPostExecute reports as a connection
                    // error.
                    responseAnswer3 = null;
                } else {

                    try {
                        /**
                        * Here the response from this WS is get
                        * */

                        Response response1 = client1.newCall(request1).execute();
                        if (!response1.isSuccessful()) {
                            response1.close();
                            throw new IOException("Unexpected code " + response1);
                        }

                        byte[] buffer = response1.body().bytes();
                        System.out.println(buffer);

                        Gson gson1 = new GsonBuilder()
                                .serializeNulls()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();

                        // Parsed the same way as the other tasks; a failure anywhere above becomes
                        // an exception answer in the catch.
                        responseAnswer3 = gson1.fromJson(new InputStreamReader(new ByteArrayInputStream(buffer)), ResponseAnswer.class);
                    } catch(Exception e) {
                        e.printStackTrace();
                        responseAnswer3=new ResponseAnswer(e, "خطا");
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
        protected void onPostExecute(ResponseAnswer responseAnswer) {

            dialog.dismiss();

            // A null answer and an exception answer both show the same connection-error message;
            // no other branch runs for them.
            if(responseAnswer3 == null) {
                new CustomErrorDialog().showDialog(Activity_WatchMovie_Detail.this, "خطا در برقراری ارتباط با سرور");
            }

            if (responseAnswer3 != null && responseAnswer3.getAnswerData() instanceof Exception) {
                new CustomErrorDialog().showDialog(Activity_WatchMovie_Detail.this, "خطا در برقراری ارتباط با سرور");
            } else if (responseAnswer3 != null && responseAnswer3.getAnswerData() != null && responseAnswer3.getAnswerResult() == 10) {


                // Gson stores a bare number in an Object field as a Double, so it goes through
                // toString and Double.valueOf; for example 0 arrives as 0.0, becomes "0.0" and
                // then the int 0.
                result = Double.valueOf(responseAnswer3.AnswerData.toString()).intValue();
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_WatchMovie_Detail.this);
                // The dialog text is the server's ExceptionData, and the dialog is shown only when
                // the status is not 0.
                builder.setMessage(responseAnswer3.getExceptionData());
                builder.setTitle("فعالیت قابل انجام نمی باشد!");
                builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // Status 0 means the result may be submitted; the campaign relation id is chosen
                // exactly as in ValidateTokenTask.
                if(result==0) {
                    Gson gson2 = new GsonBuilder()
                            .serializeNulls()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    activity_watchMovieJson = gson2.toJson(activity_watchMovie);
                    String activityCampaignRelationId = (activity.campaigns.size() > 0) ? (!activity.campaigns.get(0).activityCampaignRelationId.equals("00000000-0000-0000-0000-000000000000")) ? activity.campaigns.get(0).activityCampaignRelationId : activity.activityCampaignRelationId : activity.activityCampaignRelationId;
                    // The sponsor comes from firstSponser() instead of indexing the list, and
                    // SubmitActivityResult accepts a null sponsor.
                    ActivityBusinessRelationItem sponser = activity.firstSponser();
                    // With no login, the literal string "null" is sent as the token.
                    if (isLoggedIn)
                        submitActivityResult = new SubmitActivityResult(tokken, activity, activityCampaignRelationId, sponser, 1.0, activity_watchMovieJson);
                    else
                        submitActivityResult = new SubmitActivityResult("null", activity, activityCampaignRelationId, sponser, 1.0, activity_watchMovieJson);
                    // The submit is posted to the main thread's queue and run with servicename2,
                    // which doInBackground ignores in favour of its own URL.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            submitActivityResult.execute(servicename2);
                        }
                    }, 1 );
                }
                else {
                    builder.show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            // A new progress dialog is created for each run and dismissed at the start of
            // onPostExecute.
            dialog=new ProgressDialog(Activity_WatchMovie_Detail.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }
    }


}
