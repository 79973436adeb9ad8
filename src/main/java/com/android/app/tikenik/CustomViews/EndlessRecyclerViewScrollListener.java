package com.android.app.tikenik.CustomViews;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll listener type for paged lists. The screens page through their adapters' load-more
 * callbacks instead, so nothing here is called.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
}
