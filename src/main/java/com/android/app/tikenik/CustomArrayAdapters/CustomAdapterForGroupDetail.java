/*
 * Builds the group detail screen as a single RecyclerView. Position 0 is always a header with the
 * group's name, owner, HTML description, cover, logo and member count. Once the user has joined,
 * one row per campaign follows, then one feed-link row at the end. getItemViewType picks the type
 * from the position and hasJoined, onCreateViewHolder inflates a layout for that type, and
 * onBindViewHolder branches on the holder class. Campaign rows read the list at position - 1
 * because the header takes position 0. The join and feed actions start other activities, and the
 * join action casts the context to AppCompatActivity.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Activity_GroupPasskey_Popup;
import com.android.app.tikenik.Activity_Group_ResultFeed;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.GroupItem;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.NewCampaignDetail;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterForGroupDetail extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the trailing feed row, returned for any position that is neither the header nor
     * a campaign.
     */
    public static final int TYPE_Feed = 2;
    /**
     * Request code used when starting the passkey popup, so the hosting activity can recognise
     * that result.
     */
    public static final int REQUEST_CODE = 1;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    public ArrayList<Campaign> list;
    /**
     * Read at count, type and bind time: it controls whether campaign and feed rows exist and
     * whether the join button shows.
     */
    public boolean hasJoined=false;
    public GroupItem group;
    User user;
    private Context mContext;
    private LayoutInflater inflater;

    public CustomAdapterForGroupDetail(Context context, GroupItem group, User user, boolean hasJoined) {
        mContext = context;
        this.group = group;
        // The group's own campaignsList reference, not a copy.
        this.list = group.campaignsList;
        inflater = LayoutInflater.from(mContext);
        this.user = user;
        this.hasJoined=hasJoined;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each branch inflates from the parent's context rather than the stored inflater.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_groupdetail_header, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_engage_tempcampaignslist_item2, parent, false);
            return new CampaignViewHolder(v);
        } else if (viewType == TYPE_Feed) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_groupdetail_view_resultfeed, parent, false);
            return new FeedViewHolder(v);
        }

        // getItemViewType returns only 0, 1 or 2, so this is reached only if a different type is
        // ever introduced.
        throw new RuntimeException("No match for " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            headerViewHolder.groupName.setText(group.BusinessClubName);
            headerViewHolder.ownerName.setText(group.BusinessName);
            // The description is wrapped in a full HTML page that loads a font from the app
            // assets, justifies the text and sets right-to-left direction.
            String htmlString = "<html>" +
                    "<head>" +
                    "<style type=\"text/css\">" +
                    "@font-face {" +
                    "font-family: MyFont;" +
                    "src: url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")" +
                    "}" +
                    "body {" +
                    "font-family: MyFont;" +
                    "font-size: medium;" +
                    "text-align: justify;" +
                    "}" +
                    "</style>" +
                    "</head>" +
                    "<body>" +
                    "<div style=\"direction:rtl\">" +
                    group.Description +
                    "</div>" +
                    "</body>" +
                    "</html>";
            // A null base URL together with an explicit UTF-8 encoding so the non-Latin text
            // decodes correctly.
            headerViewHolder.webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);

            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + group.GroupCover).placeholder(R.drawable.logo2_blackwhite1).into(headerViewHolder.groupPic);

            // Without a logo the view is made INVISIBLE rather than GONE, so it keeps its layout
            // space.
            if (group.GroupLogo != null && !group.GroupLogo.equals("")) {
                Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + group.GroupLogo)
                        .resize(100, 100).into(headerViewHolder.OwnerLogo);
            } else {
                headerViewHolder.OwnerLogo.setVisibility(View.INVISIBLE);
            }
            // Member counts below 5 are shown as "fewer than 5" instead of the exact number.
            if (group.membersCount < 5) {
                headerViewHolder.sum.setText("تعداد اعضا: کمتر از 5 نفر");
            } else {
                headerViewHolder.sum.setText("تعداد اعضا: " + group.membersCount + " نفر ");
            }
            // The join button is visible only while the user has not joined.
            if(hasJoined){
                headerViewHolder.join.setVisibility(View.GONE);
            }else{
                headerViewHolder.join.setVisibility(View.VISIBLE);
            }
            headerViewHolder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // hasJoined is checked again when the click happens, not only at bind time.
                    if(!hasJoined) {
                        // The popup receives the group, the user and the group's BusinessType. The
                        // cast below throws ClassCastException if the adapter was built with a
                        // context that is not an AppCompatActivity.
                        Intent intent1 = new Intent(mContext, Activity_GroupPasskey_Popup.class);
                        intent1.putExtra("group", group);
                        intent1.putExtra("user", user);
                        intent1.putExtra("type", group.BusinessType);
                        ((AppCompatActivity) mContext).startActivityForResult(intent1, REQUEST_CODE);
                        ((AppCompatActivity) mContext).overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    }
                }
            });
        } else if (holder instanceof CampaignViewHolder) {
            CampaignViewHolder campaignViewHolder = (CampaignViewHolder) holder;
            // The header offset means adapter position 1 maps to list index 0.
            campaignViewHolder.campaignName.setText(list.get(position - 1).getCampaignName());
            campaignViewHolder.campaignDescription.setText(Html.fromHtml(list.get(position - 1).getDescription()));

            // hasSponsor becomes true if any activity of the campaign has sponsors; the loop does
            // not stop early, so every activity is checked.
            boolean hasSponsor = false;
            for (int j = 0; j < list.get(position - 1).activities.size(); j++) {
                if (list.get(position - 1).activities.get(j).isHasSponsers()) {
                    hasSponsor = true;
                }
            }

            // The sum is shown only when a payment exists and at least one activity is sponsored;
            // otherwise the participation count is shown.
            if (list.get(position - 1).getSumPeymentInCampaign() > 0 && hasSponsor) {
                long sum = list.get(position - 1).getSumPeymentInCampaign();
                if (list.get(position - 1).campaignUnitId != null) {
                    double unitValue = list.get(position - 1).campaignUnitValue;
                    // The long sum is divided by the double unit value and truncated, e.g. 9000 /
                    // 2000 = 4.5, shown as 4.
                    campaignViewHolder.sum.setText("تا این لحظه: " + String.valueOf((int) (sum / unitValue)) + " " + list.get(position - 1).campaignUnitName);
                } else {
                    campaignViewHolder.sum.setText("تا این لحظه: مبلغ " + String.valueOf(sum) + " تومان ");
                }
            } else {
                if (list.get(position - 1).supportersCountForCampaign < 5) {
                    campaignViewHolder.sum.setText("مشارکت: کمتر از 5 بار");
                } else {
                    campaignViewHolder.sum.setText(" مشارکت: " + String.valueOf(list.get(position - 1).supportersCountForCampaign) + " بار");
                }
            }

            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position - 1).getCampaignMainImage()).placeholder(R.drawable.logo2_blackwhite1).into(campaignViewHolder.campaignsMainPic);

            // The sponsor logo is set to VISIBLE or GONE on every bind so a recycled row does not
            // keep a previous logo.
            if (list.get(position - 1).getSponserLogo() != null && !list.get(position - 1).getSponserLogo().equals("")) {
                campaignViewHolder.SponserLogo.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position - 1).getSponserLogo())
                        .resize(100, 100).into(campaignViewHolder.SponserLogo);
            } else {
                campaignViewHolder.SponserLogo.setVisibility(View.GONE);
            }


            // Tapping the main image opens the campaign detail on the activities tab with the
            // campaign at the position given to this bind.
            campaignViewHolder.campaignsMainPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, NewCampaignDetail.class);
                    intent.putExtra("tab", R.id.navigation_activities);
                    intent.putExtra("campaign", list.get(position - 1));
                    mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof FeedViewHolder) {
            // When the user has not joined, the feed container is hidden and no click listener is
            // attached.
            if(!hasJoined) {
                ((FeedViewHolder) holder).rl.setVisibility(View.GONE);
            }else{
                FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
                feedViewHolder.rl.setVisibility(View.VISIBLE);
                feedViewHolder.feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, Activity_Group_ResultFeed.class);
                        intent.putExtra("group", group);
                        mContext.startActivity(intent);

                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Joined with 3 campaigns gives 5 rows: header at 0, campaigns at 1 to 3, feed at 4. Not
        // joined gives only the header.
        if(hasJoined) {
            return list.size() + 2;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check must come first, because position 0 would also satisfy the campaign
        // test.
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        } else if (isPositionCampaign(position)) {
            return TYPE_ITEM;
        } else {
            return TYPE_Feed;
        }
    }

    private boolean isPositionCampaign(int position) {
        // With 3 campaigns, positions 1 to 3 pass and position 4 falls through to the feed type;
        // this is always false when the user has not joined.
        return position <= list.size() && hasJoined;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class CampaignViewHolder extends RecyclerView.ViewHolder {
        TextView campaignName;
        ImageView campaignsMainPic;
        ImageView SponserLogo;
        TextView campaignDescription;
        TextView sum;
        RelativeLayout tempCampaign;
        Button button;

        public CampaignViewHolder(View itemView) {
            super(itemView);
            campaignName = (TextView) itemView.findViewById(R.id.campaignType);
            campaignsMainPic = (ImageView) itemView.findViewById(R.id.campaignMainImage1);
            SponserLogo = (ImageView) itemView.findViewById(R.id.SponserLogo);
            campaignDescription = itemView.findViewById(R.id.address);
            sum = itemView.findViewById(R.id.sum);
            tempCampaign = itemView.findViewById(R.id.rlCampaignPic);

        }
    }

    public class FeedViewHolder extends RecyclerView.ViewHolder {
        public TextView feed;
        public RelativeLayout rl;

        public FeedViewHolder(View itemView) {
            super(itemView);
            feed = itemView.findViewById(R.id.viewResultFeed);
            rl=itemView.findViewById(R.id.rl);
        }
    }

    /**
     * Holds the header views, including a WebView that renders the group description.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView groupPic;
        TextView groupName;
        ImageView OwnerLogo;
        TextView sum;
        TextView ownerName;
        TextView join;
        ImageView back;
        ImageView share;
        WebView webView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            groupPic = (ImageView) itemView.findViewById(R.id.groupPic);
            groupName = (TextView) itemView.findViewById(R.id.groupName);
            OwnerLogo = (ImageView) itemView.findViewById(R.id.ownerLogo);
            sum = itemView.findViewById(R.id.sum);
            ownerName = itemView.findViewById(R.id.ownerName);
            join = itemView.findViewById(R.id.join);
            back = itemView.findViewById(R.id.back);
            share = itemView.findViewById(R.id.share);

            webView = (WebView) itemView.findViewById(R.id.text);
            // JavaScript is disabled for the description page; an initial scale of 0 leaves zoom
            // at the WebView default, and overview mode fits the content to the view width.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setInitialScale(0);
            webView.getSettings().setLoadWithOverviewMode(true);
        }
    }
}
