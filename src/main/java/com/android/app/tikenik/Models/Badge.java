/*
 * Badge details with its required value, impact type and linked level, activity and campaign;
 * CreateTime is a java.sql.Date, a subclass of java.util.Date.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.sql.Date;

public class Badge implements Serializable {
    public int levelNum;
    public String BadgeId ;
    public String BadgeGroupEnum ;
    public String BadgeName ;
    public String BadgeDesc ;
    public String BadgeMainImageUrl ;
    public String BadgeMainImageUrlDim ;
    public long BadgeRequiredValue ;
    public String ImpactTypeEnum ;
    public String LevelId ;
    public String ActivityId ;
    public String ActivityName;
    public Date CreateTime ;
    public String LevelName;
    public String CampaignId;
    public String CampaignName;
}
