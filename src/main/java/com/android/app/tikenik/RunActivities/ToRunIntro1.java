/*
 * Runs a tracked workout screen that reads an activity item and its first sponsor from the
 * launching intent, then shows sponsor adverts and a map. On start it launches the nested
 * foreground service, which measures distance from fused location fixes. The service sends every
 * change as a package-scoped broadcast with action "test", and the activity's receiver copies it
 * into text views, map markers and a path list. Settings pass through the "MyPref" preferences
 * before the service reads them. Once the total reaches the activity's required distance, the
 * result is stored there as JSON for the share screen.
 */
package com.android.app.tikenik.RunActivities;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.app.tikenik.CustomViews.RoundedCornersTransform;
import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.Models.ActivityBusinessRelationItem;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.R;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.snapshot.DetectedActivityResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Activity side of the tracker; startRun records whether a run is in progress, and it alone
 * decides what the start/stop button and the back key do.
 */
public class ToRunIntro1 extends AppCompatActivity implements OnMapReadyCallback {
    Intent intent;
    String tag = "LifeCycleEvents";
    SharedPreferences pref;
    ImageView backPic;
    TextView advertiseTitle, advertiseDesc,advertiseLink;
    ImageView cancel;
    public int delay;
    public Handler handler;
    public boolean isNetworkEnabled, isGPSEnabled;
    public LocationManager locationManager;
    /**
     * Request code used only by onMapReady's permission prompt; onRequestPermissionsResult acts
     * only on code 100, so a grant from this prompt starts nothing by itself.
     */
    final int RequestLocationId = 0;
    private GoogleMap googleMap;
    Location gpsLoc, netloc;
    /**
     * Text views filled from the service broadcast, each mirroring one string extra of the same or
     * similar name.
     */
    TextView textView, textview2, location1, location2, state, timeDiff1, tresholdDis1, distanceShown;
    double distanceUnitForDonateInMeter = 0;
    /**
     * Latest cumulative distance in meters reported by the service; every broadcast overwrites it,
     * including the zero sent when the service starts a command or is destroyed.
     */
    double distanceInMeter = 0;

