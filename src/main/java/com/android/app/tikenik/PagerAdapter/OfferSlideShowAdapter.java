package com.android.app.tikenik.PagerAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.app.tikenik.R;

import java.util.ArrayList;

/**
 * Pager of an offer's slide show: one page a bitmap of the list it is given (the images the offer
 * screens downloaded; one that failed to load is already left out of the list).
 */
public class OfferSlideShowAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<Bitmap> list;

    public OfferSlideShowAdapter(Context context, ArrayList<Bitmap> list) {
        mContext = context;
        this.list = list;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((RelativeLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.offer_slideshow_page, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.offerSlideImage);
        imageView.setImageBitmap(list.get(position));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }
}
