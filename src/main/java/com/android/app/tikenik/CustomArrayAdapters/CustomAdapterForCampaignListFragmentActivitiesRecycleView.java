/*
 * Shows one campaign's activities as rows, sorted by ascending Order, each with a round image, a
 * name and a description. The constructor sorts the list it is given. Each bound row gets a click
 * handler that picks a detail screen from the activity's group value and sends it the tapped item
 * as the "activity" extra. The campaign list adapter creates one of these adapters each time it
 * binds a campaign row, passing that campaign's activities.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Activities.Activity_CheckInForZarf_Detail;
import com.android.app.tikenik.Activities.Activity_DirectDonate_Detail;
import com.android.app.tikenik.Activities.Activity_QuestionAnswer_Detail;
import com.android.app.tikenik.Activities.Activity_Quiz_Detail;
import com.android.app.tikenik.Activities.Activity_ReadText_Detail;
import com.android.app.tikenik.Activities.Activity_SelfReport_Detail;
import com.android.app.tikenik.Activities.Activity_WatchMovie_Detail;
import com.android.app.tikenik.Activities.Activtiy_Sport_Detail;
import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomAdapterForCampaignListFragmentActivitiesRecycleView extends RecyclerView.Adapter<CustomAdapterForCampaignListFragmentActivitiesRecycleView.MyViewHolder> {


    private Context mContext;
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, not a copy, so the constructor's sort
     * also reorders the caller's list; positions in every callback index into it.
     */
    public ArrayList<ActivityItem> list;
    /**
     * Each onCreateViewHolder call overwrites this, so it only refers to the most recently created
     * holder; onBindViewHolder works on its own parameter, which shadows this field.
     */
    public MyViewHolder holder;
    public Campaign campaign;

    /**
     * The sort runs before any binding, so row positions always follow the sorted order.
     */
    public CustomAdapterForCampaignListFragmentActivitiesRecycleView(Context context, Campaign cam, ArrayList<ActivityItem> parts) {
        mContext = context;
        list = parts;
        // activities are shown in ascending Order
        Collections.sort(list, new Comparator<ActivityItem>() {
            @Override
            public int compare(ActivityItem activityItem, ActivityItem t1) {
                // Returns a negative value when the first Order is smaller, so Orders 3, 1, 2 come
                // out as 1, 2, 3; Collections.sort is stable, so items with equal Order keep their
                // incoming order.
                return Integer.valueOf(activityItem.Order).compareTo(t1.Order);
            }
        });
        inflater = LayoutInflater.from(mContext);
        campaign=cam;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the row's layout params resolve against it.
        final View view = inflater.inflate(R.layout.fragment_campaigns_list_item_activities, viewGroup, false);
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {


        // The URL is the server address string resource followed by the item's image path; the
        // placeholder shows until the load finishes, and CircleTransform is applied to crop the
        // image round.
        Picasso.with(mContext)
                .load(mContext.getString(R.string.myServerAddress) + list.get(position).getActivityImage())
                .placeholder(R.drawable.logo2_blackwhite1)
                .transform(new CircleTransform())
                .into(holder.activityPic);




        holder.activityName.setText( list.get(position).ActivityName);


        holder.desc.setText(list.get(position).getActivityDescription());

        // open the detail screen matching the activity's group
        holder.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A switch on a String throws NullPointerException if the group value is null; a
                // value matching no case opens nothing.
                switch (list.get(position).ActivityGroupEnum) {
                            case "ReadText":
                                Intent intent1 = new Intent(mContext, Activity_ReadText_Detail.class);
                                intent1.putExtra("activity", list.get(position));
                                mContext.startActivity(intent1);
                                break;
                            case "WatchVideo":
                                Intent intent2 = new Intent(mContext, Activity_WatchMovie_Detail.class);
                                intent2.putExtra("activity", list.get(position));
                                mContext.startActivity(intent2);
                                break;
                            case "Quiz":
                                Intent intent3 = new Intent(mContext, Activity_Quiz_Detail.class);
                                intent3.putExtra("activity", list.get(position));
                                mContext.startActivity(intent3);
                                break;
                            case "QuestionAnswer":
                                Intent intent4 = new Intent(mContext, Activity_QuestionAnswer_Detail.class);
                                intent4.putExtra("activity", list.get(position));
                                mContext.startActivity(intent4);
                                break;

                            case "DirectDonate":
                                Intent intent6 = new Intent(mContext, Activity_DirectDonate_Detail.class);
                                intent6.putExtra("activity", list.get(position));
                                mContext.startActivity(intent6);
                                break;
                            // Walking, Runing and RidingBike all open the same sport screen, which
                            // receives the item and can tell them apart from its fields.
                            case "Walking":
                                Intent intent7 = new Intent(mContext, Activtiy_Sport_Detail.class);
                                intent7.putExtra("activity", list.get(position));
                                mContext.startActivity(intent7);
                                break;
                            case "Runing":
                                Intent intent8 = new Intent(mContext, Activtiy_Sport_Detail.class);
                                intent8.putExtra("activity", list.get(position));
                                mContext.startActivity(intent8);
                                break;
                            case "RidingBike":
                                Intent intent9 = new Intent(mContext, Activtiy_Sport_Detail.class);
                                intent9.putExtra("activity", list.get(position));
                                mContext.startActivity(intent9);
                                break;
                            // For NotStandard, only the group name CheckInForZarf opens a screen;
                            // any other name does nothing.
                            case "NotStandard":
                                switch (list.get(position).getActivityGroupName()) {
                                    case "CheckInForZarf":
                                        Intent intent11 = new Intent(mContext, Activity_CheckInForZarf_Detail.class);
                                        intent11.putExtra("activity", list.get(position));
                                        mContext.startActivity(intent11);
                                        break;
                                }
                                break;
                            // SelfReport opens its screen only when the group name is also
                            // SelfReport.
                            case "SelfReport":
                                switch (list.get(position).getActivityGroupName()) {
                                    case "SelfReport":
                                        Intent intent12 = new Intent(mContext, Activity_SelfReport_Detail.class);
                                        intent12.putExtra("activity", list.get(position));
                                        mContext.startActivity(intent12);
                                        break;
                                }
                                break;
                        }
                    }

                });




    }






    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per holder, so each later bind only sets data on them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView activityPic;
        TextView activityName,desc;
        RelativeLayout mainRL;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The activity image uses view id campaignPic and the name uses id name1, so these
            // must match the row layout.
            activityPic = (ImageView) itemView.findViewById(R.id.campaignPic);
            activityName = (TextView) itemView.findViewById(R.id.name1);
            desc = (TextView) itemView.findViewById(R.id.activityDesc);
            mainRL = (RelativeLayout) itemView.findViewById(R.id.mainRL);

        }
    }


}