    public LocationListener listener, myListener;
    public BroadcastReceiver onBroadcast;
    /**
     * Points of counted segments; only type 4 broadcasts add to it, and the first such broadcast
     * also adds its starting point.
     */
    ArrayList<LatLng> path = new ArrayList<>();
    /**
     * Markers drawn from path when the details panel opens, kept so the next opening can remove
     * them before redrawing.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    RelativeLayout relativeLayout;
    Button start;
    public boolean startRun;
    private PopupWindow pw;
    ScrollView moreData;
    RelativeLayout moreRl;
    TableLayout sponserLayout;
    ImageView more,sponserLogo;
    TextView sponserName;

    int provider;
    public ActivityItem activity;
    /**
     * Sample interval in milliseconds and distance threshold in meters taken from the intent
     * (defaults 5000 and 10), handed to the service through preferences.
     */
    int time;
    int tres;
    /**
     * First sponsor of the activity, or null when it has none; its JSON is stored alongside the
     * result.
     */
    ActivityBusinessRelationItem sponser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        setContentView(R.layout.activity_to_run_intro);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         time = this.getIntent().getIntExtra("deltaTime", 5000);
        tres = this.getIntent().getIntExtra("distanceTres", 10);
        // finish() only schedules the close, so the rest of onCreate still runs; the activity !=
        // null checks below guard that case.
        activity = (ActivityItem) this.getIntent().getSerializableExtra("activity");
        if (activity==null){
            this.finish();
        }
        advertiseTitle = (TextView) findViewById(R.id.advertiseTitle);
        advertiseDesc = (TextView) findViewById(R.id.advertiseDesc);
        advertiseLink = (TextView) findViewById(R.id.link);
        cancel = (ImageView) findViewById(R.id.cancel);
        sponserLayout = (TableLayout) findViewById(R.id.tableLayout);
        // Only the first sponsor of the list is used; further ones are ignored.
        if (activity!=null&&activity.isHasSponsers())
            sponser = activity.sponsers.get(0);
        else
            sponser=null;
        // Writing the settings here, before the service can be started, is what lets the service's
        // onCreate read them; its own fallbacks of 5000 ms and 100 m apply only when these keys
        // are missing.
        pref = this.getApplicationContext().getSharedPreferences("MyPref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("deltaTime", time);
        editor.putInt("distanceTres", tres);
        editor.apply();
         // This one intent object is used both to start and to stop the service, so stopService
         // targets the nested service class.
         intent = new Intent(this, calculateLocationService.class);

        backPic = (ImageView) findViewById(R.id.backPic);
        // Background picture depends on the group name; any name other than Bike or Run, or a null
        // activity, gets the walking picture.
        if (activity!=null&&activity.ActivityGroupName.equals("Bike")) {
            backPic.setImageResource(R.drawable.bike1);
        } else if(activity!=null&&activity.ActivityGroupName.equals("Run")) {
            backPic.setImageResource(R.drawable.run);
        } else {
            backPic.setImageResource(R.drawable.walk1);
        }

        sponserLogo = (ImageView)findViewById(R.id.SponserLogo);
        sponserName = (TextView)findViewById(R.id.SponserName);

        more = (ImageView)findViewById(R.id.more_arrow);



        if (activity!=null&&activity.isHasSponsers()&&sponser!=null) {
            // Logo URL is the server address resource followed by the sponsor's logo path; the
            // image is rounded and resized to 200x200, with a placeholder shown while loading.
            Picasso.with(this).load(getString(R.string.myServerAddress) + sponser.getBusinessLogo()).transform(new RoundedCornersTransform()).placeholder
                    (R.drawable.logo2_blackwhite1).
                    resize(200, 200).into(sponserLogo);

            // With an advert title, the title goes into both views; without one, the name view
            // shows a label followed by the business name.
            if (sponser.AdvertiseTitle != null){
                advertiseTitle.setText(sponser.AdvertiseTitle);
                sponserName.setText(sponser.AdvertiseTitle);
            }else {
                sponserName.setText("برند حامی: "+sponser.BusinessName);
            }
            if (sponser.getAdvertiseDesc() != null) {
                advertiseDesc.setText(sponser.getAdvertiseDesc());
            }
            if (sponser.getAdvertiseLink() != null){
                advertiseLink.setText(sponser.getAdvertiseLink());
            }
            //ToDo:if more than 1 advertise exist, make listView of sponsers

        }else {
            // Without a sponsor the table is hidden with INVISIBLE, so it still takes its space in
            // the layout.
            if (activity!=null) {
                sponserLayout.setVisibility(View.INVISIBLE);
            }

        }


        textView = (TextView) findViewById(R.id.textView);
        textview2 = (TextView) findViewById(R.id.textView2);
        location1 = (TextView) findViewById(R.id.loc1);
        location2 = (TextView) findViewById(R.id.loc2);
        timeDiff1 = (TextView) findViewById(R.id.timeDiff);
        tresholdDis1 = (TextView) findViewById(R.id.newTresholdDis);
        state = (TextView) findViewById(R.id.state);
        start = (Button) findViewById(R.id.start1);
        distanceShown = (TextView) findViewById(R.id.distance);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl);
        moreData = (ScrollView) findViewById(R.id.more_data);
        moreRl = (RelativeLayout) findViewById(R.id.moreRL);

        // The map arrives asynchronously in onMapReady; until then googleMap is null, and every
        // later use checks for that.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment1);
        mapFragment.getMapAsync(this);


