/*
 * Runs a distance-tracking session for a ride: it records the user's travelled distance through
 * Google Fit and shows it live, and it also carries a nested Service that measures distance on its
 * own from GPS fixes. The activity loads an ActivityItem from its launch intent and shows its
 * first sponsor. The start button leads through a GPS check, runtime permissions, Google sign-in
 * consent and a Recording API subscription to TYPE_DISTANCE_CUMULATIVE. It then polls the History
 * API every 5 seconds, keeping the aggregated meters in distancefloat and in the "MyPref"
 * preferences. The "isStepSubmitted" and "startTimeEpoch" keys let a later onCreate resume an open
 * session. The nested calculateStepService reads the same preferences, adds up the distance
 * between consecutive location fixes that pass a time-scaled jump threshold, and broadcasts its
 * state on the "test" action.
 */
package com.android.app.tikenik.RunActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Instant;

import static com.google.android.gms.fitness.data.DataType.AGGREGATE_DISTANCE_DELTA;
import static com.google.android.gms.fitness.data.DataType.AGGREGATE_STEP_COUNT_DELTA;
import static com.google.android.gms.fitness.data.DataType.TYPE_DISTANCE_CUMULATIVE;
import static com.google.android.gms.fitness.data.DataType.TYPE_DISTANCE_DELTA;
import static com.google.android.gms.fitness.data.DataType.TYPE_STEP_COUNT_CUMULATIVE;
import static com.google.android.gms.fitness.data.DataType.TYPE_STEP_COUNT_DELTA;
import static com.google.android.gms.fitness.data.Field.FIELD_DISTANCE;

/**
 * Screen for one bike session. Its fields are shared across lifecycle callbacks, dialog handlers
 * and Fit task listeners. All of these run on the main thread, so fields such as startRun,
 * distancefloat and startTimeEpoch are read and written without locking.
 */
public class GoogleFitLoginBike extends AppCompatActivity{
    public static final String TAG = "StepCounter";
    private ProgressDialog dialog;
    GoogleSignInAccount account;
    TextView textView;
    TextView sponserName;
    TextView distance;
    TextView step;
    TextView state;
    ImageView sponserLogo;
    ImageView backPic;
    TextView advertiseTitle;
    TextView advertiseDesc;
    TextView advertiseLink;
    ImageView cancel;
    TableLayout sponserLayout;

    TextView textview2;
    Intent intent;
    RelativeLayout relativeLayout;

    /**
     * Nothing in the shown code reads or writes this flag beyond its initial value.
     */
    boolean sensorisFound=false;
    Button start ;
    /**
     * True while a Fit recording session is active. The start button reads it to choose between
     * the end-session dialog and the start dialog, and onBackPressed refuses to leave while it is
     * set.
     */
    public boolean startRun = false;
    int stepCount = 0;
    int stepCountDelta = 0;
    /**
     * Latest aggregated distance in meters taken from Fit. It is persisted as both "stepDistance"
     * and "distance", and it is divided by 1000 for display.
     */
    float distancefloat = 0f;
    double distanceInMeter=0;
    TextView distanceShown;
    /**
     * Start instant of a fresh session on API 26 and above; startTime1 plays the same role below
     * API 26. Only subscribe assigns them, and only when no start epoch was restored from
     * preferences.
     */
    ZonedDateTime startTime = null;
    org.threeten.bp.ZonedDateTime startTime1 = null;
    public ActivityItem activity = null;
    /**
     * Holds the first entry of activity.sponsers when the activity reports sponsors, and null
     * otherwise. It is serialized into preferences as "sponser", or as an empty string when null.
     */
    ActivityBusinessRelationItem sponser = null;
    /**
     * The "MyPref" file with mode 0 (private) is the store shared with calculateStepService. Keys
     * written here, such as "activity", "distance" and "isStepSubmitted", are read there and in
     * later launches of this screen.
     */
    SharedPreferences pref;
    /**
     * Built once per activity instance in subscribe and reused. The null check there keeps a
     * second successful subscribe from rebuilding or reposting it.
     */
    Notification notification = null;
    Intent notificationIntent;
    PendingIntent pendingIntent;
    NotificationManager notificationManager;
    /**
     * False means a session was started and not ended through the end dialog. onCreate reads it
     * with a default of true, so a first launch starts idle.
     */
    boolean isStepSubmitted = true;
    /**
     * These four request codes route each runtime-permission result to its own branch in
     * onRequestPermissionsResult. Code 300 is the combined request for fine location, background
     * location and activity recognition.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 100;
    private static final int MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION = 200;
    private static final int MY_PERMISSIONS_REQUEST_BOTH_LOCATION = 300;
    private static final int MY_PERMISSIONS_ACTIVITY_RECOGNITION = 400;
    /**
     * Set in onCreate before the click listener can run. ACCESS_BACKGROUND_LOCATION and
     * ACTIVITY_RECOGNITION became runtime permissions in Android Q, so the permission chain
     * branches on this flag.
     */
    boolean runningQOrLater;
    /**
     * Set only as side effects of permissionApproved.
     */
    boolean Activity_recognitionApproved = false;
    boolean LocationApproved = false;
    TextView location1;
    TextView location2;
    TextView timeDiff1;
    TextView tresholdDis1;

    ImageView more;
    RelativeLayout moreRl;
    ScrollView moreData;

    int distancedelta=0;
    int distanceKm=0;
    /**
     * Data types the Google account must grant. The same instance is passed to every
     * getAccountForExtension and hasPermissions call, so changing it changes which consent
     * fitSignIn asks for.
     */
    FitnessOptions fitnessOptions;


