/*
 * A fragment that shows campaign categories in a horizontal list and campaigns in a vertical list,
 * both fetched from the server. onCreateView loads saved login data and queues
 * GetCampaignsCategoriesTask. When that task finishes, it builds the category list, resets
 * categoryId to "all" and starts GetCampaignsWithActivitiesTask. Tapping a category sets
 * categoryId and starts a new campaign task, which reads that field when it builds its URL. The
 * tasks write their answers into the shared fields responseAnswer2 and responseAnswer, and the
 * campaign task also saves the campaign JSON and fetch time to preferences.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForCampaignListFragmentRecycleview;
import com.android.app.tikenik.CustomViews.Blur;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.CampaignCategory;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CampaignsList_v2 extends Fragment {
    SharedPreferences prefs;
    boolean isLoggedIn;
    String tokken;
    User user;
    public ResponseAnswer responseAnswer;
    public ResponseAnswer responseAnswer2;
    GetCampaignsCategoriesTask getCategories;
    GetCampaignsWithActivitiesTask getCampaigns;
    RecyclerView categoriesListRV;
    RecyclerView campaignsListRV;
    AlertDialog.Builder builder;
    /**
     * Endpoint path for the campaign list; the task appends "/" and categoryId to it.
     */
    String url = "getActiveCampaignsWithActivities";
    /**
     * Endpoint path for the category list, appended directly to the server address.
     */
    String url2 = "getCampaignCategories";
    /**
     * Time of the last successful campaign fetch, in seconds since the epoch; 0 means no fetch has
     * been recorded.
     */
    public long lastUpdateTimeForCampaigns = 0;
    /**
     * Campaign list JSON cached by the last successful fetch, or "" when nothing is stored.
     */
    public String campaignsJson;
    public CampaignCategory[] categories;
    public Campaign[] campaigns;
    /**
     * Category filter sent in the campaign URL; "all" is the default, and a tapped category
     * replaces it with its CategoryId.
     */
    String categoryId = "all";
    boolean CampaignFirstTime;

    //نمایش محتویات داخل فرگمانت
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_campaigns_list_v2, container, false);

        //finding shared prefrences...
        prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        lastUpdateTimeForCampaigns = prefs.getLong("lastUpdateTimeForCampaigns", 0);
        campaignsJson = prefs.getString("campaigns", "");
        CampaignFirstTime = prefs.getBoolean("CampaignFirstTime", true);
        //    if user is logged in, load the saved user and token
        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);
            // The user is decoded only if the login flag is set and a serialized user exists;
            // otherwise user stays null.
            if (userString != null) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.serializeNulls().create();
                user = gson.fromJson(userString, User.class);
            }
            tokken = prefs.getString("userTokken", "");
        }
        categoriesListRV = (RecyclerView) v.findViewById(R.id.campaignCategoriesListRV);
        campaignsListRV = (RecyclerView) v.findViewById(R.id.campaignsListRV);
        // An AsyncTask instance can execute only once, so this instance serves the single initial
        // load; later loads create new task objects.
        getCategories = new GetCampaignsCategoriesTask();

        // The Handler is bound to the main thread's looper, so the task starts from the message
        // queue after onCreateView has returned, about 1 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCategories.execute(url2);
            }
        }, 1);
        return v;
    }

    /**
     * Judges connectivity by whether a DNS lookup of a fixed host name succeeds, returning false
     * on UnknownHostException. Because the lookup blocks on the network, it is called only from
     * doInBackground.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        try {
            InetAddress.getByName("www.stackoverflow.com");
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }


    // گرفتن دسته بندی کمپین ها از سرویس
    public class GetCampaignsCategoriesTask extends AsyncTask<String, Void, ResponseAnswer>
    {

        private ProgressDialog dialog;
        private OkHttpClient client= new OkHttpClient();
        private String serverAddress;

        @Override
        protected ResponseAnswer doInBackground(String... strings) {
            try
            {
                //check if we have internet we can continue,else network error...
                if(!isConnected())
                {
                    responseAnswer2 = null;
                    Intent intent = new Intent(getContext(), NetworkError.class);
                    startActivity(intent);
                }
                else
                {
                    // A fresh client is built on each run with 15-second connect, write and read
                    // timeouts, replacing the default client created with the field.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(15, TimeUnit.SECONDS);
                    builder.writeTimeout(15, TimeUnit.SECONDS);
                    builder.readTimeout(15, TimeUnit.SECONDS);
                    client = builder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    // The URL is the server address plus the endpoint, e.g. the address followed
                    // by "getCampaignCategories".
                    requestBuilder.url(serverAddress + strings[0]);
                    Request request = requestBuilder.build();
                    try {
                        Response response = client.newCall(request).execute();
                        // A non-2xx status closes the response and throws, so the catch below
                        // turns it into an error answer instead of parsing the body.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        // The whole body is read into memory before Gson parses it, so the network
                        // stream is fully consumed here.
                        byte[] bytes = response.body().bytes();
                        InputStream in = new ByteArrayInputStream(bytes);
                        Reader reader = new InputStreamReader(in);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer2 = gson.fromJson(reader, ResponseAnswer.class);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        responseAnswer2 = new ResponseAnswer(e,"خطا");
                    }

                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Returns the shared field. If the connectivity check fails, it is null, and
            // onPostExecute then only dismisses the dialog.
            return responseAnswer2;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The server address is read here on the main thread, before doInBackground uses it.
            serverAddress = getContext().getString(R.string.myServerAddressForServiceCall);
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result);
            // A null context means the fragment was detached while the request ran, so only the
            // dialog is closed and no views are touched.
            if (getContext()==null) {
                dialog.dismiss();
                return;
            }
            if (result!= null && result.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(getContext(), NetworkError.class);
                startActivity(intent);
            }  else if(result!= null && result.AnswerData instanceof ArrayList) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // AnswerData holds an untyped list, so it is written back to JSON and parsed again
                // as a typed CampaignCategory array.
                String categoryListJson = gson.toJson(result.AnswerData);
                categories = gson.fromJson(categoryListJson, CampaignCategory[].class);
                categoryId = "all";
                // The campaign fetch starts only after categories arrive and use the "all" filter,
                // so a failed category load leaves both lists empty.
                new GetCampaignsWithActivitiesTask().execute(url);

                CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
                // Reverse layout places the first category at the opposite end of the row from a
                // normal horizontal layout.
                layoutManager.setReverseLayout(true);
                CategoriesAdapter adapter = new CategoriesAdapter(getContext(), new ArrayList<>(Arrays.asList(categories)));
                categoriesListRV.setAdapter(adapter);
                categoriesListRV.setLayoutManager(layoutManager);
            }
            dialog.dismiss();
        }
    }

    //گرفتن لیست کمپین ها از سرویس
    public class GetCampaignsWithActivitiesTask extends AsyncTask<String, Void, ResponseAnswer>
    {
        private ProgressDialog dialog;
        private OkHttpClient client= new OkHttpClient();
        private String serverAddress;
        @Override
        protected ResponseAnswer doInBackground(String... strings) {
            try
            {
                //check if we have internet we can continue,else network error...
                if(!isConnected())
                {
                    responseAnswer = null;
                    Intent intent = new Intent(getContext(), NetworkError.class);
                    startActivity(intent);
                }
                else
                {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(15, TimeUnit.SECONDS);
                    builder.writeTimeout(15, TimeUnit.SECONDS);
                    builder.readTimeout(15, TimeUnit.SECONDS);
                    client = builder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    // The category filter is read here, on the background thread, e.g. the address
                    // plus "getActiveCampaignsWithActivities/all" for the default filter.
                    requestBuilder.url(serverAddress + strings[0]+"/"+categoryId);
                    Request request = requestBuilder.build();
                    try {
                        Response response = client.newCall(request).execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] bytes = response.body().bytes();
                        InputStream in = new ByteArrayInputStream(bytes);
                        Reader reader = new InputStreamReader(in);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer = gson.fromJson(reader, ResponseAnswer.class);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        // Failures are wrapped the same way as in the category task, so
                        // onPostExecute opens NetworkError for them.
                        responseAnswer = new ResponseAnswer(e,"خطا");
                    }

                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns the shared field; when the connectivity check fails it is null, and
            // onPostExecute then only dismisses the dialog.
            return responseAnswer;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            serverAddress = getContext().getString(R.string.myServerAddressForServiceCall);
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result);
            // Skips all UI and preference work if the fragment has lost its context while the
            // request ran.
            if (getContext()==null) {
                dialog.dismiss();
                return;
            }
            if (result!= null && result.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(getContext(), NetworkError.class);
                startActivity(intent);
            }  else if(result!= null && result.AnswerData instanceof ArrayList) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // The same JSON round trip as for categories turns the untyped list into Campaign
                // objects, and the JSON string is reused as the cached copy.
                String campaignListJson = gson.toJson(result.AnswerData);
                campaigns = gson.fromJson(campaignListJson, Campaign[].class);

                //Save Last Update Time(for campaignList) ...
                lastUpdateTimeForCampaigns = System.currentTimeMillis()/1000;
                prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastUpdateTimeForCampaigns", lastUpdateTimeForCampaigns);   //Last Update Time for Campaigns...
                editor.putString("campaigns", campaignListJson);
                // apply() writes in the background; these keys are the ones onCreateView reads
                // back as lastUpdateTimeForCampaigns and campaigns.
                editor.apply();

                CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);
                ArrayList campaignsList = new ArrayList<>(Arrays.asList(campaigns));
                // A new adapter replaces the old one on each fetch, so switching category redraws
                // the list from the fresh array.
                CustomAdapterForCampaignListFragmentRecycleview adapter = new CustomAdapterForCampaignListFragmentRecycleview(getContext(), campaignsList);
                campaignsListRV.setAdapter(adapter);
                campaignsListRV.setLayoutManager(layoutManager);

            }
            dialog.dismiss();
        }
    }

    /**
     * Binds each CampaignCategory to a row with its name and blurred image. A tap on a row reloads
     * campaigns for that category through the outer fragment's fields.
     */
    public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {
        private Context mContext;
        ViewHolder viewHolder1;
        public ArrayList<CampaignCategory> list;
        private LayoutInflater inflater;

        public CategoriesAdapter(Context c, ArrayList<CampaignCategory> data) {
            mContext = c;
            list = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_campaigns_list_v2_categoryitem, parent, false);
            viewHolder1 = new ViewHolder(view);
            return viewHolder1;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The category is captured as final so the click listener keeps the item that was
            // bound at this position.
            final CampaignCategory category = list.get(position);
            holder.categoryName.setText(list.get(position).CategoryFaName);
            // The image URL is the server address plus CategoryImg, blurred with radius 4, with a
            // placeholder shown while it loads.
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress)+list.get(position).CategoryImg).transform(new Blur(mContext, 4)).placeholder(R.drawable.logo2_blackwhite1).into(holder.categoryImg);
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting the outer field before starting the task makes the new request use
                    // this category's id.
                    categoryId = category.CategoryId;
                    new GetCampaignsWithActivitiesTask().execute(url);
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView categoryName;
            public ImageView categoryImg;
            public RelativeLayout rl;


            public ViewHolder(View v) {
                super(v);

                categoryName = (TextView) v.findViewById(R.id.categoryName);
                categoryImg = (ImageView) v.findViewById(R.id.categoryImg);
                rl = (RelativeLayout) v.findViewById(R.id.rl);
            }
        }

    }

}
