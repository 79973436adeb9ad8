/*
 * Serializable record of one check-in, holding user and activity ids, amounts, score, publication
 * state, like data and campaign and sponsor links.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.sql.Date;

public class ActivityHistory implements Serializable{
    public String Id;
    public int TableId;
    public String UserId;
    public String userImg;
    public String userName;
    public String ActivityId;
    /**
     * These are java.sql.Date values, whose toString prints only the date part even though they
     * hold milliseconds.
     */
    public Date CheckInDateTime;
    public double ActivityAmountDoneOnBase;
    public double ActivityScore;
    public String activityName;
    public String ActivityGroupName;
    public String ActivityGroupEnum;
    public String PublishState;
    public boolean IsAccept;
    public double DonateValue;
    public String AdditionalData;
    public String ActivityGroupIcon;
    public String ActivityCampaignRelationId;
    public String campaignName;
    public String ActivityBusinessRelationId;
    public String AdvertiserId;
    public Date ActivityStartTime;
    public Date ActivityEndTime;
    public boolean IsUserAllowedToPublishResult;
    public boolean isLikedByLoggedInUser;
    /**
     * Defaults to 0, and isLikedByLoggedInUser to false, when never set.
     */
    public int likeCount;
}
