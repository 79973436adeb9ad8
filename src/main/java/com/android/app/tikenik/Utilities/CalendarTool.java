package com.android.app.tikenik.Utilities;

/**
 * Converts a Gregorian date (year, month 1-12, day) to the Iranian (Solar Hijri) calendar,
 * arithmetically: days since 1600-01-01 Gregorian are counted and laid out in 33-year Iranian
 * cycles of 12053 days, each made of 4-year groups of 1461 days.
 */
public class CalendarTool {
    private static final int[] gDaysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private static final int[] jDaysInMonth = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};

    private int irYear;
    private int irMonth;
    private int irDay;

    public CalendarTool(int year, int month, int day) {
        int gy = year - 1600;
        int gm = month - 1;
        int gd = day - 1;

        int gDayNo = 365 * gy + (gy + 3) / 4 - (gy + 99) / 100 + (gy + 399) / 400;
        for (int i = 0; i < gm; i++) {
            gDayNo += gDaysInMonth[i];
        }
        if (gm > 1 && isGregorianLeap(year)) {
            gDayNo++;
        }
        gDayNo += gd;

        // 1600-03-21 Gregorian (day 79) is 979/1/1 Iranian.
        int jDayNo = gDayNo - 79;
        int cycles = jDayNo / 12053;
        jDayNo = jDayNo % 12053;

        int jy = 979 + 33 * cycles + 4 * (jDayNo / 1461);
        jDayNo %= 1461;
        if (jDayNo >= 366) {
            jy += (jDayNo - 1) / 365;
            jDayNo = (jDayNo - 1) % 365;
        }

        int i = 0;
        while (i < 11 && jDayNo >= jDaysInMonth[i]) {
            jDayNo -= jDaysInMonth[i];
            i++;
        }
        irYear = jy;
        irMonth = i + 1;
        irDay = jDayNo + 1;
    }

    private static boolean isGregorianLeap(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * The Iranian date as year/month/day, e.g. "1398/5/12".
     */
    public String getIranianDate() {
        return irYear + "/" + irMonth + "/" + irDay;
    }
}
