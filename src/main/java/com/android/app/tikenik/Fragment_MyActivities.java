/*
 * Shows a user's activity history as a paged list, fetching one page at a time from the server
 * with an AsyncTask and adding it to a RecyclerView adapter. onCreate takes the user from the
 * intent and starts page 0. After that, the adapter's load-more callback increments myPageIndex
 * and calls loadNextDataFromApi, which runs a fresh GetUserHistoryTask for that page. Each task's
 * doInBackground stores the parsed reply in the activity's shared responseAnswer field, and
 * onPostExecute reads that field. The first successful page builds the adapter, and later pages
 * are inserted at index * 20, which assumes full pages of 20 items.
 */
package com.android.app.tikenik;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForUserHistoryActivities;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.ActivityHistory;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Fragment_MyActivities extends AppCompatActivity {

    String listJson;
    RecyclerView myactivities;
    ResponseAnswer responseAnswer;
    User user;
    ActivityHistory[] history;
    User mainUser;
    boolean isLoggedIn;
    boolean firstTime;
    GetUserHistoryTask mAuthTask;
    /**
     * Path segment of the request URL. doInBackground reads this field and ignores the argument
     * passed to execute.
     */
    String servicename = "getUserHistoryByIndex";
    CustomArrayAdapterForUserHistoryActivities customArrayAdapterForUserHistoryActivities;
    CustomLinearLayoutManager layoutManager;

    /**
     * Zero-based number of the last page requested. The load-more callback increments it before
     * each further fetch, so the second request asks for page 1.
     */
    public int myPageIndex = 0;
    /**
     * Stays true until the first non-null page arrives. It decides between creating the adapter
     * and layout manager and inserting into the existing adapter's list.
     */
    public boolean isFirstLoad = true;
    long lastUpdateTime = 0;

    SharedPreferences prefs;
    Toolbar toolbar;
    TextView toolbarTitle;
    ImageView back_button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_myactivities);
        prefs = this.getSharedPreferences("MyPref",MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn",false);
        lastUpdateTime = prefs.getLong("lastUpdateTime",0);
        firstTime = prefs.getBoolean("firstTime",true);
        listJson = prefs.getString("myActivities","");
        myactivities = (RecyclerView)findViewById(R.id.myActivitiesList);
        toolbar = (Toolbar)findViewById(R.id.toolbar_top);
        toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("سوابق فعالیت ها");
        back_button = (ImageView) toolbar.findViewById(R.id.back_button);
        back_button.getDrawable().setColorFilter(getResources().getColor(R.color.arianGray), PorterDuff.Mode.SRC_ATOP);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The user whose history is listed comes from the intent extra. Without it the activity
        // finishes, and the null check below keeps any request from starting.
        user = (User)getIntent().getSerializableExtra("user");
        if(user == null){
            finish();
        }
        // The signed-in user is read separately from the JSON saved in preferences under
        // "userString", and is left null when nothing is stored.
        String userJson = prefs.getString("userString",null);
        if(userJson != null){
            Gson gsonData = new GsonBuilder().serializeNulls().create();
            mainUser = gsonData.fromJson(userJson,User.class);
        }
        if(user != null){
            // Page 0 is requested first. The handler posts execute with a 1 ms delay, so it runs
            // on the main thread after onCreate has returned.
            mAuthTask = new GetUserHistoryTask(0);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAuthTask.execute(servicename);
                }
            }, 1);
        }
    }

    /**
     * Called from the adapter's load-more callback with the page number to fetch. It makes a new
     * task because an AsyncTask instance can execute only once, and it posts execute to run as a
     * later main-thread message.
     */
    public void loadNextDataFromApi(int index){
        mAuthTask = new GetUserHistoryTask(index);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAuthTask.execute(servicename);
            }
        }, 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Returns true only when there is an active, connected network whose type is Wi-Fi or mobile.
     * Any other type, or no network at all, gives false.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
        {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) return true;
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) return true;
        }
        return false;
    }

    /**
     * Fetches one page of the user's activity history from the server
     * and adds it to the list.
     */
    public class GetUserHistoryTask extends AsyncTask<String,Void,ResponseAnswer> {
        AlertDialog.Builder builder;
        private ProgressDialog dialog;
        private OkHttpClient client = new OkHttpClient();
        String mPhone;
        String mName;
        /**
         * Page number sent as the last URL path segment, also used to compute the insert position
         * index * 20 for later pages.
         */
        public int index;

        GetUserHistoryTask(int index){
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            dialog = new ProgressDialog(Fragment_MyActivities.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(final ResponseAnswer users) {
            super.onPostExecute(users);
            // A null field means doInBackground found no connection. The dialog's positive button
            // restarts this activity with the same user extra and finishes the current one, so the
            // load begins again from page 0.
            if(responseAnswer == null){
                dialog.dismiss();
                builder = new AlertDialog.Builder(Fragment_MyActivities.this);
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Fragment_MyActivities.this,Fragment_MyActivities.class);
                        i.putExtra("user", user);
                        startActivity(i);
                        finish();
                    }
                });
                final Dialog errorDialog = builder.create();
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.show();
            }
            // An Exception payload comes from the IOException handler in doInBackground, including
            // non-success HTTP statuses. It gets the same restart dialog.
            if(responseAnswer != null && responseAnswer.getAnswerData() instanceof Exception){
                dialog.dismiss();
                builder = new AlertDialog.Builder(Fragment_MyActivities.this);
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Fragment_MyActivities.this,Fragment_MyActivities.class);
                        i.putExtra("user", user);
                        startActivity(i);
                        finish();
                    }
                });
                final Dialog errorDialog = builder.create();
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.show();
            }
            else if (responseAnswer != null && responseAnswer.AnswerData != null){
                // Only result code 10 is handled as success. Any other code leaves the list
                // unchanged, and the progress dialog is just dismissed at the end.
                if (responseAnswer.getAnswerResult() == 10){
                    // AnswerData holds Gson's generic parse of the reply. Serializing it back to
                    // JSON and parsing it again, with the "yyyy-MM-dd HH:mm:ss" date format, gives
                    // typed ActivityHistory objects.
                    Gson gsonData = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    String json = gsonData.toJson(responseAnswer.AnswerData);
                    history = gsonData.fromJson(json,ActivityHistory[].class);
                    if(history != null) {
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            layoutManager =
                                    new CustomLinearLayoutManager(Fragment_MyActivities.this,
                                            LinearLayoutManager.VERTICAL, false);
                            customArrayAdapterForUserHistoryActivities =
                                    new CustomArrayAdapterForUserHistoryActivities(
                                            Fragment_MyActivities.this,
                                            new ArrayList<ActivityHistory>(Arrays.asList(history)), 0);
                            myactivities.setLayoutManager(layoutManager);
                            // A page shorter than 20 items is taken as the last one. For example,
                            // 20 items keep load-more on, while 7 items or an empty page turn it
                            // off.
                            if (history.length > 0) {
                                if(history.length<20) {
                                    customArrayAdapterForUserHistoryActivities.loadingCompeleted = true;
                                    customArrayAdapterForUserHistoryActivities.setMoreDataAvailable(false);
                                }
                                else{
                                    customArrayAdapterForUserHistoryActivities.loadingCompeleted = false;
                                    customArrayAdapterForUserHistoryActivities.setMoreDataAvailable(true);
                                }
                            } else {
                                customArrayAdapterForUserHistoryActivities.loadingCompeleted = true;
                                customArrayAdapterForUserHistoryActivities.setMoreDataAvailable(false);
                            }
                            // Load More
                            customArrayAdapterForUserHistoryActivities.setLoadMoreListener(new CustomArrayAdapterForUserHistoryActivities.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // The page increment and fetch are posted to the
                                    // RecyclerView's queue, so they run as a later main-thread
                                    // message instead of inside the adapter's callback.
                                    myactivities.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            myPageIndex++;
                                            loadNextDataFromApi(myPageIndex);
                                        }
                                    });
                                }
                            });
                            myactivities.setAdapter(customArrayAdapterForUserHistoryActivities);
                        } else {
                            if (history.length > 0) {
                                // Rows go in at index * 20, so page 2 lands at position 40. That
                                // equals the current list size only when every earlier page held
                                // 20 items. notifyItemRangeInserted then reports exactly
                                // history.length new rows at that position.
                                customArrayAdapterForUserHistoryActivities.list.addAll(index * 20, new ArrayList<ActivityHistory>(Arrays.asList(history)));
                                customArrayAdapterForUserHistoryActivities.notifyItemRangeInserted(index * 20, history.length);
                                customArrayAdapterForUserHistoryActivities.notifyDataChanged();
                                if(history.length<20){
                                    customArrayAdapterForUserHistoryActivities.loadingCompeleted = true;
                                    customArrayAdapterForUserHistoryActivities.setMoreDataAvailable(false);
                                }
                                else{
                                    customArrayAdapterForUserHistoryActivities.loadingCompeleted = false;
                                    customArrayAdapterForUserHistoryActivities.setMoreDataAvailable(true);
                                }
                            } else {
                                // An empty later page ends loading and refreshes the whole list,
                                // so the adapter can update its load-more state.
                                customArrayAdapterForUserHistoryActivities.loadingCompeleted = true;
                                customArrayAdapterForUserHistoryActivities.setMoreDataAvailable(false);
                                customArrayAdapterForUserHistoryActivities.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
            // This final dismiss covers the success path and unhandled result codes. On the error
            // paths the dialog is already dismissed, and dismissing again has no effect.
            if(dialog!=null) dialog.dismiss();
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected ResponseAnswer doInBackground(String... serviceNames) {
            // Each task builds a new client with 120-second connect, write and read timeouts,
            // replacing the default client created with the field.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            client = builder.build();
            // The URL is the server base string resource followed by servicename, the user id and
            // the page index. For page 3 it ends in "getUserHistoryByIndex/" + id + "/3".
            Request.Builder builderReq = new Request.Builder().url((getString(R.string.myServerAddressForServiceCall)) + servicename + "/" + user.getUserId() + "/" + this.index);
            Request r = builderReq.build();
            try {
                boolean isConnected = isConnected();

                // When offline the field is set to null, which onPostExecute turns into the
                // restart dialog.
                if(isConnected == false){
                    responseAnswer = null;
                }else {
                    Response response = client.newCall(r).execute();

                    // A non-success status is thrown as an IOException. The catch below then wraps
                    // it in a ResponseAnswer whose data is the exception.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    // The whole body is read into memory before Gson parses it into a
                    // ResponseAnswer.
                    InputStream is = new ByteArrayInputStream(response.body().bytes());
                    responseAnswer = gson.fromJson(new InputStreamReader(is), ResponseAnswer.class);

                }
            } catch (IOException e) {
                e.printStackTrace();
                responseAnswer = new ResponseAnswer(e,"خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return responseAnswer;
        }
    }

}
