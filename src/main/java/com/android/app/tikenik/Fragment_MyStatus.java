/*
 * Loads the signed-in user, stored as JSON in the "MyPref" preferences, then fetches that user's
 * impact figures from the server on a background task and fills seven text views with them.
 * onCreateView decodes the user and starts the task only when a user was found. The task builds
 * its URL from a string resource in onPreExecute and runs the HTTP call in doInBackground. In
 * onPostExecute it writes the parsed figures to the views, copies the final score back into the
 * stored user and enables the bazaar button. The outer responseAnswer field carries the result
 * from doInBackground to onPostExecute.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.UserImpact;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Fragment_MyStatus extends Fragment {
    /**
     * Path segment placed after the server address; a slash and the user id follow it.
     */
    String servicename = "getUserImpact";
    User user;
    UserImpact userImpact;
    ResponseAnswer responseAnswer;
    boolean isLoggedIn;
    SharedPreferences prefs;
    GetUserImpactTask mAuthTask;
    /**
     * Bound in onCreateView and written only when a successful answer arrives; until then they
     * keep the text from the layout.
     */
    TextView co2, water, waste, engagement, donation, sum, bazarche;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view= inflater.inflate(R.layout.fragment_mystatus,container,false);

        co2=view.findViewById(R.id.co2text);
        water=view.findViewById(R.id.watertext);
        waste=view.findViewById(R.id.wastetext);
        engagement=view.findViewById(R.id.engagementtext);
        donation=view.findViewById(R.id.donatetext);
        sum=view.findViewById(R.id.sum);
        bazarche=view.findViewById(R.id.bazarche);


        // The same file name and "userString" key are used again in onPostExecute to save the
        // updated user, so the two places must stay in step.
        prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        String userStr = prefs.getString("userString",null);
        // With no stored user string, user stays null, no request is sent, and the views keep
        // their inflated content.
        if (userStr != null) {
            user=new GsonBuilder().serializeNulls().create().fromJson(userStr,User.class);
        }
        if (user!=null) {
            mAuthTask = new GetUserImpactTask();
            // A 1 ms post on a Handler created on the main thread runs execute on a later pass of
            // the message loop, after onCreateView has returned the view.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            mAuthTask.execute(servicename);
                        }
                    }, 1);

        }
        return view;
    }

    /**
     * A successful DNS lookup of a fixed public host name counts as connected; an
     * UnknownHostException is printed and gives false.
     */
    public boolean isConnected() throws InterruptedException,
            IOException {
        try {
            InetAddress.getByName("www.stackoverflow.com");
            return true;

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it and
     * are the only steps that touch the dialog and views.
     */
    public class GetUserImpactTask extends AsyncTask<String, Void, ResponseAnswer> {
        private final OkHttpClient registerClient = new OkHttpClient();
        String mPhone;
        String mName;
        private ProgressDialog dialog;
        /**
         * Set in onPreExecute before doInBackground reads it; the request URL is serverAddress +
         * servicename + "/" + userId.
         */
        private String serverAddress;

        GetUserImpactTask() {
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            builder.url(serverAddress+servicename+"/"+user.getUserId());
            Request request = builder.build();
            try {
                // With no connection no request is made and responseAnswer is null.
                if (!isConnected())
                {
                    responseAnswer = null;
                    Intent error= new Intent(getContext(),NetworkError.class);
                    startActivity(error);
                }else {
                    Response response = registerClient.newCall(request).execute();
                    // A non-success status closes the response and goes to the IOException branch,
                    // so it ends as an answer that wraps the exception.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    byte[] responseBody = response.body().bytes();
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(responseBody)), ResponseAnswer.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Wrapping the exception as the answer data lets onPostExecute detect it with
                // instanceof Exception and open NetworkError.
                responseAnswer = new ResponseAnswer(e,"خطا");
            } catch (InterruptedException e) {
                // An interrupt leaves responseAnswer holding whatever it held before.
                e.printStackTrace();
            }
            return responseAnswer;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            serverAddress = getContext().getString(R.string.myServerAddressForServiceCall);

            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(final ResponseAnswer responseAnswer) {
            super.onPostExecute(responseAnswer);
            // If the fragment no longer has a context, only the dialog is dismissed; no views or
            // preferences are touched.
            if (getContext() == null) {
                dialog.dismiss();
                return;
            }
            // Reads the outer field set by doInBackground rather than the parameter; both refer to
            // the same object once doInBackground returns it.
            if (Fragment_MyStatus.this.responseAnswer!=null && Fragment_MyStatus.this.responseAnswer.getAnswerData() instanceof Exception) {
                Intent error = new Intent(getContext(), NetworkError.class);
                startActivity(error);
            } else if (Fragment_MyStatus.this.responseAnswer!=null && Fragment_MyStatus.this.responseAnswer.AnswerData != null && Fragment_MyStatus.this.responseAnswer.getAnswerResult()==10) {
                Gson g = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // AnswerData arrives as a generic parsed object, so it is serialized back to JSON
                // and re-parsed as UserImpact to get typed fields.
                String str = g.toJson(Fragment_MyStatus.this.responseAnswer.AnswerData);
                userImpact= g.fromJson(str, UserImpact.class);
                // The int cast drops the fraction, so a score of 57.9 shows as 57.
                sum.setText("امتیاز من: "+String.valueOf((int)userImpact.userScore.FinalScoreValue)+" نیکوین");
                co2.setText("کاهش تولید "+round(userImpact.co2UsageInKg,2)+" کیلوگرم دی اکسید کربن ");
                water.setText("صرفه جویی در مصرف "+round(userImpact.waterUsageInLitre,2)+" لیتر آب ");
                waste.setText("کاهش تولید "+round(userImpact.wasteReducedInKg,2)+" کیلوگرم زباله ");
                engagement.setText((int)userImpact.engagementNumbers+" بار مشارکت برای یادگیری و هم افزایی");
                donation.setText(thousandSeparator((long)userImpact.amountDonated)+" تومان اهدای مهربانی ");
                // The score is stored back into the saved user JSON, so code that reads
                // "userString" later sees the new score.
                user.setUserFinalScore(userImpact.userScore.FinalScoreValue);
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String userStr = gson.toJson(user);
                prefs = getContext().getSharedPreferences( "MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("userString", userStr);
                edit.apply();
                // The bazaar button gets its click handler only after a successful load.
                bazarche.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent myIntent = new Intent(getContext(), Bazaar_List.class);
                        startActivity(myIntent);

                    }
                });
            }
            dialog.dismiss();
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Truncates toward negative infinity rather than rounding: round(3.14159, 2) uses scale 100
     * and floor(314.159) = 314, giving 3.14, while round(-1.234, 2) gives floor(-123.4) / 100 =
     * -1.24.
     */
    private static double round (double value, int precision) {
        long scale = (long) Math.pow(10, precision);
        return Math.floor(value * scale) / scale;
    }
    //جداکننده هزاگان
    public String thousandSeparator(long num){
        String result = null;
        try{
            result = String.format("%,d", num);
        }catch(NumberFormatException ex){}
        return result;
    }
}
