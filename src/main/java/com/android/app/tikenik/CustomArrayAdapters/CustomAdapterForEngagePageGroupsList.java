/*
 * Lists groups with a cover image, a member count and a lock icon for private groups. The color
 * palette and login state are read from shared preferences once, in the constructor. Tapping a row
 * opens the group's details when the user is logged in. Otherwise the hosting MainActivity is
 * switched to the profile tab and a ProfileFragment is shown.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Activity_GroupDetail;
import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.Models.GroupItem;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.ProfileFragment;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class CustomAdapterForEngagePageGroupsList extends RecyclerView.Adapter<CustomAdapterForEngagePageGroupsList.MyViewHolder> {
    private Context mContext;
    public ArrayList<GroupItem> list;
    private LayoutInflater inflater;
    public MyViewHolder holder;
    public SharedPreferences prefs;
    public String colorPalleteStr;
    public int[] colorPallete;
    User user;
    boolean isLoggedIn;


    /**
     * Reads the palette and login state once; a later login or logout is not seen until a new
     * adapter is built. The user is parsed from userString only when the logged-in flag is set and
     * the string exists.
     */
    public CustomAdapterForEngagePageGroupsList(Context mContext, ArrayList<GroupItem> list) {
        super();
        this.mContext = mContext;
        this.list = list;
        inflater = LayoutInflater.from(this.mContext);
        prefs = this.mContext.getSharedPreferences(
                "MyPref", Context.MODE_PRIVATE);
        colorPalleteStr = prefs.getString("colorPalleteStr", "");
        if (!colorPalleteStr.equals("")) {
            colorPallete = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create().
                    fromJson(colorPalleteStr, int[].class);
        }
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);
            if (userString != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                user = gson.fromJson(userString, User.class);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.fragment_engagepage_group_listitem, parent, false);
        // Keeps the most recently created holder in the public field, overwriting it on each call.
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.groupName.setText(list.get(position).BusinessClubName);
        if (colorPallete != null) {
            // Each bind picks a palette entry at random and uses it as the image placeholder, so
            // the entries act as resource ids here. The same row can get a different placeholder
            // each time it is rebound.
            Random rnd = new Random();
            int index = rnd.nextInt(colorPallete.length);
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position).GroupCover).placeholder(colorPallete[index]).into(holder.groupPic);
        } else {
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position).GroupCover).placeholder(R.drawable.logo2_blackwhite1).into(holder.groupPic);
        }

        // Counts below five are hidden behind a fixed message; for example 12 members is shown as
        // 12 with the label text around it.
        if (list.get(position).membersCount < 5) {
            holder.sum.setText("تعداد اعضا: کمتر از 5 نفر");
        } else {
            holder.sum.setText("تعداد اعضا: " + list.get(position).membersCount + " نفر ");
        }

        // Only the exact business type string "PrivateClubBusiness" shows the lock. The icon is
        // otherwise made invisible, so its space stays in the layout and a recycled row does not
        // keep a stale lock.
        if (list.get(position).BusinessType.equals("PrivateClubBusiness")) {
            holder.isLocked.setVisibility(View.VISIBLE);
        } else {
            holder.isLocked.setVisibility(View.INVISIBLE);
        }

        holder.mainRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The choice uses the login flag read at construction. The logged-out path
                // requires mContext to be a MainActivity whose layout has the your_placeholder
                // container.
                if (isLoggedIn) {
                    Intent detailIntent = new Intent(mContext, Activity_GroupDetail.class);
                    detailIntent.putExtra("group", list.get(position));
                    mContext.startActivity(detailIntent);
                } else {
                    ((MainActivity) mContext).navigation.setSelectedItemId(R.id.navigation_profile);
                    FragmentManager manager = ((AppCompatActivity) mContext).getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    Fragment someFragment = new ProfileFragment();
                    // Replaces whatever sits in the placeholder with a new ProfileFragment and
                    // adds the change to the back stack, so Back returns to the previous fragment.
                    transaction.replace(R.id.your_placeholder, someFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The ViewHolder class to set the data to the view elements of a group row
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView groupName, sum;
        ImageView groupPic, isLocked;
        RelativeLayout mainRL;

        /**
         * Looks up the row's views once; sum is the member-count text and mainRL is the tap
         * target.
         */
        public MyViewHolder(View item) {
            super(item);
            groupName = (TextView) item.findViewById(R.id.name1);

            groupPic = (ImageView) item.findViewById(R.id.groupPic);
            isLocked = (ImageView) item.findViewById(R.id.islocked);
            sum = (TextView) item.findViewById(R.id.box);
            mainRL = (RelativeLayout) item.findViewById(R.id.mainRL);
        }
    }
}
