/*
 * Lists campaigns by name in one row type, tinting each row's background with a color palette
 * stored as JSON in shared preferences. The colors rotate by position. Tapping a name opens
 * NewCampaignDetail with that campaign.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.NewCampaignDetail;
import com.android.app.tikenik.R;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class CustomAdapterForEngagePageAllCampaignsList extends RecyclerView.Adapter<CustomAdapterForEngagePageAllCampaignsList.MyViewHolder> {
    private Context mContext;
    public ArrayList<Campaign> list;
    private LayoutInflater inflater;
    public MyViewHolder holder;
    public SharedPreferences prefs;
    public boolean hide = true;
    public String colorPalleteStr;
    public int[] colorPallete;
    /**
     * Stays at 0 because nothing in this adapter writes to it.
     */
    int selectedCampaignIndex = 0;

    /**
     * The palette is read once here. A missing or empty preference leaves colorPallete null, and
     * rows are then shown without any tint.
     */
    public CustomAdapterForEngagePageAllCampaignsList(Context mContext, ArrayList<Campaign> list) {
        super();
        this.mContext = mContext;
        this.list = list;
        inflater = LayoutInflater.from(this.mContext);
        prefs = this.mContext.getSharedPreferences(
                "MyPref", Context.MODE_PRIVATE);
        colorPalleteStr = prefs.getString("colorPalleteStr", "");
        if (!colorPalleteStr.equals("")) {
            colorPallete = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(colorPalleteStr, int[].class);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.fragment_engage_allcampaignslist_item, parent, false);
        // Each call overwrites holder, so it always refers to the most recently created row, which
        // changeLastItem relies on.
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if (colorPallete != null) {
            // The palette repeats by position: with five entries, position 7 uses index 2. Entries
            // are passed to getResources().getColor, so they must be color resource ids.
            int colorIndex = position % colorPallete.length;
            holder.rl.getBackground().setColorFilter(mContext.getResources().getColor(colorPallete[colorIndex]), PorterDuff.Mode.SRC_ATOP);
        }
        holder.campaignName.setText(list.get(position).getCampaignName());

        holder.campaignName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener captures the position of this bind and sends that campaign, with
                // the activities tab id, to the detail screen.
                Intent intent = new Intent(mContext, NewCampaignDetail.class);
                intent.putExtra("tab", R.id.navigation_activities);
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
     * Rebinds the last created view holder with the item at the given index.
     */
    public void changeLastItem(int index) {
        // Binds the item at index into whichever row was created last, which need not be the row
        // currently showing that index.
        onBindViewHolder(holder, index);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView campaignName;
        RelativeLayout rl;

        public MyViewHolder(View item) {
            super(item);
            campaignName = (TextView) item.findViewById(R.id.name);
            rl = (RelativeLayout) item.findViewById(R.id.rl);
        }
    }
}
