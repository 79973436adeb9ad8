/*
 * Serializable row that groups a list of ActivityItem entries under one activity group, with
 * English and Persian group names, an icon and a row number. Fields are public and also have plain
 * getters and setters.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivitiesListRow implements Serializable{

	public String ActivityGroupNameEn;
	public String ActivityGroupNameFa;
	public int RowNum;
	/**
	 * Starts as an empty list, so a new row never returns null here; setActivities replaces the
	 * reference without copying, and getActivities returns the live list.
	 */
	public ArrayList<ActivityItem> activities = new ArrayList<>();
	public ActivityGroup activityGroup;
	/**
	 * Unlike the other fields, the icon name begins with a capital, so callers see it as
	 * ActivityGroupIcon.
	 */
	public String ActivityGroupIcon;

	public String getActivityGroupNameEn() {
		return ActivityGroupNameEn;
	}

	public void setActivityGroupNameEn(String activityGroupNameEn) {
		ActivityGroupNameEn = activityGroupNameEn;
	}

	public String getActivityGroupNameFa() {
		return ActivityGroupNameFa;
	}

	public void setActivityGroupNameFa(String activityGroupNameFa) {
		ActivityGroupNameFa = activityGroupNameFa;
	}

	public int getRowNum() {
		return RowNum;
	}

	public void setRowNum(int rowNum) {
		RowNum = rowNum;
	}

	public ArrayList<ActivityItem> getActivities() {
		return activities;
	}

	public void setActivities(ArrayList<ActivityItem> activities) {
		this.activities = activities;
	}

	public ActivityGroup getActivityGroup() {
		return activityGroup;
	}

	public void setActivityGroup(ActivityGroup activityGroup) {
		this.activityGroup = activityGroup;
	}

	public String getActivityGroupIcon() {
		return ActivityGroupIcon;
	}

	public void setActivityGroupIcon(String activityGroupIcon) {
		ActivityGroupIcon = activityGroupIcon;
	}
}
