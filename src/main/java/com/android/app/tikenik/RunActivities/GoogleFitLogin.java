/*
 * Runs a step and distance tracking session backed by Google Fit, plus a foreground location
 * service that measures distance on its own. The start button first asks for location and activity
 * permissions, then Google Fit consent, then subscribes to step recording. After that, a 5-second
 * Handler loop reads the aggregated steps and distance since the start time, shows them and saves
 * them. Run state lives in the "MyPref_new" preferences (isStepSubmitted, stepCount, stepDistance,
 * distance, startTimeEpoch), so an unfinished run is restored in onCreate. The nested service
 * reads its settings and the activity JSON from "MyPref" and sends its readings as "test"
 * broadcasts.
 */
package com.android.app.tikenik.RunActivities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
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
import com.google.android.gms.tasks.OnCanceledListener;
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

/**
 * Screen that owns one tracked run. startRun decides whether the single start button begins a run
 * or ends it. The Handler/runnable pair is the only thing that polls Google Fit, so every exit
 * path removes its callbacks before leaving.
 */
public class GoogleFitLogin extends AppCompatActivity {

    /**
     * Request code passed to GoogleSignIn.requestPermissions. onActivityResult calls subscribe()
     * only when an OK result carries this code; an OK result with any other code goes back through
     * fitSignIn.
     */
    private static final int REQUEST_OAUTH_REQUEST_CODE = 0x1001;
    /**
     * Request codes 100 to 400 each name one step of the permission chain.
     * onRequestPermissionsResult switches on them to decide the next request or the sign-in.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 100;
    private static final int MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION = 200;
    private static final int MY_PERMISSIONS_REQUEST_BOTH_LOCATION = 300;
    private static final int MY_PERMISSIONS_ACTIVITY_RECOGNITION = 400;
    /**
     * Passed to every fitSignIn call in this class.
     */
    private static final int FIT_ACTION_REQUEST_CODE = 123 ;
    /**
     * Built once in onCreate with the two step-count types and read access to aggregated distance.
     * It must exist before any getAccountForExtension call, because the account and its permission
     * check are tied to these options.
     */
    FitnessOptions fitnessOptions;
    GoogleSignInAccount account;
    Button start, end;
    ImageView backPic,cancel,more;
    TextView location1, location2, tresholdDis1, timeDiff1, state, distanceShown,textView,textview2,step,distance,advertiseTitle,advertiseDesc,advertiseLink,sponserName;
    ScrollView moreData;
    RelativeLayout relativeLayout , moreRl ;
    TableLayout sponserLayout ;
    /**
     * True on Android Q (API 29) and later. From that level on, background location and activity
     * recognition are separate runtime permissions, so the permission chain has extra steps.
     */
    boolean runningQOrLater;
    /**
     * The polling loop. runnable is reassigned each time a loop starts, and
     * removeCallbacks(runnable) cancels only the one stored last, which is why each restart
     * removes the old callbacks before creating a new Handler.
     */
    Handler handler;
    Runnable runnable;
    public static final String TAG = "StepCounter";
    /**
     * Points at "MyPref" or "MyPref_new" depending on the last assignment. Most run state is
     * written to "MyPref_new".
     */
    SharedPreferences pref;
    boolean sensorisFound = false ;
    /**
     * When true, the start button acts as a stop button and back presses are ignored.
     */
    public boolean startRun = false;
    /**
     * Step total for the whole run, taken from the latest Fit aggregate rather than added up
     * locally.
     */
    int stepCount = 0;
    int stepCountDelta = 0;
    /**
     * Distance in meters from the Fit aggregate. The screen shows it in kilometres through
     * round(distancefloat/1000, 2).
     */
    float distancefloat = 0;
    int distancedelta = 0;
    int distanceKm = 0;
    double distanceInMeter = 0;
    /**
     * Start time of the run. On API 26+ startTime is used; below that startTime1 from threetenbp
     * is used. Both are reduced to startTimeEpoch.
     */
    ZonedDateTime startTime = null;
    org.threeten.bp.ZonedDateTime startTime1 = null;
    /**
     * Start of the run in epoch seconds, also saved as "startTimeEpoch". Zero means no run start
     * is recorded; the polling runnable then skips reading.
     */
    long startTimeEpoch = 0 ;
    boolean Activity_recognitionApproved = false;
    boolean LocationApproved = false;
    public ActivityItem activity = null;
    ActivityBusinessRelationItem sponser = null;
    ImageView sponserLogo;
    /**
     * Mirrors the saved "isStepSubmitted" flag. The default true means no unfinished run; false
     * makes onCreate resume the run.
     */
    boolean isStepSubmitted = true;
    PendingIntent pendingIntent;
    Intent intent;
    NotificationManager notificationManager;
    Intent notificationIntent;
    Notification notification = null;
    /**
     * Progress dialog shared by fitSignIn and subscribe. Each of them replaces it with a new
     * instance, and onActivityResult dismisses it after the consent screen returns.
     */
    private ProgressDialog dialog;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_to_run_intro_step);
        forceRTLIfSupported();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.d("activity: ", "onCreate ()*******************************");

        // The activity arrives as a Serializable extra named "activity". The notification built by
        // calculateStepService also supplies it.
        activity = (ActivityItem) getIntent().getSerializableExtra("activity");

        // finish() only schedules the close; onCreate keeps running. That is why later steps check
        // activity for null themselves.
        if (activity == null) {
            Log.d("activity: ", "is null *******************************");
            finish();
        }

        advertiseTitle = findViewById(R.id.advertiseTitle);
        advertiseDesc = findViewById(R.id.advertiseDesc);
        advertiseLink = findViewById(R.id.link);
        cancel = findViewById(R.id.cancel);
        sponserLayout = findViewById(R.id.tableLayout);

        // Only the first sponsor in the list is shown and saved.
        if (activity != null && activity.isHasSponsers()) {
            sponser = activity.sponsers.get(0);
        } else {
            sponser = null;
        }


        // "MyPref" holds the activity JSON that calculateStepService.onCreate reads back with the
        // same Gson date format, so both sides must keep "yyyy-MM-dd HH:mm:ss".
        pref = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        editor.putString("activity", gson.toJson(activity));
        editor.apply();


        backPic = findViewById(R.id.backPic);
        // The group name picks the picture: "Bike" and "Run" have their own drawables, and any
        // other name, or a null activity, falls back to the walking picture.
        if (activity != null && activity.ActivityGroupName.equals("Bike")) {
            backPic.setImageResource(R.drawable.bike1);
        } else if (activity != null && activity.ActivityGroupName.equals("Run")) {
            backPic.setImageResource(R.drawable.run);
        }else{
            backPic.setImageResource(R.drawable.walk1);
        }
        sponserLogo = findViewById(R.id.SponserLogo);
        sponserName = findViewById(R.id.SponserName);
        if (activity != null && activity.isHasSponsers() && sponser != null && sponser.BusinessName != null) {
            // The logo URL is the server address string resource followed by the sponsor's logo
            // path. It is resized to 200x200 and rounded, and the placeholder stays if loading
            // fails.
            Picasso.with(this).load( getString(R.string.myServerAddress)+sponser.getBusinessLogo())
                    .transform(new RoundedCornersTransform()).placeholder(R.drawable.logo2_blackwhite1)
                    .resize(200, 200).into(sponserLogo);
            sponserName.setText("با حمایت " + sponser.BusinessName);
        } else {
            // The sponsor table is hidden only for a real activity without a usable sponsor.
            if ( activity != null ) {
                sponserLayout.setVisibility(View.INVISIBLE);
            }
        }

        start = findViewById(R.id.start1);
        fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA , FitnessOptions.ACCESS_READ)
                .build();
        // From here on pref points at "MyPref_new", the file that holds the run state read below.
        pref = getApplicationContext().getSharedPreferences("MyPref_new", 0); // 0 - for private mode
        gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // A missing key reads as true, so a first launch starts idle instead of restoring a run.
        isStepSubmitted = pref.getBoolean("isStepSubmitted", true);

        Log.e(TAG, "isSubmitted first is ############################# :" + isStepSubmitted );
        distance = (TextView) findViewById(R.id.distance);
        step = (TextView) findViewById(R.id.step);
        String stepCountFromPref;
        String stepDistanceFromPref;

        // A run that was started but not submitted yet is restored from the preferences
        if (!isStepSubmitted) {
            startRun = true;
            start.setBackgroundResource(R.drawable.stop_button1);
            // startTimeEpoch is in epoch seconds. 0 means no start was recorded, and in that case
            // the polling loop below is not restarted.
            startTimeEpoch = pref.getLong("startTimeEpoch",0);
            // Counts are saved as strings by String.valueOf. For example "1234.5" parses to 1234.5
            // meters and is shown as 1.23. An empty or missing value resets to 0.
            stepDistanceFromPref = pref.getString("stepDistance","");
            if ( stepDistanceFromPref != null && !stepDistanceFromPref.equals("")){
                distancefloat = Float.valueOf(stepDistanceFromPref);
            }else {
                distancefloat = 0;
            }
            stepCountFromPref = pref.getString("stepCount","");
            if ( stepCountFromPref != null && !stepCountFromPref.equals("")){
                stepCount = Integer.valueOf(stepCountFromPref);
            }else {
                stepCount = 0;
            }
            step.setText(String.valueOf(stepCount) +" قدم " );
            distance.setText(String.valueOf(round(distancefloat/1000 , 2)));
            // A restored run needs an account with the Fit options. Without one, sign-in starts
            // again through fitSignIn.
            account = GoogleSignIn.getAccountForExtension(getApplicationContext(), fitnessOptions);
            if (account != null) {
                Fitness.getRecordingClient(getApplicationContext(), account)
                        .listSubscriptions()
                        .addOnSuccessListener(new OnSuccessListener<List<Subscription>>() {
                            @Override
                            public void onSuccess(List<Subscription> subscriptions) {
                                // An existing recording subscription means Fit is still
                                // collecting, so only the polling loop is rebuilt, with the old
                                // callbacks removed first so that two loops never overlap. With no
                                // subscription, subscribe() records again and restarts polling
                                // itself.
                                if (subscriptions.size() > 0) {
                                    if (handler != null) {
                                        handler.removeCallbacks(runnable);
                                    }
                                    if (startTimeEpoch != 0) {
                                        Log.e(TAG, "starting handler again ############################# :");
                                        handler = new Handler();
                                        // The runnable posts itself again every 5000 ms, so it
                                        // keeps running until removeCallbacks(runnable) is called.
                                        handler.postDelayed(runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                readDataTimeToTime1(startTimeEpoch);
                                                handler.postDelayed(runnable, 5000);
                                            }
                                        }, 5000);
                                    }
                                } else {
                                    Log.e(TAG, "starting subscribe again ############################# :");
                                    subscribe();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // If the subscriptions cannot be listed, the code subscribes again instead
                        // of leaving the restored run without polling.
                        subscribe();
                    }
                });
            } else {
                Log.e(TAG, "starting login again ############################# :");
                fitSignIn(FIT_ACTION_REQUEST_CODE);
            }
        } else {
            // No unfinished run, so the delta counters start at zero.
            distancedelta = 0;
            stepCountDelta = 0;
        }


        runningQOrLater =
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;

        start.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A running session: ending it asks for confirmation, and the dialog's message
                // shows the required minimum distance.
                if (startRun) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(GoogleFitLogin.this);
                    builder.setTitle("پایان فعالیت");
                    // ActivityUnitBaseOnStdUnit is in meters and divided by 1000 for display; for
                    // example 2000 shows as 2.0.
                    builder.setMessage("برای حمایت از این کمپین نیاز است حداقل"+
                            (float)activity.ActivityUnitBaseOnStdUnit /1000 + " کیلومتر طی کرده باشید...ایا میخواهید ادامه دهید؟");
                    builder.setPositiveButton("ادامه میدهم", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Continuing leaves the subscription and the polling loop untouched.
                            startRun = true;

                        }
                    });
                    builder.setNegativeButton("پایان فعالیت", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Stops polling and the step recording before the final values are
                            // saved.
                            unsubsribeGoogleFit();
                            pref = getApplicationContext().getSharedPreferences("MyPref_new", 0);
                            SharedPreferences.Editor editor = pref.edit();
                            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            String sponserjson = "";
                            if ( sponser != null ){
                                sponserjson = gson.toJson(sponser);
                            }
                            // Clearing the first campaign's activities list keeps it out of the
                            // saved JSON. The in-memory activity object is changed as well.
                            if ( activity.campaigns.size() > 0 ) {
                                activity.campaigns.get(0).activities = null ;
                            }
                            editor.putString("activity", gson.toJson(activity));
                            editor.putString("sponser", sponserjson);
                            editor.putString("stepCount",String.valueOf(stepCount));
                            editor.putString("stepDistance",String.valueOf(distancefloat));
                            editor.putString("distance", String.valueOf(distancefloat));
                            // Both sides are meters. With a minimum of 2000 and 1500 walked, the
                            // run is marked submitted and the user returns to MainActivity with
                            // the counters reset. With 2500 walked, isStepSubmitted stays false
                            // and ShareRunDonation opens with stepRun set.
                            if ( distancefloat < activity.ActivityUnitBaseOnStdUnit ) {
                                editor.putBoolean("isStepSubmitted", true);
                                isStepSubmitted = true;
                                Log.e(TAG, "isSubmitted in ending activity is ############################# :" + isStepSubmitted );
                                // commit writes the values synchronously before the next screen is
                                // started.
                                editor.commit();
                                editor.apply();
                                Intent intent = new Intent(GoogleFitLogin.this, MainActivity.class);
                                distanceInMeter = 0;
                                distancefloat = 0;
                                stepCount = 0;
                                startTimeEpoch = 0;
                                Toast.makeText(getApplicationContext(), "در حال توقف سرویس...", Toast.LENGTH_SHORT).show();
                                startActivity(intent);
                                finish();
                            }else {
                                editor.putBoolean("isStepSubmitted", false);
                                isStepSubmitted = false;
                                Log.e(TAG, "isSubmitted in ending activity is ############################# :" + isStepSubmitted );
                                editor.commit();
                                editor.apply();
                                Intent intent = new Intent(GoogleFitLogin.this, ShareRunDonation.class);
                                intent.putExtra("stepRun", true);
                                startActivity(intent);
                                distanceInMeter = 0;
                                startTimeEpoch = 0;
                                Toast.makeText(getApplicationContext(), "در حال توقف سرویس...", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    // disable outside touch
                    dialog.setCanceledOnTouchOutside(false);
                    // Showing a dialog on a finishing activity can fail with a window token error,
                    // so it is shown only while the activity is alive.
                    if (!GoogleFitLogin.this.isFinishing()) {
                        dialog.show();
                    }

                } else {

                    // An idle session: the dialog explains that a Google account must be
                    // connected; confirming starts the permission chain.
                    AlertDialog.Builder builder = new AlertDialog.Builder(GoogleFitLogin.this);
                    builder.setTitle("آماده ای؟");
                    builder.setMessage("برای استفاده از این امکان برای اتصال به گوگل فیت باید اکانت گوگلت رو متصل کنی." +
                            " راستی برای دفعه اول لازمه فیلترشکنت روشن باشه :) ");
                    builder.setPositiveButton("بریم!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkPermissionsAndRun();

                        }
                    });
                    builder.setNegativeButton("انصراف میدم.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling resets the counters and returns to MainActivity without
                            // touching Google Fit.
                            Intent intent = new Intent(GoogleFitLogin.this, MainActivity.class);
                            startActivity(intent);
                            distancefloat=0;
                            stepCount=0;
                            distanceInMeter=0;
                            startTimeEpoch=0;
                            finish();
                        }
                    });
                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    // disable outside touch
                    dialog.setCanceledOnTouchOutside(false);
                    if (!GoogleFitLogin.this.isFinishing()) {
                        dialog.show();
                    }

                }

            }
        });



    }


    /**
     * Opens the GPS settings prompt if a provider is off, then walks the permission chain. On Q
     * and later the order is fine location, then background location, then activity recognition,
     * then fitSignIn. Each missing permission triggers a request whose result in
     * onRequestPermissionsResult continues the chain. Before Q only fine location is needed.
     */
    private void checkPermissionsAndRun() {

        // The settings dialog does not block, so the permission checks below run at once, whatever
        // the user chooses there.
        settingsrequest();

        boolean locationFineGranted =
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
        boolean ActivityRecognitionGranted =
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACTIVITY_RECOGNITION) ==
                        PackageManager.PERMISSION_GRANTED;


        if (runningQOrLater) {
            if (locationFineGranted) {
                boolean backgroundLocationGranted =
                        ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED;
                if (backgroundLocationGranted) {
                    if (ActivityRecognitionGranted) {
                        fitSignIn(FIT_ACTION_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                                MY_PERMISSIONS_ACTIVITY_RECOGNITION

                        );

                    }

                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION
                    );
                }
            } else {
                // With fine location missing, all three permissions are requested together under
                // MY_PERMISSIONS_REQUEST_BOTH_LOCATION.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                Manifest.permission.ACTIVITY_RECOGNITION

                        },
                        MY_PERMISSIONS_REQUEST_BOTH_LOCATION
                );
            }
        } else {
            if (locationFineGranted) {
                fitSignIn(FIT_ACTION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_FINE_LOCATION
                );
            }
        }

    }




    /**
     * Matches running services by class name against serviceClass. Since Android O,
     * getRunningServices reports only the caller's own services, which is enough for a service of
     * this app.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Continues the chain from checkPermissionsAndRun according to which request returned. Every
     * path that has enough permissions ends in fitSignIn, and the others only show toasts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        switch ( requestCode ) {

            case MY_PERMISSIONS_REQUEST_BOTH_LOCATION:

                boolean locationFineGranted = false;
                boolean locationBackGroundgranted = false;
                boolean ActivityRecognitionGranted = false;

                // permissions and grantResults are parallel arrays. PERMISSION_GRANTED is 0 and
                // PERMISSION_DENIED is -1, so grantResults[i] >= 0 means granted.
                for ( int i = 0 ; i < permissions.length ; i++ ) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if ( grantResults[i] >= 0 ) {
                            locationFineGranted = true;
                            Toast.makeText(getApplicationContext(), "دسترسی به موقعیت در ForeGround فعال شد.", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getApplicationContext(), "دسترسی به موقعیت در ForeGround فعال نشد.", Toast.LENGTH_SHORT).show();
                            // This break leaves the for loop, so entries after a denied fine
                            // location are not examined and their flags stay false.
                            break;
                        }
                    }else if (permissions[i].equalsIgnoreCase( Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                        if ( grantResults[i] >= 0 ) {
                            locationBackGroundgranted = true;
                            // A background grant also counts as fine location here.
                            locationFineGranted = true;
                            Toast.makeText(getApplicationContext(), "دسترسی به موقعیت در BackGround فعال شد.", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getApplicationContext(), "دسترسی به موقعیت در BackGround فعال نشد.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (permissions[i].equalsIgnoreCase( Manifest.permission.ACTIVITY_RECOGNITION)){
                        if ( grantResults[i] >= 0 ) {
                            ActivityRecognitionGranted = true;
                            Toast.makeText(getApplicationContext(), "دسترسی به فعالیت فیزیکی فعال شد.", Toast.LENGTH_SHORT).show();
                        }else{
                            ActivityRecognitionGranted = false;
                            Toast.makeText(getApplicationContext(), "لطفا گزینه Physical Activity رو در بخش مجوزهای اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // All three granted leads to sign-in. Fine location plus activity recognition
                // without background location still signs in after a hint toast. Any other
                // combination shows toasts only, so the run does not start.
                if ( locationFineGranted ) {
                    if ( locationBackGroundgranted ) {
                        if (ActivityRecognitionGranted) {
                            fitSignIn(FIT_ACTION_REQUEST_CODE);
                        } else {
                            Toast.makeText(getApplicationContext(), "لطفا گزینه Physical Activity رو در بخش مجوزهای اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();

                        }
                    }else{
                        if ( ActivityRecognitionGranted ) {
                            Toast.makeText(getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                            fitSignIn(FIT_ACTION_REQUEST_CODE);
                        }else{
                            Toast.makeText(getApplicationContext(), "لطفا گزینه Physical Activity رو در بخش مجوزهای اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                            Toast.makeText(getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();

                        }
                    }

                }else{
                    Toast.makeText(getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                }

                break;

            case MY_PERMISSIONS_ACTIVITY_RECOGNITION:
                // An empty grantResults, which happens when the request is interrupted, counts as
                // a denial.
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    Toast.makeText(getApplicationContext(),"دسترسی به فعالیت فیزیکی فعال شد.",Toast.LENGTH_SHORT).show();
                    fitSignIn(FIT_ACTION_REQUEST_CODE);
                } else {
                    Toast.makeText(getApplicationContext(), "لطفا گزینه Physical Activity رو در بخش مجوزهای اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                }
                break;

            // The background result does not block the run: granted or denied, the code goes on to
            // check activity recognition and then sign-in.
            case MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION:

                boolean activityRecognitionPermission = ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACTIVITY_RECOGNITION) ==
                        PackageManager.PERMISSION_GRANTED;
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    Toast.makeText(getApplicationContext(), "دسترسی به موقعیت در BackGround فعال شد.", Toast.LENGTH_SHORT).show();
                    if (activityRecognitionPermission){
                        fitSignIn(FIT_ACTION_REQUEST_CODE);
                    }else{
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                                MY_PERMISSIONS_ACTIVITY_RECOGNITION

                        );
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید.", Toast.LENGTH_SHORT).show();
                    if (activityRecognitionPermission){
                        fitSignIn(FIT_ACTION_REQUEST_CODE);
                    }else{
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                                MY_PERMISSIONS_ACTIVITY_RECOGNITION

                        );
                    }
                }
                break;
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION:
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    Toast.makeText(getApplicationContext(), "دسترسی به موقعیت در ForeGround فعال شد." , Toast.LENGTH_SHORT).show();
                    // On Q and later, fine location alone is not enough, so background location is
                    // requested next unless it is already granted.
                    if (runningQOrLater) {
                        boolean backgroundLocationGranted =
                                ActivityCompat.checkSelfPermission(this,
                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                                        PackageManager.PERMISSION_GRANTED;
                        if (backgroundLocationGranted) {
                            Toast.makeText(getApplicationContext(), "دسترسی به موقعیت در BackGround فعال شد.", Toast.LENGTH_SHORT).show();
                            fitSignIn(FIT_ACTION_REQUEST_CODE);
                        } else {
                            ActivityCompat.requestPermissions(
                                    this,
                                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION
                            );
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "دسترسی به موقعیت در BackGround فعال شد.", Toast.LENGTH_SHORT).show();
                        fitSignIn(FIT_ACTION_REQUEST_CODE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "لطفا گزینه Allow All The Time رو در بخش مجوز Location اپلیکیشن تیک نیک در تنظیمات گوشی فعال نمایید." , Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }





    /**
     * Stops polling and calls disableFit for the account, which disconnects the app from Google
     * Fit for that account. The result is only logged.
     */
    private void disconnectGoogleFit() {
        if ( handler != null ) {
            handler.removeCallbacks(runnable);
        }
        Fitness.getConfigClient(getApplicationContext(), GoogleSignIn.getAccountForExtension(getApplicationContext(), fitnessOptions))
                .disableFit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void avoid) {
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

    /**
     * Cancels the cumulative step-count recording that subscribe() started, after stopping
     * polling. The result is only logged.
     */
    private void unsubsribeGoogleFit() {
        if ( handler != null ) {
            handler.removeCallbacks(runnable);
        }
        Fitness.getRecordingClient(
                getApplicationContext(),
                GoogleSignIn.getAccountForExtension(getApplicationContext(), fitnessOptions)
        )
                .unsubscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE)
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
     * Same as unsubsribeGoogleFit, but it also logs how many subscriptions exist. The two Fit
     * tasks run independently, so the count may be read before or after the unsubscribe takes
     * effect.
     */
    private void unsubsribeGoogleFitSubs() {
        if ( handler != null ) {
            handler.removeCallbacks(runnable);
        }

        Fitness.getRecordingClient(
                getApplicationContext(),
                GoogleSignIn.getAccountForExtension(getApplicationContext(), fitnessOptions)
        ).listSubscriptions().addOnSuccessListener(new OnSuccessListener<List<Subscription>>() {

            @Override
            public void onSuccess(List<Subscription> subscriptions) {
                Log.w(TAG, "subsriptions size:" + subscriptions.size() );
            }
        });


        Fitness.getRecordingClient(
                getApplicationContext(),
                GoogleSignIn.getAccountForExtension(getApplicationContext(), fitnessOptions)
        )
                .unsubscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE)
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
     * Returns true when the needed permissions are held and records them in the two approval
     * flags. On Q and later it needs activity recognition and fine location; earlier versions
     * treat activity recognition as approved and need only fine location.
     */
    private boolean permissionApproved() {
        if ( runningQOrLater ) {
            boolean ActivityRecognition = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
            boolean AccessFineLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (ActivityRecognition && AccessFineLocation){
                LocationApproved = true;
                Activity_recognitionApproved = true;
            }else{
                return false;
            }

        } else {
            Activity_recognitionApproved = true;
            boolean AccessFineLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if ( AccessFineLocation ) {
                LocationApproved = true;
            }else{
                LocationApproved = false;
                return false;
            }
        }
        return true;

    }

    /**
     * Back is ignored while a run is active, so the only way out is the end dialog. When idle the
     * screen finishes without calling super.
     */
    @Override
    public void onBackPressed() {
        if (!startRun){
            finish();
        }
    }

    /**
     * Replaces the stored intent so that later getIntent calls see the new extras. The activity
     * field read in onCreate is not refreshed here.
     */
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        this.setIntent(intent);
        Log.e(TAG, "onNewIntent: " + getTaskInfo( ));
        Log.d("activity: ", "onNewIntent ()*******************************");

    }

    /**
     * Builds a debug string describing up to ten running tasks, used only for logging in
     * onNewIntent.
     */
    private String getTaskInfo() {
        StringBuilder sb = new StringBuilder();
        android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<android.app.ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
        for (android.app.ActivityManager.RunningTaskInfo rti: taskInfoList) {
            sb.append("id= " + rti.id + "\n");
            sb.append("description= " + rti.description + "\n");
            sb.append("numActivityes= " + rti.numActivities + "\n");
            sb.append("topActivity= " + rti.topActivity + "\n");
            sb.append("baseActivity= " + rti.baseActivity.toString() + "\n");
        }
        return sb.toString();
    }


    /**
     * Shows a progress dialog that cannot be cancelled, then checks whether the account already
     * holds the Fit permissions. If not, the consent screen opens and onActivityResult dismisses
     * the dialog and continues. If so, the dialog is dismissed and subscribe() runs at once.
     */
    private void fitSignIn(int requestCode) {

        dialog = new ProgressDialog(this);
        dialog.setMessage("در حال دریافت اکانت گوگل ...");
        dialog.setCancelable(false);
        dialog.show();
        account = GoogleSignIn.getAccountForExtension(getApplicationContext(), fitnessOptions);

        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                    this,
                    REQUEST_OAUTH_REQUEST_CODE,
                    account,
                    fitnessOptions);
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            subscribe();
        }

    }


    /**
     * Both the GPS and the network provider must be on. If either is off, a dialog offers to open
     * the system location settings.
     */
    public void settingsrequest() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GoogleFitLogin.this);
            builder.setTitle("خطا در یافتن موقعیت جغرافیایی");
            builder.setMessage("لطفا جی پی اس خود را فعال نمایید.");
            builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            // disable outside touch
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    private void forceRTLIfSupported()
    {
        // Layout direction on views exists from API 17, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= 17)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }




    /**
     * Truncates toward negative infinity instead of rounding. For example value 1.239 with
     * precision 2 gives scale 100, 123.9 floors to 123, and the result is 1.23.
     */
    private static double round(double value, int precision) {
        int scale = (int) Math.pow(10, precision);
        return Math.floor(value * scale) / scale;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress dialog from fitSignIn stays open while the consent screen runs, so it is
        // closed here whatever the result.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Only a successful consent leads to subscribe(). A cancelled or failed result leaves
        // the screen idle so the user can back out or start again.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_OAUTH_REQUEST_CODE) {
                subscribe();
            } else {
                fitSignIn(FIT_ACTION_REQUEST_CODE);
            }
        } else {
            Log.w(TAG, "Google Fit consent was not granted.");
        }


    }
    /**
     * Starts step-count recording for the last signed-in account. On success it marks the run
     * active, saves the activity, sponsor, counters and start time, then starts the 5-second
     * polling loop. On failure it resets the counters and shows a dialog whose button
     * unsubscribes, disables Fit and closes the screen. Cancellation unsubscribes and disables Fit
     * as well.
     */
    public void subscribe() {

        dialog = new ProgressDialog(this);
        dialog.setMessage("در حال اتصال به سرویس گوگل فیت...");
        dialog.setCancelable(true);
        dialog.show();
        Fitness.getRecordingClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
                .subscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "Successfully subscribed!");
                            Toast.makeText(getApplicationContext(), "اتصال به گوگل فیت موفقیت آمیز بود", Toast.LENGTH_SHORT).show();
                            startRun = true;
                            start.setBackgroundResource(R.drawable.stop_button1);
                            pref = getApplicationContext().getSharedPreferences("MyPref_new", 0); // 0 - for private mode
                            SharedPreferences.Editor editor = pref.edit();
                            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            String sponserjson = "";
                            if ( sponser != null ){
                                sponserjson = gson.toJson(sponser);
                            }
                            if ( activity.campaigns.size() > 0 ) {
                                activity.campaigns.get(0).activities = null ;
                            }
                            // Saving the activity and sponsor here, together with isStepSubmitted
                            // false, lets onCreate restore the run if the screen is recreated.
                            editor.putString("activity", gson.toJson(activity));
                            editor.putString("sponser", sponserjson);
                            editor.putString("stepCount",String.valueOf(stepCount));
                            editor.putString("stepDistance",String.valueOf(distancefloat));
                            editor.putBoolean("isStepSubmitted", false);
                            isStepSubmitted = false;
                            Log.e(TAG, "isSubmitted in subscribe is ############################# :" + isStepSubmitted );
                            // A restored run already has a start time, and keeping it makes the
                            // Fit query keep counting from the original start instead of resetting
                            // to now.
                            if (startTimeEpoch == 0){
                                // java.time needs API 26, so older devices use threetenbp to get
                                // the same epoch seconds.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startTime = LocalDateTime.now().atZone(ZoneId.systemDefault());
                                    startTimeEpoch = startTime.toEpochSecond();
                                    editor.putLong("startTimeEpoch" , startTimeEpoch);
                                }else {
                                    startTime1 = org.threeten.bp.ZonedDateTime.ofInstant(Instant.now(), org.threeten.bp.ZoneId.systemDefault());
                                    startTimeEpoch = startTime1.toEpochSecond();
                                    editor.putLong("startTimeEpoch" , startTimeEpoch);
                                }

                            }
                            editor.commit();
                            editor.apply();

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Poll the Fit history every 5 seconds
                            handler = new Handler();
                            handler.postDelayed(runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // After an end or a failure sets startTimeEpoch to 0, the loop
                                    // keeps rescheduling itself but skips the Fit read.
                                    if (startTimeEpoch != 0 ){
                                        readDataTimeToTime1(startTimeEpoch);
                                    }
                                    handler.postDelayed(runnable , 5000);
                                }
                            } , 5000);
                        } else {
                            Log.w(TAG, "There was a problem subscribing.", task.getException());
                            Toast.makeText(getApplicationContext(), "اتصال به گوگل فیت موفقیت آمیز نبود", Toast.LENGTH_SHORT).show();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            startRun = false;
                            start.setBackgroundResource(R.drawable.play_button1);
                            stepCount = 0;
                            distancefloat = 0;
                            startTimeEpoch = 0;
                            step.setText("0 قدم ");
                            distance.setText("0.00");

                            AlertDialog.Builder builder = new AlertDialog.Builder(GoogleFitLogin.this);
                            builder.setTitle("امکان اتصال به گوگل فیت ایجاد نشد");
                            builder.setMessage("از وصل بودن به اینترنت و روشن بودن فیلترشکن برای دفه اول اتصال به گوگل فیت مطمئن شو. لطفا دوباره امتحان کن ");
                            builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    unsubsribeGoogleFitSubs();
                                    disconnectGoogleFit();
                                    finish();
                                }
                            });
                            Dialog dialog1 = builder.create();
                            // disable outside touch
                            dialog1.setCanceledOnTouchOutside(false);
                            dialog1.show();

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // onComplete already handles unsuccessful tasks, so a failure only needs
                    // logging here.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "subscribing Failed", e);
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        // A cancelled subscription leaves no recording behind: it is removed and
                        // Fit is disabled for the account.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        unsubsribeGoogleFitSubs();
                        disconnectGoogleFit();
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }



    /**
     * Reads steps and distance from the Fit history for the time from the start to now, as a
     * single bucket. The bucket width equals the elapsed seconds; for example a start at 1000 and
     * now at 1600 give one 600-second bucket holding the sums for the whole run. Results go to
     * dumpDataSet.
     */
    private void readDataTimeToTime(ZonedDateTime startTime ) {

        int time = 0;
        long ts = 0 ;
        long endTS = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ZonedDateTime endTime = LocalDateTime.now().atZone(ZoneId.systemDefault());
            // Elapsed whole seconds, narrowed to int for bucketByTime.
            time = (int) (endTime.toEpochSecond() - startTime.toEpochSecond());
            ts = startTime.toEpochSecond();
            endTS = endTime.toEpochSecond();
        }else{
            org.threeten.bp.ZonedDateTime endTime = org.threeten.bp.ZonedDateTime.ofInstant(Instant.now(), org.threeten.bp.ZoneId.systemDefault());
            time = (int) (endTime.toEpochSecond() - startTime1.toEpochSecond());
            ts = startTime1.toEpochSecond();
            endTS = endTime.toEpochSecond();
        }
        int finalTime = time;
        long StartTimeEpoch = ts;
        long EndTimeEpoch = endTS;
        Log.i(TAG, "Range Start: $startTime");
        Log.i(TAG, "Range End: $endTime");

        DataReadRequest readRequest =
                new DataReadRequest.Builder()
                        // The data request can specify multiple data types to return, effectively
                        // combining multiple data queries into one call.

                        .aggregate(DataType.TYPE_STEP_COUNT_DELTA,DataType.AGGREGATE_STEP_COUNT_DELTA)
                        .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)

                        // Analogous to a "Group By" in SQL, defines how data should be aggregated.
                        // bucketByTime allows for a time span, whereas bucketBySession would allow
                        // bucketing by "sessions", which would need to be defined in code.


                        .bucketByTime(finalTime , TimeUnit.SECONDS )
                        .setTimeRange(StartTimeEpoch, EndTimeEpoch, TimeUnit.SECONDS)
                        .build();

        Fitness.getHistoryClient(getApplicationContext(), GoogleSignIn.getAccountForExtension(getApplicationContext(), fitnessOptions))
                .readData(readRequest)
                .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                    @Override public void onSuccess(DataReadResponse dataReadResponse) {
                        for (int i = 0; i < dataReadResponse.getBuckets().size(); i++) {
                            for (int j = 0; j < dataReadResponse.getBuckets().get(i).getDataSets().size(); j++) {
                                dumpDataSet(dataReadResponse.getBuckets().get(i).getDataSets().get(j));
                            }
                        }
                    }
                });
    }

    /**
     * Same query as readDataTimeToTime, but it takes the start as epoch seconds, which is what the
     * saved startTimeEpoch holds. The polling loop calls this every 5 seconds, so each call
     * replaces the totals instead of adding to them.
     */
    private void readDataTimeToTime1(long startTime ) {

        int time = 0;
        long ts = 0 ;
        long endTS = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ZonedDateTime endTime = LocalDateTime.now().atZone(ZoneId.systemDefault());
            time = (int) (endTime.toEpochSecond() - startTime );
            ts = startTime;
            endTS = endTime.toEpochSecond();
        }else{
            org.threeten.bp.ZonedDateTime endTime = org.threeten.bp.ZonedDateTime.ofInstant(Instant.now(), org.threeten.bp.ZoneId.systemDefault());
            time = (int) (endTime.toEpochSecond() - startTime );
            ts = startTime;
            endTS = endTime.toEpochSecond();
        }
        int finalTime = time;
        long StartTimeEpoch = ts;
        long EndTimeEpoch = endTS;
        Log.i(TAG, "Range Start: $startTime");
        Log.i(TAG, "Range End: $endTime");

        DataReadRequest readRequest =
                new DataReadRequest.Builder()
                        // The data request can specify multiple data types to return, effectively
                        // combining multiple data queries into one call.

                        .aggregate(DataType.TYPE_STEP_COUNT_DELTA,DataType.AGGREGATE_STEP_COUNT_DELTA)
                        .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)

                        // Analogous to a "Group By" in SQL, defines how data should be aggregated.
                        // bucketByTime allows for a time span, whereas bucketBySession would allow
                        // bucketing by "sessions", which would need to be defined in code.


                        .bucketByTime(finalTime , TimeUnit.SECONDS )
                        .setTimeRange(StartTimeEpoch, EndTimeEpoch, TimeUnit.SECONDS)
                        .build();

        Fitness.getHistoryClient(getApplicationContext(), GoogleSignIn.getAccountForExtension(getApplicationContext(), fitnessOptions))
                .readData(readRequest)
                .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                    // Each bucket holds one data set for steps and one for distance; each is
                    // passed to dumpDataSet.
                    @Override public void onSuccess(DataReadResponse dataReadResponse) {
                        for (int i = 0; i < dataReadResponse.getBuckets().size(); i++) {
                            for (int j = 0; j < dataReadResponse.getBuckets().get(i).getDataSets().size(); j++) {
                                dumpDataSet(dataReadResponse.getBuckets().get(i).getDataSets().get(j));
                            }
                        }
                    }
                });
    }

    public void readDataInterval(){

    }

    /**
     * The aggregated data points carry TYPE_STEP_COUNT_DELTA or TYPE_DISTANCE_DELTA. Each one
     * overwrites stepCount or distancefloat, so the last point in the data set wins. After each
     * point the views are refreshed and, when an activity is loaded, the values are saved.
     */
    public void dumpDataSet(DataSet dataSet) {
        Log.i(TAG, "Data returned for Data type: ${dataSet.dataType.name}");
        for (int i = 0; i < dataSet.getDataPoints().size(); i++) {
            for (int j = 0; j < dataSet.getDataPoints().get(i).getDataType().getFields().size(); j++) {
                Log.i(TAG, "\tField value: " + dataSet.getDataPoints().get(i).getValue(dataSet.getDataPoints().get(i).getDataType().getFields().get(j)));
                if ( dataSet.getDataPoints().get(i).getDataType().equals(DataType.TYPE_STEP_COUNT_DELTA)) {
                    stepCount = dataSet.getDataPoints().get(i).getValue(Field.FIELD_STEPS).asInt();
                } else if ( dataSet.getDataPoints().get(i).getDataType().equals(DataType.TYPE_DISTANCE_DELTA)) {
                    distancefloat = dataSet.getDataPoints().get(i).getValue(Field.FIELD_DISTANCE).asFloat();
                }
            }
            // Distance is in meters; for example 1234.5 is shown as 1.23 km.
            step.setText(String.valueOf(stepCount) + " قدم ");
            distance.setText(String.valueOf(round(distancefloat/1000 , 2)));
            pref = getApplicationContext().getSharedPreferences("MyPref_new", 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            if ( activity != null ) {
                editor.putString("stepCount",String.valueOf(stepCount));
                editor.putString("stepDistance",String.valueOf(distancefloat));
                editor.putString("distance", String.valueOf(distancefloat));
                // Writing false on every poll keeps the run restorable if the screen is destroyed
                // before the user ends it.
                editor.putBoolean("isStepSubmitted", false);
                isStepSubmitted = false;
                Log.e(TAG, "isSubmitted in stepCounting is ############################# :" + isStepSubmitted );
                editor.commit();
                editor.apply();
            }
        }
    }

    public void startSensorApi(){
        DataSourcesRequest dataSourcesRequest = new DataSourcesRequest.Builder()
                .setDataTypes(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .setDataSourceTypes(DataSource.TYPE_RAW)
                .build();

        // Puts each sensor reading's step value straight into the step view, without adding to
        // stepCount.
        OnDataPointListener dpListener = new OnDataPointListener() {
            @Override
            public void onDataPoint(@NonNull DataPoint dataPoint) {
                step.setText(dataPoint.getValue(Field.FIELD_STEPS).asString());
            }

        };
        // Registers the listener for live step-count delta readings sampled once per minute.
        Fitness.getSensorsClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
                .add(
                        new SensorRequest.Builder()
                                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                                .setSamplingRate(1, TimeUnit.MINUTES)
                                .build(),
                        dpListener);
    }

    /**
     * Attaches a live sensor listener for the given source and type with a 3-second sampling rate.
     * Each reading replaces the step text, and the outcome of the registration is only logged.
     */
    private void registerFitnessDataListener(DataSource dataSource, DataType dataType) {
        OnDataPointListener listener = new OnDataPointListener() {
            @Override public void onDataPoint(@NonNull DataPoint dataPoint) {
                step.setText(dataPoint.getValue(Field.FIELD_STEPS).asString());
            }
        };

        Fitness.getSensorsClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
                .add(
                        new SensorRequest.Builder()
                                .setDataSource(dataSource)
                                .setDataType(dataType)
                                .setSamplingRate(3, TimeUnit.SECONDS)
                                .build(),
                        listener)
                .addOnCompleteListener(
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.i(TAG, "Listener registered!");
                                } else {
                                    Log.e(TAG, "Listener not registered.", task.getException());
                                }
                            }
                        });

    }
    @Override
    protected void onDestroy() {
        Log.d("activity: ", "onDestroy ()*******************************" + getIntent().hashCode());
        if ( handler != null ) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * Foreground service that measures distance from fused location updates. Each new fix is
     * compared with a reference point: tiny or implausible moves are dropped and the rest are
     * added to distance. Every stage is reported through a broadcast. It reads its interval,
     * threshold and activity from "MyPref" and saves a qualifying distance to "MyPref_new".
     */
    public static class calculateStepService extends Service {

        private static final String TAG =
                calculateStepService.class.getSimpleName();

        private static final double acceptedDistanceForDonate = 0.2 ;
        /**
         * Update interval in milliseconds, from "deltaTime" in "MyPref" with a default of 5000. It
         * is used for the location request and for scaling the jump threshold.
         */
        public  int DeltaTime = 0;
        /**
         * Largest accepted move per interval in meters, from "distanceTres" with a default of 100.
         */
        public  int TresholdDistance = 0;
        private GoogleApiClient mClient = null;
        public GoogleApiClient mGoogleApiClient;
        public int activityConfident ;
        SharedPreferences prefs;
        ActivityRecognitionClient activityRecognitionClient;
        public Handler checkStateHandler;
        Location loc1;
        Location loc2;
        Location initialLocation;
        double distanceShown1 ;
        float timeDiff;
        final static int TIME_DIFFERENCE_THRESHOLD = 5 * 1000 * 12;
        private FusedLocationProviderClient mFusedLocationClient;
        /**
         * Callback for changes in location.
         */
        private LocationCallback mLocationCallback;

        /**
         * The current location.
         */
        private Location mLocation;
        private Handler mServiceHandler;
        /**
         * Contains parameters used by {@link com.google.android.gms.location.FusedLocationProviderApi}.
         */
        private LocationRequest mLocationRequest;
        String state = "";
        String awarenessState = "";
        String location1 = "";
        String location2 = "";
        String timeDiff1 = "";
        String tresholdDis1 = "";
        String faseleha = "";
        String distanceShown = "0.0";
        double loc1lat = 0 ;
        double loc1long = 0 ;
        double loc2lat = 0 ;
        double loc2long = 0 ;

        /**
         * Tags each broadcast with the stage that sent it: 0 setup, 3 new fix received, 4 distance
         * accepted, 5 end of fix handling, 6 start command, 7 destroy.
         */
        int updateType = 0 ;

        private GoogleMap googleMap;
        /**
         * Accumulated distance of accepted moves in meters. It is reset only in onDestroy.
         */
        double distance = 0;
        double shortDistance = 0 ;
        ActivityItem activityItem;
        /**
         * While true, fixes without speed leave the distance unchanged and only move the reference
         * point.
         */
        public boolean isStill = true ;
        /**
         * Makes the first live fix the reference point, replacing whatever getLastLocation
         * supplied.
         */
        public boolean firstDistance = true ;



        public calculateStepService() {
            Log.d("service: ", "calculateStepService() service*******************************");
        }


        @Override
        public void onRebind(Intent intent) {
            Log.d("service: ", "onRebind service*******************************");
            super.onRebind(intent);
        }


        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.d("service: ", " onStartCommand service: intent: " + intent.toString() + " id:" + this.hashCode());
            if (intent == null) {
                stopSelf();
            }
            distanceShown1 = round(distance/1000 , 2);
            distanceShown = String.valueOf(distanceShown1);
            updateType = 6 ;
            updateUI();


            return START_NOT_STICKY;
        }


        @Override
        public IBinder onBind(Intent intent) {
            Log.d("service: ", "onBind service*******************************");
            return null;
        }

        /**
         * Puts the service in the foreground with an ongoing notification. Tapping it reopens
         * GoogleFitLogin with the activity, interval and threshold as extras. FLAG_UPDATE_CURRENT
         * replaces the extras of an existing pending intent with request code 0.
         */
        private void StartForground() {

            Log.d("service: ", "StartForground service*******************************");

            Intent notificationIntent = new Intent(this, GoogleFitLogin.class);
            if ( activityItem != null ){
                notificationIntent.putExtra("activity",activityItem);
            }
            notificationIntent.putExtra("deltaTime", DeltaTime);
            notificationIntent.putExtra("distanceTres", TresholdDistance);
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder notification;
            // Notification channels exist from API 26 and must be created before a notification is
            // posted on them.
            if (Build.VERSION.SDK_INT >= 26) {
                String CHANNEL_ID = "ID"; // The id of the channel.
                CharSequence name = "Name"; // The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationManager.createNotificationChannel(mChannel);
                notification = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());
            } else {
                notification = new NotificationCompat.Builder(getApplicationContext(), "my_channel_id_01");
            }
            final int NOTIFICATION_ID = 1337;
            startForeground(NOTIFICATION_ID,
                    notification.setSmallIcon(R.drawable.logo_final_heart_lighter)  // the status icon
                            .setContentTitle("تیکِ نیک")  // the label of the entry
                            .setContentText("در حال ثبت قدم...")  // the contents of the entry
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setOngoing(true)
                            .setContentIntent(pendingIntent)  // The intent to send when the entry is clicked
                            .build()); // the built notification


        }


        @Override
        public void onCreate() {

            Log.d("service: ", "onCreate service*******************************");
            prefs = getSharedPreferences("MyPref", 0); // 0 - for private mode
            DeltaTime = prefs.getInt("deltaTime", 5000);
            TresholdDistance = prefs.getInt("distanceTres", 100);

            String activityItemString = prefs.getString("activity", "");
            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            if (!activityItemString.equals("")) {
                activityItem = gson.fromJson(activityItemString, ActivityItem.class);
            }

            StartForground();
            setupGoogleLocationService();
            super.onCreate();
        }

        @Override
        public void onDestroy() {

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
            loc1lat = 0 ;
            loc1long = 0 ;
            loc2lat = 0 ;
            loc2long = 0 ;
            updateType = 7;

            updateUI();
            stopForeground(true);
            stopSelf();
            Log.d("service: ", "onDestroy() service**********************************");
            super.onDestroy();
        }


        /**
         * Sends a starting broadcast, then requests high-accuracy fixes every DeltaTime
         * milliseconds with no minimum displacement. The fastest interval is set equal to the
         * normal one so that fixes do not arrive faster than the threshold scaling expects.
         */
        public void setupGoogleLocationService() {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            state = "State: Start" ;
            updateType = 0 ;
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

            getLastLocation();
            requestLocationUpdates();
        }

        @SuppressWarnings("MissingPermission")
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
         * Looper.myLooper() is the main looper when this runs from onCreate, so the callbacks
         * arrive on the main thread.
         */
        public void requestLocationUpdates() {
            Log.i(TAG, "Requesting location updates");
            try {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                        mLocationCallback, Looper.myLooper());
            } catch (SecurityException unlikely) {
                Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
            }
        }

        /**
         * Removes location updates and stops the service.
         */
        public void removeLocationUpdates() {
            Log.i(TAG, "Removing location updates");
            try {
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                stopSelf();
            } catch (SecurityException unlikely) {
                Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
            }
        }

        /**
         * Handles one fix. It sets loc2 to the fix, makes sure loc1 exists, and measures the move
         * between them. A still fix only moves the reference point. A moving fix is accepted when
         * the move is within TresholdDistance times the elapsed intervals plus one, and accepted
         * moves are added to distance. Broadcasts go out with updateType 3, 4 when a move is
         * accepted, and always 5.
         */
        private void onNewLocation(Location location) {

            Log.d("service: ", "oneNewLocation service*******************************");

            if (location != null) {

                loc2 = location;
                if ( firstDistance ) {
                    loc1 = location;
                    firstDistance = false ;
                }


                if (loc1 == null) {
                    loc1 = loc2;
                }
                if (loc1 != null) {
                    location1 = "loc1: " + String.valueOf(loc1.getLatitude()) + "," + String.valueOf(loc1.getLongitude())
                            + "," + String.valueOf(loc1.getAccuracy()) + "," + String.valueOf(loc1.getTime()) + "," + String.valueOf(loc1.getSpeed());
                }
                if (loc2 != null) {
                    location2 = "loc2: " + String.valueOf(loc2.getLatitude()) + "," + String.valueOf(loc2.getLongitude())
                            + "," + String.valueOf(loc2.getAccuracy()) + "," + String.valueOf(loc2.getTime()) + "," + String.valueOf(loc2.getSpeed());
                }
                if (loc1 != null && loc2 != null) {
                    // Milliseconds between the reference fix and the new one, used to scale the
                    // threshold.
                    timeDiff = loc2.getTime() - loc1.getTime();
                }
                timeDiff1 = "ekhtelafe Zamani: " + String.valueOf(timeDiff) + " deltaTime:" + DeltaTime + " Distreshold" + TresholdDistance;
                loc2lat = loc2.getLatitude();
                loc2long = loc2.getLongitude();



                updateType = 3 ;
                updateUI();

                shortDistance = loc1.distanceTo(loc2);

                // While still and not moving, the new point only replaces the reference point
                if ( isStill && ( !loc2.hasSpeed() || !(loc2.getSpeed() > 0.001) ) ) {
                    state = "State: Sabet1";

                    loc1 = loc2;
                } else {

                    // The accepted jump grows with the number of elapsed update intervals
                    int thresh = (((int) (timeDiff / DeltaTime))) + 1;
                    // With DeltaTime 5000 and timeDiff 12000, 12000/5000 is 2.4, cast to 2, plus 1
                    // gives 3, so a TresholdDistance of 100 accepts moves of up to 300 meters.
                    int trehshold = TresholdDistance * thresh;
                    tresholdDis1 = "fasele trehshold: " + String.valueOf(trehshold);

                    // distanceTo never returns a negative value, so in practice a fix is rejected
                    // only when the move is larger than the scaled threshold.
                    if ( ( shortDistance < 0 || shortDistance > trehshold ) ) {
                        state = "State: Paresh";

                    } else {

                        // Only accepted moves add to the total; loc1 and loc2 coordinates are
                        // saved for the updateType 4 broadcast.
                        distance = distance + shortDistance;
                        loc1lat = loc1.getLatitude();
                        loc1long = loc1.getLongitude();
                        loc2lat = loc2.getLatitude();
                        loc2long = loc2.getLongitude();


                        updateType = 4 ;
                        prefs = getApplicationContext().getSharedPreferences("MyPref_new", 0); // 0 - for private mode
                        SharedPreferences.Editor editor = prefs.edit();
                        if ( activityItem != null ) {
                            // ActivityUnitBaseOnStdUnit is compared with a distance in meters
                            // here, as it is when the screen ends a run. The end-of-run dialog
                            // divides it by 1000 to show kilometres. The distance is stored only
                            // once it reaches that minimum.
                            if ( distance >= activityItem.ActivityUnitBaseOnStdUnit ){
                                editor.putString("distance", String.valueOf(distance));
                                editor.putBoolean("isStepSubmitted", false);
                                editor.commit();
                                editor.apply();
                            }

                        }
                        updateUI();
                        // The state is set after the updateUI call above, so that broadcast still
                        // carries the previous state. The new state goes out with the updateType 5
                        // broadcast below.
                        state = "State: Darje Fasele";


                    }
                    // The reference point moves to the new fix after a rejected jump too, so the
                    // next move is measured from where the jump landed.
                    loc1 = loc2;
                }


                faseleha = "fasele: " + String.valueOf(shortDistance) + "  fasele az ebteda: " + String.valueOf(distance) + "speed:" +
                        String.valueOf(loc2.getSpeed()+ " accuracy: " + String.valueOf(loc2.getAccuracy()));


                // Floors to two decimals of a kilometre; for example 1567.8 meters gives 1.56.
                distanceShown1 = round(distance/1000 , 2);
                distanceShown = String.valueOf(distanceShown1);
                Log.d("service: ", distanceShown);

                updateType = 5 ;
                updateUI();


            }
        }


        /**
         * Sends every reading as an intent with action "test", limited by setPackage to this app's
         * own receivers. Each call carries the full current state, and updateType tells receivers
         * which stage sent it.
         */
        public void updateUI() {
            Intent intent = new Intent("test");
            intent.setPackage(getPackageName());

            intent.putExtra("state", state);
            intent.putExtra("activityConfident", activityConfident);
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

            getApplicationContext().sendBroadcast(intent);

        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {

            System.out.println("onTaskRemoved");
            Log.d("service: ", "onTaskRemoved service*******************************");

            prefs = getApplicationContext().getSharedPreferences("MyPref_new", 0); // 0 - for private mode
            SharedPreferences.Editor editor = prefs.edit();
            if ( activityItem != null ) {
                editor.putString("distance", String.valueOf(distance));
                editor.putBoolean("isStepSubmitted", false);
                editor.commit();
                editor.apply();
            }
            updateUI();

            super.onTaskRemoved(rootIntent);
        }


    }

}
