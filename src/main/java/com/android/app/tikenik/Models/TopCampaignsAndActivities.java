/*
 * Pairs a Campaign list with an ActivityItem list; both are created empty at construction, so a
 * fresh instance holds no null list.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class TopCampaignsAndActivities implements Serializable {
    public ArrayList<Campaign> Campaigns = new ArrayList<Campaign>();
    public ArrayList<ActivityItem> Activities = new ArrayList<ActivityItem>();
}
