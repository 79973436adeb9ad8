/*
 * One offer with its prices, its discount and donation figures, the branch and business it belongs
 * to, a location, a type and a list of campaign slider entries. Each field is public and has a
 * plain getter and setter with no checks or derived values. DiscountValue, DonateValue and
 * SumOfDonations are stored as given rather than computed from InitialPrice.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class Offer implements Serializable {
    public String offerId;
    public int offerTableId;
    public String OfferName;
    public boolean IsActive;
    /**
     * The amounts are longs that start at zero; InitialPriceInScore is a second price figure kept
     * separately from InitialPrice.
     */
    public long InitialPrice;
    public long InitialPriceInScore;
    public long DiscountValue;
    public long DonateValue;
    public long SumOfDonations;
    public String BranchId;
    public String BranchName;
    public String CampaignOfferRelationId;
    public String BusinessId;
    public String BusinessLogo;
    public String mainImageURL;
    /**
     * Unlike the list fields in the other models, this one has no initializer, so it is null until
     * set, and callers must check it before iterating.
     */
    public ArrayList<CampaignSliderItem> campaignSlider;
    public int checkInCountToNow;
    /**
     * Lat and Long are doubles that start at 0.0, so an unset location reads as 0,0 rather than as
     * missing.
     */
    public double Lat;
    public double Long;
    public String OfferType;



    public String getMainImageURL() {
        return mainImageURL;
    }

    public void setMainImageURL(String mainImageURL) {
        this.mainImageURL = mainImageURL;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public int getOfferTableId() {
        return offerTableId;
    }

    public void setOfferTableId(int offerTableId) {
        this.offerTableId = offerTableId;
    }

    public String getOfferName() {
        return OfferName;
    }

    public void setOfferName(String offerName) {
        OfferName = offerName;
    }

    /**
     * Bean-style boolean accessor for IsActive, paired with setActive.
     */
    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public long getInitialPrice() {
        return InitialPrice;
    }

    public void setInitialPrice(long initialPrice) {
        InitialPrice = initialPrice;
    }

    public long getDiscountValue() {
        return DiscountValue;
    }

    public void setDiscountValue(long discountValue) {
        DiscountValue = discountValue;
    }

    public long getDonateValue() {
        return DonateValue;
    }

    public void setDonateValue(long donateValue) {
        DonateValue = donateValue;
    }

    /**
     * Returns the stored list itself, which may be null; changes made through it affect this
     * offer.
     */
    public ArrayList<CampaignSliderItem> getCampaignSlider() {
        return campaignSlider;
    }

    /**
     * Keeps the given list reference rather than copying it.
     */
    public void setCampaignSlider(ArrayList<CampaignSliderItem> campaignSlider) {
        this.campaignSlider = campaignSlider;
    }

    public long getSumOfDonations() {
        return SumOfDonations;
    }

    public void setSumOfDonations(long sumOfDonations) {
        SumOfDonations = sumOfDonations;
    }

    public String getBranchId() {
        return BranchId;
    }

    public void setBranchId(String branchId) {
        BranchId = branchId;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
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

    /**
     * Returns the stored count as given; nothing here increments it.
     */
    public int getCheckInCountToNow() {
        return checkInCountToNow;
    }

    public void setCheckInCountToNow(int checkInCountToNow) {
        this.checkInCountToNow = checkInCountToNow;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    /**
     * Reads the double field named Long that sits beside Lat.
     */
    public double getLong() {
        return Long;
    }

    public void setLong(double aLong) {
        Long = aLong;
    }

    public String getOfferType() {
        return OfferType;
    }

    public void setOfferType(String offerType) {
        OfferType = offerType;
    }

    public long getInitialPriceInScore() {
        return InitialPriceInScore;
    }

    public void setInitialPriceInScore(long initialPriceInScore) {
        InitialPriceInScore = initialPriceInScore;
    }

    /**
     * A single string here, while each campaignSlider entry carries its own
     * offerCampaignRelationId.
     */
    public String getCampaignOfferRelationId() {
        return CampaignOfferRelationId;
    }

    public void setCampaignOfferRelationId(String campaignOfferRelationId) {
        CampaignOfferRelationId = campaignOfferRelationId;
    }
}
