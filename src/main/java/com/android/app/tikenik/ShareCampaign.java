package com.android.app.tikenik;

import com.android.app.tikenik.Models.Campaign;

/**
 * Shares a campaign (extra "campaign", a Campaign) as ShareActivity shares an activity, with the same
 * text and link as CampaignDetail: its share text (its name when it has none), then the campaign's
 * page.
 */
public class ShareCampaign extends ShareActivity {
    Campaign campaign;

    @Override
    protected boolean readShared() {
        setTitle("اشتراک گذاری کمپین");
        campaign = (Campaign) getIntent().getSerializableExtra("campaign");
        if (campaign == null)
            return false;
        heading = campaign.getCampaignName();
        String text = campaign.getShareText();
        if (text == null || text.equals("")) {
            text = campaign.getCampaignName();
        }
        shareText = text + "\n" + "http://campaigns.example/Pages/Website/CampaignDetails.aspx?id=" + campaign.getCampaignTableId() + "&retadd=/Default.aspx";
        return true;
    }
}
