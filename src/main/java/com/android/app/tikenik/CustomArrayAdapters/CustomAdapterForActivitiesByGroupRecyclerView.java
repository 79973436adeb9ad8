/*
 * Feeds a RecyclerView with an optional campaign header, a list of activity cards and a trailing
 * progress row, and asks a listener for more rows when that last row is bound. The constructor
 * sorts the given list in place by Order. When a campaign is given, it also puts a null at index 0
 * so adapter positions match list indices. getItemViewType picks the row kind from the position,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it and
 * wires clicks that open the filter, share, main or per-type detail screens. isLoading,
 * isMoreDataAvailable and loadMoreListener gate paging, and the caller must call notifyDataChanged
 * after appending rows to allow the next request.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Activities.Activity_CheckInForZarf_Detail;
import com.android.app.tikenik.Activities.Activity_DirectDonate_Detail;
import com.android.app.tikenik.Activities.Activity_QuestionAnswer_Detail;
import com.android.app.tikenik.Activities.Activity_Quiz_Detail;
import com.android.app.tikenik.Activities.Activity_ReadText_Detail;
import com.android.app.tikenik.Activities.Activity_SelfReport_Detail;
import com.android.app.tikenik.Activities.Activity_WatchMovie_Detail;
import com.android.app.tikenik.Activities.Activtiy_Sport_Detail;
import com.android.app.tikenik.CustomViews.RoundedCornersTransform;
import com.android.app.tikenik.FilterLayout;
import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.R;
import com.android.app.tikenik.ShareCampaign;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomAdapterForActivitiesByGroupRecyclerView
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Request code passed when the filter screen is launched; the host activity receives the
     * filter result in its onActivityResult under this code.
     */
    public static final int REQUEST_CODE = 1;
    private static final String TAG = CustomAdapterForActivitiesByGroupRecyclerView.class.getSimpleName();
    /**
     * Set by the caller; once true, a bound progress row hides its spinner instead of showing it.
     */
    public boolean loadingCompeleted = false;

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value makes onCreateViewHolder throw.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    public static final int TYPE_LOADING = 2;
    private Context mContext;
    /**
     * Backing rows, shared with the caller by reference: the constructor sorts and may prepend to
     * this same list, and item rows read it by adapter position.
     */
    public ArrayList<ActivityItem> list;
    private LayoutInflater inflater;
    /**
     * Tab index forwarded to MainActivity by the back button and to every detail screen an item
     * opens.
     */
    public int tab;
    public Campaign campaign;
    /**
     * Forwarded unchanged to the filter screen as the referFather extra.
     */
    public String referFather = "";

    /**
     * campaign may be null, in which case there is neither a header row nor a placeholder entry in
     * list.
     */
    public CustomAdapterForActivitiesByGroupRecyclerView(Context mContext,
                                                         ArrayList<ActivityItem> list, int tab, Campaign campaign, String referFather) {
        this.mContext = mContext;
        this.list = list;
        inflater = LayoutInflater.from(this.mContext);
        this.tab = tab;
        this.campaign = campaign;
        this.referFather = referFather;
        // Sorts ascending by Order before the placeholder is added, so the comparator never meets
        // the null; rows appended to list later are not re-sorted here.
        Collections.sort(this.list, new Comparator<ActivityItem>() {
            @Override
            public int compare(ActivityItem item, ActivityItem item1) {
                return Integer.valueOf(item.Order).compareTo(Integer.valueOf(item1.Order));
            }
        });
        // placeholder entry for the header row
        if (this.campaign != null) {
            // With a header, list index 0 holds null and real activities start at 1, so
            // list.get(position) lines up with adapter positions. For example, three activities
            // give list size 4: position 0 is the header, positions 1 to 3 are items and position
            // 4 is the progress row.
            this.list.add(0, null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_HEADER) {
            // Inflates with attachToRoot false so layout params come from the RecyclerView while
            // attaching is left to it.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.fragment_new_campaign_detail_header, parent, false);
            viewHolder = new HeaderViewHolder(itemView);
        } else if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.fragment_activitygroup_activitieslist_item, parent, false);
            viewHolder = new ItemViewHolder(itemView);
        } else if (viewType == TYPE_LOADING) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.fragment_new_campaign_detail_progress, parent, false);

            viewHolder = new ProgressViewHolder(itemView);

        } else {
            // Only reached with a view type outside the three constants.
            throw new RuntimeException("No match for " + viewType + ".");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CustomAdapterForActivitiesByGroupRecyclerView.HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.CampaignName.setText(campaign.getCampaignName());
            // Wraps the campaign description, taken as HTML, in a page that loads a font from the
            // app assets, renders right to left and justifies the text.
            String text = "<html><head>"
                    + "<style type=\"text/css\">@font-face {font-family: MyFont;"
                    + "src: url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head>"
                    + "<body><div style=\"direction:rtl\">"
                    + campaign.getDescription() + "</div></body></html>";
            // Null base URL and history URL; the page content comes from the string rather than
            // being fetched.
            headerViewHolder.webView.loadDataWithBaseURL(null, text,
                    "text/html", "UTF-8", null);
            headerViewHolder.campaignType.setText("دسته: " + campaign.getCampaignCategoryName());
            headerViewHolder.ngo.setText(campaign.getNGOName());
            // Image paths from the model are relative and are joined to the server address string
            // resource; the placeholder shows until Picasso finishes loading.
            Picasso.with(mContext)
                    .load(mContext.getString(R.string.myServerAddress)
                            + campaign.getCampaignMainImage())
                    .placeholder(R.drawable.logo2_blackwhite1).into(headerViewHolder.CampaignPic);
            // A null or empty sponsor logo hides the view with INVISIBLE, which keeps its space in
            // the header layout.
            if (campaign.getSponserLogo() != null && !campaign.getSponserLogo().equals("")) {
                Picasso.with(mContext)
                        .load(mContext.getString(R.string.myServerAddress)
                                + campaign.getSponserLogo()).resize(100, 100).into(headerViewHolder.SponserLogo);
            } else {
                headerViewHolder.SponserLogo.setVisibility(View.INVISIBLE);
            }
            // Becomes true if any non-null activity of the campaign reports sponsors; null entries
            // are skipped.
            boolean hasSponsers = false;
            for (int i = 0; i < campaign.activities.size(); i++) {
                if (campaign.activities.get(i) != null && campaign.activities.get(i).isHasSponsers()) {
                    hasSponsers = true;
                }
            }
            // A payment total is shown only when it is positive and some activity has sponsors;
            // otherwise the row shows how many times people took part.
            if (campaign.getSumPeymentInCampaign() > 0 && hasSponsers) {
                long amount = campaign.getSumPeymentInCampaign();
                if (campaign.campaignUnitId != null) {
                    // With a unit, the total is divided by the unit value and truncated to int:
                    // amount 2500 with unit value 1000 shows 2 followed by the unit name. Without
                    // a unit, the raw amount is shown in toman.
                    double coeff = campaign.campaignUnitValue;
                    headerViewHolder.sum.setText("تا این لحظه: "
                            + String.valueOf((int) (((double)amount) / coeff))
                            + " " + campaign.campaignUnitName);
                } else
                    headerViewHolder.sum.setText("تا این لحظه: مبلغ "
                            + String.valueOf(amount) + " تومان ");
            } else {
                // Counts under 5 show a fixed label instead of the exact number.
                if (campaign.supportersCountForCampaign < 5) {
                    headerViewHolder.sum.setText("مشارکت: کمتر از 5 بار");
                } else {
                    headerViewHolder.sum.setText(" مشارکت: "
                            + String.valueOf(campaign.supportersCountForCampaign) + " بار");
                }
            }
            // Copies the campaign's image, id and name onto each non-null entry of
            // campaign.activities. This runs on every header bind and changes those objects, not
            // the adapter's list.
            for (int i = 0; i < campaign.activities.size(); i++) {
                if (campaign.activities.get(i) != null) {
                    campaign.activities.get(i).campaignImage = campaign.campaignMainImage;
                    campaign.activities.get(i).campaignId = campaign.Id;
                    campaign.activities.get(i).campaignName = campaign.CampaignName;
                }
            }
            headerViewHolder.filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext must be an AppCompatActivity for the casts below, or they throw;
                    // the result returns to that activity, and the slide-up animation replaces the
                    // default transition.
                    Intent intent = new Intent(mContext, FilterLayout.class);
                    intent.putExtra("referFather",referFather);
                    ((AppCompatActivity) mContext).startActivityForResult(intent, REQUEST_CODE);
                    ((AppCompatActivity) mContext).overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                }
            });

            headerViewHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext, ShareCampaign.class);
                    // Passes the whole campaign as an extra, so Campaign has to be Serializable or
                    // Parcelable for this putExtra call to compile.
                    i.putExtra("campaign", campaign);
                    mContext.startActivity(i);
                }
            });
            headerViewHolder.back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes back to MainActivity carrying the stored tab index.
                    Intent i = new Intent(mContext, MainActivity.class);
                    i.putExtra("tab", tab);
                    mContext.startActivity(i);
                }
            });
        } else if (holder instanceof  ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // position is also the list index, since the header null at index 0 keeps the two
            // aligned.
            itemViewHolder.activityName.setText(list.get(position).ActivityName);
            Picasso.with(mContext)
                    .load(mContext.getString(R.string.myServerAddress)
                            + list.get(position).getActivityImage())
                    .placeholder(R.drawable.logo2_blackwhite1).into(itemViewHolder.activityPic);
            // A sponsor logo appears only when the activity has sponsors and exactly one of them;
            // with none or several, the view is GONE and frees its space.
            if (list.get(position).isHasSponsers() && list.get(position).sponsers.size() ==1){
                itemViewHolder.sponserLogo.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(mContext.getString(R.string.myServerAddress) + list.get(position).sponsers.get(0).BusinessLogo)
                        .transform(new RoundedCornersTransform())
                        .placeholder(R.drawable.logo2_blackwhite1)
                        .resize(200,200).into(itemViewHolder.sponserLogo);
            }else{
                itemViewHolder.sponserLogo.setVisibility(View.GONE);
            }
            // The tint is applied only in onSuccess, after the loaded drawable exists; on error
            // the placeholder stays untinted.
            Picasso.with(mContext)
                    .load(mContext.getString(R.string.myServerAddress)
                            + list.get(position).getActivityGroupIcon())
                    .placeholder(R.drawable.logo2_blackwhite1)
                    .into(itemViewHolder.groupImg, new Callback() {
                        // tint the loaded group icon white
                        @Override
                        public void onSuccess() {
                            itemViewHolder.groupImg.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }

                        @Override
                        public void onError() {
                            //do nothing
                        }
                    });
            itemViewHolder.desc.setText(list.get(position).getActivityDescription());
            // A score of 0 hides the label with INVISIBLE so the row layout does not shift.
            if (list.get(position).getActivityScore() != 0) {
                itemViewHolder.score.setVisibility(View.VISIBLE);
                itemViewHolder.score.setText(list.get(position).getActivityScore() + " نیکوین ");
            } else {
                itemViewHolder.score.setVisibility(View.INVISIBLE);
            }
            // Prefers the first linked campaign's name and falls back to the activity's own
            // campaignName field, which the header bind may have filled in from the campaign.
            if (!list.get(position).campaigns.isEmpty()) {
                itemViewHolder.campaignName.setText(list.get(position).campaigns.get(0).getCampaignName());
            } else {
                itemViewHolder.campaignName.setText(list.get(position).campaignName);
            }
            itemViewHolder.engagement.setText(String.valueOf(list.get(position).ActivityEngagement) + " مشارکت");
            // The listener captures the bound position and looks the item up again when clicked;
            // each matching branch sends that item and tab to a detail screen.
            itemViewHolder.mainRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Group values that match no case fall out of the switch, and the click does
                    // nothing.
                    switch (list.get(position).ActivityGroupEnum) {
                        case "ReadText":
                            Intent i = new Intent(mContext, Activity_ReadText_Detail.class);
                            i.putExtra("activity", list.get(position));
                            i.putExtra("tab", tab);
                            mContext.startActivity(i);
                            break;
                        case "WatchVideo":
                            Intent intent = new Intent(mContext, Activity_WatchMovie_Detail.class);
                            intent.putExtra("activity", list.get(position));
                            intent.putExtra("tab", tab);
                            mContext.startActivity(intent);
                            break;
                        case "Quiz":
                            Intent intent2 = new Intent(mContext, Activity_Quiz_Detail.class);
                            intent2.putExtra("activity", list.get(position));
                            intent2.putExtra("tab", tab);
                            mContext.startActivity(intent2);
                            break;
                        case "QuestionAnswer":
                            Intent intent3 = new Intent(mContext, Activity_QuestionAnswer_Detail.class);
                            intent3.putExtra("activity", list.get(position));
                            intent3.putExtra("tab", tab);
                            mContext.startActivity(intent3);
                            break;
                        case "DirectDonate":
                            Intent intent4 = new Intent(mContext, Activity_DirectDonate_Detail.class);
                            intent4.putExtra("activity", list.get(position));
                            intent4.putExtra("tab", tab);
                            mContext.startActivity(intent4);
                            break;
                        // Walking, Runing and RidingBike all open the same sport detail screen.
                        case "Walking":
                            Intent intent5 = new Intent(mContext, Activtiy_Sport_Detail.class);
                            intent5.putExtra("activity", list.get(position));
                            intent5.putExtra("tab", tab);
                            mContext.startActivity(intent5);
                            break;
                        case "Runing":
                            Intent intent6 = new Intent(mContext, Activtiy_Sport_Detail.class);
                            intent6.putExtra("activity", list.get(position));
                            intent6.putExtra("tab", tab);
                            mContext.startActivity(intent6);
                            break;
                        case "RidingBike":
                            Intent intent7 = new Intent(mContext, Activtiy_Sport_Detail.class);
                            intent7.putExtra("activity", list.get(position));
                            intent7.putExtra("tab", tab);
                            mContext.startActivity(intent7);
                            break;
                        case "NotStandard":
                            // NotStandard opens a screen only for the CheckInForZarf group name;
                            // any other name does nothing.
                            if (list.get(position).getActivityGroupName().equals("CheckInForZarf")) {
                                Intent intent8 = new Intent(mContext, Activity_CheckInForZarf_Detail.class);
                                intent8.putExtra("activity", list.get(position));
                                intent8.putExtra("tab", tab);
                                mContext.startActivity(intent8);
                            }
                            break;
                        case "SelfReport":
                            // Opens the self report screen only when the group name also reads
                            // SelfReport.
                            if (list.get(position).getActivityGroupName().equals("SelfReport")) {
                                Intent intent9 = new Intent(mContext, Activity_SelfReport_Detail.class);
                                intent9.putExtra("activity", list.get(position));
                                intent9.putExtra("tab", tab);
                                mContext.startActivity(intent9);
                            }
                            break;
                    }
                }
            });
        } else if (holder instanceof ProgressViewHolder) {
            // When the caller marks loading as complete, the footer row stays in the list but its
            // spinner is hidden.
            if (loadingCompeleted) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            } else {
                ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                progressViewHolder.progressBar.setVisibility(View.VISIBLE);
                progressViewHolder.progressBar.setIndeterminate(true);
            }
        }
        // request the next page once the last row is bound
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading
                && loadMoreListener != null) {
            // Set before calling the listener so that rebinding the footer cannot trigger a second
            // request while one is pending; notifyDataChanged clears it again.
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is a header only when a campaign exists. Without one, position 0 is the first
        // item, or the progress row when the list is empty (0 >= 0 in isPositionProgress).
        if (isPositionHeader(position) && campaign != null) {
            return TYPE_HEADER;
        } else if (isPositionProgress(position)) {
            return TYPE_LOADING;
        } else {
            return TYPE_ITEM;
        }
    }

    private boolean isPositionProgress(int position) {
        // Any position at or past list.size() is the extra footer row that getItemCount adds.
        return position >= list.size();
    }

    @Override
    public int getItemCount() {
        // One extra row for the progress footer; the header placeholder is already counted inside
        // list.
        return list.size() + 1;
    }


    boolean isLoading = false;
    /**
     * Starts true so the first bind of the footer can ask for more; setMoreDataAvailable(false)
     * stops further requests.
     */
    boolean isMoreDataAvailable = true;

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * Call after changing list in response to onLoadMore: it refreshes all rows and clears
     * isLoading so the next footer bind may request again.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Callback the host implements to fetch the next page and append it to list.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    OnLoadMoreListener loadMoreListener;

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void removeLoadMoreListener() {
        // With no listener set, binding the footer requests nothing.
        this.loadMoreListener = null;
    }


    /**
     * Holds the campaign header's views; the WebView settings are applied once per inflated
     * header, not on every bind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView CampaignPic;

        TextView Desc;
        TextView CampaignName;
        ImageView SponserLogo;
        TextView sum;
        TextView campaignType;
        WebView webView;
        ImageView back;
        TextView title;
        TextView ngo;
        ImageView share;
        ImageView filter;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            CampaignPic = (ImageView) itemView
                    .findViewById(R.id.campaignPic);
            CampaignName = (TextView) itemView
                    .findViewById(R.id.name1);
            SponserLogo = (ImageView) itemView.findViewById(R.id.sponserLogo);
            sum = (TextView) itemView.findViewById(R.id.sum);
            campaignType = (TextView) itemView.findViewById(R.id.campaignType);
            back = (ImageView) itemView.findViewById(R.id.back);
            title = (TextView) itemView.findViewById(R.id.choose);
            ngo = (TextView) itemView.findViewById(R.id.ngo);
            share = (ImageView) itemView.findViewById(R.id.share);
            filter = (ImageView) itemView.findViewById(R.id.filter);
            webView = (WebView) itemView.findViewById(R.id.text);
            // JavaScript stays off. The zero initial scale leaves scaling to the WebView default,
            // and overview mode zooms the page out to fit its width.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setInitialScale(0);
            webView.getSettings().setLoadWithOverviewMode(true);
        }

    }

    /**
     * Footer row holding a spinner whose visibility onBindViewHolder sets from loadingCompeleted.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    private boolean isPositionHeader(int position) {
        // Only index 0 can be a header; getItemViewType also requires a non-null campaign.
        return position == 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView activityName;
        ImageView activityPic;
        ImageView sponserLogo;
        TextView groupIcon;
        ImageView groupImg;
        TextView campaignName;
        TextView desc;
        TextView score;
        TextView engagement;
        RelativeLayout mainRL;

        /**
         * Looks up each row's views once when the row is inflated, so binding needs no
         * findViewById calls.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            activityName = (TextView) itemView
                    .findViewById(R.id.name1);
            activityPic = (ImageView) itemView
                    .findViewById(R.id.campaignPic);
            sponserLogo = (ImageView) itemView
                    .findViewById(R.id.SponserLogo);
            groupIcon = (TextView) itemView.findViewById(R.id.groupIcon);
            groupImg = (ImageView) itemView.findViewById(R.id.groupImg);
            campaignName = (TextView) itemView.findViewById(R.id.campaignname);
            desc = (TextView) itemView.findViewById(R.id.text);
            score = (TextView) itemView.findViewById(R.id.nikoinNum);
            engagement = (TextView) itemView.findViewById(R.id.engagement);
            mainRL = (RelativeLayout) itemView.findViewById(R.id.mainRL);
        }
    }
}
