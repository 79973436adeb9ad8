/*
 * onCreate reads three serialized extras and leaves at once if the offer or the campaign is
 * missing. It then fills the labels and the image and wires the two buttons. The place text built
 * from the offer is computed once and reused by both the on-screen sentence and the shared
 * message.
 */
package com.android.app.tikenik.CheckInActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.CampaignSliderItem;
import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.OfferDetail;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

/**
 * Shown after a check-in at an offer is recorded (from ScannerView): where the user checked in, the
 * campaign it supports, and sharing it.
 */
public class ShareCheckInDonation extends AppCompatActivity {

    Offer mOffer;
    OfferDetail mOfferDetail;
    /**
     * Must be present along with mOffer. mOfferDetail is optional and only supplies the address
     * line.
     */
    CampaignSliderItem campaignSliderItem;
    ImageView pic;
    TextView title, action, name, detail, share, back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_result);

        mOffer = (Offer) getIntent().getSerializableExtra("offer");
        mOfferDetail = (OfferDetail) getIntent().getSerializableExtra("offerDetail");
        campaignSliderItem = (CampaignSliderItem) getIntent().getSerializableExtra("campaignSliderItem");
        if (mOffer == null || campaignSliderItem == null) {
            // Without the return, the rest of onCreate would dereference the missing offer or
            // campaign; finish() alone does not stop this method.
            finish();
            return;
        }

        title = (TextView) findViewById(R.id.shareTitle);
        pic = (ImageView) findViewById(R.id.sharePic);
        action = (TextView) findViewById(R.id.shareAction);
        name = (TextView) findViewById(R.id.shareName);
        detail = (TextView) findViewById(R.id.shareDetail);
        share = (TextView) findViewById(R.id.shareButton);
        back = (TextView) findViewById(R.id.shareBack);

        // The branch name is appended in parentheses only when it is non-null and non-empty. Offer
        // "Cafe" with branch "North" gives "Cafe (North)", while an empty branch gives just
        // "Cafe". It is final so the share listener can capture it.
        final String place = mOffer.getBranchName() == null || mOffer.getBranchName().equals("")
                ? mOffer.getOfferName() : mOffer.getOfferName() + " (" + mOffer.getBranchName() + ")";

        title.setText("حضور شما با موفقیت ثبت شد.");
        action.setText("با حضور در " + place + " از این کمپین حمایت کردی:");
        name.setText(campaignSliderItem.getCampaignName());
        // With no detail object or no address, the address line is removed from the layout rather
        // than left blank.
        if (mOfferDetail != null && mOfferDetail.getAddress() != null) detail.setText(mOfferDetail.getAddress());
        else detail.setVisibility(View.GONE);
        // The offer's image path is relative and is joined to the server address resource; the
        // placeholder shows until loading finishes.
        Picasso.with(this).load(getString(R.string.myServerAddress) + mOffer.getMainImageURL())
                .placeholder(R.drawable.logo2_blackwhite1).into(pic);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "من با حضور در " + place + " از کمپین " + campaignSliderItem.getCampaignName() + " حمایت کردم."
                        + "\n" + getString(R.string.app_name));
                sendIntent.setType("text/plain");
                // The chooser asks each time which app should receive the plain text, instead of
                // using a default.
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری در..."));
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
