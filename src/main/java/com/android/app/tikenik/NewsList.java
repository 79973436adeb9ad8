/*
 * Fetches the news list from the server and shows it newest first. onCreate shows a progress
 * dialog and, 10 ms later, runs an OkHttpHandler2 task. That task checks connectivity, then
 * downloads and parses a ResponseAnswer on a background thread. Its onPostExecute dismisses the
 * dialog and either opens NetworkError or turns the answer data into NewsDocument objects, sorts
 * them with CustomComparator and binds them to the list. Both the up button and back open
 * MainActivity and finish this activity.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForNews;
import com.android.app.tikenik.Models.NewsDocument;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NewsList extends AppCompatActivity {
    public ListView list;
    public NewsDocument[] newsDocuments;
    /**
     * An AsyncTask instance can execute once, so this one serves only the single fetch started in
     * onCreate.
     */
    public OkHttpHandler2 handler;
    public ProgressDialog pdia;
    public ResponseAnswer responseAnswer;
    public ArrayList<NewsDocument> newsDocumentsList;
    public CustomArrayAdapterForNews dataAdapter = null;
    /**
     * Service name appended to the service base address resource to form the request URL.
     */
    String url = "getNewsList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);
        forceRTLIfSupported();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        list = findViewById(R.id.newslist);

        handler = new OkHttpHandler2();
        pdia = new ProgressDialog(NewsList.this);
        pdia.setMessage("در حال دریافت اطلاعات...");
        pdia.show();

        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Only exceptions thrown while starting the task land in this catch; failures
                    // during the request are handled inside doInBackground instead.
                    handler.execute(url);
                }
                catch (Exception e)
                {
                    Toast.makeText(NewsList.this, "خطای ارتباط با سرور", Toast.LENGTH_LONG).show();
                    // An answer already stored is kept; a new error answer is created only when
                    // none exists.
                    if (responseAnswer==null)
                    {
                        responseAnswer=new ResponseAnswer(e, "خطا");
                    }
                    e.printStackTrace();
                    pdia.dismiss();
                }
            }
        },10);
    }


    /**
     * Returns true only for an active, connected network of Wi-Fi or mobile type; no active
     * network or any other network type gives false.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            else return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return false;
    }

    public class OkHttpHandler2 extends AsyncTask<String, Void, ResponseAnswer> {
        private OkHttpClient client2 = new OkHttpClient();


        @Override
        protected ResponseAnswer doInBackground(String... serviceName) {

            try {
                // When offline, NetworkError is started from the background thread, and the task
                // returns whatever responseAnswer already holds, so onPostExecute may only dismiss
                // the dialog.
                if (!isConnected()) {
                    Intent intent = new Intent(NewsList.this, NetworkError.class);
                    startActivity(intent);
                } else {

                    // Each run builds a fresh client with 15 second connect, write and read
                    // timeouts, replacing the field's default client.
                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(15, TimeUnit.SECONDS);
                    b.writeTimeout(15, TimeUnit.SECONDS);
                    b.readTimeout(15, TimeUnit.SECONDS);
                    client2 = b.build();

                    Request.Builder builder = new Request.Builder();
                    builder.url(getBaseContext().getString(R.string.myServerAddressForServiceCall)+serviceName[0]);
                    Request request = builder.build();
                    try {
                        Response response = client2.newCall(request).execute();
                        // A non-success status is turned into an IOException, so it reaches the
                        // catch below and becomes an error answer like any network failure.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] responseBody = response.body().bytes();
                        // The date pattern must match how the server writes dates, or parsing
                        // throws and is reported as an error answer.
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        InputStreamReader inputStreamReader=new InputStreamReader(new ByteArrayInputStream(responseBody));
                        responseAnswer = gson.fromJson(inputStreamReader, ResponseAnswer.class);

                    } catch (Exception e) {
                            e.printStackTrace();
                            // Wrapping the exception places it in AnswerData, which onPostExecute
                            // tests with instanceof Exception to open NetworkError.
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
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any branch, so it closes on every outcome, including
            // a null result.
            pdia.dismiss();
            if (result!= null && result.getAnswerData() instanceof Exception)
            {
                Intent intent = new Intent(NewsList.this, NetworkError.class);
                startActivity(intent);
                return;
            }
            // Gson reads the untyped AnswerData as an ArrayList of maps, so it is written back to
            // JSON and read again as NewsDocument[] to get typed objects. Any other shape leaves
            // the list without an adapter.
            if (result!= null && result.AnswerData instanceof ArrayList) {
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String json = gson.toJson(result.AnswerData);
                newsDocuments = gson.fromJson(json, NewsDocument[].class);
                List<NewsDocument> asList = Arrays.asList(newsDocuments);
                newsDocumentsList = new ArrayList<NewsDocument>(asList);
                Collections.sort(newsDocumentsList,new CustomComparator());
                dataAdapter = new CustomArrayAdapterForNews(NewsList.this, newsDocumentsList);
                list.setAdapter(dataAdapter);

            }
        }
    }
    /**
     * Any menu item opens MainActivity and finishes this activity, matching onBackPressed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivityForResult(intent, 0);
        this.finish();
        return true;
    }
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }


    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public class CustomComparator implements Comparator<NewsDocument> {
        @Override
        public int compare(NewsDocument object1, NewsDocument object2) {
            // The arguments are swapped to sort descending: if object1 was created before object2,
            // the result is positive and object1 is placed after it.
            return object2.getCreateDate().compareTo(object1.getCreateDate());
        }
    }
}
