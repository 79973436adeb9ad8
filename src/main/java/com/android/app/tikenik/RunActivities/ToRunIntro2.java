/*
 * Runs an exercise session that tracks the distance walked, run or cycled. The activity shows a
 * map, sponsor details and a start/stop button. The nested service collects fused location
 * readings, filters out stationary readings and implausible jumps, adds up the accepted distance
 * and broadcasts its state under the action "test". The activity's receiver shows that state and
 * keeps `distanceInMeter` current. onCreate must write "deltaTime" and "distanceTres" to "MyPref"
 * before the start button's permission chain ends in startService, because the service reads them
 * once in its own onCreate. Stopping compares the distance with
 * `activity.ActivityUnitBaseOnStdUnit`: a short run goes back to MainActivity, and a long enough
 * one is stored as JSON and handed to ShareRunDonation.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.common.api.GoogleApiClient;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The activity is the map's OnMapReadyCallback, so `googleMap` stays null until onMapReady runs;
 * every map call below is guarded by a null check for that reason.
 */
public class ToRunIntro2 extends AppCompatActivity implements OnMapReadyCallback {

    String tag = "LifeCycleEvents";
    /**
     * Request codes that tell onRequestPermissionsResult which step of the permission chain
     * answered; each code has its own case there.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 100;
    private static final int MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION = 200;
    private static final int MY_PERMISSIONS_REQUEST_BOTH_LOCATION = 300;
    private static final int MY_PERMISSIONS_ACTIVITY_RECOGNITION = 400;

    final int RequestLocationId = 0;


    /**
     * Accepted segment end points, appended by the receiver on update type 4 and drawn as markers
     * when the "more" panel opens; nothing in this class ever clears it.
     */
    ArrayList<LatLng> path = new ArrayList<>();
    /**
     * Markers placed by the "more" panel. They are removed and rebuilt on every opening so
     * repeated openings don't stack duplicates.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    private GoogleMap googleMap;
    double distanceUnitForDonateInMeter = 0d;
    /**
     * Latest cumulative distance in meters, copied from each service broadcast. The stop dialog
     * and the receiver compare it with `activity.ActivityUnitBaseOnStdUnit`, and it drops to 0
     * when the service's onDestroy broadcasts.
     */
    double distanceInMeter = 0d;
    /**
     * True from the moment the start dialog opens until the end dialog opens, and true again if
     * that dialog is continued or cancelled; onBackPressed and the start button both branch on it.
     */
    public boolean startRun = false;
    public boolean isNetworkEnabled;
    public boolean isGPSEnabled;
    Location gpsLoc, netloc;
    int provider = 0;
    public LocationManager locationManager;
    public LocationListener listener;
    private PopupWindow pw;
    public LocationListener myListener;
    public int delay;
    public Handler handler;
    RelativeLayout relativeLayout;
    /**
     * Activity description passed in the launching intent. onCreate calls finish() when it is
     * null, but finish() does not return, so the rest of onCreate still runs with it null.
     */
    public ActivityItem activity = null;
    /**
     * Location update interval in milliseconds (default 5000) and per-interval distance threshold
     * in meters (default 10), both taken from the launching intent.
     */
    int time = 0;
    int tres=0;
    SharedPreferences pref;
    /**
     * Every branch that ends in startService first turns on the map's my-location layer when the
     * map is ready. If neither fine nor coarse location is granted at that point, the early return
     * also skips startService.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Each request code continues the chain started from the start button: 100 may ask for 200,
        // and 200 may ask for 400. Nothing asks for 300 any more.
        switch (requestCode) {
            // Foreground location answered. On Q and later the background permission is checked
            // next and asked for under code 200 if absent; before Q, foreground access alone is
            // enough to start.
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.getApplicationContext(), "دسترسی به موقعیت در ForeGround فعال شد.", Toast.LENGTH_SHORT).show();
                    // Before Q there is no separate background location permission, so this branch
                    // treats the grant as covering both and starts at once.
                    if (runningQOrLater) {
                        boolean bgPermissionApproved = ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                == PackageManager.PERMISSION_GRANTED;
                        if (bgPermissionApproved) {
                            Toast.makeText(this.getApplicationContext(), "دسترسی به موقعیت در BackGround فعال شد.", Toast.LENGTH_SHORT).show();
                            if (googleMap != null) {
                                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                googleMap.setMyLocationEnabled(true);
                                // The camera is moved to a fixed coordinate at zoom 7 and is not
                                // centred on the user.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.729524, 51.392544), 7f));
                            }
                            Toast.makeText(this.getApplicationContext(), "در حال شروع سرویس...", Toast.LENGTH_SHORT).show();
                            // `intent` is the field built in onCreate. Calling startService on a
                            // service that is already running only triggers onStartCommand again,
                            // which resets the service's distance to 0.
                            startService(intent);
                        } else {
                            ActivityCompat.requestPermissions(
                                    this,
                                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION);
                        }

                    } else {
                        Toast.makeText(this.getApplicationContext(), "دسترسی به موقعیت در BackGround فعال شد.", Toast.LENGTH_SHORT).show();
                        if (googleMap != null) {
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            googleMap.setMyLocationEnabled(true);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.729524, 51.392544), 7f));
                        }
                        Toast.makeText(this.getApplicationContext(), "در حال شروع سرویس...", Toast.LENGTH_SHORT).show();
                        startService(intent);
                    }
                } else {
                    // On denial only a toast is shown. `startRun` stays true from the start
                    // dialog, so the button still acts as the stop button.
                    Toast.makeText(this.getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                }
                return;
            case MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION:
                // Activity recognition is read from the current state rather than from this
                // result, because the next step depends on it whether or not background location
                // was just granted.
                boolean activityRecognitionGranted = ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.getApplicationContext(), "دسترسی به موقعیت در BackGround فعال شد.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this.getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                }
                // the service is started either way once physical activity access is available
                if (activityRecognitionGranted) {
                    if (googleMap != null) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        googleMap.setMyLocationEnabled(true);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.729524, 51.392544), 7f));
                    }
                    Toast.makeText(this.getApplicationContext(), "در حال شروع سرویس...", Toast.LENGTH_SHORT).show();
                    startService(intent);
                } else {
                    // Asks under code 400, whose case starts the service only if this one is
                    // granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, MY_PERMISSIONS_ACTIVITY_RECOGNITION);
                }

                return;
            // Reads each permission of a combined request by name, so the order of entries in
            // `permissions` does not matter.
            case MY_PERMISSIONS_REQUEST_BOTH_LOCATION:
                boolean Finelocation = false;
                boolean BackLocation = false;
                boolean activityRecognition=false;
                for (int i = 0; i < permissions.length; i++) {
                    if(permissions[i].equalsIgnoreCase(
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // A negative result is PERMISSION_DENIED (-1). A denied fine location breaks
                    // the loop, so background and activity entries after it in the same result are
                    // never read and stay false.
                    if (grantResults[i] < 0) {
                        Toast.makeText(this.getApplicationContext(), "دسترسی به موقعیت در ForeGround فعال نشد.", Toast.LENGTH_SHORT).show();
                        Finelocation = false;
                        break;
                    } else {
                        Toast.makeText(this.getApplicationContext(), "دسترسی به موقعیت در ForeGround فعال شد.", Toast.LENGTH_SHORT).show();
                        Finelocation = true;
                    }

                }
                    if (permissions[i].equalsIgnoreCase(
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        if (grantResults[i] < 0) {
                            Toast.makeText(this.getApplicationContext(), "دسترسی به موقعیت در BackGround فعال نشد.", Toast.LENGTH_SHORT).show();
                            BackLocation = false;
                        }
else{
                            Toast.makeText(this.getApplicationContext(), "دسترسی به موقعیت در BackGround فعال شد.", Toast.LENGTH_SHORT).show();

                            BackLocation = true;
                            // A background grant implies foreground access, so it also marks fine
                            // location as granted even if the fine entry came later or was absent.
                            Finelocation = true;
                        }

                    }
                    if (permissions[i].equalsIgnoreCase(
                            Manifest.permission.ACTIVITY_RECOGNITION)) {
                        if (grantResults[i] < 0) {
                            Toast.makeText(this.getApplicationContext(), "لطفا گزینه Physical Activity رو در بخش مجوزهای اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                            activityRecognition = false;
                        }
                        else{
                            Toast.makeText(this.getApplicationContext(), "دسترسی به فعالیت فیزیکی فعال شد.", Toast.LENGTH_SHORT).show();
                            activityRecognition=true;
                        }

                    }
                }

                 // Decision table: fine, background and activity all granted starts the service.
                 // Fine and background without activity only shows a toast. Fine without
                 // background or activity shows two toasts. Fine without background but with
                 // activity shows a toast and still starts the service.
                 if (Finelocation) {
                    if (BackLocation) {
                        if (activityRecognition) {

                            if (googleMap != null) {
                                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                googleMap.setMyLocationEnabled(true);
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.729524, 51.392544), 7f));
                            }
                            Toast.makeText(this.getApplicationContext(), "در حال شروع سرویس...", Toast.LENGTH_SHORT).show();
                            startService(intent);
                        }else{
                            Toast.makeText(this.getApplicationContext(), "لطفا گزینه Physical Activity رو در بخش مجوزهای اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(!activityRecognition){
                        Toast.makeText(this.getApplicationContext(), "لطفا گزینه Physical Activity رو در بخش مجوزهای اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                        Toast.makeText(this.getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(this.getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                        if (googleMap != null) {
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            googleMap.setMyLocationEnabled(true);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.729524, 51.392544), 7f));
                        }
                        Toast.makeText(this.getApplicationContext(), "در حال شروع سرویس...", Toast.LENGTH_SHORT).show();
                        startService(intent);
                    }
                }else{
                    Toast.makeText(this.getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();

                }
             return;
            // Last step of the chain: on a grant the service starts, on a denial only a toast is
            // shown and nothing is retried.
            case MY_PERMISSIONS_ACTIVITY_RECOGNITION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.getApplicationContext(), "دسترسی به فعالیت فیزیکی فعال شد.", Toast.LENGTH_SHORT).show();
                    if (googleMap != null) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        googleMap.setMyLocationEnabled(true);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.729524, 51.392544), 7f));
                    }
                    Toast.makeText(this.getApplicationContext(), "در حال شروع سرویس...", Toast.LENGTH_SHORT).show();
                    startService(intent);
                } else {
                    Toast.makeText(this.getApplicationContext(), "لطفا گزینه Physical Activity رو در بخش مجوزهای اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
    /**
     * Layout direction on the decor view exists from API 17 (JELLY_BEAN_MR1). Below that the call
     * is skipped and the layout keeps its default direction.
     */
    private void forceRTLIfSupported()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
    /**
     * Set in onCreate. API 29 (Q) is where background location became a separate permission, so
     * the start dialog and the code 100 case branch on it.
     */
    boolean runningQOrLater;
    TextView textView, location1, location2, tresholdDis1, timeDiff1, distanceShown, textview2;
    TextView state;
    Button start;
    /**
     * One Intent targeting calculateLocationService, reused for startService and stopService so
     * both refer to the same service.
     */
    Intent intent ;
    RelativeLayout moreRl;
    ScrollView moreData;
    TextView advertiseTitle, advertiseDesc, advertiseLink;
    ImageView cancel;
    /**
     * First sponsor of the activity when it has any. It is shown in the header and serialised with
     * the run when the run is saved.
     */
    ActivityBusinessRelationItem sponser = null;

