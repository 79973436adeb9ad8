/*
 * The closed spinner uses the row layout passed in by the caller, while the open list always uses
 * the platform's dropdown item layout.
 */
package com.android.app.tikenik.CustomViews;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter for a list of texts.
 */
public class MySpinnerAdapter extends ArrayAdapter<String> {

    public MySpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
