/*
 * Shows one campaign passed in the launching intent, with its activities listed in a RecyclerView.
 * For a campaign whose publish level is "Public", activities are fetched from the server one page
 * at a time by GetActivitiesTask. Each request is built from a page index, the campaign id and an
 * activity-group id. The first response creates the adapter, and later responses are inserted into
 * the adapter's list; the adapter's load-more callback increments myPageIndex and calls
 * loadNextDataFromApi. For any other campaign, the activities carried inside the Campaign object
 * are shown at once with paging switched off. onActivityResult clears the list and restarts at
 * page zero when a new activity group comes back, resetting the shared isFirstLoad, myPageIndex
 * and adapter state.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForActivitiesByGroupRecyclerView;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.CustomViews.EndlessRecyclerViewScrollListener;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NewCampaignDetail extends AppCompatActivity {

    /**
     * Login state read in onCreate from the "MyPref" preferences; user and tokken stay null unless
     * isLoggedIn is true, and tokken becomes "" when it is stored without a value.
     */
    SharedPreferences prefs;
    boolean isLoggedIn;
    String tokken;
    User user;

    /**
     * Value of the "tab" intent extra, 0 when the extra is absent.
     */
    int tab = 0;

    /**
     * onActivityResult reacts only to results that carry this request code.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * activityGroupId starts as "all" and is replaced from a returned result; loadNextDataFromApi
     * also turns an empty group id into "all".
     */
    public String activityGroupId = "all", campaignId = "all";

    TextView title;
    ImageView back;
    WebView webView;

    ImageView share;

    // the last page of activities loaded from the server
    public ActivityItem[] allActivities;

    /**
     * responseAnswer is written by GetCampaignTask and responseAnswer1 by GetActivitiesTask, each
     * on its task's background thread, and then returned as the task result.
     */
    public ResponseAnswer responseAnswer;
    public ResponseAnswer responseAnswer1;

    public ActivityItem[] appendedActivities;

    Campaign campaign;

    /**
     * Endpoint segment for GetCampaignTask; the request URL is the service base address + this +
     * "/" + campaign id.
     */
    String url = "getCampaignById";

    GetCampaignTask getCampaignsTask;

    RecyclerView activitiesGridRV;
    public ProgressBar progressBar;

    /**
     * Both are recreated whenever a first-load response builds a new adapter.
     */
    public CustomLinearLayoutManager layoutManager;
    public EndlessRecyclerViewScrollListener scrollListener;
    CustomAdapterForActivitiesByGroupRecyclerView customAdapterForActivitiesByGroupRecyclerView;

    // keeps the target url which is requested to update the content of records...
    String url1 = "getActivitiesByIndexCampaignActivityGroup";

    /**
     * A new instance is created for every page, because an AsyncTask can be executed only once.
     */
    GetActivitiesTask getActivitiesTask;

    /**
     * Zero-based page number of the most recent request; the load-more callback increments it, and
     * a group change resets it to 0.
     */
    public int myPageIndex = 0;

    /**
     * True until a list response arrives; it decides whether the blocking dialog is shown and
     * whether the response builds a new adapter or is appended.
     */
    public boolean isFirstLoad = true;

    ImageView CampaignPic;
    ImageView SponserLogo;

    TextView CampaignName;
    TextView campaignType;
    TextView ngo;
    TextView sum;
    TextView Desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_new_campaign_detail);
        // The stored user JSON is parsed with Gson only when the logged-in flag is set and the
        // string exists.
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            String json = prefs.getString("userString", null);

            if (json != null) {
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .create();
                user = gson.fromJson(json, User.class);
            }
            tokken = prefs.getString("userTokken", "");
        }

        campaign = (Campaign) getIntent().getSerializableExtra("campaign");
        // Without a campaign extra the activity closes; the return keeps the rest of setup from
        // dereferencing the null campaign.
        if (campaign == null) {
            finish();
            return;
        }
        tab = getIntent().getIntExtra("tab", 0);
        activitiesGridRV = (RecyclerView) findViewById(R.id.activitiesListGridRV) ;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        // Public campaigns load their activities page by page from the server, starting at page 0
        // with group "all".
        if (campaign != null && campaign.CampaignPublishLevel.equals("Public")) {
            getActivitiesTask = new GetActivitiesTask(myPageIndex, campaign.getId(), activityGroupId);

            // Execution is posted with a 1 ms delay on the main-thread handler, so the task starts
            // after onCreate has returned.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    getActivitiesTask.execute(url1);
                }
            }, 1);
        }else{
            // Non-public campaigns show only the activities embedded in the Campaign object, in a
            // vertical list.
            layoutManager = new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false);
            activitiesGridRV.setLayoutManager(layoutManager);

            customAdapterForActivitiesByGroupRecyclerView = new CustomAdapterForActivitiesByGroupRecyclerView(this, campaign.activities, R.id.navigation_activities, campaign, "NewCampaignDetail");
            activitiesGridRV.setAdapter(customAdapterForActivitiesByGroupRecyclerView);

            // Marking loading complete with no more data keeps the adapter from asking for further
            // pages.
            customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = true;
            customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(false);
        }
    }

    // the action which is fired in order to get the data...
    public void loadNextDataFromApi(int page, String aGroup_id) {

        // An empty group id is mapped to "all", so the last URL path segment is never empty.
        if (aGroup_id.equals(""))
            aGroup_id = "all";

        // The new task replaces the field and is started through a posted runnable, the same way
        // onCreate starts the first page.
        getActivitiesTask = new GetActivitiesTask(page, campaign.getId(), aGroup_id);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                getActivitiesTask.execute(url1);
            }
        }, 1);
    }

    /**
     * Fills the header views from a campaign: the description is shown as right-to-left HTML in
     * the WebView, images are loaded with Picasso, and a progress line is chosen from payments or
     * supporter count.
     */
    public void populateData(Campaign campaign){
        CampaignName.setText(campaign.getCampaignName());
        String head = "<head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head>";
        String text = "<html>" + head + "<body><div style=\"direction:rtl\">" + campaign.getDescription() + "</div></body></html>";

        webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        campaignType.setText("دسته: "+campaign.getCampaignCategoryName());
        ngo.setText(campaign.getNGOName());

        // Image paths from the campaign are relative and are prefixed with the server address
        // string; a placeholder drawable is shown until the download finishes.
        Picasso.with(this).load(getString(R.string.myServerAddress)+campaign.getCampaignMainImage()).placeholder(R.drawable.logo2_blackwhite1).into(CampaignPic);

        // The sponsor logo is loaded at 100x100 only when a non-empty path exists; otherwise the
        // view is made INVISIBLE, which keeps its layout space.
        if (campaign.getSponserLogo()!=null && !campaign.getSponserLogo().equals(""))
            Picasso.with(this).load(getString(R.string.myServerAddress)+campaign.getSponserLogo()).resize(100,100).into(SponserLogo);
        else SponserLogo.setVisibility(View.INVISIBLE);

        // The payment total is shown only when it is positive and at least one activity reports
        // sponsors; the loop sets the flag for any such activity.
        long sumPay=campaign.getSumPeymentInCampaign();
        boolean flag=false;
        for(int s=0;s<campaign.activities.size();s++)
            if(campaign.activities.get(s).isHasSponsers())
                flag=true;
        if(sumPay>0 && flag){
            // With a campaign unit, the total is divided by the unit value and truncated to int,
            // e.g. 50000 / 2500 gives 20 followed by the unit name; without a unit, the raw amount
            // is shown.
            if(campaign.campaignUnitId!=null){
                double val=campaign.campaignUnitValue;
                sum.setText("تا این لحظه: "+String.valueOf((int)(sumPay/val))+" "+campaign.campaignUnitName);
            }else {
                sum.setText("تا این لحظه: مبلغ " + String.valueOf(sumPay) + " تومان ");
            }
        }else{
            // Otherwise the supporter count is shown, but any count below 5 is replaced by a fixed
            // text rather than the exact number.
            if(campaign.supportersCountForCampaign<5){
                sum.setText("مشارکت: کمتر از 5 بار");
            }else sum.setText(" مشارکت: "+String.valueOf(campaign.supportersCountForCampaign)+" بار");
        }

        // Each activity gets a copy of the campaign's image, id and name, so it carries the
        // campaign data when it is passed on by itself.
        for (int i = 0; i < campaign.activities.size(); i++) {
            campaign.activities.get(i).campaignImage = campaign.campaignMainImage;
            campaign.activities.get(i).campaignId = campaign.Id;
            campaign.activities.get(i).campaignName = campaign.CampaignName;
        }
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full Campaign object is passed to ShareCampaign as a serializable extra.
                Intent i=new Intent(NewCampaignDetail.this,ShareCampaign.class);
                i.putExtra("campaign",campaign);
                startActivity(i);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Fetches one campaign by id, parses the answer into a Campaign and hands it to populateData,
     * with a non-cancelable dialog shown while the request runs.
     */
    public class GetCampaignTask extends AsyncTask<String, Void, ResponseAnswer> {

        private ProgressDialog dialog;
        String cId;
        private OkHttpClient client2 = new OkHttpClient();

        public GetCampaignTask(String cId) {
            this.cId = cId;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try {

                // When offline, this opens NetworkError from the background thread and returns
                // whatever responseAnswer already holds.
                if (isConnected() != true) {
                    Intent i = new Intent(NewCampaignDetail.this, NetworkError.class);
                    startActivity(i);
                } else {

                    final OkHttpClient.Builder clientBuilder =
                            new OkHttpClient.Builder();
                    // A fresh client with 120-second connect, write and read timeouts replaces the
                    // default client created with the task.
                    clientBuilder.connectTimeout(120, TimeUnit.SECONDS);
                    clientBuilder.writeTimeout(120, TimeUnit.SECONDS);
                    clientBuilder.readTimeout(120, TimeUnit.SECONDS);

                    client2 = clientBuilder.build();

                    Request.Builder builder = new Request.Builder();
                    // URL form: service base address + params[0] + "/" + cId.
                    builder.url(getString(R.string.myServerAddressForServiceCall) + params[0] + "/" + cId);
                    Request request = builder.build();
                    try {
                        Response response = client2.newCall(request).execute();
                        if (!response.isSuccessful()){
                            response.close();
                            // This IOException is caught by the inner catch below and wrapped,
                            // like any other failure, into a ResponseAnswer whose answer data is
                            // the exception.
                            throw new IOException("Unexpected code " + response);

                        }
                        else {
                            byte[] responseBody = response.body().bytes();
                            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            // The body is read fully into bytes and then parsed with Gson, using
                            // dates in the format yyyy-MM-dd HH:mm:ss.
                            responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(responseBody)), ResponseAnswer.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(NewCampaignDetail.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected void onPostExecute(ResponseAnswer response) {
            super.onPostExecute(response);

            // An exception stored as answer data marks a failed request and opens the NetworkError
            // screen.
            if((response!=null) && (response.getAnswerData()instanceof Exception)) {
                Intent i = new Intent(NewCampaignDetail.this, NetworkError.class);
                startActivity(i);
            }
            else {
                // Only an answer result of 10 is treated as success.
                if (response != null && response.getAnswerResult() == 10) {


                    Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    // AnswerData is serialized back to JSON and parsed again as Campaign, turning
                    // Gson's generic map structure into the typed model.
                    String json = gson.toJson(response.AnswerData);
                    campaign = gson.fromJson(json, Campaign.class);

                    if (campaign != null) {
                        populateData(campaign);
                    }
                }
            }
            // The dialog is dismissed on every path, including a null response.
            dialog.dismiss();
        }
    }

    /**
     * Closes the activity directly without calling the superclass handler.
     */
    @Override
    public void onBackPressed() {
        finish();

    }


    /**
     * Fetches one page of activities for a campaign and activity group, then either builds the
     * adapter on the first load or inserts the page into the existing adapter list.
     */
    public class GetActivitiesTask extends AsyncTask<String, Void, ResponseAnswer> {

        private ProgressDialog dialog;
        public int pageIndex;
        public String campaignId;
        public String aGroupId;

        private OkHttpClient client2 = new OkHttpClient();

        // GetActivitiesTask class constructor
        public GetActivitiesTask(int pageIndexNew, String campaignId, String aGroup_id) {
            pageIndex = pageIndexNew;
            this.campaignId = campaignId;
            this.aGroupId = aGroup_id;
        }

        // replaces the request parameters of this task
        public void editData(int pageIndexNew, String campaignId, String aGroup_id){

            pageIndex = pageIndexNew;
            this.campaignId = campaignId;
            this.aGroupId = aGroup_id;

        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try {

                if (isConnected() != true) {
                    Intent i = new Intent(NewCampaignDetail.this, NetworkError.class);
                    startActivity(i);
                    // A null result makes onPostExecute skip all list handling and only dismiss
                    // the dialog.
                    responseAnswer1 = null;
                } else {

                    final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    clientBuilder.connectTimeout(120, TimeUnit.SECONDS);
                    clientBuilder.writeTimeout(120, TimeUnit.SECONDS);
                    clientBuilder.readTimeout(120, TimeUnit.SECONDS);
                    client2 = clientBuilder.build();

                    Request.Builder builder = new Request.Builder();

                    // Example URL for page 2 of group "all": base +
                    // "getActivitiesByIndexCampaignActivityGroup/2/<campaignId>/all".
                    builder.url(getString(R.string.myServerAddressForServiceCall) + params[0] + "/" + String.valueOf(pageIndex) + "/" + campaignId + "/" +aGroupId);


                    Request request = builder.build();
                    try {
                        Response response = client2.newCall(request).execute();
                        // On failure only the body is closed before the IOException, which the
                        // inner catch wraps into an error ResponseAnswer.
                        if (!response.isSuccessful()) {
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            byte[] responseBody = response.body().bytes();
                            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            responseAnswer1 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(responseBody)), ResponseAnswer.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer1 = new ResponseAnswer(e,"خطا");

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
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the first load blocks the screen with a dialog; later pages leave dialog null,
            // which is why the dismissal at the end checks for null.
            if (isFirstLoad) {
                dialog = new ProgressDialog(NewCampaignDetail.this);
                dialog.setMessage("در حال دریافت اطلاعات ...");
                dialog.setCancelable(false);
                dialog.show();
            }

        }

        @Override
        protected void onPostExecute(ResponseAnswer response) {
            super.onPostExecute(response);

            if((response!=null) && (response.getAnswerData()instanceof Exception)) {

                Intent i = new Intent(NewCampaignDetail.this, NetworkError.class);
                startActivity(i);
            }
            else {
                // Only answer data that Gson parsed as a list is treated as activities; any other
                // shape leaves the list untouched.
                if (response != null && response.AnswerData instanceof ArrayList) {

                    Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    String json = gson.toJson(response.AnswerData);
                    // allActivities holds just this page, not the whole list.
                    allActivities = gson.fromJson(json, ActivityItem[].class);

                    if (allActivities != null) {


                        if (isFirstLoad) {
                            isFirstLoad = false;
                            layoutManager = new CustomLinearLayoutManager(NewCampaignDetail.this, RecyclerView.VERTICAL, false);
                            activitiesGridRV.setLayoutManager(layoutManager);
                            // The adapter receives a new ArrayList copy of the page, which later
                            // pages grow in place.
                            customAdapterForActivitiesByGroupRecyclerView = new CustomAdapterForActivitiesByGroupRecyclerView(NewCampaignDetail.this, new ArrayList<ActivityItem>(Arrays.asList(allActivities)), R.id.navigation_activities, campaign, "NewCampaignDetail");

                            // the list is retrieved successfully and is not null
                            if (allActivities.length > 0) {

                                // if loaded array content is less than 6 then the end of list is reached
                                if (allActivities.length < 6) {
                                    customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = true;
                                    customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(false);
                                } else {
                                    customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = false;
                                    customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(true);
                                }
                            }
                            // no any data is retrieved, so loading is already completed
                            else {
                                customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = true;
                                customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(false);
                                Toast.makeText(NewCampaignDetail.this, "فعالیتی از این گروه در این کمپین وجود ندارد.", Toast.LENGTH_LONG).show();
                            }

                            // Posting to the RecyclerView moves the page increment and the next
                            // request out of the adapter's callback to a later main-thread pass.
                            customAdapterForActivitiesByGroupRecyclerView.setLoadMoreListener(new CustomAdapterForActivitiesByGroupRecyclerView.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {

                                    // here, when the last item of the list is shown completely and there are more items to be loaded, then this listener is triggered to load more items from server

                                    activitiesGridRV.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            myPageIndex++;
                                            loadNextDataFromApi(myPageIndex, activityGroupId);
                                        }
                                    });
                                }
                            });

                            activitiesGridRV.setAdapter(customAdapterForActivitiesByGroupRecyclerView);
                        } else if (allActivities.length > 0) {
                            // activityList is the adapter's own list, so it is changed in place;
                            // the page is inserted at pageIndex*6+1, e.g. page 2 starts at index
                            // 13, and addAll needs the list to hold at least that many items.
                            ArrayList<ActivityItem> activityList = customAdapterForActivitiesByGroupRecyclerView.list;

                            // here an performance issue is raised because when the items need to be appended into the list,
                            // then the whole array should be copied again and iterated again

                            activityList.addAll(((pageIndex * 6) + 1), new ArrayList<ActivityItem>(Arrays.asList(allActivities)));
                            // The range notification uses the same start index and the page
                            // length, so the RecyclerView animates exactly the inserted rows.
                            customAdapterForActivitiesByGroupRecyclerView.notifyItemRangeInserted((pageIndex * 6) + 1, allActivities.length);
                            customAdapterForActivitiesByGroupRecyclerView.notifyDataChanged();

                            // A page with fewer than 6 items is taken as the last page, so no
                            // further load is requested.
                            if (allActivities.length < 6) {
                                customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = true;
                                customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(false);
                            } else {
                                customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = false;
                                customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(true);
                            }

                        } else {

                            // An empty later page also ends paging.
                            customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = true;
                            customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(false);
                        }

                    }
                }
            }
            if (dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * The two helpers toggle the shared progressBar; INVISIBLE keeps its layout space.
     */
    void showProgressView() {
        progressBar.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true only for a connected network of type Wi-Fi or mobile; a connected network of
     * any other type returns false.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // A null data intent or a missing group extra throws an exception here, which
                    // the catch below shows as a short toast.
                    campaignId = data.getStringExtra("campaignId");
                    activityGroupId = data.getStringExtra("activityGroupId");

                    // An empty group id leaves the current list as it is.
                    if (!activityGroupId.equals("")) {
                        // The old adapter is emptied, loses its load-more listener and is dropped;
                        // isFirstLoad is set back to true, so the next response builds a fresh
                        // adapter and shows the dialog again.
                        if (customAdapterForActivitiesByGroupRecyclerView != null) {
                            customAdapterForActivitiesByGroupRecyclerView.list.clear();
                            customAdapterForActivitiesByGroupRecyclerView.notifyDataSetChanged();
                            customAdapterForActivitiesByGroupRecyclerView.removeLoadMoreListener();
                            customAdapterForActivitiesByGroupRecyclerView = null;
                            isFirstLoad = true;
                            layoutManager=null;
                        }
                        // Loading restarts from page 0 for the newly selected group.
                        myPageIndex = 0;
                        loadNextDataFromApi(myPageIndex, activityGroupId);
                    }
                }
            }
        }catch (Exception e){

            Toast.makeText(NewCampaignDetail.this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
