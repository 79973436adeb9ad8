/*
 * Shows campaigns as list items, each with a blurred main picture, name, remaining days and
 * donation total. getView reuses recycled rows through a holder stored as the view's tag, and it
 * reads from a copy of the list taken at construction. Tapping a picture passes the chosen
 * campaign to the HomePageListOld instance and then opens SelectedCampaignLayout with it.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.app.tikenik.CustomViews.Blur;
import com.android.app.tikenik.HomePageListOld;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.MyDateCalc;
import com.android.app.tikenik.R;
import com.android.app.tikenik.SelectedCampaignLayout;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomArrayAdapterforOtherCampaigns extends ArrayAdapter<Campaign> {

    /**
     * getView reads from this copy, filled once in the constructor, not from the list handed to
     * the superclass. Later changes to the caller's list are therefore not seen by getView.
     */
    private ArrayList<Campaign> list = new ArrayList<Campaign>();
    HomePageListOld homePageListOld;

    public CustomArrayAdapterforOtherCampaigns(@NonNull Context context, ArrayList<Campaign> list,
                                               HomePageListOld homePageListOld) {
        super(context, 0, list);
        this.list.addAll(list);
        this.homePageListOld = homePageListOld;
    }

    private static class CampaignsViewHolder {
        TextView campaignName;
        ImageView campaignsMainPic;
        TextView daysRemained;
        TextView sumOfDonations;
        int position;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View view = convertView;
        CampaignsViewHolder holder = null;

        // A new row is inflated only when no recycled view is offered. Its holder is stored as the
        // view's tag, so later calls reuse the views already looked up.
        if (view == null) {

            //If there is no view, then layout inflater is used to obtain a view
            LayoutInflater listInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = listInflater.inflate(R.layout.campaign_forselect_listitem, null);
            holder = new CampaignsViewHolder();
            holder.campaignsMainPic = (ImageView) view.findViewById(R.id.image);
            holder.campaignName = (TextView) view.findViewById(R.id.campaignType);
            holder.daysRemained = (TextView) view.findViewById(R.id.days);
            holder.sumOfDonations = (TextView) view.findViewById(R.id.amount);

            view.setTag(holder);

        } else
            holder = (CampaignsViewHolder) view.getTag();

        holder.position = position;

        Picasso.with(getContext())
                .load(getContext().getString(R.string.myServerAddress)+list.get(position).getCampaignMainImage())
                .transform(new Blur(getContext(),5))
                .placeholder(R.drawable.logo2_blackwhite1)
                .into(holder.campaignsMainPic);

        // The listener is replaced on every bind, so a recycled view opens the campaign at its
        // current position. setupAgain runs before the activity starts, and the campaign is passed
        // as Serializable under the "campaign" extra.
        holder.campaignsMainPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homePageListOld.setupAgain(list.get(position));
                Intent intent = new Intent(getContext(), SelectedCampaignLayout.class);
                intent.putExtra("campaign",(Serializable) list.get(position));
                getContext().startActivity(intent);
            }
        });

        holder.campaignName.setText(list.get(position).getCampaignName());

        // A null end date means there is no deadline. Otherwise daysBetween receives the end time
        // in milliseconds. A positive result is shown as a day count, and zero and negative
        // results each have their own fixed text.
        if(list.get(position).getEndDateForDonate()==null)
            holder.daysRemained.setText("نامحدود");

        else
        {
            MyDateCalc myDateCalc = new MyDateCalc();
            int daysRemained = myDateCalc.daysBetween(list.get(position).getEndDateForDonate().getTime());

            if(daysRemained>0)
                holder.daysRemained.setText(String.valueOf(daysRemained)+" روز");

            if(daysRemained==0)
                holder.daysRemained.setText("فقط همین امروز");

            if(daysRemained<0)
                holder.daysRemained.setText("اتمام زمان کمپین");
        }

        holder.sumOfDonations.setText(String.valueOf(list.get(position).getSumPeymentInCampaign()) +" تومان");

        return view;
    }
}
