/*
 * Binds a list of ActivityItem objects to home page rows in a RecyclerView. Each row shows the
 * activity name, an image from the server, an optional single sponsor logo, a campaign name and,
 * for some groups, a Persian group label. onCreateViewHolder inflates a row, and MyViewHolder
 * caches that row's child views; onBindViewHolder then fills them from list at the given position
 * and attaches a click handler. The handler picks a detail screen from the item's
 * ActivityGroupEnum string and passes the item and the home navigation tab id as extras. The list
 * is held by reference and read again on every bind, click and count.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Activities.Activity_CheckInForZarf_Detail;
import com.android.app.tikenik.Activities.Activity_DirectDonate_Detail;
import com.android.app.tikenik.Activities.Activity_QuestionAnswer_Detail;
import com.android.app.tikenik.Activities.Activity_Quiz_Detail;
import com.android.app.tikenik.Activities.Activity_ReadText_Detail;
import com.android.app.tikenik.Activities.Activity_SelfReport_Detail;
import com.android.app.tikenik.Activities.Activity_WatchMovie_Detail;
import com.android.app.tikenik.Activities.Activtiy_Sport_Detail;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterForHomepageActivitiesList extends RecyclerView.Adapter<CustomAdapterForHomepageActivitiesList.MyViewHolder> {

    private Context mContext;
    /**
     * Shared with the caller by reference. Binding, clicks and getItemCount all read it by index,
     * so the adapter must be notified through the usual RecyclerView notify calls whenever the
     * contents change.
     */
    public ArrayList<ActivityItem> list;
    private LayoutInflater inflater;

    public CustomAdapterForHomepageActivitiesList(Context context, ArrayList<ActivityItem> list) {
        this.mContext = context;
        this.list = list;
        // The inflater is built once from the context and reused for every row.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the row's layout params resolve against it, but attachToRoot is
        // false because RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.activity_list_row_item, viewGroup, false);
        // Every new holder replaces the one in this field, so it refers only to the most recently
        // created row.
        holder = new MyViewHolder(view);
        return holder;
    }

    public MyViewHolder holder;

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {

        myViewHolder.activityName.setText(list.get(position).ActivityName);


        // The image URL is the server address string resource followed by the item's relative
        // image path; the placeholder shows until the download finishes.
        Picasso.with(mContext)
                .load(mContext.getString(R.string.myServerAddress) + list.get(position).getActivityImage())
                .placeholder(R.drawable.logo2_blackwhite1)
                .into(myViewHolder.activityPic);


        // The sponsor logo shows only when the item has sponsors and exactly one of them. If there
        // are two or more, or none, it is hidden, and sponsers must be non-null whenever
        // hasSponsers is true.
        if (list.get(position).isHasSponsers() && list.get(position).sponsers.size() == 1) {

            myViewHolder.sponserLogo.setVisibility(View.VISIBLE);
            // Loads the first sponsor's logo from the same server prefix and scales it to 50 by 50
            // pixels.
            Picasso.with(mContext).load(
                    mContext.getString(R.string.myServerAddress) + list.get(position).sponsers.get(0).BusinessLogo)
                    .resize(50, 50).into(myViewHolder.sponserLogo);

        } else {
            // GONE is set explicitly because a recycled holder may still show the logo from an
            // earlier item.
            myViewHolder.sponserLogo.setVisibility(View.GONE);
        }

        // The first linked campaign's name wins, and the item's own campaignName is used only when
        // campaigns is empty; campaigns must not be null.
        if (!list.get(position).campaigns.isEmpty())
            myViewHolder.campaignName.setText(list.get(position).campaigns.get(0).getCampaignName());
        else
            myViewHolder.campaignName.setText(list.get(position).campaignName);


        // Resets the label before the switch so a recycled row doesn't keep the label of its
        // previous item. INVISIBLE keeps the label's space in the layout, unlike GONE.
        myViewHolder.groupIcon.setVisibility(View.INVISIBLE);

        // A Java switch on a null string throws NullPointerException, so ActivityGroupEnum must be
        // set. Only the five listed groups get a visible label; ReadText, for example, leaves it
        // invisible.
        switch (list.get(position).ActivityGroupEnum) {
            case "QuestionAnswer":
                myViewHolder.groupIcon.setVisibility(View.VISIBLE);
                myViewHolder.groupIcon.setText("سوال و جواب");
                break;
            case "Quiz":
                myViewHolder.groupIcon.setVisibility(View.VISIBLE);
                myViewHolder.groupIcon.setText("کوییز");
                break;
            case "Walking":
                myViewHolder.groupIcon.setVisibility(View.VISIBLE);
                myViewHolder.groupIcon.setText("راه رفتن");
                break;
            case "Runing":
                myViewHolder.groupIcon.setVisibility(View.VISIBLE);
                myViewHolder.groupIcon.setText("دویدن");
                break;
            case "RidingBike":
                myViewHolder.groupIcon.setVisibility(View.VISIBLE);
                myViewHolder.groupIcon.setText("دوچرخه سواری");
                break;
            default:
                break;
        }

        // The listener captures the position given at bind time and looks the item up in list
        // again when tapped.
        myViewHolder.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each detail screen receives the item under "activity", which needs ActivityItem
                // to be Serializable or Parcelable, and the home tab id under "tab". Values not
                // listed here do nothing when tapped.
                switch (list.get(position).ActivityGroupEnum) {
                    case "ReadText":
                        Intent intent = new Intent(mContext, Activity_ReadText_Detail.class);
                        intent.putExtra("activity", list.get(position));
                        intent.putExtra("tab", R.id.navigation_home);
                        mContext.startActivity(intent);
                        break;
                    case "WatchVideo":
                        Intent intent1 = new Intent(mContext, Activity_WatchMovie_Detail.class);
                        intent1.putExtra("activity", list.get(position));
                        intent1.putExtra("tab", R.id.navigation_home);
                        mContext.startActivity(intent1);
                        break;
                    case "Quiz":
                        Intent intent2 = new Intent(mContext, Activity_Quiz_Detail.class);
                        intent2.putExtra("activity", list.get(position));
                        intent2.putExtra("tab", R.id.navigation_home);
                        mContext.startActivity(intent2);
                        break;
                    case "QuestionAnswer":
                        Intent intent3 = new Intent(mContext, Activity_QuestionAnswer_Detail.class);
                        intent3.putExtra("activity", list.get(position));
                        intent3.putExtra("tab", R.id.navigation_home);
                        mContext.startActivity(intent3);
                        break;
                    case "DirectDonate":
                        Intent intent4 = new Intent(mContext, Activity_DirectDonate_Detail.class);
                        intent4.putExtra("activity", list.get(position));
                        intent4.putExtra("tab", R.id.navigation_home);
                        mContext.startActivity(intent4);
                        break;
                    // Runing, Walking and RidingBike all open the same sport detail screen, so it
                    // gets the group only from the item passed in.
                    case "Runing":
                        Intent intent5 = new Intent(mContext, Activtiy_Sport_Detail.class);
                        intent5.putExtra("activity", list.get(position));
                        intent5.putExtra("tab", R.id.navigation_home);
                        mContext.startActivity(intent5);
                        break;
                    case "Walking":
                        Intent intent6 = new Intent(mContext, Activtiy_Sport_Detail.class);
                        intent6.putExtra("activity", list.get(position));
                        intent6.putExtra("tab", R.id.navigation_home);
                        mContext.startActivity(intent6);
                        break;
                    case "RidingBike":
                        Intent intent7 = new Intent(mContext, Activtiy_Sport_Detail.class);
                        intent7.putExtra("activity", list.get(position));
                        intent7.putExtra("tab", R.id.navigation_home);
                        mContext.startActivity(intent7);
                        break;
                    case "SelfReport":
                        // SelfReport opens its screen only when the group name also equals
                        // "SelfReport". Otherwise the tap does nothing, and a null group name
                        // throws.
                        if (list.get(position).getActivityGroupName().equals("SelfReport")) {
                            Intent intent8 = new Intent(mContext, Activity_SelfReport_Detail.class);
                            intent8.putExtra("activity", list.get(position));
                            intent8.putExtra("tab", R.id.navigation_home);
                            mContext.startActivity(intent8);
                        }
                        break;
                    case "NotStandard":
                        // Under NotStandard, only the CheckInForZarf group name has a screen;
                        // other non-standard items are ignored.
                        if (list.get(position).getActivityGroupName().equals("CheckInForZarf")) {
                            Intent intent8 = new Intent(mContext, Activity_CheckInForZarf_Detail.class);
                            intent8.putExtra("activity", list.get(position));
                            intent8.putExtra("tab", R.id.navigation_home);
                            mContext.startActivity(intent8);
                        }
                        break;
                }
            }
        });

    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row skips the
     * findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView groupIcon, activityName, campaignName;
        ImageView activityPic, sponserLogo;
        RelativeLayout mainRL;

        public MyViewHolder(View itemView) {
            super(itemView);
            activityName = itemView.findViewById(R.id.name1);
            activityPic = itemView.findViewById(R.id.campaignPic);
            sponserLogo = itemView.findViewById(R.id.SponserLogo);
            campaignName = itemView.findViewById(R.id.campaignname);
            groupIcon = itemView.findViewById(R.id.groupIcon);
            mainRL = itemView.findViewById(R.id.mainRL);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
