package com.android.app.tikenik.Utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalendarToolTest {

    private static String ir(int y, int m, int d) {
        return new CalendarTool(y, m, d).getIranianDate();
    }

    @Test
    public void convertsAcrossMonthAndYearEnds() {
        // Nowruz 1398, and the last day of 1397 (not a leap year)
        assertEquals("1398/1/1", ir(2019, 3, 21));
        assertEquals("1397/12/29", ir(2019, 3, 20));
        // 1398 is not a leap year either; 1399 is (Esfand has 30 days)
        assertEquals("1398/12/29", ir(2020, 3, 19));
        assertEquals("1399/1/1", ir(2020, 3, 20));
        assertEquals("1399/12/30", ir(2021, 3, 20));
        assertEquals("1400/1/1", ir(2021, 3, 21));
        // 1403 is a leap year
        assertEquals("1403/1/1", ir(2024, 3, 20));
        assertEquals("1403/12/30", ir(2025, 3, 20));
        assertEquals("1404/1/1", ir(2025, 3, 21));
        // month ends: 31-day first half, 30-day second half
        assertEquals("1398/5/12", ir(2019, 8, 3));
        assertEquals("1398/6/31", ir(2019, 9, 22));
        assertEquals("1398/7/1", ir(2019, 9, 23));
        assertEquals("1402/9/30", ir(2023, 12, 21));
        assertEquals("1402/10/1", ir(2023, 12, 22));
        // Gregorian leap day and year end
        assertEquals("1398/12/10", ir(2020, 2, 29));
        assertEquals("1398/10/11", ir(2020, 1, 1));
        assertEquals("1398/10/10", ir(2019, 12, 31));
    }
}
