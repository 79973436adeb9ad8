/*
 * Binds a list of User objects to rows in a RecyclerView, each showing the user's nickname and a
 * round avatar. A row's whole layout opens that user's profile screen when tapped. A private
 * floor-based rounding helper sits beside the adapter methods.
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

import com.android.app.tikenik.Activity_OtherUserProfile;
import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterForLikeListRecyclerView extends RecyclerView.Adapter<CustomAdapterForLikeListRecyclerView.MyViewHolder> {

    private Context mContext;
    public ArrayList<User> list;
    private LayoutInflater inflater;

    public CustomAdapterForLikeListRecyclerView(Context context, ArrayList<User> list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public CustomAdapterForLikeListRecyclerView.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.activity_likelistresult_popup_listitem, viewGroup, false);
        holder = new CustomAdapterForLikeListRecyclerView.MyViewHolder(view);
        return holder;
    }

    public MyViewHolder holder;


    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {


        myViewHolder.userName.setText(list.get(position).userNickName);
        // UserImage must not be null. With an empty path, any pending Picasso load for this reused
        // ImageView is cancelled first, so an earlier user's image can't land on it after the
        // default avatar is set.
        if (list.get(position).UserImage.equals("")) {
            Picasso.with(mContext).cancelRequest(myViewHolder.usrImg);
            myViewHolder.usrImg.setImageResource(R.drawable.user);
        } else {
            // The avatar comes from the server prefix plus the path and is cropped to a circle by
            // CircleTransform; the default user drawable shows while it loads.
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress) + list.get(position).UserImage)
                    .placeholder(R.drawable.user).transform(new CircleTransform()).into(myViewHolder.usrImg);
        }

        myViewHolder.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped user is passed under the "user" key for the profile screen.
                Intent intent = new Intent(mContext, Activity_OtherUserProfile.class);
                intent.putExtra("user", list.get(position));
                mContext.startActivity(intent);
            }
        });

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView userName;
        ImageView usrImg;
        RelativeLayout mainRL;

        public MyViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.userName);
            usrImg = itemView.findViewById(R.id.userImg);
            mainRL = itemView.findViewById(R.id.mainRL);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Truncates toward negative infinity at the given number of decimal places. For example, 2.567
     * with places 2 gives 256.7, then 256, then 2.56. With -2.561 the floor gives -257, so the
     * result is -2.57.
     */
    private static double round(double value, int places) {
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        value = Math.floor(value);

        return value / (double) factor;
    }
}
