/*
 * Feeds a RecyclerView whose first row is a profile header and whose other rows are activity
 * groups from a NewHomePageData. getItemViewType marks position 0 as the header, and
 * onCreateViewHolder inflates a Header or a MyViewHolder to match. onBindViewHolder then fills
 * either the user's score, level progress and badges or one group tile, subtracting one from the
 * position to index the group list. The constructor reads a JSON color palette from
 * SharedPreferences, and group tiles are later tinted from it by position. Clicks open dialogs,
 * the profile fragment, the leaderboard, the profile editor or a group's activity list through the
 * Context, which the header's login buttons cast to MainActivity.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.ActivitiesListByGroup;
import com.android.app.tikenik.Activity_LeaderBoard;
import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.CustomViews.CustomDescDialog;
import com.android.app.tikenik.LoginRegister.Activity_NewEditProfileData;
import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.Models.ActivityGroup;
import com.android.app.tikenik.Models.NewHomePageData;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.UserBadge;
import com.android.app.tikenik.ProfileFragment;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterForActivitiesGroupRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used as a plain Context for inflating, loading images and starting activities, and in click
     * handlers cast to AppCompatActivity and MainActivity.
     */
    private Context mContext;
    public ArrayList<ActivityGroup> list;
    public NewHomePageData newHomePageData;
    private LayoutInflater inflater;
    public User user;
    public boolean isLoggedIn;
    /**
     * Adapter-level flag read and flipped by both the level story and the arrow icon listeners, so
     * tapping either one toggles the same expanded state.
     */
    public boolean isDescExpanded =false;
    /**
     * Reassigned on each login or register click; each click begins and commits its own
     * transaction.
     */
    public FragmentTransaction ft;

    public String colorPalleteStr;
    /**
     * Parsed from colorPalleteStr; its entries are passed to getColor, so they are color resource
     * ids. It stays null when no palette string is saved, and every tinting step checks for that.
     */
    public int[] colorPallete;
    public SharedPreferences prefs;
    public MyViewHolder holder;
    /**
     * Returned by getItemViewType for position 0 only; every other position gets TYPE_ITEM.
     */
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;

    /**
     * newHomePageData and its activityGroups list must be non-null, because the list's size is
     * read by getItemCount. isLoggedIn decides which header section is shown.
     */
    public CustomAdapterForActivitiesGroupRecyclerView(Context mContext, NewHomePageData newHomePageData,boolean isLoggedIn) {
        this.mContext = mContext;
        // list is the same object as newHomePageData.activityGroups, not a copy made here.
        this.list = newHomePageData.activityGroups;
        this.newHomePageData = newHomePageData;
        this.inflater = LayoutInflater.from(mContext);
        this.isLoggedIn =isLoggedIn;
        // The same private "MyPref" file that the header bind later writes the user JSON into.
        prefs = mContext.getSharedPreferences(
                "MyPref", Context.MODE_PRIVATE);
        this.colorPalleteStr= prefs.getString("colorPalleteStr", "");

        // An empty string is the default when the key is absent, so the palette is only parsed
        // when something was stored; the stored text is read as a JSON integer array.
        if(!colorPalleteStr.equals("")) {
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();

            // Gson throws if the stored text is not a valid JSON array of integers, and that
            // exception would come out of this constructor.
            colorPallete = gson.fromJson(colorPalleteStr,int[].class);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type throws, but getItemViewType only ever returns these two constants.
        if (viewType == TYPE_HEADER) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_homepage_newversion_header, parent, false);
            return new Header(view);
        }else if (viewType == TYPE_ITEM) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_activitygroup_list_item, parent, false);
            return new MyViewHolder(view);
        }
        throw new RuntimeException("No match for " + viewType + ".");
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, so row 1 shows group 0, row 2 shows group 1, and so on.
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof Header){
             // Switches between the logged-in section with badges and the logged-out section with
             // the login and register buttons; the listeners below are attached in both cases.
             if(isLoggedIn){
                 ((Header) holder).afterLoginRL.setVisibility(View.VISIBLE);
                 ((Header) holder).badgeRL.setVisibility(View.VISIBLE);
                 ((Header) holder).beforeLoginRL.setVisibility(View.GONE);
             }else{
                 ((Header) holder).afterLoginRL.setVisibility(View.GONE);
                 ((Header) holder).badgeRL.setVisibility(View.GONE);
                 ((Header) holder).beforeLoginRL.setVisibility(View.VISIBLE);
             }
            ((Header) holder).login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) mContext)
                            .navigation
                            .setSelectedItemId(R.id.navigation_profile);
                    // Replaces whatever fills your_placeholder with a new ProfileFragment and adds
                    // it to the back stack so Back returns here; the tab is selected first so the
                    // bottom bar matches the shown fragment.
                    ft =((AppCompatActivity)mContext).getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.your_placeholder, new ProfileFragment());
                    ft.addToBackStack(null);
                    ft.commit();

                }
            });
            ((Header) holder).register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) mContext)
                            .navigation
                            .setSelectedItemId(R.id.navigation_profile);
                    // Register does the same as login, so both buttons lead to the same profile
                    // screen.
                    ft =((AppCompatActivity)mContext).getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.your_placeholder, new ProfileFragment());
                    ft.addToBackStack(null);
                    ft.commit();

                }
            });


            // Everything from here up to the saved user JSON runs only for a logged-in user who is
            // present in the payload.
            if(isLoggedIn && newHomePageData.user!=null){
            ((Header) holder).userPelleNikoin.setText( String.valueOf((int)newHomePageData.user.getUserFinalScore()));
            // Example: a userSakoo of 1500 shows "1000+", while 1000 shows "1000".
            if(newHomePageData.user.userSakoo>1000){
                ((Header) holder).sakooNum.setText("1000+"); // to show an amount more instead of very big numbers

            }else{
                ((Header) holder).sakooNum.setText( String.valueOf(newHomePageData.user.userSakoo));

            }
            // Scores of 10000 or more show in thousands with a K. The int cast applies before the
            // division, so the result is whole: 12345 becomes 12 and shows "12K", while 9999 shows
            // "9999".
            if(newHomePageData.user.getUserFinalScore()>=10000)
                ((Header) holder).nikoinNum.setText( String.valueOf((int)newHomePageData.user.getUserFinalScore()/1000)+"K");
            else
                ((Header) holder).nikoinNum.setText( String.valueOf((int)newHomePageData.user.getUserFinalScore()));

            ((Header) holder).sakooNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // sakooNum and sakoo open the same text, so tapping either the number or its
                    // label explains that figure.
                    new CustomDescDialog().showDialog(mContext,"میتونی با به دست آوردن نیکوین بیشتر و نشان های بیشتر جزو بهترین های سکوی نیکی باشی :)" );

                }
            });
            ((Header) holder).sakoo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CustomDescDialog().showDialog(mContext,"میتونی با به دست آوردن نیکوین بیشتر و نشان های بیشتر جزو بهترین های سکوی نیکی باشی :)" );

                }
            });
            ((Header) holder).nikoinNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As with sakoo, the number and its label share one explanation dialog.
                    new CustomDescDialog().showDialog(mContext,"نیکوین یا همون سکه نیک واحد پول نیست و واحد حال خوبه! هرچقدر توی فعالیت های مختلف بیشتر مشارکت کنی نیکوین بیشتری به دست میاری و انواع نشان میگیری و میری پله بالاتر :)" );

                }
            });
            ((Header) holder).nikoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CustomDescDialog().showDialog(mContext,"نیکوین یا همون سکه نیک واحد پول نیست و واحد حال خوبه! هرچقدر توی فعالیت های مختلف بیشتر مشارکت کنی نیکوین بیشتری به دست میاری و انواع نشان میگیری و میری پله بالاتر :)" );

                }
            });

            // Without a level only levelNum is set, to "0"; the level name, story, badge image and
            // progress bar keep what the layout holds.
            if(newHomePageData.user.userLevel !=null){
                ((Header) holder).levelNum.setText( String.valueOf(newHomePageData.user.userLevel.getLevelNum()));
                ((Header) holder).levelName.setText( String.valueOf(newHomePageData.user.userLevel.getLevelName()));
                // The image is only requested for a non-empty relative path, which is appended to
                // the server address string resource; otherwise levelBadge keeps its layout image.
                if (newHomePageData.user.userLevel.getLevelMainImageUrl() !=null && !newHomePageData.user.userLevel.getLevelMainImageUrl().equals("")) {

                    Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress)+newHomePageData.user.userLevel.getLevelMainImageUrl())
                            .placeholder(R.drawable.logo2_blackwhite1)
                            .transform(new CircleTransform())
                            .into(((Header) holder).levelBadge);

                }

                ((Header) holder).levelBadge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CustomDescDialog().showDialog(mContext,"هر چقدر بیشتر مشارکت کنی و نیکوین بیشتری به دست بیاری میری پله بالاتر و گیاهت جوونه میزنه و میوه میده. پس منتظر چی هستی؟" );

                    }
                });
                ((Header) holder).levelStory.setText(newHomePageData.user.userLevel.getLevelStory());
                ((Header) holder).levelNikoin.setText( String.valueOf(newHomePageData.user.userLevel.getMaxNicoinNum()));
                ((Header) holder).levelNikoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog text embeds the level's max nicoin number, read when the view
                        // is tapped.
                        new CustomDescDialog().showDialog(mContext,"برای گذر از این پله باید "+String.valueOf(newHomePageData.user.userLevel.getMaxNicoinNum())+" نیکوین به دست بیاری!" );

                    }
                });
                ((Header) holder).levelStory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Collapsed means one line with the down arrow; expanded removes the line
                        // limit and shows the up arrow.
                        if(isDescExpanded){
                            ((Header) holder).levelStory.setMaxLines(1);
                            isDescExpanded = false;
                            ((Header) holder).moreDesc.setImageResource(R.drawable.arrow_down);
                        }
                        else{
                            ((Header) holder).levelStory.setMaxLines(Integer.MAX_VALUE);
                            isDescExpanded = true;
                            ((Header) holder).moreDesc.setImageResource(R.drawable.up_arrow);

                        }

                    }
                });
                ((Header) holder).moreDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(isDescExpanded){
                            ((Header) holder).levelStory.setMaxLines(1);
                            isDescExpanded = false;
                            ((Header) holder).moreDesc.setImageResource(R.drawable.arrow_down);
                        }
                        else{
                            ((Header) holder).levelStory.setMaxLines(Integer.MAX_VALUE);
                            isDescExpanded = true;
                            ((Header) holder).moreDesc.setImageResource(R.drawable.up_arrow);

                        }

                    }
                });

                // The bar spans only the current level: with a min of 1000 and a max of 3000 its
                // max is 2000.
                int peleMaxVal = (int) (newHomePageData.user.userLevel.getMaxNicoinNum() - newHomePageData.user.userLevel.getMinNicoinNum());
                ((Header) holder).progressbar1.setMax(peleMaxVal);
                // A value of zero or below means the score has reached the level's upper bound,
                // which is treated as the last level and hides levelNikoin while keeping its
                // space.
                double needMoreNicoin= newHomePageData.user.userLevel.getMaxNicoinNum() - newHomePageData.user.getUserFinalScore();
                // Progress is the score above the level minimum: min 1000, max 3000 and score 1500
                // give progress 500 of 2000, with 1500 still needed.
                if(needMoreNicoin>0)
                {
                    // Example: a max of 40000 and a score of 24500 leave 15500, which shows as
                    // "15K", since the int cast applies before dividing by 1000; a gap of 1500
                    // shows "1500".
                    if(needMoreNicoin>=10000){

                        ((Header) holder).needNikoin.setText("برای رفتن به پله بعدی " + String.valueOf((int)needMoreNicoin/1000)+ "K نیکوین کم داری!");

                    }else{

                        ((Header) holder).needNikoin.setText("برای رفتن به پله بعدی " + String.valueOf((int)needMoreNicoin)+ " نیکوین کم داری!");

                    }

                    ((Header) holder).progressbar1.setProgress((int) (newHomePageData.user.getUserFinalScore() - newHomePageData.user.userLevel.getMinNicoinNum()));
                    ((Header) holder).levelNikoin.setVisibility(View.VISIBLE);
                }
                else{
                    ((Header) holder).needNikoin.setText("تبریک! شما در پله آخر هستید :)");

                    ((Header) holder).progressbar1.setProgress((int) (newHomePageData.user.getUserFinalScore() - newHomePageData.user.userLevel.getMinNicoinNum()));
                    ((Header) holder).levelNikoin.setVisibility(View.INVISIBLE);

                }

            }
            else {
                ((Header) holder).levelNum.setText( "0");
            }
            ((Header) holder).progressbar1.post(new Runnable() {
                public void run() {
                    // Posted so it runs after layout, when getWidth returns the real width instead
                    // of 0.
                    int width= ((Header) holder).progressbar1.getWidth();
                    // The float cast avoids integer division, which would give 0 for any partial
                    // progress.
                    float calc=((Header) holder).progressbar1.getProgress()/(float)((Header) holder).progressbar1.getMax();
                    // The bar is rotated 180 degrees in the Header constructor, so it fills from
                    // the right edge leftward, and the label is moved to where the fill ends.
                    // Example: width 400 with progress 500 of 2000 gives calc 0.25 and pos 300, so
                    // the label sits 300 pixels right of the bar's x.
                    float pos =width -calc*width;
                    float newX=((Header) holder).progressbar1.getX()+pos;
                    ((Header) holder).userPelleNikoin.setX(newX);
                    ((Header) holder).userPelleNikoin.setVisibility(View.VISIBLE);
                }
            });
            ((Header) holder).userName.setText( newHomePageData.user.getUserNickName());
            ((Header) holder).userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name, the phone and the photo each open the profile editing screen.
                    Intent i = new Intent(mContext ,Activity_NewEditProfileData.class);
                    mContext.startActivity(i);  

                }
            });
            ((Header) holder).userPhone.setText( newHomePageData.user.getUserPhone());
            ((Header) holder).userPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext ,Activity_NewEditProfileData.class);
                    mContext.startActivity(i);  

                }
            });

            // An empty UserImage path shows the default user drawable; otherwise the path is
            // appended to the server address and loaded, with the same drawable as placeholder.
            if (newHomePageData.user.UserImage.equals("")) {

                ((Header) holder).userImg.setImageResource(R.drawable.user);

            } else {

                Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress)+newHomePageData.user.UserImage)
                        .placeholder(R.drawable.user)
                        .transform(new CircleTransform())
                        .into(((Header) holder).userImg);
            }
                  
           ((Header) holder).userImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext ,Activity_NewEditProfileData.class);
                    mContext.startActivity(i);  

                }
            });



            // Each main badge is matched by its ImpactTypeEnum text to one of four fixed slots,
            // and unmatched values are skipped. The count label is only shown for counts above
            // one, so a donate badge with count 3 lights the donate slot and shows "x3", while a
            // count of 1 shows only the image. A null or empty list resets all four slots to dim
            // with hidden counts, as in the Header constructor.
            if(newHomePageData.user.userMainBadges !=null && newHomePageData.user.userMainBadges.size()>0){
                for (int i=0;i<newHomePageData.user.userMainBadges.size();i++){
                    UserBadge badge = newHomePageData.user.userMainBadges.get(i);
                    switch (badge.badge.ImpactTypeEnum) {
                        case "100.0": {// earth
                            ((Header) holder).earthBadge.setImageResource(R.drawable.earth_badge9);
                            if(badge.badgeCount>1){
                                ((Header) holder).earthBadgeCount.setVisibility(View.VISIBLE);
                                ((Header) holder).earthBadgeCount.setText("x"+ String.valueOf(badge.badgeCount));
                            }
                            break;

                        }
                        case "90.0": {// engage
                            ((Header) holder).engageBadge.setImageResource(R.drawable.engage_badge9);
                            if(badge.badgeCount>1){
                                ((Header) holder).engageBadgeCount.setVisibility(View.VISIBLE);
                                ((Header) holder).engageBadgeCount.setText("x"+ String.valueOf(badge.badgeCount));
                            }
                            break;

                        }
                        case "80.0": {// donate
                            ((Header) holder).donateBadge.setImageResource(R.drawable.donate_badge9);
                            if(badge.badgeCount>1){
                                ((Header) holder).donateBadgeCount.setVisibility(View.VISIBLE);
                                ((Header) holder).donateBadgeCount.setText("x"+ String.valueOf(badge.badgeCount));
                            }
                            break;

                        }
                        case "40.0": {// no car
                            ((Header) holder).noCarBadge.setImageResource(R.drawable.nocar_badge9);
                            if(badge.badgeCount>1){
                                ((Header) holder).noCarBadgeCount.setVisibility(View.VISIBLE);
                                ((Header) holder).noCarBadgeCount.setText("x"+ String.valueOf(badge.badgeCount));

                            }

                             break;

                        }
                    }
                }

            }else{
                ((Header) holder).noCarBadge.setImageResource(R.drawable.nocar_badge_dim);
                ((Header) holder).noCarBadgeCount.setVisibility(View.INVISIBLE);

                ((Header) holder).earthBadge.setImageResource(R.drawable.earth_badge_dim);
                ((Header) holder).earthBadgeCount.setVisibility(View.INVISIBLE);

                ((Header) holder).engageBadge.setImageResource(R.drawable.engage_badge_dim);
                ((Header) holder).engageBadgeCount.setVisibility(View.INVISIBLE);

                ((Header) holder).donateBadge.setImageResource(R.drawable.donate_badge_dim);
                ((Header) holder).donateBadgeCount.setVisibility(View.INVISIBLE);

            }

            ((Header) holder).noCarBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each badge slot explains its own award rule in a dialog, whether it is lit
                    // or dim.
                    new CustomDescDialog().showDialog(mContext,"به ازای هر 50 کیلومتر بدون خودرو (با فعالیت راه رفتن، دویدن یا دوچرخه سواری) نشان بدون خودرو رو دریافت میکنی :)" );

                }
            });
            ((Header) holder).earthBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CustomDescDialog().showDialog(mContext,"به ازای هر 50 کیلوگرم کاهش تولید دی اکسید کربن و زباله و مصرف آب نشان حامی زمین رو دریافت میکنی :)" );

                }
            });
            ((Header) holder).engageBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CustomDescDialog().showDialog(mContext,"به ازای هر 50 بار مشارکت در فعالیت های محتوایی نشان محتواگردی رو دریافت میکنی :)" );

                }
            });
            ((Header) holder).donateBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CustomDescDialog().showDialog(mContext,"به ازای هر 50 هزار تومان مشارکت در کمپین های نیکوکاری نشان نیکوکاری رو دریافت میکنی :)" );

                }
            });
            ((Header) holder).leaderBoardRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the leaderboard, passing the user from getUser() as the "user" extra.
                    Intent i = new Intent(mContext , Activity_LeaderBoard.class);
                    i.putExtra("user",newHomePageData.getUser());
                    mContext.startActivity(i);

                }
            });

            // Each header bind for a logged-in user stores that user as JSON under "userString" in
            // MyPref. serializeNulls writes null fields as explicit nulls, and apply saves in the
            // background.
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .create();

            editor.putString("userString",gson.toJson(newHomePageData.user));
            editor.apply();


            }

        }else if(holder instanceof MyViewHolder){
            ((MyViewHolder) holder).groupName.setText(list.get(position-1).PersianName);
            // The icon is resized to 100 by 100 pixels. Only on a successful load and only when a
            // palette exists is it tinted white with SRC_ATOP, which recolors its drawn pixels.
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress)+list.get(position-1).Icon)
                    .placeholder(R.drawable.logo2_blackwhite1)
                    .resize(100,100)
                    .into(((MyViewHolder) holder).groupIcon, new Callback() {
                        @Override
                        public void onSuccess() {
                        if(colorPallete != null){
                            ((MyViewHolder) holder).groupIcon.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                        }
                        @Override
                        public void onError() { }
                    });

            if(colorPallete != null){
                // Tile colors cycle through the palette by adapter position. With three colors,
                // positions 1, 2, 3 and 4 use indexes 1, 2, 0 and 1, so the first group uses index
                // 1 because the header takes position 0.
                int index=position%colorPallete.length;
                ((MyViewHolder) holder).mainRL.getBackground().setColorFilter(mContext.getResources().getColor(colorPallete[index]), PorterDuff.Mode.SRC_ATOP);
            }
            ((MyViewHolder) holder).mainRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ActivitiesListByGroup.class);
                    // position is the value captured when this row was bound, shifted by one for
                    // the header, and the group at that index is passed as the "group" extra.
                    intent.putExtra("group", list.get(position - 1));
                    intent.putExtra("tab", R.id.navigation_home);//to know comes from which tab
                    mContext.startActivity(intent);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // One more than the group count to make room for the header, so an empty list still shows
        // the header alone.
        return list.size()+1;
    }

    /**
     * Item row with the group name, the icon, and the clickable tile whose background gets the
     * palette tint.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView groupName;
        public ImageView groupIcon;
        public RelativeLayout mainRL;


        public MyViewHolder(View v) {
            super(v);
            groupName = (TextView) v.findViewById(R.id.groupName);
            groupIcon= (ImageView) v.findViewById(R.id.groupIcon);
            mainRL= (RelativeLayout) v.findViewById(R.id.mainRL);

        }
    }
    /**
     * Header row with the profile, level, progress and badge views; they are looked up once here
     * and reused on every bind.
     */
    public class Header extends RecyclerView.ViewHolder{
        public ImageView userImg , noCarBadge ,earthBadge,engageBadge,donateBadge,moreDesc;
        public TextView userName,userPhone,userPelleNikoin,levelNum,sakoo,nikoin,levelName,levelStory,needNikoin,levelNikoin,sakooNum,nikoinNum,noCarBadgeCount,earthBadgeCount,engageBadgeCount,donateBadgeCount,login,register;
        public RelativeLayout badgeRL,beforeLoginRL,afterLoginRL,leaderBoardRL;

        public ImageView levelBadge;
        ProgressBar progressbar1;
        public Header(View itemView) {
            super(itemView);
            moreDesc =(ImageView) itemView.findViewById(R.id.moreDesc);
            userPelleNikoin=itemView.findViewById(R.id.userNikoin);
            sakoo=itemView.findViewById(R.id.Sakoo);
            nikoin=itemView.findViewById(R.id.Nikoin);
            sakooNum=itemView.findViewById(R.id.SakooNum);
            nikoinNum=itemView.findViewById(R.id.NikoinNum);
            levelNum= itemView.findViewById(R.id.levelNum);
            levelName=itemView.findViewById(R.id.descTitle);
            levelBadge=itemView.findViewById(R.id.levelBadge);
            userImg= (ImageView)itemView.findViewById(R.id.userImg);
            userName=itemView.findViewById(R.id.userName);
            userPhone=itemView.findViewById(R.id.userPhone);
            levelStory=itemView.findViewById(R.id.desc);
            needNikoin=itemView.findViewById(R.id.needMore);
            levelNikoin=itemView.findViewById(R.id.peleNikoin);

            badgeRL=itemView.findViewById(R.id.badgeRL);
            beforeLoginRL=itemView.findViewById(R.id.beforeLoginRL);
            afterLoginRL=itemView.findViewById(R.id.afterLoginRL);
            leaderBoardRL=itemView.findViewById(R.id.leaderboardRL);

             login=itemView.findViewById(R.id.login);
             register=itemView.findViewById(R.id.register);
            noCarBadge= itemView.findViewById(R.id.badge4);
            earthBadge= itemView.findViewById(R.id.badge3);
            engageBadge= itemView.findViewById(R.id.badge2);
            donateBadge= itemView.findViewById(R.id.badge1);

            noCarBadgeCount= itemView.findViewById(R.id.count4);
            earthBadgeCount= itemView.findViewById(R.id.count3);
            engageBadgeCount= itemView.findViewById(R.id.count2);
            donateBadgeCount= itemView.findViewById(R.id.count1);

            progressbar1=(ProgressBar)itemView.findViewById(R.id.progressBar1);
            // Rotating by 180 degrees makes the bar fill from the opposite side, and the label
            // placement in onBindViewHolder is computed for that direction.
            progressbar1.setRotation(180);

            // The custom drawable replaces the default progress look.
            Drawable pDrawable= itemView.getResources().getDrawable(R.drawable.custom_progressbar);

            progressbar1.setProgressDrawable(pDrawable);

            // All four badge slots start dim with hidden counts; onBindViewHolder only brightens
            // the slots that match the user's badges.
            noCarBadge.setImageResource(R.drawable.nocar_badge_dim);
            noCarBadgeCount.setVisibility(View.INVISIBLE);

            earthBadge.setImageResource(R.drawable.earth_badge_dim);
            earthBadgeCount.setVisibility(View.INVISIBLE);

            engageBadge.setImageResource(R.drawable.engage_badge_dim);
            engageBadgeCount.setVisibility(View.INVISIBLE);

            donateBadge.setImageResource(R.drawable.donate_badge_dim);
            donateBadgeCount.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Only position 0 counts as the header.
     */
    private boolean isPositionHeader(int position)
    {
        return position == 0;
    }


}
