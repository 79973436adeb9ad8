/*
 * Serializable record linking an activity to a business and one of its advertisements: ids, names,
 * logo, images, clip, link and description text. Every field is public, and most also have plain
 * getters and setters.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

/**
 * Being Serializable lets an instance be placed in Intent extras or a Bundle as a whole.
 */
public class ActivityBusinessRelationItem implements Serializable{
	public String activityBusinessRelationId;
	public String activityId;
	public String BusinessId;
	/**
	 * An int that defaults to 0 when never set, unlike the String ids, which default to null.
	 */
	public int BusinessTableId;
	public String BusinessName;
	public String AdvertiseImage;
	public String BusinessLogo;
	public String AdvertiseId;
	public String AdvertiseTitle;
	public String AdvertiseSecondImage;
	public String AdvertiseDesc;
	public String AdvertiseClip;
	public String AdvertiseLink;
	/**
	 * BusinessEmail, BusinessDesc and BusinessLink have no accessors, so code must read and write
	 * them as public fields.
	 */
	public String BusinessEmail;
	public String BusinessDesc;
	public String BusinessLink;

	/**
	 * Getters return the stored references directly and setters assign without checks, so null and
	 * empty values pass through.
	 */
	public String getActivityBusinessRelationId() {
		return activityBusinessRelationId;
	}

	public void setActivityBusinessRelationId(String activityBusinessRelationId) {
		this.activityBusinessRelationId = activityBusinessRelationId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getAdvertiseImage() {
		return AdvertiseImage;
	}

	public void setAdvertiseImage(String advertiseImage) {
		AdvertiseImage = advertiseImage;
	}

	public String getBusinessId() {
		return BusinessId;
	}

	public void setBusinessId(String businessId) {
		BusinessId = businessId;
	}

	public String getBusinessLogo() {
		return BusinessLogo;
	}

	public void setBusinessLogo(String businessLogo) {
		BusinessLogo = businessLogo;
	}

	public String getBusinessName() {
		return BusinessName;
	}

	public void setBusinessName(String businessName) {
		BusinessName = businessName;
	}

	public int getBusinessTableId() {
		return BusinessTableId;
	}

	public void setBusinessTableId(int businessTableId) {
		BusinessTableId = businessTableId;
	}

	public String getAdvertiseId() {
		return AdvertiseId;
	}

	public void setAdvertiseId(String advertiseId) {
		AdvertiseId = advertiseId;
	}

	public String getAdvertiseTitle() {
		return AdvertiseTitle;
	}

	public void setAdvertiseTitle(String advertiseTitle) {
		AdvertiseTitle = advertiseTitle;
	}

	public String getAdvertiseSecondImage() {
		return AdvertiseSecondImage;
	}

	public void setAdvertiseSecondImage(String advertiseSecondImage) {
		AdvertiseSecondImage = advertiseSecondImage;
	}

	public String getAdvertiseLink() {
		return AdvertiseLink;
	}

	public void setAdvertiseLink(String advertiseLink) {
		AdvertiseLink = advertiseLink;
	}

	public String getAdvertiseDesc() {
		return AdvertiseDesc;
	}

	public void setAdvertiseDesc(String advertiseDesc) {
		AdvertiseDesc = advertiseDesc;
	}

	public String getAdvertiseClip() {
		return AdvertiseClip;
	}

	public void setAdvertiseClip(String advertiseClip) {
		AdvertiseClip = advertiseClip;
	}
}
