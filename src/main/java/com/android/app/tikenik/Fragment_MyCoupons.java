/*
 * Loads the signed-in user's transactions once, when the fragment's view is created, and shows
 * them in a RecyclerView. The user is parsed from the JSON stored under "userString" in shared
 * preferences; if there is none, no request is made and the list stays empty.
 * GetUserTransactionsTask fetches the whole list on a background thread and stores the reply in
 * the fragment's responseAnswer field. Its onPostExecute then builds a new layout manager and
 * adapter from that field. Network failures open the NetworkError activity, either from the
 * background thread when offline or from onPostExecute when the request throws.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForUserCoupons;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.UserTransaction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Fragment_MyCoupons extends Fragment {

    RecyclerView myCoupons;
    ResponseAnswer responseAnswer;
    User user;
    UserTransaction[] transactions;
    boolean isLoggedIn;
    GetUserTransactionsTask mAuthTask;
    /**
     * Path segment of the request URL. doInBackground reads this field and ignores the execute
     * argument.
     */
    String servicename = "getUserTransactions";
    CustomArrayAdapterForUserCoupons customArrayAdapterForUserCoupons;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mycoupons, container, false);
        myCoupons = (RecyclerView)view.findViewById(R.id.myCoupons);

        prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn",false);
        String userJson = prefs.getString("userString",null);

        if(userJson != null){
            Gson gsonData = new GsonBuilder().serializeNulls().create();
            user = gsonData.fromJson(userJson,User.class);
        }
        // Execute is posted with a 1 ms delay, so the task starts on the main thread after
        // onCreateView has returned the view.
        if(user != null){
            mAuthTask = new GetUserTransactionsTask();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAuthTask.execute(servicename);
                }
            }, 1);
        }
        return view;
    }

    /**
     * Checks connectivity by resolving a fixed host name through DNS. It returns false only on
     * UnknownHostException. The lookup blocks, so it is called only from doInBackground.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        try {
            InetAddress.getByName("www.stackoverflow.com");
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches the user's transactions from the server and shows them in the list.
     */
    public class GetUserTransactionsTask extends AsyncTask<String,Void,ResponseAnswer> {
        private ProgressDialog dialog;
        private OkHttpClient client = new OkHttpClient();
        String mPhone;
        String mName;

        GetUserTransactionsTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog uses the fragment's context, so the fragment must be attached when the
            // task starts.
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(final ResponseAnswer users) {
            super.onPostExecute(users);
            // If the fragment was detached while the request ran, getContext is null. The dialog
            // is dismissed and all UI work is skipped.
            if (getContext() == null) {
                dialog.dismiss();
                return;
            }
            // An Exception payload comes from the IOException handler in doInBackground, including
            // non-success HTTP statuses, and opens the NetworkError screen.
            if(responseAnswer != null && responseAnswer.getAnswerData() instanceof  Exception){
                Intent i = new Intent(getContext(),NetworkError.class);
                startActivity(i);
            }
            else if(responseAnswer != null && responseAnswer.AnswerData != null){
                // Only result code 10 is handled as success. The generic AnswerData is serialized
                // and parsed again into typed UserTransaction objects with the "yyyy-MM-dd
                // HH:mm:ss" date format.
                if(responseAnswer.getAnswerResult() == 10){
                    Gson gsonData = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    String json = gsonData.toJson(responseAnswer.AnswerData);
                    transactions = gsonData.fromJson(json,UserTransaction[].class);
                    // There is no paging here. The full array goes into a new adapter and layout
                    // manager, replacing whatever the list showed before.
                    CustomLinearLayoutManager layoutManager =
                            new CustomLinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
                    customArrayAdapterForUserCoupons = new CustomArrayAdapterForUserCoupons(getContext(),new ArrayList<UserTransaction>(Arrays.asList(transactions)),0);
                    myCoupons.setLayoutManager(layoutManager);
                    myCoupons.setAdapter(customArrayAdapterForUserCoupons);
                }
            }
            dialog.dismiss();
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected ResponseAnswer doInBackground(String... serviceNames) {
            // Each task builds a client with 30-second connect, write and read timeouts, replacing
            // the default client created with the field.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            client = builder.build();
            // The URL is the server base string resource + "getUserTransactions/" + the user id,
            // with no page index.
            Request.Builder builderReq = new Request.Builder().url((getContext().getString(R.string.myServerAddressForServiceCall)) + servicename + "/" + user.getUserId());
            Request r = builderReq.build();
            try {
                boolean isConnected = isConnected();
                // When offline, NetworkError is started here and responseAnswer keeps its previous
                // value, which is null on a first run. onPostExecute then only dismisses the
                // dialog.
                if (!isConnected){
                    Intent i = new Intent(getContext(),NetworkError.class);
                    startActivity(i);
                }
                else {
                    Response response = client.newCall(r).execute();

                    // A non-success status is thrown as an IOException, so the catch below turns
                    // it into an error payload that onPostExecute sends to NetworkError.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    InputStream is = new ByteArrayInputStream(response.body().bytes());
                    responseAnswer = gson.fromJson(new InputStreamReader(is), ResponseAnswer.class);

                }
            } catch (IOException e) {
                e.printStackTrace();
                responseAnswer = new ResponseAnswer(e,"خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return responseAnswer;
        }
    }

}
