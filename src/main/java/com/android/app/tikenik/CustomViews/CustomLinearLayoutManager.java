/*
 * Forwards its arguments to LinearLayoutManager unchanged and adds nothing, so lists behave
 * exactly as with the base class.
 */
package com.android.app.tikenik.CustomViews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The app's LinearLayoutManager for its lists.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
