/*
 * Shows a modal dialog with walk/run and bike distances for this month and the two months before
 * it. Each stored value is divided by 1000, cut to two decimals by round, and followed by a
 * kilometre label.
 */
package com.android.app.tikenik;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.tikenik.Models.UserLastThreeMonthKmHistory;
import com.android.app.tikenik.R;

/**
 * The fields are set again on each showDialog call and point to the views of the most recently
 * built dialog.
 */
public class UserLastThreeMonthKmHistoryDialog {
    public TextView this_Monthwalkrun, this_Monthbike,
            last_Monthwalkrun,last_Monthbike,
            last_twoMonthwalkrun,last_twoMonthbike;


    public void showDialog(Context activity, UserLastThreeMonthKmHistory userLastThreeMonthKmHistory){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close the dialog, so the close image's listener
        // below is the only way to dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.user_lastthreemonth_kmhistory_dialog);

        this_Monthwalkrun=(TextView)dialog.findViewById(R.id.thismonthwalkrun);
        this_Monthbike=(TextView)dialog.findViewById(R.id.thismonthbike);
        last_Monthwalkrun=(TextView)dialog.findViewById(R.id.lastmonthwalkrun);
        last_Monthbike=(TextView)dialog.findViewById(R.id.lastmonthbike);
        last_twoMonthwalkrun=(TextView)dialog.findViewById(R.id.lasttwomonthwalkrun);
        last_twoMonthbike=(TextView)dialog.findViewById(R.id.lasttwomonthbike);

        // For example, thisMonthWalkRun = 1239 gives 1.239, which round turns into 1.23 rather
        // than 1.24.
        this_Monthwalkrun.setText(" پیاده روی/دویدن این ماه: "+ String.valueOf(round((userLastThreeMonthKmHistory.thisMonthWalkRun/1000.0),2))+" کیلومتر ");
        this_Monthbike.setText(" دوچرخه سواری این ماه: "+ String.valueOf(round((userLastThreeMonthKmHistory.thisMonthBike/1000.0),2))+" کیلومتر ");

        last_Monthwalkrun.setText(" پیاده روی/دویدن ماه پیش: "+        String.valueOf(round((userLastThreeMonthKmHistory.lastMonthWalkRun/1000.0),2))+" کیلومتر ");
        last_Monthbike.setText(" دوچرخه سواری ماه پیش: "+       String.valueOf(round((userLastThreeMonthKmHistory.lastMonthBike/1000.0),2))+" کیلومتر ");

        last_twoMonthwalkrun.setText(" پیاده روی/دویدن دو ماه پیش: "+  String.valueOf(round((userLastThreeMonthKmHistory.lastTwoMonthWalkRun/1000.0),2))+" کیلومتر ");
        last_twoMonthbike.setText(" دوچرخه سواری دو ماه پیش: "+  String.valueOf(round((userLastThreeMonthKmHistory.lastTwoMonthBike/1000.0),2))+" کیلومتر ");

        ImageView close = (ImageView) dialog.findViewById(R.id.a);
        // Closes the dialog; there is no other dismiss path because the dialog is not cancelable.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Truncates rather than rounds: the value is scaled by 10^precision, floored, and scaled back,
     * so 1.239 with precision 2 becomes floor(123.9) / 100 = 1.23. Negative values move toward
     * minus infinity, so -1.234 becomes -1.24.
     */
    private static double round (double value, int precision) {
        long _precision = (long) Math.pow(10, precision);
        return Math.floor(value * _precision) / _precision;
    }
}
