/*
 * Shows the signed-in user's purchase history in tabs, after renewing their token with the server.
 * onCreate reads the login flag and the stored user from the MyPref preferences, then starts
 * ValidateTokenTask on a later main-thread message. When its answer code is 10, the returned data
 * is saved as the new token and passed to GetUserTransactionsTask. That task's answer is turned
 * into UserTransaction objects, handed to ViewPagerForSabegheKharid, and the pager is linked to
 * the TabLayout. One ProgressDialog, opened by the first task, is shared by both tasks and is
 * closed on each path that ends the chain, and any exception answer opens the NetworkError screen.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.UserTransaction;
import com.android.app.tikenik.PagerAdapter.ViewPagerForSabegheKharid;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Activity_SabegheKharid extends AppCompatActivity {

    SharedPreferences prefs;
    boolean isLoggedIn;
    User user;
    String tokken;
    String normalPassword;
    /**
     * dialog is created in ValidateTokenTask.onPreExecute and dismissed by whichever task's
     * onPostExecute ends the request chain.
     */
    public ProgressDialog dialog,pdia;
    public ValidateTokenTask validateTokenTask = null;
    /**
     * Appended to the server base address to form the request path; doInBackground reads this
     * field, not the argument passed to execute.
     */
    public String servicename1 = "validateTokken";
    /**
     * Filled on the background thread and also returned, so onPostExecute sees the same object.
     */
    public ResponseAnswer responseAnswer1;
    public ResponseAnswer responseAnswer2;
    public GetUserTransactionsTask getUserTransactionsTask = null;
    public String servicename2 = "getUserTransactions";
    UserTransaction[] userTransactions;
    /**
     * List copy of userTransactions for the pager adapter; it is empty when the parsed array is
     * null.
     */
    ArrayList<UserTransaction> userTransactions1;
    ViewPager mViewPager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sabeghe_kharid);
        forceRTLIfSupported();
        Toolbar myToolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(myToolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        this.isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        // The 1 ms post moves the login check onto a later main-thread message, so it runs after
        // onCreate has returned and the layout and toolbar are set up.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // When not logged in, nothing is requested and the pager is never filled.
                if (isLoggedIn) {
                    // let user into the app
                    String usrJson = prefs.getString("userString", null);
                    if (usrJson != null) {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        user = gson.fromJson(usrJson, User.class);
                    }
                    tokken = prefs.getString("userTokken", "");
                    normalPassword = prefs.getString("normalPassword", "");
                    // Precondition: the stored userString must be present, since user is only
                    // assigned above when it is non-null and its email and password are read here.
                    validateTokenTask = new ValidateTokenTask(user.userEmail,user.getUserPassword(), tokken);
                    try {
                        // Offline, the NetworkError screen opens and no task or dialog is started.
                        if(!isConnected()) {
                            Intent intent = new Intent(Activity_SabegheKharid.this, NetworkError.class);
                            startActivity(intent);
                        } else {
                            validateTokenTask.execute(servicename1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1);
    }

    /**
     * Gives true only when an active network exists and reports itself connected; the throws
     * clause is why onCreate wraps the call in catch blocks.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Sends the stored email, password and current token to the validate service; an answer with
     * code 10 carries the new token as its data.
     */
    public class ValidateTokenTask extends AsyncTask<String, Void, ResponseAnswer> {

        String mEmail;
        String mPassword;
        public String mTokken;

        public ValidateTokenTask(String email, String password, String Tokken) {
            mEmail = email;
            mPassword = password;
            mTokken = Tokken;
        }

        /**
         * Default OkHttp settings, one client per task instance.
         */
        private final OkHttpClient client = new OkHttpClient();

        @Override
        protected ResponseAnswer doInBackground(String... params) {

            Request.Builder builder = new Request.Builder();
            builder.url(getString(R.string.myServerAddressForServiceCall) + servicename1 + "/" + Uri.encode(mEmail) + "/" + Uri.encode(mPassword) + "/" + mTokken);
            Request request = builder.build();

            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    // the response's text holds the URL with the credentials, so only the code is kept
                    throw new IOException("Unexpected code " + response.code());
                }

                // The whole body is read into memory before parsing; the date format lets date
                // fields arrive as strings like 2020-01-31 13:05:00.
                byte[] contents = response.body().bytes();
                System.out.println(contents);
                InputStream stream = new ByteArrayInputStream(contents);
                InputStreamReader reader = new InputStreamReader(stream);
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                responseAnswer1 = gson.fromJson(reader, ResponseAnswer.class);
                return responseAnswer1;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, whether network, non-2xx code or bad JSON, becomes an answer whose
                // data is the exception, which onPostExecute detects with instanceof.
                responseAnswer1 = new ResponseAnswer(ex, "خطا");
            }
            return responseAnswer1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here on the UI thread, before the background request begins.
            dialog = new ProgressDialog(Activity_SabegheKharid.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(final ResponseAnswer result) {

            if (result!=null && result.getAnswerData() instanceof Exception) {
                dialog.dismiss();
                Intent intent = new Intent(Activity_SabegheKharid.this, NetworkError.class);
                startActivity(intent);
            } else {
                // On success the data is cast to String, stored as userTokken (apply writes it in
                // the background) and used to start the second request; the dialog stays open for
                // it.
                if(result!=null && result.getAnswerData()!=null && result.getAnswerResult()==10) {
                    tokken = (String) result.AnswerData;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userTokken", tokken);
                    editor.apply();
                    getUserTransactionsTask = new GetUserTransactionsTask(tokken);
                    getUserTransactionsTask.execute(servicename2);
                } else {
                    // A null answer, a code other than 10 or null data just closes the dialog,
                    // leaving the pager empty.
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Fetches the purchase list for a token and, on success, builds the tabbed pager from it.
     */
    public class GetUserTransactionsTask extends AsyncTask<String, Void, ResponseAnswer> {

        public String mTokken;

        public GetUserTransactionsTask(String Tokken) {
            mTokken = Tokken;
        }

        public OkHttpClient client2;

        @Override
        protected ResponseAnswer doInBackground(String... params) {

            // A new client per call with 30-second connect, write and read timeouts.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            client2 = builder.build();

            Request.Builder builder1 = new Request.Builder();
            // Path is base + "getUserTransactions/" + token, with the token not encoded.
            builder1.url(getString(R.string.myServerAddressForServiceCall) + servicename2 + "/" + mTokken);
            Request request = builder1.build();

            try {
                Response response = client2.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    // the response's text holds the URL with the token, so only the code is kept
                    throw new IOException("Unexpected code " + response.code());
                }

                byte[] contents = response.body().bytes();
                System.out.println(contents);
                InputStream stream = new ByteArrayInputStream(contents);
                InputStreamReader reader = new InputStreamReader(stream);
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                responseAnswer2 = gson.fromJson(reader, ResponseAnswer.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                responseAnswer2 = new ResponseAnswer(ex, "خطا");
            }
            return responseAnswer2;
        }

        @Override
        protected void onPostExecute(final ResponseAnswer result) {
            super.onPostExecute(result);
            // Dismissed first, so the dialog closes whatever the outcome.
            dialog.dismiss();
            if (result!=null && result.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(Activity_SabegheKharid.this, NetworkError.class);
                startActivity(intent);
            } else {
                if(result!=null && result.AnswerData!=null && result.getAnswerResult()==10) {
                    Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    // AnswerData is written back to JSON and parsed again as UserTransaction[],
                    // turning the generic answer data into typed objects.
                    String json = gson.toJson(result.AnswerData);
                    userTransactions = gson.fromJson(json,UserTransaction[].class);
                    TabLayout mTabLayout = findViewById(R.id.tablayout1);
                    // A JSON null gives a null array; an empty list is used then so the adapter
                    // always receives a list.
                    if(userTransactions!=null) {
                        userTransactions1 = new ArrayList<UserTransaction>(Arrays.asList(userTransactions));
                    } else {
                        userTransactions1 = new ArrayList<UserTransaction>();
                    }
                    mViewPager = findViewById(R.id.viewpager1);
                    mViewPager.setAdapter(new ViewPagerForSabegheKharid(getSupportFragmentManager(), userTransactions1));
                    // setupWithViewPager makes tabs from the adapter's pages; the page-change
                    // listener keeps the tab indicator in step when swiping, and the tab-selected
                    // listener moves the pager when a tab is tapped.
                    mTabLayout.setupWithViewPager(mViewPager);
                    mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
                    mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            mViewPager.setCurrentItem(tab.getPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                    mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            mViewPager.setCurrentItem(tab.getPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });

                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item, including the home-as-up arrow set in onCreate, acts as back.
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported() {
        // setLayoutDirection exists from API 17 (JELLY_BEAN_MR1), so older devices keep the
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
