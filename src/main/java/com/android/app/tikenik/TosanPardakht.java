/*
 * Collects payment details from the launching Intent, checks that a username and password were
 * typed, and posts them as JSON to the login path under the tosanServerAddress string resource on
 * a background BankLoginTask. When the reply is a success, it reads session_id from the parsed
 * JSON map and opens TosanPardakhtForConfirm with that value as the "Session" extra; otherwise it
 * flags the username field. A second tap target sends the same seven extras, unchanged, to
 * Pardakht_WebView. The inner tasks write their results into the activity's responseAnswer fields
 * and send boomToken as a header, and the bankLoginTask field lets only one login run at a time.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.Bank;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TosanPardakht extends AppCompatActivity {
    /**
     * These extras are read once in onCreate and hold null when the launching Intent lacks a key;
     * the shetab handler forwards them unchanged.
     */
    String tokken;
    String offerCampId;
    String offerCount;
    String trTotalAmount;
    String trMode;
    String successUrl;
    String failurl;
    /**
     * Written on worker threads by BoomLogin (1), GetBanks (2) and BankLoginTask (3), each holding
     * that task's latest result.
     */
    ResponseAnswer responseAnswer1;
    ResponseAnswer responseAnswer2;
    ResponseAnswer responseAnswer3;
    /**
     * Filled from the login reply just before TosanPardakhtForConfirm is started with it.
     */
    String sessionId;


    /**
     * Non-null from the tap that starts a login until that task's onPostExecute runs; the click
     * handler uses it as a busy flag.
     */
    BankLoginTask bankLoginTask;
    EditText userName, password;
    TextView login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home arrow's taps reach onOptionsItemSelected, which treats them as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // Forces the window to lay out right to left before the layout is inflated.
        forceRTLIfSupported();
        setContentView(R.layout.tosan_pardakht);
        tokken = getIntent().getStringExtra("tokken");
        offerCampId = getIntent().getStringExtra("offerCampId");
        offerCount = getIntent().getStringExtra("offerCount");
        trTotalAmount = getIntent().getStringExtra("trTotalAmount");
        trMode = getIntent().getStringExtra("trMode");
        successUrl = getIntent().getStringExtra("successUrl");
        failurl = getIntent().getStringExtra("failurl");
        userName = (EditText) findViewById(R.id.myusername);
        password = (EditText) findViewById(R.id.mybankpassword);
        login = findViewById(R.id.mybanklogin);


        // Tap feedback: the button dims from full opacity to 80%.
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.startAnimation(buttonClick);

                // While a task is held here, further taps do nothing. onPostExecute clears it on
                // every outcome, so a later tap can start a new login.
                if (bankLoginTask != null) {
                    return;
                }

                // Reset errors.

                userName.setError(null);
                password.setError(null);

                String Username = userName.getText().toString();
                String Password = password.getText().toString();

                // Both checks always run, so both fields can show errors at once; focusView ends
                // on the last failing field checked.
                boolean cancel = false;
                View focusView = null;

                // Check that a password was entered.

                if (TextUtils.isEmpty(Password)) {
                    password.setError("کلمه عبور را وارد نمایید.");
                    focusView = password;
                    cancel = true;
                }

                // The username check runs after the password check, so when both are empty the
                // focus goes to the username field.
                if (TextUtils.isEmpty(Username)) {
                    userName.setError("نام کاربری خود را وارد نمایید.");
                    focusView = userName;
                    cancel = true;
                }


                if (cancel) {
                    // There was an error; don't attempt login and focus the field with the error.

                    focusView.requestFocus();
                } else {

                    // The field is set before execute, so a second tap arriving while this login
                    // runs hits the early return above.
                    bankLoginTask = new BankLoginTask(Username, Password);
                    bankLoginTask.execute();
                }
            }

        });
        // Skips the credential form and passes the payment extras to Pardakht_WebView, where null
        // extras stay null.
        TextView shetab = (TextView) findViewById(R.id.myshetab);
        shetab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TosanPardakht.this, Pardakht_WebView.class);
                intent.putExtra("tokken", tokken);
                intent.putExtra("offerCampId", offerCampId);
                intent.putExtra("offerCount", offerCount);
                intent.putExtra("trTotalAmount", trTotalAmount);
                intent.putExtra("trMode", trMode);
                intent.putExtra("successUrl", successUrl);
                intent.putExtra("failurl", failurl);
                startActivity(intent);
            }
        });

    }

    /**
     * Runs an external one-packet ping and blocks until that process exits; it returns true only
     * for exit status 0, and exec or waitFor failures propagate as exceptions.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        String command = "ping -c 1 google.com";
        return Runtime.getRuntime().exec(command).waitFor() == 0;
    }

    //This below method is used for back button on top Left
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home arrow included, acts as back.
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported()
    {
        // setLayoutDirection exists from API 17, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= 17)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
    /**
     * Sent as the Token-Id header by GetBanks and BankLoginTask.
     */
    String boomToken ="YOUR_TOKEN_ID";

    /**
     * Gson target for the banks reply; the JSON key must be banks_list for the list to be filled.
     */
    public class BankList {

        public ArrayList<Bank> banks_list = new ArrayList<>();

    }

    //--------------------------------------
    // GetBanks Section
    //--------------------------------------
    public class GetBanks extends AsyncTask<String, Void, ResponseAnswer> {
        private final OkHttpClient client1 = new OkHttpClient();
        /**
         * Appended to the server address with no separator, so any slash must come from the string
         * resource.
         */
        public String servicename = "banks";
        String token = "YOUR_TOKEN_ID";
        private ProgressDialog dialog;

        /**
         * Sends a GET with fixed headers and no body, parses the full reply into BankList, and
         * wraps it with the success label; any failure becomes an exception-wrapped answer.
         */
        @Override
        protected ResponseAnswer doInBackground(String... params) {
            MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(getString(R.string.tosanServerAddress) + servicename)
                    .addHeader("Accept", "application/json")
                    .addHeader("App-Key", "YOUR_APP_KEY")
                    .addHeader("Token-Id", boomToken)
                    .addHeader("Device-Id", "YOUR_DEVICE_ID")
                    .addHeader("Accept-Language", "fa-IR")
                    .addHeader("Bank-Id", "ANSBIR")
                    .addHeader("Sandbox", "true")
                    .build();
            try {

                Response response = client.newCall(request).execute();

                // A non-2xx reply is closed and thrown, so the catch below turns it into the error
                // answer.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // bytes() reads the whole body into memory and closes it.
                byte[] bytes = response.body().bytes();
                System.out.println(bytes);
                GsonBuilder builder = new GsonBuilder();

                builder.serializeNulls();

                builder.setDateFormat("yyyy-MM-dd HH:mm:ss");

                Gson gson = builder.create();

                BankList bankList = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)), BankList.class);
                if (response.isSuccessful()) {
                    responseAnswer2 = new ResponseAnswer(bankList, "موفق");
                } else {
                    responseAnswer2 = new ResponseAnswer(bankList, "خطا");
                }

            } catch (Exception e) {
                // Network errors, the non-2xx IOException and Gson parse errors all end here.
                responseAnswer2 = new ResponseAnswer(e, "خطا");
                e.printStackTrace();
            }


            return responseAnswer2;
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result);
            if (result != null) {
                result.getExceptionData().equals("موفق");
            }

            // Runs on the main thread after doInBackground and closes the dialog opened in
            // onPreExecute.
            dialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the main thread before the background work starts.
            dialog = new ProgressDialog(TosanPardakht.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.show();
        }
    }

    //--------------------------------------
    // BankLoginTask Section
    //--------------------------------------
    public class BankLoginTask extends AsyncTask<String, Void, ResponseAnswer> {
        private final OkHttpClient client1 = new OkHttpClient();
        public String servicename = "auth/login/";
        String mUsername;
        String mPassword;
        private ProgressDialog dialog;

        /**
         * Credentials are captured on the main thread, so doInBackground never reads the EditTexts
         * from its worker thread.
         */
        public BankLoginTask(String u, String p) {
            mUsername = u;
            mPassword = p;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

            // Serialised by Gson as a two-key object such as {"password":"p","username":"u"}; key
            // order follows HashMap iteration.
            Map<String, String> JsonMap = new HashMap<>();
            JsonMap.put("password", mPassword);
            JsonMap.put("username", mUsername);


            GsonBuilder builder = new GsonBuilder();

            builder.serializeNulls();

            builder.setDateFormat("yyyy-MM-dd HH:mm:ss");

            Gson gson = builder.create();
            String json = gson.toJson(JsonMap);

            RequestBody body = RequestBody.create(jsonType,
                    json);

            // Connect, write and read each get a 25-second limit.
            final OkHttpClient.Builder builder1 = new OkHttpClient.Builder();
            builder1.connectTimeout(25, TimeUnit.SECONDS);
            builder1.writeTimeout(25, TimeUnit.SECONDS);
            builder1.readTimeout(25, TimeUnit.SECONDS);

            OkHttpClient client = builder1.build();

            Request request = new Request.Builder()
                    .url(getString(R.string.tosanServerAddress) + servicename)
                    .post(body)
                    .addHeader("Accept", "application/json")
                    .addHeader("App-Key", "YOUR_APP_KEY")
                    .addHeader("Token-Id", boomToken)
                    .addHeader("Device-Id", "YOUR_DEVICE_ID")
                    .addHeader("Accept-Language", "fa-IR")
                    .addHeader("Bank-Id", "ANSBIR")
                    .addHeader("Sandbox", "true")
                    .build();
            try {
                // Blocking call, allowed here because doInBackground runs off the main thread.
                Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                byte[] bytes = response.body().bytes();
                System.out.println(bytes);


                // Parsing into a raw HashMap makes Gson return JSON numbers as Double and nested
                // objects as maps.
                HashMap<String, Object> output = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)), HashMap.class);
                if (response.isSuccessful()) {
                    responseAnswer3 = new ResponseAnswer(output, "موفق");

                } else {
                    responseAnswer3 = new ResponseAnswer(output, "خطا");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including the non-2xx case thrown above, is wrapped so
                // onPostExecute can test the payload type.
                responseAnswer3 = new ResponseAnswer(e, "خطا");
            }


            return responseAnswer3;
        }

        @Override
        protected void onPostExecute(final ResponseAnswer result) {
            super.onPostExecute(result);

            SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
            SharedPreferences.Editor editor = preferences.edit();
            // An exception result clears both fields. Every result releases bankLoginTask below,
            // so the user can log in again.
            if (result != null && result.getAnswerData() instanceof Exception) {
                userName.setError("خطای ورود");
                password.requestFocus();
                userName.setText("");
                password.setText("");

                bankLoginTask = null;
            } else if (result != null && result.getExceptionData().equals("موفق")) {
                // The success reply must contain session_id; its toString value becomes the
                // Session extra read by TosanPardakhtForConfirm.
                HashMap sessionmap = (HashMap) result.getAnswerData();
                sessionId = sessionmap.get("session_id").toString();
                Intent intent=new Intent(TosanPardakht.this,TosanPardakhtForConfirm.class);
                intent.putExtra("Session",sessionId);

                startActivity(intent);
            } else {
                userName.setError("خطای ورود");
                password.requestFocus();

            }
            // Cleared on every path, so the next tap can start a new login.
            bankLoginTask = null;

            // Closes the dialog opened in onPreExecute.
            dialog.dismiss();


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown until onPostExecute dismisses it.
            dialog = new ProgressDialog(TosanPardakht.this);
           dialog.setMessage("در حال اتصال به بانک...");
            dialog.show();
        }

    }

    //--------------------------------------
    // BoomLogin Section
    //--------------------------------------
    public class BoomLogin extends AsyncTask<String, Void, ResponseAnswer> {
        private final OkHttpClient client1 = new OkHttpClient();
        /**
         * The market login sends no Token-Id, Bank-Id or Sandbox headers.
         */
        public String servicename = "auth/market/login/";
        String mUsername;
        String mPassword;


        /**
         * Credentials are stored at construction, as in BankLoginTask.
         */
        public BoomLogin(String u, String p) {
            mUsername = u;
            mPassword = p;
        }

        /**
         * Same request, parse and wrap flow as BankLoginTask, but with no onPreExecute or
         * onPostExecute: no dialog is shown, and the result goes only to responseAnswer1 and the
         * return value.
         */
        @Override
        protected ResponseAnswer doInBackground(String... params) {
            MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

            Map<String, String> JsonMap = new HashMap<>();
            JsonMap.put("password", mPassword);
            JsonMap.put("username", mUsername);


            GsonBuilder builder = new GsonBuilder();

            builder.serializeNulls();

            builder.setDateFormat("yyyy-MM-dd HH:mm:ss");

            Gson gson = builder.create();
            String json = gson.toJson(JsonMap);

            RequestBody body = RequestBody.create(jsonType,
                    json);


            // Uses OkHttp's default timeouts rather than the 25-second limits set for the bank
            // login.
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(getString(R.string.tosanServerAddress) + servicename)
                    .post(body)
                    .addHeader("Accept", "application/json")
                    .addHeader("App-Key", "YOUR_APP_KEY")
                    .addHeader("Device-Id", "YOUR_DEVICE_ID")
                    .addHeader("Accept-Language", "fa-IR")
                    .build();
            try {
                Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                byte[] bytes = response.body().bytes();
                System.out.println(bytes);


                // As in BankLoginTask, numbers come back as Double and nested objects as maps.
                HashMap<String, Object> output = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)), HashMap.class);
                if (response.isSuccessful()) {
                    responseAnswer1 = new ResponseAnswer(output, "موفق");

                } else {
                    responseAnswer1 = new ResponseAnswer(output, "خطا");
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseAnswer1 = new ResponseAnswer(e, "خطا");
            }


            return responseAnswer1;
        }


    }


}
