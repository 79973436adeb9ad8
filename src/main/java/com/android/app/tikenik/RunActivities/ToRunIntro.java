/*
 * Tracks a run on a map and totals the distance covered from fused location fixes. onCreate reads
 * timing and threshold extras, starts the map and connects a GoogleApiClient with the location and
 * Awareness APIs. The start button needs that client connected; it then starts fixes to
 * onLocationChanged and, every DeltaTime, an activity snapshot in checkStatus. checkStatus sets
 * isStill, which onLocationChanged reads to decide whether a step between the fixes loc1 and loc2
 * is added to distance. Stopping through the dialog removes both update sources and opens the next
 * screen.
 */
package com.android.app.tikenik.RunActivities;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.R;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.snapshot.DetectedActivityResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Serves as both the map-ready callback and the fused-location listener, so removeLocationUpdates
 * must be given this same instance.
 */
public class ToRunIntro extends AppCompatActivity implements OnMapReadyCallback, LocationListener {
    public android.location.LocationListener listener;
    public android.location.LocationListener myListener;
    public boolean isNetworkEnabled;
    public boolean isGPSEnabled;
    public Handler handler;
    public Handler checkStateHandler;
    public LocationManager locationManager;
    public GoogleApiClient mGoogleApiClient;
    /**
     * DeltaTime is in milliseconds and is used both as the fix interval and as the period of the
     * activity poll. TresholdDistance is the base step limit in metres. onCreate overwrites both
     * defaults from the intent.
     */
    public int DeltaTime = 5000, TresholdDistance = 30;
    Location initialLocation;
    private GoogleMap googleMap;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mClient = null;
    TextView state, textView, textview2, location1, location2, timeDiff1, tresholdDis1, distanceShown;
    Button start;
    String tag = "LifeCycleEvents";
    final int RequestLocationId = 0;
    Location loc1, loc2, netloc, gpsLoc;
    /**
     * distance is the running total in metres, shortDistance is the latest step in metres, and
     * distanceShown1 is the total in kilometres rounded to two places.
     */
    double distance = 0, distanceShown1 = 0, shortDistance = 0;
    public boolean startRun = false;
    int provider = 0;
    /**
     * Given in kilometres, so it is compared against distance / 1000.
     */
    private static final double acceptedDistanceForDonate = 0.2;
    /**
     * Starts true, so no step is counted until a successful activity snapshot reports a type other
     * than STILL.
     */
    public boolean isStill = true;

    public ToRunIntro() {
    }

