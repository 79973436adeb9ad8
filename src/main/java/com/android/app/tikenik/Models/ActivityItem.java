/*
 * Serializable description of one activity: ids, names, text content, score, unit data, display
 * dates and group details, plus a list of sponsors and a list of campaigns. Fields are public;
 * many have plain getters and setters, and firstSponser reads the sponsor list.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityItem implements Serializable{
	/**
	 * The item's ids are Strings, while ActivityTableId is a separate int.
	 */
	public String ActivityId;
	public String ActivityDescription;
	public int ActivityTableId;
	public String ActivityName;
	public String ActivityGroupId;
	public String ActivityGroupName;
	/**
	 * Display dates are kept as plain Strings; nothing here parses or checks them.
	 */
	public String EndDateForShowInApp;
	/**
	 * HasCampaigns and HasSponsers are separate flags; nothing here keeps them in step with the
	 * lists below.
	 */
	public boolean HasCampaigns;
	public boolean HasSponsers;
	/**
	 * Scores and the maximum acceptable result are longs, while the unit value is a double.
	 */
	public long ActivityScore;
	public String ActivityContent;
	public String StartDateForShowInApp;
	public String UnitId;
	public String UnitName;
	public double ActivityUnitBaseOnStdUnit;
	public long MaxActivityValueAcceptableResult;
	public String activityCampaignRelationId;
	public String campaignId;
	public String AdditionalData;
	public String ActivityImage;
	public String campaignName;
	public String campaignImage;
	public String ActivityGroupIcon;
	public String ActivityGroupEnum;
	public int Order;
	public String ActivityUsageEnum;
	/**
	 * ActivityCode and ActivityEngagement have no accessors and are reached only as public fields.
	 */
	public String ActivityCode;
	public int ActivityEngagement;

	/**
	 * Both lists start empty, so getters return a usable list on a new item; the setters replace
	 * the reference without copying.
	 */
	public ArrayList<ActivityBusinessRelationItem> sponsers = new ArrayList<>();
	public ArrayList<Campaign> campaigns = new ArrayList<>();

	/**
	 * Returns the live list, so changes made by the caller show up in this item.
	 */
	public ArrayList<Campaign> getCampaigns() {
		return campaigns;
	}

	// Getter and Setter

	public String getActivityContent() {
		return ActivityContent;
	}

	public void setActivityContent(String activityContent) {
		ActivityContent = activityContent;
	}

	public String getActivityDescription() {
		return ActivityDescription;
	}

	public void setActivityDescription(String activityDescription) {
		ActivityDescription = activityDescription;
	}

	public String getActivityGroupId() {
		return ActivityGroupId;
	}

	public void setActivityGroupId(String activityGroupId) {
		ActivityGroupId = activityGroupId;
	}

	public String getActivityGroupName() {
		return ActivityGroupName;
	}

	public void setActivityGroupName(String activityGroupName) {
		ActivityGroupName = activityGroupName;
	}

	public String getActivityId() {
		return ActivityId;
	}

	public void setActivityId(String activityId) {
		ActivityId = activityId;
	}

	public String getActivityName() {
		return ActivityName;
	}

	public void setActivityName(String activityName) {
		ActivityName = activityName;
	}

	public long getActivityScore() {
		return ActivityScore;
	}

	public void setActivityScore(long activityScore) {
		ActivityScore = activityScore;
	}

	public int getActivityTableId() {
		return ActivityTableId;
	}

	public void setActivityTableId(int activityTableId) {
		ActivityTableId = activityTableId;
	}

	public double getActivityUnitBaseOnStdUnit() {
		return ActivityUnitBaseOnStdUnit;
	}

	public void setActivityUnitBaseOnStdUnit(double activityUnitBaseOnStdUnit) {
		ActivityUnitBaseOnStdUnit = activityUnitBaseOnStdUnit;
	}


	public void setCampaigns(ArrayList<Campaign> campaigns) {
		this.campaigns = campaigns;
	}

	public String getEndDateForShowInApp() {
		return EndDateForShowInApp;
	}

	public void setEndDateForShowInApp(String endDateForShowInApp) {
		EndDateForShowInApp = endDateForShowInApp;
	}

	public boolean isHasCampaigns() {
		return HasCampaigns;
	}

	public void setHasCampaigns(boolean hasCampaigns) {
		HasCampaigns = hasCampaigns;
	}

	public boolean isHasSponsers() {
		return HasSponsers;
	}

	public void setHasSponsers(boolean hasSponsers) {
		HasSponsers = hasSponsers;
	}

	public long getMaxActivityValueAcceptableResult() {
		return MaxActivityValueAcceptableResult;
	}

	public void setMaxActivityValueAcceptableResult(long maxActivityValueAcceptableResult) {
		MaxActivityValueAcceptableResult = maxActivityValueAcceptableResult;
	}

	public ArrayList<ActivityBusinessRelationItem> getSponsers() {
		return sponsers;
	}

	/** The first sponsor, or null when the activity has none. */
	public ActivityBusinessRelationItem firstSponser() {
		// Relies on sponsers being non-null; after setSponsers(null) this call would throw.
		return sponsers.isEmpty() ? null : sponsers.get(0);
	}

	/**
	 * Assigns the given list as is; a null here affects getSponsers and firstSponser.
	 */
	public void setSponsers(ArrayList<ActivityBusinessRelationItem> sponsers) {
		this.sponsers = sponsers;
	}

	public String getStartDateForShowInApp() {
		return StartDateForShowInApp;
	}

	public void setStartDateForShowInApp(String startDateForShowInApp) {
		StartDateForShowInApp = startDateForShowInApp;
	}


	public String getUnitId() {
		return UnitId;
	}

	public void setUnitId(String unitId) {
		UnitId = unitId;
	}

	public String getUnitName() {
		return UnitName;
	}

	public void setUnitName(String unitName) {
		UnitName = unitName;
	}

	public String getActivityCampaignRelationId() {
		return activityCampaignRelationId;
	}

	public void setActivityCampaignRelationId(String activityCampaignRelationId) {
		this.activityCampaignRelationId = activityCampaignRelationId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getAdditionalData() {
		return AdditionalData;
	}

	public void setAdditionalData(String additionalData) {
		AdditionalData = additionalData;
	}

	public String getActivityImage() {
		return ActivityImage;
	}

	public void setActivityImage(String activityImage) {
		ActivityImage = activityImage;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public String getCampaignImage() {
		return campaignImage;
	}

	public void setCampaignImage(String campaignImage) {
		this.campaignImage = campaignImage;
	}

	public String getActivityGroupIcon() {
		return ActivityGroupIcon;
	}

	public void setActivityGroupIcon(String activityGroupIcon) {
		ActivityGroupIcon = activityGroupIcon;
	}

	public String getActivityGroupEnum() {
		return ActivityGroupEnum;
	}

	public void setActivityGroupEnum(String activityGroupEnum) {
		ActivityGroupEnum = activityGroupEnum;
	}

	public int getOrder() {
		return Order;
	}

	public void setOrder(int order) {
		Order = order;
	}

	public String getActivityUsageEnum() {
		return ActivityUsageEnum;
	}

	public void setActivityUsageEnum(String activityUsageEnum) {
		ActivityUsageEnum = activityUsageEnum;
	}
}
