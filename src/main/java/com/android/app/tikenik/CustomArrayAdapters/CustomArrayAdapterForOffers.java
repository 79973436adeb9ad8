/*
 * ArrayAdapter that renders offers priced in money, each row showing the discounted price, the
 * donation share, the running donation total and a nested three-column campaign grid. Views are
 * recycled through a holder kept in the row's tag. The image load is deferred through
 * ThumbnailTask, which checks that the holder still belongs to the same row before loading.
 * Tapping the image or the title first checks the active network, then opens OfferDetailLayout
 * with the offer and a false "offerDetailReady" flag.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.OfferDetailLayout;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class CustomArrayAdapterForOffers extends ArrayAdapter<Offer> {
    /**
     * A second copy of the offers: the base class keeps the list passed to super, while getView
     * reads rows from this copy.
     */
    private ArrayList<Offer> list=new ArrayList<>();
    public ProgressDialog pdia;
    AlphaAnimation buttonClick;
    
    public CustomArrayAdapterForOffers(Context context, ArrayList<Offer> arrayList) {
        super(context,0, arrayList);
        this.list.addAll(arrayList);
    }



    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // When the framework hands back a recycled row, the holder is taken from its tag instead
        // of repeating the findViewById lookups.
        final OffersViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.offer_list_item, null);
            holder = new OffersViewHolder();

            holder.offerMainPic = (ImageView) convertView.findViewById(R.id.offerMainPic);
            holder.triangle = (ImageView) convertView.findViewById(R.id.rlv2);
            holder.discountLine =  convertView.findViewById(R.id.discountLine);
            holder.OfferTitle = (TextView) convertView.findViewById(R.id.OfferTitle);
            holder.initialPrice = (TextView) convertView.findViewById(R.id.initialPrice);
            holder.PriceWithDiscount = (TextView) convertView.findViewById(R.id.PriceWithDiscount);
            holder.donate = (TextView) convertView.findViewById(R.id.donate);
            holder.sumOfDonations = (TextView) convertView.findViewById(R.id.sumOfDonations);
            holder.discount = (TextView) convertView.findViewById(R.id.discount);
            holder.grid = (GridView)convertView.findViewById(R.id.campaignGridView);



            convertView.setTag(holder);
        } else {
            holder = (OffersViewHolder) convertView.getTag();
        }

        // A fresh animation replaces the shared field on every bind, and the listeners read the
        // field when clicked, so each click uses the animation from the latest getView call.
        buttonClick = new AlphaAnimation(1F, 0.8F);


        // Listeners are set again on every bind so the captured position matches the row the view
        // now shows, not the row it was first created for.
        holder.offerMainPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.offerMainPic.startAnimation(buttonClick);
                try {
                    if (!isConnected()) {

                        Toast.makeText(getContext(), "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(getContext(), OfferDetailLayout.class);
                        intent.putExtra("offer", (Serializable) list.get(position));
                        // Both click paths send the same pair of extras: the serialized offer and
                        // a false "offerDetailReady" flag.
                        intent.putExtra("offerDetailReady", false);
                        getContext().startActivity(intent);

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                }

            }
        });
        holder.OfferTitle.setText(list.get(position).getOfferName());

        holder.OfferTitle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A title tap animates the image view, not the title.
            holder.offerMainPic.startAnimation(buttonClick);
            try {
                if (!isConnected()) {

                    Toast.makeText(getContext(), "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                } else {
                    // startActivity returns without waiting for the new screen, so this dialog is
                    // dismissed almost immediately after it appears.
                    pdia = new ProgressDialog(getContext());
                    pdia.setMessage("در حال دریافت اطلاعات...");
                    pdia.show();

                    Intent intent = new Intent(getContext(), OfferDetailLayout.class);
                    intent.putExtra("offer", (Serializable) list.get(position));
                    intent.putExtra("offerDetailReady", false);
                    getContext().startActivity(intent);
                    pdia.dismiss();

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
            }

        }
        });
        long discount=list.get(position).getDiscountValue();
        // Integer arithmetic truncates the discount. A 50,000 price at 20 gives 10,000 off and a
        // payment of 40,000; a 33,333 price at 15 gives 499,995 / 100 = 4,999 off and a payment of
        // 28,334.
        long discounted = list.get(position).getInitialPrice()*discount/100;
        holder.PriceWithDiscount.setText("پرداختی شما: "
                +String.valueOf(list.get(position).getInitialPrice()-discounted)+" تومان");
        // Donation as a whole percent of the price, truncated: 2,500 of 25,000 gives 10. An
        // initial price of 0 shows 0.
        long donatePercent= list.get(position).getInitialPrice() == 0 ? 0
                : list.get(position).getDonateValue()*100/list.get(position).getInitialPrice();
        holder.discount.setText("%"+String.valueOf(donatePercent)+"\n"+"حمایت");

        // With no discount the struck-through original price is hidden; INVISIBLE still keeps its
        // space in the layout.
        if(discount==0)
            holder.initialPrice.setVisibility(View.INVISIBLE);
        else
        {
            holder.initialPrice.setVisibility(View.VISIBLE);
            holder.initialPrice.setText(String.valueOf(list.get(position).getInitialPrice())+" تومان");
            // ORing in the strike-through flag keeps whatever paint flags the view already has.
            holder.initialPrice.setPaintFlags(holder.initialPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        holder.donate.setText(String.valueOf(list.get(position).getDonateValue()) + " تومان حمایت شما از:");
        holder.sumOfDonations.setText(" مجموع حمایت ها تاکنون: "+String.valueOf(list.get(position).getSumOfDonations())+" تومان");
        
        // Recording the row here lets ThumbnailTask tell whether this holder was rebound before
        // its result arrived.
        holder.position=position;
        
        // The thread-pool executor lets tasks for several rows run in parallel instead of queuing
        // on the default serial executor.
        new ThumbnailTask(position, holder, getContext(), list)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

        holder.grid.setNumColumns(3);
        // A new campaign-grid adapter is built for the offer on every bind, replacing the one
        // attached to a recycled row.
        CustomAdapterForCampaignGrid adapter = new CustomAdapterForCampaignGrid(getContext(),false,list.get(position));
        holder.grid.setAdapter(adapter);
        
        
        return convertView;
    }

    /**
     * The background step does no work and returns null; the real work is in onPostExecute, which
     * runs on the main thread where Picasso can target the view.
     */
    private static class ThumbnailTask extends AsyncTask {
        private int mPosition;
        private OffersViewHolder mHolder;
        private Context mContext;
        private ArrayList<Offer> mlist;

        public ThumbnailTask(int position, OffersViewHolder holder, Context context, ArrayList<Offer> list) {
            mPosition = position;
            mHolder = holder;
            mContext = context;
            mlist = list;
        }
        @Override
        protected void onPostExecute(Object bitmap) {
            super.onPostExecute(bitmap);
            // Skip loading if the holder has since been recycled for another row
            if (mHolder.position == mPosition) {
                Picasso.with(mContext)
                        .load(mContext.getString(R.string.myServerAddress) + mlist.get(mPosition).getMainImageURL())
                        .placeholder(R.drawable.logo2_blackwhite1)
                        .into(mHolder.offerMainPic);
            }

        }
        @Override
        protected Object doInBackground(Object[] params) {
            return null;
        }
    }



    /**
     * Neither declared exception is thrown by this body; the catch blocks in the click listeners
     * exist only to satisfy the declaration.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        // Asked on the click, so it reads the active network's state instead of waiting on the net.
        NetworkInfo activeNetwork = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Cached row views plus the position of the row most recently bound to them.
     */
    private static class OffersViewHolder {

        ImageView offerMainPic, triangle;
        View discountLine;
        GridView grid;
        TextView OfferTitle, PriceWithDiscount, donate, sumOfDonations, discount, initialPrice;
        int position;
    }
}
