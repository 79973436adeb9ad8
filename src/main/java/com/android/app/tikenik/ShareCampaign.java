package com.android.app.tikenik;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.Campaign;

/**
 * Shares a campaign (extra "campaign", a Campaign) as plain text with ACTION_SEND, with the same
 * text and link as CampaignDetail: its share text (its name when it has none), then the campaign's
 * page. The chooser opens once when the screen is first created; the screen shows the text and can
 * send it again.
 */
public class ShareCampaign extends AppCompatActivity {
    Campaign campaign;
    String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_campaign);
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        setTitle("اشتراک گذاری کمپین");

        campaign = (Campaign) getIntent().getSerializableExtra("campaign");
        if (campaign == null) {
            finish();
            return;
        }
        String text = campaign.getShareText();
        if (text == null || text.equals("")) {
            text = campaign.getCampaignName();
        }
        shareText = text + "\n" + "http://campaigns.example/Pages/Website/CampaignDetails.aspx?id=" + campaign.getCampaignTableId() + "&retadd=/Default.aspx";

        TextView title = (TextView) findViewById(R.id.shareCampaignTitle);
        title.setText(campaign.getCampaignName());
        TextView textView = (TextView) findViewById(R.id.shareCampaignText);
        textView.setText(shareText);
        Button send = (Button) findViewById(R.id.shareCampaignSend);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        if (savedInstanceState == null) {
            share();
        }
    }

    private void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری در..."));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
