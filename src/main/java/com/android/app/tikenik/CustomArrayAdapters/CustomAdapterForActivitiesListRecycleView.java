/*
 * Builds the activities page as one vertical RecyclerView: fixed header rows come first, then one
 * row per ActivitiesListRow. Position 0 holds a ViewPager slideshow of temporary campaigns,
 * position 1 a horizontal list of all campaigns, and position 2 a horizontal groups list, but only
 * when the group list is non-empty; every later position is an activity-group row. The header
 * count is kept in prioeritems, set in the constructor and again in getItemCount, and
 * onBindViewHolder subtracts it from the adapter position to index the activity list. Each bind
 * creates fresh nested adapters and layout managers for the row it fills.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.app.tikenik.ActivitiesListByGroup;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.GroupsList;
import com.android.app.tikenik.Models.ActivitiesListRow;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.EngageInActivitiesData;
import com.android.app.tikenik.Models.GroupItem;
import com.android.app.tikenik.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class CustomAdapterForActivitiesListRecycleView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Activity-group rows; adapter position p reads list index p - prioeritems.
     */
    public ArrayList<ActivitiesListRow> list;
    private LayoutInflater inflater;
    public MyViewHolder holder;
    private Context mContext;
    public int[] colorPallete;
    public String colorPalleteStr;
    public SharedPreferences prefs;
    public ArrayList<Campaign> tempCampaignsArrayList;
    public ArrayList<Campaign> allCampaignsArrayList;
    public ArrayList<GroupItem> groupItemList;
    int prioeritems = 3;


    // prioeritems is the number of "prioritized" header items at the start of the list
    // (3 with the group row, 2 without it).
    // its like adding a header to your listview

    private static final int TEMP_CAMPAIGNS = 0;
    /**
     * TEMP_CAMPAIGNS and ALL_CAMPAIGNS are both view-type codes and the fixed adapter positions (0
     * and 1) of their headers, which isPositionTempCampaign and isPositionAllCampaign compare
     * against.
     */
    public static final int ALL_CAMPAIGNS = 1;

    /**
     * TYPE_ITEM and TYPE_GROUP are only view-type codes; the group header's position is the
     * literal 2 in isPositionGroup.
     */
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_GROUP = 3;




    /**
     * Keeps the four lists held by the data object; groupItemList must be non-null because isEmpty
     * is called on it here, in getItemCount and during binding.
     */
    public CustomAdapterForActivitiesListRecycleView(Context context, EngageInActivitiesData engageInActivitiesData) {

        this.mContext = context;
        this.list = engageInActivitiesData.OrderedActivitiesList;
        this.allCampaignsArrayList = engageInActivitiesData.AllCampaigns;
        this.tempCampaignsArrayList = engageInActivitiesData.TempCampaigns;
        this.groupItemList = engageInActivitiesData.GroupsList;

        inflater = LayoutInflater.from(mContext);

        // Two headers without groups, three with them.
        if(groupItemList.isEmpty()){
            prioeritems = 2;
        }else{
            prioeritems = 3;
        }

    }


    @Override
    public int getItemViewType(int position) {

        // Checks run in order: 0 gives temp campaigns, 1 gives all campaigns, 2 gives the group
        // header if groups exist, and anything else is an activity row. Example: with no groups,
        // position 2 is TYPE_ITEM and maps to list index 0; with groups, position 3 maps to index
        // 0.
        return isPositionTempCampaign(position) ? TEMP_CAMPAIGNS :isPositionAllCampaign(position) ? ALL_CAMPAIGNS :isPositionGroup(position)?TYPE_GROUP:TYPE_ITEM;
    }

    private boolean isPositionTempCampaign(int position) {
        return position == TEMP_CAMPAIGNS;
    }


    private boolean isPositionGroup(int position) {
        // Without groups, position 2 fails this test and falls through to TYPE_ITEM.
        return position == 2 && !groupItemList.isEmpty();
    }


    private boolean isPositionAllCampaign(int position) {
        return position == ALL_CAMPAIGNS;
    }

    /**
     * Inflates the layout matching the view type; getItemViewType only yields these four codes, so
     * the exception branch is not reached through it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TEMP_CAMPAIGNS) {
            View view = inflater.inflate(R.layout.fragment_engage_inactivities_tempcampaignslist, parent, false);
            return new TempCampaignHolder(view);
        } else if (viewType == ALL_CAMPAIGNS) {
            View view = inflater.inflate(R.layout.fragment_engage_inactivities_allcampaignslist, parent, false);
            return new AllCampaignHolder(view);
        } else if (viewType == TYPE_GROUP) {
            View view = inflater.inflate(R.layout.fragment_engage_inactivities_grouplist, parent, false);
            return new GroupHolder(view);
        } else if (viewType == TYPE_ITEM) {

            View view = inflater.inflate(R.layout.activities_list_row_recycler, parent, false);
            return new MyViewHolder(view);
        } else {
            throw new RuntimeException("No match for " + viewType + ".");
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof CustomAdapterForActivitiesListRecycleView.MyViewHolder) {

            MyViewHolder holder1 = (MyViewHolder)holder;

            // Converts the adapter position to a list index, e.g. with three headers position 5
            // reads list element 2.
            holder1.activityName.setText(list.get(position - prioeritems).ActivityGroupNameFa);

            // Visibility is reset first because a recycled holder may have been hidden by an
            // earlier bind that had no icon.
            holder1.groupIcon.setVisibility(View.VISIBLE);
            // The icon path is relative and is appended to the server address string; a null or
            // empty path hides the image view instead.
            if (list.get(position - prioeritems).ActivityGroupIcon != null && !list.get(position - prioeritems).ActivityGroupIcon.equals(""))
                Picasso.with(mContext)
                        .load(mContext.getString(R.string.myServerAddress)+list.get(position - prioeritems).ActivityGroupIcon)
                        .resize(100, 100)
                        .into(holder1.groupIcon,new Callback() {
                            // Tints the loaded drawable gray with SRC_ATOP, so the color fills
                            // only the icon's opaque pixels.
                            @Override
                            public void onSuccess() {
                                ((MyViewHolder)holder).groupIcon.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.arianGray), PorterDuff.Mode.SRC_ATOP);
                            }

                            // A failed load leaves the view as Picasso left it.
                            @Override
                            public void onError() {

                            }
                        });
            else
                holder1.groupIcon.setVisibility(View.GONE);

            // Horizontal nested list with reversed layout, so its first item sits at the far end.
            CustomLinearLayoutManager CustomLayoutManager = new CustomLinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
            CustomLayoutManager.setReverseLayout(true);
            // The nested adapter is rebuilt on each bind from this row's activities.
            CustomArrayAdapterForActivitiesListRowRecycler customArrayAdapterForActivitiesListRowRecycler = new CustomArrayAdapterForActivitiesListRowRecycler(mContext,list.get(position - prioeritems).activities);
            holder1.activitieslistRow.setAdapter(customArrayAdapterForActivitiesListRowRecycler);
            holder1.activitieslistRow.setLayoutManager(CustomLayoutManager);



            // Opens ActivitiesListByGroup with the row's group and the activities navigation tab
            // id as extras.
            holder1.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext,ActivitiesListByGroup.class);
                    intent.putExtra("group",list.get(position - prioeritems).activityGroup);
                    intent.putExtra("tab", R.id.navigation_activities);
                    mContext.startActivity(intent);

                }
            });

        } else if (holder instanceof CustomAdapterForActivitiesListRecycleView.TempCampaignHolder) {
            // Without temporary campaigns the slideshow container is hidden and no pager adapter
            // is set.
            if (tempCampaignsArrayList.size() > 0) {
                TempCampaignIntroSlideShowAdapter tempCampaignIntroSlideShowAdapter = new TempCampaignIntroSlideShowAdapter(mContext,tempCampaignsArrayList);
                ((TempCampaignHolder)holder).mViewPager.setAdapter(tempCampaignIntroSlideShowAdapter);
                ((TempCampaignHolder)holder).indicator.setViewPager(((TempCampaignHolder)holder).mViewPager);

            }else
                ((TempCampaignHolder)holder).mytempCampaigns.setVisibility(View.GONE);

        } else if (holder instanceof CustomAdapterForActivitiesListRecycleView.AllCampaignHolder) {

            // Nested horizontal list of all campaigns, with a new layout manager and adapter on
            // each bind.
            CustomLinearLayoutManager CustomLayoutManager = new CustomLinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,true);
            CustomAdapterForEngagePageAllCampaignsList customAdapterForEngagePageAllCampaignsList = new CustomAdapterForEngagePageAllCampaignsList(mContext,allCampaignsArrayList);
            ((AllCampaignHolder)holder).allCampaignsList.setLayoutManager(CustomLayoutManager);
            ((AllCampaignHolder)holder).allCampaignsList.setAdapter(customAdapterForEngagePageAllCampaignsList);
        } else if (holder instanceof CustomAdapterForActivitiesListRecycleView.GroupHolder) {

            // Emptiness is checked again at bind time; the visible branch sets VISIBLE explicitly
            // because a recycled holder may have been hidden.
            if (groupItemList.isEmpty()) {
                ((GroupHolder) holder).rl.setVisibility(View.GONE);
            } else {
                ((GroupHolder) holder).rl.setVisibility(View.VISIBLE);
                CustomLinearLayoutManager CustomLayoutManager = new CustomLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true);
                CustomAdapterForEngagePageGroupsList customAdapterForEngagePageGroupsList = new CustomAdapterForEngagePageGroupsList(mContext, groupItemList);

                ((GroupHolder) holder).groupList.setLayoutManager(CustomLayoutManager);
                ((GroupHolder) holder).groupList.setAdapter(customAdapterForEngagePageGroupsList);


                ((GroupHolder) holder).showgroups.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the full groups screen with no extras.
                        Intent intent = new Intent(mContext, GroupsList.class);
                        mContext.startActivity(intent);

                    }
                });

            }
        }
    }
    /**
     * Total is activity rows plus headers, e.g. 4 rows with groups gives 7 and without gives 6.
     * prioeritems is rewritten here so the index offset follows the current state of the group
     * list.
     */
    @Override
    public int getItemCount() {
        int headerRows, activityRows;
        if(groupItemList.isEmpty()){
            prioeritems = 2;
            headerRows = 2;
            activityRows= list.size();

        }else{
            prioeritems = 3;
            headerRows = 3;
            activityRows= list.size();

        }

        return  activityRows + headerRows;
    }


    /**
     * Views of one activity-group row: title, group icon, nested activities list and the "more"
     * button.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView activityName;
        ImageView groupIcon;
        RecyclerView activitieslistRow;
        RelativeLayout more;

        public MyViewHolder(final View itemView) {
            super(itemView);

            activityName = (TextView)itemView.findViewById(R.id.name1);
            groupIcon = (ImageView)itemView.findViewById(R.id.groupImg);
            activitieslistRow = (RecyclerView)itemView.findViewById(R.id.ActivitiesListRowRV);
            more = (RelativeLayout)itemView.findViewById(R.id.showCampaigns);

        }
    }

    /**
     * mytempCampaigns is the container hidden when there are no temporary campaigns.
     */
    public class TempCampaignHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mytempCampaigns;
        public ViewPager mViewPager;
        public CirclePageIndicator indicator ;

        public TempCampaignHolder(View itemView) {
            super(itemView);
            mytempCampaigns = (RelativeLayout) itemView.findViewById(R.id.TempcampaignRL);
            mViewPager = (ViewPager) itemView.findViewById(R.id.introPager);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.IntroIndicator);

        }
    }
    /**
     * Holds the nested horizontal RecyclerView of all campaigns.
     */
    public class AllCampaignHolder extends RecyclerView.ViewHolder {
        public RecyclerView allCampaignsList;


        public AllCampaignHolder(View itemView) {
            super(itemView);
            allCampaignsList = (RecyclerView) itemView.findViewById(R.id.campaignsListSlideRV);

        }
    }

    /**
     * rl is the row container toggled by group-list emptiness; showgroups opens the groups screen.
     */
    public class GroupHolder extends RecyclerView.ViewHolder {
        public RecyclerView groupList;
        public RelativeLayout showgroups;
        public RelativeLayout rl;
        public GroupHolder(View itemView) {
            super(itemView);
            groupList = (RecyclerView) itemView.findViewById(R.id.GroupsListRowRV);
            showgroups= (RelativeLayout) itemView.findViewById(R.id.showGroups);
            rl= (RelativeLayout) itemView.findViewById(R.id.rl);

        }
    }

}