    ImageView backPic, more, sponserLogo;
    TextView sponserName;
    TableLayout sponserLayout;

    /**
     * Reads the session settings, stores them for the service, fills the sponsor header and wires
     * the three buttons. The map arrives later through onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        setContentView(R.layout.activity_to_run_intro);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Defaults apply when the launcher passes no extras: 5000 ms between updates and a 10 m
        // threshold.
        time = getIntent().getIntExtra("deltaTime", 5000);
        tres= getIntent().getIntExtra("distanceTres", 10);
        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        if(activity==null)
        {
            finish();
        }

        advertiseTitle = findViewById(R.id.advertiseTitle);
        advertiseDesc = findViewById(R.id.advertiseDesc);
        advertiseLink = findViewById(R.id.link);
        cancel = findViewById(R.id.cancel);
        sponserLayout=findViewById(R.id.tableLayout);

        if (activity != null) {
            if(activity.isHasSponsers()) {
                sponser = activity.sponsers.get(0);
            }
        }
        else
            sponser = null;
        // "MyPref" is the channel to the service, which reads "deltaTime" and "distanceTres" in
        // its onCreate. apply() updates the in-memory preferences at once, so the values are
        // visible before the user can press start.
        pref = getApplicationContext().getSharedPreferences("MyPref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("deltaTime", time);
        editor.putInt("distanceTres", tres);
        editor.apply();
        intent =
                new Intent(this,
                        calculateLocationService.class);

        runningQOrLater =
                Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.Q;

        backPic = findViewById(R.id.backPic);
        if (activity != null) {
            // The background picture is chosen by exact group name: "Bike" and "Run" have their
            // own images, and any other name, or a null activity, gets the walking image.
            if (activity.ActivityGroupName.equals("Bike"))
                backPic.setImageResource(R.drawable.bike1);
            else if (activity.ActivityGroupName.equals("Run"))
                backPic.setImageResource(R.drawable.run);
            else
                backPic.setImageResource(R.drawable.walk1);
        } else
            backPic.setImageResource(R.drawable.walk1);
        sponserLogo = findViewById(R.id.SponserLogo);
        sponserName = findViewById(R.id.SponserName);
        more = findViewById(R.id.more_arrow);

        if (activity != null && activity.isHasSponsers() && sponser != null) {
            // The logo URL is the server address string resource followed by the sponsor's logo
            // path. Picasso shows the placeholder while loading, then resizes to 200x200 and
            // rounds the corners.
            Picasso.with(this).load(getString(R.string.myServerAddress) + sponser.getBusinessLogo()).transform(new RoundedCornersTransform())
                    .placeholder(R.drawable.logo2_blackwhite1).resize(200, 200).into(sponserLogo);


            // The advertise title, when present, serves as both panel title and sponsor name.
            // Otherwise the name line shows a prefix plus the business name.
            if (sponser.AdvertiseTitle != null) {
                advertiseTitle.setText(sponser.AdvertiseTitle);
                sponserName.setText(sponser.AdvertiseTitle);
            } else {
                sponserName.setText("برند حامی: " + sponser.BusinessName);

            }

            if (sponser.getAdvertiseDesc() != null) {
                advertiseDesc.setText(sponser.getAdvertiseDesc());
            }

            if (sponser.getAdvertiseLink() != null) {
                advertiseLink.setText(sponser.getAdvertiseLink());
            }
        }
        else if (activity != null) {
            // The sponsor table is hidden only when an activity exists without a sponsor. With a
            // null activity it stays visible with layout defaults.
            sponserLayout.setVisibility(View.INVISIBLE);
        }

        textView = findViewById(R.id.textView);
        textview2 = findViewById(R.id.textView2);
        location1 = findViewById(R.id.loc1);
        location2 = findViewById(R.id.loc2);
        timeDiff1 = findViewById(R.id.timeDiff);
        tresholdDis1 = findViewById(R.id.newTresholdDis);
        state = findViewById(R.id.state);
        start = findViewById(R.id.start1);
        distanceShown = findViewById(R.id.distance);
        relativeLayout = findViewById(R.id.rl);
        moreData = findViewById(R.id.more_data);
        moreRl = findViewById(R.id.moreRL);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.mapFragment1);
        // The map is delivered asynchronously to onMapReady, which is why `googleMap` may still be
        // null when a button is pressed.
        mapFragment.getMapAsync(this);
        if (savedInstanceState != null) {
            Log.d(tag, "savedInstanceState");
        }


        // Opens the details panel with a slide-in. With at least two path points, it zooms to the
        // latest point at level 15 and redraws one marker per path point. Any exception is only
        // printed.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    moreData.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_in_up);
                    moreData.setAnimation(animation);
                    if (googleMap != null && path.size() >= 2) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(path.size() - 1), 15f));
                        // Removes the markers of the previous opening before adding new ones, so
                        // the map shows each path point once per opening. Markers from type 3
                        // broadcasts are not in this list and stay.
                        for (Marker m : markers) {
                            m.remove();
                        }
                        markers.clear();
                        for (int i = 0; i < path.size(); i++) {
                            markers.add(googleMap.addMarker(new MarkerOptions().position(path.get(i))));
                        }


                    }
                    // Sets the same close behaviour as the listener registered in onCreate,
                    // replacing it.
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.slide_out_up);
                            moreData.setAnimation(animation);
                            moreData.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Tapping anywhere on the panel closes it as well.
                    moreData.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                                                                R.anim.slide_out_up);
                                                        moreData.setAnimation(animation);
                                                        moreData.setVisibility(View.INVISIBLE);
                                                    }
                                                }

                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });

        // Closes the details panel with a slide-out; the same action is registered again each time
        // the panel opens.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.slide_out_up);
                moreData.setAnimation(animation);
                moreData.setVisibility(View.INVISIBLE);
            }
        });
        // The button has two roles chosen by `startRun`: when a run is on, it asks whether to end
        // it; otherwise it asks whether to begin and then walks the permission chain.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startRun == true) {
                    // startRun is cleared while the end dialog is showing, and the continue
                    // button or cancelling the dialog sets it back. While it is false, the back key closes the activity.
                    startRun = false;

                    AlertDialog.Builder builder = new AlertDialog.Builder(ToRunIntro2.this);
                    builder.setTitle("پایان فعالیت");
                    // Shows the required distance in km as the float ActivityUnitBaseOnStdUnit /
                    // 1000; for example a unit of 2500 m shows as 2.5.
                    builder.setMessage("برای حمایت از این کمپین نیاز است حداقل" + ((float)activity.ActivityUnitBaseOnStdUnit / 1000) + " کیلومتر طی کرده باشید...ایا میخواهید ادامه دهید؟");
                    builder.setPositiveButton("ادامه میدهم", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startRun = true;
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            startRun = true;
                        }
                    });
                    builder.setNegativeButton("پایان فعالیت", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Compares meters with the activity's required distance. With 1800 m
                            // against 2500 the user goes to MainActivity and nothing is stored;
                            // with 2600 the run is saved and ShareRunDonation opens.
                            if (distanceInMeter < activity.ActivityUnitBaseOnStdUnit) {
                                Intent intent = new Intent(ToRunIntro2.this, MainActivity.class);

                                startActivity(intent);
                                distanceInMeter = 0;
                                Toast.makeText(getApplicationContext(), "در حال توقف سرویس...", Toast.LENGTH_SHORT).show();
                                // `ToRunIntro2.this.intent` is the service intent field; the local
                                // `intent` above shadows it and points at an activity.
                                stopService(ToRunIntro2.this.intent);
                                finish();
                            } else {
                                Intent intent = new Intent(ToRunIntro2.this, ShareRunDonation.class);
                                pref = getApplicationContext().getSharedPreferences("MyPref", 0);
                                SharedPreferences.Editor editor = pref.edit();
                                // Nulls are written explicitly and dates use "yyyy-MM-dd
                                // HH:mm:ss"; the receiver builds an identical Gson for the same
                                // keys.
                                Gson gson = new GsonBuilder()
                                        .serializeNulls()
                                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                        .create();
                                String sponserString="";
                                if(sponser==null)
                                    sponserString="";
                                else
                                    sponserString = gson.toJson(sponser);
                                // Clears the first campaign's activity list in the in-memory
                                // object before serialising, so that list is not written into the
                                // stored JSON.
                                if (activity.campaigns.size() > 0)
                                    activity.campaigns.get(0).activities = null;
                                String activityString = gson.toJson(activity);

                                // Stores the run under the keys "activity", "sponser" and
                                // "distance" (meters as a string), with "isSubmitted" reset to
                                // false, before opening the sharing screen.
                                editor.putString("activity", activityString);
                                editor.putString("sponser", sponserString);
                                editor.putString("distance", String.valueOf(distanceInMeter));
                                editor.putBoolean("isSubmitted",false);
                                editor.apply();
                                startActivity(intent);
                                distanceInMeter = 0;
                                Toast.makeText(getApplicationContext(), "در حال توقف سرویس...", Toast.LENGTH_SHORT).show();
                                stopService(ToRunIntro2.this.intent);
                                finish();
                            }
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();


                } else {
                    // The run is marked started and the stop image is shown before the user
                    // confirms; cancelling the dialog leaves that state as it is.
                    startRun = true;
                    start.setBackgroundResource(R.drawable.stop_button1);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ToRunIntro2.this);
                    builder.setTitle("آماده اید؟");
                    builder.setMessage("برای محاسبه دقیق تر مسافت بهتر است چند ثانیه صبر نموده و سپس شروع کنید. همچنین بهتر است در فضای باز و مسطح باشید. ");
                    builder.setPositiveButton("بریم!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                // Positive answer: checks foreground location, activity recognition and, on Q and
                // later, background location. It starts the service directly when all needed
                // grants exist, otherwise it asks for the first missing one.
                int FinePermissionState = ContextCompat.checkSelfPermission(
                        ToRunIntro2.this, Manifest.permission.ACCESS_FINE_LOCATION);
                        boolean FineLocationIsGranted=false;
                        if(FinePermissionState== PackageManager.PERMISSION_GRANTED)
                            FineLocationIsGranted=true;

                                int PermissionState= ActivityCompat.checkSelfPermission(
                                        ToRunIntro2.this, Manifest.permission.ACTIVITY_RECOGNITION);
                                boolean ActivityRecognitionIsGranted=false;
                                if (PermissionState == PackageManager.PERMISSION_GRANTED) {
                                    ActivityRecognitionIsGranted=true;
                                }
                                // On Q and later the order is fine location, then background
                                // location, then activity recognition, each asked for with its own
                                // request code.
                                if (runningQOrLater) {
                                    if (FineLocationIsGranted) {
                                        boolean bgPermissionApproved = ActivityCompat.checkSelfPermission(ToRunIntro2.this,
                                                Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                                == PackageManager.PERMISSION_GRANTED;
                                        if (bgPermissionApproved) {
                                            if(ActivityRecognitionIsGranted) {
                                                if (googleMap != null) {
                                                    if (ActivityCompat.checkSelfPermission(ToRunIntro2.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ToRunIntro2.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                        return;
                                                    }
                                                    // Unlike the permission-result path, starting from
                                                    // here does not move the camera.
                                                    googleMap.setMyLocationEnabled(true);
                                                }
                                                Toast.makeText(getApplicationContext(), "در حال شروع سرویس...", Toast.LENGTH_SHORT).show();
                                                startService(intent);
                                            }
                                            else {
                                                ActivityCompat.requestPermissions(ToRunIntro2.this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, MY_PERMISSIONS_ACTIVITY_RECOGNITION);
                                            }
                                        }
                                        else {
                                            ActivityCompat.requestPermissions(ToRunIntro2.this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION);
                                        }
                                    } else {
                                        // With no foreground location, it is asked for first under
                                        // code 100, and the chain continues from there.
                                        ActivityCompat.requestPermissions(ToRunIntro2.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
                                    }
                                } else {
                                    // Before Q only fine location is checked; activity recognition
                                    // is neither checked nor requested on this path.
                                    if (FineLocationIsGranted) {
                                            if (googleMap != null) {
                                                if (ActivityCompat.checkSelfPermission(ToRunIntro2.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ToRunIntro2.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                    return;
                                                }
                                                googleMap.setMyLocationEnabled(true);
                                            }
                                            Toast.makeText(getApplicationContext(), "در حال شروع سرویس...", Toast.LENGTH_SHORT).show();
                                            startService(intent);

                                    } else {
                                        ActivityCompat.requestPermissions(ToRunIntro2.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
                                    }

                                }

                        }
                    });
                    // Declining returns to MainActivity and finishes; the service has not been
                    // started by this dialog, so nothing is stopped.
                    builder.setNegativeButton("انصراف میدم.", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ToRunIntro2.this, MainActivity.class);
                            startActivity(intent);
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
     * Back finishes the activity only when no run is in progress.
     */
    @Override
    public void onBackPressed() {
        Log.d(tag, "onBackPressed() event");
        // while a run is in progress the back key is ignored
        if (!startRun) {
            finish();
        }
    }

