/*
 * Binds a user's activity history to a RecyclerView as a list of rows followed by one extra row
 * that shows a progress bar for paging. onBindViewHolder fills each history row from its
 * ActivityHistory entry. It loads the user picture, group icon and any report picture with Picasso
 * from the server address resource, and it picks the action sentence by the entry's
 * ActivityGroupEnum. Binding the final row calls the registered OnLoadMoreListener, and the
 * isLoading flag blocks further calls until the owner appends data and calls notifyDataChanged.
 * setMoreDataAvailable(false) stops paging, and loadingCompeleted hides the spinner.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.Models.ActivityHistory;
import com.android.app.tikenik.Models.Activity_SelfReport;
import com.android.app.tikenik.R;
import com.android.app.tikenik.Utilities.CalendarTool;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomArrayAdapterForUserHistoryActivities extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    public ArrayList<ActivityHistory> list;
    private LayoutInflater inflater;
    public int tab;
    public MyViewHolder holder;
    /**
     * When true, the trailing row's progress bar is hidden instead of spinning. It is only read in
     * onBindViewHolder, so a change shows only after that row is bound again.
     */
    public boolean loadingCompeleted = false;
    public String referFather = "";

    /**
     * Keeps a reference to the caller's list, not a copy, so the caller can append to it and then
     * call notifyDataChanged to show the new rows.
     */
    public CustomArrayAdapterForUserHistoryActivities(Context context, ArrayList<ActivityHistory> list, int tab) {
        mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
        this.tab = tab;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the two types returned by getItemViewType reach here; any other value is rejected
        // with an exception.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_myactivities_list_item, parent, false);
            return new MyViewHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_new_campaign_detail_progress, parent, false);
            return new ProgressViewHolder(view);
        } else {
            throw new RuntimeException("No match for " + viewType + ".");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {

                final MyViewHolder viewHolder = (MyViewHolder) holder;

                viewHolder.userName.setText(list.get(position).userName);
                // A count of zero hides the label. A count of exactly 1 gets a different suffix
                // from larger counts, so 1 and 3 read differently.
                if (list.get(position).likeCount == 0)
                    viewHolder.likeCount.setVisibility(View.INVISIBLE);
                else {
                    viewHolder.likeCount.setVisibility(View.VISIBLE);
                    if (list.get(position).likeCount == 1)
                        viewHolder.likeCount.setText(String.valueOf(list.get(position).likeCount) + " نفر پسندید");
                    else
                        viewHolder.likeCount.setText(String.valueOf(list.get(position).likeCount) + " نفر پسندیدن");
                }
                // A null or empty userImg falls back to the bundled user drawable.
                if (list.get(position).userImg != null && !list.get(position).userImg.equals("")) {
                    Picasso.with(mContext)
                            .load(mContext.getString(R.string.myServerAddress) + list.get(position).userImg)
                            .placeholder(R.drawable.logo2_blackwhite1)
                            .transform(new CircleTransform())
                            .into(viewHolder.userPic);
                } else {
                    // Cancelling first matters on recycled rows, because a request still pending
                    // from an earlier binding of this view could finish later and replace the
                    // default picture.
                    Picasso.with(mContext).cancelRequest(viewHolder.userPic);
                    viewHolder.userPic.setImageResource(R.drawable.user);
                }

                // The group icon always loads. When it arrives, the callback tints the loaded
                // drawable gray with SRC_ATOP; on failure nothing is tinted.
                Picasso.with(mContext)
                        .load(mContext.getString(R.string.myServerAddress) + list.get(position).ActivityGroupIcon)
                        .placeholder(R.drawable.logo2_blackwhite1)
                        .into(viewHolder.ActivityGroupLogo, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.ActivityGroupLogo.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.arianGray), PorterDuff.Mode.SRC_ATOP);
                            }

                            @Override
                            public void onError() {

                            }
                        });

                // Without a check-in time the date is hidden. Otherwise the Gregorian year, month
                // and day are handed to CalendarTool, and its Iranian date text is shown.
                Calendar currentCalenar = Calendar.getInstance();
                if (list.get(position).CheckInDateTime != null) {
                    currentCalenar.setTime(list.get(position).CheckInDateTime);
                    // Calendar.MONTH counts from 0, so January gives 0 + 1 = 1 before it is passed
                    // to CalendarTool.
                    int month = (currentCalenar.get(Calendar.MONTH) + 1);
                    int day = currentCalenar.get(Calendar.DAY_OF_MONTH);
                    int year = currentCalenar.get(Calendar.YEAR);
                    CalendarTool cal = new CalendarTool(year, month, day);
                    viewHolder.date.setVisibility(View.VISIBLE);
                    viewHolder.date.setText(cal.getIranianDate());
                } else
                    viewHolder.date.setVisibility(View.INVISIBLE);

                // Each case sets the visibility of activityName, desc and activityPic itself,
                // because the holder may be recycled from a row of another type that left them
                // shown or hidden.
                switch (list.get(position).ActivityGroupEnum) {

                    case "SelfReport":
                        viewHolder.action.setText("برای حمایت از " + list.get(position).campaignName + " یک کار نیک ثبت نمود.");
                        viewHolder.activityName.setVisibility(View.VISIBLE);
                        viewHolder.activityName.setText(" ' " + list.get(position).activityName + " ' ");
                        // AdditionalData carries the self-report details as JSON. It is parsed
                        // into Activity_SelfReport, and any date fields are read in yyyy-MM-dd
                        // HH:mm:ss form.
                        String jsonAdditionalData=list.get(position).AdditionalData;
                        Gson gsonAdditionalData = new GsonBuilder()
                                .serializeNulls()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();
                        Activity_SelfReport selfReportInfo = gsonAdditionalData.fromJson(jsonAdditionalData, Activity_SelfReport.class);
                        // desc and activityPic are made visible first and hidden again only when
                        // their value is null or empty, so a recycled row that had hidden them
                        // shows them again.
                        viewHolder.desc.setVisibility(View.VISIBLE);
                        if (selfReportInfo.Desc != null && !selfReportInfo.Desc.equals(""))
                            viewHolder.desc.setText(selfReportInfo.Desc);
                        else
                            viewHolder.desc.setVisibility(View.GONE);
                        viewHolder.activityPic.setVisibility(View.VISIBLE);
                        if (selfReportInfo.ReportPic != null && !selfReportInfo.ReportPic.equals("")) {
                            Picasso.with(mContext)
                                    .load(mContext.getString(R.string.myServerAddress) + selfReportInfo.ReportPic)
                                    .placeholder(R.drawable.logo2_blackwhite1)
                                    .into(viewHolder.activityPic);
                        } else
                            viewHolder.activityPic.setVisibility(View.GONE);
                        break;

                    case "Quiz":
                        viewHolder.action.setText("برای حمایت از " + list.get(position).campaignName + " به این کویز پاسخ داد:");
                        viewHolder.activityName.setVisibility(View.VISIBLE);
                        viewHolder.activityName.setText(" ' " + list.get(position).activityName + " ' ");
                        viewHolder.desc.setVisibility(View.GONE);
                        viewHolder.activityPic.setVisibility(View.GONE);
                        break;

                    case "QuestionAnswer":
                        viewHolder.action.setText("برای حمایت از " + list.get(position).campaignName + " به این سوال پاسخ داد:");
                        viewHolder.activityName.setVisibility(View.VISIBLE);
                        viewHolder.activityName.setText(" ' " + list.get(position).activityName + " ' ");
                        viewHolder.desc.setVisibility(View.GONE);
                        viewHolder.activityPic.setVisibility(View.GONE);
                        break;

                    case "ReadText":
                        viewHolder.action.setText("برای حمایت از " + list.get(position).campaignName + " این متن را خواند:");
                        viewHolder.activityName.setVisibility(View.VISIBLE);
                        viewHolder.activityName.setText(" ' " + list.get(position).activityName + " ' ");
                        viewHolder.desc.setVisibility(View.GONE);
                        viewHolder.activityPic.setVisibility(View.GONE);
                        break;

                    // Donations show the DonateValue amount in the sentence and hide the activity
                    // name.
                    case "DirectDonate":
                        viewHolder.action.setText("برای حمایت از " + list.get(position).campaignName + " " + list.get(position).DonateValue + " تومان اهدا نمود.");
                        viewHolder.activityName.setVisibility(View.GONE);
                        viewHolder.desc.setVisibility(View.GONE);
                        viewHolder.activityPic.setVisibility(View.GONE);
                        break;

                    case "WatchVideo":
                        viewHolder.action.setText("برای حمایت از " + list.get(position).campaignName + " این کلیپ را دید:");
                        viewHolder.activityName.setVisibility(View.VISIBLE);
                        viewHolder.activityName.setText("'" + list.get(position).activityName + "'");
                        viewHolder.desc.setVisibility(View.GONE);
                        viewHolder.activityPic.setVisibility(View.GONE);
                        break;

                    // ActivityAmountDoneOnBase is divided by 1000 and cut to one decimal: 2345
                    // becomes 2.345, then 23.45 is floored to 23, giving 2.3. Runing and
                    // RidingBike use the same formula.
                    case "Walking":
                        viewHolder.action.setText("برای حمایت از " + list.get(position).campaignName + " " + (round((list.get(position).ActivityAmountDoneOnBase / 1000.0), 1)) + " کیلومتر پیاده روی کرد.");
                        viewHolder.activityName.setVisibility(View.GONE);
                        viewHolder.desc.setVisibility(View.GONE);
                        viewHolder.activityPic.setVisibility(View.GONE);
                        break;

                    case "Runing":
                        viewHolder.action.setText("برای حمایت از " + list.get(position).campaignName + " " + (round((list.get(position).ActivityAmountDoneOnBase / 1000.0), 1)) + " کیلومتر دوید.");
                        viewHolder.activityName.setVisibility(View.GONE);
                        viewHolder.desc.setVisibility(View.GONE);
                        viewHolder.activityPic.setVisibility(View.GONE);
                        break;

                    case "RidingBike":
                        viewHolder.action.setText("برای حمایت از " + list.get(position).campaignName + " " + (round((list.get(position).ActivityAmountDoneOnBase / 1000.0), 1)) + " کیلومتر دوچرخه سواری کرد.");
                        viewHolder.activityName.setVisibility(View.GONE);
                        viewHolder.desc.setVisibility(View.GONE);
                        viewHolder.activityPic.setVisibility(View.GONE);
                        break;

                }
        }

        // The trailing row shows an indeterminate spinner until loadingCompeleted is set. After
        // that, the spinner is hidden whenever the row is bound.
        if (holder instanceof ProgressViewHolder) {
            if (loadingCompeleted)
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            else {
                final ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setIndeterminate(true);
            }
        }

        // Because getItemCount is list.size() + 1, this fires when the progress row is bound.
        // isLoading is set before calling the listener, so binding that row again does not start a
        // second request; notifyDataChanged clears the flag.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

    }

    // Truncates (rounds down) the value to the given number of decimal places
    private static double round(double value, int precision) {
        // Negative values move away from zero: -2.35 gives -23.5, which is floored to -24, so the
        // result is -2.4.
        long factor = (long) Math.pow(10, precision);
        value = value * factor;
        return Math.floor(value) / (double) factor;
    }

    /**
     * Holds the views of one history row. They are looked up once when the row layout is inflated,
     * so binding needs no further findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView activityPic;
        ImageView ActivityGroupLogo;
        TextView userName;
        TextView action;
        TextView activityName;
        ImageView like;
        TextView likeCount;
        TextView liked;
        RelativeLayout likeRL;
        TextView desc;
        TextView date;
        ImageView userPic;

        public MyViewHolder(View view) {
            super(view);

            activityPic = (ImageView) view.findViewById(R.id.activityImage);
            ActivityGroupLogo = (ImageView) view.findViewById(R.id.activityGoupLogo);
            userName = (TextView) view.findViewById(R.id.username);
            action = (TextView) view.findViewById(R.id.action);
            activityName = (TextView) view.findViewById(R.id.activityName);
            like = (ImageView) view.findViewById(R.id.like);
            likeCount = (TextView) view.findViewById(R.id.likeCount);
            liked = (TextView) view.findViewById(R.id.liked);
            likeRL = (RelativeLayout) view.findViewById(R.id.likeRl);
            desc = (TextView) view.findViewById(R.id.desc);
            date = (TextView) view.findViewById(R.id.date);
            userPic = (ImageView) view.findViewById(R.id.userPic);
        }
    }

    /**
     * Holder for the trailing loading row, which only shows a progress bar.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    private static final int TYPE_ITEM = 1;
    public static final int TYPE_LOADING = 2;
    public OnLoadMoreListener loadMoreListener;
    /**
     * isLoading blocks repeated load-more calls while a page is being fetched. isMoreDataAvailable
     * starts true, and once it is false onBindViewHolder stops asking for more.
     */
    boolean isLoading = false, isMoreDataAvailable = true;

    // Positions past the end of the data list show the loading view
    @Override
    public int getItemViewType(int position) {
        return isPositionProgress(position) ? TYPE_LOADING : TYPE_ITEM;
    }

    private boolean isPositionProgress(int position) {
        // With getItemCount at list.size() + 1, only the last position meets this test; for an
        // empty list, position 0 is the loading row.
        return position >= list.size();
    }

    // This method will tell the adapters how many items are present in the list
    @Override
    public int getItemCount() {
        return list.size() + 1;
        // Giving it +1 will give space to a special view type, in our case, a view with a progress bar
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        // isLoading is cleared here, so the next bind of the trailing row may request another
        // page.
        notifyDataSetChanged();
        isLoading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Only one listener is held, and setting a new one replaces the old. removeLoadMoreListener
     * stops paging requests because onBindViewHolder checks the listener for null.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void removeLoadMoreListener() {
        this.loadMoreListener = null;
    }


}
