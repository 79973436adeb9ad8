/*
 * ArrayAdapter listing the user's direct donations. It inflates a fresh row for each position and
 * shows the amount, the campaign name, the payment date converted to the Iranian calendar by
 * CalendarTool, and the bank transaction key.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.app.tikenik.Models.UserTransaction;
import com.android.app.tikenik.R;
import com.android.app.tikenik.Utilities.CalendarTool;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomArrayAdapterForSabegheDirectDonate extends ArrayAdapter<UserTransaction>{
        private ArrayList<UserTransaction> list=new ArrayList<>();

        public CustomArrayAdapterForSabegheDirectDonate(Context context, ArrayList<UserTransaction> arrayList) {
            super(context,0, arrayList);
            this.list.addAll(arrayList);
        }



        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // A new view is inflated on every call and the recycled convertView is ignored.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.kharid_sabeghe_directdonate_list_item, null);
            TextView date=(TextView)convertView.findViewById(R.id.directDonateAmount);
            Calendar cal = Calendar.getInstance();
            cal.setTime(list.get(position).getPaymentDate());
            // Calendar.MONTH counts from zero, so January (0) becomes 1 before the conversion.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int year = cal.get(Calendar.YEAR);


            // Arguments are passed as year, month, day.
            CalendarTool iDate=new CalendarTool(year,month,day);
            String data=iDate.getIranianDate();
            date.setText(String.valueOf(list.get(position).getPaymentAmount())+
                    " تومان حمایت شما از #"+list.get(position).CampaignName+" در تاریخ "+data);
            TextView trnum = (TextView) convertView.findViewById(R.id.trNum);
            // The second bank key is the value shown to the user as the transaction number.
            trnum.setText(" شماره تراکنش: "+list.get(position).getBankKey2());


            return convertView;
        }



}
