/*
 * Builds the home screen fragment and fills its activity-group list from a home-page payload that
 * is either fetched from the server or read back from a JSON string cached in the "MyPref" shared
 * preferences. onCreateView decides between the two by the age of the cached timestamp and a
 * first-launch flag; a fetch runs through the inner AsyncTask, whose onPostExecute caches the new
 * JSON and timestamp and then calls populateNewHomepageData. Pull-to-refresh starts a new task,
 * and onDestroyView cancels the current one and closes its progress dialog. The task shares the
 * fragment's prefs, responseAnswer, newHomePageData and lastUpdateTime fields.
 */
package com.android.app.tikenik;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForActivitiesGroupRecyclerView;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.ActivityGroup;
import com.android.app.tikenik.Models.NewHomePageData;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HomePageNewVersion extends Fragment{
    /**
     * lastUpdateTime is in seconds since the epoch, matching the stored "lastUpdateTime" value and
     * the five-minute check in onCreateView.
     */
    public long lastUpdateTimeForActivities=0 , lastUpdateTime=0;
    public boolean isDescExpanded=false, isFirstTimeDesc=true;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public ResponseAnswer responseAnswer ;
    public GetNewHomePageData getNewHomePageData;
    public ActivityGroup[] activityGroups;
    public NewHomePageData newHomePageData;
    public RelativeLayout badgeRL, leaderBoardRL, beforeLoginRL, afterLoginRL;
    public ImageView moreDesc,userImg,engageBadge,donateBadge,earthBadge,noCarBadge,levelBadge;
    public TextView userName,userPhone,register,login,levelName,levelStory,levelNikoin,levelNum,engageBadgeCount,donateBadgeCount,earthBadgeCount,noCarBadgeCount;
    public TextView nikoin,sakoo,needNikoin,nikoinNum,sakooNum;
    /**
     * newHomePageDataJson holds the cached payload from preferences; it is an empty string when
     * nothing has been cached yet.
     */
    public String newHomePageDataJson, activitiesJson;
    SharedPreferences prefs;
    boolean isLoggedIn,HomeFirstTime;
    User user;
    TextView userPelleNikoin;
    /**
     * Path segment appended to the server base address; the user id follows it after a slash.
     */
    String url="getNewHomePageData";
    FragmentTransaction ft;
    ProgressBar progressbar1;
    RecyclerView activitiesListRV;


    public HomePageNewVersion() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_homepage_newversion, container,false);
        // All reads here use the same "MyPref" keys that the task writes after a successful fetch.
        prefs = getContext().getSharedPreferences("MyPref",  Context.MODE_PRIVATE);
        isLoggedIn=prefs.getBoolean("isLoggedIn", false);
        lastUpdateTime=prefs.getLong("lastUpdateTime",0);
        newHomePageDataJson=prefs.getString("newHomePageDataJson", "");
        HomeFirstTime=prefs.getBoolean("HomeFirstTime",true);
        mSwipeRefreshLayout = v.findViewById(R.id.swiperefresh_items);
        if(isLoggedIn){
            String userString = prefs.getString("userString", null);
            if (userString != null)
                user= new GsonBuilder().serializeNulls().create().fromJson(userString, User.class);
        }
        activitiesListRV= v.findViewById(R.id.activityGoupListGridRV);

        // Logged-out users are sent to the server as the literal text "null" in the URL's user-id
        // segment.
        if(isLoggedIn)
            getNewHomePageData = new GetNewHomePageData(user.userId);
        else
            getNewHomePageData = new GetNewHomePageData("null");

        // Seconds, so it can be compared directly with lastUpdateTime; with no stored timestamp
        // the default 0 makes the difference large and forces a fetch.
        long currentTime = System.currentTimeMillis()/1000;

        // Reload from the server when the cached data is older than five minutes or on first launch
        if((currentTime-lastUpdateTime)> 5*60 || HomeFirstTime) {
            if (HomeFirstTime) {
                // The flag is saved as false before the fetch, so the forced fetch happens only
                // while the stored flag is still true.
                HomeFirstTime = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("HomeFirstTime", HomeFirstTime);
                editor.apply();
            }
            // Posting to the main-thread Handler delays execute until after onCreateView returns,
            // so onPreExecute shows its dialog once the view has been handed back.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getNewHomePageData.execute(url);
                }
            }, 1);
        }
       else if (!newHomePageDataJson.equals("")) {
            newHomePageData = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(newHomePageDataJson, NewHomePageData.class);
            populateNewHomepageData();
        }

        //On Pull Down on the itemsList
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An AsyncTask instance can run only once, so each refresh builds a new task and
                // replaces the field that onDestroyView cancels.
                getNewHomePageData = null;
                if(isLoggedIn)
                    getNewHomePageData = new GetNewHomePageData(user.userId);
                else
                    getNewHomePageData = new GetNewHomePageData("null");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getNewHomePageData.execute(url);

                    }
                }, 1);

                // last thing to do after pull-refresh is:
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling with true interrupts the background call, and dismissing the dialog keeps it
        // from staying on screen after the view is gone.
        if (getNewHomePageData != null) {
            getNewHomePageData.cancel(true);
            if (getNewHomePageData.dialog != null) {
                getNewHomePageData.dialog.dismiss();
            }
        }
    }

    //GetNewHomePageData Class
    public class GetNewHomePageData extends AsyncTask<String, Void, ResponseAnswer> {
        private ProgressDialog dialog;

        /**
         * Replaced in doInBackground by a client with 120-second timeouts before any call is made.
         */
        private OkHttpClient client = new OkHttpClient();
        public String userId;
        AlertDialog.Builder builder;

        public GetNewHomePageData(String userId)
        {
            this.userId=userId;
        }
        @Override
        protected ResponseAnswer doInBackground(String... strings) {
            try
            {
                if(!isConnected())
                {
                    responseAnswer= null;
                }
                else
                {

                    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                    httpClient.connectTimeout(120, TimeUnit.SECONDS);
                    httpClient.writeTimeout(120, TimeUnit.SECONDS);
                    httpClient.readTimeout(120, TimeUnit.SECONDS);
                    client = httpClient.build();
                    Request.Builder request=new Request.Builder();

                    // Example: url "getNewHomePageData" with user id "42" requests the server base
                    // address followed by "getNewHomePageData/42".
                    request.url(getContext().getString(R.string.myServerAddressForServiceCall) + strings[0]+ "/" +userId);

                    Request homePageDataRequest = request.build();
                    Response response;

                    try {
                        response = client.newCall(homePageDataRequest).execute();
                        // A non-2xx status is turned into an IOException here so the catch below
                        // treats it like any network or parse error.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }

                        byte[] bytesOfMessage;
                        bytesOfMessage = response.body().bytes();
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                        responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytesOfMessage)), ResponseAnswer.class);
                    }

                    catch(Exception e)
                    {
                        e.printStackTrace();
                        // Wrapping the exception as the answer data is what routes onPostExecute
                        // into its second error branch.
                        responseAnswer= new ResponseAnswer(e,"خطا");
                    }
                }
            }
            catch (InterruptedException i) {
                i.printStackTrace();
            }
            catch (IOException io){
                io.printStackTrace();
            }
            return responseAnswer;

        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            dialog=new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            // The dialog is not cancelable, so the user waits until onPostExecute, or onDestroyView,
            // dismisses it.
            dialog.setCancelable(false);
            dialog.show();

        }
        @Override
        protected void onPostExecute(final ResponseAnswer resultAnswer)
        {
            super.onPostExecute(resultAnswer);
            // A null answer means the device had no Wi-Fi or mobile connection; the retry button
            // reopens MainActivity.
            if (resultAnswer == null)
            {
                dialog.dismiss();
                builder=new AlertDialog.Builder(getContext());
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent inte=new Intent(getContext(),MainActivity.class);
                        startActivity(inte);
                    }
                });

                AlertDialog dialog1 = builder.create();
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.show();
            }
            else if(resultAnswer != null && resultAnswer.getAnswerData() instanceof Exception) {
                dialog.dismiss();
                builder=new AlertDialog.Builder(getContext());
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent inte=new Intent(getContext(),MainActivity.class);
                        inte.putExtra("tab", R.id.navigation_home);
                        startActivity(inte);
                    }
                });
                AlertDialog dialog1 = builder.create();
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.show();
            }

            else if (resultAnswer != null && resultAnswer.getAnswerResult() == 10) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // The answer data is written back to JSON and read as NewHomePageData; that same
                // JSON string is what gets cached and parsed again by onCreateView later.
                String homePageJson = gson.toJson(resultAnswer.AnswerData);
                newHomePageData = gson.fromJson(homePageJson,NewHomePageData.class);

                // Storing the time of this success restarts the five-minute window checked in
                // onCreateView.
                lastUpdateTime= (System.currentTimeMillis()/1000);
                prefs = getContext().getSharedPreferences("MyPref",  Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=prefs.edit();
                editor.putLong("lastUpdateTime", lastUpdateTime);
                editor.putString("newHomePageDataJson", homePageJson);
                editor.apply();
                populateNewHomepageData();
            }
            dialog.dismiss();
        }
    }

    /**
     * Returns true only for an active, connected Wi-Fi or mobile network; any other network type
     * or no network gives false.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager cm = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected())
        {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            {
                return true;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers set newHomePageData first; when its activityGroups is null the list keeps whatever
     * adapter it had before.
     */
    public void populateNewHomepageData(){
        if(newHomePageData.activityGroups != null){
            CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            mLayoutManager.setReverseLayout(false);
            // The adapter gets the whole payload plus the login flag, not just the groups array.
            CustomAdapterForActivitiesGroupRecyclerView adapter = new CustomAdapterForActivitiesGroupRecyclerView(getContext(), newHomePageData,isLoggedIn);
            activitiesListRV.setAdapter(adapter);
            activitiesListRV.setLayoutManager(mLayoutManager);
        }
    }
}
