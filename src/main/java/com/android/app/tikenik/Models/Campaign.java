/*
 * Data for one campaign as a single Serializable bean: the campaign's own details, the NGO fields,
 * running totals, links to an activity, a category and a unit, and its activities and sponsor.
 * Every field is public, and most also have a plain getter and setter that read or write it
 * directly, with no checks or conversion. List getters return the stored list itself, so edits
 * through them change this object, and list setters keep the reference they are given. Some
 * fields, such as CampaignPublishLevel and the unit fields, have no accessors and are reached only
 * through the public field.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

public class Campaign implements Serializable {
    public String Id;
    /**
     * Numeric table id kept beside the string Id; the two are set separately, and nothing here
     * ties them together.
     */
    public int campaignTableId;
    public String campaignMainImage;
    /**
     * The image and video lists start empty, so they can be iterated before anything is loaded;
     * setting them to null removes that guarantee.
     */
    public ArrayList<String> campaignImages=new ArrayList<String>();
    public ArrayList<String> campaignVideos=new ArrayList<String>();
    public String CampaignName;
    public String Description;
    public boolean IsActive;
    /**
     * Bounds of the donation window as java.sql.Date; nothing here checks that the start comes
     * before the end.
     */
    public Date StartDateForDonate;
    public Date EndDateForDonate;
    public long TargetAmount;
    public String ShareText;

    /**
     * The NGO-prefixed fields are kept flat in this object instead of in a nested one.
     */
    public String NGOId;
    public int NGOTableId ;
    public String NGOName ;
    public String NGOLogo;
    public String NGODescription ;
    public boolean NGOIsActive;
    public String NGORegisterNumber ;
    public String NGOFounderName ;
    public String NGOHtmlContent ;
    public ArrayList<String> NGOImages=new ArrayList<String>();
    public ArrayList<String> NGOVideos=new ArrayList<String>();
    public String NGOWebsite ;
    public String NGOPhone;
    public String NGOAddress;

    /**
     * Running totals; SumPeymentInCampaign is a long, the same type as TargetAmount.
     */
    public long SumPeymentInCampaign;
    public int supportersCountForCampaign;
    public String activityCampaignRelationId;
    public String activityId;
    public String campaignCategoryId;
    public String campaignCategoryName;

    public String campaignUnitId;
    public String campaignUnitName;
    /**
     * A boxed Double, so it is null until set, unlike the primitive numeric fields, which start at
     * zero.
     */
    public Double campaignUnitValue;

    public String ContractId;
    /**
     * Starts as an empty list; ActivityItem entries must be Serializable for Java serialization of
     * a Campaign to succeed.
     */
    public ArrayList<ActivityItem> activities=new ArrayList<ActivityItem>();
    public String CampaignPublishLevel;
    public String SponserLogo;
    public String SponserId;

    /**
     * Returns the string Id; getCampaignTableId below returns the separate numeric id.
     */
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public int getCampaignTableId() {
        return campaignTableId;
    }

    public void setCampaignTableId(int campaignTableId) {
        this.campaignTableId = campaignTableId;
    }

    public String getCampaignMainImage() {
        return campaignMainImage;
    }

    public void setCampaignMainImage(String campaignMainImage) {
        this.campaignMainImage = campaignMainImage;
    }

    /**
     * Returns the stored list, not a copy, so adding to it changes this Campaign.
     */
    public ArrayList<String> getCampaignImages() {
        return campaignImages;
    }

    /**
     * Keeps the given reference; passing null replaces the empty default list.
     */
    public void setCampaignImages(ArrayList<String> campaignImages) {
        this.campaignImages = campaignImages;
    }

    public ArrayList<String> getCampaignVideos() {
        return campaignVideos;
    }

    public void setCampaignVideos(ArrayList<String> campaignVideos) {
        this.campaignVideos = campaignVideos;
    }

    public String getCampaignName() {
        return CampaignName;
    }

    public void setCampaignName(String campaignName) {
        CampaignName = campaignName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * Bean-style name for the boolean IsActive field; setActive below is its pair.
     */
    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public Date getStartDateForDonate() {
        return StartDateForDonate;
    }

    public void setStartDateForDonate(Date startDateForDonate) {
        StartDateForDonate = startDateForDonate;
    }

    public Date getEndDateForDonate() {
        return EndDateForDonate;
    }

    public void setEndDateForDonate(Date endDateForDonate) {
        EndDateForDonate = endDateForDonate;
    }

    public long getTargetAmount() {
        return TargetAmount;
    }

    public void setTargetAmount(long targetAmount) {
        TargetAmount = targetAmount;
    }

    public String getShareText() {
        return ShareText;
    }

    public void setShareText(String shareText) {
        ShareText = shareText;
    }

    public String getNGOId() {
        return NGOId;
    }

    public void setNGOId(String NGOId) {
        this.NGOId = NGOId;
    }

    public int getNGOTableId() {
        return NGOTableId;
    }

    public void setNGOTableId(int NGOTableId) {
        this.NGOTableId = NGOTableId;
    }

    public String getNGOName() {
        return NGOName;
    }

    public void setNGOName(String NGOName) {
        this.NGOName = NGOName;
    }

    public String getNGOLogo() {
        return NGOLogo;
    }

    public void setNGOLogo(String NGOLogo) {
        this.NGOLogo = NGOLogo;
    }

    public String getNGODescription() {
        return NGODescription;
    }

    public void setNGODescription(String NGODescription) {
        this.NGODescription = NGODescription;
    }

    public boolean isNGOIsActive() {
        return NGOIsActive;
    }

    public void setNGOIsActive(boolean NGOIsActive) {
        this.NGOIsActive = NGOIsActive;
    }

    public String getNGORegisterNumber() {
        return NGORegisterNumber;
    }

    public void setNGORegisterNumber(String NGORegisterNumber) {
        this.NGORegisterNumber = NGORegisterNumber;
    }

    public String getNGOFounderName() {
        return NGOFounderName;
    }

    public void setNGOFounderName(String NGOFounderName) {
        this.NGOFounderName = NGOFounderName;
    }

    public String getNGOHtmlContent() {
        return NGOHtmlContent;
    }

    public void setNGOHtmlContent(String NGOHtmlContent) {
        this.NGOHtmlContent = NGOHtmlContent;
    }

    public ArrayList<String> getNGOImages() {
        return NGOImages;
    }

    /**
     * Like the campaign list setters, this stores the given list itself rather than a copy.
     */
    public void setNGOImages(ArrayList<String> NGOImages) {
        this.NGOImages = NGOImages;
    }

    public ArrayList<String> getNGOVideos() {
        return NGOVideos;
    }

    public void setNGOVideos(ArrayList<String> NGOVideos) {
        this.NGOVideos = NGOVideos;
    }

    /**
     * Returns the stored total as is; nothing here adds payments to it.
     */
    public long getSumPeymentInCampaign() {
        return SumPeymentInCampaign;
    }

    public void setSumPeymentInCampaign(long sumPeymentInCampaign) {
        SumPeymentInCampaign = sumPeymentInCampaign;
    }

    public int getSupportersCountForCampaign() {
        return supportersCountForCampaign;
    }

    public void setSupportersCountForCampaign(int supportersCountForCampaign) {
        this.supportersCountForCampaign = supportersCountForCampaign;
    }

    public String getNGOAddress() {
        return NGOAddress;
    }

    public void setNGOAddress(String NGOAddress) {
        this.NGOAddress = NGOAddress;
    }

    public String getNGOPhone() {
        return NGOPhone;
    }

    public void setNGOPhone(String NGOPhone) {
        this.NGOPhone = NGOPhone;
    }

    public String getNGOWebsite() {
        return NGOWebsite;
    }

    public void setNGOWebsite(String NGOWebsite) {
        this.NGOWebsite = NGOWebsite;
    }

    public void setActivityCampaignRelationId(String activityCampaignRelationId) {
        this.activityCampaignRelationId = activityCampaignRelationId;
    }

    public String getActivityCampaignRelationId() {
        return activityCampaignRelationId;
    }

    /**
     * activityId and activityCampaignRelationId are separate fields; setting one leaves the other
     * unchanged.
     */
    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getCampaignCategoryId() {
        return campaignCategoryId;
    }

    public void setCampaignCategoryId(String campaignCategoryId) {
        this.campaignCategoryId = campaignCategoryId;
    }

    public String getCampaignCategoryName() {
        return campaignCategoryName;
    }

    public void setCampaignCategoryName(String campaignCategoryName) {
        this.campaignCategoryName = campaignCategoryName;
    }

    /**
     * Returns the live activities list, so changes made through it affect this Campaign.
     */
    public ArrayList<ActivityItem> getActivities() {
        return activities;
    }

    /**
     * Replaces the list reference; a null argument is stored as is.
     */
    public void setActivities(ArrayList<ActivityItem> activities) {
        this.activities = activities;
    }

    public String getContractId() {
        return ContractId;
    }

    public void setContractId(String contractId) {
        ContractId = contractId;
    }

    public String getSponserId() {
        return SponserId;
    }

    public void setSponserId(String sponserId) {
        SponserId = sponserId;
    }

    public String getSponserLogo() {
        return SponserLogo;
    }

    public void setSponserLogo(String sponserLogo) {
        SponserLogo = sponserLogo;
    }
}
