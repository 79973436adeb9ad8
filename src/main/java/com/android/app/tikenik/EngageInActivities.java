/*
 * Fragment that shows the user's activities list, taken either from a JSON cache in the "MyPref"
 * shared preferences or from the server. onCreateView reads the login flag, the last update time
 * and the cached JSON. It then either starts GetEngageInActivitiesData or parses the cache
 * straight into engageInActivitiesData and calls populateData1. Each successful server load
 * rewrites the cache and the timestamp, so later opens within five minutes skip the network. The
 * two other tasks form a separate chain: the campaigns task, on a list answer, starts the
 * sorted-activities task, which ends in populateData. All three tasks write the shared
 * responseAnswer field.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForActivitiesListRecycleView;
import com.android.app.tikenik.CustomArrayAdapters.TempCampaignIntroSlideShowAdapter;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.ActivitiesListRow;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.EngageInActivitiesData;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EngageInActivities extends Fragment {

    /**
     * Endpoint names that are appended to the server address string resource; url and url1 belong
     * to the campaigns-then-sorted-activities chain.
     */
    String url = "getActiveCampaignsWithActivities";
    String url1 = "getSortedActivitiesList";

    /**
     * Endpoint used both for the first load and for every swipe-to-refresh.
     */
    String url2 ="getEngageInActivitiesData4";

    GetCampaignsWithActivitiesTask getCampaignsWithActivitiesTask;
    GetSortedActivitiesTask getSortedActivitiesTask;
    GetEngageInActivitiesData getEngageInActivitiesData;

    /**
     * Set from the cache or from a server answer; populateData1 dereferences it, so it is only
     * called after a non-null check.
     */
    EngageInActivitiesData engageInActivitiesData;

    public Campaign[] allCampaigns;
    public ActivitiesListRow[] allActivities;

    public RelativeLayout mytempCampaigns;

    User user;

    /**
     * Each task's doInBackground stores its result here and returns it, so a path that assigns
     * nothing returns whatever an earlier task left.
     */
    public ResponseAnswer responseAnswer;
    public ResponseAnswer responseAnswer1;
    public ResponseAnswer responseAnswer2;

    public ArrayList<Campaign> tempCampaignsArrayList;
    public ArrayList<Campaign> allCampaignsArrayList;

    RecyclerView tempCampaignsList;
    RecyclerView allCampaignsList;
    RecyclerView allActivitiesList;
    ViewPager mViewPager;
    CirclePageIndicator indicator;

    public SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * shared preferences
     */
    SharedPreferences prefs;

    public String engageInActivitiesDataJson;
    /**
     * Seconds since the epoch, not milliseconds, matching the currentTimeMillis()/1000
     * comparisons.
     */
    public long lastUpdateTime=0;
    boolean isLoggedIn;
    /**
     * Read with a default of true, so a fresh install forces one server load whatever
     * lastUpdateTime holds.
     */
    boolean EngageFirstTime;

    public EngageInActivities() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rView = inflater.inflate(R.layout.fragment_engage_inactivities, container, false);
        mViewPager = rView.findViewById(R.id.introPager);
        indicator = rView.findViewById(R.id.IntroIndicator);
        // shared preferences
        prefs = this.getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        lastUpdateTime = prefs.getLong("lastUpdateTime", 0);

        // An empty string means nothing has been cached yet, and the cached branch then shows
        // nothing.
        engageInActivitiesDataJson = prefs.getString("engageInActivitiesDataJson","");
        EngageFirstTime = prefs.getBoolean("EngageFirstTime",true);
        

        allCampaignsList= rView.findViewById(R.id.campaignsListSlideRV);
        allActivitiesList=rView.findViewById(R.id.activitiesListGridRV);

        mytempCampaigns=rView.findViewById(R.id.TempcampaignRL);
        mSwipeRefreshLayout=rView.findViewById(R.id.swiperefresh_items);

        getEngageInActivitiesData=new GetEngageInActivitiesData(); // task that loads the engage-in-activities data
        // checking for times that past from last update
        long currentTime = System.currentTimeMillis()/1000;
        // The cache expires after 300 seconds; for example, with lastUpdateTime 1000 and now 1250
        // the gap is 250 and the cache is used, while at 1400 the gap is 400 and the server is
        // called.
        if ((currentTime - lastUpdateTime)>300 || EngageFirstTime)
        {
            // The flag is cleared before the load starts, so even a failed first load leaves later
            // opens governed by the time rule alone.
            if (EngageFirstTime)
            {
                EngageFirstTime=false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("EngageFirstTime", EngageFirstTime);
                editor.apply();
            }
            // getting data from server
            final Handler handler = new Handler();
            // Posting defers execute, and with it the progress dialog, to a later pass of this
            // thread's message loop, after onCreateView has returned the view.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getEngageInActivitiesData.execute(url2);
                }
            }, 1);
        }
        else
        {
            // using the data cached in shared preferences
            if(!engageInActivitiesDataJson.equals(""))
            {
                // Same Gson setup as the tasks, so the date format matches the JSON they cached.
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                engageInActivitiesData = gson.fromJson(engageInActivitiesDataJson,EngageInActivitiesData.class);
                // The cache can parse to null, for example when it holds the literal JSON null,
                // and populateData1 would then fail on the null data.
                if(engageInActivitiesData != null) {
                    populateData1();
                }

            }

        }

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A fresh task is built because an AsyncTask instance can be executed only
                        // once and a second execute on it throws.
                        getEngageInActivitiesData = null;
                        getEngageInActivitiesData=new GetEngageInActivitiesData();
                        // reload data from server after a short delay
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getEngageInActivitiesData.execute(url2);
                            }
                        }, 1);

                        // The swipe spinner is stopped at once; the task's modal progress dialog
                        // shows the load instead.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        return rView;
    }

    /**
     * Returns true only when an active network exists, is connected and is Wi-Fi or mobile; any
     * other network type counts as offline.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager cm = (ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.isConnected())
            {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    return true;
            }
        }
        return false;
    }

    /**
     * Loads the whole activities screen in one request, caches the answer's data and fills the
     * list; a modal dialog blocks the screen until onPostExecute dismisses it.
     */
    public class GetEngageInActivitiesData extends AsyncTask<String,Void,ResponseAnswer>
    {
        private ProgressDialog dialog;

        /**
         * Replaced in doInBackground by a client with longer timeouts, so this default client
         * sends no request.
         */
        private OkHttpClient client2= new OkHttpClient();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(EngageInActivities.this.getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try {

                // When offline, the NetworkError screen starts and no request is made, so null is
                // returned and nothing is cached.
                if (!isConnected())
                {
                    Intent mIntent = new Intent(EngageInActivities.this.getContext(), NetworkError.class);
                    startActivity(mIntent);
                    return null;
                } else
                    {

                    // Allows up to 120 seconds each to connect, send and read.
                    OkHttpClient.Builder builder2 = new OkHttpClient.Builder();
                    builder2.connectTimeout(120, TimeUnit.SECONDS);
                    builder2.writeTimeout(120, TimeUnit.SECONDS);
                    builder2.readTimeout(120, TimeUnit.SECONDS);
                    client2 = builder2.build();

                    Request.Builder b2 = new Request.Builder();
                    // The URL is the server address resource with the endpoint name appended
                    // directly, so the resource must end in whatever separator the endpoint needs.
                    b2.url(EngageInActivities.this.getContext().getString(R.string.myServerAddressForServiceCall) + params[0]);
                    Request r2 = b2.build();


                    try {
                        Response response = client2.newCall(r2).execute();

                        // Turning an HTTP error status into an exception routes it into the catch
                        // below, where it becomes an error answer.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }

                        // The whole body is read into memory before parsing.
                        byte[] data = response.body().bytes();
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        Reader reader = new InputStreamReader(new ByteArrayInputStream(data));
                        responseAnswer = gson.fromJson(reader, ResponseAnswer.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The wrapped exception is what onPostExecute later finds as the answer
                        // data, and it then opens the network error screen.
                        responseAnswer = new ResponseAnswer(e,"خطا");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return responseAnswer;
        }

        @Override
        protected void onPostExecute(ResponseAnswer w) {
            super.onPostExecute(w);
            // Once the fragment is detached there is no context for prefs or views, so only the
            // dialog is closed.
            if (EngageInActivities.this.getContext() == null) {
                dialog.dismiss();
                return;
            }
            {
                if (w!=null && w.getAnswerData() instanceof Exception )
                    {
                        Intent mIntent = new Intent(EngageInActivities.this.getContext(), NetworkError.class);
                        startActivity(mIntent);
                    }
                else if (w != null && w.AnswerResult == 10)
                {
                    Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    // AnswerData arrives as Gson's generic structure, so it is written back to
                    // JSON and parsed again into the typed class.
                    String jsonStringResult = gson.toJson(w.AnswerData);
                    engageInActivitiesData = gson.fromJson(jsonStringResult,EngageInActivitiesData.class);
                     // save lastUpdateTime an engageInActivitiesDataJson
                    lastUpdateTime = System.currentTimeMillis()/1000;
                    prefs = EngageInActivities.this.getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("lastUpdateTime", lastUpdateTime);
                    // Only AnswerData's JSON is cached, the same shape that the cached branch in
                    // onCreateView parses into EngageInActivitiesData.
                    editor.putString("engageInActivitiesDataJson",jsonStringResult);
                    editor.apply();
                    if(engageInActivitiesData != null)
                    {
                        populateData1();
                    }

                }

            }
            dialog.dismiss();
        }




    }

    /**
     * Called by GetSortedActivitiesTask; it shows the temporary-campaign slideshow when there is
     * at least one temporary campaign and hides its container otherwise.
     */
    public void populateData()
    {

        // Requires tempCampaignsArrayList to be non-null, and in this class only populateData1
        // assigns it.
        if (tempCampaignsArrayList.size() > 0)
            {
            mViewPager.setAdapter(new TempCampaignIntroSlideShowAdapter(getContext(),tempCampaignsArrayList));
            indicator.setViewPager(mViewPager);
            }
        else
            {
            mytempCampaigns.setVisibility(View.GONE);
            }

        // Sets only a layout manager on the activities list; the adapter comes from populateData1.
        CustomLinearLayoutManager layoutManager= new CustomLinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        layoutManager.setReverseLayout(false);

        allActivitiesList.setLayoutManager(layoutManager);

    }

    /**
     * Copies the campaign lists out of engageInActivitiesData, then hands the whole data object to
     * the activities adapter and sets a vertical, non-reversed layout.
     */
    public void populateData1()
    {

        // setting allCampaigns and tempCampaigns
        allCampaignsArrayList=engageInActivitiesData.AllCampaigns;
        tempCampaignsArrayList=engageInActivitiesData.TempCampaigns;


        CustomLinearLayoutManager layoutManager= new CustomLinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        layoutManager.setReverseLayout(false);

        CustomAdapterForActivitiesListRecycleView customAdapterForActivitiesListRecycleView = new CustomAdapterForActivitiesListRecycleView(this.getContext(), engageInActivitiesData);

        allActivitiesList.setAdapter(customAdapterForActivitiesListRecycleView);

        allActivitiesList.setLayoutManager(layoutManager);

    }

    /**
     * Requests the sorted activities list into allActivities and ends by calling populateData; the
     * campaigns task starts it with url1.
     */
    public class GetSortedActivitiesTask extends AsyncTask<String,Void,ResponseAnswer>
    {
        private ProgressDialog dialog;

        private OkHttpClient client2= new OkHttpClient();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(EngageInActivities.this.getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {

            try {

                // check for network connection
                if (!isConnected())
                {
                    Intent mIntent = new Intent(EngageInActivities.this.getContext(), NetworkError.class);
                    startActivity(mIntent);

                } else {

                    OkHttpClient.Builder builder2 = new OkHttpClient.Builder();
                    builder2.connectTimeout(120, TimeUnit.SECONDS);
                    builder2.writeTimeout(120, TimeUnit.SECONDS);
                    builder2.readTimeout(120, TimeUnit.SECONDS);
                    client2 = builder2.build();

                    Request.Builder b2 = new Request.Builder();
                    // This endpoint gets "/all" appended, unlike the one-request load.
                    b2.url(EngageInActivities.this.getContext().getString(R.string.myServerAddressForServiceCall) + params[0] + "/all");
                    Request r2 = b2.build();

                    try {
                        Response response = client2.newCall(r2).execute();

                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }

                        byte[] data = response.body().bytes();
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        Reader reader = new InputStreamReader(new ByteArrayInputStream(data));
                        responseAnswer = gson.fromJson(reader, ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer = new ResponseAnswer(e, "خطا");

                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseAnswer;
        }


        @Override
        protected void onPostExecute(ResponseAnswer w) {
            super.onPostExecute(w);
            {
                if (w!=null && w.getAnswerData() instanceof Exception )
                {
                    Intent mIntent = new Intent(EngageInActivities.this.getContext(), NetworkError.class);
                    startActivity(mIntent);

                }
                else if (w != null && w.AnswerData instanceof ArrayList<?> )
                {
                    Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    String jsonStringResult = gson.toJson(w.AnswerData);
                    // The list is re-serialized and parsed as an array of ActivitiesListRow, the
                    // same round trip the main load uses.
                    allActivities = gson.fromJson(jsonStringResult,ActivitiesListRow[].class);

                    populateData();
                }

            }
            dialog.dismiss();
        }

    }

    /**
     * First step of the campaigns chain: it loads all active campaigns into allCampaigns, then
     * starts GetSortedActivitiesTask.
     */
    public class GetCampaignsWithActivitiesTask extends AsyncTask<String,Void,ResponseAnswer>
    {
        private ProgressDialog dialog;

        private OkHttpClient client2= new OkHttpClient();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(EngageInActivities.this.getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {

            try {

                // check for network connection
                if (!isConnected())
                {
                    Intent mIntent = new Intent(EngageInActivities.this.getContext(), NetworkError.class);
                    startActivity(mIntent);

                } else {

                    OkHttpClient.Builder builder2 = new OkHttpClient.Builder();
                    // Uses 60-second timeouts, half those of the other two tasks.
                    builder2.connectTimeout(60, TimeUnit.SECONDS);
                    builder2.writeTimeout(60, TimeUnit.SECONDS);
                    builder2.readTimeout(60, TimeUnit.SECONDS);
                    client2 = builder2.build();

                    Request.Builder b2 = new Request.Builder();
                    b2.url(EngageInActivities.this.getContext().getString(R.string.myServerAddressForServiceCall) + params[0] + "/all");
                    Request r2 = b2.build();

                    try {
                        Response response = client2.newCall(r2).execute();

                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }

                        byte[] data = response.body().bytes();
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        Reader reader = new InputStreamReader(new ByteArrayInputStream(data));
                        responseAnswer = gson.fromJson(reader, ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer = new ResponseAnswer(e, "خطا");

                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseAnswer;
        }


        @Override
        protected void onPostExecute(ResponseAnswer w) {
            super.onPostExecute(w);
            {
                if (w!=null && w.getAnswerData() instanceof Exception )
                {
                    Intent mIntent = new Intent(EngageInActivities.this.getContext(), NetworkError.class);
                    startActivity(mIntent);

                }
                else if (w != null && w.AnswerData instanceof ArrayList<?> )
                {
                    Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    String jsonStringResult = gson.toJson(w.AnswerData);
                    allCampaigns = gson.fromJson(jsonStringResult,Campaign[].class);
                    // next, load the sorted activities
                    getSortedActivitiesTask = new GetSortedActivitiesTask();
                    getSortedActivitiesTask.execute(url1);
                }

            }

            // This dialog closes as soon as the next task's own dialog has been shown.
            dialog.dismiss();
        }

    }



}
