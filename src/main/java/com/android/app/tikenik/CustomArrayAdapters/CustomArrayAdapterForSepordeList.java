package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.app.tikenik.Models.Deposit;
import com.android.app.tikenik.R;

import java.util.ArrayList;

public class CustomArrayAdapterForSepordeList extends ArrayAdapter<Deposit> {
    /**
     * The same list instance that ArrayAdapter holds, so changes made through either one are seen
     * by getView.
     */
    ArrayList<Deposit> list;
    public CustomArrayAdapterForSepordeList(Context context, ArrayList<Deposit> deposits) {
        super(context, 0, deposits);
        list = deposits;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.seporde_item_list,null);
        ((TextView)v.findViewById(R.id.deposit_title)).setText(list.get(position).deposit_title);
        ((TextView)v.findViewById(R.id.deposit_number)).setText(list.get(position).deposit_number);
        return v;
    }
}
