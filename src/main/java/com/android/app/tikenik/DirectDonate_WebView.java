/*
 * Lets a logged-in user enter a donation amount for a campaign, checks the stored token with the
 * server, then opens the payment page in a WebView. onCreate reads the campaign id from the intent
 * and the user and token from the "MyPref" preferences. A button click checks the amount and the
 * user, then starts a thread that runs ValidateTokenTask and waits for it. The task's background
 * step and its UI-thread step share the activity field responseAnswer1. An exception answer opens
 * NetworkError, and answer code 10 loads the payment page with a progress dialog.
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
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DirectDonate_WebView extends AppCompatActivity {
    WebView webView;
    boolean isLoggedIn;
    SharedPreferences prefs;
    /**
     * Empty when logged in but not stored; after answer code 10 it is replaced by the token the
     * server returns.
     */
    String tokken;
    User user;
    EditText amount;
    String campid;
    /**
     * A new task is created on every valid click, so this holds only the latest one.
     */
    public ValidateTokenTask validateTokenTask = null;
    public String servicename1="validateTokken";
    /**
     * Written by doInBackground and by the click thread's catch blocks, and read by onPostExecute.
     */
    public ResponseAnswer responseAnswer1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_donate_webview);
        forceRTLIfSupported();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        webView= findViewById(R.id.directDonatePardakht);
        webView.getSettings().setJavaScriptEnabled(true);
        amount=findViewById(R.id.directDonateAmount);
        campid=getIntent().getStringExtra("campaignId");
        if("".equals(campid)){
            finish();
        }
        prefs = this.getSharedPreferences("MyPref", DirectDonate_WebView.this.MODE_PRIVATE);
        // The user and token load only when this flag is true, so a logged-out visitor keeps a
        // null user and gets the login toast on click.
        isLoggedIn=prefs.getBoolean("isLoggedIn",false);
        if(isLoggedIn) {
            String userString = prefs.getString("userString", null);
            if (userString != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // If "userString" is absent, user stays null even though isLoggedIn is true.
                user= gson.fromJson(userString, User.class);
            }
            tokken=prefs.getString("userTokken","");
        }
        Button btn=findViewById(R.id.directDonatePardakhtButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(amount.getText().toString().equals("")){
                    Toast.makeText(DirectDonate_WebView.this, "لطفا مبلغ را وارد نمایید.", Toast.LENGTH_LONG).show();
                }
                else
                 {
                     // The check is strictly below 1000, so "999" shows the toast and "1000"
                     // continues.
                     if (Integer.valueOf(amount.getText().toString()) < 1000) {
                         Toast.makeText(DirectDonate_WebView.this, "مبلغ مورد نظر باید بیشتر از 1000 تومان باشد.", Toast.LENGTH_LONG).show();
                     }else if (user == null) {
                         Toast.makeText(DirectDonate_WebView.this, "لطفا ابتدا وارد حساب کاربری خود شوید.", Toast.LENGTH_LONG).show();
                     }else {
                         // Runs on a separate thread because get() below blocks until the task's
                         // background work returns.
                         new Thread(new Runnable() {
                             @Override
                             public void run() {
                                 try {

                                     validateTokenTask = new ValidateTokenTask(user.userEmail, user.userPassword, tokken,0);
                                     try {
                                         // The string passed to execute is not used; the task
                                         // builds its URL from the field servicename1.
                                         responseAnswer1 = validateTokenTask.execute(servicename1).get();
                                     } catch (InterruptedException e) {
                                         e.printStackTrace();
                                         // An error answer is created only if the task has not
                                         // already stored one in the shared field.
                                         if (responseAnswer1 == null) {
                                             responseAnswer1 = new ResponseAnswer(e, "???");
                                         }

                                     } catch (ExecutionException e) {
                                         e.printStackTrace();
                                         if (responseAnswer1 == null) {
                                             responseAnswer1 = new ResponseAnswer(e, "???");
                                         }
                                     }
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 }
                             }
                         }).start();
                     }
                }
            }
        });




    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-up arrow, acts as back.
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported()
    {
        // Layout direction setters exist only from API 17, so older devices keep the default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Returns true only for a connected Wi-Fi or mobile network; other connected types, such as
     * Ethernet, return false.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager cm =
                (ConnectivityManager)DirectDonate_WebView.this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if(activeNetwork.getType()== cm.TYPE_WIFI) {
                return true;
            }else if(activeNetwork.getType()== cm.TYPE_MOBILE) {
                return true;
            }
        }
        return false;

    }


    /**
     * An inner class so it can call getString and runOnUiThread and update the activity's fields
     * and WebView.
     */
    public class ValidateTokenTask extends AsyncTask<String, Void, ResponseAnswer> {
        private final OkHttpClient client = new OkHttpClient();
        public int action;
        public String mTokken;

        String mEmail;
        String mPassword;

        public ValidateTokenTask(String email, String password,String tokken,int action) {
            mEmail = email;
            mPassword = password;
            mTokken = tokken;
            this.action=action;
        }

        @Override
        protected ResponseAnswer doInBackground(String... servicename) {
            Request.Builder builder = new Request.Builder();
            // Uri.encode escapes "/" and "@", so email "a/b@c" becomes "a%2Fb%40c" and stays one
            // path segment; the token is appended unencoded.
            builder.url(getString(R.string.myServerAddressForServiceCall) + servicename1 + "/" + Uri.encode(mEmail) + "/" + Uri.encode(mPassword) + "/" + mTokken);
            final Request request = builder.build();
            try {
                // When offline the result is null, so onPostExecute does nothing beyond the toast
                // posted here.
                if(!isConnected()) {
                    responseAnswer1 = null;
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DirectDonate_WebView.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    try {
                        Response response = null;
                        response = client.newCall(request).execute();
                        // A non-2xx status closes the response and throws; the catch below turns
                        // this into an error answer.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] jsonbytes = response.body().bytes();
                        System.out.println(jsonbytes);
                        // The date format applies only to date fields in the JSON.
                        final Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer1 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(jsonbytes)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Wrapping the exception makes onPostExecute open NetworkError.
                        responseAnswer1 = new ResponseAnswer(e, "خطا");
                    }
                }
            } catch (InterruptedException e) {
                // These catches come from isConnected's throws clause; in that case the field
                // keeps its previous value.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns the shared field, so get() in the click thread and onPostExecute see the
            // same object.
            return responseAnswer1;
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final ResponseAnswer success) {
            // Reads the field rather than the parameter success; both refer to the same answer.
            if((responseAnswer1!=null && responseAnswer1.getAnswerData() instanceof Exception))
            {
                Intent intent= new Intent(DirectDonate_WebView.this, NetworkError.class);
                startActivity(intent);
            }
            else if(responseAnswer1!=null && responseAnswer1.getAnswerData()!=null)
            {
                // Only code 10 is handled; any other code leaves the screen unchanged.
                switch (responseAnswer1.getAnswerResult())
                {
                    case 10: {
                        // The answer data must be a String here, or the cast throws.
                        tokken= (String )responseAnswer1.getAnswerData();
                        // The query passes the new token, the campaign id, a count of 1, and the
                        // amount field's raw text as the total, plus custom-scheme success and
                        // failure redirects.
                        webView.loadUrl("http://payments.example/Pages/Website/TransferMoney.aspx?port=MellatPort&tokkenid="+tokken+"&campid="+campid+"&count=1"+"&total="+amount.getText().toString()+"&success=myscheme://tikenik&failurl=myscheme://tikenikfail");
                        webView.setWebChromeClient(new WebChromeClient() {
                            private ProgressDialog mProgress;
                            @Override
                            public void onProgressChanged(WebView view, int progress) {
                                // The dialog is created on the first progress callback of a load.
                                if (mProgress == null)
                                {
                                    mProgress = new ProgressDialog(DirectDonate_WebView.this);
                                    mProgress.show();
                                }
                                mProgress.setMessage(" در حال اتصال به درگاه پرداخت ..."  + String.valueOf(progress) + "%");
                                // At 100% the dialog is dismissed and cleared, so a later load
                                // creates a new one.
                                if (progress == 100) {
                                    mProgress.dismiss();
                                    mProgress = null;
                                }
                            }
                        });
                    }break;
                }
            }
        }

    }



}
