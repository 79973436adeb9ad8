/*
 * Holds six doubles: walk-run and bike values for this month, last month and two months back, each
 * 0.0 until set.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class UserLastThreeMonthKmHistory implements Serializable {
    public double lastMonthWalkRun;
    public double lastTwoMonthWalkRun;
    public double thisMonthWalkRun;
    public double lastMonthBike;
    public double lastTwoMonthBike;
    public double thisMonthBike;
}
