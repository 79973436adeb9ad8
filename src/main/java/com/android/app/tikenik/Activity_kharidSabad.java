/*
 * Shows a checkout screen for one offer within a campaign and hands the chosen purchase to the
 * TosanPardakht payment activity. onCreate reads the Offer, OfferDetail and CampaignSliderItem
 * from the Intent, works out the discounted unit price and unit donation, and fills the price
 * views. The quantity spinner and the waive-discount checkbox both rewrite the shared fields
 * offerValue, donate, total and totalDonate and their text views, so whichever of them fired last
 * decides the amounts. The pay button reads total and the checkbox state from those fields, so it
 * sends what the screen last showed.
 */
package com.android.app.tikenik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.CampaignSliderItem;
import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.OfferDetail;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class Activity_kharidSabad extends AppCompatActivity {
    public Offer mOffer;
    public OfferDetail mOfferDetail;
    public CampaignSliderItem campaignSliderItem;
    public TextView offerValueText;
    public TextView offerDiscountValue;
    /**
     * Per-unit price after the percentage discount. It is reset to the full initial price while
     * the waive-discount box is checked.
     */
    public long offerValue=0;
    public long offerDiscount=0;
    /**
     * Amount to pay, which is offerValue times the selected quantity. This is the value sent to
     * the payment screen as trTotalAmount.
     */
    public long total=0;
    public TextView toPayValue;
    public TextView donateValue;
    public TextView toDonateValue;
    /**
     * Per-unit donation. While the box is checked it also includes the waived discount amount.
     */
    public long donate=0;
    /**
     * Holds donate times the selected quantity.
     */
    public long totalDonate=0;
    public ResponseAnswer responseAnswer=null;
    public String url="MakeBankTransaction";
    public String mobileUserToken;
    SharedPreferences prefs;
    CheckBox notakhfif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        this.setContentView(R.layout.kharid_sabad);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        mOffer=(Offer) getIntent().getSerializableExtra("offer");
        mOfferDetail=(OfferDetail) getIntent().getSerializableExtra("offerDetail");
        campaignSliderItem=(CampaignSliderItem) getIntent().getSerializableExtra("campaignSliderItem");
        if (mOffer==null) finish();
        if (mOfferDetail==null)finish();
        if (campaignSliderItem==null)finish();

        // DiscountValue is a percentage of the initial price, and the division is integer and
        // truncates. For example, a price of 50000 at 20 gives 20*50000/100 = 10000, so offerValue
        // below becomes 40000. Multiplying before dividing keeps small percentages from truncating
        // to zero first.
        offerDiscount=mOffer.getDiscountValue()*mOffer.getInitialPrice()/100;
        offerValue=mOffer.getInitialPrice()-offerDiscount;

        ImageView imageView=(ImageView) findViewById(R.id.kharid_offerimage);
        Picasso.with(Activity_kharidSabad.this).load(getString(R.string.myServerAddress) + mOffer.getMainImageURL()).placeholder(R.drawable.logo2_blackwhite1).resize(100,80).into(imageView);

        TextView textView=(TextView) findViewById(R.id.kharid_offerTitle);
        textView.setText(mOffer.getOfferName());

        TextView textView1=(TextView) findViewById(R.id.kharid_campaign_name);
        textView1.setText(campaignSliderItem.getCampaignName());

        offerDiscountValue=(TextView)findViewById(R.id.kharid_discount);
        // With a discount, the original price is shown struck through beside the discounted price.
        // With none, the view is INVISIBLE, so it still keeps its layout space.
        if (offerDiscount != 0){
            offerDiscountValue.setVisibility(View.VISIBLE);
            offerDiscountValue.setText(mOffer.getInitialPrice()+" ");
            offerDiscountValue.setPaintFlags(offerDiscountValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else
            offerDiscountValue.setVisibility(View.INVISIBLE);

        offerValueText=(TextView) findViewById(R.id.offerValue);
        offerValueText.setText(offerValue+" تومان");

        donate=mOffer.getDonateValue();
        donateValue=(TextView) findViewById(R.id.donate_value1);
        donateValue.setText(donate+" تومان");

        // Totals start at quantity one, matching the spinner's first entry.
        total=offerValue;
        toPayValue=(TextView) findViewById(R.id.topay_value);
        toPayValue.setText(total+" تومان");

        totalDonate=donate;
        toDonateValue=(TextView) findViewById(R.id.toDonate_value);
        toDonateValue.setText(totalDonate+" تومان");

        final Spinner spinner=(Spinner)findViewById(R.id.spinner);
        // Quantities run from 1 to 100, so position p holds p+1.
        Integer[] spinnerValues=new Integer[100];
        for (int i=0;i<100;i++)
            spinnerValues[i]=i+1;
        ArrayAdapter<Integer> typeArrayAdapter =new ArrayAdapter<Integer>(Activity_kharidSabad.this,android.R.layout.simple_spinner_item,spinnerValues){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Both overrides reuse the default row views and only swap in the bundled font,
                // one for the closed spinner and one for its drop-down list.
                View v = super.getView(position, convertView, parent);
                Typeface externalFont=Typeface.createFromAsset(getAssets(), "fonts/IRANSans(FaNum)_Medium.ttf");
                ((TextView) v).setTypeface(externalFont);
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);


                Typeface externalFont=Typeface.createFromAsset(getAssets(), "fonts/IRANSans(FaNum)_Medium.ttf");
                ((TextView) v).setTypeface(externalFont);
                return v;
            }
        };
        spinner.setAdapter(typeArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The quantity is parsed back from the row's text, which equals position+1. With
                // offerValue 40000 and 3 chosen, total becomes 120000. Because it multiplies the
                // current offerValue and donate, it keeps whatever the checkbox last set.
                int selectionValue = Integer.valueOf(((TextView)view).getText().toString());
                total=offerValue*selectionValue;
                toPayValue.setText(total+" تومان");
                totalDonate=selectionValue*donate;
                toDonateValue.setText(totalDonate+" تومان");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        notakhfif=(CheckBox) findViewById(R.id.takhfif_checkbox);
        Typeface externalFont=Typeface.createFromAsset(getAssets(), "fonts/IRANSans(FaNum)_Medium.ttf");
        notakhfif.setTypeface(externalFont);
        // With a zero discount there is nothing to waive, so the box cannot be used.
        if (mOffer.getDiscountValue()==0)
            notakhfif.setEnabled(false);
        else
            notakhfif.setEnabled(true);

        notakhfif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked means the buyer pays full price and gives the discount as a donation
                // instead.
                if (notakhfif.isChecked()) {
                    Toast.makeText(Activity_kharidSabad.this, "افزایش میزان حمایت: در صورت انتخاب این گزینه، شما به دلخواه خود از تخفیف این پیشنهاد صرف نظر کرده و در عوض معادل میزان تخفیف، به کمپین مربوطه کمک خواهید کرد و از این طریق میزان حمایت خود را افزایش خواهید داد.", Toast.LENGTH_LONG).show();
                    // Quantity is read from the spinner's current selection, because this listener
                    // has no selection argument.
                    int selectionValue = (Integer) spinner.getSelectedItem();
                    offerValue = mOffer.getInitialPrice();
                    offerValueText.setText(offerValue+" تومان");
                    total = offerValue * selectionValue;
                    toPayValue.setText(total + " تومان");

                    // the waived discount is added to the donation
                    donate = mOffer.getDonateValue() + mOffer.getDiscountValue()*mOffer.getInitialPrice()/100;
                    donateValue.setText(donate+" تومان");

                    // Example: initial price 50000, 20% discount, donate value 5000, quantity 3.
                    // Then donate becomes 5000+10000 = 15000, totalDonate becomes 45000 and total
                    // becomes 150000.
                    totalDonate = selectionValue * donate;
                    toDonateValue.setText(totalDonate + " تومان");

                    offerDiscountValue.setVisibility(View.INVISIBLE);
                }else {
                    // Unchecked restores the discounted price and base donation, computed the same
                    // way as in onCreate, for the current quantity.
                    offerDiscountValue.setVisibility(View.VISIBLE);
                    int selectionValue = (Integer) spinner.getSelectedItem();
                    offerValue = mOffer.getInitialPrice() - mOffer.getDiscountValue()*mOffer.getInitialPrice()/100;
                    offerValueText.setText(offerValue+" تومان");

                    donate = mOffer.getDonateValue();
                    donateValue.setText(donate+" تومان");

                    total = offerValue * selectionValue;
                    toPayValue.setText(total + " تومان");

                    totalDonate = selectionValue * donate;
                    toDonateValue.setText(totalDonate + " تومان");
                }
            }
        });

        TextView notakhfifDesc=(TextView) findViewById(R.id.notakhfifDesc);
        notakhfifDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog1  = new AlertDialog.Builder(Activity_kharidSabad.this).setMessage("افزایش میزان حمایت: در صورت انتخاب این گزینه، شما به دلخواه خود از تخفیف این پیشنهاد صرف نظر کرده و در عوض معادل میزان تخفیف، به کمپین مربوطه کمک خواهید کرد و از این طریق میزان حمایت خود را افزایش خواهید داد.").show();

                // The message view exists only after show() has built the dialog, so it is looked
                // up afterwards to restyle it.
                TextView textView = (TextView) alertDialog1.findViewById(android.R.id.message);
                Typeface externalFont=Typeface.createFromAsset(getAssets(), "fonts/IRANSans(FaNum)_Medium.ttf");
                textView.setTypeface(externalFont);
                // Text alignment needs API 17, so older devices keep the default alignment.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });


        // Alpha animation from full opacity to 0.8, started on each press of the pay button.
        final AlphaAnimation animation1 = new AlphaAnimation(1f, .8f);

        final Button pardakht=(Button) findViewById(R.id.kharid_takmil);
        pardakht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pardakht.startAnimation(animation1);
                try {
                    // An IOException or InterruptedException from the check is only logged, and no
                    // payment screen opens.
                    if (isConnected()) {
                        Intent intent=new Intent(Activity_kharidSabad.this,TosanPardakht.class);
                        int selectionValue=(Integer) spinner.getSelectedItem();
                        // Token saved in the MyPref preferences under userTokken. An empty string
                        // is sent when none is stored.
                        prefs=getSharedPreferences("MyPref",0);
                        mobileUserToken = prefs.getString("userTokken", "");
                        intent.putExtra("tokken",mobileUserToken);
                        intent.putExtra("offerCampId",campaignSliderItem.getOfferCampaignRelationId());
                        // Count and total amount are passed as strings.
                        intent.putExtra("offerCount",String.valueOf(selectionValue));
                        intent.putExtra("trTotalAmount",String.valueOf(total));
                        // trMode tells the payment side whether the discount was waived into the
                        // donation.
                        if (notakhfif.isChecked()){
                            intent.putExtra("trMode","OfferUsedInDonate");
                        }else {
                            intent.putExtra("trMode","NormalTransaction");
                        }
                        // Success and failure URIs handed to the payment activity.
                        intent.putExtra("successUrl","myscheme://tikenik");
                        intent.putExtra("failurl","myscheme://tikenikfail");
                        startActivity(intent);

                    }else{
                        Toast.makeText(Activity_kharidSabad.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * This returns true when the active network is connected. It reads the state and does not wait.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
    /**
     * Every menu item, including the home-up arrow, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
    /**
     * Lays the window out right to left. setLayoutDirection needs API 17, so older devices keep
     * the default direction. It is called before setContentView in onCreate.
     */
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