    /**
     * Request code that GoogleSignIn.requestPermissions reports back to onActivityResult. A
     * RESULT_OK with this code is what triggers subscribe.
     */
    private static final int REQUEST_OAUTH_REQUEST_CODE = 0x1001;
    /**
     * Passed to fitSignIn by every caller. fitSignIn does not forward its argument, and the
     * consent request always goes out under REQUEST_OAUTH_REQUEST_CODE.
     */
    private static final int FIT_ACTION_REQUEST_CODE = 123;
    /**
     * The polling loop: the runnable reposts itself every 5000 ms on handler. Stopping it requires
     * removeCallbacks with this exact runnable reference, which onDestroy and the unsubscribe and
     * disconnect methods do.
     */
    Runnable runnable;
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the screen, stores the activity for the service, and either resumes an open
        // session from preferences or leaves the screen idle behind the start button.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_run_intro_step);
        // The layout direction is forced to RTL before any view text is set.
        forceRTLIfSupported();
        setRequestedOrientation  (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The activity comes from the "activity" serializable extra. finish() does not return from
        // onCreate, so the rest of the method still runs with a null activity, and the later
        // activity != null checks handle that case.
        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        if(activity == null){
            Log.d("activity: ","is null *******************************");
            finish();
        }

        advertiseTitle = (TextView) findViewById(R.id.advertiseTitle);
        advertiseDesc = (TextView) findViewById(R.id.advertiseDesc);
        advertiseLink = (TextView) findViewById(R.id.link);
        cancel = (ImageView) findViewById(R.id.cancel);
        sponserLayout = (TableLayout) findViewById(R.id.tableLayout);
        if(activity!= null) {
            if (activity.isHasSponsers()) {
                // Only the first sponsor in the list is used for display and persistence.
                sponser = activity.sponsers.get(0);
            }
            else{
                sponser = null;
            }
        }
        else  {
            sponser = null;
        }

        // The activity JSON is stored under "activity" so that calculateStepService.onCreate can
        // rebuild the ActivityItem from it. The Gson date format here must match the one used when
        // reading it back there.
        pref = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        editor.putString("activity",gson.toJson(activity));

        editor.apply();
        backPic = (ImageView) findViewById(R.id.backPic);
        // The background image is chosen by ActivityGroupName: "Bike" and "Run" get their own
        // drawables, and any other value, or a null activity, gets the walk image.
        if(activity!= null && activity.ActivityGroupName.equals("Bike")) {
            backPic.setImageResource(R.drawable.bike1);
        }
        else if(activity!= null && activity.ActivityGroupName.equals("Run")) {
            backPic.setImageResource(R.drawable.run);
        }
        else {
            backPic.setImageResource(R.drawable.walk1);
        }
        sponserLogo = (ImageView) findViewById(R.id.SponserLogo);
        sponserName= (TextView) findViewById(R.id.SponserName);
        // The sponsor block fills only when a sponsor exists. The logo URL is the server address
        // string resource followed by the sponsor's relative logo path, loaded with a placeholder
        // and resized to 200x200.
        if(activity!= null && activity.isHasSponsers() && sponser !=null){

            //photo
            Picasso.with(this).load(getString(R.string.myServerAddress)+sponser.getBusinessLogo()).
                    transform(new RoundedCornersTransform()).placeholder(R.drawable.logo2_blackwhite1).resize(200, 200).into(sponserLogo);
            // A non-null AdvertiseTitle fills both the advert title and the sponsor name view.
            // Otherwise the name view shows a fixed label followed by BusinessName.
            if(sponser.AdvertiseTitle != null) {
                advertiseTitle.setText(sponser.AdvertiseTitle);
                sponserName.setText(sponser.AdvertiseTitle);
            }
            else {
                sponserName.setText("برند حامی: " + sponser.BusinessName);
            }

            if(sponser.getAdvertiseDesc() != null) {
                advertiseDesc.setText(sponser.getAdvertiseDesc());
            }

            if(sponser.getAdvertiseLink() != null) {
                advertiseLink.setText(sponser.getAdvertiseLink());
            }


        }
        else {
            // The sponsor table is hidden only for a present activity with no sponsor. INVISIBLE
            // keeps its layout space, so the rest of the screen does not shift.
            if(activity!= null){
                sponserLayout.setVisibility(View.INVISIBLE);
            }


        }
        start = (Button) findViewById(R.id.start1);

        // addDataType without an access argument requests read access. The account's grant is
        // checked against these three types in fitSignIn.
        fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_DISTANCE_DELTA)
                .addDataType(DataType.TYPE_DISTANCE_CUMULATIVE)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .build();



        pref = getSharedPreferences("MyPref", 0);
        gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // A stored false here means the previous session was never ended, so the block below
        // restores it instead of starting fresh.
        isStepSubmitted = pref.getBoolean("isStepSubmitted",true);
        Log.e(TAG, "isSubmitted....is :" + isStepSubmitted);
        distance = (TextView) findViewById(R.id.distance);
        step = (TextView) findViewById(R.id.step);
        // Only distance is shown; the step view stays hidden, although the sensor listeners
        // further down write into it.
        step.setVisibility(View.INVISIBLE);

