/*
 * Shows the active campaigns in a RecyclerView, either from a JSON copy cached in shared
 * preferences or from the server when that copy is old or on the first run. Tapping the category
 * chooser runs GetCampaignsCategoriesTask, which fetches the categories and lists them in a
 * dialog. Picking an entry stores its id in the shared categoryId field and starts
 * GetCampaignsWithActivitiesTask, which appends that id to the request URL. Both tasks check name
 * resolution, then fetch and parse a ResponseAnswer on a worker thread. They open NetworkError on
 * an exception result and update the UI in onPostExecute; only the "all" result is written back to
 * the cache.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForCampaignListFragmentRecycleview;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.CampaignCategory;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CampaignsList extends Fragment {
    TextView categoryName;
    TextView chooseCategory;
    String tokken;
    AlertDialog.Builder builder;
    User user;
    /**
     * Endpoint names, appended to the server address string resource to form request URLs.
     */
    String url="getActiveCampaignsWithActivities";
    String url2="getCampaignCategories";
    GetCampaignsCategoriesTask getCategories;
    GetCampaignsWithActivitiesTask getCampaigns;
    public Campaign[] campaigns;
    public CampaignCategory[] categories;
    public ResponseAnswer responseAnswer;
    public ResponseAnswer responseAnswer2;
    SharedPreferences prefs;
    /**
     * Seconds since the epoch of the last stored "all" fetch; 0 when none has been stored.
     */
    public long lastUpdateTimeForCampaigns=0;
    public String campaignsJson;
    boolean isLoggedIn;
    RecyclerView campaignsListRV;
    boolean CampaignFirstTime;
    /**
     * Read by the campaigns task on its worker thread to build the URL; "all" is the default and
     * the only value whose result is cached.
     */
    String categoryId="all";

    public CampaignsList() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_campaigns_list, container, false);
        // Every value used below comes from the same "MyPref" file that onPostExecute later
        // writes.
        prefs = getContext().getSharedPreferences("MyPref",getContext().MODE_PRIVATE);
        isLoggedIn=prefs.getBoolean("isLoggedIn", false);
        lastUpdateTimeForCampaigns = prefs.getLong("lastUpdateTimeForCampaigns",0);
        campaignsJson=prefs.getString("campaigns","");
        CampaignFirstTime=prefs.getBoolean("CampaignFirstTime",true);
        if (isLoggedIn) {

            String userJson = prefs.getString("userString", null);
            if (userJson != null) {
                user = new GsonBuilder()
                        .serializeNulls()
                        .create().fromJson(userJson, User.class);
            }
            tokken=prefs.getString("userTokken","");
        }

        categoryName=view.findViewById(R.id.categoryName);
        chooseCategory=view.findViewById(R.id.chooseCategory);
        chooseCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task on each click, because an AsyncTask instance can be executed only
                // once.
                getCategories=new GetCampaignsCategoriesTask();
                Handler handler = new Handler();
                // The posted runnable calls execute() on the main looper once onClick has
                // returned, and execute() must be called from the UI thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCategories.execute(url2);
                    }
                }, 1);



            }
        });

        campaignsListRV=view.findViewById(R.id.campaignsListRV);
        getCampaigns=new GetCampaignsWithActivitiesTask();

        // Refresh from the server when the cache is older than 5 minutes or on first run
        if(((System.currentTimeMillis()/1000)-lastUpdateTimeForCampaigns)>300 || CampaignFirstTime==true ) {
            if(CampaignFirstTime==true){
                // The flag is cleared before the fetch runs, so a failed fetch does not force
                // another first-run refresh. The time check still triggers, because
                // lastUpdateTimeForCampaigns stays 0 until an "all" result is stored. For example,
                // now = 1,700,000,000 s and last = 0 give a difference far above 300.
                CampaignFirstTime=false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("CampaignFirstTime", CampaignFirstTime);
                editor.apply();
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCampaigns.execute(url);
                }
            }, 1);
        }else{
            // An empty cache inside the five-minute window leaves the RecyclerView without an
            // adapter.
            if(!campaignsJson.equals("")){
                campaigns=new GsonBuilder()
                        .serializeNulls()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create().fromJson(campaignsJson,Campaign[].class);

                CustomLinearLayoutManager linearLayoutManager=new CustomLinearLayoutManager(getContext(),RecyclerView.VERTICAL,true);
                // The reverse flag is already passed to the constructor, and this call sets it
                // again. A copy of the cached array is reversed below, as in the fetch path.
                linearLayoutManager.setReverseLayout(true);
                // Copying into an ArrayList means the reversal changes the copy only; reversing
                // the Arrays.asList view directly would reorder the campaigns array itself.
                ArrayList<Campaign> arrayList=new ArrayList<Campaign>(Arrays.asList(campaigns));
                Collections.reverse(arrayList);
                CustomAdapterForCampaignListFragmentRecycleview adapter=new CustomAdapterForCampaignListFragmentRecycleview(getContext(),arrayList);
                campaignsListRV.setAdapter(adapter);
                campaignsListRV.setLayoutManager(linearLayoutManager);
            }
        }



        return view;
    }
    /**
     * Returns true when the fixed host name resolves and false on UnknownHostException. This tests
     * DNS resolution only, not whether the service server answers. It blocks, so it is only called
     * from doInBackground.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        try {
            if (InetAddress.getByName("www.stackoverflow.com") != null) {
                return true;
            } else {
               return false;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }

    public class GetCampaignsCategoriesTask extends AsyncTask<String, Void, ResponseAnswer> {


        /**
         * This default client is replaced in doInBackground by one with 15-second connect, write
         * and read timeouts.
         */
        private OkHttpClient client2 = new OkHttpClient();
        private ProgressDialog dialog;
        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try {

                // On a failed lookup, the error screen is started from the worker thread. The task
                // then clears responseAnswer2 and returns null.
                if(!isConnected()){
                    Intent intent = new Intent(getContext(), NetworkError.class);
                    startActivity(intent);
                    responseAnswer2=null;
                }else{

                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(15, TimeUnit.SECONDS);
                    b.writeTimeout(15, TimeUnit.SECONDS);
                    b.readTimeout(15, TimeUnit.SECONDS);

                    client2 = b.build();

                    Request.Builder builder = new Request.Builder();
                    // The URL is the server address resource followed by the endpoint name, with
                    // no category suffix.
                    builder.url(getContext().getString(R.string.myServerAddressForServiceCall) + params[0] );
                    // params comes from the execute() call: params[0] is the url.
                    Request request = builder.build();
                    try {
                        Response response = client2.newCall(request).execute();

                        // A non-2xx response is closed and turned into an IOException, so the
                        // inner catch below sends it down the same error path as a transport
                        // failure.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        // The whole body is buffered before parsing; dates in the payload must
                        // match "yyyy-MM-dd HH:mm:ss".
                        byte[] bytes = response.body().bytes();
                        Gson gson =new GsonBuilder()
                                .serializeNulls()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();
                        responseAnswer2=gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)) ,ResponseAnswer.class);

                    } catch (Exception e) {
                        e.printStackTrace();

                        // onPostExecute treats a result whose answer data is an Exception as a
                        // network failure, and this object is built from the caught exception for
                        // that path.
                        responseAnswer2=new ResponseAnswer(e,"خطا");
                    }
                }


            } catch (InterruptedException e) {
                // If isConnected throws, responseAnswer2 is not assigned in this run, so it
                // returns whatever an earlier run left in the field.
                e.printStackTrace();


            } catch (IOException e) {
                e.printStackTrace();

            }

            return responseAnswer2;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread, not cancelable, and dismissed at the end of onPostExecute
            // on every branch.
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();

        }


        @Override
        protected void onPostExecute(final ResponseAnswer result) {
            super.onPostExecute(result);
            // A null context means the fragment is detached; only the dialog is dismissed and no
            // view or activity is touched.
            if (getContext()==null) {
                dialog.dismiss();
                return;
            }
            if ((result!=null) && (result.getAnswerData() instanceof Exception)) {
                Intent intent = new Intent(getContext(), NetworkError.class);
                startActivity(intent);

            }else if ((result!=null) && (result.AnswerData instanceof ArrayList) ){
                Gson gson =new GsonBuilder()
                        .serializeNulls()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                // The answer data arrives as a generic list, so it is written back to JSON and
                // read again as CampaignCategory[] to get typed objects.
                String json=gson.toJson(result.AnswerData);
                categories=gson.fromJson(json,CampaignCategory[].class);

                builder  =new AlertDialog.Builder(getContext());
                builder.setTitle("انتخاب دسته بندی کمپین");
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_singlechoice);
                // Entry 0 is the "all campaigns" choice, so categories shift by one in the list:
                // with 3 categories the dialog has 4 entries.
                adapter.add("همه کمپین ها");
                for (int i=0;i<categories.length;i++){
                    adapter.add(categories[i].CategoryFaName);
                }

                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which maps back to categories[which - 1]. For example, which = 2 selects
                        // categories[1], and which = 0 resets categoryId to "all".
                        if (which==0){
                            categoryName.setText("همه کمپین ها");
                            categoryId = "all";
                        }else {
                            categoryName.setText(categories[which - 1].CategoryFaName);
                            categoryId = categories[which - 1].CategoryId;
                        }
                        // A fresh task is needed because the one created in onCreateView may
                        // already have run, and each instance runs once.
                        GetCampaignsWithActivitiesTask getCampaigns = new GetCampaignsWithActivitiesTask();
                        getCampaigns.execute(url);

                    }
                });

                builder.create().show();

            }
            dialog.dismiss();
        }
    }
    public class GetCampaignsWithActivitiesTask extends AsyncTask<String, Void, ResponseAnswer> {


        private OkHttpClient client2 = new OkHttpClient();
        private ProgressDialog dialog;
        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try {

                if(!isConnected()){
                    Intent intent = new Intent(getContext(), NetworkError.class);
                    startActivity(intent);
                    responseAnswer=null;
                }else{

                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(15, TimeUnit.SECONDS);
                    b.writeTimeout(15, TimeUnit.SECONDS);
                    b.readTimeout(15, TimeUnit.SECONDS);

                    client2 = b.build();

                    Request.Builder builder = new Request.Builder();
                    // For example, the default category gives server address +
                    // "getActiveCampaignsWithActivities/all"; categoryId is read here, on the
                    // worker thread, at request time.
                    builder.url(getContext().getString(R.string.myServerAddressForServiceCall) + params[0]+"/"+categoryId );
                    // params comes from the execute() call: params[0] is the url.
                    Request request = builder.build();
                    try {
                        Response response = client2.newCall(request).execute();

                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] bytes = response.body().bytes();
                        Gson gson =new GsonBuilder()
                                .serializeNulls()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();
                        responseAnswer=gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)) ,ResponseAnswer.class);

                    } catch (Exception e) {
                        e.printStackTrace();

                        responseAnswer=new ResponseAnswer(e,"خطا");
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
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();

        }


        @Override
        protected void onPostExecute(final ResponseAnswer result) {
            super.onPostExecute(result);
            if (getContext()==null) {
                dialog.dismiss();
                return;
            }
            if ((result!=null) && (result.getAnswerData() instanceof Exception)) {
                Intent intent = new Intent(getContext(), NetworkError.class);
                startActivity(intent);

            }else if ((result!=null) && (result.AnswerData instanceof ArrayList) ){
                Gson gson =new GsonBuilder()
                        .serializeNulls()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                // The same round-trip through JSON as for categories. For category "all" this JSON
                // string is also what gets cached, before any reversal.
                String json=gson.toJson(result.AnswerData);
                campaigns=gson.fromJson(json,Campaign[].class);
                // The in-memory timestamp is updated for every category, but only an "all" result
                // below is persisted together with its JSON.
                lastUpdateTimeForCampaigns=System.currentTimeMillis()/1000;

                prefs = getContext().getSharedPreferences("MyPref",getContext().MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Filtered results never overwrite the cached full list, so the next cache read in
                // onCreateView always shows all campaigns.
                if (categoryId.equals("all")) {
                    editor.putLong("lastUpdateTimeForCampaigns", lastUpdateTimeForCampaigns);
                    editor.putString("campaigns", json);
                }
                editor.apply();
                CustomLinearLayoutManager linearLayoutManager=new CustomLinearLayoutManager(getContext(),RecyclerView.VERTICAL,true);
                // The list is reversed on a copy, so the campaigns field keeps the server order in
                // which it was parsed and cached.
                ArrayList<Campaign> arrayList=new ArrayList<>(Arrays.asList(campaigns));
                Collections.reverse(arrayList);
                CustomAdapterForCampaignListFragmentRecycleview adapter=new CustomAdapterForCampaignListFragmentRecycleview(getContext(),arrayList);
                campaignsListRV.setAdapter(adapter);
                campaignsListRV.setLayoutManager(linearLayoutManager);
            }
            dialog.dismiss();
        }
    }
}
