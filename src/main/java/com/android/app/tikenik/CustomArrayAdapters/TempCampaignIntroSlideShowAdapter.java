/*
 * Supplies ViewPager pages, one per campaign, each built from a freshly inflated layout. A page
 * shows the campaign's name, HTML description, progress text, main picture and optional sponsor
 * logo. instantiateItem adds the page to the container and returns the page view itself as its
 * key; isViewFromObject compares against that key by identity, and destroyItem removes the view.
 * Tapping a page's main picture opens NewCampaignDetail with the campaign and a tab id.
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

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.NewCampaignDetail;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TempCampaignIntroSlideShowAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * These view fields are overwritten by each instantiateItem call, so they refer only to the
     * most recently built page. Each page keeps its own views through its own layout.
     */
    TextView campaignName;
    TextView campaignDescription;
    TextView sum;
    ImageView campaignsMainPic;
    ImageView SponserLogo;
    RelativeLayout tempCampaign;
    ArrayList<Campaign> list = new ArrayList<>();
    Button button;

    public TempCampaignIntroSlideShowAdapter(Context context, ArrayList<Campaign> list) {
        super();
        mContext = context;
        this.list = list;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the inflated root itself, so an identity
        // comparison is enough. The cast assumes that root is a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {

        View itemView = mLayoutInflater.inflate(R.layout.fragment_engage_tempcampaignslist_item2, container, false);

        campaignName = (TextView) itemView.findViewById(R.id.campaignType);
        campaignsMainPic = (ImageView) itemView.findViewById(R.id.campaignMainImage1);
        SponserLogo = (ImageView) itemView.findViewById(R.id.SponserLogo);
        campaignDescription = (TextView) itemView.findViewById(R.id.address);
        sum = (TextView) itemView.findViewById(R.id.sum);
        tempCampaign = (RelativeLayout) itemView.findViewById(R.id.rlCampaignPic);

        campaignName.setText(list.get(position).getCampaignName());
        campaignDescription.setText(Html.fromHtml(list.get(position).getDescription()));

        // The campaign counts as sponsored if any of its activities reports sponsors. The loop
        // keeps going after a match, but the result is the same.
        boolean isCampaignHasSponser = false;
        for (int i = 0; i < list.get(position).activities.size(); i++)
            if (list.get(position).activities.get(i).isHasSponsers())
                isCampaignHasSponser = true;

        // The money-based text needs both a positive sum and a sponsor; otherwise the supporter
        // count is shown.
        if (list.get(position).getSumPeymentInCampaign() > 0 && isCampaignHasSponser) {

            long sumForDisplay = list.get(position).getSumPeymentInCampaign();

            // With a unit set, the sum is divided by the unit value and cut to an int before the
            // unit name is added: 250000 / 50000 gives 5 units.
            if (list.get(position).campaignUnitId != null) {
                double campaignUnitValue = list.get(position).campaignUnitValue;
                sum.setText("تا این لحظه: " + String.valueOf((int) (sumForDisplay / campaignUnitValue)) + " " + list.get(position).campaignUnitName);
            } else
                sum.setText("تا این لحظه: مبلغ " + String.valueOf(sumForDisplay) + " تومان ");
        } else {
            // Counts below 5, such as 3, show a fixed text instead of the number.
            if (list.get(position).supportersCountForCampaign < 5)
                sum.setText("مشارکت: کمتر از 5 بار");
            else
                sum.setText(" مشارکت: " + String.valueOf(list.get(position).supportersCountForCampaign) + " بار");
        }

        Picasso.with(mContext)
                .load(mContext.getString(R.string.myServerAddress) + list.get(position).getCampaignMainImage())
                .placeholder(R.drawable.logo2_blackwhite1)
                .into(campaignsMainPic);

        // A missing logo hides its view. Pages are inflated fresh, so no earlier visibility needs
        // to be reset; a present logo is resized to 100 by 100 pixels.
        if (list.get(position).getSponserLogo() != null && !list.get(position).getSponserLogo().equals("")) {

            Picasso.with(mContext)
                    .load(mContext.getString(R.string.myServerAddress) + list.get(position).getSponserLogo())
                    .resize(100, 100)
                    .into(SponserLogo);

        } else {
            SponserLogo.setVisibility(View.GONE);
        }

        campaignsMainPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is captured by the listener, so the tap opens this page's campaign even
                // when the shared view fields already point at another page.
                Intent intent = new Intent(mContext, NewCampaignDetail.class);
                intent.putExtra("tab", R.id.navigation_activities);
                intent.putExtra("campaign", list.get(position));
                mContext.startActivity(intent);

            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }
}
