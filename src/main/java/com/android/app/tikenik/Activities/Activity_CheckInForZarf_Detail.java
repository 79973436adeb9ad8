/*
 * Shows one activity item, taken from the intent's "activity" extra, and routes the user to the
 * scan, restaurant-list and share screens. In onCreate, if the user is logged in, the user object
 * and token are restored from the "MyPref" preferences. The item's AdditionalData JSON is parsed
 * into a ZarfMehrabaniModel. The click handlers then forward the activity, that model and the
 * incoming tab index to the next screen. Back never pops to the previous screen: it always reopens
 * MainActivity on the same tab.
 */
package com.android.app.tikenik.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.ZarfMehrabaniModel;
import com.android.app.tikenik.R;
import com.android.app.tikenik.ShareActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Activity_CheckInForZarf_Detail extends AppCompatActivity {

    ImageView ActivityPic;
    ImageView back;
    ImageView share;
    TextView ActivityName;
    TextView Score;
    TextView campaignName;
    TextView text;
    RelativeLayout resRL;
    ImageView barcode;
    TextView Desc;

    ImageView SponserLogo;

    /**
     * The Scan activity reads the same "MyPref" keys ("isLoggedIn", "userString", "userTokken"),
     * so both screens restore the same login state.
     */
    SharedPreferences prefs;
    String zarfMehrabaniModelItemJson;
    String tokken;
    User user;
    boolean isLoggedIn;
    ActivityItem activity;

    RelativeLayout tikRl;

    AlertDialog.Builder builder;
    ZarfMehrabaniModel zarfMehrabaniModel;
    public ResponseAnswer responseAnswer1 = null;
    public Activity_ReadText_Detail.ValidateTokenTask validateTokenTask = null;
    public String servicename1 = "validateTokken";
    public ResponseAnswer responseAnswer2 = null;
    public Activity_ReadText_Detail.SubmitActivityResult submitActivityResult = null;
    public String servicename2 = "SubmitActivityResult";

    /**
     * Tab index from the intent, defaulting to 0. It is passed to every screen opened from here
     * and back to MainActivity, so returning lands on the tab the user came from.
     */
    int tab = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityy_checkin_zarf_detail);

        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);
            if (userString != null) {
                // Gson builds the User from the stored JSON. user stays null when the user is not
                // logged in or no "userString" is stored.
                user = new GsonBuilder()
                        .serializeNulls()
                        .create().fromJson(userString, User.class);
            }
            // Falls back to an empty string when no token is stored, so tokken is non-null
            // whenever isLoggedIn is true.
            tokken = prefs.getString("userTokken", "");
        }

        // The same "activity" key is used when forwarding the item to the Scan, RestaurantList and
        // Share screens.
        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        if (activity == null) {
            finish();
        }
        tab = getIntent().getIntExtra("tab", 0);
        ActivityPic = (ImageView) findViewById(R.id.campaignPic);
        ActivityName = (TextView) findViewById(R.id.name1);
        SponserLogo = (ImageView) findViewById(R.id.sponserLogo);
        Score = (TextView) findViewById(R.id.sum);
        Desc = (TextView) findViewById(R.id.text);
        campaignName = (TextView) findViewById(R.id.campaignType);
        text = (TextView) findViewById(R.id.choose);
        tikRl = (RelativeLayout) findViewById(R.id.tikRl);
        back = (ImageView) findViewById(R.id.back);
        share = (ImageView) findViewById(R.id.share);
        resRL = (RelativeLayout) findViewById(R.id.resRL);
        barcode = (ImageView) findViewById(R.id.barcode);
        ActivityName.setText(activity.getActivityName());
        // The score is followed by a space and a fixed unit word.
        Score.setText(activity.getActivityScore() + " " + "نیکوین");
        Desc.setText(activity.getActivityDescription());
        // Uses the first linked campaign's name when the campaigns list has entries, and the
        // item's own campaignName field otherwise.
        if (activity.campaigns.size() > 0)
            campaignName.setText(activity.campaigns.get(0).getCampaignName());
        else
            campaignName.setText(activity.campaignName);
        // The image URL is the server address string resource followed by the item's relative
        // image path. The placeholder drawable shows while the image loads.
        Picasso.with(Activity_CheckInForZarf_Detail.this).load(getString(R.string.myServerAddress) + activity.getActivityImage())
                .placeholder(R.drawable.logo2_blackwhite1).into(ActivityPic);
        // Only the first sponsor's logo is shown, resized to 50x50 px.
        if (activity.isHasSponsers()) {
            Picasso.with(Activity_CheckInForZarf_Detail.this).load(getString(R.string.myServerAddress) + activity.getSponsers().get(0).getBusinessLogo())
                    .placeholder(R.drawable.logo2_blackwhite1).resize(50, 50).into(SponserLogo);
        } else {
            SponserLogo.setVisibility(View.INVISIBLE);
        }

        String additionalData = activity.AdditionalData;
        // The date pattern lets date fields inside AdditionalData parse in the "yyyy-MM-dd
        // HH:mm:ss" form.
        final Gson json = new GsonBuilder()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        if (additionalData != null || additionalData != "") {
            // If Gson yields null here, zarfMehrabaniModel stays null. A tap on resRL then shows
            // the no-restaurant dialog instead of opening the list.
            zarfMehrabaniModel = json.fromJson(additionalData, ZarfMehrabaniModel.class);

        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the onBackPressed override below, so the back icon and the system
                // back key behave the same.
                onBackPressed();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_CheckInForZarf_Detail.this, ShareActivity.class);
                intent.putExtra("activity", activity);
                startActivity(intent);
            }
        });
        // tikRl and barcode open the scanner with identical extras. The scanner finishes itself
        // when it receives no zarfMehrabaniModel.
        tikRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_CheckInForZarf_Detail.this, Activity_CheckInForZarf_Scan.class);
                intent.putExtra("activity", activity);
                intent.putExtra("zarfMehrabaniModel", zarfMehrabaniModel);
                intent.putExtra("tab", tab);
                startActivity(intent);
            }
        });
        barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_CheckInForZarf_Detail.this, Activity_CheckInForZarf_Scan.class);
                intent.putExtra("activity", activity);
                intent.putExtra("zarfMehrabaniModel", zarfMehrabaniModel);
                intent.putExtra("tab", tab);
                startActivity(intent);
            }
        });
        // The restaurant list opens only when a model was parsed. Otherwise a dialog appears whose
        // single button does nothing beyond closing it.
        resRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (zarfMehrabaniModel != null && !zarfMehrabaniModel.equals("")) {
                    Context mContext = Activity_CheckInForZarf_Detail.this;
                    Intent intent = new Intent(Activity_CheckInForZarf_Detail.this, Activity_CheckInForZarf_RestaurantList.class);
                    intent.putExtra("activity", activity);
                    intent.putExtra("zarfMehrabaniModel", zarfMehrabaniModel);
                    intent.putExtra("tab", tab);
                    startActivity(intent);
                } else {
                    builder = new AlertDialog.Builder(Activity_CheckInForZarf_Detail.this);
                    builder.setTitle("");
                    builder.setMessage("هنوز رستورانی وجود ندارد!");
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    Dialog dialog = builder.create();
                    // Keeps the dialog open on outside touches, so the user must press the button
                    // or back to close it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });


    }

    public boolean isConnected() throws InterruptedException, IOException {

        try {
            InetAddress.getByName("www.stackoverflow.com");
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {

        // Starts MainActivity with the tab extra and then finishes this screen, so the detail
        // screen does not stay on the back stack.
        Intent i = new Intent(Activity_CheckInForZarf_Detail.this, MainActivity.class);
        i.putExtra("tab", tab);
        startActivity(i);
        finish();
    }
}
