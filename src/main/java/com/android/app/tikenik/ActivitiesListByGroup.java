/*
 * Shows the activities of one activity group, fetched page by page from a server and listed in a
 * RecyclerView. onCreate reads the group from the launching intent and starts a GetActivitiesTask
 * for page 0. That task's onPostExecute builds the adapter on the first load and appends later
 * pages. The adapter's load-more callback increments myPageIndex and calls loadNextDataFromApi,
 * which starts a fresh task for the next page. A result from the filter screen resets this paging
 * state and reloads from page 0. The tasks write their results into outer fields such as
 * responseAnswer1, allActivities, isFirstLoad and the adapter, which the UI thread then reads.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForActivitiesByGroupRecyclerView;
import com.android.app.tikenik.CustomViews.CustomGridLayoutManager;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.ActivityGroup;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ActivitiesListByGroup extends AppCompatActivity {


    public ActivitiesListByGroup() {

    }


    /**
     * Declared for the single-request GetActivitiesByGroup task, but nothing in this class assigns
     * it, so it stays null.
     */
    public GetActivitiesByGroup getActivitiesByGroup = null;
    /**
     * The group passed in through the "group" intent extra; its Id and PersianName feed the first
     * request and the titles.
     */
    ActivityGroup group;
    RecyclerView activitiesGridRV;
    public ActivityItem[] activities;
    public ActivityItem[] allActivities;
    TextView title;
    public ResponseAnswer responseAnswer;
    public ResponseAnswer responseAnswer1;
    public String servicename = "getActivitiesByGroup";
    String pagedServiceName = "getActivitiesByIndexCampaignActivityGroup";
    Toolbar toolbar;
    TextView toolbarTitle;
    ImageView back_button;
    ImageView filter_button;
    /**
     * Zero-based index of the last page requested. The load-more callback increments it, and a
     * filter result resets it to 0.
     */
    public int myPageIndex = 0;
    /**
     * True until a page has been received and the adapter built. GetActivitiesTask reads it to
     * decide between creating the list and appending to it, and whether to show a blocking dialog.
     */
    public boolean isFirstLoad = true;
    int tab = 0;
    /**
     * Filter values sent as path segments of the paged request; "all" is the value
     * loadNextDataFromApi substitutes for an empty id.
     */
    public String activityGroupId = "all";
    public String campaignId = "all";
    public CustomAdapterForActivitiesByGroupRecyclerView customAdapterForActivitiesByGroupRecyclerView;
    public CustomLinearLayoutManager layoutManager;
    /**
     * Request code for the filter screen; onActivityResult handles only results carrying this
     * code.
     */
    public static final int REQUEST_CODE = 1;
    public String activityGroupName = "";
    boolean isLoggedIn;
    SharedPreferences prefs;
    String tokken;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing group ends the activity at once, because every later step dereferences group.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activitygroup_activitylist);
        // The tab index is only forwarded to the adapter constructor.
        tab = getIntent().getIntExtra("tab", 0);
        this.group = (ActivityGroup) getIntent().getSerializableExtra("group");
        if (group == null) {
            finish();
            return;
        }
        activitiesGridRV = (RecyclerView) findViewById(R.id.activitiesListGridRV);
        title = (TextView) findViewById(R.id.groupName);
        toolbar = ((Toolbar) findViewById(R.id.toolbar_top));
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(" گروه فعالیت: " + group.PersianName);
        activityGroupName = group.PersianName;


        back_button = (ImageView) toolbar.findViewById(R.id.back_button);
        back_button.getDrawable().setColorFilter(getResources().getColor(R.color.arianGray), PorterDuff.Mode.SRC_ATOP);
        filter_button = (ImageView) toolbar.findViewById(R.id.filter_button);
        filter_button.getDrawable().setColorFilter(getResources().getColor(R.color.arianGray), PorterDuff.Mode.SRC_ATOP);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        filter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent filterIntent = new Intent(ActivitiesListByGroup.this, FilterLayout.class);
                filterIntent.putExtra("referFather", "ActivitiesListByGroup");
                startActivityForResult(filterIntent, REQUEST_CODE);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
            }
        });

        title.setText("لیست فعالیت های مرتبط با " + group.PersianName + ":");


        // The first request uses the group's own id and campaign "all" directly, without the
        // empty-to-"all" mapping that loadNextDataFromApi applies.
        activityGroupId = group.Id;
        getActivitiesTask = new GetActivitiesTask(0, campaignId, activityGroupId);
        // Posting with a 1 ms delay runs execute on the main thread after onCreate has returned.
        // AsyncTask requires that execute be called on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivitiesTask.execute(pagedServiceName);
            }
        }, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // If an expected extra is absent, getStringExtra returns null and the following equals
            // call throws. The catch below turns that into a toast instead of a crash.
            super.onActivityResult(requestCode, resultCode, data);
            // check if the request code is the one passed to the filter screen
            if (requestCode == REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    boolean myFilter;
                    // An empty value keeps the previous filter, so clearing one field on the
                    // filter screen does not reset it to "all".
                    if (!data.getStringExtra("campaignId").equals("")) {
                        campaignId = data.getStringExtra("campaignId");
                    }
                    if (!data.getStringExtra("activityGroupId").equals("")) {
                        activityGroupId = data.getStringExtra("activityGroupId");
                    }
                    // myFilter is true when the filter screen returned at least one non-empty id;
                    // with both empty, nothing is reloaded.
                    if (data.getStringExtra("activityGroupId").equals("") && data.getStringExtra("campaignId").equals("")) {
                        myFilter = false;
                    } else {
                        myFilter = true;
                    }
                    if (!data.getStringExtra("activityGroupName").equals("")) {
                        activityGroupName = data.getStringExtra("activityGroupName");
                    }
                    toolbarTitle.setText(" گروه فعالیت: " + activityGroupName);

                    if (!activityGroupId.equals("") && !campaignId.equals("") && myFilter) {
                        // Tearing down the old adapter, including its load-more listener, and
                        // setting isFirstLoad back to true makes the next result build a new
                        // adapter instead of inserting at pageIndex * 6 into stale data.
                        if (customAdapterForActivitiesByGroupRecyclerView != null) {
                            customAdapterForActivitiesByGroupRecyclerView.list.clear();
                            customAdapterForActivitiesByGroupRecyclerView.notifyDataSetChanged();
                            customAdapterForActivitiesByGroupRecyclerView.removeLoadMoreListener();
                            customAdapterForActivitiesByGroupRecyclerView = null;
                            isFirstLoad = true;
                            layoutManager = null;
                        }
                        myPageIndex = 0;
                        loadNextDataFromApi(myPageIndex, campaignId, activityGroupId);
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only for an active, connected network of Wi-Fi or mobile type; any other
     * network type or no network gives false. Nothing in the body throws the declared checked
     * exceptions.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
            return false;
        } else
            return false;
    }

    /**
     * Lays items out in a two-column grid with the first item spanning both columns. For an empty
     * list only the title text changes and no adapter is attached. Only GetActivitiesByGroup calls
     * it.
     */
    public void populateActivitiesGrid(final ArrayList<ActivityItem> items) {

        //check if there is no activity
        if (items.isEmpty()) {
            title.setText("هنوز فعالیتی در گروه " + group.PersianName + " وجود ندارد.");
        } else {

            CustomGridLayoutManager lLayout = new CustomGridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
            lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 takes span 2, the full row; every other item takes one column, so
                    // items 1 and 2 share the second row.
                    if ((position == 0)) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            customAdapterForActivitiesByGroupRecyclerView = new CustomAdapterForActivitiesByGroupRecyclerView(this, items, tab, null, "ActivitiesListByGroup");
            activitiesGridRV.setLayoutManager(lLayout);
            activitiesGridRV.setAdapter(customAdapterForActivitiesByGroupRecyclerView);

        }


    }

    /**
     * Reassigned for every page, because an AsyncTask instance can run execute only once.
     */
    GetActivitiesTask getActivitiesTask;

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Empty ids become "all" before they go into the URL. For example, ("", "7") requests campaign
     * "all" and group "7". The new task replaces getActivitiesTask, and execute is posted so that
     * it runs on the main thread.
     */
    public void loadNextDataFromApi(int pageIndex, String tempCampaignId, String tempActivityGroupId) {
        String requestActivityGroupId = tempActivityGroupId.equals("") ? "all" : tempActivityGroupId;
        String requestCampaignId = tempCampaignId.equals("") ? "all" : tempCampaignId;
        getActivitiesTask = new GetActivitiesTask(pageIndex, requestCampaignId, requestActivityGroupId);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivitiesTask.execute(pagedServiceName);
            }
        }, 1);
    }


    /**
     * Single, unpaged request for every activity of one group id, with 15-second timeouts. Its
     * result is shown through populateActivitiesGrid in a grid.
     */
    public class GetActivitiesByGroup extends AsyncTask<String, Void, ResponseAnswer> {

        private ProgressDialog dialog;
        private OkHttpClient client = new OkHttpClient();
        String groupId;

        public GetActivitiesByGroup(String param) {
            this.groupId = param;
        }

        @Override
        protected com.android.app.tikenik.Models.ResponseAnswer doInBackground(String... params) {
            try {
                if (isConnected()) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(15, TimeUnit.SECONDS);
                    builder.writeTimeout(15, TimeUnit.SECONDS);
                    builder.readTimeout(15, TimeUnit.SECONDS);

                    client = builder.build();
                    Request.Builder builder1 = new Request.Builder();
                    builder1.url(getString(R.string.myServerAddressForServiceCall)
                            + params[0] + "/" + groupId);
                    final Request request = builder1.build();
                    try {

                        Response rawResponse = client.newCall(request).execute();
                        if (!rawResponse.isSuccessful()) {
                            rawResponse.close();
                            throw new IOException("Unexpected code " + rawResponse);
                        }



                        // The body is read fully into memory and parsed from a byte stream, with
                        // dates expected as "yyyy-MM-dd HH:mm:ss".
                        byte[] responseBytes = rawResponse.body().bytes();
                        InputStream responseStream = new ByteArrayInputStream(responseBytes);
                        Reader reader = new InputStreamReader(responseStream);
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer = gson.fromJson(reader, com.android.app.tikenik.Models.ResponseAnswer.class);


                    } catch (Exception e) {

                        e.printStackTrace();
                        responseAnswer = new com.android.app.tikenik.Models.ResponseAnswer(e, "خطا");
                    }
                } else {

                    // On this branch the method returns the outer responseAnswer field unchanged.
                    Intent myIntent = new Intent(ActivitiesListByGroup.this, NetworkError.class);
                    startActivity(myIntent);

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
            dialog = new ProgressDialog(ActivitiesListByGroup.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(com.android.app.tikenik.Models.ResponseAnswer result2) {
            super.onPostExecute(result2);

            if (result2 != null && result2.getAnswerData() instanceof Exception) {
                Intent myIntent = new Intent(ActivitiesListByGroup.this, ExceptionActivity.class);
                startActivity(myIntent);
            } else if (result2 != null && (result2.AnswerData instanceof ArrayList)) {
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String json = gson.toJson(result2.AnswerData);
                activities = gson.fromJson(json, ActivityItem[].class);
                List<ActivityItem> listedData = Arrays.asList(activities);
                populateActivitiesGrid(new ArrayList(listedData));
            }

            dialog.dismiss();
        }
    }


    /**
     * Requests one page of activities filtered by campaign and group, with 120-second timeouts.
     * The result is either a new adapter or rows appended to the current one. The page size the
     * server uses is taken to be 6.
     */
    public class GetActivitiesTask extends AsyncTask<String, Void, com.android.app.tikenik.Models.ResponseAnswer> {
        public String cId;
        public String aGroupId;
        public int pageIndex;
        private ProgressDialog dialog;
        private OkHttpClient client = new OkHttpClient();

        public GetActivitiesTask(int pIndex, String campaignId, String activityGroupId) {
            this.pageIndex = pIndex;
            cId = campaignId;
            aGroupId = activityGroupId;

        }

        /**
         * doInBackground reads these fields, so changing them only affects a task that has not yet
         * been executed.
         */
        public void editData(int pIndex, String campaignId, String activityGroupId) {
            this.pageIndex = pIndex;
            cId = campaignId;
            aGroupId = activityGroupId;
        }

        @Override
        protected com.android.app.tikenik.Models.ResponseAnswer doInBackground(String... params) {
            try {
                if (isConnected()) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(120, TimeUnit.SECONDS);
                    builder.writeTimeout(120, TimeUnit.SECONDS);
                    builder.readTimeout(120, TimeUnit.SECONDS);

                    client = builder.build();
                    Request.Builder builder1 = new Request.Builder();
                    builder1.url(getString(R.string.myServerAddressForServiceCall)
                            + params[0] + "/" + String.valueOf(pageIndex) + "/" + cId + "/" + aGroupId);
                    final Request request = builder1.build();
                    try {

                        Response rawResponse = client.newCall(request).execute();
                        if (!rawResponse.isSuccessful()) {
                            rawResponse.close();
                            throw new IOException("Unexpected code " + rawResponse);
                        }



                        byte[] responseBytes = rawResponse.body().bytes();
                        InputStream responseStream = new ByteArrayInputStream(responseBytes);
                        Reader reader = new InputStreamReader(responseStream);
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer1 = gson.fromJson(reader, com.android.app.tikenik.Models.ResponseAnswer.class);


                    } catch (Exception e) {

                        e.printStackTrace();
                        responseAnswer1 = new ResponseAnswer(e, "خطا");
                    }
                } else {

                    // When there is no connection, the network error screen is started from the
                    // background thread. The task then returns null, so nothing is inserted.
                    Intent myIntent = new Intent(ActivitiesListByGroup.this, NetworkError.class);
                    startActivity(myIntent);
                    responseAnswer1 = null;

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


            // Only the first load shows a blocking dialog. Later pages load without one, so dialog
            // stays null for them and onPostExecute checks it before dismissing.
            if (isFirstLoad) {
                dialog = new ProgressDialog(ActivitiesListByGroup.this);
                dialog.setMessage("در حال دریافت اطلاعات ...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(com.android.app.tikenik.Models.ResponseAnswer result2) {
            super.onPostExecute(result2);

            // Unlike GetActivitiesByGroup, an exception payload here opens the NetworkError
            // screen.
            if (result2 != null && result2.getAnswerData() instanceof Exception) {
                Intent myIntent = new Intent(ActivitiesListByGroup.this, NetworkError.class);
                startActivity(myIntent);
            } else if (result2 != null && (result2.AnswerData instanceof ArrayList)) {
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String json = gson.toJson(result2.AnswerData);
                allActivities = gson.fromJson(json, ActivityItem[].class);


                if (allActivities != null) {
                    // The first page replaces any grid layout with a vertical linear one and
                    // creates the adapter from a mutable copy of the items. That copy lets later
                    // pages be added to adapter.list.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        layoutManager = new CustomLinearLayoutManager(ActivitiesListByGroup.this, LinearLayoutManager.VERTICAL, false);
                        activitiesGridRV.setLayoutManager(layoutManager);
                        List<ActivityItem> listedData = Arrays.asList(allActivities);
                        customAdapterForActivitiesByGroupRecyclerView = new CustomAdapterForActivitiesByGroupRecyclerView(ActivitiesListByGroup.this, new ArrayList(listedData), tab, null, "ActivitiesListByGroup");

                        if (allActivities.length > 0) {
                            // A page shorter than 6 is taken as the last page. For example, 4
                            // items mark loading complete and switch off further loads, while
                            // exactly 6 items leave load-more enabled.
                            if (allActivities.length < 6) {
                                customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = true;
                                customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(false);
                            } else {
                                customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = false;
                                customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(true);
                            }
                        } else {
                            customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = true;
                            customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(false);
                            // An empty first page shows a toast, yet the adapter is still attached
                            // below with load-more disabled.
                            Toast.makeText(ActivitiesListByGroup.this, "فعالیتی از این گروه وجود ندارد.", Toast.LENGTH_LONG).show();

                        }


                        customAdapterForActivitiesByGroupRecyclerView.setLoadMoreListener(new CustomAdapterForActivitiesByGroupRecyclerView.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // Posting to the RecyclerView delays the next request until the
                                // current scroll or layout pass finishes, so the adapter is not
                                // changed while RecyclerView is computing a layout.
                                activitiesGridRV.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        myPageIndex++;
                                        loadNextDataFromApi(myPageIndex, campaignId, activityGroupId);
                                    }
                                });


                            }
                        });


                        activitiesGridRV.setAdapter(customAdapterForActivitiesByGroupRecyclerView);


                    } else {

                        if (allActivities.length > 0) {
                            ArrayList<ActivityItem> tempData = customAdapterForActivitiesByGroupRecyclerView.list;
                            List<ActivityItem> listedData = Arrays.asList(allActivities);
                            // Offset pageIndex * 6 equals the number of rows already held only
                            // while each earlier page had 6 items. A short page turns load-more
                            // off, which keeps this true. For example, page 2 inserts at 12, after
                            // rows 0 to 11. An offset larger than the list size would throw
                            // IndexOutOfBoundsException.
                            tempData.addAll(pageIndex * 6, new ArrayList(listedData));


                            // The range notification is called before notifyDataChanged, so
                            // RecyclerView can animate just the inserted rows, in this case rows
                            // 12 to 12 + length - 1.
                            customAdapterForActivitiesByGroupRecyclerView.notifyItemRangeInserted(pageIndex * 6, allActivities.length);
                            customAdapterForActivitiesByGroupRecyclerView.notifyDataChanged();

                            if (allActivities.length < 6) {
                                customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = true;
                                customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(false);
                            } else {
                                customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = false;
                                customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(true);
                            }

                        } else {

                            // An empty later page ends paging: the flags are set so load-more
                            // stops firing, and the whole list is refreshed.
                            customAdapterForActivitiesByGroupRecyclerView.loadingCompeleted = true;
                            customAdapterForActivitiesByGroupRecyclerView.setMoreDataAvailable(false);
                            customAdapterForActivitiesByGroupRecyclerView.notifyDataSetChanged();
                        }
                    }
                }
            }

            // Null for any page after the first, since onPreExecute created a dialog only on the
            // first load.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
