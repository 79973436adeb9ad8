package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user of the app, as the backend sends it and the session stores it (prefs "userString").
 * It holds no date: the session copy is read back by a Gson without a date format.
 */
public class User implements Serializable {
    public String userId;
    public String userNickName;
    public String userEmail;
    public String userPassword;
    public String userPhone;
    public String UserImage;
    public String UserTokken;
    public String reagentCode;
    public double userFinalScore;
    public int userSakoo;
    public Level userLevel;
    public ArrayList<UserBadge> userMainBadges;
    public ArrayList<UserBadge> userAllBadges;
    public double noCarInKm;
    public double co2UsageInKg;
    public double wasteReducedInKg;
    public double waterUsageInLitre;
    public double engagementNumbers;
    public double amountDonated;
    public double earthProtect;

    public User() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getReagentCode() {
        return reagentCode;
    }

    public double getUserFinalScore() {
        return userFinalScore;
    }

    public void setUserFinalScore(double userFinalScore) {
        this.userFinalScore = userFinalScore;
    }
}
