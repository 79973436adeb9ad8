package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Models.UserTransaction;
import com.android.app.tikenik.R;
import com.android.app.tikenik.Utilities.CalendarTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class CustomArrayAdapterForUserCoupons extends RecyclerView.Adapter<CustomArrayAdapterForUserCoupons.MyViewHolder> {

    private Context mContext;
    public ArrayList<UserTransaction> list;
    /**
     * Holds the last holder created by onCreateViewHolder; because views are recycled, it is not
     * tied to any particular position.
     */
    public MyViewHolder holder;
    public int tab;
    private LayoutInflater inflater;

    public CustomArrayAdapterForUserCoupons(Context context, ArrayList<UserTransaction> data, int tab) {
        mContext = context;
        list = data;
        inflater = LayoutInflater.from(mContext);
        this.tab = tab;
        // newest payment first
        Collections.sort(list, new Comparator<UserTransaction>() {
            @Override
            public int compare(UserTransaction o1, UserTransaction t1) {
                // Comparing t1 against o1 reverses the order. For payments at 1000 and 2000 ms,
                // compare(1000, 2000) returns 2000.compareTo(1000) = 1, so the 2000 item sorts
                // first. Every transaction needs a non-null payment date here.
                return Long.valueOf(t1.getPaymentDate().getTime()).compareTo(o1.getPaymentDate().getTime());
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fragment_mycoupons_list_item, parent, false);
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.trNumber.setText(String.valueOf(list.get(position).getTransactionId()));
        holder.trTitle.setText(list.get(position).OfferName);
        // Only the first tracking code is shown, so each transaction is expected to carry at least
        // one.
        holder.trCode.setText(list.get(position).getTrackingCodeList().get(0));
        // A missing expiry date shows the unlimited label instead of a converted date.
        if (list.get(position).getExpireTime() == null)
            holder.trDate.setText("بدون محدودیت");
        else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(list.get(position).getExpireTime());
            // Calendar.MONTH counts from 0, so adding 1 passes months 1 to 12 to CalendarTool.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int year = calendar.get(Calendar.YEAR);
            CalendarTool calendarTool = new CalendarTool(year, month, day);
            holder.trDate.setText(calendarTool.getIranianDate());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView trNumber;
        TextView trTitle;
        TextView trDate;
        TextView desc;
        TextView trCode;

        public MyViewHolder(View itemView) {
            super(itemView);
            trNumber = itemView.findViewById(R.id.trNumber);
            trTitle = itemView.findViewById(R.id.trTitle);
            trDate = itemView.findViewById(R.id.trExpire);
            desc = itemView.findViewById(R.id.desc);
            trCode = itemView.findViewById(R.id.code);
        }
    }
}