        // Mirrors the service: all text extras are copied on every broadcast, and updateType
        // selects extra work, where 3 drops a marker at the newest fix and 4 extends path with a
        // counted segment and may store the result; other types only refresh the text.
        onBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int s = intent.getIntExtra("updateType", 0);
                // The service never sends a null state, since its field starts as an empty string
                // and is only ever set to literals.
                state.setText(intent.getStringExtra("state").toString());
                textview2.setText(intent.getStringExtra("awarenessState"));
                location1.setText(intent.getStringExtra("location1"));
                location2.setText(intent.getStringExtra("location2"));
                timeDiff1.setText(intent.getStringExtra("timeDiff1"));
                tresholdDis1.setText(intent.getStringExtra("tresholdDis1"));
                textView.setText(intent.getStringExtra("faseleha"));
                distanceShown.setText(intent.getStringExtra("distanceShown"));
                // Cumulative meters, not the last segment; 0 when the extra is absent.
                distanceInMeter = intent.getDoubleExtra("distance", 0);
                // The service sends type 3 for every non-null fix before testing the segment, so
                // markers also appear for fixes that end up not counted.
                if (s == 3 && googleMap != null)/*add current point*/ {

                    googleMap.addMarker(new MarkerOptions().position(new LatLng(intent.getDoubleExtra("loc2lat", 0), intent.getDoubleExtra("loc2long", 0))));

                }

