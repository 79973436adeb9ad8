/*
 * Shows the deposits for the session passed by TosanPardakht as the "Session" extra. onCreate
 * starts GetSepordeList at once; the task sends a GET to the deposits path with that session as a
 * header, parses the reply into DepositList and, on success, binds the deposits to the sepordeList
 * ListView through CustomArrayAdapterForSepordeList. On any failure the list gets no adapter, and
 * only the progress dialog is dismissed.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForSepordeList;
import com.android.app.tikenik.Models.Deposit;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TosanPardakhtForConfirm extends AppCompatActivity {
    /**
     * Read from the Session extra and sent as the Session header on every deposits request.
     */
    public String session;
    /**
     * Holds the latest GetSepordeList result, written on the worker thread.
     */
    public ResponseAnswer responseAnswer2;
    GetSepordeList getSepordeList;
    ListView sepordeListview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        forceRTLIfSupported();
        setContentView(R.layout.tosan_pardakht_for_confirm);
        session=getIntent().getStringExtra("Session");
        // Started after setContentView, so the list view exists when onPostExecute looks it up.
        getSepordeList=new GetSepordeList();
        getSepordeList.execute();
    }

    /**
     * Blocks until the one-packet ping exits and returns true only for exit status 0.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        String command = "ping -c 1 google.com";
        return Runtime.getRuntime().exec(command).waitFor() == 0;
    }

    //This below method is used for back button on top Left
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported() {
        // setLayoutDirection exists from API 17, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Gson target for the deposits reply; the JSON key must be deposits.
     */
    public class DepositList {

        public ArrayList<Deposit> deposits = new ArrayList<>();

    }

    //--------------------------------------
    // GetSepordeList Section
    //--------------------------------------
    public class GetSepordeList extends AsyncTask<String, Void, ResponseAnswer> {
        private final OkHttpClient client1 = new OkHttpClient();
        public String servicename = "deposits";
        String token = "YOUR_TOKEN_ID";
        private ProgressDialog dialog;

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            MediaType jsonType = MediaType.parse("application/json; charset=utf-8");


            // Connect, write and read each get a 15-second limit.
            final OkHttpClient.Builder builder1 = new OkHttpClient.Builder();
            builder1.connectTimeout(15, TimeUnit.SECONDS);
            builder1.writeTimeout(15, TimeUnit.SECONDS);
            builder1.readTimeout(15, TimeUnit.SECONDS);

            OkHttpClient client = builder1.build();

            Request request = new Request.Builder()
                    .url(getString(R.string.tosanServerAddress) + servicename)
                    .addHeader("Accept", "application/json")
                    .addHeader("App-Key", "YOUR_APP_KEY")
                    .addHeader("Token-Id", token)
                    .addHeader("Device-Id", "YOUR_DEVICE_ID")
                    .addHeader("Accept-Language", "fa-IR")
                    .addHeader("Bank-Id", "ANSBIR")
                    .addHeader("Sandbox", "true")
                    .addHeader("Session", session)
                    .build();
            try {

                Response response = client.newCall(request).execute();

                // A non-2xx reply is closed and thrown, so the catch turns it into the error
                // answer.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                byte[] bytes = response.body().bytes();
                System.out.println(bytes);
                GsonBuilder builder = new GsonBuilder();

                builder.serializeNulls();

                builder.setDateFormat("yyyy-MM-dd HH:mm:ss");

                Gson gson = builder.create();

                // The whole body was read above, so Gson parses from memory.
                DepositList depositList = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)), DepositList.class);
                if (response.isSuccessful()) {
                    responseAnswer2 = new ResponseAnswer(depositList, "موفق");
                } else {
                    responseAnswer2 = new ResponseAnswer(depositList, "خطا");
                }

            } catch (Exception e) {
                // Network, HTTP-status and parse failures all end here.
                responseAnswer2 = new ResponseAnswer(e, "خطا");
                e.printStackTrace();
            }


            return responseAnswer2;
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result);
            if (result != null) {

                // Only the success label binds the list, and the ListView is looked up here on the
                // main thread.
                if (result.getExceptionData().equals("موفق")) {
                    sepordeListview= (ListView) findViewById(R.id.sepordeList);
                    DepositList depositList = (DepositList) result.getAnswerData();
                    ArrayList<Deposit> deposits = depositList.deposits;
                    CustomArrayAdapterForSepordeList customArrayAdapterForSepordeList = new CustomArrayAdapterForSepordeList(TosanPardakhtForConfirm.this,deposits);
                    sepordeListview.setAdapter(customArrayAdapterForSepordeList);

                }
            }

            // Dismissed on every outcome, whether or not the list was bound.
            dialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before the fetch starts and closed in onPostExecute.
            dialog = new ProgressDialog(TosanPardakhtForConfirm.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.show();
        }
    }
}
