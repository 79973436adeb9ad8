/*
 * Binds a paged feed of ActivityHistory entries into a RecyclerView and adds one extra footer row
 * that shows a loading spinner. getItemViewType marks any position at or past the list size as the
 * footer, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills item rows.
 * When the footer row is bound, onBindViewHolder asks the registered OnLoadMoreListener for more
 * data. Report, like and liked-list taps go to listeners set by the caller, and like taps also
 * update the shared list in place. After appending data the caller must call notifyDataChanged, so
 * that the next footer bind can request another page.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Activity_OtherUserProfile;
import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.Models.ActivityHistory;
import com.android.app.tikenik.Models.Activity_QuestionAnswer;
import com.android.app.tikenik.Models.Activity_SelfReport;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.R;
import com.android.app.tikenik.Utilities.CalendarTool;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomArrayAdapterForActivityResultsFeed extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; any other
     * value makes onCreateViewHolder throw.
     */
    private static final int TYPE_ITEM = 1;
    public static final int TYPE_LOADING = 2;
    /**
     * When true, binding the footer hides its progress bar instead of spinning it; it is read only
     * at bind time, so a change shows only after the footer is bound again.
     */
    public boolean loadingCompeleted = false;

    public MyViewHolder holder;
    public int tab;
    /**
     * Holds the caller's list reference as passed in: the like handler writes
     * isLikedByLoggedInUser and likeCount back into its entries, and its size sets the footer
     * position.
     */
    public ArrayList<ActivityHistory> list;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Logged-in user, or null when nobody is logged in; null disables the like and liked-list taps
     * and hides unpublished descriptions and pictures.
     */
    public User user;
    public String referFather = "";

    /**
     * Reassigned with a fresh User on each profile tap and passed as the intent extra.
     */
    public User theUser;
    /**
     * Stores the inputs and builds an inflater from the context; it binds nothing, and the report,
     * like, liked-list and load-more listeners are set separately through their setters.
     */
    public CustomArrayAdapterForActivityResultsFeed(User user,Context context, ArrayList<ActivityHistory> list,int tab) {

        mContext = context;
        this.user = user;

        this.list = list;

        this.inflater = LayoutInflater.from(mContext);

        this.tab=tab;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType, so item rows and the footer each get their own
        // holder class.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_myactivities_list_item, viewGroup ,false);
            return new MyViewHolder(view);
        } else if (viewType == TYPE_LOADING) {

            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_new_campaign_detail_progress, viewGroup, false);

            return new ProgressViewHolder(view);

        } else {
            // Reached only if viewType is neither of the two constants.
            throw new RuntimeException("No match for " + viewType + ".");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, final int position) {
        // Item rows and the footer are told apart here by holder class, not by viewType.
        if(holder_ instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) holder_;

            holder.userName.setText(list.get(position).userName);

            // Only a non-null, non-empty image path is appended to the server address; otherwise
            // the default avatar is shown.
            if(list.get(position).userImg!=null && !list.get(position).userImg.equals("")) {

                Picasso.with(mContext)
                        .load(mContext.getString(R.string.myServerAddress) + list.get(position).userImg)
                        .placeholder(R.drawable.logo2_blackwhite1)
                        .transform(new CircleTransform())
                        .into(holder.userPic);
            }
            else
            {
                // Cancels any load still pending for this recycled view, so an earlier row's
                // avatar cannot arrive after the default image is set.
                Picasso.with(mContext).cancelRequest(holder.userPic);
                holder.userPic.setImageResource(R.drawable.user);
            }

            // The group icon is tinted only in the success callback, because the loaded image
            // replaces the drawable; the placeholder itself stays untinted.
            Picasso.with(mContext)
                    .load(mContext.getString(R.string.myServerAddress)+list.get(position).ActivityGroupIcon)
                    .placeholder(R.drawable.logo2_blackwhite1)
                    .into(holder.ActivityGroupLogo, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.ActivityGroupLogo.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.arianGray),android.graphics.PorterDuff.Mode.SRC_ATOP);
                        }

                        @Override
                        public void onError() {

                        }
                    });

            holder.report.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.arianGray),android.graphics.PorterDuff.Mode.SRC_ATOP);
            // The report tap opens a confirmation dialog; only the positive button passes the
            // entry's Id to reportListener, and the negative button just closes the dialog.
            holder.report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("ارسال گزارش تخلف");
                    builder.setMessage("آیا میخواهی این فعالیت رو به عنوان محتوای نامناسب گزارش کنی؟");

                    builder.setPositiveButton("بله حتما", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            reportListener.OnReport(list.get(position).Id);
                        }
                    });

                    builder.setNegativeButton("نه اصلا", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    Dialog dialog = builder.create();
                    // Touching outside does not dismiss the dialog, so the user must pick one of
                    // the two buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });

            // A zero count hides the label with INVISIBLE rather than GONE, so the row keeps its
            // space; a count of exactly 1 gets a different suffix than larger counts.
            if(list.get(position).likeCount==0)
            {
                holder.likeCount.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.likeCount.setVisibility(View.VISIBLE);
                if(list.get(position).likeCount==1)holder.likeCount.setText(String.valueOf(list.get(position).likeCount)+" نفر پسندید");
                else holder.likeCount.setText(String.valueOf(list.get(position).likeCount)+" نفر پسندیدن");
            }
            // Without a logged-in user the heart is always drawn outlined, whatever the entry's
            // isLikedByLoggedInUser says.
            if(user!=null) {
                if (list.get(position).isLikedByLoggedInUser ) {
                    holder.like.setImageResource(R.drawable.heart_filled);
                }
                else {
                    holder.like.setImageResource(R.drawable.heart_outlined);
                }
            }
            else {
                holder.like.setImageResource(R.drawable.heart_outlined);
            }
            // Like taps need a logged-in user. The listener is told first, then the icon, flag and
            // count flip locally without waiting for a reply. For example, a count of 4 not yet
            // liked becomes 5 with a filled heart, and a second tap returns it to 4.
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(user!=null)
                    {
                        likeListener.OnLike(user.userId,list.get(position).Id);
                        if (list.get(position).isLikedByLoggedInUser ) {
                            holder.like.setImageResource(R.drawable.heart_outlined);

                            list.get(position).isLikedByLoggedInUser = false;
                            list.get(position).likeCount = list.get(position).likeCount - 1;
                        }
                        else {
                            holder.like.setImageResource(R.drawable.heart_filled);

                            list.get(position).isLikedByLoggedInUser = true;
                            list.get(position).likeCount = list.get(position).likeCount + 1;
                        }

                        // Repeats the label logic from the bind, so the new count shows at once
                        // without rebinding the row.
                        if(list.get(position).likeCount==0) {
                            holder.likeCount.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            holder.likeCount.setVisibility(View.VISIBLE);
                            if(list.get(position).likeCount==1)holder.likeCount.setText(String.valueOf(list.get(position).likeCount)+" نفر پسندید");
                            else holder.likeCount.setText(String.valueOf(list.get(position).likeCount)+" نفر پسندیدن");
                        }
                    }
                }
            });

            // Tapping the count asks likedListListener for the likers of this entry, again only
            // when a user is logged in.
            holder.likeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  if(user!=null)
                  {
                      likedListListener.OnLikedList(user.userId,list.get(position).Id);
                  }
                }
            });

            // Calendar.MONTH is zero-based, so 1 is added before the year, month and day go to
            // CalendarTool; a March timestamp gives MONTH 2 and passes 3. A null check-in time
            // hides the date with INVISIBLE.
            Calendar calendar= Calendar.getInstance();
            if(list.get(position).CheckInDateTime!=null) {
                calendar.setTime(list.get(position).CheckInDateTime);
                int tempMonth = calendar.get(Calendar.MONTH);
                tempMonth = tempMonth + 1;
                int tempDay = calendar.get(Calendar.DAY_OF_MONTH);
                int tempYear = calendar.get(Calendar.YEAR);

                CalendarTool cal = new CalendarTool(tempYear, tempMonth, tempDay);
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(cal.getIranianDate());
            }
            else
            {
                holder.date.setVisibility(View.INVISIBLE);
            }

            // Sets the action sentence for each activity group and, because holders are recycled,
            // shows or hides activityName, desc and activityPic in each case. An unmatched group
            // value leaves those three views as the previous binding left them.
            switch(list.get(position).ActivityGroupEnum)
            {
                // DirectDonate puts the campaign name and DonateValue into the sentence and hides
                // all three detail views.
                case "DirectDonate":
                    holder.action.setText("برای حمایت از "+list.get(position).campaignName + " "+list.get(position).DonateValue+" تومان اهدا نمود.");
                    holder.activityName.setVisibility(View.GONE);
                    holder.desc.setVisibility(View.GONE);
                    holder.activityPic.setVisibility(View.GONE);
                    break;
                case "Walking":
                    // ActivityAmountDoneOnBase is divided by 1000 and cut to one decimal by round,
                    // so 2570 appears as 2.5 in the text.
                    holder.action.setText("برای حمایت از "+list.get(position).campaignName +" " +round(list.get(position).ActivityAmountDoneOnBase/1000.0,1)+" کیلومتر پیاده روی کرد.");
                    holder.activityName.setVisibility(View.GONE);
                    holder.desc.setVisibility(View.GONE);
                    holder.activityPic.setVisibility(View.GONE);
                    break;
                case "RidingBike":
                    holder.action.setText("برای حمایت از "+list.get(position).campaignName +" " +round(list.get(position).ActivityAmountDoneOnBase/1000.0,1)+" کیلومتر دوچرخه سواری کرد.");
                    holder.activityName.setVisibility(View.GONE);
                    holder.desc.setVisibility(View.GONE);
                    holder.activityPic.setVisibility(View.GONE);
                    break;
                case "Runing":
                    holder.action.setText("برای حمایت از "+list.get(position).campaignName +" " +round(list.get(position).ActivityAmountDoneOnBase/1000.0,1)+" کیلومتر دوید.");
                    holder.activityName.setVisibility(View.GONE);
                    holder.desc.setVisibility(View.GONE);
                    holder.activityPic.setVisibility(View.GONE);
                    break;
                // ReadText and WatchVideo show the item name under the action text and hide the
                // description and picture.
                case "ReadText":
                    holder.action.setText("برای حمایت از "+list.get(position).campaignName + " این متن را خواند:");
                    holder.activityName.setText(list.get(position).activityName);
                    holder.activityName.setVisibility(View.VISIBLE);
                    holder.desc.setVisibility(View.GONE);
                    holder.activityPic.setVisibility(View.GONE);
                    break;
                case "SelfReport":
                    holder.action.setText("برای حمایت از "+list.get(position).campaignName+ " یک کار نیک ثبت نمود.");
                    holder.activityName.setVisibility(View.VISIBLE);
                    holder.activityName.setText(list.get(position).activityName);

                    // AdditionalData holds a JSON object that is parsed into Activity_SelfReport;
                    // Gson returns null for null input, and the checks below handle that case.
                    Gson gson0 = new GsonBuilder()
                            .serializeNulls()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    Activity_SelfReport selfReport = gson0.fromJson(list.get(position).AdditionalData, Activity_SelfReport.class);


                    // Made visible first, then hidden by any branch that rejects the description.
                    holder.desc.setVisibility(View.VISIBLE);
                    // Unpublished results are shown only to their own author
                    if(selfReport!=null && selfReport.Desc!=null && !selfReport.Desc.equals("") && list.get(position).IsUserAllowedToPublishResult) {
                        // Confirm and PublishWithoutConfirm count as published; any other state
                        // falls through to an owner check that compares the logged-in userId with
                        // the entry's non-empty UserId.
                        if (list.get(position).PublishState.equals("Confirm") || list.get(position).PublishState.equals("PublishWithoutConfirm")) {
                            holder.desc.setText(selfReport.Desc);
                        } else {
                            if (user != null && list.get(position).UserId!=null && !list.get(position).UserId.equals("")) {
                                if (user.userId.equals(list.get(position).UserId)) {
                                    holder.desc.setText(selfReport.Desc);
                                } else {
                                    holder.desc.setVisibility(View.GONE);
                                }
                            } else {
                                holder.desc.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        holder.desc.setVisibility(View.GONE);
                    }

                    // The picture follows the same rules as the description: a non-empty
                    // ReportPic, publishing allowed, and either a published state or the owner
                    // viewing it.
                    holder.activityPic.setVisibility(View.GONE);
                    if(selfReport!=null && selfReport.ReportPic!=null && !selfReport.ReportPic.equals("") && list.get(position).IsUserAllowedToPublishResult) {

                        holder.activityPic.setVisibility(View.VISIBLE);


                        if(list.get(position).PublishState.equals("Confirm") || list.get(position).PublishState.equals("PublishWithoutConfirm"))
                        {
                            Picasso.with(mContext)
                                    .load(mContext.getString(R.string.myServerAddress)+ selfReport.ReportPic)
                                    .placeholder(R.drawable.logo2_blackwhite1)
                                    .into(holder.activityPic);
                        }
                        else {
                            if (user != null && list.get(position).UserId!=null && !list.get(position).UserId.equals("")) {
                                if (user.userId.equals(list.get(position).UserId)) {
                                    Picasso.with(mContext)
                                            .load(mContext.getString(R.string.myServerAddress) + selfReport.ReportPic)
                                            .placeholder(R.drawable.logo2_blackwhite1)
                                            .into(holder.activityPic);
                                } else {
                                    holder.activityPic.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                holder.activityPic.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        holder.activityPic.setVisibility(View.GONE);
                    }
                    break;
                case "WatchVideo":
                    holder.action.setText("برای حمایت از "+list.get(position).campaignName + " این کلیپ را دید:");
                    holder.activityName.setText(list.get(position).activityName);
                    holder.activityName.setVisibility(View.VISIBLE);
                    holder.desc.setVisibility(View.GONE);
                    holder.activityPic.setVisibility(View.GONE);
                    break;
                case "QuestionAnswer":
                    holder.action.setText("برای حمایت از "+list.get(position).campaignName + " به این سوال پاسخ داد:");
                    holder.activityName.setVisibility(View.VISIBLE);
                    holder.activityName.setText(list.get(position).activityName);
                    Gson gson = new GsonBuilder()
                            .serializeNulls()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    // Parses AdditionalData into Activity_QuestionAnswer and shows Answer under
                    // the same publish and owner rules as a self-report description; this case
                    // never shows a picture.
                    Activity_QuestionAnswer questionAnswer = gson.fromJson(list.get(position).AdditionalData, Activity_QuestionAnswer.class);
                    holder.desc.setVisibility(View.VISIBLE);
                    if(questionAnswer!=null && questionAnswer.Answer!=null && !questionAnswer.Answer.equals("") && list.get(position).IsUserAllowedToPublishResult) {
                        if (list.get(position).PublishState.equals("Confirm") || list.get(position).PublishState.equals("PublishWithoutConfirm")) {
                            holder.desc.setText(questionAnswer.Answer);
                        } else {

                            if (user != null && list.get(position).UserId!=null && !list.get(position).UserId.equals("")) {
                                if (user.userId.equals(list.get(position).UserId)) {
                                    holder.desc.setText(questionAnswer.Answer);
                                } else {
                                    holder.desc.setVisibility(View.GONE);
                                }
                            } else {
                                holder.desc.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        holder.desc.setVisibility(View.GONE);
                    }
                    holder.activityPic.setVisibility(View.GONE);
                    break;

                // Quiz shows only the quiz name, with no answer or picture.
                case "Quiz":
                    holder.action.setText("برای حمایت از "+list.get(position).campaignName + " به این کوییز پاسخ داد:");
                    holder.activityName.setVisibility(View.VISIBLE);
                    holder.activityName.setText(list.get(position).activityName);
                    holder.desc.setVisibility(View.GONE);
                    holder.activityPic.setVisibility(View.GONE);
                    break;
            }

            // Avatar and name taps both open Activity_OtherUserProfile with a User built from the
            // entry's id, name and image, under the extra key user.
            holder.userPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, Activity_OtherUserProfile.class);
                    theUser = new User();
                    theUser.userId = list.get(position).UserId;
                    theUser.userNickName = list.get(position).userName;
                    theUser.UserImage = list.get(position).userImg;
                    intent.putExtra("user", theUser);
                    mContext.startActivity(intent);
                }
            });

            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, Activity_OtherUserProfile.class);
                    theUser = new User();
                    theUser.userId = list.get(position).UserId;
                    theUser.userNickName = list.get(position).userName;
                    theUser.UserImage = list.get(position).userImg;
                    intent.putExtra("user", theUser);
                    mContext.startActivity(intent);
                }
            });
            
            
            
            holder.mainRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        else if (holder_ instanceof ProgressViewHolder) {
            // The footer spins until loadingCompeleted is set, and after that it binds with its
            // bar set to GONE.
            if(loadingCompeleted == true)
            {
                ((ProgressViewHolder) holder_).progressBar.setVisibility(View.GONE);
            }
            else
            {
                ((ProgressViewHolder) holder_).progressBar.setVisibility(View.VISIBLE);
                ((ProgressViewHolder) holder_).progressBar.setIndeterminate(true);
            }
        }



        // Runs for every holder type. Binding the footer, the last position, fires onLoadMore
        // once, and isLoading blocks further calls until notifyDataChanged clears it. With 3
        // entries getItemCount is 4, so binding position 3 fires. setMoreDataAvailable(false) or a
        // null listener stops paging.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Truncates toward negative infinity rather than rounding: precision 1 gives scale 10, so
     * 1.234 becomes floor(12.34)/10 = 1.2, and 1.29 also becomes 1.2.
     */
    private static double round(double value, int precision) {
        int scale = (int) Math.pow(10, precision);
        return Math.floor(value * scale) / scale;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionProgress(position) ? TYPE_LOADING : TYPE_ITEM;
    }

    /**
     * Positions from list.size() upward count as the footer; since getItemCount is the size plus
     * one, only the last position qualifies.
     */
    private boolean isPositionProgress(int position) {
        return position >= list.size();
    }

    @Override
    public int getItemCount() {
        // One more than the list size for the footer, so an empty list still shows one loading
        // row.
        return list.size()+1;
    }

    /**
     * Caches the row's child views, looked up by id once per inflated view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView activityPic;
        ImageView ActivityGroupLogo;

        ImageView report;
        ImageView like;
        TextView liked;
        TextView likeCount;
        TextView userName;
        TextView action;
        TextView activityName;
        TextView desc;
        TextView date;

        RelativeLayout mainRL;
        RelativeLayout likeRL;

        ImageView userPic;
        public MyViewHolder(View itemView) {
            super(itemView);

            activityPic = (ImageView) itemView.findViewById(R.id.activityImage);
            ActivityGroupLogo = (ImageView) itemView.findViewById(R.id.activityGoupLogo);

            report = (ImageView) itemView.findViewById(R.id.report);
            like = (ImageView) itemView.findViewById(R.id.like);
            likeCount = (TextView) itemView.findViewById(R.id.likeCount);
            liked = (TextView) itemView.findViewById(R.id.liked);
            userName = (TextView) itemView.findViewById(R.id.username);
            action = (TextView) itemView.findViewById(R.id.action);
            activityName = (TextView) itemView.findViewById(R.id.activityName);
            mainRL = (RelativeLayout) itemView.findViewById(R.id.mainRL);
            likeRL = (RelativeLayout) itemView.findViewById(R.id.likeRl);
            desc = (TextView) itemView.findViewById(R.id.desc);
            date = (TextView) itemView.findViewById(R.id.date);

            userPic = (ImageView) itemView.findViewById(R.id.userPic);
        }
    }

    boolean isMoreDataAvailable = true;

    /**
     * Checked in onBindViewHolder; false stops further onLoadMore calls even when the footer is
     * bound.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        // Clearing isLoading here is the only way paging resumes after onLoadMore has fired.
        notifyDataSetChanged();
        isLoading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Set when onLoadMore fires and cleared only by notifyDataChanged.
     */
    boolean isLoading = false;

    OnLoadMoreListener loadMoreListener;

    /**
     * Without a listener, reaching the footer requests nothing.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void removeLoadMoreListener() {
        this.loadMoreListener = null;
    }

    /**
     * Receives the entry Id after the user confirms the report dialog.
     */
    OnReportListener reportListener;
    public interface OnReportListener {
        void OnReport(String activityId);
    }


    public void setReportListener(OnReportListener reportListener) {
        this.reportListener = reportListener;
    }

    public void removeReportListener() {
        this.reportListener = null;
    }

    /**
     * Receives the logged-in user's id and the entry Id on every like tap, whether it likes or
     * unlikes; the call does not say which.
     */
    OnLikeListener likeListener;
    public interface OnLikeListener {
        void OnLike(String userId,String Id);
    }


    public void setLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void removeLikeListener() {
        this.likeListener = null;
    }

    /**
     * Receives the logged-in user's id and the entry Id when the like count is tapped.
     */
    OnLikedListListener likedListListener;
    public interface OnLikedListListener {
        void OnLikedList(String userId,String Id);
    }


    public void setLikedListListener(OnLikedListListener likedListListener) {
        this.likedListListener = likedListListener;
    }

    public void removeLikedListListener() {
        this.likedListListener = null;
    }

    /**
     * Holds the footer's progress bar, looked up by id once per inflated view.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