                if (s == 4) {
                    LatLng p1 = new LatLng(intent.getDoubleExtra("loc1lat", 0), intent.getDoubleExtra("loc1long", 0));
                    LatLng p2 = new LatLng(intent.getDoubleExtra("loc2lat", 0), intent.getDoubleExtra("loc2long", 0));
                    // The first counted segment supplies both of its ends; later segments add only
                    // their end point.
                    if (path.isEmpty()) {
                        path.add(p1);
                    }
                    path.add(p2);

                    // Once the total reaches the activity's required distance in meters, every
                    // further counted segment rewrites the stored result, so the saved distance
                    // follows the run even before the stop dialog is used. Example: with a
                    // requirement of 1000 and a total of 1003.4, the string "1003.4" is stored.
                    if (distanceInMeter >= activity.ActivityUnitBaseOnStdUnit) {

                        pref = getApplicationContext().getSharedPreferences("MyPref", 0);
                        SharedPreferences.Editor editor = pref.edit();

                        String SponserJson="";
                        // serializeNulls keeps null fields as explicit nulls in the JSON, and
                        // dates are written with the given pattern.
                        GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss");
                        Gson gson = gsonBuilder.create();
                        // An absent sponsor is stored as an empty string rather than as JSON null.
                        if (sponser==null)
                            SponserJson = "";
                        else
                            SponserJson = gson.toJson(sponser);
                        // Clears the first campaign's activities list before serializing so that
                        // list is not written into the stored JSON; this also changes the
                        // in-memory activity.
                        if (activity.campaigns.size()>0)
                         activity.campaigns.get(0).activities=null;
                        editor.putString("activity", gson.toJson(activity));
                        editor.putString("sponser", SponserJson);
                        editor.putString("distance", String.valueOf(distanceInMeter));
                        // Every stored result is written with isSubmitted reset to false.
                        editor.putBoolean("isSubmitted", false);
                        editor.apply();
                    }
                }
            }
        };


        // Nothing is restored from the bundle; only its presence is logged.
        if (savedInstanceState != null) {
            Log.d(tag, "savedInstanceState");
        }


        // Opens the details panel with a slide-in; when the map is ready and path holds at least
        // two points, it centers on the latest point at zoom 15 and draws one marker per path
        // point.
        more.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                try {
                    moreData.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_in_up);
                    moreData.setAnimation(animation);

                    if (googleMap != null && path.size() >= 2) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(path.size() - 1), 15));
                        // Old markers are removed first so repeated openings do not stack
                        // duplicates.
                        for (Marker item : markers)
                            item.remove();
                        markers.clear();
                        for (int i = 0; i < path.size(); i++) {
                            markers.add(googleMap.addMarker(new MarkerOptions().position(path.get(i))));
                        }
                    }

                    // These listeners replace the same handlers set earlier; tapping either the
                    // cancel icon or the panel slides it out.
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.slide_out_up);
                            moreData.setAnimation(animation);
                            moreData.setVisibility(View.INVISIBLE);
                        }
                    });
                    moreData.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.slide_out_up);
                            moreData.setAnimation(animation);
                            moreData.setVisibility(View.INVISIBLE);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Initial cancel handler, so cancel works even before the details arrow has been tapped.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.slide_out_up);
                moreData.setAnimation(animation);
                moreData.setVisibility(View.INVISIBLE);

            }
        });

        // Start/stop toggle driven by startRun: when idle it confirms and starts tracking, when
        // running it confirms and ends the run.
        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // startRun is cleared before the stop dialog is shown and set again by
                // "continue" or when the dialog is cancelled.
                if (startRun) {
                    startRun = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ToRunIntro1.this);
                    builder.setTitle("پایان فعالیت");
                    // Message shows the requirement in kilometers, e.g. 2500 m gives 2.5.
                    builder.setMessage("برای حمایت از این کمپین نیاز است حداقل"+((float)activity.ActivityUnitBaseOnStdUnit/(float)1000)
                            +" کیلومتر طی کرده باشید...ایا میخواهید ادامه دهید؟");
                    builder.setPositiveButton("ادامه میدهم", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startRun = true;
                            return;
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            startRun = true;
                        }
                    });
                    // Ending below the requirement returns to the main screen; at or above it the
                    // result is stored again and the share screen opens. In both cases the
                    // distance is zeroed and the service stopped before this screen finishes.
                    builder.setNegativeButton("پایان فعالیت", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //ToDo:upload data in server and share
                            if (distanceInMeter<activity.ActivityUnitBaseOnStdUnit){
                                Intent intent1 = new Intent(ToRunIntro1.this, MainActivity.class);
                                startActivity(intent1);
                                distanceInMeter = 0;
                                stopService(intent);
                                 finish();

                            }else {
                                // Stores the total as it is at the moment of stopping, using the
                                // same keys and JSON settings as the receiver.
                                Intent intent1 = new Intent(ToRunIntro1.this, ShareRunDonation.class);

                                pref = getApplicationContext().getSharedPreferences("MyPref", 0);
                                SharedPreferences.Editor editor = pref.edit();

                                String SponserJson="";
                                GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss");
                                Gson gson = gsonBuilder.create();
                                if (sponser==null)
                                    SponserJson = "";
                                else
                                    SponserJson = gson.toJson(sponser);
                                if (activity.campaigns.size()>0)
                                    activity.campaigns.get(0).activities=null;
                                editor.putString("activity", gson.toJson(activity));
                                editor.putString("sponser", SponserJson);
                                editor.putString("distance", String.valueOf(distanceInMeter));
                                editor.putBoolean("isSubmitted", false);
                                editor.apply();

                                startActivity(intent1);
                                distanceInMeter = 0;
                                stopService(intent);
                                 finish();
                            }
                        }
                    });
                    // Touching outside does not dismiss the dialog, but back still cancels it,
                    // which restores startRun through the cancel listener.
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();


                } else {
                    // startRun and the stop-button look are set before the user confirms; choosing
                    // to quit finishes the screen anyway.
                    startRun = true;
                    start.setBackgroundResource(R.drawable.stop_button1);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ToRunIntro1.this);
                    builder.setTitle("آماده اید؟");
                    builder.setMessage("برای محاسبه دقیق تر مسافت بهتر است چند ثانیه صبر نموده و سپس شروع کنید. همچنین بهتر است در فضای باز و مسطح باشید. ");
                    builder.setPositiveButton("بریم!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Without fine location it asks for it and leaves starting to
                            // onRequestPermissionsResult with code 100.
                            if (ContextCompat.checkSelfPermission(ToRunIntro1.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ToRunIntro1.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_FINE_LOCATION);
                            } else {
                                if (googleMap != null) {
                                    // The permission check must pass before setMyLocationEnabled;
                                    // either fine or coarse location is enough.
                                    if (ActivityCompat.checkSelfPermission(ToRunIntro1.this, Manifest.permission
                                            .ACCESS_FINE_LOCATION)


                                            != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ToRunIntro1.this, Manifest
                                            .permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                        return;
                                    }
                                    googleMap.setMyLocationEnabled(true);
                                }
                                // Starting creates the service if needed (reading preferences and
                                // connecting), then onStartCommand zeros the distance and
                                // broadcasts type 6.
                                startService(intent);
                            }
                        }
                    });
                    builder.setNegativeButton("انصراف میدم.", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Quitting returns to the main screen and closes this one.
                            Intent intent1 = new Intent(ToRunIntro1.this, MainActivity.class);
                            startActivity(intent1);
                            distanceInMeter = 0;
                              finish();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                }

            }

        });
    }


    /**
     * Request code for the fine location prompt from the start dialog, matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 100;

    public void showDialog1() {

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        // Only code 100 is acted on: on a grant the map shows the user's location at a fixed point
        // with zoom 7 and tracking starts. A denial or an empty result does nothing, leaving
        // startRun true.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION: {
                // If the permission is granted, show the location and start tracking
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (googleMap != null) {

                        if (ActivityCompat.checkSelfPermission(ToRunIntro1.this, Manifest.permission.ACCESS_FINE_LOCATION) !=


                                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ToRunIntro1.this, Manifest.permission
                                .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            return;
                        }
                        googleMap.setMyLocationEnabled(true);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.729524, 51.392544), 7));
                    }

                    startService(intent);

                }
            }
        }
    }

    /**
     * Called before setContentView so the layout is built right-to-left; below API 17 the default
     * direction is kept.
     */
    private void forceRTLIfSupported() {

        if (Build.VERSION.SDK_INT >= 17)

            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest
                .permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RequestLocationId);
            return;


        }
        settingsrequest();
        googleMap.setMyLocationEnabled(true);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.729524, 51.392544), 7));
    }

    /**
     * Shows a dialog leading to the location settings when GPS or network location is off; it does
     * not wait for the user's choice or recheck afterwards.
     */
    public void settingsrequest() {
        LocationManager service = (LocationManager) getSystemService(
                LOCATION_SERVICE);
        // The dialog appears if either provider is off, e.g. GPS on but network location off.
        if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER) || !service.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(ToRunIntro1.this);
                builder.setTitle("خطا در یافتن موقعیت جغرافیایی");
                builder.setMessage("لطفا جی پی اس خود را فعال نمایید.");
                builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        return;
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Foreground service that turns location fixes into a running distance. onCreate reads the
     * settings, goes foreground and connects the client; on connection it starts location updates
     * plus an activity check repeating every DeltaTime ms. The fields hold the latest state, and
     * updateUI broadcasts all of them together.
     */
    public static class calculateLocationService extends Service implements com.google.android.gms.location.LocationListener {
        public int DeltaTime = 0;
        public int TresholdDistance = 0;
        private GoogleApiClient mClient = null;
        public Handler checkStateHandler;

        /**
         * loc1 is the anchor of the current segment and loc2 the newest fix; each handled fix
         * measures loc1 to loc2 and then moves the anchor.
         */
        Location loc1, loc2, initialLocation;
        float timeDiff;
        double distanceShown1;

        public GoogleApiClient mGoogleApiClient;
        private LocationRequest mLocationRequest;
        String state = "", awarenessState = "", location1 = "", location2 = "", timeDiff1 = "";
        String tresholdDis1 = "", faseleha = "", distanceShown = "";
        double distance, loc1lat = 0, loc1long = 0, loc2lat = 0, loc2long = 0;
        private GoogleMap googleMap;
        /**
         * Tells the receiver what caused a broadcast: 0 connected, 3 new fix, 4 counted segment, 5
         * totals, 6 start command, 7 destroyed; the activity check sets 1.
         */
        int updateType = 0;
        private static final double acceptedDistanceForDonate = 0.2;
        double shortDistance = 0;

        /**
         * Starts true, so until the first activity snapshot arrives a fix with zero speed is not
         * counted.
         */
        public boolean isStill = true;

        SharedPreferences prefs;

        /**
         * Makes the first fix the anchor, so the first segment measures zero even when a last
         * known location was seeded.
         */
        public boolean firstDistance = true;


        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onRebind(Intent intent) {
            Log.d("service: ", "onRebind service");
            super.onRebind(intent);
        }


        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.d("service: ", " onStartCommand service: intent: " + intent.toString() + " id:" + this.hashCode());

            // A null intent only requests a stop; the reset below still runs.
            if (intent == null) {
                stopSelf();
            }
            distance = 0;
            // A distance of 0 m gives 0.0 as the shown kilometers.
            distanceShown1 = round((distance / 1000), 2);
            distanceShown = String.valueOf(distanceShown1);
            updateType = 6;
            updateUI();
            return START_NOT_STICKY;
        }

        /**
         * Builds the ongoing notification whose tap opens this activity; on API 26 and later a
         * channel must exist before the notification is built, so it is created first.
         */
        private void StartForground() {


            Intent notificationIntent = new Intent(this, ToRunIntro1.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, 0);


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);

                builder = new NotificationCompat.Builder(getApplicationContext(), channel.getId());
            } else {
                builder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_id_01");
            }
            Notification notification = builder.setSmallIcon(R.drawable.logo_final_heart_lighter).setContentTitle("تیکِ نیک").setContentText
                    ("در حال ورزش کردن...").setContentIntent(pendingIntent).build();


            // Marks the service as foreground with this notification, right from onCreate.
            startForeground(1337, notification);

        }

        @Override
        public void onCreate() {
            // Reads the settings the activity saved; the fallbacks are 5000 ms and 100 m.
            prefs = getSharedPreferences("MyPref", 0);
            DeltaTime = prefs.getInt("deltaTime", 5000);
            TresholdDistance = prefs.getInt("distanceTres", 100);

            StartForground();
            // DeltaTime must already be read here because the location request is built from it.
            setupGoogleLocationService();
            super.onCreate();
        }


        /**
         * Stops the repeating check, the location updates and the client, clears every tracked
         * value and broadcasts type 7 so a listening screen shows the cleared state.
         */
        @Override
        public void onDestroy() {
            // Updates can only be removed while the client is connected; the client is
            // disconnected in either case.
            if (checkStateHandler != null) {
                checkStateHandler.removeCallbacksAndMessages(null);
            }
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                }
                mGoogleApiClient.disconnect();
            }
            // Clearing before the broadcast sets the receiver's distanceInMeter to 0.
            distance = 0;
            distanceShown1 = 0;
            state = "";
            awarenessState = "";
            location1 = "";
            location2 = "";
            timeDiff1 = "";
            tresholdDis1 = "";
            faseleha = "";
            distanceShown = "";
            loc1lat = 0;
            loc1long = 0;
            loc2lat = 0;
            loc2long = 0;

            updateType = 7;
            updateUI();

            stopForeground(true);
            stopSelf();
            Log.d("service: ", "onDestroy() service");
            super.onDestroy();
        }

        /**
         * Connection is asynchronous; tracking starts only from onConnected, and only while a
         * location permission is held.
         */
        public void setupGoogleLocationService() {

            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .addApi(Awareness.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(getApplicationContext(),
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // TODO: Consider calling
                                //    ActivityCompat#requestPermissions
                                // here to request the missing permissions, and then overriding
                                //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                //                                          int[] grantResults)
                                // to handle the case where the user grants the permission. See the documentation
                                // for ActivityCompat#requestPermissions for more details.
                                return;
                            }
                            state = "State: Start";
                            updateType = 0;
                            updateUI();
                            startPeriodicUpdates();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    }).build();

            // Create the LocationRequest object
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY) // for accuracy
                    .setInterval(DeltaTime)
                    .setSmallestDisplacement((float) 0)
                    .setFastestInterval(DeltaTime);
            // The request is built before connect, so it exists when onConnected starts updates;
            // interval and fastest interval both equal DeltaTime, and a smallest displacement of 0
            // means fixes arrive by time whether or not the device moved.
            mGoogleApiClient.connect();

        }

        /**
         * Sends one package-scoped broadcast carrying every tracked field plus updateType, so each
         * broadcast is a full snapshot and the receiver needs no earlier ones.
         */
        public void updateUI() {
            Intent br = new Intent("test");
            br.setPackage(getPackageName());
            br.putExtra("state", state);
            br.putExtra("awarenessState", awarenessState);
            br.putExtra("location1", location1);
            br.putExtra("location2", location2);
            br.putExtra("timeDiff1", timeDiff1);
            br.putExtra("tresholdDis1", tresholdDis1);
            br.putExtra("faseleha", faseleha);
            br.putExtra("distanceShown", distanceShown);
            br.putExtra("distance", distance);
            br.putExtra("loc2lat", loc2lat);
            br.putExtra("loc2long", loc2long);
            br.putExtra("loc1lat", loc1lat);
            br.putExtra("loc1long", loc1long);
            br.putExtra("updateType", updateType);
            getApplicationContext().sendBroadcast(br);
        }

        /**
         * Seeds both ends with the last known location, which can be null, schedules the activity
         * check every DeltaTime ms, then requests location updates.
         */
        private void startPeriodicUpdates() {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission
                    .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            loc1 = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            loc2 = loc1;
            checkStateHandler = new Handler();
            // The runnable reposts itself after each check, so checks repeat until onDestroy
            // clears the handler.
            checkStateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkStatus();
                    checkStateHandler.postDelayed(this, DeltaTime);
                }
            }, DeltaTime);

            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission
                            .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;

            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }

        private void checkStatus() {
            // Asks Awareness for the current activity; a failed result leaves isStill unchanged.
            Awareness.SnapshotApi.getDetectedActivity(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<DetectedActivityResult>() {
                        @Override
                        public void onResult(@NonNull DetectedActivityResult detectedActivityResult) {
                            if (!detectedActivityResult.getStatus().isSuccess()) {
                                return;
                            }
                            ActivityRecognitionResult result = detectedActivityResult.getActivityRecognitionResult();
                            DetectedActivity probableActivity = result.getMostProbableActivity();

                            awarenessState = probableActivity.toString();
                            // updateUI runs before updateType becomes 1, so this broadcast carries
                            // whatever type was set last.
                            updateUI();
                            updateType = 1;
                            // Every detected type other than STILL, including unknown or tilting,
                            // counts as moving.
                            if (probableActivity.getType() == DetectedActivity.STILL) {
                                isStill = true;
                            } else {
                                isStill = false;
                            }
                        }
                    });
        }

        @Override
        public void onLocationChanged(Location location) {
            loc2 = location;
            if (loc2 != null) {
                if (firstDistance) {

                    loc1 = loc2;
                    firstDistance = false;
                }

                if (loc1 == null) {
                    loc1 = loc2;
                }
                if (loc1 != null)
                    location1 = "loc1: " + String.valueOf(loc1.getLatitude()) + "," + String.valueOf(loc1.getLongitude()) + "," + String.valueOf(loc1
                            .getAccuracy()) + "," + String.valueOf(loc1.getTime()) + "," + String.valueOf(loc1.getSpeed());
                if (loc2 != null)
                    location2 = "loc2: " + String.valueOf(loc2.getLatitude()) + "," + String.valueOf(loc2.getLongitude()) + "," + String.valueOf
                            (loc2.getAccuracy()) + "," + String.valueOf(loc2.getTime()) + "," + String.valueOf(loc2.getSpeed());

                // Milliseconds between the two fixes' timestamps; zero on the first fix, where
                // both ends are the same location.
                timeDiff = loc2.getTime() - loc1.getTime();
                timeDiff1 = "ekhtelafe Zamani: " + String.valueOf(timeDiff) + " deltaTime:" + DeltaTime + " Distreshold" + TresholdDistance;
                loc2lat = loc2.getLatitude();
                loc2long = loc2.getLongitude();
                updateType = 3;
                updateUI();

                // distanceTo gives the meters between the anchor and the new fix.
                shortDistance = loc1.distanceTo(loc2); // in meter
                // Counts as still only when the last activity check said still and the fix reports
                // no positive speed.
                if (isStill && !(loc2.getSpeed() > 0)) {
                    state = "State: Sabet1";
                    loc1 = loc2;
                } else {
                    // Example: DeltaTime 5000, threshold 10 and timeDiff 12000 give coefficient 2
                    // and a limit of 10 + 2*10 = 30 m, so a 25 m step is added and a 40 m step is
                    // not; integer division drops the partial interval.
                    int distanceCoefficient = (int) (timeDiff / DeltaTime);
                    int distanceThreshold = TresholdDistance + (distanceCoefficient * TresholdDistance);
                    tresholdDis1 = "fasele trehshold: " + String.valueOf(distanceThreshold);
                    if (shortDistance >= 0 && shortDistance <= distanceThreshold) {
                        distance += shortDistance; // in meter

                        loc1lat = loc1.getLatitude();
                        loc1long = loc1.getLongitude();
                        loc2lat = loc2.getLatitude();
                        loc2long = loc2.getLongitude();
                        updateType = 4;
                        updateUI();
                        state = "State: Darje Fasele";
                    } else {
                        state = "State: Paresh";

                    }
                    // The anchor moves after every non-still fix, counted or not, so a rejected
                    // jump is never measured again.
                    loc1 = loc2;
                }
                faseleha = "fasele: " + String.valueOf(shortDistance) + "  fasele az ebteda: " + String.valueOf(distance) + "speed:" +
                        String.valueOf
                                (loc2.getSpeed());
                // Shown distance is in kilometers truncated to two places, e.g. 1234.5 m becomes
                // 1.23.
                distanceShown1 = round((distance / 1000), 2);
                distanceShown = String.valueOf(distanceShown1) ;
                updateType = 5;
                updateUI();
            }

        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
        }


    }

    /**
     * Truncates with floor rather than rounding: 1.2345 with 2 places gives floor(123.45)/100 =
     * 1.23. It is static so the nested service can call it.
     */
    private static double round(double value, int places) {
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        double tmp = Math.floor(value);
        return tmp / factor;
    }

    @Override
    public void onBackPressed() {
        Log.d(tag, "onBackPressed() event");
       if (!startRun)
        this.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(tag, "onStop() event");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(tag, "onDestroy() event");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(tag, "onStart() event");
    }

    /**
     * Broadcasts sent while the screen is paused are not received; each one carries the cumulative
     * distance, so the next one after resuming restores the total, but segments from that gap are
     * not added to path.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(tag, " onPause() event");
        unregisterReceiver(onBroadcast);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(tag, " onRestart() event");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, " onResume() event");
        // On API 26 and later it is not exported, so only broadcasts from this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(onBroadcast, new IntentFilter("test"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(onBroadcast, new IntentFilter("test"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(tag, " onSaveInstant()...distanceInMeter is :" + distanceInMeter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
