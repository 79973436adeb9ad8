/*
 * Shows the campaign list. Each row has the campaign's name, HTML description, a progress line,
 * main image, optional sponsor logo and a nested list of the campaign's activities. The progress
 * line shows the amount raised, converted to campaign units when a unit is set. With nothing
 * raised, it shows the supporter count, with a fixed text below 5. The nested list is rebuilt on
 * every bind and starts hidden; tapping moreRL shows or hides it. Tapping the name, the main image
 * or "more" opens NewCampaignDetail with the campaign as the "campaign" extra.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.NewCampaignDetail;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterForCampaignListFragmentRecycleview extends RecyclerView.Adapter<CustomAdapterForCampaignListFragmentRecycleview.MyViewHolder> {


    private Context mContext;
    private LayoutInflater inflater;
    public ArrayList<Campaign> list;
    /**
     * Reassigned on each onCreateViewHolder, so it only holds the last created holder; binding
     * uses the parameter of the same name instead.
     */
    public CustomAdapterForCampaignListFragmentRecycleview.MyViewHolder holder;
    /**
     * One flag is shared by every row; each tap sets it, but the toggle reads the row's own
     * visibility.
     */
    public boolean hide = true;


    /**
     * Keeps a reference to the caller's list, so changes the caller makes show up after the
     * adapter is notified.
     */
    public CustomAdapterForCampaignListFragmentRecycleview(Context context, ArrayList<Campaign> parts) {
        mContext = context;
        list = parts;
        inflater = LayoutInflater.from(mContext);

    }

    @NonNull
    @Override
    public CustomAdapterForCampaignListFragmentRecycleview.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        final View view = inflater.inflate(R.layout.fragment_campaigns_list_item, viewGroup, false);
        holder = new CustomAdapterForCampaignListFragmentRecycleview.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomAdapterForCampaignListFragmentRecycleview.MyViewHolder holder, final int position) {
        holder.campaignName.setText(list.get(position).getCampaignName());
        // Html.fromHtml turns the description's markup into styled text instead of showing raw
        // tags.
        holder.campaignDescription.setText(Html.fromHtml(list.get(position).getDescription()));

        // show the collected amount (in campaign units if defined), otherwise the supporters count
        if (list.get(position).getSumPeymentInCampaign() > 0) {
            long sum = list.get(position).getSumPeymentInCampaign();
            if (list.get(position).campaignUnitId != null) {
                double unitPrice = list.get(position).campaignUnitValue;
                // The sum is divided by the unit value and truncated by the int cast, e.g. 120000
                // / 50000 = 2.4 shows as 2; a unit value of 0 gives Infinity, which the cast turns
                // into Integer.MAX_VALUE.
                holder.sum.setText("تا این لحظه: " + String.valueOf((int) (sum / unitPrice)) + " " + list.get(position).campaignUnitName);
            } else {
                holder.sum.setText("تا این لحظه: مبلغ " + String.valueOf(sum) + " تومان ");
            }
        } else {

            // Counts 0 to 4 share one fixed text; from 5 up the exact count is shown, e.g. 12
            // shows as 12.
            if (list.get(position).supportersCountForCampaign < 5) {
                holder.sum.setText("تا این لحظه همراهان کمپین: کمتر از 5 نفر");
            } else {
                holder.sum.setText("تا این لحظه همراهان کمپین: " + String.valueOf(list.get(position).supportersCountForCampaign) + " نفر");
            }



        }



        Picasso.with(mContext)
                .load(mContext.getString(R.string.myServerAddress) + list.get(position).getCampaignMainImage())
                .placeholder(R.drawable.logo2_blackwhite1)
                .into(holder.campaignsMainPic);


        // The logo shows only for a non-null, non-empty path; both branches set visibility because
        // recycled rows would otherwise keep the previous campaign's state.
        if (list.get(position).getSponserLogo() != null && !list.get(position).getSponserLogo().equals("")) {
            holder.SponserLogo.setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load(mContext.getString(R.string.myServerAddress) + list.get(position).getSponserLogo())
                    .resize(100, 100)
                    .into(holder.SponserLogo);
        } else {
            holder.SponserLogo.setVisibility(View.GONE);
        }

        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, NewCampaignDetail.class);
                intent.putExtra("campaign", list.get(position));
                mContext.startActivity(intent);


            }
        });



        // A new layout manager and nested adapter are made on every bind. The nested adapter's
        // constructor sorts this campaign's activities list in place.
        CustomLinearLayoutManager activitiesLayoutManager = new CustomLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        activitiesLayoutManager.setReverseLayout(false);
        CustomAdapterForCampaignListFragmentActivitiesRecycleView adapter = new CustomAdapterForCampaignListFragmentActivitiesRecycleView(mContext, list.get(position), list.get(position).activities);
        holder.activities.setAdapter(adapter);
        holder.activities.setLayoutManager(activitiesLayoutManager);
        // Every bind resets the nested list to hidden, so a row that was opened is closed again
        // once it is rebound, for example after scrolling off screen and back.
        holder.activities.setVisibility(View.GONE);



        // toggles the activities list of this campaign
        holder.moreRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The next visibility depends on this row's own current visibility.
                if (holder.activities.getVisibility() != View.VISIBLE) {
                    hide = false;

                    holder.activities.setVisibility(View.VISIBLE);


                } else {

                    holder.activities.setVisibility(View.GONE);
                    hide = true;

                }


            }

        });

        // The name and the main image open the same detail screen as the "more" text, with the
        // same extra.
        holder.campaignName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, NewCampaignDetail.class);
                intent.putExtra("campaign", list.get(position));
                mContext.startActivity(intent);

            }
        });


        holder.campaignsMainPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, NewCampaignDetail.class);
                intent.putExtra("campaign", list.get(position));
                mContext.startActivity(intent);


            }
        });


    }










    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The name comes from view id campaignType and the description from id address, so these ids
     * must exist in the row layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView campaignName, campaignDescription, sum,more;
        ImageView campaignsMainPic, arrow_down,SponserLogo;
        Button button;
        RelativeLayout rl, moreRL;
        RecyclerView activities;


        public MyViewHolder(View itemView) {
            super(itemView);
            campaignName = (TextView) itemView.findViewById(R.id.campaignType);
            campaignsMainPic = (ImageView) itemView.findViewById(R.id.campaignMainImage1);
            SponserLogo = (ImageView) itemView.findViewById(R.id.SponserLogo);
            arrow_down = (ImageView) itemView.findViewById(R.id.arrow_down);
            moreRL = (RelativeLayout) itemView.findViewById(R.id.moreRL);
            campaignDescription = (TextView) itemView.findViewById(R.id.address);
            sum = (TextView) itemView.findViewById(R.id.sum);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl2);
            activities = (RecyclerView) itemView.findViewById(R.id.activitiesRL);
            button = itemView.findViewById(R.id.activityButton);
            more=itemView.findViewById(R.id.more);



        }
    }


}
