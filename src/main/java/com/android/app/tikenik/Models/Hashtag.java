/*
 * Hashtag entry with a string Id, a numeric campaignTableId, a CampaignName and a Description,
 * each with a plain getter and setter.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class Hashtag implements Serializable {
    public String Id;
    /**
     * The numeric and string ids are separate fields, and nothing here keeps them in step.
     */
    public int campaignTableId;
    public String CampaignName;
    public String Description;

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
}