        // Resume path. The button shows the stop state, and the saved start epoch and distance are
        // reloaded so that polling continues from the original start.
        if(!isStepSubmitted) {
            {
                startRun = true;

                start.setBackgroundResource(R.drawable.stop_button1);
                // A missing key yields 0, and with 0 the subscription check below does not start
                // polling.
                startTimeEpoch = pref.getLong("startTimeEpoch",0);
                // The stored distance is a meter value kept as a String, for example "2345.6".
                // That value shows as 2.34, because round truncates 2.3456 to two places, and an
                // empty string is treated as 0.
                String stepDistance =  pref.getString("stepDistance",""); //it's in Meters
                if(stepDistance!=null && !stepDistance.equals("")) {
                    distancefloat = Float.valueOf(stepDistance);
                }
                else{
                    distancefloat =0f;
                }
                distance.setText(String.valueOf(round(distancefloat/1000,2)));

                // A null account sends the user through fitSignIn, which leads to subscribe.
                account = GoogleSignIn.getAccountForExtension(this,
                        fitnessOptions);
                if (account != null) {
                    // An existing subscription means Fit is still recording, so only the 5-second
                    // polling loop is restarted. If there are no subscriptions, or the listing
                    // fails, subscribe() runs; it keeps the restored startTimeEpoch because it
                    // only sets a new one when the value is 0.
                    Fitness.getRecordingClient(this, account)
                            .listSubscriptions()
                            .addOnSuccessListener(
                                    new OnSuccessListener<List<Subscription>>() {
                                        @Override
                                        public void onSuccess(List<Subscription> subscriptions) {
                                            // The list counts subscriptions of any data type, not
                                            // only TYPE_DISTANCE_CUMULATIVE.
                                            if (subscriptions.size() > 0) {
                                                if (startTimeEpoch != 0) {
                                                    handler = new Handler();
                                                    // The first read happens 5 seconds after scheduling,
                                                    // not immediately, so the screen shows the stored
                                                    // distance until then.
                                                    handler.postDelayed(runnable = new Runnable() {
                                                        public void run() {
                                                            readDataTimeToTime1(startTimeEpoch);
                                                            handler.postDelayed(runnable, 5000);
                                                        }
                                                    }, 5000);
                                                }

                                            } else {
                                                subscribe();
                                            }
                                        }
                                    })
                            .addOnFailureListener(
                                    new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            subscribe();
                                        }
                                    });
                } else {
                    fitSignIn(FIT_ACTION_REQUEST_CODE);
                }

            }
        }
        else {
            // A closed session starts with zeroed delta counters.
            distancedelta =0;
            stepCountDelta =0 ;

        }


        runningQOrLater =
                android.os.Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.Q;
        {
            // One button serves both roles: with startRun set it opens the end-session dialog,
            // otherwise it opens the start dialog.
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(startRun) {
                        // startRun is cleared while the end dialog is up. The continue button sets
                        // it back to true, and the end button goes on to unsubscribe.
                        startRun = false;

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GoogleFitLoginBike.this);
                        dialogBuilder.setTitle("پایان فعالیت");
                        // The threshold is shown divided by 1000. A threshold of 5000 therefore
                        // appears as 5.0, matching the kilometer display of the meter-based
                        // distancefloat.
                        dialogBuilder.setMessage("برای حمایت از این کمپین نیاز است حداقل" + (float) activity.ActivityUnitBaseOnStdUnit / 1000f + " " + "کیلومتر طی کرده باشید...ایا میخواهید ادامه دهید؟");
                        dialogBuilder.setPositiveButton("ادامه میدهم", new
                                DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        startRun = true;

                                    }
                                });
                        dialogBuilder.setNegativeButton("پایان فعالیت", new
                                DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Unsubscribing first removes the polling runnable
                                        // synchronously, so no later poll can overwrite the
                                        // distance or flip isStepSubmitted back to false after the
                                        // writes below.
                                        unsubsribeGoogleFit();
                                        pref = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
                                        SharedPreferences.Editor editor = pref.edit();
                                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                        String sponserString = sponser == null ? "" : gson.toJson(sponser);
                                        // The first campaign's activities list is set to null
                                        // before serialization, so the stored JSON omits that
                                        // nested list. This also changes the in-memory activity
                                        // object.
                                        if (activity.campaigns.size() > 0) {
                                            activity.campaigns.get(0).activities = null;
                                        }
                                        editor.putString("activity", gson.toJson(activity));
                                        editor.putString("sponser", sponserString);
                                        // Both distance keys receive the last polled meter value.
                                        // isStepSubmitted true marks the session closed, so the
                                        // next onCreate does not resume it.
                                        editor.putString("stepDistance", String.valueOf(distancefloat));
                                        editor.putString("distance",String.valueOf(distancefloat));
                                        editor.putBoolean("isStepSubmitted", true);
                                        editor.apply();
                                        // Both sides are in the same unit. With a threshold of
                                        // 3000 and 2500 meters covered, the user goes to
                                        // MainActivity with counters reset; reaching 3000 or more
                                        // opens ShareRunDonation instead.
                                        if(distancefloat < activity.ActivityUnitBaseOnStdUnit){
                                            Intent goToHome = new Intent(GoogleFitLoginBike.this, MainActivity.class);
                                            startActivity(goToHome);
                                            distanceInMeter =0;
                                            distancefloat = 0;
                                            startTimeEpoch= 0;
                                            Toast.makeText(getApplicationContext(), "در حال توقف سرویس...", Toast.LENGTH_SHORT).show();
                                            if (notificationManager != null) {
                                                // 1338 is the id subscribe used to post the ongoing
                                                // recording notification, so cancelling it removes
                                                // that notification.
                                                notificationManager.cancel(1338);
                                            }
                                            else {
                                                notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                                notificationManager.cancel(1338);
                                            }
                                            finish();
                                        } else {

                                            // In this branch distancefloat is left as it is; the
                                            // value has already been written to preferences above.
                                            Intent goToShareRunDonation = new Intent(GoogleFitLoginBike.this, ShareRunDonation.class);
                                            startActivity(goToShareRunDonation);
                                            distanceInMeter =0;
                                            if (notificationManager != null) {
                                                notificationManager.cancel(1338);
                                            }
                                            else {
                                                notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                                notificationManager.cancel(1338);
                                            }
                                            startTimeEpoch= 0;
                                            Toast.makeText(getApplicationContext(), "در حال توقف سرویس...", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }


                                    }
                                });

                        AlertDialog b = dialogBuilder.create();
                        b.setCanceledOnTouchOutside(false);
                        // The dialog is shown only while the activity is not finishing, so it is
                        // never attached to a closing window.
                        if (!isFinishing())
                            b.show();

                    }
                    else {
                        // Start dialog: the positive button begins the permission chain, and the
                        // negative button returns to MainActivity with the distance and start time
                        // zeroed.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GoogleFitLoginBike.this);
                        dialogBuilder.setTitle("آماده ای؟");
                        dialogBuilder.setMessage("برای استفاده از این امکان برای اتصال به گوگل فیت باید اکانت گوگلت رو متصل کنی. راستی برای دفعه اول لازمه فیلترشکنت روشن باشه :) ");
                        dialogBuilder.setPositiveButton("بریم!", new
                                DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        checkPermissionsAndRun();

                                    }
                                });
                        dialogBuilder.setNegativeButton("انصراف میدم.", new
                                DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent =  new Intent(GoogleFitLoginBike.this,MainActivity.class);
                                        startActivity(intent);
                                        distancefloat =0;
                                        distanceInMeter =0;
                                        startTimeEpoch =0;
                                        finish();
                                    }
                                });

                        AlertDialog b = dialogBuilder.create();
                        b.setCanceledOnTouchOutside(false);
                        if (!isFinishing())
                            b.show();

                    }
                }
            });

        }
    }

    private void checkPermissionsAndRun() {
        // The GPS dialog from settingsrequest does not block; the permission checks below run
        // straight after it is shown.
        settingsrequest();
        boolean location_accessApproved =
                ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;

        boolean activityStepPermissionApproved = ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED;
        // On Q and later the chain goes fine location, then background location, then activity
        // recognition. Each missing permission is requested with its own code, and
        // onRequestPermissionsResult continues the chain. If fine location is missing, all three
        // are requested together under code 300.
        if (runningQOrLater) {
            if (location_accessApproved) {
                boolean backgroundLocationPermissionApproved =
                        ActivityCompat.checkSelfPermission(this,
                                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                == PackageManager.PERMISSION_GRANTED;
                if(backgroundLocationPermissionApproved) {
                    if (activityStepPermissionApproved) {
                        fitSignIn(FIT_ACTION_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(
                                this, new String[]{android.Manifest.permission.ACTIVITY_RECOGNITION},
                                MY_PERMISSIONS_ACTIVITY_RECOGNITION
                        );
                    }
                }
                else {
                    ActivityCompat.requestPermissions(
                            this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION
                    );
                }
            } else {
                ActivityCompat.requestPermissions(
                        this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                Manifest.permission.ACTIVITY_RECOGNITION
                        },
                        MY_PERMISSIONS_REQUEST_BOTH_LOCATION
                );
            }
        } else {
            // Before Q only fine location is checked, because the other two permissions are not
            // requested at runtime there.
            if (location_accessApproved) {
                fitSignIn(FIT_ACTION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_FINE_LOCATION
                );
            }
        }
    }



 private boolean isMyServiceRunning(Class<?> serviceClass) {
      // Matches running services by fully qualified class name against each RunningServiceInfo. It
      // returns true on the first match and false when none match.
      ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean backgroundLocationPermissionApproved = false;
        boolean location_accessApproved = false;
        boolean physicalActivityPermissionApproved = false;
        switch (requestCode) {
            // The result arrays are empty when the request is cancelled, so the length check comes
            // before reading grantResults[0].
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),"دسترسی به موقعیت در ForeGround فعال شد.",Toast.LENGTH_SHORT).show();
                    // On Q and later a fine-location grant alone is not enough here. Background
                    // location is checked next and requested if missing.
                    if(runningQOrLater) {
                        boolean backgroundPermissionApproved =
                                ActivityCompat.checkSelfPermission(
                                        this,
                                        android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                                        PackageManager.PERMISSION_GRANTED;

                        if (backgroundPermissionApproved) {
                            Toast.makeText(getApplicationContext(),"دسترسی به موقعیت در BackGround فعال شد.",Toast.LENGTH_SHORT).show();
                            fitSignIn(FIT_ACTION_REQUEST_CODE);

                        } else {
                            ActivityCompat.requestPermissions(
                                    this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION
                            );
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(),"دسترسی به موقعیت در BackGround فعال شد.",Toast.LENGTH_SHORT).show();
                        fitSignIn(FIT_ACTION_REQUEST_CODE);
                    }
                } else {
                    // On denial the flow only shows a toast, and nothing further is requested.
                    Toast.makeText(getApplicationContext(),"لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.",Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // Both outcomes go on to the activity-recognition check. A denied background location
            // therefore only adds a toast and does not block sign-in.
            case MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION: {
                boolean activityStepPermissionApproved1 = false;
                activityStepPermissionApproved1 = ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACTIVITY_RECOGNITION)
                        == PackageManager.PERMISSION_GRANTED;
                if(grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),"دسترسی به موقعیت در BackGround فعال شد.",Toast.LENGTH_SHORT).show();
                    if(activityStepPermissionApproved1) {
                        fitSignIn(FIT_ACTION_REQUEST_CODE);
                    }
                    else {
                        ActivityCompat.requestPermissions(
                                this, new String[]{android.Manifest.permission.ACTIVITY_RECOGNITION},
                                MY_PERMISSIONS_ACTIVITY_RECOGNITION
                        );
                    }


                } else {
                    Toast.makeText(getApplicationContext(),"لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.",Toast.LENGTH_SHORT).show();
                    if(activityStepPermissionApproved1) {
                        fitSignIn(FIT_ACTION_REQUEST_CODE);
                    }
                    else {
                        ActivityCompat.requestPermissions(
                                this, new String[]{android.Manifest.permission.ACTIVITY_RECOGNITION},
                                MY_PERMISSIONS_ACTIVITY_RECOGNITION
                        );
                    }
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_BOTH_LOCATION : {
                // Each returned permission is matched by name. PERMISSION_DENIED is -1 and
                // PERMISSION_GRANTED is 0, hence the < 0 and >= 0 tests.
                for (int i=0 ; i< permissions.length ; i++) {
                    if (permissions[i].equalsIgnoreCase(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResults[i] < 0) {
                            Toast.makeText(getApplicationContext(), "دسترسی به موقعیت در ForeGround فعال نشد.", Toast.LENGTH_SHORT).show();
                            // A denied fine location breaks out of the loop, so any later entries
                            // are not examined and their flags stay false.
                            break;
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "دسترسی به موقعیت در ForeGround فعال شد.", Toast.LENGTH_SHORT).show();
                            location_accessApproved = true;
                        }
                    }
                    if(permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                        if (grantResults[i] >= 0) {
                            Toast.makeText(getApplicationContext(), "دسترسی به موقعیت در BackGround فعال شد.", Toast.LENGTH_SHORT).show();
                            backgroundLocationPermissionApproved = true;
                            // A background-location grant also sets the location flag, even if the
                            // fine-location entry was not reached.
                            location_accessApproved = true;
                        } else {
                            Toast.makeText(getApplicationContext(), "دسترسی به موقعیت در BackGround فعال نشد.", Toast.LENGTH_SHORT).show();

                        }
                    }
                    if(permissions[i].equalsIgnoreCase(android.Manifest.permission.ACTIVITY_RECOGNITION)) {
                        if (grantResults[i] >= 0) {
                            Toast.makeText(getApplicationContext(), "دسترسی به فعالیت فیزیکی فعال شد.", Toast.LENGTH_SHORT).show();
                            physicalActivityPermissionApproved = true;
                        } else {
                            Toast.makeText(getApplicationContext(), "لطفا گزینه Physical Activity رو در بخش مجوزهای اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                            physicalActivityPermissionApproved = false;
                        }
                    }

                }
                // Sign-in needs location plus activity recognition. For example, fine granted,
                // background denied and recognition granted gives a reminder toast and still calls
                // fitSignIn; without location or recognition only toasts are shown.
                if (location_accessApproved) {
                    if (backgroundLocationPermissionApproved) {
                        if (physicalActivityPermissionApproved) {
                            fitSignIn(FIT_ACTION_REQUEST_CODE);
                        } else {
                            Toast.makeText(getApplicationContext(), "لطفا گزینه Physical Activity رو در بخش مجوزهای اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (physicalActivityPermissionApproved) {
                            Toast.makeText(getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                            fitSignIn(FIT_ACTION_REQUEST_CODE);
                        } else {
                            Toast.makeText(getApplicationContext(), "لطفا گزینه Physical Activity رو در بخش مجوزهای اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                            Toast.makeText(getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();

                }
                return;
            }
            case MY_PERMISSIONS_ACTIVITY_RECOGNITION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "دسترسی به فعالیت فیزیکی فعال شد.", Toast.LENGTH_SHORT).show();
                    fitSignIn(FIT_ACTION_REQUEST_CODE);
                } else {
                    Toast.makeText(getApplicationContext(), "لطفا گزینه Physical Activity رو در بخش مجوزهای اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    private void disconnectGoogleFit() {
        // Stops the polling loop, then disables Google Fit for the account through the config
        // client. The outcome is only logged.
        if (handler != null) handler.removeCallbacks(runnable);
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
        Fitness.getConfigClient(this, googleSignInAccount)
                .disableFit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.i(TAG, "Disabled Google Fit");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "There was an error disabling Google Fit", e);
                    }
                });
    }

    private void unsubsribeGoogleFit()
    {
        // The polling loop is removed synchronously here, before the asynchronous unsubscribe
        // starts.
        if (handler != null) {
            handler.removeCallbacks(runnable);

        }
        // Unsubscribes the same data type that subscribe() subscribes to. Callers do not wait for
        // the result, which is only logged.
        Fitness.getRecordingClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
                .unsubscribe(TYPE_DISTANCE_CUMULATIVE)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.i(TAG, "Successfully unsubscribed.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Failed to unsubscribe.");
                    }
                });
    }
    /**
     * Returns true only when fine location is granted, and on Q and later also activity
     * recognition. Before Q the recognition flag is set to true unconditionally. Both approval
     * flags are updated as side effects.
     */
    private boolean permissionApproved() {
        if (runningQOrLater) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACTIVITY_RECOGNITION) !=
                    PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            LocationApproved = true;
            Activity_recognitionApproved = true;
        } else {
            Activity_recognitionApproved = true;

            if(ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationApproved = true;
            }
            else {
                LocationApproved = false;
                return false;
            }

        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does nothing while a session runs. The user has to end the
        // session through the stop button.
        if(!startRun) {
            finish();
        }
    }
    private void fitSignIn(int requestCode) {
        // The progress dialog stays up during the consent screen. onActivityResult dismisses it
        // when the consent result returns.
        dialog = new ProgressDialog(this);
        dialog.setMessage("در حال دریافت اکانت گوگل ...");
        dialog.setCancelable(false);
        dialog.show();
        account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);


        // Without the scopes in fitnessOptions, the consent UI opens and its result arrives in
        // onActivityResult under REQUEST_OAUTH_REQUEST_CODE. With them, the method goes straight
        // to subscribe.
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                    this,
                    REQUEST_OAUTH_REQUEST_CODE,
                    account,
                    fitnessOptions);
        } else {
            if(dialog != null) {
                dialog.dismiss();
            }
            subscribe();
        }

    }

    public void settingsrequest()
    {
        // The alert appears if either the GPS or the network provider is off. Its only button
        // opens the system location settings.
        LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || !manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("خطا در یافتن موقعیت جغرافیایی");
            dialogBuilder.setMessage("لطفا جی پی اس خود را فعال نمایید.");
            dialogBuilder.setPositiveButton("تایید",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            AlertDialog b = dialogBuilder.create();
            b.setCanceledOnTouchOutside(false);
            b.show();
        }
    }

    /**
     * View layout direction exists from API 17, so older versions keep the default direction.
     */
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= 17)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }


    // Truncates (does not round) to the given number of decimal places.
    private static double round(double value, int places) {
        // The factor is 10 to the power of places. For 1.239 with places 2 the factor is 100,
        // floor(123.9) is 123, and the result is 1.23. Negative values move toward negative
        // infinity, so -1.231 becomes -1.24.
        double factor = (long) Math.pow(10, places);
        return Math.floor(value * factor) / factor;
    }
    /**
     * Epoch seconds of the session start, with 0 meaning no session. It is persisted under
     * "startTimeEpoch" and shared by the resume path, subscribe and every poll.
     */
    long startTimeEpoch =0;
    /**
     * Only RESULT_OK for the OAuth request leads to subscribe. A cancelled or failed result leaves
     * the screen idle so the user can back out or start again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog from fitSignIn is dismissed before branching, whatever the result.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (resultCode == RESULT_OK) {
            // A RESULT_OK under any other request code runs fitSignIn again instead of
            // subscribing.
            if (requestCode == REQUEST_OAUTH_REQUEST_CODE)
            {
                subscribe();
            }
            else {
                fitSignIn(FIT_ACTION_REQUEST_CODE);
            }

        } else {
            Log.w(TAG, "Google Fit consent was not granted.");
        }
    }


    /**
     * Subscribes to cumulative distance data through the Recording API and starts polling it.
     */

    public void subscribe() {
        // To create a subscription, invoke the Recording API. As soon as the subscription is
        // active, fitness data will start recording.
        dialog = new ProgressDialog(this);
        // On success it marks the session running, posts the ongoing notification, stores the
        // session keys and starts the 5-second poll. On cancellation or failure it resets the
        // screen and offers a retry.
        dialog.setMessage("در حال اتصال به سرویس گوگل فیت...");
        dialog.setCancelable(false);
        dialog.show();
        // The subscription uses getLastSignedInAccount, while the reads and the unsubscribe use
        // getAccountForExtension with fitnessOptions.
        Fitness.getRecordingClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .subscribe(TYPE_DISTANCE_CUMULATIVE)
                .addOnCompleteListener(
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.i(TAG, "Successfully subscribed!");
                                    startRun = true;
                                    start.setBackgroundResource(R.drawable.stop_button1);
                                    // Tapping the notification opens GoogleFitLogin with the same
                                    // activity extra. FLAG_UPDATE_CURRENT with request code 0
                                    // replaces the extras of an earlier identical PendingIntent.
                                    notificationIntent = new Intent(GoogleFitLoginBike.this, GoogleFitLogin.class);
                                    notificationIntent.putExtra("activity", activity);
                                    pendingIntent = PendingIntent.getActivity(GoogleFitLoginBike.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                                    NotificationCompat.Builder builder;
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                                        // From Android O a notification needs a channel. The
                                        // channel "ID" is created on every successful subscribe,
                                        // and creating one that already exists does not add
                                        // another.
                                        NotificationChannel notificationChannel = new NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_DEFAULT);

                                        notificationManager.createNotificationChannel(notificationChannel);

                                        builder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());

                                    } else {

                                        builder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_id_01");
                                    }
                                    if(notification ==null) {

                                        // The notification is ongoing, so the user cannot swipe it
                                        // away. It stays until cancel(1338) in the end-session
                                        // dialog.
                                        notification = builder.setSmallIcon(R.drawable.logo_final_heart_lighter).setContentTitle("تیکِ نیک")
                                                .setContentText("در حال ثبت کیلومتر...")
                                                .setPriority(Notification.PRIORITY_HIGH).setOngoing(true)
                                                .setContentIntent(pendingIntent)
                                                .build();

                                        if (notificationManager != null) {

                                            notificationManager.notify(1338, notification);
                                        } else {
                                            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(1338, notification);
                                        }
                                    }
                                pref = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
                                SharedPreferences.Editor editor = pref.edit();
                                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    String sponserString = sponser == null ? "" : gson.toJson(sponser);
                                    // The first campaign's activities list is set to null before
                                    // serialization, as in the end dialog.
                                    if (activity.campaigns.size() > 0) {
                                        activity.campaigns.get(0).activities = null;
                                    }
                                    editor.putString("activity", gson.toJson(activity));
                                    editor.putString("sponser", sponserString);
                                    editor.putString("stepDistance", String.valueOf(distancefloat));
                                    // isStepSubmitted false marks the session open, which is what
                                    // lets onCreate resume it after the screen is recreated.
                                    editor.putBoolean("isStepSubmitted", false);


                                    // The start is set only for a fresh session, so a resumed
                                    // session keeps its original start. For example, a restored
                                    // epoch of 1700 stays 1700, and polls keep measuring from it.
                                    if (startTimeEpoch ==0) {
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                            startTime = LocalDateTime.now().atZone(ZoneId.systemDefault());
                                            startTimeEpoch = startTime.toEpochSecond();
                                            editor.putLong("startTimeEpoch", startTimeEpoch);
                                        } else {
                                            startTime1 = org.threeten.bp.ZonedDateTime.ofInstant(
                                                    Instant.now(), org.threeten.bp.ZoneId.systemDefault());
                                            startTimeEpoch = startTime1.toEpochSecond();
                                            editor.putLong("startTimeEpoch", startTimeEpoch);
                                        }
                                        }
                                    editor.apply();
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    // Each successful subscribe creates a new Handler and
                                    // runnable. removeCallbacks elsewhere targets the runnable
                                    // held in the field at that moment. Each tick reads only when
                                    // a start epoch exists, then reposts itself 5000 ms later.
                                    handler = new Handler();
                                    handler.postDelayed(runnable = new Runnable() {
                                        public void run() {
                                            if (startTimeEpoch != 0) {
                                                readDataTimeToTime1(startTimeEpoch);
                                            }
                                            handler.postDelayed(runnable, 5000);
                                        }
                                    }, 5000);



                                } else if (task.isCanceled()) {
                                    // On cancellation the run state, start time and shown distance are
                                    // reset to zero, and the dialog button retries subscribe.
                                    // Failures are handled by the failure listener below.
                                    Log.w(TAG, "There was a problem subscribing.", task.getException());
                                    // The same resets run in the failure listener below, and the
                                    // retry button can call subscribe any number of times.
                                    dialog.dismiss();
                                    startRun = false;
                                    start.setBackgroundResource(R.drawable.play_button1);
                                    distancefloat =0;
                                    startTimeEpoch=0;
                                    distance.setText("0.00");
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GoogleFitLoginBike.this);
                                    dialogBuilder.setTitle("امکان اتصال به گوگل فیت ایجاد نشد");
                                    dialogBuilder.setMessage("از وصل بودن به اینترنت و روشن بودن فیلترشکن برای دفه اول اتصال به گوگل فیت مطمئن شو ");
                                    dialogBuilder.setPositiveButton("باشه", new
                                            DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    subscribe();
                                                }
                                            });

                                    AlertDialog b = dialogBuilder.create();
                                    b.setCanceledOnTouchOutside(false);
                                    b.show();


                                }
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Failure resets the screen to idle: the play icon returns,
                                // distance and start time are zeroed, and the text shows "0.00".
                                // The dialog's only button retries subscribe.
                                Log.w(TAG, "There was a problem subscribing.", e);
                                dialog.dismiss();
                                startRun = false;
                                start.setBackgroundResource(R.drawable.play_button1);
                                distancefloat =0;
                                startTimeEpoch=0;
                                distance.setText("0.00");
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GoogleFitLoginBike.this);
                                dialogBuilder.setTitle("امکان اتصال به گوگل فیت ایجاد نشد");
                                dialogBuilder.setMessage("از وصل بودن به اینترنت و روشن بودن فیلترشکن برای دفه اول اتصال به گوگل فیت مطمئن شو ");
                                dialogBuilder.setPositiveButton("باشه", new
                                        DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                subscribe();
                                            }
                                        });

                                AlertDialog b = dialogBuilder.create();
                                b.setCanceledOnTouchOutside(false);
                                b.show();
                            }
                        });
    }


    /** Reads aggregated step and distance data from the given start time until now. */

    private void readDataTimeToTime(ZonedDateTime startTime) {
        // A local startTimeEpoch shadows the field, so this method never changes the session
        // start.
        long startTimeEpoch = 0;
        long endTimeEpoch  = 0;
        int secondsDiff = 0;
        // On API 26 and above it reads startTime, and below that startTime1. Both are assigned
        // only in subscribe's fresh-start branch, so they are null on the resume path.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ZonedDateTime endTime = LocalDateTime.now().atZone(ZoneId.systemDefault());
            secondsDiff = (int) (endTime.toEpochSecond() - startTime.toEpochSecond());
            startTimeEpoch = startTime.toEpochSecond();
            endTimeEpoch = endTime.toEpochSecond();
        }
        else {
            org.threeten.bp.ZonedDateTime endTime = org.threeten.bp.ZonedDateTime.ofInstant(
                    Instant.now(), org.threeten.bp.ZoneId.systemDefault());
            secondsDiff = (int) (endTime.toEpochSecond() - startTime1.toEpochSecond());
            startTimeEpoch = startTime1.toEpochSecond();
            endTimeEpoch = endTime.toEpochSecond();
        }

        Log.i(TAG, "Range Start: $startTime");
        Log.i(TAG, "Range End: $endTime");

        // The bucket length equals the whole range, so each aggregate comes back as one bucket
        // holding the total since the start. For example, start 1000 and end 1600 gives a single
        // 600-second bucket.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                // The data request can specify multiple data types to return, effectively
                // combining multiple data queries into one call.
                .aggregate(TYPE_STEP_COUNT_DELTA, AGGREGATE_STEP_COUNT_DELTA)
                .aggregate(TYPE_DISTANCE_DELTA, AGGREGATE_DISTANCE_DELTA)
                // Analogous to a "Group By" in SQL, defines how data should be aggregated.
                .bucketByTime(secondsDiff, TimeUnit.SECONDS)
                .setTimeRange(startTimeEpoch, endTimeEpoch, TimeUnit.SECONDS)
                .build();

        Fitness.getHistoryClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
                .readData(readRequest)
                .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                    @Override
                    public void onSuccess(DataReadResponse response) {
                        for (int i = 0; i < response.getBuckets().size(); i++) {
                            for (int j = 0; j < response.getBuckets().get(i).getDataSets().size(); j++) {
                                DataSet dataSet = response.getBuckets().get(i).getDataSets().get(j);
                                dumpDataSet(dataSet);
                            }
                        }
                    }
                });
    }

    /**
     * Used by the polling loop. It aggregates only distance, from the given epoch to now, and
     * takes the start as a number so it works after a resume.
     */
    private void readDataTimeToTime1(long startTimeEpoch) {
        long endTimeEpoch  = 0;
        int secondsDiff = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ZonedDateTime endTime = LocalDateTime.now().atZone(ZoneId.systemDefault());
            // The elapsed seconds are cast to int, which also sets the bucket size below.
            secondsDiff = (int) (endTime.toEpochSecond() - startTimeEpoch);
            endTimeEpoch = endTime.toEpochSecond();
        }
        else {
            org.threeten.bp.ZonedDateTime endTime = org.threeten.bp.ZonedDateTime.ofInstant(
                    Instant.now(), org.threeten.bp.ZoneId.systemDefault());
            secondsDiff = (int) (endTime.toEpochSecond() - startTimeEpoch);
            endTimeEpoch = endTime.toEpochSecond();
        }

        Log.i(TAG, "Range Start: $startTime");
        Log.i(TAG, "Range End: $endTime");

        // As with readDataTimeToTime, one bucket covers the whole range, so the value returned is
        // the distance total since the start rather than the amount since the last poll.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(TYPE_DISTANCE_DELTA, AGGREGATE_DISTANCE_DELTA)
                        // Analogous to a "Group By" in SQL, defines how data should be aggregated.
                .bucketByTime(secondsDiff, TimeUnit.SECONDS)
                .setTimeRange(startTimeEpoch, endTimeEpoch, TimeUnit.SECONDS)
                .build();

        Fitness.getHistoryClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
                .readData(readRequest)
                .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                    @Override
                    public void onSuccess(DataReadResponse response) {
                        // Every dataset of every bucket goes to dumpDataSet, which updates the
                        // displayed and stored distance.
                        for (int i = 0; i < response.getBuckets().size(); i++) {
                            for (int j = 0; j < response.getBuckets().get(i).getDataSets().size(); j++) {
                                DataSet dataSet = response.getBuckets().get(i).getDataSets().get(j);
                                dumpDataSet(dataSet);
                            }
                        }
                    }
                });
    }


    /**
     * Logs each field of each data point. For a TYPE_DISTANCE_DELTA point it assigns, not adds,
     * FIELD_DISTANCE to distancefloat, which fits the single all-range bucket. For example, 2345.6
     * meters displays as "2.34".
     */
    public void dumpDataSet(DataSet dataSet) {
        Log.i(TAG, "Data returned for Data type: ${dataSet.dataType.name}");
        for (int i = 0; i < dataSet.getDataPoints().size(); i++) {
            for (int j = 0; j < dataSet.getDataPoints().get(i).getDataType().getFields().size(); j++) {
                Field field = dataSet.getDataPoints().get(i).getDataType().getFields().get(j);
                Log.i(TAG, "\tField value: " + dataSet.getDataPoints().get(i).getValue(field));
                // The check runs once per field, so for a multi-field point the same value is
                // assigned more than once.
                if(dataSet.getDataPoints().get(i).getDataType().equals(TYPE_DISTANCE_DELTA)) {
                    distancefloat = dataSet.getDataPoints().get(i).getValue(FIELD_DISTANCE).asFloat();
                }
            }
            distance.setText(String.valueOf(round(distancefloat/1000,2)));
            pref = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            // Preferences are written once per data point and only when the activity exists.
            // isStepSubmitted is forced to false, so each poll keeps the session marked as open.
            if (activity != null) {
                editor.putString("stepDistance", String.valueOf(distancefloat));
                editor.putString("distance",String.valueOf(distancefloat));
                editor.putBoolean("isStepSubmitted", false);
                editor.apply();
            }
        }
    }

    /**
     * Registers a sensor listener for step-count deltas sampled once a minute. Each value is
     * written into the hidden step view.
     */
    public void startSensorApi() {
        DataSourcesRequest dataSourceRequest = new DataSourcesRequest.Builder()
                .setDataTypes(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .setDataSourceTypes(DataSource.TYPE_RAW)
                .build();

        OnDataPointListener listener =
                new OnDataPointListener() {
                    @Override
                    public void onDataPoint(DataPoint dataPoint) {
                        step.setText(dataPoint.getValue(Field.FIELD_STEPS).asString());
                    }
                };

        Fitness.getSensorsClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
                .add(
                        new SensorRequest.Builder()
                                .setDataType(TYPE_STEP_COUNT_DELTA) // Can't be omitted.
                                .setSamplingRate(1, TimeUnit.MINUTES)
                                .build(),
                        listener);
    }

    /**
     * Registers a listener for the given source and type, sampling every 3 seconds. Each point's
     * FIELD_STEPS value goes to the step view, and success or failure of the registration is only
     * logged.
     */
    private void registerFitnessDataListener(DataSource dataSource, DataType dataType) {

        OnDataPointListener listener =
                new OnDataPointListener() {
                    @Override
                    public void onDataPoint(DataPoint dataPoint) {
                        step.setText(dataPoint.getValue(Field.FIELD_STEPS).asString());
                    }
                };

        Fitness.getSensorsClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
                .add(
                        new SensorRequest.Builder()
                                .setDataSource(dataSource) // Optional but recommended for custom data sets.
                                .setDataType(dataType) // Can't be omitted.
                                .setSamplingRate(3, TimeUnit.SECONDS)
                                .build(),
                        listener)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG,"Listener registered!");
                        } else {
                            Log.e(TAG,"Listener not registered.", task.getException());
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Only the polling loop stops here. The Fit subscription is left in place and
        // isStepSubmitted stays false, so recording continues and the next onCreate can resume
        // polling.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    public void readDataInterval() {
    }

    /**
     * Foreground Service that measures distance from fused location fixes. onCreate loads its
     * settings and the activity from "MyPref", posts a notification, and requests updates every
     * DeltaTime ms. Each fix passes through onNewLocation, and every state change is broadcast
     * through updateUI.
     */
    public static class calculateStepService extends Service {
        static final int TIME_DIFFERENCE_THRESHOLD = 60000;
        private static final String TAG = calculateStepService.class.getSimpleName();

        /**
         * Location update interval in milliseconds, read from "deltaTime" with a default of 5000.
         * It is also the divisor that scales the jump threshold in onNewLocation.
         */
        public int DeltaTime = 0;// milliseconds
        /**
         * Largest accepted jump in meters for one interval, read from "distanceTres" with a
         * default of 100.
         */
        public int TresholdDistance = 0;


        private GoogleMap googleMap;
        private Handler mServiceHandler;
        public int activityConfident;
        public Handler checkStateHandler;
        private GoogleApiClient mClient = null;
        public GoogleApiClient mGoogleApiClient;
        private FusedLocationProviderClient mFusedLocationClient;
        private LocationCallback mLocationCallback;
        private LocationRequest mLocationRequest;
        private Location mLocation;
        ActivityRecognitionClient activityRecognitionClient;
        private static final double acceptedDistanceForDonate = 0.2;
        SharedPreferences prefs;
        String state = "";
        String awarenessState = "";
        /**
         * These strings are diagnostic text that updateUI broadcasts. They do not feed into the
         * distance calculation.
         */
        String location1 = "";
        String location2 = "";
        String timeDiff1 = "";
        String tresholdDis1 = "";
        String faseleha = "";
        double loc1lat = 0;
        double loc1long = 0;
        double loc2lat = 0;
        double loc2long = 0;
        /**
         * Tags the reason for each broadcast: 0 for setup, 3 for a fix received, 4 for a segment
         * accepted, 5 for the distance recomputed, 6 for onStartCommand and 7 for onDestroy.
         */
        int updateType =0;
        /**
         * Accumulated accepted distance in meters since the service was created. onDestroy resets
         * it.
         */
        double distance = 0;
        double distanceShown1;
        /**
         * loc1 is the reference fix that the next segment is measured from, and loc2 is the newest
         * fix.
         */
        Location loc1;
        Location loc2;
        Location initialLocation;
        float timeDiff;
        double shortDistance = 0;
        String distanceShown = "0.0";
        /**
         * Assigned only here, so in the shown code the stationary branch of onNewLocation depends
         * on the speed test alone.
         */
        public boolean isStill = true;
        /**
         * The first delivered fix becomes loc1, replacing any seed from getLastLocation, so the
         * first segment measures zero.
         */
        public boolean firstDistance = true;
        public calculateStepService() {
            Log.d("service: ","calculateStepService() service*******************************");
        }

        @Override
        public void onRebind(Intent intent) {
            Log.d("service: ","onRebind service*******************************");
            super.onRebind(intent);
        }

        @Override
        public int onStartCommand(Intent intent,  final int flags, int startId) {

            // Every start command rebroadcasts the current distance with updateType 6. stopSelf
            // for a null intent does not return, so the rest of the method still runs.
            Log.d("service: "," onStartCommand service: intent: "+ intent.toString()+ " id:" + this.hashCode());
            if (intent == null) {
                stopSelf();
            }

            // The distance is shown in kilometers truncated to two places, so 1234.5 meters
            // becomes 1.23.
            distanceShown1 = round(distance/1000,2);
            distanceShown = String.valueOf(distanceShown1);
            updateType =6;
            updateUI();
            // START_NOT_STICKY means the system does not recreate the service after killing it, so
            // the accumulated distance is lost unless onTaskRemoved saved it.
            return START_NOT_STICKY;
        }

        ActivityItem activityItem;

        @Override
        public IBinder onBind(Intent intent) {
            Log.d("service: ","onBind service*******************************");

            // Returning null means clients cannot bind; the service is used only through start
            // commands.
            return null;
        }

        /**
         * Posts foreground notification 1337, a different id from the activity's 1338. Its
         * PendingIntent opens GoogleFitLogin with the activity and the two tracking settings as
         * extras.
         */
        private void StartForground(){
            Log.d("service: ","StartForground service*******************************");
            Intent intent1 = new Intent(this,GoogleFitLogin.class);

            if(activityItem !=null) {
                intent1.putExtra("activity", activityItem);
            }
            intent1.putExtra("deltaTime", DeltaTime);
            intent1.putExtra("distanceTres", TresholdDistance);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                NotificationChannel notificationChannel = new NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(notificationChannel);

                builder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());

            } else {

                builder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_id_01");
            }
            Notification notification = builder.setSmallIcon(R.drawable.logo_final_heart_lighter).setContentTitle("تیکِ نیک")
                    .setContentText("در حال ثبت قدم...")
                    .setPriority(Notification.PRIORITY_HIGH).setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build();
            startForeground(1337, notification);
        }

        @Override
        public void onCreate() {
            Log.d("service: ","onCreate service*******************************");
            // Preferences are read before setupGoogleLocationService, because the LocationRequest
            // interval uses DeltaTime.
            prefs =getSharedPreferences("MyPref", 0);
            DeltaTime = prefs.getInt("deltaTime", 5000);
            TresholdDistance =prefs.getInt("distanceTres", 100);

            String activitystr = prefs.getString("activity","");
            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // An empty "activity" string leaves activityItem null. That turns off the preference
            // writes in onNewLocation and onTaskRemoved.
            if (!activitystr.equals("")) {
                activityItem = gson.fromJson(activitystr, ActivityItem.class);
            }

            StartForground();
            setupGoogleLocationService();
            super.onCreate();
        }
        @Override
        public void onDestroy() {
            // After removing updates, all counters and text are cleared and a type 7 broadcast
            // carries the zeroed state. stopForeground(true) also removes notification 1337.
            removeLocationUpdates();
            distance = 0;
            distanceShown1 = 0;
            state = "";
            awarenessState = "";
            location1 = "";
            location2 = "";
            timeDiff1 = "";
            tresholdDis1 = "";
            faseleha = "";
            distanceShown = "0.0";
            loc1lat = 0;
            loc1long = 0;
            loc2lat = 0;
            loc2long = 0;
            updateType = 7;
            updateUI();
            stopForeground(true);
            stopSelf();
            Log.d("service: ","onDestroy() service**********************************");
            super.onDestroy();
        }

        /**
         * Broadcasts the start state, then builds a high-accuracy request with both interval and
         * fastest interval set to DeltaTime. Smallest displacement 0 means fixes arrive even when
         * the device has not moved.
         */
        public void setupGoogleLocationService(){
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            state = "State: Start";
            updateType =0;
            updateUI();
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    onNewLocation(locationResult.getLastLocation());
                }
            };
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(DeltaTime)
                    .setSmallestDisplacement(0)
                    .setFastestInterval(DeltaTime);
            // The last known location seeds loc1 and loc2 asynchronously. requestLocationUpdates
            // runs immediately after and does not wait for the seed.
            getLastLocation();
            requestLocationUpdates();



        }
        /**
         * On success with a non-null result both references point to the same fix. Otherwise they
         * stay as they were, and onNewLocation fills them.
         */
        private void getLastLocation() {
            try {
                mFusedLocationClient.getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                if (task.isSuccessful() && task.getResult() != null) {
                                    loc1 = task.getResult();
                                    loc2 = loc1;
                                } else {
                                    Log.w(TAG, "Failed to get location.");
                                }
                            }
                        });
            } catch (SecurityException unlikely) {
                Log.e(TAG, "Lost location permission." + unlikely);
            }
        }

        /**
         * Requests location updates from the FusedLocationApi.
         */
        @SuppressLint("MissingPermission")

        public void requestLocationUpdates() {

            Log.i(TAG, "Requesting location updates");
            try {
                // Looper.myLooper() is the looper of the calling thread. When called from onCreate
                // this is the main looper, so onNewLocation runs on the main thread.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            } catch (SecurityException unlikely) {
                Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
            }

        }

        public void removeLocationUpdates() {
            Log.i(TAG, "Removing location updates");
            try {
                // Besides removing the callback this also stops the service. onDestroy calls it
                // too, and there stopSelf has no further effect.
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                this.stopSelf();
            } catch (SecurityException unlikely) {
                Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
            }
        }

        /**
         * Adds the segment from loc1 to the new fix when the device is moving and the jump is
         * within the threshold. Every outcome ends with a type 5 broadcast of the current total.
         */
        private void onNewLocation(Location location) {
            Log.d("service: ","oneNewLocation service*******************************");
            if ( location != null) {
                loc2 = location;
                if (firstDistance) {
                    loc1 =location;
                    firstDistance =false;
                }
                // Covers a null loc1 when firstDistance was already cleared, so distanceTo below
                // always has a reference.
                if(loc1 == null){
                    loc1 = loc2;
                }
                if(loc1 !=null) {
                    location1 = "loc1: " + String.valueOf(loc1.getLatitude()) + "," + String.valueOf( loc1.getLongitude()) + "," + String.valueOf ( loc1.getAccuracy())  + "," + String.valueOf ( loc1.getTime())  + "," + String.valueOf ( loc1.getSpeed());
                }
                if(loc2 !=null) {
                    location2 = "loc2: " +String.valueOf( loc2.getLatitude()) + "," +  String.valueOf( loc2.getLongitude()) + ","  + String.valueOf(loc2.getAccuracy()) + "," +  String.valueOf( loc2.getTime()) + "," +String.valueOf (loc2.getSpeed());
                }
                if(loc1 != null && loc2 !=null) {
                    // Milliseconds between the two fixes' timestamps. It is zero when both
                    // references are the same fix.
                    timeDiff = (float) (loc2.getTime() - loc1.getTime());
                }
                timeDiff1 = "ekhtelafe Zamani: "+ String.valueOf(timeDiff)+ " deltaTime:" + DeltaTime + " Distreshold"+ TresholdDistance;



                loc2lat =loc2.getLatitude();
                loc2long =  loc2.getLongitude();
                updateType =3;
                updateUI();
                // Straight-line meters between the reference and the new fix, from
                // Location.distanceTo.
                shortDistance = loc1.distanceTo(loc2);
                // A fix with no speed, or with speed at or below 0.001 m/s, counts as stationary.
                // The reference just moves to it, so GPS drift while standing still is never
                // added.
                if (isStill && (!loc2.hasSpeed() || !(loc2.getSpeed() > 0.001))) {
                    state = "State: Sabet1";
                    loc1 = loc2;
                } else {
                    // The allowed jump grows with the number of update intervals elapsed.
                    int faseleOpen = (int) (timeDiff / DeltaTime);
                    // With DeltaTime 5000, TresholdDistance 100 and timeDiff 12000, faseleOpen is
                    // 2 and the limit is 100 + 2*100 = 300. A 250 m jump is counted and a 350 m
                    // jump is not.
                    int distreshole = TresholdDistance + (faseleOpen * TresholdDistance);
                    tresholdDis1 = "fasele trehshold: " + String.valueOf(distreshole);
                    // A segment counts only when it is between 0 and the limit, inclusive.
                    if (!(shortDistance < 0 || shortDistance > distreshole)) {
                        distance = distance + shortDistance;
                        loc1lat =loc1.getLatitude();
                        loc1long =  loc1.getLongitude();
                        loc2lat =loc2.getLatitude();
                        loc2long =  loc2.getLongitude();
                        updateType =4;
                        prefs = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
                        SharedPreferences.Editor editor = prefs.edit();
                        // "distance" and the open-session flag are written only once the total
                        // reaches the activity's ActivityUnitBaseOnStdUnit. Shorter totals stay in
                        // memory.
                        if (activityItem != null) {
                            if (distance >= activityItem.ActivityUnitBaseOnStdUnit) {
                                editor.putString("distance", String.valueOf(distance));
                                editor.putBoolean("isStepSubmitted", false);
                                editor.apply();
                            }
                        }
                        updateUI();
                        state = "State: Darje Fasele";
                    } else {
                        // A rejected jump is not added, but loc1 still advances to it below, so
                        // the next segment is measured from the rejected fix.
                        state = "State: Paresh";
                    }
                    loc1 = loc2;
                }

                faseleha = "fasele: " + String.valueOf( shortDistance) + "  fasele az ebteda: " + String.valueOf( distance ) +
                           "speed:" + String.valueOf( loc2.getSpeed() + " accuracy: " + String.valueOf( loc2.getAccuracy()));


                // Recomputed after every fix, whether it was stationary, accepted or rejected, so
                // the type 5 broadcast always carries the current total.
                distanceShown1 = round(distance/1000,2);
                distanceShown = String.valueOf(distanceShown1);
                Log.d("service: ",distanceShown);
                updateType =5;
                updateUI();
            }
        }

        /**
         * Sends the whole state on the "test" action on every call, restricted to this app's
         * package by setPackage. Receivers tell the reason apart by updateType.
         */
        public void updateUI(){
            Intent intent = new Intent ("test");
            intent.setPackage(getApplicationContext().getPackageName());

            //put whatever data you want to send, if any
            intent.putExtra("state", state);
            intent.putExtra("activityConfident",activityConfident);
            intent.putExtra("awarenessState", awarenessState);
            intent.putExtra("location1", location1);
            intent.putExtra("location2", location2);
            intent.putExtra("timeDiff1", timeDiff1);
            intent.putExtra("tresholdDis1", tresholdDis1);
            intent.putExtra("faseleha", faseleha);
            intent.putExtra("distanceShown", distanceShown);
            intent.putExtra("distance", distance);
            intent.putExtra("loc2lat", loc2lat);
            intent.putExtra("loc2long", loc2long);
            intent.putExtra("loc1lat", loc1lat);
            intent.putExtra("loc1long", loc1long);
            intent.putExtra("updateType", updateType);

            //broadcast the sent intent
            this.getApplicationContext().sendBroadcast(intent);
        }


        @Override
        public void onTaskRemoved(Intent rootIntent) {
            System.out.println("onTaskRemoved");
            Log.d("service: ","onTaskRemoved service*******************************");
            prefs =getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
            SharedPreferences.Editor editor = prefs.edit();
            if (activityItem != null  ){
                editor.putString("distance", String.valueOf(distance));
                editor.putBoolean("isStepSubmitted", false);
                editor.apply();

            }
            updateUI();

            super.onTaskRemoved(rootIntent);
        }
    }



}
