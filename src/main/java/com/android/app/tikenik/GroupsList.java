/*
 * Fetches the list of groups from the server and shows it as a two-column grid, with a toolbar
 * whose back button closes the screen. onCreate sets up the views and then posts one run of the
 * GetGroupList task, which calls the "getGroupList" service. The task works in three steps:
 * onPreExecute shows a blocking progress dialog, doInBackground checks the network and downloads
 * and parses a ResponseAnswer, and onPostExecute routes errors to ExceptionActivity or turns the
 * answer into GroupItem objects for populateGroupGrid. The task and the activity share the
 * responseAnswer field.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForGroupListRecyclerView;
import com.android.app.tikenik.CustomViews.CustomGridLayoutManager;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.GroupItem;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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

public class GroupsList extends AppCompatActivity {

    public static final int REQUEST_CODE = 1;
    /**
     * Created once in onCreate and executed once; an AsyncTask instance cannot be executed a
     * second time, so reloading the list needs a new GetGroupList.
     */
    public GetGroupList getGroupList = null;
    /**
     * Written by doInBackground and returned from it. When the device is offline nothing is
     * assigned, so the current value is returned; on the first run that is null, and onPostExecute
     * then only dismisses the dialog.
     */
    public ResponseAnswer responseAnswer;
    /**
     * Appended to the server base address string resource to form the request URL.
     */
    public String servicename = "getGroupList";
    public CustomAdapterForGroupListRecyclerView customAdapterForGroupListRecyclerView;
    public GroupItem[] groups;
    String url1 = "getActivitiesByIndexCampaignActivityGroup";
    public int myPageIndex = 0;
    public boolean isFirstLoad = true;
    public CustomLinearLayoutManager layoutManager;
    public ActivityItem[] allActivities;
    public ResponseAnswer responseAnswer1;
    RecyclerView groupsGridRV;
    SharedPreferences prefs;
    boolean isLoggedIn;
    User user;
    String tokken;
    ImageView filter_button,back_button;
    ActivitiesListByGroup.GetActivitiesTask getActivitiesTask;
    TextView toolbarTitle;

    Toolbar toolbar;
    TextView title;
    int tab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupslist);
        groupsGridRV = findViewById(R.id.activitiesListGridRV);
        title = findViewById(R.id.groupName);


        toolbar = findViewById(R.id.toolbar_top);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("لیست گروه های عمومی و خصوصی ");
        back_button = toolbar.findViewById(R.id.back_button);
        back_button.getDrawable().setColorFilter(getResources().getColor(R.color.arianGray), PorterDuff.Mode.SRC_ATOP);
        filter_button = toolbar.findViewById(R.id.filter_button);
        filter_button.getDrawable().setColorFilter(getResources().getColor(R.color.arianGray), PorterDuff.Mode.SRC_ATOP);
        filter_button.setVisibility(View.INVISIBLE);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getGroupList = new GetGroupList();
        final Handler handler2 = new Handler();
        // Posting with a 1 ms delay starts the request from the message queue after onCreate has
        // returned, not inside it.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                getGroupList.execute(servicename);


            }
        }, 1);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    /**
     * Returns true only when the active network is connected and is Wi-Fi or mobile; any other
     * connected type, or no active network, gives false.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }


    /**
     * Runs the group-list request off the main thread. The dialog created in onPreExecute must be
     * dismissed in onPostExecute, which happens on every path that reaches it.
     */
    public class GetGroupList extends AsyncTask<String, Void, ResponseAnswer> {
        private ProgressDialog dialog;

        private OkHttpClient client = new OkHttpClient();

        @Override
        protected ResponseAnswer doInBackground(final String... args) {
            try {
                if (!isConnected()) {
                    Intent intent = new Intent(GroupsList.this, NetworkError.class);
                    startActivity(intent);
                } else {
                    // Builds a new client with 120-second connect, write and read timeouts,
                    // replacing the default client the field started with.
                    final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                    httpClient.connectTimeout(120, TimeUnit.SECONDS);
                    httpClient.writeTimeout(120, TimeUnit.SECONDS);
                    httpClient.readTimeout(120, TimeUnit.SECONDS);
                    client = httpClient.build();
                    Request.Builder builder = new Request.Builder();
                    String myUrl = getString(R.string.myServerAddressForServiceCall) + args[0];
                    builder.url(myUrl);
                    Request request = builder.build();
                    try {
                        Response response = client.newCall(request).execute();
                        // A non-2xx status closes the response and throws. The inner catch turns
                        // this into a ResponseAnswer carrying the exception, so onPostExecute
                        // opens ExceptionActivity.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        // The body is read fully into memory before parsing. Gson expects dates in
                        // the form "2020-01-31 14:05:00".
                        byte[] bytes = response.body().bytes();
                        Gson gson;
                        gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer = new ResponseAnswer(e,"خطا");
                    }
                }
            } catch (final InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(GroupsList.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result);
            // An answer holding an exception opens ExceptionActivity. A list answer is shown in
            // the grid. Any other answer, or null, shows nothing.
            if (result != null && result.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(GroupsList.this, ExceptionActivity.class);
                startActivity(intent);
            } else if (result != null && result.AnswerData instanceof ArrayList) {
                // The list inside AnswerData is not yet typed as GroupItem, so it is written back
                // to JSON and read again as GroupItem[] using the same Gson settings.
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String temp = gson.toJson(result.AnswerData);
                groups = gson.fromJson(temp, GroupItem[].class);
                // Arrays.asList gives a fixed-size view of the array, so it is copied into a real
                // ArrayList before it is handed to the adapter.
                List<GroupItem> list1 = Arrays.asList(groups);
                populateGroupGrid(new ArrayList<>(list1));
            }
            dialog.dismiss();
        }
    }

    /**
     * Binds the groups to the RecyclerView in a vertical two-column grid. An empty list leaves the
     * grid without a layout manager or adapter, so nothing is drawn.
     */
    public void populateGroupGrid(ArrayList<GroupItem> groups) {
        if (!groups.isEmpty()) {
            CustomGridLayoutManager layoutManager1 = new CustomGridLayoutManager(GroupsList.this, 2, RecyclerView.VERTICAL, false);
            customAdapterForGroupListRecyclerView = new CustomAdapterForGroupListRecyclerView(GroupsList.this, groups);
            groupsGridRV.setLayoutManager(layoutManager1);
            groupsGridRV.setAdapter(customAdapterForGroupListRecyclerView);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
