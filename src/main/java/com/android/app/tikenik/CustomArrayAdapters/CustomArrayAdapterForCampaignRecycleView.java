/*
 * Shows the campaigns of an offer in a RecyclerView and lets the user toggle each one as checked
 * by tapping its row. checkList holds one flag per campaign and CheckedTimes holds the running
 * count of checked rows. onBindViewHolder shows the check mark from the flag and installs a
 * listener that flips the flag, the mark and the count together. Callers read the result through
 * getCheckedTimes and getSelectedCampain.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Models.CampaignSliderItem;
import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.R;

import java.util.ArrayList;

public class CustomArrayAdapterForCampaignRecycleView extends RecyclerView.Adapter<CustomArrayAdapterForCampaignRecycleView.MyViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    public Offer mOffer;
    /**
     * One entry per campaign, filled in the constructor, because the click handler reads and sets
     * by position.
     */
    public ArrayList<Boolean> checkList=new ArrayList<>();
    public CampaignSliderItem selectedCampaign=null;
    /**
     * Raised and lowered by the click handler in the same step that flips a flag, so it matches
     * the number of true entries in checkList.
     */
    public int CheckedTimes=0;

    /**
     * Holds the last holder made by onCreateViewHolder; binding uses the holder passed in, not
     * this field.
     */
    public MyViewHolder holder;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView camapignImage;
        public ImageView checked;
        public TextView campaignName;
        public CheckBox checkBox;

        public RelativeLayout rl;
        public MyViewHolder(View itemView) {
            super(itemView);
            camapignImage = (ImageView) itemView.findViewById(R.id.campaignImage1);
            campaignName = (TextView) itemView.findViewById(R.id.campaignName1);
            checked = (ImageView) itemView.findViewById(R.id.checked);
           checkBox =  (CheckBox) itemView.findViewById(R.id.checkBox1);
            rl =  (RelativeLayout) itemView.findViewById(R.id.rl);
        }
    }

    public CustomArrayAdapterForCampaignRecycleView(Context context, Offer mOffer) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mOffer=mOffer;
        for (int i = 0; i < mOffer.getCampaignSlider().size(); i++) checkList.add(false);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout
        // parameters, and RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.campaign_hgrid_item_for_check, parent, false);
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        holder.campaignName.setText(mOffer.getCampaignSlider().get(position).getCampaignName());
        // The mark is set from checkList on each bind because a reused holder may still show the
        // state of the row it held before. INVISIBLE keeps the mark's space in the layout.
        holder.checked.setVisibility(checkList.get(position) ? View.VISIBLE : View.INVISIBLE);

        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.rl.startAnimation(buttonClick);


                // Each tap toggles the row: a checked row is unchecked and the count drops by one,
                // otherwise the row is checked and the count rises by one. Several rows can be
                // checked at the same time.
                if(checkList.get(position))
                {
                    holder.checked.setVisibility(View.INVISIBLE);
                    CheckedTimes--;
                    checkList.set(position,false);
                }
                else
                {
                    holder.checked.setVisibility(View.VISIBLE);
                    CheckedTimes++;
                    checkList.set(position,true);
                }
            }
        });
    }



    @Override
    public int getItemCount() {
        return mOffer.getCampaignSlider().size();
    }

    public CampaignSliderItem getSelectedCampain()
    {
        // indexOf returns the first true flag, so with several campaigns checked, the one at the
        // lowest position is returned. The method expects at least one checked entry, and it also
        // stores the result in selectedCampaign.
        int pos=checkList.indexOf(true);
        selectedCampaign=mOffer.getCampaignSlider().get(pos);
        return selectedCampaign;
    }

    public int getCheckedTimes()
    {
        return CheckedTimes;
    }

    int pos=0;

}
