/*
 * Computes whole days from now until a given time in epoch milliseconds.
 */
package com.android.app.tikenik;

import java.util.Calendar;

public class MyDateCalc {

    public static final long MILLISECONDS_IN_DAY = 1000L * 60L * 60L * 24L;

    /**
     * Integer division truncates toward zero: 1.5 days ahead gives 1, and a past time gives zero
     * or a negative count.
     */
    public int daysBetween(long untilTime) {
        long now = Calendar.getInstance().getTime().getTime();
        return (int)((untilTime - now) / MILLISECONDS_IN_DAY);
    }
}
