/*
 * One slider entry naming a campaign, with separate id and relation-id fields for an activity and
 * for an offer, plus the campaign's table id, name and main image. Each field has a plain getter
 * and setter with no checks.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class CampaignSliderItem implements Serializable {
    public String campaignId;
    /**
     * The activity and offer fields are independent; nothing here requires either one to be set or
     * keeps them consistent with each other.
     */
    public String activityCampaignRelationId;
    public String offerCampaignRelationId;
    public String activityId;
    public String offerId;
    /**
     * Numeric table id held next to the string campaignId, as in Campaign.
     */
    public int campaignTableId;
    public String campaignName;
    public String campaignMainImage;

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public int getCampaignTableId() {
        return campaignTableId;
    }

    public void setCampaignTableId(int campaignTableId) {
        this.campaignTableId = campaignTableId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public String getCampaignMainImage() {
        return campaignMainImage;
    }

    public void setCampaignMainImage(String campaignMainImage) {
        this.campaignMainImage = campaignMainImage;
    }

    /**
     * offerId and offerCampaignRelationId are set separately, so a caller changing one must update
     * the other itself.
     */
    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getOfferCampaignRelationId() {
        return offerCampaignRelationId;
    }

    public void setOfferCampaignRelationId(String offerCampaignRelationId) {
        this.offerCampaignRelationId = offerCampaignRelationId;
    }

    public String getActivityCampaignRelationId() {
        return activityCampaignRelationId;
    }

    public void setActivityCampaignRelationId(String activityCampaignRelationId) {
        this.activityCampaignRelationId = activityCampaignRelationId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
