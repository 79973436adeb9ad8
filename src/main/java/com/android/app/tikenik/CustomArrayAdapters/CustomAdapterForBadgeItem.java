/*
 * Lists a user's badges in a RecyclerView, one badge_item view per UserBadge, showing the badge
 * name, a server-loaded image and a repeat count shown only when the badge was earned more than
 * once.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Models.UserBadge;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterForBadgeItem extends RecyclerView.Adapter<CustomAdapterForBadgeItem.MyViewHolder> {

    /**
     * Every element needs a non-null badge, since binding reads its fields directly.
     */
    public ArrayList<UserBadge> list;
    private LayoutInflater inflater;
    public MyViewHolder holder;


    private Context mContext;

    public CustomAdapterForBadgeItem(Context context, ArrayList<UserBadge> list) {

        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);

    }

    public class MyViewHolder extends  RecyclerView.ViewHolder{
        ImageView badgeImg;
        TextView count;
        TextView title;

        public MyViewHolder(View view) {
            super(view);
            badgeImg = (ImageView) view.findViewById(R.id.badge);
            count = (TextView) view.findViewById(R.id.count);
            title = (TextView) view.findViewById(R.id.badgeTitle);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.badge_item, parent, false);
        // The holder field keeps the most recently created holder.
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.title.setText(list.get(position).badge.BadgeName);

        // The image path is relative and is appended to the server address string; the placeholder
        // shows while the image loads.
        Picasso.with(mContext)
                .load(mContext.getString(R.string.myServerAddress)+list.get(position).badge.BadgeMainImageUrl)
                .placeholder(R.drawable.logo2_blackwhite1)
                .into(holder.badgeImg);


        // The count appears only above 1, e.g. 3 shows "3" and 1 hides it; GONE is set explicitly
        // so recycled holders do not keep an old count.
        if (list.get(position).badgeCount>1) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(list.get(position).badgeCount));
        }else{
            holder.count.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return  list.size();

    }

}
