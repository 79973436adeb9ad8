/*
 * Shows a ranked list of users in which one mode value, fixed at construction, picks which metric
 * each row's score displays and which icon goes beside it. Each bind sets the rank number,
 * nickname, score, icon and avatar. A tap on the row starts the other-user profile screen with
 * that row's User object. The private round helper trims decimal scores to two places.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.annotation.SuppressLint;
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

public class CustomAdapterForTopScoreUsersRecyclerView extends RecyclerView.Adapter<CustomAdapterForTopScoreUsersRecyclerView.MyViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    public ArrayList<User> list;
    public MyViewHolder holder;
    /**
     * The display mode: 0 is the final score, 1 is noCarInKm divided by 1000, 2 is earthProtect, 3
     * is engagementNumbers and 4 is amountDonated.
     */
    public int mposition;

    public CustomAdapterForTopScoreUsersRecyclerView(Context context, ArrayList<User> users,int position) {
        mContext = context;
        list = users;
        inflater = LayoutInflater.from(mContext);
        this.mposition=position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fragment_topnikoin_listitem, parent, false);
        holder = new MyViewHolder(view);
        return holder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView num, userName, scoreNum;
        RelativeLayout mainRL;
        ImageView usrImg,scoreIcon;
        public MyViewHolder(View itemView) {
            super(itemView);

            num=itemView.findViewById(R.id.num);
            userName=itemView.findViewById(R.id.userName);
            scoreNum=itemView.findViewById(R.id.scoreNum);
            mainRL=itemView.findViewById(R.id.mainRL);
            usrImg=itemView.findViewById(R.id.userImg);
            scoreIcon=itemView.findViewById(R.id.scoreIcon);
            mainRL=itemView.findViewById(R.id.mainRL);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.userName.setText(list.get(position).userNickName);
        // The rank comes only from the adapter position, so row 0 shows 1 whatever its score, and
        // the list is expected to arrive already in rank order.
        holder.num.setText(String.valueOf(position+1));

        // Any mode outside 0 to 4 matches no case, so scoreNum and scoreIcon keep whatever a
        // recycled row last held.
        switch (mposition){
            case 4:

                holder.scoreNum.setText(String.valueOf((int)list.get(position).amountDonated));
                holder.scoreIcon.setImageResource(R.drawable.donate_icon);
                break;
            case 3:
                holder.scoreNum.setText(String.valueOf((int) list.get(position).engagementNumbers));
                holder.scoreIcon.setImageResource(R.drawable.engage_icon);
                break;
            case 2:
                // Positive values keep two truncated decimals; zero or a negative value is cast to
                // int instead, so 0.0 shows as "0" rather than "0.0".
                if(list.get(position).earthProtect>0){
                    holder.scoreNum.setText(String.valueOf(round(list.get(position).earthProtect,2)));
                }
                else{
                    holder.scoreNum.setText(String.valueOf((int)list.get(position).earthProtect));
                }
                holder.scoreIcon.setImageResource(R.drawable.earth_icon);
                break;
            case 1:
                if(list.get(position).noCarInKm>0){
                    // The value is divided by 1000 before display, and it gets the same split as
                    // earthProtect: two truncated decimals when positive, an int cast otherwise.
                    holder.scoreNum.setText(String.valueOf(round(list.get(position).noCarInKm/1000,2)));
                }
                else{
                    holder.scoreNum.setText(String.valueOf((int) (list.get(position).noCarInKm/1000)));
                }
                holder.scoreIcon.setImageResource(R.drawable.bike_icon);
                break;
            case 0:
                holder.scoreNum.setText(String.valueOf((int) list.get(position).getUserFinalScore()));
                holder.scoreIcon.setImageResource(R.drawable.nikoin);
                break;
        }

        // With an empty image path, any pending load is cancelled so it can't replace the default
        // avatar on this recycled row; otherwise the image is fetched from the server and cropped
        // to a circle by CircleTransform.
        if(list.get(position).UserImage.equals("")){
            Picasso.with(mContext).cancelRequest(holder.usrImg);
            holder.usrImg.setImageResource(R.drawable.user);
        }else{
            Picasso.with(mContext).load(mContext.getString(R.string.myServerAddress)+ list.get(position).UserImage).placeholder(R.drawable.user).transform(new CircleTransform()).into(holder.usrImg);
        }

        holder.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,Activity_OtherUserProfile.class);
                // The whole User is passed as an extra, which Intent only accepts for Serializable
                // or Parcelable values; the index is the position captured when the row was bound.
                intent.putExtra("user",list.get(position));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // Truncates (not rounds) the value to the given number of decimal places
    private static double round (double value, int precision) {
        // Worked example: value 3.789 with precision 2 gives scale 100, floor(378.9) is 378, and
        // 378 / 100 returns 3.78.
        long scale = (long) Math.pow(10, precision);
        return Math.floor(value * scale) / scale;
    }
}
