/*
 * Binds Campaign objects to home page cards in a RecyclerView. Each card shows the name, an HTML
 * description, a progress line, a main image and an optional sponsor logo. The progress line is
 * the payment total when the campaign has payments and at least one sponsored activity; otherwise
 * it is the supporter count. Tapping the name or the image opens NewCampaignDetail with that
 * campaign and the home tab id.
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

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.NewCampaignDetail;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterForHomepageCampaignsList extends RecyclerView.Adapter<CustomAdapterForHomepageCampaignsList.MyViewHolder> {

    private Context mContext;
    public ArrayList<Campaign> list;
    private LayoutInflater inflater;

    public CustomAdapterForHomepageCampaignsList(Context context, ArrayList<Campaign> campaigns) {
        this.mContext = context;
        this.list = campaigns;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.fragment_homepage_campaignslist_item, viewGroup, false);
        holder = new CustomAdapterForHomepageCampaignsList.MyViewHolder(view);
        return holder;
    }

    public CustomAdapterForHomepageCampaignsList.MyViewHolder holder;
    public boolean hide = true;


    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {

        myViewHolder.campaignName.setText(list.get(position).getCampaignName());
        // Html.fromHtml renders the description's markup as styled text instead of showing raw
        // tags.
        myViewHolder.campaignDescription.setText(Html.fromHtml(list.get(position).getDescription()));

        // The flag becomes true if any activity in the campaign has sponsors. The loop still walks
        // every activity after the first match.
        boolean hasSponsers = false;
        for (int i = 0; i < list.get(position).activities.size(); i++) {
            if (list.get(position).activities.get(i).isHasSponsers())
                hasSponsers = true;
        }

        // A payment total is shown only when it is above zero and some activity is sponsored;
        // otherwise the card falls back to the supporter count.
        if (list.get(position).getSumPeymentInCampaign() > (long) 0 && hasSponsers) {
            long sumPayment = list.get(position).getSumPeymentInCampaign();
            // With a unit set, the total is divided by the unit's value and truncated by the int
            // cast. For example, 51000 / 2500 = 20.4 becomes 20, followed by the unit name.
            // Without a unit, the raw sum is shown with a fixed currency suffix.
            if (list.get(position).campaignUnitId != null) {
                double rialPerUnit = list.get(position).campaignUnitValue;
                myViewHolder.sum.setText("تا این لحظه: " +
                        String.valueOf((int) (sumPayment / rialPerUnit)) + " " + list.get(position).campaignUnitName);
            } else
                myViewHolder.sum.setText("تا این لحظه: مبلغ " + String.valueOf(sumPayment) + " تومان ");
        } else {
            // Counts below 5 show fixed text instead of the exact number, so 3 supporters and 0
            // supporters look the same, while 7 is shown as 7.
            if (list.get(position).supportersCountForCampaign < 5)
                myViewHolder.sum.setText("تا این لحظه همراهان کمپین: کمتر از 5 نفر");
            else
                myViewHolder.sum.setText("تا این لحظه همراهان کمپین: " +
                        String.valueOf(list.get(position).supportersCountForCampaign) + " نفر");
        }

        Picasso.with(mContext)
                .load(mContext.getString(R.string.myServerAddress) + list.get(position).getCampaignMainImage())
                .placeholder(R.drawable.logo2_blackwhite1)
                .into(myViewHolder.campaignsMainPic);

        // The logo shows only for a non-null, non-empty path, scaled to 100 by 100. In every other
        // case it is set to GONE, because a recycled card may still show an old logo.
        if (list.get(position).getSponserLogo() != null && !list.get(position).getSponserLogo().equals("")) {
            myViewHolder.SponserLogo.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position).getSponserLogo())
                    .resize(100, 100).into(myViewHolder.SponserLogo);
        } else {
            myViewHolder.SponserLogo.setVisibility(View.GONE);
        }

        // The name and the main image open the same detail screen, which gets the campaign under
        // "campaign" and the home tab id under "tab".
        myViewHolder.campaignName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewCampaignDetail.class);
                intent.putExtra("campaign", list.get(position));
                intent.putExtra("tab", R.id.navigation_home);
                mContext.startActivity(intent);

            }
        });
        myViewHolder.campaignsMainPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewCampaignDetail.class);
                intent.putExtra("campaign", list.get(position));
                intent.putExtra("tab", R.id.navigation_home);
                mContext.startActivity(intent);

            }
        });

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView campaignName, campaignDescription, sum;
        ImageView campaignsMainPic, SponserLogo;
        Button button;
        RelativeLayout rl;

        public MyViewHolder(View itemView) {
            super(itemView);
            campaignName = itemView.findViewById(R.id.campaignType);
            campaignsMainPic = itemView.findViewById(R.id.campaignMainImage1);
            SponserLogo = itemView.findViewById(R.id.SponserLogo);
            campaignDescription = itemView.findViewById(R.id.address);
            sum = itemView.findViewById(R.id.sum);
            rl = itemView.findViewById(R.id.rlheader);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
