/*
 * Shows the organization details of a Campaign passed in the launching Intent under the key
 * "campaign". onCreate forces a right-to-left layout, sets up the back arrow, then fills a logo
 * image, six text views and a WebView from the campaign's getters. Selecting any menu item goes
 * back.
 */
package com.android.app.tikenik;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.Campaign;
import com.squareup.picasso.Picasso;

public class NGODetail extends AppCompatActivity {

    /**
     * Set once in onCreate from the Intent extra and read only there.
     */
    Campaign campaign;

    @Override
    protected void onCreate (Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ngo_detail);

        forceRTLIfSupported();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        campaign = (Campaign) getIntent().getSerializableExtra("campaign");
        // With no extra the action bar is already set up, but every view keeps its layout
        // defaults.
        if(campaign == null) return;

        ImageView imgNgoLogo = (ImageView) findViewById(R.id.ngoLogo);
        // The logo URL is the server address string resource with the campaign's logo path
        // appended, scaled to 200 by 200 pixels.
        Picasso.with(this).load(getString(R.string.myServerAddress) + campaign.getNGOLogo()).resize(200,200).into(imgNgoLogo);

        TextView txt_ngoName = (TextView) findViewById(R.id.ngoName);
        txt_ngoName.setText(campaign.getNGOName());

        TextView txt_ngoFounderName = (TextView) findViewById(R.id.founderName);
        txt_ngoFounderName.setText(campaign.getNGOFounderName());

        TextView txt_ngoRegisterNumber = (TextView) findViewById(R.id.sabtNum);
        txt_ngoRegisterNumber.setText(campaign.getNGORegisterNumber());

        TextView txt_ngoPhone = (TextView) findViewById(R.id.phonematn);
        txt_ngoPhone.setText(campaign.getNGOPhone());

        TextView txt_ngoAddress = (TextView) findViewById(R.id.adressmatn);
        txt_ngoAddress.setText(campaign.getNGOAddress());

        TextView txt_ngoWebsite = (TextView) findViewById(R.id.webadressmatn);
        txt_ngoWebsite.setText(campaign.getNGOWebsite());

        WebView webview = (WebView) findViewById(R.id.ngoDesc);
        webview.getSettings().setJavaScriptEnabled(false);
        webview.getSettings().setLoadWithOverviewMode(true);

        // A null base URL and history URL are passed straight to loadDataWithBaseURL below.
        String baseUrl = null;
        String mimeType = "text/html";
        String encoding = "UTF-8";
        String history = null;
        // The NGO's HTML is wrapped in a page whose @font-face loads a font from the app's assets,
        // and in a div with direction rtl, so the description reads right-to-left with justified
        // text.
        String data = "<html>" +
                "<head>" +
                "<style type=\"text/css\">" +
                "@font-face {" +
                "font-family: MyFont;" +
                "src: url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")" +
                "}" +
                "body {" +
                "font-family: MyFont;" +
                "font-size: medium;" +
                "text-align: justify;" +
                "}" +
                "</style>" +
                "</head>" +
                "<body>" +
                "<div style=\"direction:rtl\">" +
                campaign.getNGOHtmlContent() +
                "</div>" +
                "</body>" +
                "</html>";
        webview.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, history);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is treated as the up button, so each selection goes back and is reported as
        // handled.
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported() {
        // setLayoutDirection only exists from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
