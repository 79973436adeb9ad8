/*
 * Binds each Campaign in the list to one RecyclerView row that shows the campaign name, an
 * HTML-rendered description, a progress line, the main image and an optional sponsor logo. Both
 * images are loaded with Picasso from paths appended to the server address string resource. The
 * progress line shows either the amount collected so far or a participation count, depending on
 * whether any payment has been recorded.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterForEngagePageTempCampaignsList extends RecyclerView.Adapter<CustomAdapterForEngagePageTempCampaignsList.MyViewHolder> {
    /**
     * Set to the most recently created holder each time onCreateViewHolder runs.
     */
    public MyViewHolder holder;
    /**
     * Held by reference from the constructor, not copied, so the caller's later changes to this
     * list are what the rows show.
     */
    public ArrayList<Campaign> list;
    public boolean hide = true;
    private Context mContext;
    private LayoutInflater inflater;


    public CustomAdapterForEngagePageTempCampaignsList(Context context, ArrayList<Campaign> list) {
        mContext = context;
        // Built once from the constructor's context and reused for every row inflation.
        inflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.fragment_engage_tempcampaignslist_item, parent, false);
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.campaignName.setText(list.get(position).getCampaignName());
        holder.campaignDescription.setText(Html.fromHtml(list.get(position).getDescription()));
        // A recorded payment takes priority; the participation count is shown only when the sum is
        // zero or less.
        if (list.get(position).getSumPeymentInCampaign() > 0) {
            long sum = list.get(position).getSumPeymentInCampaign();
            if (list.get(position).campaignUnitId != null) {
                double unitValue = list.get(position).campaignUnitValue;
                // The long sum is divided by the double unit value, then truncated by the int
                // cast, e.g. 51000 / 2500 = 20.4, shown as 20 units.
                holder.sum.setText("تا این لحظه: " + String.valueOf((int) (sum / unitValue)) + " " + list.get(position).campaignUnitName);
            } else {
                // With no unit set, the raw sum is shown as a toman amount.
                holder.sum.setText("تا این لحظه: مبلغ " + String.valueOf(sum) + " تومان ");
            }
        } else {
            // Counts below 5 are shown as "fewer than 5" instead of the exact number.
            if (list.get(position).supportersCountForCampaign < 5) {
                holder.sum.setText("مشارکت: کمتر از 5 بار");
            } else {
                holder.sum.setText(" مشارکت: " + String.valueOf(list.get(position).supportersCountForCampaign) + " بار");
            }
        }
        // Picasso shows the placeholder drawable while the image loads.
        Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position).getCampaignMainImage()).placeholder(R.drawable.logo2_blackwhite1).into(holder.campaignsMainPic);

        // The logo view is set explicitly to VISIBLE or GONE on each bind, so a recycled row that
        // showed a logo does not keep it for a campaign without one.
        if (list.get(position).getSponserLogo() != null && !list.get(position).getSponserLogo().equals("")) {
            holder.SponserLogo.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position).getSponserLogo())
                    .resize(100, 100).into(holder.SponserLogo);
        } else {
            holder.SponserLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One row per campaign; a null list would throw here.
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView campaignName;
        ImageView campaignsMainPic;
        ImageView SponserLogo;
        TextView campaignDescription;
        TextView sum;
        RelativeLayout rl;
        Button button;

        public MyViewHolder(View itemView) {
            super(itemView);
            campaignName = (TextView) itemView.findViewById(R.id.campaignType);
            campaignsMainPic = (ImageView) itemView.findViewById(R.id.campaignMainImage1);
            SponserLogo = (ImageView) itemView.findViewById(R.id.SponserLogo);
            campaignDescription = itemView.findViewById(R.id.address);
            sum = itemView.findViewById(R.id.sum);
            rl = itemView.findViewById(R.id.rlheader);

        }
    }
}
