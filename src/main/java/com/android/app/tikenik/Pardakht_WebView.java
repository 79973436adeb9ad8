/*
 * Opens an offer's payment page only after a fresh session token comes back. onCreate reads the
 * stored user and the mode inputs into fields, then starts ValidateTokenTask. Its onPostExecute
 * runs on the main thread, takes the new token, attaches a WebChromeClient that shows progress,
 * and loads the address paymentUrl builds from those same fields. Nothing is loaded into the
 * WebView until that task succeeds, so any failure leaves the page blank.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The payment page of an offer, in a WebView, in one of two modes:
 * - money (from TosanPardakht): the String extras "tokken", "offerCampId", "offerCount",
 *   "trTotalAmount", "trMode", "successUrl" and "failurl" go to the payment page as
 *   DirectDonate_WebView sends a donation; the bank's return opens successUrl (AfterTransactionConfirm).
 * - score (from the score bazaar): the extra "offer" (an Offer) is kept in the pref "scoreOffer",
 *   in the JSON AfterScoreTransactionConfirm reads, and the page is asked to pay its price in score;
 *   it returns to myscheme://tikenikscore (AfterScoreTransactionConfirm).
 * In both modes the session token is first refreshed with validateTokken, as DirectDonate_WebView
 * does. The WebView has no WebViewClient, so the return links go to the system and open the
 * screen that declares them.
 */
public class Pardakht_WebView extends AppCompatActivity {
    WebView webView;
    SharedPreferences prefs;
    boolean isLoggedIn;
    User user;
    String tokken;
    String offerCampId;
    String offerCount;
    String trTotalAmount;
    String trMode;
    String successUrl;
    String failurl;
    Offer offer;
    public ValidateTokenTask validateTokenTask = null;
    public String servicename1 = "validateTokken";
    public ResponseAnswer responseAnswer1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pardakht_webview);
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        webView = findViewById(R.id.pardakhtWebView);
        webView.getSettings().setJavaScriptEnabled(true);

        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        // The user is parsed only when the session says logged in and a stored copy exists.
        // Otherwise user stays null, and the token check gets null for email and password.
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);
            if (userString != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                user = gson.fromJson(userString, User.class);
            }
        }

        // The presence of the "offer" extra alone picks score mode, and the money extras are then
        // not read. In money mode offer stays null, which is the test paymentUrl makes.
        offer = (Offer) getIntent().getSerializableExtra("offer");
        if (offer != null) {
            // apply queues the disk write but updates the in-memory preferences at once. In score
            // mode the token comes from the session pref userTokken, and is an empty string when
            // that pref is absent.
            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("scoreOffer", gson.toJson(offer));
            editor.apply();
            tokken = prefs.getString("userTokken", "");
        } else {
            tokken = getIntent().getStringExtra("tokken");
            offerCampId = getIntent().getStringExtra("offerCampId");
            offerCount = getIntent().getStringExtra("offerCount");
            trTotalAmount = getIntent().getStringExtra("trTotalAmount");
            trMode = getIntent().getStringExtra("trMode");
            successUrl = getIntent().getStringExtra("successUrl");
            failurl = getIntent().getStringExtra("failurl");
        }

        validateTokenTask = new ValidateTokenTask(user == null ? null : user.userEmail, user == null ? null : user.userPassword, tokken);
        validateTokenTask.execute(servicename1);
    }

    /**
     * The payment page for the refreshed token, in the mode the screen was started in.
     */
    private String paymentUrl(String tokken) {
        // Score mode pays for a single item at the offer's score price and returns through the
        // custom scheme links. Money mode copies every extra into the query unencoded, so a
        // missing extra appears as the text null.
        if (offer != null) {
            return "http://payments.example/Pages/Website/TransferMoney.aspx?port=ScorePayment&tokkenid=" + tokken + "&offerid=" + offer.getOfferId() + "&count=1" + "&total=" + offer.InitialPriceInScore + "&success=myscheme://tikenikscore&failurl=myscheme://tikenikfail";
        }
        return "http://payments.example/Pages/Website/TransferMoney.aspx?port=MellatPort&tokkenid=" + tokken + "&campid=" + offerCampId + "&count=" + offerCount + "&total=" + trTotalAmount + "&mode=" + trMode + "&success=" + successUrl + "&failurl=" + failurl;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item acts as Back; in practice this is the up arrow set in onCreate.
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Only an active, connected Wi-Fi or mobile network counts. Any other network type, or no
     * network at all, gives false.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager cm = (ConnectivityManager) Pardakht_WebView.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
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
     * Runs once per screen. The request is built and sent off the main thread, and the result is
     * both stored in responseAnswer1 and returned to onPostExecute.
     */
    public class ValidateTokenTask extends AsyncTask<String, Void, ResponseAnswer> {
        private final OkHttpClient client = new OkHttpClient();
        String mEmail;
        String mPassword;
        String mTokken;

        public ValidateTokenTask(String email, String password, String tokken) {
            mEmail = email;
            mPassword = password;
            mTokken = tokken;
        }

        @Override
        protected ResponseAnswer doInBackground(String... servicename) {
            Request.Builder builder = new Request.Builder();
            // The path is the service name, then the URL-encoded email and password, then the
            // current token unencoded.
            builder.url(getString(R.string.myServerAddressForServiceCall) + servicename1 + "/" + Uri.encode(mEmail) + "/" + Uri.encode(mPassword) + "/" + mTokken);
            final Request request = builder.build();
            try {
                // With no network only a toast is shown and responseAnswer1 stays null, so
                // onPostExecute does nothing and the page stays empty.
                if (!isConnected()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Pardakht_WebView.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    try {
                        Response response = client.newCall(request).execute();
                        // A non-2xx reply is closed and turned into an IOException. The inner
                        // catch turns it, like any parse error, into an error ResponseAnswer for
                        // onPostExecute.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] jsonbytes = response.body().bytes();
                        final Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer1 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(jsonbytes)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer1 = new ResponseAnswer(e, "خطا");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer1;
        }

        @Override
        protected void onPostExecute(final ResponseAnswer success) {
            // There are three outcomes. An exception payload opens NetworkError. Result 10 carries
            // the refreshed token as its data and loads the page. Any other result shows the
            // server's exception text, if it has any. A null answer or null data does nothing.
            if (success != null && success.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(Pardakht_WebView.this, NetworkError.class);
                startActivity(intent);
            } else if (success != null && success.getAnswerData() != null) {
                if (success.getAnswerResult() == 10) {
                    tokken = (String) success.getAnswerData();
                    webView.setWebChromeClient(new WebChromeClient() {
                        // One dialog lives across the progress callbacks. It is made on the first
                        // callback and its text is updated on each one; for example, 40 gives a
                        // message ending in 40%. At 100 it is dismissed and cleared, so a later
                        // page load makes a new one.
                        private ProgressDialog mProgress;

                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(Pardakht_WebView.this);
                                mProgress.show();
                            }
                            mProgress.setMessage(" در حال اتصال به درگاه پرداخت ..." + String.valueOf(progress) + "%");
                            if (progress == 100) {
                                mProgress.dismiss();
                                mProgress = null;
                            }
                        }
                    });
                    // The token from the answer, not the stored one, goes into the payment
                    // address.
                    webView.loadUrl(paymentUrl(tokken));
                } else if (success.getExceptionData() != null && !success.getExceptionData().equals("")) {
                    Toast.makeText(Pardakht_WebView.this, success.getExceptionData(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
