/*
 * Only passes its arguments on to GridLayoutManager and adds no behaviour, so it lays out exactly
 * as the base class does.
 */
package com.android.app.tikenik.CustomViews;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The app's GridLayoutManager for its grids.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
