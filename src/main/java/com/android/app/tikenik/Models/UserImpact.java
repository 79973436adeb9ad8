/*
 * Groups a UserScore, five double totals, a Level, the flag isNewLevel and two UserBadge lists,
 * all as public fields. Getters and setters exist only for the score and the five totals. The
 * Level, the flag and the lists are reached through the fields alone.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class UserImpact implements Serializable {
    public UserScore userScore;
    /**
     * The unit is carried only by each field's name; nothing here converts or checks values, so a
     * negative total is stored as given.
     */
    public double co2UsageInKg;
    public double waterUsageInLitre;
    public double wasteReducedInKg;
    public double engagementNumbers;
    public double amountDonated;
    public Level userLevel;


    /**
     * Defaults to false when not assigned.
     */
    public boolean isNewLevel;
    /**
     * Unlike the lists in TopCampaignsAndActivities, userNewBadges and userAllBadges are not
     * initialised, so they are null until assigned.
     */
    public ArrayList<UserBadge> userNewBadges;
    public ArrayList<UserBadge> userAllBadges;

    public UserScore getUserScore() {
        return userScore;
    }

    public void setUserScore(UserScore userScore) {
        this.userScore = userScore;
    }

    public double getCo2UsageInKg() {
        return co2UsageInKg;
    }

    public void setCo2UsageInKg(double co2UsageInKg) {
        this.co2UsageInKg = co2UsageInKg;
    }

    public double getWaterUsageInLitre() {
        return waterUsageInLitre;
    }

    public void setWaterUsageInLitre(double waterUsageInLitre) {
        this.waterUsageInLitre = waterUsageInLitre;
    }

    public double getWasteReducedInKg() {
        return wasteReducedInKg;
    }

    public void setWasteReducedInKg(double wasteReducedInKg) {
        this.wasteReducedInKg = wasteReducedInKg;
    }

    public double getEngagementNumbers() {
        return engagementNumbers;
    }

    public void setEngagementNumbers(double engagementNumbers) {
        this.engagementNumbers = engagementNumbers;
    }

    public double getAmountDonated() {
        return amountDonated;
    }

    public void setAmountDonated(double amountDonated) {
        this.amountDonated = amountDonated;
    }
}
