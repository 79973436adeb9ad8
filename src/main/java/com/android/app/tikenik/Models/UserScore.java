/*
 * Holds eleven double scores as public fields, each with its own getter and setter pair. Nothing
 * here derives one score from another, so every value is whatever was last assigned. Field names
 * start with a capital letter while accessors follow bean style. A field-based mapper therefore
 * sees ActivityScore while a property-based one sees activityScore.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class UserScore implements Serializable {

    public double ActivityScore;
    public double SpendingScore;
    public double RegistrationScore;
    public double PurchaseScore;
    /**
     * A stored value, not a computed one: setting ActivityScore or any other score leaves
     * FinalScoreValue unchanged.
     */
    public double FinalScoreValue;
    public double NoCarScore;
    public double Co2Score;
    public double WasteScore;
    public double WaterScore;
    public double EngagementScore;
    public double DonateScore;

    /**
     * Each getter returns its field as is, and each setter overwrites it with no range check. A
     * negative or NaN score therefore passes straight through.
     */
    public double getActivityScore() {
        return ActivityScore;
    }

    public void setActivityScore(double activityScore) {
        this.ActivityScore = activityScore;
    }

    public double getSpendingScore() {
        return SpendingScore;
    }

    public void setSpendingScore(double spendingScore) {
        this.SpendingScore = spendingScore;
    }

    public double getRegistrationScore() {
        return RegistrationScore;
    }

    public void setRegistrationScore(double registrationScore) {
        this.RegistrationScore = registrationScore;
    }

    public double getPurchaseScore() {
        return PurchaseScore;
    }

    public void setPurchaseScore(double purchaseScore) {
        this.PurchaseScore = purchaseScore;
    }

    public double getFinalScoreValue() {
        return FinalScoreValue;
    }

    public void setFinalScoreValue(double finalScoreValue) {
        this.FinalScoreValue = finalScoreValue;
    }

    public double getNoCarScore() {
        return NoCarScore;
    }

    public void setNoCarScore(double noCarScore) {
        this.NoCarScore = noCarScore;
    }

    public double getCo2Score() {
        return Co2Score;
    }

    /**
     * Co2Score, WaterScore and WasteScore are separate fields from the UserImpact totals; updating
     * one here does not touch the other object.
     */
    public void setCo2Score(double co2Score) {
        this.Co2Score = co2Score;
    }

    public double getWaterScore() {
        return WaterScore;
    }

    public void setWaterScore(double waterScore) {
        this.WaterScore = waterScore;
    }

    public double getWasteScore() {
        return WasteScore;
    }

    public void setWasteScore(double wasteScore) {
        this.WasteScore = wasteScore;
    }

    public double getEngagementScore() {
        return EngagementScore;
    }

    public void setEngagementScore(double engagementScore) {
        this.EngagementScore = engagementScore;
    }

    public double getDonateScore() {
        return DonateScore;
    }

    public void setDonateScore(double donateScore) {
        this.DonateScore = donateScore;
    }
}
