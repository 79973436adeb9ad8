/*
 * Shows a group's details in a list for a logged-in user. onCreate takes the group from the
 * launching intent and the user from the MyPref shared preferences, then posts a GetGroupTask that
 * calls the server with the group and user ids. The task parses the JSON reply into a
 * ResponseAnswer. On success it converts the reply's data into a GroupItem and attaches a
 * CustomAdapterForGroupDetail to the RecyclerView. Failed requests open NetworkError, and a later
 * RESULT_OK reply to REQUEST_CODE marks the adapter as joined and redraws it.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForGroupDetail;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.GroupItem;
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

public class Activity_GroupDetail extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult; only a result with this code and RESULT_OK flips
     * the adapter's joined flag.
     */
    public static final int REQUEST_CODE = 1;

    CustomAdapterForGroupDetail CustomAdapterForGroupDetail;
    ImageView share,back, groupPic,OwnerLogo;
    TextView ownerName,groupName,sum;
    RecyclerView groupRV;
    RecyclerView.LayoutManager layoutManager;

    SharedPreferences prefs;
    boolean isLoggedIn;
    User user;
    /**
     * groupItem is the group passed in the launching intent under "group"; extendedGroupItem is
     * the fuller copy built from the server reply and handed to the adapter.
     */
    GroupItem groupItem,extendedGroupItem;
    /**
     * Written by the background task and returned from doInBackground; it is not reset between
     * runs, so an offline run returns whatever it already holds.
     */
    public ResponseAnswer responseAnswer;
    GetGroupTask getGroupTask;
    WebView webView;
    /**
     * Service path appended to the server address; the task's URL is address + this + "/" +
     * groupId + "/" + userId.
     */
    String url="getGroupDataByIdandUserStatus";
    String tokken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupdetail);



        // When the intent has no group, finish() is requested, but onCreate keeps running; the
        // groupItem null check further down is what stops the task from starting.
        groupItem = (GroupItem) getIntent().getSerializableExtra("group");
        if(groupItem==null)
            finish();
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn",false);
        // The user and token are read only for a logged-in session; the user is stored as JSON
        // under "userString" and parsed back with Gson.
        if(isLoggedIn)
        {

            String userJson = prefs.getString("userString",null);
            if(userJson!=null)
            {
                Gson userGson = new GsonBuilder()
                        .serializeNulls().create();
                user = userGson.fromJson(userJson,User.class);

            }
            tokken=prefs.getString("userTokken","");

        }

        groupRV = (RecyclerView) findViewById(R.id.groupDetailListGridRV);
        // The server fetch runs only for a logged-in user with a group; otherwise the list never
        // gets an adapter.
        if(isLoggedIn&&groupItem!=null)
        {
            getGroupTask=new GetGroupTask(groupItem.GroupId,user.getUserId());
            // Posting with a 1 ms delay runs execute on the main looper after onCreate returns, so
            // the progress dialog opens once the activity is set up.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGroupTask.execute(url);                }
            }, 1);
        }
    }



    /**
     * When a request started with REQUEST_CODE returns RESULT_OK, the adapter is flagged as joined
     * and redrawn; any exception here is shown as a short toast instead of propagating.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            if(requestCode==REQUEST_CODE)
            {
                if(resultCode == RESULT_OK){

                    CustomAdapterForGroupDetail.hasJoined=true;
                    CustomAdapterForGroupDetail.notifyDataSetChanged();
                }
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(this,
                    ex.toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the group's details for one user on a background thread while a non-cancelable
     * progress dialog blocks the screen, then builds the list from the reply. An AsyncTask
     * instance can execute only once, so every fetch needs a new task.
     */
    public class GetGroupTask extends AsyncTask<String, Void, ResponseAnswer> {
        private OkHttpClient client2 = new OkHttpClient();
        private ProgressDialog dialog;
        public String aUserId;
        public String aGroupId;

        public GetGroupTask(String groupId,String userId) {
            aGroupId = groupId;
            aUserId = userId;

        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try {
                boolean isconnected = isConnected();
                // With no usable network, NetworkError is opened and the method returns the
                // current responseAnswer, which is null on the first run.
                if(!isconnected){

                    Intent intent = new Intent(Activity_GroupDetail.this, NetworkError.class);
                    startActivity(intent);
                }
                else
                {

                    // The client built here, with 120 second connect, write and read timeouts,
                    // replaces the default one created with the field.
                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(120, TimeUnit.SECONDS);
                    b.writeTimeout(120, TimeUnit.SECONDS);
                    b.readTimeout(120, TimeUnit.SECONDS);
                    client2 =b.build();
                    Request.Builder builder = new Request.Builder();

                    // Example: groupId "7" and userId "42" give the server address followed by
                    // getGroupDataByIdandUserStatus/7/42.
                    builder.url(getString(R.string.myServerAddressForServiceCall) + params[0]
                            + "/"+ aGroupId +"/"+ aUserId);
                    Request request = builder.build();
                    try {
                        Response response = client2.newCall(request).execute();
                        // A non-2xx status is turned into an IOException so it ends in the same
                        // catch as network failures.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // The body is read fully into bytes and parsed with the same date
                            // format that onPostExecute uses when it re-reads the data.
                            byte[] bytes = response.body().bytes();
                            Gson responsegson = new GsonBuilder().serializeNulls()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes));
                            responseAnswer = responsegson.fromJson(reader, ResponseAnswer.class);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any failure is wrapped in a ResponseAnswer built from the exception
                        // rather than thrown, so onPostExecute still runs and dismisses the
                        // dialog.
                        responseAnswer = new ResponseAnswer(ex, "خطا");
                    }
                }}
            catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new ProgressDialog(Activity_GroupDetail.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result);
            // An Exception as answer data sends the user to NetworkError instead of building the
            // list.
            if (result != null && result.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(Activity_GroupDetail.this, NetworkError.class);
                startActivity(intent);
            }
            else
            {
                // Only AnswerResult 10 counts as success; any other code leaves the list empty.
                if (result != null && result.AnswerResult == 10) {
                    GsonBuilder gsonb = new GsonBuilder()
                            .serializeNulls()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss");
                    Gson gson = gsonb.create();
                    // Writing AnswerData back to JSON and reading that JSON as a GroupItem turns
                    // whatever form Gson parsed the data into into the typed model.
                    String json = gson.toJson(result.AnswerData);
                    extendedGroupItem = gson.fromJson(json, GroupItem.class);

                    if(extendedGroupItem!=null)
                    {

                        layoutManager = new CustomLinearLayoutManager(Activity_GroupDetail.this,
                                LinearLayoutManager.VERTICAL, false);
                        groupRV.setLayoutManager(layoutManager);

                        // The last argument is true unless ExceptionData equals "1".
                        CustomAdapterForGroupDetail =
                                new CustomAdapterForGroupDetail(Activity_GroupDetail.this,extendedGroupItem, user,
                                        !result.ExceptionData.equals("1"));
                        groupRV.setAdapter(CustomAdapterForGroupDetail);





                    }
                }
            }

            // The dialog is dismissed on every path, including errors and non-success codes.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns true only when an active network is connected and is Wi-Fi or mobile; any other
     * type, such as Ethernet, counts as offline.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return true;

            else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
            else
                return false;
        }
        else
            return false;
    }

}
