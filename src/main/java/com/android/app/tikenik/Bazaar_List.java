/*
 * Shows the list of offers fetched from the server and, for a logged-in user, refreshes the score
 * kept in shared preferences. onCreate decodes the saved user and then posts two AsyncTasks.
 * OkHttpHandler1 fetches the offers and fills the RecyclerView. GetUserScoreTask is started only
 * when a saved user string exists; it fetches that user's score and writes the updated user back
 * to preferences. Each task shows a progress dialog from onPreExecute until onPostExecute and
 * opens NetworkError when the DNS check or the request fails; Back and any menu item return to
 * MainActivity.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForOfferList;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.UserScore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Bazaar_List extends AppCompatActivity {

    /**
     * Appended to the server address from resources to form the offers request URL.
     */
    String serviceName  = "getScoreOffersList";
    public Bazaar_List.OkHttpHandler1 handler;
    /**
     * Written by OkHttpHandler1.doInBackground and read back in its onPostExecute; it stays null
     * if the device is offline before the first fetch.
     */
    public ResponseAnswer responseAnswer;
    /**
     * Filled in onPostExecute from the server's list; onPostExecute then copies it into a local
     * ArrayList for the adapter.
     */
    Offer[] offers;
    TextView noItem;
    ListView list;
    RecyclerView offerListRV;
    UserScore userScore;
    boolean isLoggedIn;
    SharedPreferences prefs;

    User user;
    String userScoreServiceName  = "getUserScore";
    /**
     * Holds the score task's result; like responseAnswer it is null until a request has completed
     * or failed.
     */
    public ResponseAnswer responseAnswer1;
    GetUserScoreTask getUserScoreTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        setContentView(R.layout.activity_bazaar_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // Login state and the serialized user both come from the same preferences file that
        // GetUserScoreTask later rewrites.
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        noItem = (TextView) findViewById(R.id.noItem);
        // The score task is only created when a user could be decoded, because its doInBackground
        // reads user.getUserId() and needs user to be non-null.
        if (isLoggedIn) {
            String s = prefs.getString("userString", null);
            if (s != null) {
                GsonBuilder builder = new GsonBuilder();
                builder.serializeNulls();
                Gson gson = builder.create();
                user = gson.fromJson(s, User.class);
                getUserScoreTask = new GetUserScoreTask();
                // Posting with a 1 ms delay starts the task after onCreate has returned, so its
                // progress dialog attaches to a window that is already shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getUserScoreTask.execute(userScoreServiceName);
                    }
                }, 1);
            }
        }

            // Must be looked up before the offers task finishes; the task's onPostExecute sets the
            // adapter and layout manager on this view.
            offerListRV = (RecyclerView) findViewById(R.id.offerRV);
        handler = new Bazaar_List.OkHttpHandler1();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.execute(serviceName);
            }
        }, 1);
    }

    /**
     * RTL layout direction exists only from API 17, so older devices keep the default direction.
     */
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Every menu item, including the Up arrow, opens MainActivity and closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent( getApplicationContext(), MainActivity.class );
        startActivityForResult( intent, 0 );
        this.finish();
        return true;
    }

    // Connectivity check via a DNS lookup
    public boolean isConnected() throws InterruptedException, IOException {
        try {
            InetAddress.getByName("www.stackoverflow.com");
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Fetches the offer list on a background thread and binds it to offerListRV on the UI thread.
     */
    public class OkHttpHandler1 extends AsyncTask<String, Integer, ResponseAnswer> {

        private OkHttpClient client = new OkHttpClient();
        private ProgressDialog dialog;

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try{
                // When offline it launches NetworkError and sends no request, returning whatever
                // responseAnswer already holds.
                if(!isConnected()) {
                    Intent i = new Intent(Bazaar_List.this, NetworkError.class);
                    startActivity(i);
                } else {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(15, TimeUnit.SECONDS);
                    builder.writeTimeout(15, TimeUnit.SECONDS);
                    builder.readTimeout(15, TimeUnit.SECONDS);
                    // Each run replaces the default client with one whose connect, write and read
                    // timeouts are all 15 seconds.
                    client = builder.build();

                    Request.Builder builder1 = new Request.Builder();
                    builder1.url(getString(R.string.myServerAddressForServiceCall) + params[0]);
                    Request request = builder1.build();
                    try {

                        Response response = client.newCall(request).execute();


                        // A non-2xx status is turned into an IOException, which the catch below
                        // wraps like any other failure.
                        if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                        byte[] buffer = response.body().bytes();
                        GsonBuilder builder2 = new GsonBuilder();
                        builder2.serializeNulls();
                        Gson gson = builder2.create();
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
                        Reader reader = new InputStreamReader(byteStream);
                        // The whole body is buffered first and then parsed, so the response stream
                        // is fully read before Gson runs.
                        responseAnswer = gson.fromJson(reader, ResponseAnswer.class);
                    } catch(Exception e) {
                        e.printStackTrace();
                        // Wrapping the exception as the answer data lets onPostExecute detect the
                        // failure and open NetworkError.
                        responseAnswer = new ResponseAnswer(e, "خطا");
                    }
                }
            }  catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer;
        }

        @Override
        protected void onPostExecute(ResponseAnswer responseAnswer) {
            super.onPostExecute(responseAnswer);
            // Reads the activity field, which is the same object doInBackground returned; an
            // Exception payload means the request failed.
            if(Bazaar_List.this.responseAnswer != null && Bazaar_List.this.responseAnswer.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(Bazaar_List.this, NetworkError.class);
                startActivity(intent);
            }else {
                // Only a list payload is bound; any other answer leaves the list empty and just
                // closes the dialog.
                if (Bazaar_List.this.responseAnswer != null && Bazaar_List.this.responseAnswer.AnswerData instanceof ArrayList) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.serializeNulls();
                    final Gson gson = builder.create();
                    // The payload arrives as a generic list, so it is turned back into JSON and
                    // parsed again to get typed Offer objects.
                    String s = gson.toJson(Bazaar_List.this.responseAnswer.AnswerData);
                    offers = gson.fromJson(s, Offer[].class);

                    //No offers yet
                    if (offers.length == 0) {
                        noItem.setText("به زودی اینجا یه بازارچه  راه اندازی میشه :)");
                    }
                    final CustomLinearLayoutManager llm = new CustomLinearLayoutManager(Bazaar_List.this, RecyclerView.VERTICAL ,false);
                    List<Offer> offerList = Arrays.asList(offers);
                    // Copies the fixed-size list from Arrays.asList into a resizable ArrayList for
                    // the adapter; this local shadows the offers field.
                    ArrayList<Offer> offers = new ArrayList<>(offerList);
                    final CustomArrayAdapterForOfferList adapter = new CustomArrayAdapterForOfferList(Bazaar_List.this, offers);
                    offerListRV.setAdapter(adapter);
                    offerListRV.setLayoutManager(llm);

                }
            }
            // Runs on every path, including the NetworkError one, so the dialog never stays open
            // after the task ends.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            this.dialog = new ProgressDialog(Bazaar_List.this);
            this.dialog.setMessage("در حال دریافت اطلاعات ...");
            this.dialog.show();
            // to show the progress bar
        }

    }

    /**
     * Fetches the logged-in user's score by user id and stores the new final score in the saved
     * user JSON.
     */
    public class GetUserScoreTask extends AsyncTask<String, Void, ResponseAnswer> {

        String mPhone;
        String mName;
        private final OkHttpClient registerClient = new OkHttpClient();
        private ProgressDialog dialog;


        GetUserScoreTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new ProgressDialog(Bazaar_List.this);
            this.dialog.setMessage("در حال دریافت اطلاعات ...");
            // The dialog cannot be dismissed by the user, so it stays up until onPostExecute
            // closes it.
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer answer) {
            super.onPostExecute(answer);
            if(answer != null && answer.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(Bazaar_List.this, NetworkError.class);
                startActivity(intent);
            }else {
                // The score is applied only when the answer has data and its result code equals
                // 10; any other result leaves the stored user unchanged.
                if(answer!= null && answer.AnswerData != null && answer.getAnswerResult() == 10) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.serializeNulls();
                    builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    final Gson gson = builder.create();
                    String s = gson.toJson(answer.AnswerData);
                    userScore = gson.fromJson(s, UserScore.class);
                    // Only the final score is copied onto the user decoded in onCreate; the rest
                    // of the user is written back as it was.
                    user.setUserFinalScore(userScore.FinalScoreValue);
                    GsonBuilder builder1 = new GsonBuilder();
                    builder1.serializeNulls();
                    builder1.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    Gson gson1 = builder1.create();
                    String userJSONString = gson1.toJson(user);
                    // Overwrites userString with the updated user; apply() saves asynchronously,
                    // so later reads in this process already see the new value.
                    prefs = Bazaar_List.this.getSharedPreferences("MyPref", MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("userString", userJSONString);
                    edit.apply();
                }
            }
            this.dialog.dismiss();
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            //network operation , usually OkHttp is used
            Request.Builder builder1 = new Request.Builder();
            // The user id is added as a last path segment after the service name, e.g. service
            // "getUserScore" and id 5 give ".../getUserScore/5".
            String url = getString(R.string.myServerAddressForServiceCall) + params[0] + "/" + user.getUserId();
            builder1.url(url);
            Request request = builder1.build();
            try {
                // Unlike the offers task, this client keeps OkHttp's default timeouts.
                if(!isConnected()) {
                    Intent i = new Intent(Bazaar_List.this, NetworkError.class);
                    startActivity(i);
                } else {
                    Response response = registerClient.newCall(request).execute();
                    if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                    byte[] buffer = response.body().bytes();
                    GsonBuilder builder2 = new GsonBuilder();
                    builder2.serializeNulls();
                    Gson gson = builder2.create();
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
                    Reader reader = new InputStreamReader(byteStream);
                    responseAnswer1 = gson.fromJson(reader, ResponseAnswer.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Only IOExceptions become an error answer; an InterruptedException leaves
                // responseAnswer1 unchanged.
                responseAnswer1 = new ResponseAnswer(e, "خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return responseAnswer1;
        }

        @Override
        protected void onCancelled() {

        }
    }

}
