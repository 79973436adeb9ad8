/*
 * Renders a list of campaigns with a main image, an organization name and logo, a description,
 * days remaining, a donation total and a supporter count, and opens detail screens on taps.
 * getView reuses rows through a view holder and fills the text directly. Both images are loaded by
 * an ImageLoader task whose onPostExecute runs on the UI thread and first checks that the row
 * still shows the same position. Taps on the image, name or description open CampaignDetail, and
 * taps on the organization name or logo open NGODetail; both receive the campaign as a
 * Serializable extra. setNewData swaps the backing list and asks the list to redraw.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.tikenik.CampaignDetail;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.MyDateCalc;
import com.android.app.tikenik.NGODetail;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomArrayAdapterForCampaigns extends ArrayAdapter<Campaign> {

   /**
    * Rows and the row count are read from this list.
    */
   private ArrayList<Campaign> list=new ArrayList<>();



    public CustomArrayAdapterForCampaigns(Context context, ArrayList<Campaign> list) {
        super(context, 0, list);
        // The constructor copies the caller's entries, so the rows do not follow later edits to
        // the caller's list. setNewData, by contrast, keeps the list it is given.
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        // Overridden so that the count follows this field, which setNewData replaces; the list
        // given to super is not used for the count.
        return list.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CampaignsViewHolder holder;
        // Only new rows are inflated and searched; reused rows take their holder from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.campaign_main_layout_listitem, null);
            holder = new CampaignsViewHolder();
            holder.campaignsMainPic = (ImageView) convertView.findViewById(R.id.campaignMainImage1);
            holder.NGOLogo = (ImageView) convertView.findViewById(R.id.SponserLogo);
            holder.NGOName= (TextView) convertView.findViewById(R.id.NGOName);
            holder.campaignName = (TextView) convertView.findViewById(R.id.campaignName1);
            holder.campaignDescription = (TextView) convertView.findViewById(R.id.address);
            holder.daysRemained = (TextView) convertView.findViewById(R.id.daysRemained);
            holder.supportersCount = (TextView) convertView.findViewById(R.id.supportersCount);
            holder.sumOfDonations = (TextView) convertView.findViewById(R.id.sumOfDonations1);
            convertView.setTag(holder);
        } else {
            holder = (CampaignsViewHolder) convertView.getTag();
        }

        // Assign values if the object is said to be drawn at the position
        holder.position = position;

        // Each bind creates a new task that carries the position it was made for. If the row is
        // rebound before the task finishes, the check in onPostExecute skips the older load.
        final ImageLoader imageLoader = new ImageLoader(position, holder, getContext(), list);
        // THREAD_POOL_EXECUTOR lets the tasks for several rows run side by side instead of one
        // after another on the serial default executor.
        imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);

        holder.NGOName.setText(list.get(position).getNGOName());
        holder.campaignName.setText(list.get(position).getCampaignName());
        // The description markup is rendered as styled text.
        holder.campaignDescription.setText(Html.fromHtml(list.get(position).getDescription()));





        // With no end date, a fixed text stands in for the day count.
        if(list.get(position).getEndDateForDonate() == null)
            holder.daysRemained.setText("نامحدود");
        else
        {
            MyDateCalc mdc = new MyDateCalc();
            // daysBetween receives getTime() of the end date, and its result picks one of the
            // three texts below.
            long daysLeft= mdc.daysBetween(list.get(position).getEndDateForDonate().getTime());

            // Exactly one of the three tests holds. A positive count is shown with a day suffix,
            // zero gives the same-day text and a negative count gives the ended text.
            if(daysLeft >0)
                holder.daysRemained.setText(String.valueOf(daysLeft) + " روز");
            if(daysLeft ==0)
                holder.daysRemained.setText("فقط همین امروز");
            if(daysLeft <0)
                holder.daysRemained.setText("اتمام زمان کمپین");
        }

        // The donation total and the supporter count are shown as numbers with unit suffixes.
        holder.sumOfDonations.setText(String.valueOf(list.get(position).getSumPeymentInCampaign()) + " تومان");
        holder.supportersCount.setText(String.valueOf(list.get(position).getSupportersCountForCampaign()) + " نفر");


       // Three views open CampaignDetail with the same extras. The position comes from this bind,
       // so a reused row gets new listeners that point at its new entry.
       holder.campaignsMainPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CampaignDetail.class);
                // NEW_TASK lets startActivity work when the context is not an Activity, because
                // the adapter uses whatever context the caller passed in.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("campaign", (Serializable) list.get(position));
                getContext().startActivity(intent);
            }
        });

        holder.campaignName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CampaignDetail.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("campaign", (Serializable) list.get(position));
                getContext().startActivity(intent);
            }
        });

        holder.campaignDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CampaignDetail.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("campaign", (Serializable) list.get(position));
                getContext().startActivity(intent);
            }
        });



        // The organization views open NGODetail but pass the whole campaign under "campaign", not
        // a separate organization object.
        holder.NGOName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), NGODetail.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("campaign", (Serializable) list.get(position));
                getContext().startActivity(intent);
            }
        });

        holder.NGOLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), NGODetail.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("campaign", (Serializable) list.get(position));
                getContext().startActivity(intent);
            }
        });

        return convertView;

    }


    /**
     * Replaces the list that getView and getCount read from and redraws the rows.
     */
    public void setNewData(ArrayList<Campaign> list) {
        this.list = list;
        notifyDataSetChanged();
    }



    /**
     * Holds a row's child views. position records which entry the row was last bound to, so the
     * image task can tell whether its row has moved on.
     */
    private static class CampaignsViewHolder {
        int position;
        TextView NGOName;
        TextView campaignName;
        TextView campaignDescription;
        TextView daysRemained;
        TextView supportersCount;
        TextView sumOfDonations;
        ImageView NGOLogo;
        ImageView campaignsMainPic;
    }


    /**
     * doInBackground returns null, so the task serves to run the Picasso calls later, in
     * onPostExecute on the UI thread, after the rest of the row has been filled.
     */
    private static class ImageLoader extends AsyncTask<Object, Void, Object> {
        private int mPosition;
        private CampaignsViewHolder mHolder;
        private Context mContext;
        /**
         * The list as it was at bind time; if setNewData later replaces the adapter's list, the
         * task still reads this one.
         */
        private ArrayList<Campaign> mlist;

        public ImageLoader(int position, CampaignsViewHolder holder, Context context, ArrayList<Campaign> list) {
            mPosition = position;
            mHolder = holder;
            mContext = context;
            mlist = list;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Load the images here on the ui thread, unless the row was recycled for another position
            if(mHolder.position!=mPosition) return;

             // The main image comes from the server address plus the campaign's image path and is
             // shown with a placeholder at 400 by 200. The logo below is loaded at 50 by 50 with
             // no placeholder.
             Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress)+mlist.get(mPosition).getCampaignMainImage()).placeholder(R.drawable.logo2_blackwhite1).resize(400, 200).into(mHolder.campaignsMainPic);

            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress)+mlist.get(mPosition).getNGOLogo()).resize(50, 50).into(mHolder.NGOLogo);

        }
    }

}
