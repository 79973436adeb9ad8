/*
 * Shows one row per GroupItem with the group's cover image, name, rounded logo, member count,
 * business name and a lock icon for private groups. All images are loaded with Picasso from paths
 * appended to the server address string resource. Tapping a row opens Activity_GroupDetail with
 * that GroupItem passed as the "group" extra.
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

import com.android.app.tikenik.Activity_GroupDetail;
import com.android.app.tikenik.CustomViews.RoundedCornersTransform;
import com.android.app.tikenik.Models.GroupItem;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterForGroupListRecyclerView extends RecyclerView.Adapter<CustomAdapterForGroupListRecyclerView.ItemViewHolder> {
    /**
     * Set to the most recently created holder each time onCreateViewHolder runs.
     */
    public ItemViewHolder holder;
    /**
     * Held by reference from the constructor, not copied.
     */
    public ArrayList<GroupItem> list;
    private Context mContext;
    private LayoutInflater inflater;


    public CustomAdapterForGroupListRecyclerView(Context context, ArrayList<GroupItem> list) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity_groupslist_item, parent, false);
        holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        holder.activityName.setText(list.get(position).BusinessClubName);
        // With no cover path, any pending Picasso request for this view is cancelled so an earlier
        // load for a recycled row cannot replace the placeholder that is set directly.
        if (list.get(position).GroupCover != null && !list.get(position).GroupCover.equals("")) {
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position).GroupCover).placeholder(R.drawable.logo2_blackwhite1).into(holder.activityPic);
        } else {
            Picasso.with(mContext).cancelRequest(holder.activityPic);
            holder.activityPic.setImageResource(R.drawable.logo2_blackwhite1);
        }

        // The logo is cropped with RoundedCornersTransform and resized to 200 by 200. Without a
        // logo path the view is set to GONE, and it is set back to VISIBLE when a recycled row
        // gets a logo.
        if (list.get(position).GroupLogo != null && !list.get(position).GroupLogo.equals("")) {
            holder.sponserLogo.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position).GroupLogo)
                    .transform(new RoundedCornersTransform()).placeholder(R.drawable.logo2_blackwhite1).resize(200, 200).into(holder.sponserLogo);
        } else {
            holder.sponserLogo.setVisibility(View.GONE);
        }

        // Member counts below 5 are shown as "fewer than 5" instead of the exact number.
        if (list.get(position).membersCount < 5) {
            holder.score.setText("تعداد اعضا: کمتر از 5 نفر");
        } else {
            holder.score.setText("تعداد اعضا: " + list.get(position).membersCount + " نفر ");
        }

        // The null check comes first, so a group with no BusinessType shows no lock instead of
        // throwing. Only the exact value PrivateClubBusiness shows the lock.
        if (list.get(position).BusinessType != null && list.get(position).BusinessType.equals("PrivateClubBusiness")) {
            holder.lock.setVisibility(View.VISIBLE);
        } else {
            holder.lock.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so the row opens the group at the position given to
        // this bind.
        holder.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, Activity_GroupDetail.class);
                intent.putExtra("group", list.get(position));
                mContext.startActivity(intent);
            }
        });
        // A null BusinessName sets empty text, so a recycled row does not keep the previous
        // group's name.
        if (list.get(position).BusinessName != null)
            holder.campaignName.setText(list.get(position).BusinessName);
        else
            holder.campaignName.setText("");
    }

    @Override
    public int getItemCount() {
        // One row per group, with no header or footer rows.
        return list.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView activityName;
        ImageView activityPic;
        ImageView sponserLogo;
        TextView groupIcon;
        ImageView groupImg;
        TextView campaignName;
        TextView score;
        ImageView lock;
        TextView desc;
        TextView engagement;
        RelativeLayout mainRL;


        /**
         * Caches view lookups once per inflated row so binding does not repeat findViewById.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            activityName = (TextView) itemView.findViewById(R.id.name1);
            activityPic = (ImageView) itemView.findViewById(R.id.campaignPic);
            sponserLogo = (ImageView) itemView.findViewById(R.id.SponserLogo);
            groupIcon = (TextView) itemView.findViewById(R.id.groupIcon);
            groupImg = (ImageView) itemView.findViewById(R.id.groupImg);
            lock = (ImageView) itemView.findViewById(R.id.nikoin);
            campaignName = itemView.findViewById(R.id.campaignname);
            desc = itemView.findViewById(R.id.text);
            // The member count text computed during binding is placed in this view.
            score = itemView.findViewById(R.id.nikoinNum);
            engagement = itemView.findViewById(R.id.engagement);
            mainRL = itemView.findViewById(R.id.mainRL);

        }
    }
}
