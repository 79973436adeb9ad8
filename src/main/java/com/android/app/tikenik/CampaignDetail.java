/*
 * Shows one campaign passed in through the Intent: title, images, supporter count, donation sum,
 * remaining days and an HTML description. onCreate returns early when the "campaign" extra is
 * missing, leaving the layout unfilled. It also reads the logged-in user and token from shared
 * preferences. Tapping the share logo sends the campaign's share text and link; tapping the NGO
 * name or logo opens NGODetail with the same campaign. ValidateTokenTask sends email, password and
 * token to the validateTokken service and returns the parsed answer.
 */
package com.android.app.tikenik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CampaignDetail extends AppCompatActivity {

    Campaign campaign;
    boolean isLoggedIn;
    SharedPreferences prefs;
    User user;
    /**
     * Read only when logged in, defaulting to an empty string when no token has been saved.
     */
    String tokken;

    public ResponseAnswer responseAnswer1;
    /**
     * Holds a token validation task; it stays null until one is assigned.
     */
    public CampaignDetail.ValidateTokenTask validateTokenTask = null;
    public String servicename1 = "validateTokken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campaign_detail);
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        Serializable obj = getIntent().getSerializableExtra("campaign");
        // Every view binding below dereferences campaign, so without the extra none of them run.
        if (obj == null) return;
        campaign = (Campaign) obj;


        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            String s = prefs.getString("userString", null);
            if (s != null) {
                GsonBuilder builder = new GsonBuilder();
                builder.serializeNulls();
                Gson gson = builder.create();
                user = gson.fromJson(s, User.class);
            }
            // Read even when no user string is stored, so tokken can be set while user stays null.
            tokken = prefs.getString("userTokken", "");
        }
        ImageView shareLogo = (ImageView) findViewById(R.id.shareLogo);
        shareLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the campaign's share text, a newline, and a details link
                // built from the campaign table id.
                sendIntent.putExtra(Intent.EXTRA_TEXT, campaign.getShareText() + "\n" +"http://campaigns.example/Pages/Website/CampaignDetails.aspx?id=" + campaign.getCampaignTableId() + "&retadd=/Default.aspx");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری در..."));
            }
        });
        TextView campaignTitle = (TextView) findViewById(R.id.campaignName1);
        campaignTitle.setText(campaign.getCampaignName());
        ImageView campaignMainImage = (ImageView) findViewById(R.id.campaignMainImage1);
        ImageView NGOLogo = (ImageView)findViewById(R.id.NGOLogo1);
        TextView NGOName = (TextView)findViewById(R.id.NGOName1);
        TextView daysRemained = (TextView) findViewById(R.id.daysRemained1);
        TextView pMembers = (TextView) findViewById(R.id.supportersCount1);
        TextView sumOfDonations = (TextView) findViewById(R.id.sumOfDonations11);

            // Image paths from the campaign are relative and are prefixed with the server address;
            // only the main image has a placeholder while it loads.
            Picasso.with(CampaignDetail.this).load(getString(R.string.myServerAddress) + campaign.getCampaignMainImage())
                    .placeholder(R.drawable.logo2_blackwhite1).resize(400, 200)
                    .into(campaignMainImage);
            Picasso.with(CampaignDetail.this).load(getString(R.string.myServerAddress) + campaign.getNGOLogo()).resize(50, 50)
                    .into(NGOLogo);

        MyDateCalc myDateCalc = new MyDateCalc();
        NGOName.setText(campaign.getNGOName());
       // A null end date means the campaign has no donation deadline, so it shows the unlimited
       // label.
       if(campaign.getEndDateForDonate() == null)
       {
           daysRemained.setText("نامحدود");
       }
       else {
           // The sign of the day count picks the label: 3 shows "3 روز", 0 shows the today-only
           // text, and -2 shows the ended text.
           int t = myDateCalc.daysBetween(campaign.getEndDateForDonate().getTime());
           if (t > 0)
               daysRemained.setText(String.valueOf(t) + " روز");
           if (t == 0)
               daysRemained.setText("فقط همین امروز" );
           if (t < 0)
               daysRemained.setText("اتمام زمان کمپین");
       }
        sumOfDonations.setText(String.valueOf(campaign.getSumPeymentInCampaign()) + " تومان");
        pMembers.setText(String.valueOf(campaign.getSupportersCountForCampaign()) + " نفر");

        WebView webView = (WebView) findViewById(R.id.text);
        // JavaScript stays off because the description is server-supplied HTML inserted into the
        // page as is.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setInitialScale(0);
        webView.getSettings().setLoadWithOverviewMode(true);
        String mimeType = "text/html";
        String encoding = "UTF-8";
        // The description is wrapped in an RTL div with a font loaded from the app's assets and
        // justified text.
        String htmlcode = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body><div style=\"direction:rtl\">" + campaign.getDescription() + "</div></body></html>";
        // A null base URL is passed, so the page is loaded with the data itself as its content
        // source.
        webView.loadDataWithBaseURL(null, htmlcode, mimeType, encoding, null);

        NGOName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open NGO Detail Activity
                Intent intent = new Intent(v.getContext(), NGODetail.class);
                // Both the NGO name and the logo hand the whole campaign to NGODetail.
                intent.putExtra("campaign", campaign);
                startActivity(intent);
            }
        });

        NGOLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open NGO Detail Activity
                Intent intent = new Intent(v.getContext(), NGODetail.class);
                intent.putExtra("campaign", campaign);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
        return true;
    }

    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    // Connectivity check via a DNS lookup
    public boolean isConnected() throws InterruptedException, IOException {
        try {
            InetAddress.getByName("www.stackoverflow.com");
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the token check as one GET request and returns the parsed answer, or an error answer
     * on any failure.
     */
    public class ValidateTokenTask extends AsyncTask<String, Void, ResponseAnswer> {

        public String mTokken;
        String mEmail;
        String mPassword;
        private final OkHttpClient client = new OkHttpClient();

        public ValidateTokenTask(String mEmail, String mPassword, String mTokken) {
            this.mEmail = mEmail;
            this.mPassword = mPassword;
            this.mTokken = mTokken;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            //network operation , usually OkHttp is used
            Request.Builder builder1 = new Request.Builder();
            // Email and password are URL-encoded as path segments, while the token and service
            // name are appended unencoded.
            String url = getString(R.string.myServerAddressForServiceCall) + servicename1 + "/" + Uri.encode(mEmail) + "/" + Uri.encode(mPassword) + "/" + mTokken;
            builder1.url(url);
            Request request = builder1.build();
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx status becomes an IOException, which the catch below turns into an
                // error answer.
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                byte[] buffer = response.body().bytes();
                System.out.println(buffer);
                GsonBuilder builder2 = new GsonBuilder();
                builder2.serializeNulls();
                // Dates in the answer are parsed with the pattern "yyyy-MM-dd HH:mm:ss".
                builder2.setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson = builder2.create();
                ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
                Reader reader = new InputStreamReader(byteStream);
                responseAnswer1 = gson.fromJson(reader, ResponseAnswer.class);
            } catch (Exception e) {
                e.printStackTrace();
                // Catching every Exception means callers get a ResponseAnswer carrying the
                // exception instead of a thrown error.
                responseAnswer1 = new ResponseAnswer(e, "خطا");
            }
            return responseAnswer1;
        }
    }
}
