/*
 * Scans a code with the camera and, when its text matches the offer passed in, checks the user in
 * through two server calls made one after the other. onCreate reads the offer, offer detail and
 * campaign item from the intent, and reads the saved login from the "MyPref" preferences.
 * handleResult compares the scan with the offer id and starts ValidateTokenTask. If that succeeds,
 * it stores a fresh token and starts UserCheckin, which on success opens ShareCheckInDonation with
 * the same three extras. A rejection or an empty answer resumes scanning after two seconds, and an
 * answer carrying an exception opens NetworkError instead.
 */
package com.android.app.tikenik.CheckInActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.CampaignSliderItem;
import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.OfferDetail;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.NetworkError;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.Result;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ScannerView extends AppCompatActivity implements  ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    public ValidateTokenTask validateTokenTask=null;
    public UserCheckin userCheckin=null;
    public ResponseAnswer responseAnswer2;
    public Offer mOffer;
    public OfferDetail mOfferDetail;
    public CampaignSliderItem campaignSliderItem;
    User user;
    /**
     * Loaded from "userTokken" in preferences (empty string if absent), replaced by the token the
     * validation call returns, and then sent with the check-in.
     */
    String tokken;
    /**
     * Path segment placed right after the server address in the check-in URL; servicename1 plays
     * the same role for validation.
     */
    public String servicename2 = "checkInMyOffer";
    public String servicename1 = "validateTokken";
    SharedPreferences prefs;
    /**
     * Written by ValidateTokenTask.doInBackground and read back by its onPostExecute. When the
     * device is offline nothing assigns it, so the value from an earlier run, or null on the first
     * run, is what gets returned.
     */
    public ResponseAnswer responseAnswer1;
    boolean isLoggedIn;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.scanner_view);
        mOffer = (Offer) getIntent().getSerializableExtra("offer");
        mOfferDetail = (OfferDetail) getIntent().getSerializableExtra("offerDetail");
        campaignSliderItem = (CampaignSliderItem) getIntent().getSerializableExtra("campaignSliderItem");

        // The check-in later needs all three extras, so the screen is closed if any one of them is
        // absent.
        if(mOffer==null){
            finish();
        }
        if(mOfferDetail==null){
            finish();
        }
        if(campaignSliderItem==null){
            finish();
        }

        // user and tokken are filled only when the isLoggedIn flag is set; otherwise they keep
        // their defaults.
        prefs = this.getSharedPreferences("MyPref", 0);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if(isLoggedIn){
            String userString = prefs.getString("userString", null);
            if (userString != null) {
                user = new GsonBuilder().serializeNulls()
                        .create().fromJson(userString, User.class);
            }
            tokken=prefs.getString("userTokken","");
        }

        ViewGroup contentFrame = (ViewGroup)findViewById(R.id.content_frame);
        // The scanner view is built in code and placed inside the layout's content_frame; onResume
        // and onPause start and stop its camera.
        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is set again on every resume, before the camera starts, so decoded
        // codes reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Toast.makeText(this, "Contents = " + rawResult.getText() +
                ", Format = " + rawResult.getBarcodeFormat().toString(), Toast.LENGTH_SHORT).show();
        // Exact, case-sensitive match: with an offer id of "1234", a code reading "1234" starts
        // validation, while "1234 " just resumes the preview.
        if(rawResult.getText().equals(mOffer.getOfferId())){
            // An AsyncTask instance can execute only once, so every matching scan builds a new
            // task.
            validateTokenTask=new ValidateTokenTask(user.userEmail, user.userPassword, tokken);
            final Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    validateTokenTask.execute();
                }
            };
            // Posted to run 1 ms later on the main thread, which is where AsyncTask.execute has to
            // be called.
            handler.postDelayed(r, 1);
        }
        else {
            // After each decoded result the scanner waits for resumeCameraPreview, so every path
            // that stays on this screen must call it.
            mScannerView.resumeCameraPreview(this);
        }
    }

    // After the server turns a scan away, the same code is most likely still in front of the
    // camera: scanning resumes after a pause rather than sending it again at once.
    private void resumeScanLater() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mScannerView.resumeCameraPreview(ScannerView.this);
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        mScannerView.stopCamera();
        super.onBackPressed();
    }

    // Treats a successful DNS lookup of a well-known host as being online
    public boolean isConnected() throws InterruptedException, IOException
    { try
    {InetAddress.getByName("www.stackoverflow.com");return true;}
    catch (UnknownHostException e) {
        e.printStackTrace();
        return false;
    }
    }

    public class ValidateTokenTask extends AsyncTask<String, Void, ResponseAnswer> {

        public String mTokken;
        String mEmail;
        String mPassword;
        /**
         * Default OkHttp timeouts apply here, unlike the five-minute client used for the check-in.
         */
        private final OkHttpClient client1 = new OkHttpClient();

        public ValidateTokenTask(String email, String password,String tokken)
        {
            mEmail=email;
            mPassword=password;
            mTokken=tokken;

        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            Request.Builder builder1 = new Request.Builder();
            builder1.url(getString(R.string.myServerAddressForServiceCall)+ servicename1 +"/"+ Uri.encode(mEmail) +"/"+ Uri.encode(mPassword) +"/" + mTokken);
            Request request1 = builder1.build();

            try {
                if (isConnected())
                {
                    try {
                        Response response1 = client1.newCall(request1).execute();
                        // A non-2xx reply is closed and thrown, then caught below and wrapped in a
                        // ResponseAnswer holding the exception, which sends the user to
                        // NetworkError.
                        if (!response1.isSuccessful())
                        {
                            response1.close();
                            throw new IOException("Unexpected code " + response1);
                        }
                        byte[] responseData = response1.body().bytes();
                        System.out.println(responseData);
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // The body is read fully into bytes first, then parsed; the date format
                        // applies to any date fields in the answer.
                        responseAnswer1 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(responseData)), ResponseAnswer.class);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        responseAnswer1=new ResponseAnswer(e,"خطا");
                    }
                }
                else{
                    // doInBackground runs off the main thread, so the toast has to be posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ScannerView.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseAnswer1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final ResponseAnswer response) {
            // The exception case is tested first, because a wrapped exception is also non-null
            // AnswerData and would otherwise reach the result-code check.
            if(responseAnswer1 != null && responseAnswer1.getAnswerData() instanceof Exception){
                Intent networkError = new Intent(ScannerView.this, NetworkError.class);
                startActivity(networkError);
            }
            else if(responseAnswer1 != null && responseAnswer1.getAnswerData() != null){
                // Result code 10 counts as success: AnswerData is taken as the new token and saved
                // before the check-in, so later visits send the new one.
                if(responseAnswer1.getAnswerResult()==10)
                {
                    tokken=(String)responseAnswer1.AnswerData;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userTokken", tokken);
                    editor.apply();
                    // The coordinates sent are the offer's stored latitude and longitude, not the
                    // device's position.
                    userCheckin=new UserCheckin(tokken,mOfferDetail.getLat(),mOfferDetail.getLong(),campaignSliderItem.getOfferCampaignRelationId());
                    userCheckin.execute();
                }
                else {
                    resumeScanLater();
                }

            }
            else {
                resumeScanLater();
            }
        }


    }




    public class UserCheckin extends AsyncTask<String, Void, ResponseAnswer> {
        public String moffercampId;
        public String mTokken;
        public double mlongi;
        public double mlat;
        public OkHttpClient client2;



        public UserCheckin(String mTokken1, double mlat1, double mlong1, String mOfferCamp){
            mTokken=mTokken1;
            mlat=mlat1;
            mlongi=mlong1;
            moffercampId=mOfferCamp;


        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            // A new client is built on each run, with connect, write and read timeouts of five
            // minutes each.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5, TimeUnit.MINUTES);
            builder.writeTimeout(5, TimeUnit.MINUTES);
            builder.readTimeout(5, TimeUnit.MINUTES);
            client2 = builder.build();
            Request.Builder builder1 = new Request.Builder();
            // Doubles are written with String.valueOf, so 35.7 is sent as "35.7"; all segments are
            // joined with "/" without encoding.
            builder1.url(getString(R.string.myServerAddressForServiceCall)+ servicename2 +"/"+ mTokken +"/"+ String.valueOf(mlat) +"/"+ String.valueOf(mlongi) +"/" + moffercampId);
            Request request2 = builder1.build();

            try {
                Response response = client2.newCall(request2).execute();
                if (!response.isSuccessful())
                {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                byte[] responseData = response.body().bytes();
                System.out.println(responseData);
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // There is no connectivity check here, so an offline failure shows up as an
                // exception and is caught below.
                responseAnswer2 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(responseData)), ResponseAnswer.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                responseAnswer2 = new ResponseAnswer(e,"خطا");
            }
            return responseAnswer2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final ResponseAnswer response) {
            // Same decision order as validation: exception first, then non-null data, then result
            // code 10.
            if(responseAnswer2 != null && responseAnswer2.getAnswerData() instanceof Exception){
                Intent networkError = new Intent(ScannerView.this, NetworkError.class);
                startActivity(networkError);
            }
            else if(responseAnswer2 != null && responseAnswer2.getAnswerData() != null){
                if(responseAnswer2.getAnswerResult()==10)
                {
                    // Passes on the three extras this screen received, then stops the camera and
                    // closes this screen, so going back skips the scanner.
                    Intent donation = new Intent(ScannerView.this, ShareCheckInDonation.class);
                    donation.putExtra("offer", mOffer);
                    donation.putExtra("offerDetail", mOfferDetail);
                    donation.putExtra("campaignSliderItem", campaignSliderItem);
                    startActivity(donation);
                    mScannerView.stopCamera();
                    finish();
                }
                else {
                    resumeScanLater();
                }

            }
            else {
                resumeScanLater();
            }
        }


    }
}
