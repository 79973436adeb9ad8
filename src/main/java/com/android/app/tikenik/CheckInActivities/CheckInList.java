/*
 * Loads a list of offers from the server and shows them in a list view. onCreate posts a 1 ms
 * delayed task that runs the nested AsyncTask with serviceName. Its onPreExecute shows a progress
 * dialog. doInBackground checks DNS reachability, fetches the service over OkHttp and parses the
 * JSON into the activity's responseAnswer field. onPostExecute reads that field back and either
 * opens the network error screen or turns the answer data into Offer objects for the check-in
 * adapter. The options menu opens the main, filter and map screens.
 */
package com.android.app.tikenik.CheckInActivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Activity_Map;
import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForCheckinList;
import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForOffers;
import com.android.app.tikenik.FilterLayout;
import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.NetworkError;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckInList extends AppCompatActivity {

    ListView list;
    Offer[] offers;
    /**
     * Appended to the server base address string resource to form the full request URL.
     */
    String serviceName = "getOffersList";
    public CustomArrayAdapterForOffers dataAdapter;

    public ProgressDialog pdia;
    public ResponseAnswer responseAnswer;
    /**
     * An AsyncTask can be executed only once, so this instance serves a single load per activity
     * creation.
     */
    public OkHttpHandler1 handler;
    CustomArrayAdapterForCheckinList customArrayAdapterForCheckinList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies right-to-left layout only on API 17 and above; older devices keep the default
        // direction.
        forceRTLIfSupported();
        setContentView(R.layout.activity_check_in_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        list = (ListView) findViewById(R.id.checkin_listView);
        handler = new OkHttpHandler1();

        // Posting with a 1 ms delay starts the task after onCreate has returned, once the main
        // looper handles the message.
        final Handler h1 = new Handler();
        h1.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.execute(serviceName);
            }
        }, 1);
    }

    private void forceRTLIfSupported()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Unmatched items fall through and still return true, so every menu selection is reported
        // as consumed.
        switch (item.getItemId()) {
            case R.id.back:
                Intent intent = new Intent(CheckInList.this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.filter:
                Intent intent1 = new Intent(CheckInList.this, FilterLayout.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                break;
            case R.id.map:
                Intent intent2 = new Intent(CheckInList.this, Activity_Map.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                break;
        }

        return true;
    }


    /**
     * Does a DNS lookup of a fixed public host name: a resolved address gives true and
     * UnknownHostException gives false. It is a blocking network call, so it is only called from
     * doInBackground, off the main thread.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        try {
            InetAddress ipAddr = InetAddress.getByName("www.stackoverflow.com");
            return ipAddr != null;

        } catch (UnknownHostException e) {
            // for now eat exceptions
            e.printStackTrace();
        }
        return false;
    }


    public class OkHttpHandler1 extends AsyncTask<String, Integer, ResponseAnswer> {

        /**
         * Replaced in doInBackground by a client built with explicit timeouts.
         */
        private OkHttpClient client = new OkHttpClient();
        private ProgressDialog dialog;

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try {
                // make sure of the connectivity
                if (!isConnected()) {
                    // With no connection the error screen opens and responseAnswer keeps its
                    // earlier value, null on a first load, so onPostExecute only dismisses the
                    // dialog.
                    Intent intent = new Intent(CheckInList.this, NetworkError.class);
                    startActivity(intent);

                } else {
                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(15, TimeUnit.SECONDS);
                    b.writeTimeout(15, TimeUnit.SECONDS);
                    b.readTimeout(15, TimeUnit.SECONDS);

                    client = b.build();

                    Request.Builder bb = new Request.Builder();
                    bb.url(getString(R.string.myServerAddressForServiceCall) + params[0]);
                    Request request = bb.build();

                    try {
                        Response response = client.newCall(request).execute();
                        // A non-2xx status closes the response and throws, which the inner catch
                        // turns into an exception-carrying answer.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }

                        byte[] body = response.body().bytes();

                        Gson gson = new GsonBuilder().serializeNulls().create();
                        // Stored in the outer field, which onPostExecute reads instead of its
                        // parameter.
                        responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(body)), ResponseAnswer.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Wrapping the exception as the answer data makes onPostExecute route to
                        // the network error screen.
                        responseAnswer = new ResponseAnswer(e, "خطا");
                        return responseAnswer;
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
        protected void onPostExecute(ResponseAnswer responseAnswer) {
            super.onPostExecute(responseAnswer);


            if (CheckInList.this.responseAnswer != null && CheckInList.this.responseAnswer.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(CheckInList.this, NetworkError.class);
                startActivity(intent);
            } else {
                // Only list-shaped answer data is displayed; any other non-exception data leaves
                // the list empty.
                if (CheckInList.this.responseAnswer != null && (CheckInList.this.responseAnswer.AnswerData instanceof ArrayList)) {

                    Gson gson = new GsonBuilder().serializeNulls().create();
                    // Round-trips the generically parsed data through JSON so Gson can rebuild it
                    // as typed Offer objects.
                    String jsonString = gson.toJson(CheckInList.this.responseAnswer.AnswerData);
                    offers = gson.fromJson(jsonString, Offer[].class);
                    list.setScrollingCacheEnabled(false);

                    // Copies into a mutable ArrayList because Arrays.asList returns a fixed-size
                    // view.
                    List<Offer> someList = new ArrayList<>(Arrays.asList(offers));
                    customArrayAdapterForCheckinList = new CustomArrayAdapterForCheckinList(CheckInList.this, new ArrayList<>(someList));
                    list.setAdapter(customArrayAdapterForCheckinList);

                }

            }

            // The dialog was created in onPreExecute and is dismissed on every branch.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            this.dialog = new ProgressDialog(CheckInList.this);
            this.dialog.setMessage("در حال دریافت اطلاعات ...");
            this.dialog.show();
        }
    }

}
