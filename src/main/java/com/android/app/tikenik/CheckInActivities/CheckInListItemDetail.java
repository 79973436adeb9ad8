/*
 * Shows the details of one offer passed in the "offer" intent extra: an image slideshow, title,
 * HTML description, address, phone, a map marker, a campaign list and a scan button. The detail
 * either arrives ready in the intent and is fed straight into the handler's onPreExecute and
 * onPostExecute on the main thread, or is fetched by executing the handler. The fetch also
 * downloads slideshow images synchronously into myBitmaps on the worker thread. onPostExecute
 * fills the views and sets mOfferDetail before requesting the map, because onMapReady reads it. It
 * also starts a timer that bounces the pager through the static page state, and onDestroy cancels
 * that timer.
 */
package com.android.app.tikenik.CheckInActivities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForCampaignRecycleView;
import com.android.app.tikenik.Models.CampaignSliderItem;
import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.OfferDetail;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.NetworkError;
import com.android.app.tikenik.PagerAdapter.OfferSlideShowAdapter;
import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckInListItemDetail extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Service path; the offer id is appended after a slash when the request URL is built.
     */
    public String url = "getOfferDetail";
    public ResponseAnswer responseAnswer;
    public OfferDetail getOfferDetailResult;

    Offer mOffer;
    OfferDetail mOfferDetail;

    private ViewPager mViewPager;
    private OfferSlideShowAdapter offerSlideShowAdapter;

    /**
     * Filled only by the background download, so it stays empty when the detail comes ready in the
     * intent.
     */
    ArrayList<Bitmap> myBitmaps;
    CustomArrayAdapterForCampaignRecycleView adapter;
    RecyclerView myList;
    RelativeLayout scanRl;


    private GoogleMap googleMap;

    boolean isLoggedIn;
    SharedPreferences prefs;

    private GoogleApiClient client;
    boolean offerDetailReady = false;
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        setContentView(R.layout.activity_check_in_list_item_detail);

        myBitmaps = new ArrayList<>();

        mOffer = (Offer) getIntent().getSerializableExtra("offer");
        offerDetailReady = getIntent().getBooleanExtra("offerDetailReady", false);


        // Without an offer nothing can be shown, and the return stops onCreate from touching
        // mOffer.
        if (mOffer == null) {
            finish();
            return;
        }

        setTitle(mOffer.BranchName);
        scanRl = (RelativeLayout) findViewById(R.id.scanRl);

        final Handler h1 = new Handler();
        h1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (offerDetailReady) {
                    mOfferDetail = (OfferDetail) getIntent().getSerializableExtra("offerDetail");
                    // The caller's detail fills the screen the same way as a fetched one.
                    OfferDetailOkHttpHandler readyDetail = new OfferDetailOkHttpHandler(mOffer.offerTableId);
                    readyDetail.onPreExecute();
                    readyDetail.onPostExecute(new ResponseAnswer(mOfferDetail, null));

                } else {
                    OfferDetailOkHttpHandler h = new OfferDetailOkHttpHandler(mOffer.offerTableId);
                    h.execute(url);

                }
            }
        }, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is created only after the detail loads, so it is null if the activity finishes
        // earlier.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void forceRTLIfSupported()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Blocking DNS lookup of a fixed public host name: true when it resolves, false on
     * UnknownHostException. It must run off the main thread.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        try {
            InetAddress ipAddr = InetAddress.getByName("www.stackoverflow.com");
            return ipAddr != null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // The marker icon is the point drawable scaled to 50 by 68 pixels without filtering.
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.point);
        Bitmap b = bitmapdraw.getBitmap();
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, 50, 68, false);

        // Depends on mOfferDetail already being set, which onPostExecute does before calling
        // getMapAsync.
        LatLng l1 = new LatLng(mOfferDetail.getLat(), mOfferDetail.getLong());
        googleMap.addMarker(new MarkerOptions().position(l1).icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(l1 , 15);
        googleMap.moveCamera(update);
    }


    public class OfferDetailOkHttpHandler extends AsyncTask<String, Void, ResponseAnswer> {

        private OkHttpClient client = new OkHttpClient();
        public String offerId;
        private ProgressDialog dialog;

        /**
         * The numeric id is kept as a string for building the request URL.
         */
        public OfferDetailOkHttpHandler(int offerId) {
            this.offerId = String.valueOf(offerId);
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try {
                // make sure of the connectivity
                if (!isConnected()) {
                    Intent intent = new Intent(CheckInListItemDetail.this, NetworkError.class);
                    startActivity(intent);
                } else {
                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(10, TimeUnit.SECONDS);
                    b.writeTimeout(10, TimeUnit.SECONDS);
                    b.readTimeout(10, TimeUnit.SECONDS);
                    client = b.build();

                    Request.Builder bb = new Request.Builder();
                    // For example, params[0] "getOfferDetail" with offer id 42 gives the base
                    // address followed by "getOfferDetail/42".
                    bb.url(getString(R.string.myServerAddressForServiceCall) + params[0]+"/"+offerId);
                    Request request = bb.build();

                    try {
                        Response response = client.newCall(request).execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }

                        byte[] body = response.body().bytes();
                        System.out.println(body);

                        // The date pattern lets Gson parse date-typed fields in the detail; the
                        // same settings are used again in onPostExecute.
                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(body)), ResponseAnswer.class);

                        if (responseAnswer != null && !(responseAnswer.getAnswerData() instanceof Exception)) {
                            // Parses the answer data into OfferDetail only to get the image paths;
                            // onPostExecute parses it again for display.
                            ArrayList<String> ar = gson.fromJson(gson.toJson(responseAnswer.AnswerData), OfferDetail.class).getOfferImages();
                            SlideShowDownloder slideShowDownloader = new SlideShowDownloder(getApplicationContext(), ar);
                            try {
                                // Calling doInBackground directly downloads every image
                                // synchronously on this task's worker thread, one after another. A
                                // RuntimeException leaves myBitmaps as it was.
                                myBitmaps = (ArrayList<Bitmap>) slideShowDownloader.doInBackground(null);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // No early return here: the exception answer reaches the final return and
                        // leads onPostExecute to the error screen.
                        responseAnswer = new ResponseAnswer(e, "خطا");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Without a connection this returns the field's previous value, null on a first load,
            // so onPostExecute only dismisses the dialog.
            return responseAnswer;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new ProgressDialog(CheckInListItemDetail.this);
            this.dialog.setMessage("در حال دریافت اطلاعات ...");
            this.dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer responseAnswer) {
            super.onPostExecute(responseAnswer);

            // An exception answer, from a failed request or parse, opens the network error screen
            // instead of filling the views.
            if ((responseAnswer != null && responseAnswer.getAnswerData() instanceof Exception)) {
                Intent intent = new Intent(CheckInListItemDetail.this, NetworkError.class);
                startActivity(intent);

            } else if ((responseAnswer != null)) {
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String jsonString = gson.toJson(responseAnswer.AnswerData);
                mOfferDetail = gson.fromJson(jsonString, OfferDetail.class);

                // Pages come from myBitmaps; an empty list gives a pager with no pages.
                offerSlideShowAdapter = new OfferSlideShowAdapter(CheckInListItemDetail.this, myBitmaps);
                mViewPager = (ViewPager) findViewById(R.id.pager);
                mViewPager.setAdapter(offerSlideShowAdapter);

                TextView title = (TextView) findViewById(R.id.OfferTitle1);
                title.setText(mOffer.getOfferName());


                WebView tozihatm = (WebView) findViewById(R.id.tozihatMatn);
                String mime = "text/html";
                String encoding = "UTF-8";

                // Wraps the description in an HTML page that loads the font from the app's assets
                // and sets right-to-left direction. The description text is inserted as received.
                String text = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body><div style=\"direction:rtl\">" + mOfferDetail.getDescription() + "</div></body></html>";

                tozihatm.loadDataWithBaseURL(null, text, mime, encoding, null);

                TextView address = (TextView) findViewById(R.id.address);
                address.setText(mOfferDetail.getAddress());

                TextView tel = (TextView) findViewById(R.id.telephone);
                tel.setText(mOfferDetail.getTelephone());

                CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
                indicator.setViewPager(mViewPager);

                // The availability check is only logged; the map is requested either way.
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(CheckInListItemDetail.this);
                // Showing status
                if (status == ConnectionResult.SUCCESS)
                {
                    Log.d("AS", "Google Play services is available.");
                }
                else
                {
                    Log.i("AS", "Services connected - Error");
                }

                TextView mapBt = (TextView) findViewById(R.id.map);

                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.mapFragment);
                // onMapReady is called later with the map and places the marker from mOfferDetail.
                mapFragment.getMapAsync(CheckInListItemDetail.this);

                /*--The following codes auto-slide the views--*/
                NUM_PAGES = myBitmaps.size();

                // Created on the main thread, so posts from the timer thread run Update on the UI
                // thread where the pager may be changed.
                final Handler handler = new Handler();
                // Bounces between the first and last page. With 3 pages, starting at page 1 and
                // increasing, it shows 2, then 1, then 0, then 1, then 2, and so on.
                final Runnable Update = new Runnable() {
                    public void run() {
                        if (increasing) {
                            if (currentPage < NUM_PAGES - 1) {
                                currentPage += 1;
                            } else {
                                increasing = false;
                                currentPage -= 1;
                            }
                        } else {
                            if (currentPage > 0) {
                                currentPage -= 1;
                            } else {
                                increasing = true;
                                currentPage += 1;
                            }
                        }
                        mViewPager.setCurrentItem(currentPage, true);
                    }
                };

                timer = new Timer();
                // The first slide happens after 3 seconds, then every 3 seconds until onDestroy
                // cancels the timer.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(Update);
                    }
                }, 3000, 3000);

                indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Manual swipes update currentPage so the auto-slide continues from the
                        // page the user is on.
                        currentPage = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });


                // A horizontal list of the offer's campaigns; the adapter tracks how many are
                // checked.
                LinearLayoutManager layoutManager = new LinearLayoutManager(CheckInListItemDetail.this, LinearLayoutManager.HORIZONTAL, false);
                myList = (RecyclerView) findViewById(R.id.campaignList);
                adapter = new CustomArrayAdapterForCampaignRecycleView(CheckInListItemDetail.this, mOffer);
                myList.setAdapter(adapter);
                myList.setLayoutManager(layoutManager);

                final AlphaAnimation buttonClick2 = new AlphaAnimation(1F, 0.3F);
                scanRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scanRl.startAnimation(buttonClick2);

                        // The scanner opens only when exactly one campaign is checked.
                        if (adapter.getCheckedTimes() == 1) {
                            // The login flag is read from private preferences each time, with
                            // false as the default.
                            prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
                            isLoggedIn = prefs.getBoolean("isLoggedIn", false);

                            CampaignSliderItem campaignSliderItem = adapter.getSelectedCampain();

                            if (isLoggedIn) {
                                // Passes the offer, its detail and the chosen campaign as extras.
                                Intent intent = new Intent(CheckInListItemDetail.this, ScannerView.class);
                                intent.putExtra("offer", mOffer);
                                intent.putExtra("offerDetail", mOfferDetail);
                                intent.putExtra("campaignSliderItem", campaignSliderItem);
                                startActivity(intent);

                            } else {
                                // Users who are not logged in go to the main screen, with the
                                // profile navigation id in the "tab" extra.
                                Intent intent = new Intent(CheckInListItemDetail.this, MainActivity.class).putExtra("tab", R.id.navigation_profile);
                                startActivity(intent);
                            }

                        } else {
                            AlertDialog a;
                            // Zero checked and more than one checked produce different prompts.
                            if (adapter.getCheckedTimes() == 0) {
                                a = new AlertDialog.Builder(CheckInListItemDetail.this)
                                        .setMessage("لطفا یکی از کمپین ها را انتخاب نمایید.")
                                        .show();
                            } else {
                                a = new AlertDialog.Builder(CheckInListItemDetail.this)
                                        .setMessage("لطفا فقط یک کمپین را انتخاب نمایید.")
                                        .show();
                            }

                            // The message view is looked up after show() so that the dialog's
                            // views exist, then restyled with the asset font and accent colour.
                            TextView tv = (TextView) a.findViewById(android.R.id.message);
                            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/IRANSans(FaNum)_Medium.ttf");
                            tv.setTypeface(face);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            tv.setTextColor(getResources().getColor(R.color.colorAccent));

                        }

                    }
                });
            }

            // Dismisses the dialog from onPreExecute; in the ready path the explicit onPreExecute
            // call created it.
            dialog.dismiss();

        }

    }

    /**
     * Static, so the page position and direction are shared by every instance and carry over when
     * the screen is opened again in the same process.
     */
    private static int currentPage = 1;
    private static int NUM_PAGES;
    private static boolean increasing = true;

    /**
     * Static nested class holding no activity reference; it is given the application context.
     */
    private static class SlideShowDownloder extends AsyncTask {

        private Context mContext;
        private ArrayList<String> mlist;

        public SlideShowDownloder(Context context, ArrayList<String> list) {
            this.mContext = context;
            this.mlist = list;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            ArrayList<Bitmap> mBitmaps = new ArrayList<>();
            // A failed download is skipped, so the result can hold fewer bitmaps than paths, in
            // the same order.
            for (int i = 0; i < mlist.size(); i++) {
                try {

                    // Picasso's get() blocks until the image is loaded and resized to 400 by 200,
                    // which is why this must run off the main thread.
                    Bitmap mBitmap = Picasso.with(mContext)
                            .load("http://appserver.example/" + mlist.get(i))
                            .placeholder(R.drawable.logo2_blackwhite1)
                            .resize(400, 200)
                            .get();

                    mBitmaps.add(mBitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return mBitmaps;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }

    }

}
