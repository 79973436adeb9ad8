/*
 * Builds the rows of a check-in list from Offer objects, reusing inflated row views through a
 * holder that caches their child views. Tapping a row's main picture or title opens the detail
 * screen with that offer attached. Each row's two images are loaded with Picasso on the main
 * thread once an empty background task finishes, and only if the holder still shows the row the
 * task was started for.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.tikenik.CheckInActivities.CheckInListItemDetail;
import com.android.app.tikenik.CustomViews.RoundedCornersTransform;
import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class CustomArrayAdapterForCheckinList extends ArrayAdapter<Offer>{

    /**
     * Rows are drawn from this copy, taken at construction, so later changes to the list passed in
     * do not reach getView.
     */
    private ArrayList<Offer> list = new ArrayList<>();
    public ProgressDialog pdia;
    AlphaAnimation buttonClick;

    // Reachability check via a DNS lookup of a well-known host
    public boolean isConnected() throws InterruptedException, IOException
    {

        // Only a failed name lookup makes this false; the lookup blocks the calling thread, so it
        // must not run on the main thread.
        boolean tReachable = true;

        try {
            InetAddress ipAddress = InetAddress.getByName("www.stackoverflow.com");
        } catch (UnknownHostException e) {
            tReachable = false;
            e.printStackTrace();
        }
        return tReachable;
    }

    private static class OffersViewHolder {
        ImageView offerMainPic;
        TextView OfferTitle;
        ImageView businessLogo;
        TextView branchName;
        TextView tikCount;
        /**
         * The row this holder was last bound to; a recycled holder gets a new value, which lets a
         * late image task detect that its row is gone.
         */
        int position;
    }

    public CustomArrayAdapterForCheckinList(Context context, ArrayList<Offer> rowDataList) {
        super(context, 0, rowDataList);
        list.addAll(rowDataList);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OffersViewHolder h;
        View view = convertView;
        // A null convertView means no recycled row exists, so one is inflated and its holder is
        // stored as the view's tag for reuse.
        if(convertView==null) {
            LayoutInflater listInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = listInflater.inflate(R.layout.check_in_list_item, null);
            h = new OffersViewHolder();
            h.offerMainPic = view.findViewById(R.id.offerMainPic);
            h.OfferTitle = view.findViewById(R.id.OfferTitle);
            h.branchName = view.findViewById(R.id.branchName);
            h.businessLogo = view.findViewById(R.id.businessLogo);
            h.tikCount = view.findViewById(R.id.tikCount);
            view.setTag(h);
        } else
            h = (OffersViewHolder) view.getTag();



        // Replaced on every getView, so listeners already attached to earlier rows play whichever
        // animation instance was created last.
        buttonClick = new AlphaAnimation(1f, 0.8f);

        h.offerMainPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                h.offerMainPic.startAnimation(buttonClick);
                Intent myIntent = new Intent(getContext(), CheckInListItemDetail.class);
                // The cast throws ClassCastException if Offer does not implement Serializable.
                myIntent.putExtra("offer", (Serializable) list.get(position));
                myIntent.putExtra("offerDetailReady", false);
                getContext().startActivity(myIntent);
            }
        });

        h.OfferTitle.setText(list.get(position).getOfferName());
        h.branchName.setText(list.get(position).getBranchName());
        // String.valueOf is needed because setText with an int would look it up as a string
        // resource id.
        h.tikCount.setText(String.valueOf(list.get(position).getCheckInCountToNow()));

        h.OfferTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                h.offerMainPic.startAnimation(buttonClick);
                Intent myIntent = new Intent(getContext(), CheckInListItemDetail.class);
                myIntent.putExtra("offer", (Serializable) list.get(position));
                myIntent.putExtra("offerDetailReady", false);
                getContext().startActivity(myIntent);
            }
        });

        // Must be set before the task starts, since onPostExecute compares it with the position
        // the task captured.
        h.position = position;
        new ThumbnailTask(position, h, getContext(), list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

        return view;
    }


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
        protected Object doInBackground(Object[] objects) {
            // No work is done off the main thread; the task only delays the Picasso calls until
            // onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Object bmp) {
            super.onPostExecute(bmp);
            // Skip loading if the holder has since been recycled for another row
            if (mHolder.position == mPosition) {
                Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + mlist.get(mPosition).getMainImageURL()).placeholder(R.drawable.logo2_blackwhite1).into(mHolder.offerMainPic);
                // Each image URL is the server address string resource followed by the offer's
                // stored path; the logo is scaled to 200 by 200 and rounded, with the same
                // placeholder shown until it loads.
                Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + mlist.get(mPosition).getBusinessLogo()).transform(new RoundedCornersTransform()).resize(200, 200).placeholder(R.drawable.logo2_blackwhite1).into(mHolder.businessLogo);
            }
        }
    }


}
