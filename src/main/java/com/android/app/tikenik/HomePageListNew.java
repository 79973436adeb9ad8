/*
 * Home-page fragment that shows a horizontal strip of top campaigns and a two-column grid of top
 * activities. It gets them either from a JSON cache in the "MyPref" preferences or from the
 * "getTopCampaignsAndActivities" service. onCreateView chooses between the two sources from a
 * stored timestamp and a first-visit flag. On the server path, the OkHttpHandler2 task downloads
 * the data, saves it and its time back to the cache, fills both lists and wires the two "more"
 * buttons. onDestroyView cancels the task and closes its dialog, so a view torn down mid-request
 * does not leave a dialog on screen.
 */
package com.android.app.tikenik;

import android.animation.ObjectAnimator;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForHomepageActivitiesList;
import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForHomepageCampaignsList;
import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForCampaigns;
import com.android.app.tikenik.CustomViews.CustomGridLayoutManager;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.TopCampaignsAndActivities;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HomePageListNew extends Fragment {
    public CustomArrayAdapterForCampaigns dataAdapter;
    /**
     * Seconds since the epoch of the last successful server load; it starts at 0 from preferences,
     * so a fresh install always counts as stale.
     */
    public long lastUpdateTime = 0;
    public Campaign topCampaign;
    public Campaign selectedCampaign;
    public ListView list;
    public ProgressDialog pdia;
    RecyclerView activitiesGridRV;
    RecyclerView campaignsListRV;
    CustomAdapterForHomepageCampaignsList customArrayAdapterforCampaigns;
    CustomAdapterForHomepageActivitiesList customAdapterForHomepageActivitiesList;
    FragmentTransaction ft;
    RelativeLayout topView;
    boolean isLoggedIn;
    String tokken;
    User user;
    public TopCampaignsAndActivities topCampaignsAndActivities;
    public OkHttpHandler2 handler;
    SharedPreferences prefs;
    /**
     * JSON of the last AnswerData saved by OkHttpHandler2, parsed again as
     * TopCampaignsAndActivities on the cache path; it is empty when nothing has been saved yet.
     */
    public String topCampaignsAndActivitiesJson;
    String url = "getTopCampaignsAndActivities";
    public RelativeLayout moreCampaigns;
    public RelativeLayout moreActivities;
    public ResponseAnswer responseAnswer;
    /**
     * True until the first home visit has started a server load, then stored as false.
     */
    boolean HomeFirstTime;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View RootView = inflater.inflate(R.layout.fragment_homepage, container, false);

        // getContext is only valid while the fragment is attached, which holds during
        // onCreateView.
        prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
        topCampaignsAndActivitiesJson = prefs.getString("topCampaignsAndActivities", "");
        HomeFirstTime = prefs.getBoolean("HomeFirstTime", true);
        // Restores the saved user from its JSON and the token only when logged in; otherwise both
        // stay null.
        if (isLoggedIn) {
            String u = prefs.getString("userString", null);
            if (u != null) {
                user = new GsonBuilder().serializeNulls().create().fromJson(u, User.class);
            }
            tokken = prefs.getString("userTokken", "");
        }

        campaignsListRV = (RecyclerView) RootView.findViewById(R.id.campaignsListSlideRV);
        activitiesGridRV = (RecyclerView) RootView.findViewById(R.id.activitiesListGridRV);
        moreCampaigns = RootView.findViewById(R.id.showCampaigns);
        moreActivities = RootView.findViewById(R.id.showActivities);
        // A new task instance is made on each onCreateView, because an AsyncTask can run only
        // once.
        handler = new OkHttpHandler2();
        // Reload from the server on first visit or when the cached data is older than five minutes
        if (((System.currentTimeMillis() / 1000) - lastUpdateTime > 5 * 60) || HomeFirstTime) {
            // Worked example: with lastUpdateTime 1000 and a current time of 1301 s, the age is
            // 301, which is more than 300, so the server is called. At 1300 s the age is exactly
            // 300, which is not more, so the cache is used.
            if (HomeFirstTime) {
                // The flag is saved as soon as the request is scheduled, before it completes. If
                // the request fails, later visits depend only on the timestamp, and the stale
                // timestamp still forces a reload.
                HomeFirstTime = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("HomeFirstTime", HomeFirstTime);
                editor.apply();
            }
            final Handler handler2 = new Handler();
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.execute(url);
                }
            }, 1);
        } else {
            // With an empty cache string nothing is drawn, and the two "more" buttons get no click
            // listeners on this pass.
            if (!topCampaignsAndActivitiesJson.equals("")) {
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                topCampaignsAndActivities = gson.fromJson(topCampaignsAndActivitiesJson, TopCampaignsAndActivities.class);
                populateCampaignsList(topCampaignsAndActivities.Campaigns);
                populateActivitiesGrid(topCampaignsAndActivities.Activities);

                // Each button switches MainActivity's bottom navigation to the activities item,
                // then replaces the placeholder container with the full list. The transaction is
                // added to the back stack so Back returns here. The host activity must be a
                // MainActivity for the cast to work.
                moreCampaigns.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).navigation.setSelectedItemId(R.id.navigation_activities);
                        ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.your_placeholder, new CampaignsList());
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
                moreActivities.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).navigation.setSelectedItemId(R.id.navigation_activities);
                        ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.your_placeholder, new EngageInActivities());
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });

            }
        }
        return RootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) interrupts the background thread, and AsyncTask then skips onPostExecute.
        // Because of that, the dialog is dismissed here instead, and no views are populated after
        // they are destroyed.
        if (handler != null) {
            handler.cancel(true);
            if (handler.dialog != null) {
                handler.dialog.dismiss();
            }
        }
    }

    /**
     * Treats the device as online when DNS resolves a fixed public host name. The lookup blocks,
     * so it is called only from doInBackground, off the main thread.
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

    private void expandTextView(TextView tv) {
        // Animates maxLines up to the text's current line count over 200 ms, revealing every line.
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", tv.getLineCount());
        animation.setDuration(200).start();
    }

    private void collapseTextView(TextView tv, int numLines) {
        // Animates maxLines down to numLines over 200 ms; passing 2 shrinks the text to two
        // visible lines.
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", numLines);
        animation.setDuration(200).start();
    }

    /**
     * Replaces the campaigns strip's layout manager and adapter each time it is called; it is used
     * on both the cache and the server paths.
     */
    public void populateCampaignsList(ArrayList<Campaign> l) {
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true);
        customArrayAdapterforCampaigns = new CustomAdapterForHomepageCampaignsList(getContext(), l);
        campaignsListRV.setLayoutManager(layoutManager);
        campaignsListRV.setAdapter(customArrayAdapterforCampaigns);
    }

    public void populateActivitiesGrid(ArrayList<ActivityItem> l) {
        // Two columns, vertical. Nested scrolling is turned off so the grid does not handle scroll
        // gestures itself, leaving scrolling to its parent.
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        customAdapterForHomepageActivitiesList = new CustomAdapterForHomepageActivitiesList(getContext(), l);
        activitiesGridRV.setLayoutManager(layoutManager);
        activitiesGridRV.setNestedScrollingEnabled(false);
        activitiesGridRV.setAdapter(customAdapterForHomepageActivitiesList);
    }

    //region get campaigns and activities All
    public class OkHttpHandler2 extends AsyncTask<String, Void, ResponseAnswer> {

        /**
         * Shown in onPreExecute and not cancelable. It is dismissed either at the end of
         * onPostExecute or by onDestroyView if the task is cancelled first.
         */
        private ProgressDialog dialog;

        private OkHttpClient client = new OkHttpClient();

        @Override
        protected ResponseAnswer doInBackground(final String... args) {
            try {
                if (!isConnected()) {
                    Intent intent = new Intent(getContext(), NetworkError.class);
                    startActivity(intent);
                } else {
                    // Same request flow as the group list, but with 60-second connect, write and
                    // read timeouts.
                    final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                    httpClient.connectTimeout(60, TimeUnit.SECONDS);
                    httpClient.writeTimeout(60, TimeUnit.SECONDS);
                    httpClient.readTimeout(60, TimeUnit.SECONDS);
                    client = httpClient.build();
                    Request.Builder builder = new Request.Builder();
                    String myUrl = getContext().getString(R.string.myServerAddressForServiceCall) + args[0];
                    builder.url(myUrl);
                    Request request = builder.build();
                    try {
                        Response response = client.newCall(request).execute();
                        // A non-2xx status is thrown and caught below, producing an exception
                        // answer that onPostExecute sends to NetworkError.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] bytes = response.body().bytes();

                        Gson gson;
                        gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer = new ResponseAnswer(e, "خطا");
                    }
                }
            } catch (final InterruptedException e) {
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
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result);

            // Unlike the group list, an exception answer opens NetworkError here. Any other
            // non-null answer is assumed to be a TopCampaignsAndActivities, whatever its shape.
            if (result != null && result.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(getContext(), NetworkError.class);
                startActivity(intent);
            } else if (result != null) {
                // Round-trips AnswerData through JSON to get the typed object. The same JSON
                // string is cached so the next visit within five minutes can rebuild it without a
                // request.
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String temp = gson.toJson(result.AnswerData);
                topCampaignsAndActivities = gson.fromJson(temp, TopCampaignsAndActivities.class);
                // Stored in seconds so it can be compared against the 5 × 60 threshold in
                // onCreateView.
                lastUpdateTime = System.currentTimeMillis() / 1000;
                prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastUpdateTime", lastUpdateTime);
                editor.putString("topCampaignsAndActivities", temp);
                editor.apply();
                populateCampaignsList(topCampaignsAndActivities.Campaigns);
                populateActivitiesGrid(topCampaignsAndActivities.Activities);
                // The same navigation listeners as on the cache path, attached only after a
                // successful load.
                moreCampaigns.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).navigation.setSelectedItemId(R.id.navigation_activities);

                        ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.your_placeholder, new CampaignsList());
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
                moreActivities.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).navigation.setSelectedItemId(R.id.navigation_activities);
                        ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.your_placeholder, new EngageInActivities());
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
            }
            // Reached on every path, including null and error results, so the non-cancelable
            // dialog never stays open after the task finishes.
            dialog.dismiss();
        }
    }
    //endregion

    public class Campaigns implements Serializable {
        /**
         * Holds a list of campaigns through a plain getter and setter. It starts as an empty list,
         * never null, until the setter replaces it.
         */
        public ArrayList<Campaign> getCampaignsListResult = new ArrayList<>();

        public ArrayList<Campaign> getGetCampaignsListResult() {
            return getCampaignsListResult;
        }

        public void setGetCampaignsListResult(ArrayList<Campaign> getCampaignsListResult) {
            this.getCampaignsListResult = getCampaignsListResult;
        }
    }
}
