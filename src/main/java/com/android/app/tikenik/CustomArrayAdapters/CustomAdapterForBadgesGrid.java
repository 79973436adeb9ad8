/*
 * Backs a grid of user badges, inflating a new item view on every getView call. Entries with a
 * badge show its name, image and an "x" count, and tapping them opens a dialog with the badge
 * description. Entries whose badge is null are drawn as a dimmed badge with a hidden count and no
 * click handler.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.tikenik.CustomViews.CustomDescDialog;
import com.android.app.tikenik.Models.UserBadge;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterForBadgesGrid extends BaseAdapter{

    Context mContext;

    ArrayList<UserBadge> list;

    public CustomAdapterForBadgesGrid(Context context, ArrayList<UserBadge> list)
    {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This placeholder view is replaced by the inflated layout right after.
        View gridView = new View(mContext);


        gridView = layoutInflater.inflate(R.layout.fragment_newprofile_afterlogin_showuserbadges_listitem, null);

        ImageView badgeImg = (ImageView) gridView.findViewById(R.id.badge);
        TextView count = (TextView) gridView.findViewById(R.id.count);
        TextView tv_name = (TextView) gridView.findViewById(R.id.name);
        RelativeLayout rl = (RelativeLayout) gridView.findViewById(R.id.rl3);


        // A null badge marks a slot with no earned badge.
        if (list.get(position).badge != null) {

            // The count reads "x" plus the number, e.g. 2 gives "x2"; at 1 or less it is
            // INVISIBLE, so it still takes its space.
            if (list.get(position).badgeCount > 1) {

                count.setText("x" + String.valueOf(list.get(position).badgeCount));

                } else {

                    count.setVisibility(View.INVISIBLE);

                }

            tv_name.setText(list.get(position).badge.BadgeName);

            // The image loads only for a non-empty relative path appended to the server address;
            // otherwise the layout's own image stays.
            if (list.get(position).badge.BadgeMainImageUrl != null && !list.get(position).badge.BadgeMainImageUrl.equals(""))
                Picasso.with(mContext)
                        .load(mContext.getString(R.string.myServerAddress) + list.get(position).badge.BadgeMainImageUrl)
                        .placeholder(R.drawable.logo2_blackwhite1)
                        .into(badgeImg);


            // Tapping the cell shows the description of the badge at this position in a
            // CustomDescDialog.
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDescDialog d = new CustomDescDialog();
                    d.showDialog(mContext, list.get(position).badge.BadgeDesc);
                }
            });
        }else {

            // For an unearned slot the count is hidden and the dim_badge drawable is shown; the
            // name keeps the layout's default text.
            count.setVisibility(View.INVISIBLE);
            badgeImg.setImageResource(R.drawable.dim_badge);

        }

        return gridView;
    }
}
