/*
 * Shows the result of a score-paid transaction when opened with a data URI. onCreate reads the
 * transaction fields from the URI's query parameters. For a logged-in user it also restores the
 * stored User and the Offer saved under scoreOffer in the MyPref preferences. It then shows the
 * transaction id and coupon code, and for trType ScorePayment also the offer name and score
 * amount. The back button opens MainActivity.
 */
package com.android.app.tikenik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AfterScoreTransactionConfirm extends AppCompatActivity {
    SharedPreferences prefs;
    boolean isLoggedIn;
    String tokken;
    User user;
    public Offer offer=null;
    public String transactionId;
    public String trNumber;
    public String trAmount;
    public String trDonate;
    public String trCoupon;
    public String trType;
    public String donateActivityJson;
    public String offerJson;
    public String trScorePayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        this.setContentView(R.layout.after_scoretransaction_confirm);

        prefs=getSharedPreferences("MyPref",0);
        isLoggedIn =prefs.getBoolean("isLoggedIn",false);
        // Each getQueryParameter call returns null when that parameter is absent from the URI.
        Uri uri=getIntent().getData();
        transactionId=uri.getQueryParameter("transactionId");
        trNumber=uri.getQueryParameter("trNumber");
        trAmount=uri.getQueryParameter("trAmount");
        trDonate=uri.getQueryParameter("trDonate");
        trType=uri.getQueryParameter("trType");
        trCoupon=uri.getQueryParameter("trCoupon");
        trScorePayment=uri.getQueryParameter("trScorePayment");


        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);
            if (userString != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                user = gson.fromJson(userString, User.class);
            }
            tokken = prefs.getString("userTokken", "");
            // The offer is read only when logged in, so a logged-out user never sees the offer
            // name below.
            offerJson=prefs.getString("scoreOffer", null);
            if (offerJson != null) {
                // Dates in the stored offer JSON must use the yyyy-MM-dd HH:mm:ss pattern for Gson
                // to parse them.
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                offer = gson.fromJson(offerJson, Offer.class);

            }




        }

        TextView transID=(TextView) findViewById(R.id.trNumber);
        transID.setText(transactionId);
        TextView trAmountTV=(TextView) findViewById(R.id.trAmount);
        TextView trDonateTV=(TextView) findViewById(R.id.trDonate);

        TextView codeTV=(TextView) findViewById(R.id.code);
        codeTV.setText(trCoupon);


        // Only ScorePayment transactions fill the amount and donate views. Any other or missing
        // type leaves them as the layout set them.
        if (trType!=null && !trType.equals("")) {
            if (trType.equals("ScorePayment")) {
                if (offer != null) {
                    // The amount view shows the offer name, and only when a stored offer was
                    // parsed.
                    trAmountTV.setText(offer.getOfferName());
                }
                // Shows the score payment value followed by a unit label.
                trDonateTV.setText(trScorePayment + " نیکوین");
            }
        }
        Button button=(Button)findViewById(R.id.back) ;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent backIntent = new Intent(AfterScoreTransactionConfirm.this, MainActivity.class);
                startActivity(backIntent);
            }
        });
    }
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
