/*
 * Shows one offer's details. onCreate either takes an OfferDetail passed in the intent or fetches
 * one over HTTP through OfferDetailOkHttpHandler, and that handler's onPostExecute fills every
 * view once the detail is known. Filling the screen downloads the offer images while the main
 * thread waits, starts a timer that bounces the slide show pager, and computes discount and
 * donation figures from the Offer for the text and a pie chart. It also asks the map fragment for
 * a map, whose callback places a marker at the detail's coordinates. A failed fetch, or no active
 * connection, opens the NetworkError screen instead. The buy button requires exactly one ticked
 * campaign in the grid, then opens the basket screen when the saved login flag is set, or the
 * profile tab otherwise.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForCampaignGrid;
import com.android.app.tikenik.Models.CampaignSliderItem;
import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.OfferDetail;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.PagerAdapter.OfferSlideShowAdapter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OfferDetailLayout extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Activity-wide progress dialog shown in onCreate; it is dismissed on each network-error path
     * and once onPostExecute has filled the screen.
     */
    public ProgressDialog pdia;
    /**
     * Passed to the task as params[0], naming the service path on the server.
     */
    public String url = "getOfferDetail";
    public ResponseAnswer responseAnswer;
    public OfferDetail getOfferDetailResult;
    Offer mOffer;
    OfferDetail mOfferDetail;
    ArrayList<Bitmap> myBitmaps = new ArrayList<Bitmap>();
    SharedPreferences prefs;
    boolean isLoggedIn;
    private ViewPager mViewPager;
    /**
     * Slide show position and direction are static, so they persist across instances of this
     * screen; a newly opened offer resumes from where the previous one stopped rather than from
     * page 1.
     */
    private static int currentPage = 1;
    /**
     * Number of slides actually downloaded, set after the download so images that failed are not
     * counted.
     */
    private static int NUM_PAGES;
    private static boolean increasing = true;
    private ApplicationMapFragment mapFragment;
    private GoogleMap googleMap;
    private PieChart mChart;
    /**
     * Pie slice values in percent of the initial price: discount, donation and the remainder, in
     * the same order as xData and the colors in addData.
     */
    private float[] yData = new float[3];
    private String[] xData = {"تخفیف", "کمپین", " "};
    private LinearLayout mainLayout;
    private GoogleApiClient client;
    private OfferSlideShowAdapter offerSlideShowAdapter;
    /**
     * True when the launching intent already carries an OfferDetail, which skips the network
     * request.
     */
    boolean offerDetailReady = false;
    /**
     * Started when the screen is filled and cancelled in onDestroy; until then it keeps posting
     * slide changes.
     */
    private Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView; getDecorView creates the window decor on demand, so the
        // right-to-left direction is already set when the layout inflates.
        forceRTLIfSupported();
        setContentView(R.layout.offer_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // The Offer extra is needed on both paths: its id builds the request and its prices fill
        // the figures later.
        mOffer = (Offer) getIntent().getSerializableExtra("offer");
        offerDetailReady = getIntent().getBooleanExtra("offerDetailReady",false);
        pdia = new ProgressDialog(OfferDetailLayout.this);
        pdia.setMessage("در حال دریافت اطلاعات...");
        pdia.show();
        Handler h = new Handler();
        // Loading runs from a later main-thread message, after onCreate has returned; the 1 ms
        // delay only queues it.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (offerDetailReady) {
                    mOfferDetail = (OfferDetail) getIntent().getSerializableExtra("offerDetail");
                    // The caller's detail fills the screen the same way as a fetched one.
                    OfferDetailOkHttpHandler readyDetail = new OfferDetailOkHttpHandler(mOffer.offerTableId);
                    // Calling the task's callbacks directly on the main thread shows its dialog
                    // and fills the views without execute, so doInBackground never runs and no
                    // request is sent.
                    readyDetail.onPreExecute();
                    // onPostExecute only looks at the answer data, which here is the OfferDetail
                    // and not an exception, so it takes the success branch.
                    readyDetail.onPostExecute(new ResponseAnswer(mOfferDetail, null));

                } else {
                    int myOfferId = mOffer.offerTableId;
                    OfferDetailOkHttpHandler offerDetailOkHttpHandler = new OfferDetailOkHttpHandler(myOfferId);
                    try {
                        // Without an active connection no task runs; the activity's dialog closes
                        // and the network error screen opens on top of this one.
                        if (isConnected() == false) {
                            pdia.dismiss();
                            Intent offerDetailToNetworkError = new Intent(OfferDetailLayout.this, NetworkError.class);
                            startActivity(offerDetailToNetworkError);
                        } else {
                            // Runs doInBackground on AsyncTask's executor; the result comes back
                            // to onPostExecute on the main thread.
                            offerDetailOkHttpHandler.execute(url);

                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1);

    }

    /**
     * Builds the pie chart data: entry i gets value yData[i] at x-index i with label xData[i], so
     * both arrays and the three colors below must keep the same length and order.
     */
    private void addData() {

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        for (int i = 0; i < yData.length; i++)
            yVals1.add(new Entry(yData[i], i));

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < xData.length; i++)
            xVals.add(xData[i]);

        // create pie data set
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3);
        dataSet.setSelectionShift(5);

        // add colors
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Colors match by index: the discount slice uses the accent color, the donation slice the
        // primary color, and the remainder gray.
        colors.add(this.getApplicationContext().getResources().getColor(R.color.colorAccent));
        colors.add(this.getApplicationContext().getResources().getColor(R.color.colorPrimary));
        colors.add(this.getApplicationContext().getResources().getColor(R.color.gray));

        dataSet.setColors(colors);

        // instantiate pie data object now
        PieData data = new PieData(xVals, dataSet);
        // PercentFormatter adds a percent sign; because the chart uses percent values, each slice
        // shows its share of the total, which equals yData when the three parts add to 100.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(9f);
        data.setValueTextColor(Color.BLACK);

        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        // update pie chart
        mChart.invalidate();
    }

    private void forceRTLIfSupported() {
        // Layout direction exists only from API 17; older devices keep the default left-to-right
        // layout.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Only reached through getMapAsync in onPostExecute, which runs after mOfferDetail has
        // been set, so the detail's coordinates are available here.
        this.googleMap = googleMap;
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.point)).getBitmap();
        // The marker drawable is scaled to a fixed 50 by 68 pixels without filtering before it
        // becomes the marker icon.
        Bitmap markerr = Bitmap.createScaledBitmap(bitmap, 50, 68, false);
        LatLng updatedLatLng = new LatLng(mOfferDetail.getLat(), mOfferDetail.getLong());
        googleMap.addMarker(new MarkerOptions().position(updatedLatLng).icon(BitmapDescriptorFactory.fromBitmap(markerr)));
        // Centers on the offer at zoom level 15 without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(updatedLatLng, 15));


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home arrow included, leads here: it opens MainActivity and finishes
        // this screen.
        Intent offerDetailToMain = new Intent(getApplicationContext(), MainActivity.class);

        // This screen finishes at once, so it is gone before any result for request code 0 could
        // come back.
        startActivityForResult(offerDetailToMain, 0);
        this.finish();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        if (swipeTimer != null) {
            // Stops the timer thread so it no longer posts page changes to a destroyed pager.
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * True when the active network is connected; it reads the state and does not wait.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Serializable holder for a list of OfferDetail; the setter stores the given list itself
     * instead of copying it.
     */
    public class OfferDetails implements Serializable {

        public ArrayList<OfferDetail> getOfferDetailResult = new ArrayList<OfferDetail>();

        public ArrayList<OfferDetail> getGetOfferDetailResult() {
            return getOfferDetailResult;
        }

        public void setGetOfferDetailResult(ArrayList<OfferDetail> getOfferDetailResult) {
            this.getOfferDetailResult = getOfferDetailResult;
        }

    }

    /**
     * Static, so the task holds no reference to the activity; it gets the application context and
     * the image paths from onPostExecute, which reads its result through get().
     */
    private static class SlideShowDownloder extends AsyncTask {

        private ArrayList<String> mlist;
        private Context mContext;

        public SlideShowDownloder(Context ctx, ArrayList<String> l) {
            mContext = ctx;
            mlist = l;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ArrayList<Bitmap> b = new ArrayList<Bitmap>();
            // Each path is appended to the shop base URL and loaded at 400 by 200 pixels;
            // Picasso's get() is a blocking load, which is why it runs off the main thread.
            for (int i = 0; i < mlist.size(); i++) {
                try {
                    Bitmap bitmap = Picasso.with(mContext)
                            .load("http://shop.example/" + mlist.get(i))
                            .placeholder(R.drawable.logo2_blackwhite1).resize(400, 200)
                            .get();
                    b.add(bitmap);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            return b;
        }


        @Override
        protected void onPostExecute(Object o) {
            // Does no work; the caller collects the bitmaps by blocking on get().
            super.onPostExecute(o);


        }
    }

    /**
     * Fetches one offer's detail. doInBackground returns a ResponseAnswer whose answer data is
     * either the parsed payload or the exception that stopped the request, and onPostExecute
     * branches on that to fill the screen or open the error screen.
     */
    public class OfferDetailOkHttpHandler extends AsyncTask<String, Void, ResponseAnswer> {
        /**
         * This default client is replaced in doInBackground by one with 10 second timeouts.
         */
        private OkHttpClient client = new OkHttpClient();
        public String offerId;
        private ProgressDialog dialog;

        public OfferDetailOkHttpHandler(int offerTableId) {
            // The id is kept as text because it is appended directly to the request path.
            offerId = String.valueOf(offerTableId);

        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {

            // create OKhttp Client object with wanted parameters
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            // Connect, write and read each time out after 10 seconds; a timeout throws and is
            // caught below.
            client = builder.build();

            // request
            Request.Builder requestBuilder = new Request.Builder();
            // The server address comes from a string resource and the service name and id follow
            // it as path segments; with getOfferDetail and offer 42 the path ends in
            // getOfferDetail/42.
            String url = getString(R.string.myServerAddressForServiceCall) + params[0] + "/" + offerId;
            requestBuilder.url(url);
            Request request = requestBuilder.build();

            try {
                // execute and get response
                Response response = client.newCall(request).execute();
                // A non-2xx status closes the response and throws; the catch below turns that into
                // an error answer like any other failure.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {
                    byte[] bytes = response.body().bytes();
                    System.out.println(bytes);

                    Gson gsonResult = new GsonBuilder()
                            .serializeNulls()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    // Dates in the JSON must follow the yyyy-MM-dd HH:mm:ss pattern; the answer
                    // data becomes an OfferDetail only later, in onPostExecute.
                    responseAnswer = gsonResult.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes)), ResponseAnswer.class);
                    return responseAnswer;
                }
            }

            catch (
                    Exception e
                    )

            {
                // Any exception, Gson parse errors included, becomes an answer whose data is the
                // exception itself, which onPostExecute detects with instanceof.
                e.printStackTrace();
                responseAnswer = new ResponseAnswer(e, "خطا");
            }

            return responseAnswer;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Task-specific dialog, separate from the activity's pdia; both can be showing at
            // once, and this one is dismissed at the end of onPostExecute.
            dialog = new ProgressDialog(OfferDetailLayout.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer response) {

            super.onPostExecute(response);

            // A null answer skips all view setup and falls through to the dialog dismissal at the
            // end.
            if (response != null) {
                // Error answers from doInBackground carry the exception as their data.
                if (response.getAnswerData() instanceof Exception) {
                    pdia.dismiss();
                    Intent offerDetailToNetworkError = new Intent(OfferDetailLayout.this, NetworkError.class);
                    startActivity(offerDetailToNetworkError);
                } else {
                        Gson gsonResult = new GsonBuilder()
                                .serializeNulls()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();
                        // Round-tripping the answer data through JSON turns whatever object holds
                        // it into an OfferDetail; on the ready path it already is one and gets
                        // rebuilt from its fields.
                        String gsonString = gsonResult.toJson(response.AnswerData);
                        mOfferDetail = gsonResult.fromJson(gsonString, OfferDetail.class);

                        //slide show image offers

                        Context mContext = getApplicationContext();
                        SlideShowDownloder downloder = new SlideShowDownloder(mContext, mOfferDetail.getOfferImages());
                        try {
                            // get() blocks the main thread until every image has been tried; if it
                            // throws, myBitmaps keeps its previous contents, which are empty on
                            // first load.
                            myBitmaps = (ArrayList<Bitmap>) downloder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null).get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }


                    // The adapter receives only the bitmaps that loaded, so the pager shows just
                    // those.
                    offerSlideShowAdapter = new OfferSlideShowAdapter(OfferDetailLayout.this, myBitmaps);


                    mViewPager = (ViewPager) findViewById(R.id.pager);
                    mViewPager.setAdapter(offerSlideShowAdapter);

                    // image button

                    ImageView share = (ImageView) findViewById(R.id.share);
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);

                            // The shared text is the detail's share text followed by a link built
                            // from the offer id.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, mOfferDetail.getShareText() + "\nhttp://shop.example/Pages/Website/OfferDetails.aspx?id=" + mOffer.getOfferTableId() + "&retadd10=/Default.aspx");
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری در..."));
                        }
                    });

                    TextView offerTitle = (TextView) findViewById(R.id.OfferTitle1);
                    offerTitle.setText(mOffer.getOfferName());


                    TextView donationSum = (TextView) findViewById(R.id.donationSum);
                    donationSum.setText(" مجموع حمایت ها تاکنون: " + String.valueOf(mOffer.getSumOfDonations()) + " تومان");

                    TextView takhfif = (TextView) findViewById(R.id.takhfif);
                    // The discount value is a percentage of the initial price, truncated by
                    // integer division: 20 on 50000 gives 10000, so the amount paid shown below is
                    // 40000.
                    long takhfifAmount = mOffer.getDiscountValue() * mOffer.getInitialPrice() / 100;
                    takhfif.setText(String.valueOf(takhfifAmount) + " تومان تخفیف");

                    TextView komak = (TextView) findViewById(R.id.komak);
                    komak.setText((String.valueOf(mOffer.getDonateValue()) + " تومان حمایت شما از کمپین"));

                    TextView pardakhti = (TextView) findViewById(R.id.pardakhti);
                    pardakhti.setText((String.valueOf(mOffer.getInitialPrice() - takhfifAmount) + " تومان پرداختی شما"));

                    TextView gheimatAvalie = (TextView) findViewById(R.id.gheimatAvalie);
                    gheimatAvalie.setText((String.valueOf(mOffer.getInitialPrice()) + " تومان قیمت اولیه"));

                    TextView remainingDays = (TextView) findViewById(R.id.remainingDays);
                    // MyDateCalc counts the remaining days from the end date's millisecond time.
                    java.sql.Date offerLastDay = mOfferDetail.getEndDateForShowInApp();

                    MyDateCalc dateCalulator = new MyDateCalc();
                    remainingDays.setText("تعداد روز باقیمانده: " + String.valueOf(dateCalulator.daysBetween(offerLastDay.getTime())) + " روز");

                    WebView tozihatMatn = (WebView) findViewById(R.id.tozihatMatn);

                    // Wraps the description in a page that loads the bundled font from the app
                    // assets, justifies the text and sets right-to-left direction; the description
                    // goes in as markup, so its HTML tags render.
                    String html = "<html><head>" +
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
                            "<div style=\"direction:rtl\">" + mOfferDetail.getDescription() + "</div>" +
                            "</body></html>";

                    // Loaded as UTF-8 so the Persian text decodes correctly.
                    tozihatMatn.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    TextView address = (TextView) findViewById(R.id.address);
                    address.setText(mOfferDetail.getAddress());

                    TextView telephone = (TextView) findViewById(R.id.telephone);
                    telephone.setText(mOfferDetail.getTelephone());

                    TextView pardakhti1 = (TextView) findViewById(R.id.pardakhti1);
                    // Same payable amount as above, without the label text.
                    pardakhti1.setText(String.valueOf(mOffer.getInitialPrice() - takhfifAmount) + " تومان");

                    TextView donate_value = (TextView) findViewById(R.id.donate_value);
                    donate_value.setText(String.valueOf(mOffer.getDonateValue()) + " تومان");

                    CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

                    // Binds the dot indicator to the pager; the page listener is later set on the
                    // indicator, which passes pager events on to it.
                    indicator.setViewPager(mViewPager);

                    // Play services availability is only logged; the map is requested either way.
                    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(OfferDetailLayout.this) == ConnectionResult.SUCCESS) {
                        Log.d("AS", "Google Play services is available.");
                    } else {
                        Log.i("AS", "Services connected - Error");
                    }

                    TextView mapTextView = (TextView) findViewById(R.id.map);

                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.mapFragment);
                    // The map arrives asynchronously in onMapReady, which reads the mOfferDetail
                    // set above.
                    mapFragment.getMapAsync(OfferDetailLayout.this);

                    // The page count comes from the bitmaps that actually loaded.
                    NUM_PAGES = myBitmaps.size();

                    // auto-advance the slide show back and forth every 3 seconds

                    final Handler handler = new Handler();
                    final Runnable Update = new Runnable() {
                        public void run() {
                            // The page bounces between the ends: with 3 pages and a start at 1,
                            // successive ticks show 2, 1, 0, 1, 2 and so on, with the direction
                            // flipping at either end.
                            if (increasing) {
                                if (currentPage < NUM_PAGES - 1) {
                                    ++currentPage;
                                } else {
                                    increasing = false;
                                    --currentPage;
                                }
                            } else if (currentPage > 0) {
                                --currentPage;
                            } else {
                                increasing = true;
                                ++currentPage;
                            }
                            // Runs on the main thread because Update is posted through the handler
                            // created here in onPostExecute.
                            mViewPager.setCurrentItem(currentPage, true);
                        }
                    };
                    swipeTimer = new Timer();
                    // The Timer fires on its own background thread, so it only posts Update to the
                    // main-thread handler instead of touching the pager.
                    swipeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(Update);
                        }
                    }, 3000, 3000);

                    // Pager listener over indicator
                    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


                        @Override
                        public void onPageSelected(int position) {
                            // Keeps the timer in step with manual swipes, so the next tick moves
                            // on from the page the user chose.
                            currentPage = position;

                        }

                        @Override
                        public void onPageScrolled(int pos, float arg1, int arg2) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int pos) {

                        }
                    });

                    // Worked example: a discount of 20 and a donation of 5000 on an initial price
                    // of 50000 give slices of 20, 10 and 70.
                    yData[0] = mOffer.getDiscountValue();
                    // The donation is multiplied by 100 as a long and divided in floating point,
                    // so fractions survive; an initial price of zero gives an infinite or NaN
                    // slice instead of an exception.
                    yData[1] = (float) (mOffer.getDonateValue() * 100L) / mOffer.getInitialPrice();
                    // The remainder is whatever is left of 100, so the three slices total 100 for
                    // finite inputs.
                    yData[2] = 100 - yData[0] - yData[1];
                    mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

                    mChart = (PieChart) findViewById(R.id.pi_chart);
                    // configure pie chart
                    mChart.setUsePercentValues(true);
                    mChart.setDescription("");

                    // enable hole and configure
                    mChart.setDrawHoleEnabled(true);
                    // The hole takes 30 percent of the radius with a 4 percent transparent ring;
                    // the chart animates over one second and starts rotated by 180 degrees.
                    mChart.setHoleRadius(30);
                    mChart.setTransparentCircleRadius(4);
                    mChart.animateY(1000);
                    mChart.setRotationAngle(180);
                    mChart.setRotationEnabled(true);

                    // set a chart value selected listener
                    mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                        @Override
                        public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

                        }

                        @Override
                        public void onNothingSelected() {
                        }
                    });

                    // add data
                    addData();
                    // customize legends
                    Legend l = mChart.getLegend();
                    l.setEnabled(false);


                    final GridView gridView = (GridView) findViewById(R.id.gridView);
                    // Campaign choices appear in three columns; the adapter tracks which ones are
                    // ticked for the buy button below.
                    gridView.setNumColumns(3);

                    Context context = getApplicationContext();
                    CustomAdapterForCampaignGrid adapter = new CustomAdapterForCampaignGrid(context, true, mOffer);
                    gridView.setAdapter(adapter);
                    // The activity's dialog closes only after every view has been filled.
                    pdia.dismiss();

                    final Button kharid = (Button) findViewById(R.id.kharid);

                    // Fades the button to 80 percent opacity as click feedback.
                    final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
                    kharid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            kharid.startAnimation(buttonClick);
                            // A purchase needs exactly one ticked campaign: none and more than one
                            // each get their own message.
                            if (adapter.getCheckedTimes() != 1) {
                                // The message view exists only after show(), so it is looked up on
                                // the shown dialog and then styled.
                                TextView textView = (adapter.getCheckedTimes() == 0) ?
                                        ((TextView) new AlertDialog.Builder(OfferDetailLayout.this).setMessage("لطفا یکی از کمپین ها را انتخاب نمایید.").show().findViewById(android.R.id.message)) :
                                        ((TextView) new AlertDialog.Builder(OfferDetailLayout.this).setMessage("لطفا فقط یک کمپین را انتخاب نمایید.").show().findViewById(android.R.id.message))
                                        ;
                                Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/IRANSans(FaNum)_Medium.ttf");
                                textView.setTypeface(externalFont);
                                if (android.os.Build.VERSION.SDK_INT >= 17) {
                                    //for Jelly Bean and up
                                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                                textView.setTextColor(getResources().getColor(R.color.colorAccent));
                            } else {
                                prefs = getSharedPreferences(
                                        "MyPref", Context.MODE_PRIVATE);
                                // The login flag is read on each click, so logging in elsewhere
                                // takes effect without reopening this screen.
                                isLoggedIn = prefs.getBoolean("isLoggedIn", false);

                                CampaignSliderItem selectedCampain = adapter.getSelectedCampain();
                                if (isLoggedIn) {
                                    // Logged-in users go to the basket screen with the offer, its
                                    // detail and the chosen campaign as extras.
                                    Intent offerDetailIntentToActivity_kharidSabad = new Intent(OfferDetailLayout.this, Activity_kharidSabad.class);
                                    offerDetailIntentToActivity_kharidSabad.putExtra("offer", mOffer);
                                    offerDetailIntentToActivity_kharidSabad.putExtra("offerDetail", mOfferDetail);
                                    offerDetailIntentToActivity_kharidSabad.putExtra("campaignSliderItem", selectedCampain);
                                    startActivity(offerDetailIntentToActivity_kharidSabad);
                                } else {
                                    // Otherwise MainActivity opens with the profile tab's id as
                                    // the tab extra.
                                    Intent offerDetailsToProfile = new Intent(OfferDetailLayout.this, MainActivity.class).putExtra("tab", R.id.navigation_profile);
                                    startActivity(offerDetailsToProfile);

                                }
                            }
                        }

                    });

                }


            }
            // Runs on every path, including the error branch and a null answer.
            dialog.dismiss();

        }
    }
}
