/*
 * A fragment that builds a home page of campaigns and activity tiles. On view creation it reads
 * the login flag and the saved user from shared preferences, wires two expand and collapse
 * toggles, then posts an OkHttpHandler2 task that downloads the campaign list. When that task gets
 * a list, it converts it to Campaign objects, fills the horizontal RecyclerView and only then
 * starts GetActivitiesTask. That second task picks the walk, run and bike activities and attaches
 * the click handlers that open CampaignSelectList, or the profile tab of MainActivity when logged
 * out. Both tasks share the responseAnswer field and build each URL by appending an endpoint name
 * to a server address resource.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForCampaignRecycleViewMainLayout;
import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForCampaigns;
import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HomePageListOld extends Fragment {
    /**
     * Private "MyPref" preferences, which hold the login flag, the serialized user and the token.
     */
    SharedPreferences prefs;
    /**
     * Read once in onCreateView. The tile click handlers check it on every tap to choose between
     * opening the campaign picker and opening the login tab.
     */
    boolean isLoggedIn;
    User user;
    /**
     * Set only when logged in, and defaults to an empty string when the preference is missing.
     */
    String tokken;
    ScrollView scrollView;
    CustomArrayAdapterForCampaigns customArrayAdapterforCampaigns;
    public CustomArrayAdapterForCampaigns dataAdapter;
    public ListView list;
    public ProgressDialog pdia;
    public  Campaign selectedCampaign;
    /**
     * Null until OkHttpHandler2 parses the campaign list. The grid, the list and the direct-donate
     * handler all read it, so they must run after that parse.
     */
    public Campaign[] campaigns;
    public OkHttpHandler2 handler;
    /**
     * Created in OkHttpHandler2.onPostExecute, so the activities request only goes out after the
     * campaigns have loaded.
     */
    public GetActivitiesTask getActivities;
    /**
     * These three are filled by GetActivitiesTask from the group names "Bike", "Walk" and "Run".
     * Each one stays null if the server sends no item with that group name.
     */
    public ActivityItem bikeActivity;
    public ActivityItem walkActivity;
    public ActivityItem runActivity;
    public ArrayList<ActivityItem> activities;
    public ActivityItem[] activities1;
    /**
     * Written by the background thread of both tasks and returned to their onPostExecute. A later
     * run can see the value left by an earlier one.
     */
    public ResponseAnswer responseAnswer;
    public Campaign topCampaign;
    CampaignsViewHolder holder;
    /**
     * The endpoint names are appended directly to the server address string, with no separator
     * added.
     */
    String url = "getCampaignsList";
    String url1= "getActivitiesList";
    RelativeLayout topView ;
    RecyclerView campaignsListRV;
    RelativeLayout toWalk, toRun, toBike, toShare, directDonate;
    RelativeLayout toCheckIn;
    TextView toRunDesc ,toCheckInDesc;
    ImageButton toRunMore, toCheckInMore;
    /**
     * These flags track whether each description is currently expanded. They start false on every
     * view creation.
     */
    boolean ToRunMoreExpanded, ToCheckInMoreExpanded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.campain_main_layout1, container, false);
        // The login flag is read here, once per view creation, so a login that happens while the
        // view exists is not seen until the view is created again.
        prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            // If no user JSON is stored, user stays null even though the login flag is true.
            String userJson = prefs.getString("userString", null);
            if (userJson != null) {
                GsonBuilder gsonb = new GsonBuilder();
                gsonb.serializeNulls();
                Gson gson = gsonb.create();
                user = gson.fromJson(userJson, User.class);
            }
            tokken = (prefs.getString("userTokken", ""));
        }
        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        topView = (RelativeLayout) view.findViewById(R.id.sponsersRl);
        campaignsListRV = (RecyclerView) view.findViewById(R.id.campaignsListrv);
        toWalk = (RelativeLayout) view.findViewById(R.id.rlWalk);
        toRun = (RelativeLayout) view.findViewById((R.id.rlRun));
        toBike = (RelativeLayout) view.findViewById(R.id.rlBike);
        toShare = (RelativeLayout) view.findViewById(R.id.toShare);
        AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.3F);
        toRunDesc =(TextView) view.findViewById(R.id.toRunDesc);
        toRunMore =(ImageButton) view.findViewById(R.id.toRunMore);
        ToRunMoreExpanded = false;
        // Each tap flips the flag. An expand animates maxLines up to the full line count; a
        // collapse animates it back to two lines. The arrow icon is swapped to match.
        toRunMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToRunMoreExpanded) {
                    ToRunMoreExpanded = true;
                    expandTextView(toRunDesc);
                    toRunMore.setImageResource(R.drawable.expand_up);
                } else {
                    ToRunMoreExpanded = false;
                    collapseTextView(toRunDesc, 2);
                    toRunMore.setImageResource(R.drawable.expand_down);
                }
            }
        });
        toCheckInDesc =(TextView) view.findViewById(R.id.toCheckInDesc);
        toCheckInMore =(ImageButton) view.findViewById(R.id.toCheckInMore);
        ToCheckInMoreExpanded = false;
        // Same toggle as the run description, applied to the check-in description with its own
        // flag.
        toCheckInMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToCheckInMoreExpanded) {
                    ToCheckInMoreExpanded = true;
                    expandTextView(toCheckInDesc);
                    toCheckInMore.setImageResource(R.drawable.expand_up);
                } else {
                    ToCheckInMoreExpanded = false;
                    collapseTextView(toCheckInDesc, 2);
                    toCheckInMore.setImageResource(R.drawable.expand_down);
                }
            }
        });

        toCheckIn = (RelativeLayout) view.findViewById(R.id.toCheckin);
        directDonate = (RelativeLayout) view.findViewById(R.id.toDonate);
        list = (ListView) view.findViewById(R.id.CampaignsList);
        // An AsyncTask instance can execute only once, so this handler covers a single campaign
        // request per view creation.
        handler = new OkHttpHandler2();
        pdia = new ProgressDialog(getContext());
        pdia.setMessage("در حال دریافت اطلاعات...");
        // The runnable is posted to the main looper with a 1 ms delay. It starts the request and
        // dismisses this dialog right away, and the task shows its own non-cancelable dialog from
        // onPreExecute.
        pdia.show();
        final Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.execute(url);
                pdia.dismiss();
            }
        }, 1);
        return view;
    }


    /**
     * Resolves a fixed public host name through DNS. It returns true when resolution succeeds and
     * false on UnknownHostException. The lookup blocks, so the tasks call it from doInBackground.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        try{
            InetAddress ipAddress = InetAddress.getByName("www.stackoverflow.com");
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    return false;
    }

    /**
     * Downloads the campaign list and hands it to the grid. serverAddress is set in onPreExecute
     * on the UI thread before doInBackground reads it.
     */
    public class OkHttpHandler2 extends AsyncTask<String, Void, ResponseAnswer> {

        private OkHttpClient client = new OkHttpClient();
        private ProgressDialog dialog;
        private String serverAddress;
        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try {
                // With no connection it opens NetworkError and falls through to return whatever
                // responseAnswer already holds, which is null on a first run.
                if (!isConnected()) {
                    Intent intent = new Intent(getContext(), NetworkError.class);
                    startActivity(intent);
                } else {
                    // A new client with 15-second connect, write and read timeouts replaces the
                    // default client created with the field.
                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(15, TimeUnit.SECONDS);
                    b.writeTimeout(15, TimeUnit.SECONDS);
                    b.readTimeout(15, TimeUnit.SECONDS);
                    client = b.build();
                    Request.Builder builder = new Request.Builder();
                    // The URL is the server address resource followed immediately by params[0],
                    // for example the address plus "getCampaignsList".
                    builder.url(serverAddress + params[0]);
                    Request request = builder.build();
                    try {
                        Response response = client.newCall(request).execute();
                        // A non-2xx status closes the response and throws. The catch below turns
                        // that into an error answer.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        // The whole body is read into memory, then parsed by a Gson instance that
                        // expects dates as "yyyy-MM-dd HH:mm:ss".
                        byte[] responseText = response.body().bytes();
                        GsonBuilder gsonb = new GsonBuilder();
                        gsonb.serializeNulls();
                        gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        Gson gson = gsonb.create();
                        responseAnswer =  gson.fromJson(new InputStreamReader(new ByteArrayInputStream(responseText)), ResponseAnswer.class);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        responseAnswer = new ResponseAnswer(e, "خطا");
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
            // The address is read from resources here, on the UI thread, because doInBackground
            // needs it before it builds the URL.
            serverAddress = getContext().getString(R.string.myServerAddressForServiceCall);
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            // The dialog cannot be cancelled by the user. It is dismissed at the end of
            // onPostExecute on every path.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer response) {
            super.onPostExecute(response);
            // A null response skips all handling and only dismisses the dialog.
            if (response!=null) {
                if (response.getAnswerData() instanceof Exception) {
                    Intent intent = new Intent(getContext(), NetworkError.class);
                    startActivity(intent);

                } else if (response.getAnswerData() instanceof ArrayList) {

                    // Gson parses untyped JSON arrays into ArrayList of maps. Serializing
                    // AnswerData back to JSON and parsing it as Campaign[] yields typed campaign
                    // objects.
                    GsonBuilder gsonb = new GsonBuilder();
                    gsonb.serializeNulls();
                    gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    Gson gson = gsonb.create();
                    Object obj = response.getAnswerData();
                    String s = (gson.toJson(obj));
                    campaigns = (gson.fromJson(s, Campaign[].class));
                    // An empty list disables the walk, check-in and direct-donate tiles. The run
                    // and bike tiles are left enabled.
                    if (campaigns.length== 0){
                        disableHelpList();
                    }
                    populateCampaignGrid();
                    // The activities request runs only after campaigns is assigned, so the
                    // handlers it installs can read that array.
                    getActivities = new GetActivitiesTask(); getActivities.execute(url1);
                }
            }
            dialog.dismiss();
        }
    }
    /**
     * With a single target value, ObjectAnimator animates from the view's current maxLines to its
     * full line count over 200 ms.
     */
    private void expandTextView(TextView tv) {
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", tv.getLineCount());
        animation.setDuration(200).start();
    }

    /**
     * Animates maxLines down to numLines over 200 ms. For example, a five-line text shrinks to two
     * lines when numLines is 2.
     */
    private void collapseTextView(TextView tv, int numLines) {
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", numLines);
        animation.setDuration(200).start();
    }
    public void disableHelpList(){
        toWalk.setEnabled(false);
        toCheckIn.setEnabled(false);
        directDonate.setEnabled(false);
    }
    /**
     * Fetches the activity list with the same request and parse steps as OkHttpHandler2. It then
     * installs the handlers for the donate, walk, run and bike tiles.
     */
    public class GetActivitiesTask extends AsyncTask<String, Void, ResponseAnswer> {

        private OkHttpClient client = new OkHttpClient();
        private ProgressDialog dialog;
        private String serverAddress;

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try {
                if (!isConnected()) {
                    // Clearing the field before opening NetworkError makes doInBackground return
                    // null, so onPostExecute skips straight to dismissing its dialog.
                    responseAnswer = null;
                    Intent intent = new Intent(getContext(), NetworkError.class);
                    startActivity(intent);
                } else {
                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(15, TimeUnit.SECONDS);
                    b.writeTimeout(15, TimeUnit.SECONDS);
                    b.readTimeout(15, TimeUnit.SECONDS);
                    client = b.build();
                    Request.Builder builder = new Request.Builder();
                    builder.url(serverAddress + params[0]);
                    Request request = builder.build();
                    try {
                        Response response = client.newCall(request).execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] responseText = response.body().bytes();
                        GsonBuilder gsonb = new GsonBuilder();
                        gsonb.serializeNulls();
                        gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        Gson gson = gsonb.create();
                        responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(responseText)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer = new ResponseAnswer(e, "خطا");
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
            serverAddress = getContext().getString(R.string.myServerAddressForServiceCall);
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer  response) {
            super.onPostExecute(response);

            if (response!=null)
                if (response.getAnswerData() instanceof  Exception) {
                    Intent intent = new Intent(getContext(), NetworkError.class);
                    startActivity(intent);
                }
                else if  (response!=null &&  response.AnswerData instanceof ArrayList){
                                GsonBuilder gsonb = new GsonBuilder();
                                gsonb.serializeNulls();
                                gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
                                Gson gson = gsonb.create();
                                Object obj = response.AnswerData;
                                String s = (gson.toJson(obj));
                                activities1 = (gson.fromJson(s, ActivityItem[].class));

                                    activities = new ArrayList<ActivityItem>(
                                            Arrays.asList(activities1));
                                    // Group names are matched exactly and case-sensitively. If two
                                    // items share a group, the later one overwrites the earlier,
                                    // and items in other groups are ignored.
                                    for (int i = 0; i < activities.size(); i++) {
                                        String b = activities.get(i).getActivityGroupName();
                                        if (b.equals("Walk")) {
                                            walkActivity = activities.get(i);
                                        } else if (b.equals("Run")) {
                                            runActivity = activities.get(i);
                                        } else if (b.equals("Bike")) {
                                            bikeActivity = activities.get(i);
                                        }
                                    }

                        // Listeners are attached only when the activity list arrives, so these
                        // tiles do nothing until then. The alpha animation gives visual feedback
                        // on each tap.
                        AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
                        // When logged in, this handler passes the full campaigns array as "list",
                        // an empty "sponsers" string and the activity tag "directDonate".
                        directDonate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                directDonate.startAnimation(buttonClick);
                                if (isLoggedIn) {
                                    Intent intent = new Intent(getContext(), CampaignSelectList.class);
                                    intent.putExtra("list", new ArrayList<Campaign>(Arrays.asList(campaigns)));
                                    intent.putExtra("sponsers", "");
                                    intent.putExtra("activity", "directDonate");
                                    startActivity(intent);
                                } else {
                                    //open login
                                    Intent intent = new Intent(getContext(), MainActivity.class).putExtra("tab", R.id.navigation_profile);
                                    startActivity(intent);
                                }
                            }
                        });
                        AlphaAnimation buttonClick1 = new AlphaAnimation(1F, 0.3F);
                        // The tap returns silently when no Walk activity was received. Otherwise
                        // it passes the activity's own campaigns, its sponsors only when
                        // isHasSponsers is true (an empty string otherwise), the tag "walk" and
                        // the activity object itself.
                        toWalk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toWalk.startAnimation(buttonClick1);
                                if (isLoggedIn) {
                                    if (walkActivity == null) return;
                                    Intent intent = new Intent(getContext(), CampaignSelectList.class);
                                    ArrayList<Campaign> list = new ArrayList<Campaign>(Arrays.asList(campaigns));
                                    intent.putExtra("list", walkActivity.getCampaigns());
                                    if (walkActivity.isHasSponsers())
                                        intent.putExtra("sponsers", walkActivity.getSponsers());
                                    else intent.putExtra("sponsers", "");
                                    intent.putExtra("activity", "walk");
                                    intent.putExtra("activityObj", walkActivity);

                                    startActivity(intent);
                                } else {
                                    //open login
                                    Intent intent = new Intent(getContext(), MainActivity.class).putExtra("tab", R.id.navigation_profile);
                                    startActivity(intent);
                                }
                            }
                        });
                        AlphaAnimation buttonClick2 = new AlphaAnimation(1F, 0.3F);
                        // Same flow as the walk tile, using runActivity and the tag "run".
                        toRun.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toRun.startAnimation(buttonClick2);

                                if (isLoggedIn) {
                                    if (runActivity == null) return;
                                    Intent intent = new Intent(getContext(), CampaignSelectList.class);
                                    ArrayList<Campaign> list = new ArrayList<Campaign>(Arrays.asList(campaigns));
                                    intent.putExtra("list", runActivity.getCampaigns());
                                    if (runActivity.isHasSponsers())
                                        intent.putExtra("sponsers", runActivity.getSponsers());
                                    else intent.putExtra("sponsers", "");
                                    intent.putExtra("activity", "run");
                                    intent.putExtra("activityObj", runActivity);

                                    startActivity(intent);
                                } else {
                                    //open login
                                    Intent intent = new Intent(getContext(), MainActivity.class).putExtra("tab", R.id.navigation_profile);
                                    startActivity(intent);
                                }
                            }
                        });
                        AlphaAnimation buttonClick3 = new AlphaAnimation(1F, 0.3F);
                        // Same flow as the walk tile, using bikeActivity and the tag "bike".
                        toBike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toBike.startAnimation(buttonClick3);

                                if (isLoggedIn) {
                                    if (bikeActivity == null) return;
                                    Intent intent = new Intent(getContext(), CampaignSelectList.class);
                                    ArrayList<Campaign> list = new ArrayList<Campaign>(Arrays.asList(campaigns));
                                    intent.putExtra("list", bikeActivity.getCampaigns());
                                    if (bikeActivity.isHasSponsers())
                                        intent.putExtra("sponsers", bikeActivity.getSponsers());
                                    else intent.putExtra("sponsers", "");
                                    intent.putExtra("activity", "bike");
                                    intent.putExtra("activityObj", bikeActivity);

                                    startActivity(intent);
                                } else {
                                    //open login
                                    Intent intent = new Intent(getContext(), MainActivity.class).putExtra("tab", R.id.navigation_profile);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
            dialog.dismiss();
        }
    }
    public void setupAgain(Campaign c) {
    }

    /**
     * Holds the views of one campaign card so popluateCampaign can fill them through the holder
     * field.
     */
    private static class CampaignsViewHolder
    {
        ImageView campaignsMainPic;
        TextView campaignName;
        TextView campaignDescription;
        ImageView NGOLogo;
        TextView NGOName;
        TextView daysRemained;
        TextView sumOfDonations;
        TextView supportersCount;
        int position;

    }
    /**
     * Fills the card in holder from one campaign. Both images load through Picasso from the server
     * address plus the campaign's relative path, and the NGO logo is cropped to a circle and
     * resized to 50 by 50.
     */
    public void popluateCampaign(final Campaign campaign) {
        Picasso.with(getContext()).load(getContext().getString(R.string.myServerAddress) + campaign.getCampaignMainImage()).placeholder(R.drawable.logo2_blackwhite1).into(holder.campaignsMainPic);
        Picasso.with(getContext()).load(getContext().getString(R.string.myServerAddress) + campaign.getNGOLogo()).transform(new CircleTransform()).resize(50, 50).into(holder.NGOLogo);
        holder.NGOName.setText(campaign.getNGOName());
        holder.campaignName.setText(campaign.getCampaignName());
        // The description is rendered as HTML, so server markup such as bold tags shows as
        // formatting.
        holder.campaignDescription.setText(Html.fromHtml(campaign.getDescription()));

        // A null end date shows an unlimited label. Otherwise the day count picks one of three
        // texts: more than zero shows the number with a day suffix (3 becomes "3" plus the unit),
        // zero shows a today-only text, and less than zero shows an ended text.
        if (campaign.getEndDateForDonate() == null) {
            holder.daysRemained.setText("نامحدود");
        }
        else {
            MyDateCalc myDt = new MyDateCalc();
            int daysLeft = myDt.daysBetween(campaign.getEndDateForDonate().getTime());
            if (daysLeft>0){
                holder.daysRemained.setText(String.valueOf(daysLeft)+ " روز");
            }
            if (daysLeft==0){
                holder.daysRemained.setText("فقط همین امروز") ;
            }
            if (daysLeft<0){
                holder.daysRemained.setText("اتمام زمان کمپین");
            }

        }
        // The donation sum and the supporter count are shown as plain numbers, each followed by
        // its unit word.
        holder.sumOfDonations.setText(String.valueOf(campaign.getSumPeymentInCampaign()) + " تومان");
        holder.supportersCount.setText(String.valueOf(campaign.getSupportersCountForCampaign()) + " نفر");

        holder.campaignsMainPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        holder.campaignName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        holder.campaignDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        holder.NGOName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        holder.NGOLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * A serializable wrapper around a campaign list. The constructor starts it with an empty list,
     * so the getter returns null only after the setter is given null.
     */
    public class Campaigns implements Serializable {

        public ArrayList<Campaign> getGetCampaignsListResult() {
            return getCampaignsListResult;
        }

        public void setGetCampaignsListResult(ArrayList<Campaign> getCampaignsListResult) {
            this.getCampaignsListResult = getCampaignsListResult;
        }

        public ArrayList<Campaign> getCampaignsListResult;
        public Campaigns(){
            this.getCampaignsListResult = new ArrayList<>();
        }
    }


    /**
     * Copies campaigns into a list for the ListView adapter, then smooth-scrolls to the top of the
     * sponsors layout. campaigns must already be loaded.
     */
    public void populateCampaignsList() {
        ArrayList<Campaign> campaignsList = new ArrayList<>(Arrays.asList(campaigns));
        customArrayAdapterforCampaigns = new CustomArrayAdapterForCampaigns(getContext(), campaignsList);
        list.setAdapter(customArrayAdapterforCampaigns);
        scrollView.smoothScrollTo(0, topView.getTop());
    }


    /**
     * Shows the campaigns in a horizontal RecyclerView. With reverse layout on, the first campaign
     * sits at the right edge and later ones continue to the left.
     */
    public void populateCampaignGrid() {
        ArrayList<Campaign> campaignsList = new ArrayList<>(Arrays.asList(campaigns));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setReverseLayout(true);
        CustomAdapterForCampaignRecycleViewMainLayout adapter = new CustomAdapterForCampaignRecycleViewMainLayout(getContext(), campaignsList);
        campaignsListRV.setAdapter(adapter);
        campaignsListRV.setLayoutManager(layoutManager);
    }

}
