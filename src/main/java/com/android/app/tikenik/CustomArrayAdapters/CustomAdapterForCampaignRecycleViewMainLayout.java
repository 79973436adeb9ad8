/*
 * Shows campaign cards for the main layout. Each card has the NGO name, campaign name, HTML
 * description, the raw amount raised, a main image resized to 400 by 200 and a round NGO logo
 * resized to 50 by 50. Tapping a card plays a short fade and opens CampaignDetail with the
 * campaign as the "campaign" extra. Unlike the list adapter, the sum is always shown as a plain
 * amount, with no unit conversion and no supporter-count fallback.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CampaignDetail;
import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterForCampaignRecycleViewMainLayout extends RecyclerView.Adapter<CustomAdapterForCampaignRecycleViewMainLayout.MyViewHolder> {


    private Context mContext;
    private LayoutInflater inflater;
    public ArrayList<Campaign> list;
    /**
     * Overwritten by each onCreateViewHolder, so it only holds the last created holder;
     * onBindViewHolder uses its parameter.
     */
    public MyViewHolder holder;

    public CustomAdapterForCampaignRecycleViewMainLayout(Context context, ArrayList<Campaign> parts) {
        mContext = context;
        list = parts;
        inflater = LayoutInflater.from(mContext);

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        final View view = inflater.inflate(R.layout.campaign_recycleview_item_for_mainlayout, viewGroup, false);
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.NGOName.setText(list.get(position).getNGOName());
        holder.campaignName.setText(list.get(position).getCampaignName());
        holder.campaignDescription.setText(Html.fromHtml(list.get(position).getDescription()));
        // The sum is printed as is, so a campaign with nothing raised shows 0.
        holder.sum.setText("تا این لحظه: " + String.valueOf(list.get(position).getSumPeymentInCampaign()) + " تومان");


        Picasso.with(mContext)
                .load(mContext.getString(R.string.myServerAddress) + list.get(position).getCampaignMainImage())
                .placeholder(R.drawable.logo2_blackwhite1)
                .resize(400, 200)
                .into(holder.campaignsMainPic);

        // No placeholder is set for the logo, and it loads into the view with id SponserLogo.
        Picasso.with(mContext)
                .load(mContext.getString(R.string.myServerAddress) + list.get(position).getNGOLogo())
                .transform(new CircleTransform())
                .resize(50, 50)
                .into(holder.NGOLogo);


        // short fade as click feedback
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        // The fade starts and the detail screen launches right away in the same handler; the
        // animation is created once per bind and reused on every tap of that row.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.rl.startAnimation(buttonClick);

                Intent intent = new Intent(mContext, CampaignDetail.class);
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
     * The NGO logo field is bound to view id SponserLogo and the card's click target to id rl2.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView campaignName, campaignDescription, sum, NGOName;
        ImageView campaignsMainPic, NGOLogo;
        RelativeLayout rl;


        public MyViewHolder(View itemView) {
            super(itemView);
            campaignName = (TextView) itemView.findViewById(R.id.campaignName1);
            campaignsMainPic = (ImageView) itemView.findViewById(R.id.campaignMainImage1);
            NGOLogo = (ImageView) itemView.findViewById(R.id.SponserLogo);
            NGOName = (TextView) itemView.findViewById(R.id.NGOName);
            campaignDescription = (TextView) itemView.findViewById(R.id.address);
            sum = (TextView) itemView.findViewById(R.id.sum);
            rl=(RelativeLayout) itemView.findViewById(R.id.rl2);


        }
    }


}
