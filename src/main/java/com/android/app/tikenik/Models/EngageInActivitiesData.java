/*
 * Bundles campaign, activity-row and group lists in one Serializable object; all four lists start
 * empty, so they can be read before they are filled.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class EngageInActivitiesData implements Serializable {
    public ArrayList<Campaign> TempCampaigns = new ArrayList<Campaign>();
    public ArrayList<Campaign> AllCampaigns = new ArrayList<Campaign>();
    public ArrayList<ActivitiesListRow> OrderedActivitiesList = new ArrayList<ActivitiesListRow>();
    public ArrayList<GroupItem> GroupsList = new ArrayList<GroupItem>();
}
