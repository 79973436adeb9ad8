/*
 * RecyclerView adapter that shows offers priced in score, with each image fetched by Picasso from
 * the server address plus the offer's relative image path. Tapping an image branches on the login
 * flag read from the "MyPref" preferences at construction. A logged-in user whose stored JSON is
 * present has their final score compared with the offer's score price: enough score opens
 * Pardakht_WebView with the offer attached, and too little shows a dialog. A logged-out user is
 * sent to MainActivity with the profile navigation id as the "tab" extra.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Pardakht_WebView;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class CustomArrayAdapterForOfferList extends RecyclerView.Adapter<CustomArrayAdapterForOfferList.OffersViewHolder> {

    /**
     * Holds its own copy of the offers filled in the constructor, so later changes to the caller's
     * list do not reach this adapter.
     */
    private ArrayList<Offer> list=new ArrayList<>();
    private Context mContext;
    public ProgressDialog pdia;
    private LayoutInflater inflater;
    AlphaAnimation buttonClick;
    OffersViewHolder holder;
    SharedPreferences prefs;
    boolean isLoggedIn;
    User user;

    public CustomArrayAdapterForOfferList(Context context, ArrayList<Offer> arrayList) {
        this.list.addAll(arrayList);
        mContext=context;
        inflater = LayoutInflater.from(mContext);
        prefs = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Read once here, so the click branch keeps this value for the adapter's lifetime even if
        // the stored flag changes later.
        isLoggedIn = prefs.getBoolean("isLoggedIn",false);


    }

    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =inflater.inflate(R.layout.activity_bazaar_list_item,parent,false);
        // The field keeps only the most recently created holder; onBindViewHolder works on its own
        // parameter, which shadows this field.
        holder = new OffersViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(OffersViewHolder holder, final int position) {
        holder.branchName.setText(list.get(position).getOfferName());
        // Shows the score price with its unit suffix appended.
        holder.tikCount.setText(String.valueOf(list.get(position).getInitialPriceInScore())+" نیکوین");

        // The URL is the server-address string resource concatenated with the offer's image path;
        // the placeholder shows until the load finishes.
        Picasso.with(mContext)
                .load(mContext.getString(R.string.myServerAddress) + list.get(position).getMainImageURL())
                .placeholder(R.drawable.logo2_blackwhite1)
                .into(holder.offerMainPic);

        holder.offerMainPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isLoggedIn) {
                    Gson gson1 = new GsonBuilder()
                            .serializeNulls()
                            .create();
                    // The user is stored as JSON under "userString"; when it is absent the tap
                    // does nothing at all.
                    String userStr= prefs.getString("userString",null);
                    if(userStr!=null){
                        user = gson1.fromJson(userStr, User.class);
                        // The comparison is inclusive: a final score of 100 against a price of 100
                        // opens payment. It reads the offer's InitialPriceInScore field directly,
                        // not through the getter.
                        if(user.getUserFinalScore()>=list.get(position).InitialPriceInScore)
                        {
                            Intent i = new Intent(mContext, Pardakht_WebView.class);
                            // The cast means Offer must implement Serializable for the extra to be
                            // written.
                            i.putExtra("offer", (Serializable) list.get(position));
                            mContext.startActivity(i);
                        }
                        else
                        {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                            alertDialog.setMessage("تعداد نیکوین شما کافی نیست... از کمپین ها حمایت کنید تا نیکوین بیشتری جمع کنید.");
                            alertDialog.setCancelable(true);
                            alertDialog.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();

                                }
                            });
                            AlertDialog alert = alertDialog.create();
                            alert.show();

                        }
                    }
                }
                else
                {
                    Intent i = new Intent(mContext, MainActivity.class);
                    // The profile menu item's id travels as the "tab" extra, so MainActivity
                    // receives it as an int.
                    i.putExtra("tab",R.id.navigation_profile);
                    mContext.startActivity(i);

                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Reports whether a DNS lookup of a fixed host succeeds: any resolved address returns true,
     * and an UnknownHostException is printed and yields false.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {

            try {
                InetAddress address = InetAddress.getByName("www.stackoverflow.com");
                return true;
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return false;

    }


    /**
     * Looks up each row view once when the holder is created, so binding only sets text, images
     * and listeners.
     */
    public class OffersViewHolder extends RecyclerView.ViewHolder {

        ImageView offerMainPic;

        TextView OfferTitle;
        TextView branchName;
        ImageView businessLogo;
        TextView tikCount;

        int position;
        public OffersViewHolder(View itemView) {
            super(itemView);
            offerMainPic = (ImageView) itemView.findViewById(R.id.offerMainPic);
            OfferTitle = (TextView) itemView.findViewById(R.id.OfferTitle);

            branchName = (TextView) itemView.findViewById(R.id.branchName);
            businessLogo = (ImageView) itemView.findViewById(R.id.businessLogo);
            tikCount = (TextView) itemView.findViewById(R.id.tikCount);
        }
    }
}