    /**
     * While true, the next fix also becomes loc1, so the first step after starting measures zero.
     */
    public boolean firstDistance = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            {
                forceRTLIfSupported();
                setContentView(R.layout.activity_to_run_intro);
                {
                    // The defaults apply when the launching intent carries no such extras.
                    DeltaTime = getIntent().getIntExtra("deltaTime", 5000);
                    TresholdDistance = getIntent().getIntExtra("distanceTres", 30);
                    provider = getIntent().getIntExtra("provider", 1);
                    distance = 0;
                    shortDistance = 0;
                    textView = (TextView) findViewById(R.id.textView);
                    textview2 = (TextView) findViewById(R.id.textView2);
                    location1 = (TextView) findViewById(R.id.loc1);
                    location2 = (TextView) findViewById(R.id.loc2);
                    timeDiff1 = (TextView) findViewById(R.id.timeDiff);
                    tresholdDis1 = (TextView) findViewById(R.id.newTresholdDis);
                    state = (TextView) findViewById(R.id.state);
                    start = (Button) findViewById(R.id.start1);
                    distanceShown = (TextView) findViewById(R.id.distance);

                }
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment1)).getMapAsync(this);
                // DeltaTime must already be read here, because the location request built inside
                // captures its value.
                setupGoogleLocationService();
                start.setOnClickListener(new View.OnClickListener() {
                    @Override

                    public void onClick(View v) {

                        // onLocationChanged never reads startRun, so fixes keep adding distance
                        // while this dialog is open. The negative button, or onDestroy, removes the updates.
                        if (startRun == true) {
                            // Clearing the flag keeps a second tap from opening another dialog.
                            // Continuing or cancelling sets it back to true.
                            startRun = false;
                            AlertDialog.Builder builder = new AlertDialog.Builder(ToRunIntro.this);
                            builder.setTitle("پایان فعالیت");
                            builder.setMessage("برای کمک به کمپین نیاز است حداقل 0.2 کیلومتر طی کرده باشید...ایا میخواهید ادامه دهید؟");
                            builder.setPositiveButton("ادامه میدهم", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startRun = true;
                                }
                            });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    startRun = true;
                                }
                            });
                            builder.setNegativeButton("پایان فعالیت", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, ToRunIntro.this);
                                    // Stops the activity poll chain started in
                                    // startPeriodicUpdates, which would otherwise keep re-posting
                                    // itself.
                                    checkStateHandler.removeCallbacksAndMessages(null);

                                    // distance is in metres; a run below the minimum goes back home, as in ToRunIntro1
                                    Intent intent = new Intent(ToRunIntro.this, distance / 1000 < acceptedDistanceForDonate ? MainActivity.class : ShareRunDonation.class);
                                    startActivity(intent);

                                }
                            });
                            final Dialog dialog = builder.create();
                            // Outside taps do not dismiss the dialog, so the user has to choose. A
                            // back-key cancel is treated as continuing.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {
                            // Both getLastLocation and requestLocationUpdates use the client, so a
                            // tap made before it connects is ignored.
                            if (!mGoogleApiClient.isConnected()) {
                                return;
                            }
                            startRun = true;
                            start.setBackgroundResource(R.drawable.stop_button1);
                            // Resetting the flag makes the first new fix the starting point,
                            // instead of measuring from a fix left over from an earlier start.
                            firstDistance = true;

                            // This can be null. In that case loc1 and loc2 keep their previous
                            // values and the camera is not moved.
                            initialLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            if (initialLocation != null) {
                                loc1 = initialLocation;
                                loc2 = initialLocation;
                            }

                            if (googleMap != null && initialLocation != null) {

                                googleMap.setMyLocationEnabled(true);

                                LatLng latLng = new LatLng(initialLocation.getLatitude(), initialLocation.getLongitude());

                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 25));

                            }
                            startPeriodicUpdates();
                        }

                    }

                });

            }
        }
    }

    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= 17)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public void setupGoogleLocationService() {
        {{
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addApi(Awareness.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            // The label is changed only when at least one location permission is
                            // granted.
                            if (ActivityCompat.checkSelfPermission(ToRunIntro.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ToRunIntro.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            state.setText("State: Start");
                        }

                        @Override


                        public void onConnectionSuspended(int i) {

                        }
                    })

                    .build();

            // Interval and fastest interval are both DeltaTime, and the minimum displacement is 0,
            // so fixes keep arriving on schedule even when the device does not move.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(DeltaTime)
                    .setSmallestDisplacement(0)
                    .setFastestInterval(DeltaTime);


            // Connecting is asynchronous. onConnected runs later, which is why the start button
            // checks isConnected.
            mGoogleApiClient.connect();

        }
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Only when both permissions are missing does it ask for coarse location and return,
        // skipping the provider check.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RequestLocationId);
            return;
        } else {

            settingsrequest();
        }

    }


    public void settingsrequest() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The dialog appears if either the GPS or the network provider is off. Its single button
        // opens the system location settings screen.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("خطا در یافتن موقعیت جغرافیایی");
            builder.setMessage("لطفا جی پی اس خود را فعال نمایید.");
            builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    startActivity(intent);
                }
            });
            final Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Scales by 10^places, rounds to the nearest long and scales back. For example, 1.2345 with 2
     * places becomes 123.45, rounds to 123 and gives 1.23.
     */
    private static double round(double value, int places) {
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }


    private void startPeriodicUpdates() {

        // Any earlier poll chain is removed before a new handler replaces it, so at most one chain
        // runs after a restart.
        if (checkStateHandler != null) {
            checkStateHandler.removeCallbacksAndMessages(null);
        }
        checkStateHandler = new Handler();

        checkStateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkStatus();
                // Re-posting itself repeats the check every DeltaTime until its callbacks are
                // removed.
                checkStateHandler.postDelayed(this, DeltaTime);
            }
        }, DeltaTime);


        // Fixes are delivered to onLocationChanged on this activity.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);

    }

    @Override
    public void onLocationChanged(Location location) {

        // loc2 always holds the newest fix, and loc1 the fix that the step is measured from.
        loc2 = location;
        if (firstDistance) {
            loc1 = location;
            firstDistance = false;
        }
        location1.setText("loc1: " + String.valueOf(loc1.getLatitude()) + "," + String.valueOf(loc1.getLongitude()) + "," + String.valueOf(loc1.getAccuracy()) + "," + String.valueOf(loc1.getTime()) + "," + String.valueOf(loc1.getSpeed()));
        location2.setText("loc2: " + String.valueOf(loc2.getLatitude()) + "," + String.valueOf(loc2.getLongitude()) + "," + String.valueOf(loc2.getAccuracy()) + "," + String.valueOf(loc2.getTime()) + "," + String.valueOf(loc2.getSpeed()));

        // This is the gap in milliseconds between the anchor fix and the new one. Its size decides
        // how far the step may reach.
        float timeDiff = (loc2.getTime() - loc1.getTime());
        timeDiff1.setText("ekhtelafe Zamani: " + String.valueOf(timeDiff));
        if (googleMap != null) {
            // A marker is added for every fix, whether or not its step is counted.
            googleMap.addMarker(new MarkerOptions().position(new LatLng(loc2.getLatitude(), loc2.getLongitude())));
        }

        shortDistance = loc1.distanceTo(loc2);

        if (!isStill) {
            // Allowed distance grows with the number of missed update intervals
            int m = (int) (timeDiff / DeltaTime);
            // For example, with DeltaTime 5000, TresholdDistance 30 and a gap of 12000 ms, m is 2
            // and k is 30 + 2 * 30 = 90 metres.
            int k = TresholdDistance + m * TresholdDistance;

            tresholdDis1.setText("fasele trehshold: " + String.valueOf(k));

            // A step longer than k is treated as a jump and is not added. The anchor still moves
            // to the new fix, so the next step is measured from where the jump landed.
            if (shortDistance >= 0 && shortDistance <= k) {
                distance = distance + shortDistance;
                if (googleMap != null) googleMap.addPolyline((new PolylineOptions())
                        .add(new LatLng(loc1.getLatitude(), loc1.getLongitude()),
                                new LatLng(loc2.getLatitude(), loc2.getLongitude()))
                        .width(10).color(Color.RED));
                state.setText("State: Darje Fasele");
            } else {
                state.setText("State: Paresh");
            }

            // The anchor moves only after the check, so each accepted step is measured from the
            // fix just before it.
            loc1 = loc2;

        } else {
            state.setText("State: Sabet1");
            loc1 = loc2;
        }

        textView.setText("fasele: " + String.valueOf(shortDistance) + "  fasele az ebteda: " + String.valueOf(distance));
        // For example, a distance of 1234.5 metres becomes 1.2345 km and is shown as 1.23.
        distanceShown1 = round(distance / 1000, 2);
        distanceShown.setText(String.valueOf(distanceShown1));

    }

    private void checkStatus() {
        // The snapshot result arrives asynchronously. It changes isStill only for fixes that come
        // after it, and a failed result leaves the previous value in place.
        Awareness.SnapshotApi.getDetectedActivity(mGoogleApiClient)
                .setResultCallback(new ResultCallback<DetectedActivityResult>() {
                    @Override
                    public void onResult(@NonNull DetectedActivityResult detectedActivityResult) {
                        if (!detectedActivityResult.getStatus().isSuccess()) {
                            return;
                        }

                        ActivityRecognitionResult ar = detectedActivityResult.getActivityRecognitionResult();
                        DetectedActivity probableActivity = ar.getMostProbableActivity();

                        textview2.setText(probableActivity.toString());
                        // Only the most probable type is used, so any detected type other than
                        // STILL, including an unknown one, turns counting on.
                        if (probableActivity.getType() == DetectedActivity.STILL)
                            isStill = true;
                        else {
                            isStill = false;
                        }

                    }
                });
    }

    public void showDialog1() {
    }


    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close the screen. A run is ended through
        // the stop dialog instead.
        Log.d(tag, "onBackPressed() event");
    }

    @Override
    protected void onDestroy() {
        // The poll chain, the fix updates and the client connection are released here. The updates
        // are removed only while the client is still connected.
        if (checkStateHandler != null) {
            checkStateHandler.removeCallbacksAndMessages(null);
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
        Log.d(tag, "onDestroy() event");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(tag, "onStart() event");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(tag, "onStop() event");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(tag, " onPause() event");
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
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Its lifecycle methods only call super, and onBind returns null, so binding returns no
     * interface.
     */
    public class calculateLocationService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();

        }

        @Override
        public void onDestroy() {
            super.onDestroy();

        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
