/*
 * Handles the redirect back from an authorization page: it reads code, scope and error from the
 * intent's data URI, exchanges the code for a token with a POST, then uses that token to fetch a
 * page of activities with a GET. Two inner AsyncTasks form the chain: GetStravaUserToken runs
 * first and, on success, starts GetStravaUserActivities from its onPostExecute. Each task stores
 * its outcome in the outer fields responseAnswer2 and responseAnswer3 and reads its URL from
 * servicename2 or servicename3, which onCreate fills before either task runs. Both tasks call
 * isConnected before any request and yield null when it returns false.
 */
package com.android.app.tikenik.RunActivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.StravaReturnResponse;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StravaLoginOk extends AppCompatActivity {
    String code;
    String scope;
    String error;
    /**
     * Filled in the token task's onPostExecute; its access_token becomes the bearer token for the
     * activities request.
     */
    StravaReturnResponse stravaResponse;
    /**
     * Shared with the inner tasks: each doInBackground assigns its field, and the matching
     * onPostExecute reads that field rather than relying only on its argument.
     */
    public ResponseAnswer responseAnswer2;
    public ResponseAnswer responseAnswer3;
    public GetStravaUserToken getStravaUserToken = null;
    public String servicename2;
    public GetStravaUserActivities getStravaUserActivities = null;
    public String servicename3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stravalogin_ok);
        // Both endpoint URLs come from string resources and must be set here, because both
        // doInBackground methods read these fields.
        servicename2 = getString(R.string.stravaTokenAddress);
        servicename3 = getString(R.string.stravaActivitiesAddress);
        Intent intent = getIntent();
        // The activity expects to be opened with a data URI carrying the redirect's query
        // parameters; getQueryParameter returns null for any key that is absent.
        Uri data = intent.getData();
        code = data.getQueryParameter("code");
        scope = data.getQueryParameter("scope");
        error = data.getQueryParameter("error");
        // Only "access_denied" stops here with a toast; any other error value falls through to the
        // code check below.
        if(error!=null)
        {
            if(error.equals("access_denied"))
            {
                Toast.makeText(this, "دسترسی توسط کاربر تایید نشد.", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The exchange starts only for a non-empty code, so a redirect carrying just an error and
        // no code leaves the screen idle.
        if((code!= null) && !(code.equals("")))
        {
            getStravaUserToken = new GetStravaUserToken(code);
            // The Handler is bound to the main looper, so the 1 ms post runs execute on the main
            // thread on a later pass, after onCreate has returned.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getStravaUserToken.execute(servicename2);
                }
            }, 1);
        }
    }

    /**
     * Returns true only when an active network is connected and its type is Wi-Fi or mobile; no
     * network, or any other type, gives false. The body throws neither declared exception, but
     * callers must still catch them.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        boolean isconnected=false;
        final ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
        {
            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                isconnected = true;
            }else
            if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                isconnected = true;
            }

        }
        else {
            isconnected = false;
        }
        return isconnected;
    }


    /**
     * Exchanges the authorization code for a token; an AsyncTask instance executes only once, so
     * onCreate builds a new one for each redirect.
     */
    public class GetStravaUserToken extends AsyncTask<String, Void, ResponseAnswer> {
        private ProgressDialog dialog;
        private OkHttpClient client1 = new OkHttpClient();
        String code;

        AlertDialog.Builder builder;
        public GetStravaUserToken(String code){ this.code = code;}

        protected ResponseAnswer doInBackground(String... url) {

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The JSON body holds client_id and client_secret from resources, the received code
            // and grant_type "authorization_code", serialised from a raw HashMap.
            java.util.HashMap Data = new java.util.HashMap();
            Data.put("client_id", getString(R.string.client_id));
            Data.put("client_secret",getString(R.string.client_secret));
            Data.put("code",code);
            Data.put("grant_type","authorization_code");
            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String encryptedData = gson.toJson(Data);
            RequestBody RequestData = RequestBody.create(JSON, encryptedData);

            client1= new OkHttpClient.Builder().build();
            okhttp3.Request request = new Request.Builder()
                    .url(servicename2)
                    .addHeader("Authorization", code)
                    .post(RequestData)
                    .build();
            try {
                if(isConnected()) {
                    try {
                        okhttp3.Response response = client1.newCall(request).execute();
                        // A non-2xx status closes the response and throws, which the catch below
                        // turns into a ResponseAnswer wrapping the exception.
                        if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                        byte[] bytearray = response.body().bytes();
                        System.out.println(bytearray);
                        InputStream bstream = new ByteArrayInputStream(bytearray);
                        Gson gson2 = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // The whole body is read into bytes and parsed as a generic map, so JSON
                        // numbers arrive as Double and nested objects as maps.
                        java.util.HashMap result2 = gson2.fromJson(new InputStreamReader(bstream), java.util.HashMap.class);
                        if (response.isSuccessful()) {
                            // This second argument is what onPostExecute later reads back through
                            // getExceptionData to recognise success.
                            responseAnswer2 = new ResponseAnswer(result2, "موفق");
                        } else {
                            responseAnswer2 = new ResponseAnswer(result2, "خطا");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer2 = new ResponseAnswer(e, "خطا");
                    }
                } else{
                    responseAnswer2 = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer2;
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            // The dialog is created in onPreExecute, which always runs before doInBackground, so
            // it exists here.
            dialog.dismiss();
            // An exception payload shows the error dialog; only a result labelled with the success
            // text goes on to the token conversion.
            if((responseAnswer2 != null) && (responseAnswer2.getAnswerData() instanceof Exception)) {
                CustomErrorDialog customErrorDialog = new CustomErrorDialog();
                customErrorDialog.showDialog(StravaLoginOk.this, result.ExceptionData);
            }
            else if (responseAnswer2 != null && responseAnswer2.getExceptionData().equals("موفق")){
                // The generic map is serialised back to JSON and parsed into StravaReturnResponse,
                // letting Gson map keys such as access_token onto typed fields.
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String data = gson.toJson(responseAnswer2.AnswerData);
                stravaResponse = gson.fromJson(data, StravaReturnResponse.class);
                if(stravaResponse != null){
                    // use the received access token to load the athlete's activities
                    getStravaUserActivities = new GetStravaUserActivities(stravaResponse.access_token);
                    // Same deferral as in onCreate: the second task is started from the main
                    // thread on a later looper pass.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getStravaUserActivities.execute(servicename3);
                        }
                    }, 1);
                }
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(StravaLoginOk.this);
            dialog.setMessage("در حال دریافت اطلاعات کاربر استراوا...");
            dialog.show();
        }
    }
    /**
     * Fetches one page of activities with the bearer token; the constructor fixes the time window
     * and paging before execute.
     */
    public class GetStravaUserActivities extends AsyncTask<String, Void, ResponseAnswer> {
        String code;
        private ProgressDialog dialog;
        String before;
        String after;
        String page;
        String per_page;
        GetStravaUserActivities(String code){ this.code = code;
        // before is the current Unix time in seconds, e.g. 1700000000123 ms becomes 1700000000;
        // with after = 1, page 1 and per_page 5, the request asks for the first five activities up
        // to now.
        before = String.valueOf(System.currentTimeMillis() / 1000);
        after = "1";
        page = "1";
        per_page = "5";
        }
        private OkHttpClient registerClient = new OkHttpClient();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(StravaLoginOk.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            // Not cancelable, so the user cannot dismiss the dialog while the request is pending.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(ResponseAnswer responseAnswer) {
            super.onPostExecute(responseAnswer);
            // Null means isConnected returned false, so no request was made.
            if(responseAnswer3 == null)
            {
                Toast.makeText(StravaLoginOk.this, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            }
            if((responseAnswer3 != null) && (responseAnswer3.getAnswerData() instanceof Exception))
            {
                Toast.makeText(StravaLoginOk.this, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            } else if( (responseAnswer3!=null) && (responseAnswer3.AnswerData!=null)&&(responseAnswer3.getAnswerResult()==10))
            {
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String encryptedData = gson.toJson(responseAnswer3.AnswerData);
            }
            // The dialog is dismissed whichever branch ran above.
            if (dialog!=null)
            {
                dialog.dismiss();
            }
        }

        @Override
        protected ResponseAnswer doInBackground(String... urls) {
            OkHttpClient.Builder builder = new  OkHttpClient.Builder();
            // Each of connect, write and read gets its own 120-second limit.
            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            registerClient = builder.build();
            Request.Builder requestbuilder = new Request.Builder();
            // The query string is built by concatenation; every value is a plain number, giving
            // for example ?before=1700000000&after=1&page=1&per_page=5.
            requestbuilder.url(urls[0] + "?before=" + before + "&after=" + after + "&page=" + page + "&per_page=" + per_page);
            Request request = requestbuilder.header("Authorization", "Bearer " + code).build();
            try {
                if(isConnected()){
                    Response response = null;
                    response = registerClient.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    // the reply is the list of activities itself
                    responseAnswer3 = new ResponseAnswer(gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), java.util.ArrayList.class), "موفق");
                    // 10 is the marker that onPostExecute checks before treating the answer as
                    // usable.
                    responseAnswer3.setAnswerResult(10);
                }
                else
                {
                    responseAnswer3=null;
                }
            } catch (IOException e) {

                // This catch also receives the IOException thrown above for a non-2xx status, so
                // onPostExecute sees an exception payload and shows a toast.
                e.printStackTrace();
                responseAnswer3 = new ResponseAnswer(e,"خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return responseAnswer3;
            }
        }
}
