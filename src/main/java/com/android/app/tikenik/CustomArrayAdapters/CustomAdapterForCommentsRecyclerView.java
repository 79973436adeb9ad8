/*
 * Lays out a question-and-answer screen as a single list: position 0 is a header, positions 1 to
 * list.size() are comment rows, and the last position is a progress row. The header shows the
 * activity, its question, and an answer box whose submit button calls back into the hosting
 * Activity_QuestionAnswer_Detail. Each comment row reads its answer text from the JSON in
 * ActivityHistory.AdditionalData. Binding the last row raises OnLoadMoreListener once. The
 * isLoading flag then stays set until the caller updates the list and calls notifyDataChanged.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Activities.Activity_QuestionAnswer_Detail;
import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.Models.ActivityHistory;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.Activity_QuestionAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.R;
import com.android.app.tikenik.Utilities.CalendarTool;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomAdapterForCommentsRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for comment rows; the header and loading types are declared further down as 1 and
     * 3, and getItemViewType picks among the three.
     */
    private static final int TYPE_ITEM = 2;
    /**
     * When true, binding the last row hides its spinner instead of showing it; the owner sets it
     * once no further pages will come.
     */
    public boolean loadingCompeleted = false;
    public ActivityItem activity;
    public ArrayList<ActivityHistory> list;
    public MyViewHolder holder;
    public ArrayList<Activity_QuestionAnswer> mainList;
    public User user;
    public Activity_QuestionAnswer activity_QuestionAnswer;
    public String referFather = "";
    OnLoadMoreListener loadMoreListener;
    /**
     * isLoading blocks repeated load-more calls while a page is being fetched, and
     * isMoreDataAvailable, set through setMoreDataAvailable, stops them for good.
     */
    boolean isLoading = false, isMoreDataAvailable = true;
    OnReportListener reportListener;
    private Context mContext;

    /**
     * The list is kept by reference, so rows appended to it by the caller appear after
     * notifyDataChanged.
     */
    public CustomAdapterForCommentsRecyclerView(Context mContext, User user, ActivityItem activity, ArrayList<ActivityHistory> list) {
        super();
        mainList = new ArrayList<Activity_QuestionAnswer>();
        this.mContext = mContext;
        this.list = list;
        this.activity = activity;
        this.user = user;
        inflater = LayoutInflater.from(this.mContext);
        // Parses each history entry's JSON payload into mainList, skipping entries whose payload
        // yields no object, so mainList can be shorter than list.
        for (int j = 0; j < this.list.size(); j++) {
            Activity_QuestionAnswer model = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(this.list.get(j).AdditionalData, Activity_QuestionAnswer.class);
            if (model != null) {
                mainList.add(model);
            }
        }
    }

    /**
     * Inflates the header layout for the header view type, the comment layout for the item view type
     * and the progress layout for the loading view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types come from getItemViewType, so any other value can only come from a
        // mismatch there and ends in the exception below.
        if (viewType == TYPE_Header) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activityy_question_answer_detail_header, parent, false);
            return new MyHeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activityy_question_answer_comment, parent, false);
            return new MyViewHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.fragment_new_campaign_detail_progress, parent, false);

            return new ProgressViewHolder(view);
        }
        throw new RuntimeException("No match for " + viewType + ".");
    }

    /**
     * Below we override the method onBindViewHolder
     * which is used to bind the data to the view holders.
     * The data is set to the header, the items and the progress row.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyHeaderViewHolder) {
            final MyHeaderViewHolder mi = (MyHeaderViewHolder) holder;
            // The answer box scrolls inside the header, capped at ten visible lines, rather than
            // growing the header without limit.
            mi.answer.setScroller(new Scroller(mContext));
            mi.answer.setMaxLines(10);
            mi.answer.setVerticalScrollBarEnabled(true);
            mi.answer.setMovementMethod(new ScrollingMovementMethod());
            mi.answer.setSelectAllOnFocus(true);
            // A long press copies the whole answer to the clipboard and consumes the event by
            // returning true.
            mi.answer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mi.answer.clearFocus();
                    mi.answer.requestFocus();
                    // Below Honeycomb only the older text ClipboardManager exists; newer devices
                    // get a ClipData labelled with the activity name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) mContext
                                .getSystemService(mContext.CLIPBOARD_SERVICE);
                        clipboard.setText(mi.answer.getText().toString());
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext
                                .getSystemService(mContext.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(activity.getActivityName(),
                                mi.answer.getText().toString());
                        clipboard.setPrimaryClip(clip);
                    }
                    return true;
                }
            });
            mi.content.getSettings().setJavaScriptEnabled(false);
            mi.content.setInitialScale(0);
            mi.content.getSettings().setLoadWithOverviewMode(true);
            String mimeType = "text/html";
            String encoding = "UTF-8";
            // Wraps the activity's HTML in a page that loads a bundled asset font and lays text
            // out right-to-left and justified; the tail on the next line closes the div, body and
            // html tags opened here.
            String css = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")}" +
                    "body {font-family: MyFont;font-size: medium;text-align: justify;}" +
                    "</style></head><body><div style=\"direction:rtl\">";
            String htmlString = css + activity.getActivityContent() + "</div></body></html>";
            mi.content.loadDataWithBaseURL(null, htmlString, mimeType, encoding, null);
            mi.ActivityName.setText(activity.getActivityName());
            // A score of 0 hides the score box. Any other value is shown with a fixed suffix, so
            // 20 becomes "20 " followed by that suffix.
            if (activity.getActivityScore() == 0) {
                mi.scoreRl.setVisibility(View.GONE);
            } else {
                mi.scoreRl.setVisibility(View.VISIBLE);
                mi.Score.setText(String.valueOf(activity.getActivityScore() + " نیکوین"));
            }
            mi.Desc.setText(activity.getActivityDescription());
            // Uses the first linked campaign's name when there is one, otherwise the activity's
            // own campaignName field.
            if (activity.campaigns.size() > 0) {
                mi.campaignName.setText(activity.campaigns.get(0).getCampaignName());
            } else {
                mi.campaignName.setText(activity.campaignName);
            }
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + activity.getActivityImage()).placeholder(R.drawable.logo2_blackwhite1).into(mi.ActivityPic);
            // Only the first sponsor's logo is loaded, scaled to 50 by 50; without sponsors the
            // view keeps its space but is hidden.
            if (activity.isHasSponsers()) {
                Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + activity.getSponsers().get(0).getBusinessLogo()).placeholder(R.drawable.logo2_blackwhite1).resize(50, 50).into(mi.SponserLogo);
            } else {
                mi.SponserLogo.setVisibility(View.INVISIBLE);
            }
            String strObjQuestion = activity.AdditionalData;
            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // A null or empty payload leaves the question blank without calling Gson; otherwise
            // the parsed object is stored in the shared activity_QuestionAnswer field, which
            // comment rows also overwrite.
            if (strObjQuestion == null || strObjQuestion.equals("")) {
                mi.question.setText("");
            } else {
                activity_QuestionAnswer = gson.fromJson(strObjQuestion, Activity_QuestionAnswer.class);
                mi.question.setText(activity_QuestionAnswer.Question);
            }
            mi.tikRl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Whitespace-only answers are rejected with a toast. A non-empty answer is
                    // sent only when a user is present, and mContext must be an
                    // Activity_QuestionAnswer_Detail for the casts below; assignAsnwer runs before
                    // activityStatus.
                    if (mi.answer.getText().toString().trim().length() == 0) {
                        Toast.makeText(mContext, "پاسخ شما خالی است ", Toast.LENGTH_SHORT).show();
                    } else {
                        if (user != null) {

                            ((Activity_QuestionAnswer_Detail) mContext).assignAsnwer(mi.answer.getText().toString());
                            ((Activity_QuestionAnswer_Detail) mContext).activityStatus(activity.ActivityId, user.userId);
                        }
                    }
                }
            });
        } else if (holder instanceof MyViewHolder) {

            final MyViewHolder mi = (MyViewHolder) holder;
            // Comment rows start at position 1, so position - 1 indexes list; with three comments,
            // positions 1 to 3 map to indices 0 to 2.
            mi.userName.setText(list.get(position - 1).userName);

            String strObjAnswer = this.list.get(position - 1).AdditionalData;

            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            if (strObjAnswer == null || strObjAnswer.equals("")) {
                mi.userComment.setText("");
            } else {
                // The answer text comes from the entry's JSON payload, and a missing payload shows
                // an empty comment.
                activity_QuestionAnswer = gson.fromJson(strObjAnswer, Activity_QuestionAnswer.class);
                mi.userComment.setText(activity_QuestionAnswer.Answer);
                mi.userComment.requestFocus();
            }

            // Calendar.MONTH is zero-based, hence the + 1 before conversion by CalendarTool. When
            // the date is null the date view is cleared.
            if (list.get(position - 1).CheckInDateTime != null) {
                Calendar calDate = Calendar.getInstance();
                calDate.setTime(list.get(position - 1).CheckInDateTime);
                // Example: a check-in on 5 March reads MONTH as 2, so CalendarTool gets (year, 3,
                // 5) and formats it as an Iranian date.
                int month = calDate.get(Calendar.MONTH) + 1;
                int day = calDate.get(Calendar.DAY_OF_MONTH);
                int year = calDate.get(Calendar.YEAR);
                CalendarTool ct = new CalendarTool(year, month, day);
                mi.date.setText(ct.getIranianDate());
            } else {
                mi.date.setText("");
            }
            if (list.get(position - 1).userImg != null && !list.get(position - 1).userImg.equals(""))
                Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position - 1).userImg).placeholder(R.drawable.logo2_blackwhite1).transform(new CircleTransform()).into(mi.userImg);
            else {
                // Cancelling first stops an image request still running for a recycled row from
                // replacing the default icon set next.
                Picasso.with(mContext).cancelRequest(mi.userImg);
                mi.userImg.setImageResource(R.drawable.user); // set the image
            }
        } else if (holder instanceof ProgressViewHolder) {
            // The progress row shows an indeterminate spinner until loadingCompeleted is set.
            if (loadingCompeleted) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            } else {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }
        // Fires once the last position is bound, which is the progress row. With three comments
        // the count is 5, so binding position 4 sets isLoading and asks for more.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Exactly one header row, always at position 0.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * With N comments the progress row sits at position N + 1, the last index given by
     * getItemCount.
     */
    private boolean isPositionProgress(int position) {
        return position >= list.size() + 1;
    }

    /**
     * Checks header first, then progress, and treats everything between them as a comment row.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_Header;
        else if (isPositionProgress(position))
            return TYPE_LOADING;
        return TYPE_ITEM;
    }

    /**
     * Adds two to the comment count for the header and progress rows, so an empty list still shows
     * both.
     */
    @Override
    public int getItemCount() {
        return list.size() + 2;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * With the listener cleared, reaching the end no longer requests data, but isLoading may stay
     * set until notifyDataChanged.
     */
    public void removeLoadMoreListener() {
        this.loadMoreListener = null;
    }

    public void setReportListener(OnReportListener reportListener) {
        this.reportListener = reportListener;
    }

    public void removeReportListener() {
        this.reportListener = null;
    }

    private LayoutInflater inflater;

    /**
     * The ViewHolder class to set the data to the view elements of a comment row
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView userName;

        TextView userComment;

        ImageView userImg;

        TextView date;


        /**
         * Looks up the comment row's name, text, avatar and date views once, so binding does not
         * search the layout again.
         */
        public MyViewHolder(View item) {
            super(item);
            userName = (TextView) item.findViewById(R.id.profile_username);
            userComment = (TextView) item.findViewById(R.id.userComment);
            userImg = (ImageView) item.findViewById(R.id.userIcon);
            date = (TextView) item.findViewById(R.id.date);
        }
    }

    /**
     * This is the ViewHolder class for the header cell in the RecyclerView.
     */
    public class MyHeaderViewHolder extends RecyclerView.ViewHolder {

        RecyclerView commentsRV;

        ImageView back;
        ImageView SponserLogo;

        ImageView share;

        TextView ActivityName;

        ImageView ActivityPic;

        TextView Desc;

        TextView Score;

        WebView content;

        TextView question;

        EditText answer;

        TextView campaignName;

        RelativeLayout tikRl;

        RelativeLayout scoreRl;

        /**
         * Caches the header's views. back, share and commentsRV are never assigned a listener or
         * value in this adapter's binding.
         */
        public MyHeaderViewHolder(View item) {

            super(item);

            ActivityPic = (ImageView) item.findViewById(R.id.campaignPic);
            ActivityName = (TextView) item.findViewById(R.id.name1);
            SponserLogo = (ImageView) item.findViewById(R.id.sponserLogo);
            Score = (TextView) item.findViewById(R.id.sum);
            Desc = (TextView) item.findViewById(R.id.text);
            campaignName = (TextView) item.findViewById(R.id.campaignType);
            question = (TextView) item.findViewById(R.id.question);
            answer = (EditText) item.findViewById(R.id.answer);
            tikRl = (RelativeLayout) item.findViewById(R.id.tikRl);
            back = (ImageView) item.findViewById(R.id.back);
            share = (ImageView) item.findViewById(R.id.share);
            content = (WebView) item.findViewById(R.id.choose);
            scoreRl = (RelativeLayout) item.findViewById(R.id.scoreRl);

        }
    }

    /**
     * Holds the spinner of the trailing row, which onBindViewHolder shows or hides from
     * loadingCompeleted.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }


    /**
     * Type constants matched by both getItemViewType and onCreateViewHolder; TYPE_Header is 1,
     * TYPE_ITEM is 2 and TYPE_LOADING is 3.
     */
    public static final int TYPE_LOADING = 3;
    public static final int TYPE_Header = 1;

    /**
     * Raised at most once per page, from onBindViewHolder, when the last row is bound and more
     * data is available.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnReportListener {
        void OnReport(String str);
    }
}
