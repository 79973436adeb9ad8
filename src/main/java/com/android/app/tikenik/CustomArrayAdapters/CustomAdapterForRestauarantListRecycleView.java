/*
 * Binds a list of restaurant records to recycler rows that each show a logo, a name and an
 * address. onCreateViewHolder inflates the row layout and MyViewHolder looks up its three views
 * once. onBindViewHolder then fills them from the list entry at that position, loading the logo
 * over the network with Picasso. The list is held by reference and its size is the item count, so
 * a caller that changes it must notify the adapter.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Models.ZarfMehrabaniResturant;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterForRestauarantListRecycleView extends RecyclerView.Adapter<CustomAdapterForRestauarantListRecycleView.MyViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    public ArrayList<ZarfMehrabaniResturant> list;
    public MyViewHolder holder;
    int tab;

    public CustomAdapterForRestauarantListRecycleView(Context context, ArrayList<ZarfMehrabaniResturant> restaurant, int tab) {
        this.tab=tab;
        mContext = context;
        list = restaurant;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; attaching
        // here would add it twice.
        View view = inflater.inflate(R.layout.activityy_restaurantlist_item, parent, false);
        holder = new MyViewHolder(view);
        return holder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView restauarantName;
        TextView restauranatAdress;
        ImageView resImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            restauarantName = (TextView) itemView.findViewById(R.id.campaignType);
            restauranatAdress = (TextView) itemView.findViewById(R.id.address);
            resImage = (ImageView) itemView.findViewById(R.id.resImage);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,int position) {
        // A null or empty logo skips the load, and the image view is reset to the placeholder on this bind.
        if(list.get(position).ResturantLogo!=null && !list.get(position).ResturantLogo.equals("")){
            // The image URL is the server base address string with the stored relative logo path
            // appended, and the bitmap is scaled to 50x50 before it is shown.
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress)+list.get(position).ResturantLogo).placeholder(R.drawable.logo2_blackwhite1).resize(50,50).into(holder.resImage);
        } else {
            // A recycled holder may still have a load pending for an earlier row; cancelling it
            // keeps that late result from overwriting the placeholder set next.
            Picasso.with(mContext).cancelRequest(holder.resImage);
            holder.resImage.setImageResource(R.drawable.logo2_blackwhite1);
        }

        // Each value gets a fixed label in front, so a null name or address shows as the label
        // followed by the word null.
        holder.restauarantName.setText("نام رستوران: "+list.get(position).ResturantName);
        holder.restauranatAdress.setText("آدرس: "+list.get(position).ResturantAddress);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
