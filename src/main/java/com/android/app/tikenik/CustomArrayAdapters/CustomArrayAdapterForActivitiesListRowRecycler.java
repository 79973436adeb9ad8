/*
 * Renders engagement activities as tappable rows showing an image, a name, a participation count
 * and a campaign name. The constructor reads an optional colour palette as JSON from shared
 * preferences, and each bind uses it to choose a placeholder while the activity image loads.
 * Tapping a row routes on the item's ActivityGroupEnum string to one of several detail screens.
 * Every route passes the item and the activities navigation id. The list is kept by reference and
 * sizes the adapter, so a caller that changes it must notify the adapter.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Activities.Activity_DirectDonate_Detail;
import com.android.app.tikenik.Activities.Activity_QuestionAnswer_Detail;
import com.android.app.tikenik.Activities.Activity_Quiz_Detail;
import com.android.app.tikenik.Activities.Activity_ReadText_Detail;
import com.android.app.tikenik.Activities.Activity_SelfReport_Detail;
import com.android.app.tikenik.Activities.Activity_WatchMovie_Detail;
import com.android.app.tikenik.Activities.Activtiy_Sport_Detail;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class CustomArrayAdapterForActivitiesListRowRecycler extends RecyclerView.Adapter<CustomArrayAdapterForActivitiesListRowRecycler.MyViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    public ArrayList<ActivityItem> list;
    public MyViewHolder holder;
    /**
     * The preferences are opened once in the constructor and used only to read the stored palette.
     */
    public SharedPreferences prefs;
    public String colorPalleteStr;
    /**
     * Holds the parsed palette, or null when nothing is stored; onBindViewHolder checks this null
     * to pick its placeholder branch.
     */
    public int[] colorPallete;

    public CustomArrayAdapterForActivitiesListRowRecycler(Context context, ArrayList<ActivityItem> activities) {
        mContext = context;
        list = activities;
        inflater = LayoutInflater.from(mContext);
        prefs = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The empty-string default is the marker for no stored palette, and it leaves colorPallete
        // null.
        colorPalleteStr=prefs.getString("colorPalleteStr","");

        if(!colorPalleteStr.equals("")){
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            // The stored text is parsed as a JSON array straight into an int array; the date
            // format on the builder plays no part in parsing plain ints.
            colorPallete=gson.fromJson(colorPalleteStr,int[].class);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView, not the inflater, adds the row to its
        // parent.
        View view = inflater.inflate(R.layout.fragment_engagepage_activity_listitem, parent, false);
        holder = new MyViewHolder(view);
        return holder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView activityName, nikoin,campaignName;
        ImageView activityPic, sponserLogo;
        RelativeLayout mainRL;
        public MyViewHolder(View itemView) {
            super(itemView);

            activityName=itemView.findViewById(R.id.name1);
            activityPic=itemView.findViewById(R.id.campaignPic);
            sponserLogo=itemView.findViewById(R.id.SponserLogo);
            campaignName=itemView.findViewById(R.id.box);
            nikoin=itemView.findViewById(R.id.nikoin);
            mainRL=itemView.findViewById(R.id.mainRL);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.activityName.setText(list.get(position).ActivityName);


        // Pick a random placeholder from the stored palette when one is available
        if(colorPallete!=null) {
            // A fresh Random picks a palette index on every bind, so the same activity can show a
            // different placeholder each time its row is rebound; Picasso treats each int as a
            // drawable resource id.
            Random rnd = new Random();
            int colorIndex = rnd.nextInt(colorPallete.length);
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position).getActivityImage()).placeholder(colorPallete[colorIndex]).into(holder.activityPic);
        }else{
            // Without a palette, every row falls back to the same black-and-white logo
            // placeholder.
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position).getActivityImage()).placeholder(R.drawable.logo2_blackwhite1).into(holder.activityPic);
        }

        // The sponsor logo is hidden on every row, whatever the item holds.
        holder.sponserLogo.setVisibility(View.GONE);

        // Counts below five show a fixed text without the number, so 3 and 0 look the same; 12
        // shows the count itself inside the label text.
        if(list.get(position).ActivityEngagement<5){
            holder.nikoin.setText("مشارکت: کمتر از 5 بار");
        }else{
            holder.nikoin.setText("مشارکت: "+list.get(position).ActivityEngagement+" بار ");
        }

        // campaigns must not be null. The first linked campaign's name wins over the campaignName
        // field. With neither, the text is cleared.
        if(list.get(position).campaigns.size()>0){
            // Only the first entry of campaigns is read, even when an activity is linked to
            // several campaigns.
            holder.campaignName.setText(list.get(position).campaigns.get(0).getCampaignName());
        }
        else if(list.get(position).campaignName!=null){
            holder.campaignName.setText(list.get(position).campaignName);
        }
        else{
            // Clearing the text matters because the holder is recycled; without it the row would
            // keep the previous item's campaign name.
            holder.campaignName.setText("");
        }

        holder.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch compares exact strings, so a group value with any other spelling or
                // letter case matches no case and the tap does nothing.
                switch (list.get(position).ActivityGroupEnum) {
                    case "SelfReport": {
                        Intent intent=new Intent(mContext, Activity_SelfReport_Detail.class);
                        // Each branch passes the ActivityItem under the key "activity", which
                        // Intent only accepts for Serializable or Parcelable values, and passes
                        // the activities navigation item id under "tab".
                        intent.putExtra("activity",list.get(position));
                        intent.putExtra("tab",R.id.navigation_activities);
                        mContext.startActivity(intent);
                        break;
                    }
                    // Walking, Runing and RidingBike all open the same sport detail screen; that
                    // screen gets no separate extra naming the sport, only the item itself.
                    case "Walking": {
                        Intent intent=new Intent(mContext, Activtiy_Sport_Detail.class);
                        intent.putExtra("activity",list.get(position));
                        intent.putExtra("tab",R.id.navigation_activities);
                        mContext.startActivity(intent);
                        break;
                    }
                    case "Runing": {
                        Intent intent=new Intent(mContext, Activtiy_Sport_Detail.class);
                        intent.putExtra("activity",list.get(position));
                        intent.putExtra("tab",R.id.navigation_activities);
                        mContext.startActivity(intent);
                        break;
                    }
                    case "RidingBike": {
                        Intent intent=new Intent(mContext, Activtiy_Sport_Detail.class);
                        intent.putExtra("activity",list.get(position));
                        intent.putExtra("tab",R.id.navigation_activities);
                        mContext.startActivity(intent);
                        break;
                    }
                    case "ReadText": {
                        Intent intent=new Intent(mContext, Activity_ReadText_Detail.class);
                        intent.putExtra("activity",list.get(position));
                        intent.putExtra("tab",R.id.navigation_activities);
                        mContext.startActivity(intent);
                        break;
                    }
                    case "WatchVideo": {
                        Intent intent=new Intent(mContext, Activity_WatchMovie_Detail.class);
                        intent.putExtra("activity",list.get(position));
                        intent.putExtra("tab",R.id.navigation_activities);
                        mContext.startActivity(intent);
                        break;
                    }
                    case "Quiz": {
                        Intent intent=new Intent(mContext, Activity_Quiz_Detail.class);
                        intent.putExtra("activity",list.get(position));
                        intent.putExtra("tab",R.id.navigation_activities);
                        mContext.startActivity(intent);
                        break;
                    }
                    case "QuestionAnswer": {
                        Intent intent=new Intent(mContext, Activity_QuestionAnswer_Detail.class);
                        intent.putExtra("activity",list.get(position));
                        intent.putExtra("tab",R.id.navigation_activities);
                        mContext.startActivity(intent);
                        break;
                    }
                    // A DirectDonate item opens the donation detail screen with the same two
                    // extras as the other branches.
                    case "DirectDonate": {
                        Intent intent=new Intent(mContext, Activity_DirectDonate_Detail.class);
                        intent.putExtra("activity",list.get(position));
                        intent.putExtra("tab",R.id.navigation_activities);
                        mContext.startActivity(intent);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


}