    /**
     * Stores the map and, only when some location permission is already held, checks the location
     * providers, enables the my-location layer and moves the camera to the same fixed view used
     * after permission grants.
     */
    @Override
    public void onMapReady(GoogleMap newMap) {

        googleMap = newMap;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        settingsrequest();
        googleMap.setMyLocationEnabled(true);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.729524, 51.392544), 7f));


    }

    /**
     * Shows a dialog if either GPS or network location is off. Its only button opens the system
     * location settings. Touches outside are ignored, but the back key can still dismiss it.
     */
    public void settingsrequest() {
       LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ToRunIntro2.this);
            builder.setTitle("خطا در یافتن موقعیت جغرافیایی");
            builder.setMessage("لطفا جی پی اس خود را فعال نمایید.");
            builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }


    }

    /**
     * Truncates to `places` decimals by flooring after scaling: 1.2389 with 2 places becomes
     * 123.89, floors to 123 and returns 1.23. Negative values floor away from zero.
     */
    private static double round(double value, int places) {
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        double tmp = Math.floor(value);
        return tmp / factor;
    }

    /**
     * Started (never bound) foreground service. It connects a GoogleApiClient, receives location
     * updates every DeltaTime ms, polls the activity snapshot on the same period, and broadcasts
     * its state after each step.
     */
    public static class calculateLocationService extends Service implements com.google.android.gms.location.LocationListener {
        /**
         * Loaded from "MyPref" in onCreate and fixed for the life of the service; changing the
         * preferences later does not affect a running service.
         */
        public int DeltaTime = 0;
        public int TresholdDistance = 0;
        private LocationRequest mLocationRequest;
        private static final double acceptedDistanceForDonate = 0.2;
        double distance,distanceShown1;

        private GoogleMap googleMap;
        Location initialLocation;
        private GoogleApiClient mClient = null;

        @Override
        public void onRebind(Intent intent) {
            Log.d("service: ", "onRebind service");
            super.onRebind(intent);
        }

        /**
         * Returning null means the service can only be started and stopped, not bound.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Each start resets the distance to 0 and broadcasts type 6 carrying "0.0".
         * START_NOT_STICKY keeps the system from recreating the service after it is killed.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.d("service: ", " onStartCommand service: intent: " + intent.toString() + " id:" + this.hashCode());
                    if(intent==null)
                        stopSelf();
                    distance=0d;
                    distanceShown1 = round(distance / 1000f, 2);
                    distanceShown = String.valueOf(distanceShown1);
                    updateType = 6;
                    updateUI();

                    return START_NOT_STICKY;

        }


        /**
         * Puts the service in the foreground with a notification that reopens this activity. The
         * channel is created on API 26 and later, and the pending intent is immutable from API 23.
         */
        private void StartForground() {
            Intent notificationIntent = new Intent(this, ToRunIntro2.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                String CHANNEL_ID = "ID";
                String name = "Name";
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(mChannel);
                builder = new NotificationCompat.Builder(this.getApplicationContext(), mChannel.getId());
            } else {
                builder = new NotificationCompat.Builder(this.getApplicationContext(), "my_channel_id_01");
            }

            Notification notification = builder.setSmallIcon(R.drawable.logo_final_heart_lighter).setContentTitle("تیکِ نیک")
                    .setContentText("در حال ورزش کردن...").setContentIntent(pendingIntent).build();

            // stopForeground(true) in onDestroy removes this notification again.
            startForeground(1337, notification);
        }

        SharedPreferences prefs;

        /**
         * Defaults (5000 ms, 100 m) apply only if the activity never wrote the preferences. The
         * service goes foreground before the client starts connecting.
         */
        @Override
        public void onCreate() {
            prefs = getSharedPreferences("MyPref", 0);
            DeltaTime = prefs.getInt("deltaTime",5000);
            TresholdDistance = prefs.getInt("distanceTres",100);

            StartForground();

            setupGoogleLocationService();
            super.onCreate();
        }

        /**
         * Stops the status polling, removes location updates and disconnects. It then blanks every
         * broadcast field and sends type 7, so the activity's views empty and its
         * `distanceInMeter` returns to 0.
         */
        @Override
        public void onDestroy() {

            if (checkStateHandler != null) {
                checkStateHandler.removeCallbacksAndMessages(null);
            }
            // Updates can only be removed while the client is connected; the client is
            // disconnected in either case.
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                }
                mGoogleApiClient.disconnect();
            }
            distance=0;
            distanceShown1=0d;
            state="";
            awarenessState="";
            location1="";
            location2="";
            timeDiff1="";
            tresholdDis1="";
            faseleha="";
            distanceShown="";
            loc1lat=0d;
            loc1long=0d;
            loc2lat=0d;
            loc2long=0d;
            updateType = 7;
            updateUI();
            stopForeground(true);
            stopSelf();
            Log.d("service: ", "onDestroy() service");
            super.onDestroy();
        }



        /**
         * Length in meters of the latest segment between `loc1` and `loc2`.
         */
        double shortDistance = 0d;
        /**
         * Updated from the activity snapshot. It starts true, so until the first snapshot arrives
         * a reading with no speed counts as standing still.
         */
        public boolean isStill = true;
        /**
         * Makes the first update after start the reference point, replacing whatever
         * getLastLocation returned.
         */
        public boolean firstDistance = true;
        /**
         * Repeats checkStatus every DeltaTime ms from startPeriodicUpdates until onDestroy removes
         * its callbacks.
         */
        public Handler checkStateHandler;

        /**
         * Builds the client with the location and awareness APIs. Once it connects with a location
         * permission held, it broadcasts type 0 and starts updates.
         */
        public void setupGoogleLocationService() {

            mGoogleApiClient = new GoogleApiClient.Builder(this.getApplicationContext())
                    .addApi(LocationServices.API)
                    .addApi(Awareness.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }

                            state="State: Start";
                            updateType = 0;
                            updateUI();
                            startPeriodicUpdates();
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {

                        }
                    })
                    .build();

            // `mLocationRequest` is built before connect() so it already exists when onConnected
            // uses it. High accuracy, interval and fastest interval both equal DeltaTime, and a
            // zero displacement means every update arrives even without movement.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(DeltaTime)
                    .setSmallestDisplacement(0)
                    .setFastestInterval(DeltaTime);
            mGoogleApiClient.connect();
        }

        /**
         * Tells the receiver what changed: 0 connected, 1 activity snapshot, 3 raw reading, 4
         * accepted segment, 5 end of a reading, 6 start, 7 destroyed. The receiver only branches
         * on 3 and 4.
         */
        public int updateType = 0;
        /**
         * Sends every field in every broadcast, so each receipt overwrites all text views, not
         * just the one that changed.
         */
        public void updateUI() {

            // The action string must match the IntentFilter registered in the activity's onResume.
            Intent intent = new Intent("test");
            // Limiting the broadcast to this package keeps it inside the app. On API 26 and later
            // the activity registers its receiver as not exported to match.
            intent.setPackage(getPackageName());
            intent.putExtra("state",state);
            intent.putExtra("awarenessState",awarenessState);
            intent.putExtra("location1",location1);
            intent.putExtra("location2",location2);
            intent.putExtra("timeDiff1",timeDiff1);
            intent.putExtra("tresholdDis1",tresholdDis1);
            intent.putExtra("faseleha",faseleha);
            intent.putExtra("distanceShown",distanceShown);
            intent.putExtra("distance",distance);
            intent.putExtra("loc2lat",loc2lat);
            intent.putExtra("loc2long",loc2long);
            intent.putExtra("loc1lat",loc1lat);
            intent.putExtra("loc1long",loc1long);
            intent.putExtra("updateType", updateType);
            getApplicationContext().sendBroadcast(intent);
        }
        float timeDiff;
        Location loc1;
        Location loc2;
        public GoogleApiClient mGoogleApiClient;

        /**
         * Seeds both points from the last known location, which can be null. The first update
         * replaces `loc1` through `firstDistance`. The snapshot polling starts one DeltaTime after
         * connection and reschedules itself.
         */
        private void startPeriodicUpdates() {

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            loc1 = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            loc2 = loc1;
            checkStateHandler = new Handler();
            checkStateHandler.postDelayed(new Runnable() {
                public void run() {
                    checkStatus();
                    checkStateHandler.postDelayed(this, DeltaTime);
                }
            }, DeltaTime);
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Updates are delivered to this service's onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        }

        /**
         * Asks the awareness snapshot for the current activity and sets `isStill` from it. A
         * failure is ignored, so `isStill` keeps its last value.
         */
        private void checkStatus() {
            Awareness.getSnapshotClient(this)
                    .getDetectedActivity()
                    .addOnSuccessListener(new OnSuccessListener<DetectedActivityResponse>() {
                        @Override
                        public void onSuccess(DetectedActivityResponse dar) {
                            ActivityRecognitionResult arr = dar.getActivityRecognitionResult();
                            DetectedActivity probableActivity = arr.getMostProbableActivity();
                            probableActivity.getConfidence();
                            awarenessState = probableActivity.toString();
                            updateUI();
                            updateType=1;
                            // Only the STILL type counts as stationary; walking, on foot, on
                            // bicycle and unknown all clear `isStill`.
                            if (probableActivity.getType() == DetectedActivity.STILL) {
                                isStill = true;
                            } else {
                                isStill = false;
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });
        }

        /**
         * State carried in each broadcast; the location, time and threshold strings are diagnostic
         * text the activity shows as is.
         */
        String state = "", awarenessState = "", location1 = "", location2 = "", timeDiff1 = "", tresholdDis1 = "",
                faseleha = "",distanceShown="";
        double loc1lat=0d,loc1long=0d,loc2lat=0d,loc2long=0d;

        /**
         * Compares each new reading with the previous reference point `loc1`. A reading taken
         * while standing still only moves the reference. Otherwise the segment is added when it is
         * within a threshold that grows with the time elapsed. The reference moves to the new
         * reading in every case, so a rejected jump is not retried.
         */
        @Override
        public void onLocationChanged(Location location) {

            loc2 = location;

            if (firstDistance == true) {
                loc1 = location;
                firstDistance = false;
            }
            this.location1 = "loc1: " + String.valueOf(loc1.getLatitude()) + "," + String.valueOf(loc1.getLongitude()) + "," + String.valueOf(loc1.getAccuracy()) + "," + String.valueOf(loc1.getTime()) + "," + String.valueOf(loc1.getSpeed());
            location2 = "loc2: " + String.valueOf(loc2.getLatitude()) + "," + String.valueOf(loc2.getLongitude()) + "," + String.valueOf(loc2.getAccuracy()) + "," + String.valueOf(loc2.getTime()) + "," + String.valueOf(loc2.getSpeed());

            // Milliseconds between the reference point and the new reading, kept as a float.
            timeDiff = loc2.getTime() - loc1.getTime();
            timeDiff1 = "ekhtelafe Zamani: " + String.valueOf(timeDiff) + " deltaTime:" + DeltaTime + " Distreshold" + TresholdDistance;

            loc2lat = loc2.getLatitude();
            loc2long = loc2.getLongitude();
            updateType = 3;
            updateUI();
            // Straight-line distance in meters between the two readings.
            shortDistance = loc1.distanceTo(loc2);

            // A reading counts as stationary only when the snapshot says still and the reported
            // speed is not above zero. Its segment is discarded so standing jitter does not add
            // distance.
            if (isStill && ! ((loc2.getSpeed())>0f))
            {
                state = "State: Sabet1";
                loc1 = loc2;
            } else {
                // the accepted jump grows with the number of update intervals elapsed since the last fix
                int coefecient = (int) (timeDiff / DeltaTime);
                // For example, DeltaTime 5000 and TresholdDistance 10 with 10000 ms elapsed give a
                // coefficient of 2 and a threshold of 30 m: a 25 m segment is added and a 40 m one
                // is rejected. With 4000 ms elapsed the coefficient is 0 and the threshold is 10
                // m.
                int distanceThreshold = TresholdDistance + (coefecient * TresholdDistance);
                tresholdDis1 = "fasele trehshold: " + String.valueOf(distanceThreshold);
                if (shortDistance >= 0 && shortDistance <= distanceThreshold) {
                    distance = distance + shortDistance;
                    loc1lat = loc1.getLatitude();
                    loc1long = loc1.getLongitude();
                    loc2lat = loc2.getLatitude();
                    loc2long = loc2.getLongitude();
                    updateType = 4;
                    updateUI();
                    state = "State: Darje Fasele";
                } else
                    state = "State: Paresh";
                loc1 = loc2;

            }
            faseleha = "fasele: " + String.valueOf(shortDistance) + "  fasele az ebteda: " + String.valueOf(distance)+"speed:"+String.valueOf(loc2.getSpeed());
            // Kilometers truncated to two decimals for display, e.g. 1234.5 m becomes 1.23.
            distanceShown1 = round(distance / 1000f, 2);

                        distanceShown = String.valueOf(distanceShown1);

                        updateType = 5;
            updateUI();

        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
        }
    }

    public void showDialog1() {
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
     * The receiver is only registered while the activity is resumed. Broadcasts sent while it is
     * paused are lost: later broadcasts restore the texts and total distance, but path points from
     * missed type 4 broadcasts are never added.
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


    /**
     * Registers for the service's "test" broadcasts each time the activity resumes, paired with
     * the unregister in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, " onResume() event");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(this.onBroadcast,
                    new IntentFilter("test"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.onBroadcast, new IntentFilter("test"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // `distanceInMeter` is only logged here, not saved; after recreation it is refilled by the
        // next broadcast.
        Log.d(tag, " onSaveInstant()" + "distanceInMeter is :" + distanceInMeter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Copies every text field from the broadcast into the views and takes the cumulative distance.
     * Type 3 marks the new reading on the map, and type 4 extends the path and saves the run once
     * the required distance is reached.
     */
    public BroadcastReceiver onBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int updateType = intent.getIntExtra("updateType", 0);
            state.setText(intent.getStringExtra("state").toString());
            textview2.setText(intent.getStringExtra("awarenessState"));
            location1.setText(intent.getStringExtra("location1"));
            location2.setText(intent.getStringExtra("location2"));
            timeDiff1.setText(intent.getStringExtra("timeDiff1"));
            tresholdDis1.setText(intent.getStringExtra("tresholdDis1"));
            textView.setText(intent.getStringExtra("faseleha"));
            distanceShown.setText(intent.getStringExtra("distanceShown"));
            distanceInMeter = intent.getDoubleExtra("distance", 0);

            // Type 3 puts a marker on every fix once the map is ready, whether or not its segment is accepted.
            if (updateType == 3 && googleMap != null)
                googleMap.addMarker(new MarkerOptions().position(new LatLng(intent.getDoubleExtra("loc2lat", 0d), intent.getDoubleExtra("loc2long", 0d))));
            if (updateType == 4) {

                LatLng loc1 = new LatLng(intent.getDoubleExtra("loc1lat", 0d), intent.getDoubleExtra("loc1long", 0d));
                LatLng loc2 = new LatLng(intent.getDoubleExtra("loc2lat", 0d), intent.getDoubleExtra("loc2long", 0d));
                // The first accepted segment adds both its ends. Later ones add only their end,
                // which follows on from the previous point only when no reading was rejected or
                // stationary in between.
                if (path.isEmpty()) {
                    path.add(loc1);
                }
                path.add(loc2);
                // once the required distance is reached the run is stored so it can be submitted later
                if (distanceInMeter >= activity.ActivityUnitBaseOnStdUnit) {
                    pref = getApplicationContext().getSharedPreferences("MyPref", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    Gson gson = new GsonBuilder()
                            .serializeNulls()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    String sponserString="";
                    if(sponser==null)
                        sponserString="";
                    else
                        sponserString = gson.toJson(sponser);
                    if (activity.campaigns.size() > 0)
                        activity.campaigns.get(0).activities = null;
                    String activityString = gson.toJson(activity);

                    // Same keys and format as the end dialog writes. The record is overwritten on
                    // every accepted segment past the required distance, so it always holds the
                    // latest total with "isSubmitted" false.
                    editor.putString("activity", activityString);
                    editor.putString("sponser", sponserString);
                    editor.putString("distance", String.valueOf(distanceInMeter));
                    editor.putBoolean("isSubmitted",false);
                    editor.apply();
                }
            }

        }
    };
}
