/*
 * Backs a ViewPager with plain ImageViews, one page per drawable id in the given list. The pager
 * creates and removes pages through instantiateItem and destroyItem as the user swipes.
 */
package com.android.app.tikenik.PagerAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager of the intro slides: one page a drawable id of the list it is given.
 */
public class IntroSlideShowAdapter extends PagerAdapter {
    Context mContext;
    ArrayList<Integer> list;

    public IntroSlideShowAdapter(Context context, ArrayList<Integer> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object handed to the pager is the ImageView itself, so an identity comparison
        // is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(list.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same ImageView that instantiateItem added, so pages that leave the pager do
        // not pile up in the container.
        container.removeView((View) object);
    }
}
