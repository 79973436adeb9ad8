/*
 * Drives the walking, running and cycling flow under Robolectric against the backend held in
 * AppTest's `backend` field, and checks the rows and scores it stores. Each test starts from
 * Activtiy_Sport_Detail built with an ActivityItem read from the backend's tables, or from a
 * tracker built directly, and follows the started intents into a GPS tracker with its location
 * service, or a Google Fit tracker, and then into ShareRunDonation. The helpers share the main
 * looper: each tap, fix and stop idles it, so work the app posts runs before the next assertion.
 * `waitFor` polls for work done off the main thread. GPS fixes are fed through the shadow
 * LocationManager with a clock in `fixTime`, and Fit points are inserted through the history
 * client.
 */
package com.android.app.tikenik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.app.tikenik.Activities.Activtiy_Sport_Detail;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.RunActivities.GoogleFitLogin;
import com.android.app.tikenik.RunActivities.GoogleFitLoginBike;
import com.android.app.tikenik.RunActivities.RunConfg;
import com.android.app.tikenik.RunActivities.ShareRunDonation;
import com.android.app.tikenik.RunActivities.StravaLoginOk;
import com.android.app.tikenik.RunActivities.ToRunIntro;
import com.android.app.tikenik.RunActivities.ToRunIntro1;
import com.android.app.tikenik.RunActivities.ToRunIntro2;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tikenik.server.Backend;

/** Walking, running and cycling: from the activity page to the GPS or Google Fit tracker, the result, Strava. */
public class SportTest extends AppTest {
    /**
     * Maps the backend's JSON onto the app's models (ActivityItem, Campaign). It also writes
     * models back as the JSON the app keeps in its preferences, as the pending-run test does.
     */
    static final Gson GSON = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Epoch milliseconds of the last simulated fix. Each fix adds its own seconds, so fix times
     * only rise, and the fixed starting value keeps runs repeatable.
     */
    long fixTime = 1_700_000_000_000L;

    /**
     * Writes the MyPref keys the app reads for a signed-in user, filled from backend user 1. It
     * also grants the location and activity-recognition permissions through the shadow
     * application.
     */
    void logIn() {
        JsonObject user = backend.find("users", "userId", "1");
        // commit rather than apply, so the values are on disk before the next screen reads them.
        app.getSharedPreferences("MyPref", 0).edit().putBoolean("isLoggedIn", true)
                .putString("userString", backend.userView(user).toString())
                .putString("userTokken", user.get("UserTokken").getAsString()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
    }

    /**
     * backend.activityItem shapes the stored row the way the app receives it, and Gson turns that
     * into the model passed as the "activity" extra.
     */
    ActivityItem item(String id) {
        return GSON.fromJson(backend.activityItem(backend.find("activities", "ActivityId", id)), ActivityItem.class);
    }

    static void tap(View v) {
        v.performClick();
        // The 10 ms idle runs the click's posted work, including short delays, before the caller
        // looks for a started screen or dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Polls because the page may start its next screen only after a backend reply. The one-element
     * array lets the lambda hand back the intent it found.
     */
    static Intent next(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static AlertDialog alert() throws InterruptedException {
        // Waits for an AlertDialog that is actually showing, since an earlier dialog may still be
        // the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the activity page's start; answers the page. */
    Activtiy_Sport_Detail start(String activityId) {
        // The page reads the activity from the "activity" extra. Start is the tikRl view.
        Intent intent = new Intent(app, Activtiy_Sport_Detail.class).putExtra("activity", item(activityId));
        Activtiy_Sport_Detail page = Robolectric.buildActivity(Activtiy_Sport_Detail.class, intent).setup().get();
        tap(page.findViewById(R.id.tikRl));
        return page;
    }

    /** Walking or running: the way of measuring chosen in SelectKmFeatureDialog opens its tracker. */
    Intent choose(String activityId, int way) throws InterruptedException {
        Activtiy_Sport_Detail page = start(activityId);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(way) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(way));
        return next(page);
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void aGuestIsAskedToLogInAndAUserChoosesHowToMeasureAWalkOrRunWhileARideGoesToTheGpsTracker() throws Exception {
        // Before logIn the preferences hold no signed-in user, so start sends the guest to
        // MainActivity's profile tab and finishes the page.
        Activtiy_Sport_Detail guest = start("8");
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), screen(login));
        assertEquals(R.id.navigation_profile, login.getIntExtra("tab", 0));
        assertTrue(guest.isFinishing());

        logIn();
        // A GPS walk (activity 8) gets a 5000 ms interval and a 10 m threshold. A GPS run (9) gets
        // a 30 m threshold.
        Intent walk = choose("8", R.id.selectKmGps);
        assertEquals(ToRunIntro2.class.getName(), screen(walk));
        assertEquals(5000, walk.getIntExtra("deltaTime", 0));
        assertEquals(10, walk.getIntExtra("distanceTres", 0));
        assertEquals("8", ((ActivityItem) walk.getSerializableExtra("activity")).ActivityId);
        Intent run = choose("9", R.id.selectKmGoogleFit);
        assertEquals(GoogleFitLogin.class.getName(), screen(run));
        assertEquals("9", ((ActivityItem) run.getSerializableExtra("activity")).ActivityId);
        assertEquals(30, choose("9", R.id.selectKmGps).getIntExtra("distanceTres", 0));
        // A ride (10) opens no chooser: start goes straight to ToRunIntro2 with a 100 m threshold.
        Intent ride = next(start("10"));
        assertEquals(ToRunIntro2.class.getName(), screen(ride));
        assertEquals(100, ride.getIntExtra("distanceTres", 0));
    }

    @Test
    public void aWalkBeyondTheUsersDailyCapIsRefusedWithTheReason() throws Exception {
        logIn();
        // Copying result row 2 leaves the seeded row untouched. Both copies are stamped with the
        // current time, so with them the user has reached the walk's daily cap.
        JsonObject done = backend.find("results", "Id", "2").deepCopy();
        done.addProperty("CheckInDateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        backend.table("results").add(done);
        backend.table("results").add(done.deepCopy());
        Activtiy_Sport_Detail page = start("8");
        assertTrue(((TextView) alert().findViewById(android.R.id.message)).getText().toString().contains("سقف مجاز این فعالیت"));
        // The refusal starts no tracker.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    /** The result screen the tracker opened, once it has submitted the run. */
    ShareRunDonation submitted(Intent result) throws InterruptedException {
        // Building ShareRunDonation from the tracker's intent sends the run. The wait ends only on
        // the success title, so a failed send times out in waitFor.
        assertEquals(ShareRunDonation.class.getName(), screen(result));
        ShareRunDonation share = Robolectric.buildActivity(ShareRunDonation.class, result).setup().get();
        waitFor(() -> ((TextView) share.findViewById(R.id.shareTitle)).getText().toString().equals("ثبت فعالیت شما با موفقیت انجام شد."));
        return share;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- GPS

    ServiceController<ToRunIntro2.calculateLocationService> track(ToRunIntro2 tracker) throws InterruptedException {
        return track(tracker, ToRunIntro2.calculateLocationService.class);
    }

    <S extends Service> ServiceController<S> track(Activity tracker, Class<S> type) throws InterruptedException {
        // start1 both starts and stops a run. The positive button confirms a start, and the idle
        // lets the activity start its service. Robolectric does not create started services, so
        // the service is built from that intent and given onStartCommand by hand.
        tap(tracker.findViewById(R.id.start1));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(type, service).create().startCommand(0, 1);
    }

    /** Five seconds on, a GPS fix at this latitude (speed 0 = none). */
    Location fix(double latitude, float speed) {
        return fix(latitude, speed, 5);
    }

    Location fix(double latitude, float speed, int seconds) {
        // Idling first moves the shadow clock by the same seconds, so elapsedRealtimeNanos and any
        // time checks in the service see the gap between fixes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        fixTime += seconds * 1000L;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        // Only latitude changes: 0.0001 degrees is about 11.1 m, so 0.0015 degrees is about 167 m.
        l.setLongitude(51.39);
        l.setAccuracy(5);
        l.setTime(fixTime);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Speed 0 leaves the speed unset, so hasSpeed() is false for that fix.
        if (speed > 0)
            l.setSpeed(speed);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }

    /** Ends the run with the stop dialog's "end". */
    static void stop(Activity tracker) throws InterruptedException {
        tap(tracker.findViewById(R.id.start1));
        // The negative button is "end".
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    double score() {
        // User 1's FinalScoreValue in the userScores table.
        return backend.find("userScores", "UserId", "1").get("FinalScoreValue").getAsDouble();
    }

    @Test
    public void aRideTrackedByGpsReachesTheGoalAndIsSubmittedAsTheUsersResult() throws Exception {
        logIn();
        ToRunIntro2 tracker = Robolectric.buildActivity(ToRunIntro2.class, next(start("10"))).setup().get();
        ServiceController<ToRunIntro2.calculateLocationService> service = track(tracker);
        // The first fix, with no speed, only anchors the track.
        Location last = fix(35.7000, 0);
        double metres = 0;
        for (int i = 1; i <= 7; i++) {
            // Seven steps of 0.0015 degrees at 8 m/s give about 7 × 167 ≈ 1167 m.
            Location l = fix(35.7000 + i * 0.0015, 8);
            metres += last.distanceTo(l);
            last = l;
        }
        // The screen shows kilometres floored to two decimals: for example 1167 m gives
        // floor(116.7) / 100 = "1.16".
        assertEquals(String.valueOf(Math.floor(metres / 1000 * 100) / 100), text(tracker, R.id.distance));
        stop(tracker);
        Intent result = next(tracker);
        // The service is destroyed before the result screen submits, so no further fixes can reach
        // it.
        service.destroy();
        double before = score();
        submitted(result);
        assertEquals(metres, backend.rows("results", "ActivityId", "10").get(0).get("ActivityAmountDoneOnBase").getAsDouble(), 0.01);
        // The score rises by round(8 × km): for example 8 × 1.167 = 9.3, which gives 9.
        assertEquals(before + Math.round(8 * metres / 1000), score(), 0);
    }

    @Test
    public void theOlderGpsScreenTracksARideToTheGoalAndTheRunIsSubmittedAndShared() throws Exception {
        logIn();
        // ToRunIntro1 takes the same extras that start gives ToRunIntro2, so it is built with them
        // directly.
        Intent intent = new Intent(app, ToRunIntro1.class).putExtra("activity", item("10")).putExtra("deltaTime", 5000).putExtra("distanceTres", 100);
        ToRunIntro1 tracker = Robolectric.buildActivity(ToRunIntro1.class, intent).setup().get();
        ServiceController<ToRunIntro1.calculateLocationService> service = track(tracker, ToRunIntro1.calculateLocationService.class);
        Location last = fix(35.7000, 0);
        double metres = 0;
        for (int i = 1; i <= 7; i++) {
            Location l = fix(35.7000 + i * 0.0015, 8);
            metres += last.distanceTo(l);
            last = l;
        }
        stop(tracker);
        Intent result = next(tracker);
        service.destroy();
        ShareRunDonation share = submitted(result);
        assertEquals(metres, backend.rows("results", "ActivityId", "10").get(0).get("ActivityAmountDoneOnBase").getAsDouble(), 0.01);
        tap(share.findViewById(R.id.shareButton));
        // shareButton starts a chooser, and the share intent is carried in its EXTRA_INTENT.
        Intent send = next(share).getParcelableExtra(Intent.EXTRA_INTENT);
        // The text carries the floored distance, about 1167 m giving 1.16.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("من برای حمایت از هوای پاک تهران 1.16 کیلومتر دوچرخه سواری کردم."));
    }

    @Test
    public void gpsStandingStillAddsNothingAJumpIsDroppedAndAWalkStoppedBelowTheGoalIsNotSubmitted() throws Exception {
        logIn();
        ToRunIntro2 tracker = Robolectric.buildActivity(ToRunIntro2.class, choose("8", R.id.selectKmGps)).setup().get();
        ServiceController<ToRunIntro2.calculateLocationService> service = track(tracker);
        Location anchor = fix(35.7000, 0);
        // About 3.3 m from the anchor, with no speed set.
        Location still = fix(35.70003, 0);
        // About 11 m on, at 1.2 m/s. This is the first leg the tracker counts.
        Location step = fix(35.70013, 1.2f);
        double metres = still.distanceTo(step);
        // About 130 m within five seconds. The test expects this leg to be dropped.
        Location jump = fix(35.7013, 1.2f);
        // Fifteen seconds later and about 36 m on, so this leg counts again.
        Location late = fix(35.70162, 1.2f, 15);
        metres += jump.distanceTo(late);
        assertTrue(anchor.distanceTo(still) > 0 && step.distanceTo(jump) > 100 && jump.distanceTo(late) > 20);
        // The debug text prints the running sum as a double. The expected value adds the same two
        // legs in the same order, so the digits match exactly.
        assertTrue(text(tracker, R.id.textView).contains("fasele az ebteda: " + metres + "speed"));
        int results = backend.table("results").size();
        stop(tracker);
        // Stopped below the walk's goal, the tracker returns to MainActivity, stores no result and
        // leaves no pending "distance" in MyPref.
        assertEquals(MainActivity.class.getName(), screen(next(tracker)));
        service.destroy();
        assertEquals(results, backend.table("results").size());
        assertEquals("", app.getSharedPreferences("MyPref", 0).getString("distance", ""));
    }

    // ---- Google Fit

    void record(long startSeconds, DataType type, Field field, float value) {
        // One raw point per call, with start and end both at startSeconds. Steps are an int field
        // in Fit, so the count is cast, while distance stays a float.
        DataSource source = new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_RAW).build();
        DataPoint.Builder point = DataPoint.builder(source).setTimeInterval(startSeconds, startSeconds, TimeUnit.SECONDS);
        if (field == Field.FIELD_STEPS)
            point.setField(field, (int) value);
        else
            point.setField(field, value);
        Fitness.getHistoryClient(app, GoogleSignIn.getLastSignedInAccount(app)).insertData(DataSet.builder(source).add(point.build()).build());
    }

    /** Starts a Google Fit tracker, records steps (if any) and metres in Fit, and lets it read them. */
    void countWithFit(Activity tracker, String prefs, int steps, float metres) throws InterruptedException {
        // a run reads Fit from the second it starts: start in a later second than the points recorded before
        long second = System.currentTimeMillis() / 1000;
        // Busy-waits into the next wall-clock second.
        while (System.currentTimeMillis() / 1000 == second)
            Thread.sleep(20);
        tap(tracker.findViewById(R.id.start1));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each tracker keeps its run state in its own preferences: the walk uses MyPref_new and
        // the bike uses MyPref. Points are stamped with the run's start second so they fall inside
        // the window it reads.
        long start = app.getSharedPreferences(prefs, 0).getLong("startTimeEpoch", 0);
        assertTrue(start > 0);
        if (steps > 0)
            record(start, DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, steps);
        record(start, DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, metres);
        // Five seconds of idling let the tracker's scheduled read pick up the points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void googleFitCountsAWalksStepsAndDistanceAndARidesDistanceAndTheRunsAreSubmitted() throws Exception {
        logIn();
        GoogleFitLogin walk = Robolectric.buildActivity(GoogleFitLogin.class, choose("8", R.id.selectKmGoogleFit)).setup().get();
        countWithFit(walk, "MyPref_new", 1850, 1234.5f);
        // 1234.5 m is shown as "1.23". The step label ends with a space that the share screen's
        // detail drops.
        assertEquals("1850 قدم ", text(walk, R.id.step));
        assertEquals("1.23", text(walk, R.id.distance));
        stop(walk);
        ShareRunDonation share = submitted(next(walk));
        assertEquals("1850 قدم", text(share, R.id.shareDetail));
        // Index 1: the new walk follows the row already stored for activity 8.
        assertEquals(1234.5, backend.rows("results", "ActivityId", "8").get(1).get("ActivityAmountDoneOnBase").getAsDouble(), 0.01);
        assertTrue(app.getSharedPreferences("MyPref_new", 0).getBoolean("isStepSubmitted", false));

        double before = score();
        Intent rideIntent = new Intent(app, GoogleFitLoginBike.class).putExtra("activity", item("10"));
        GoogleFitLoginBike ride = Robolectric.buildActivity(GoogleFitLoginBike.class, rideIntent).setup().get();
        countWithFit(ride, "MyPref", 0, 2650);
        assertEquals("2.65", text(ride, R.id.distance));
        stop(ride);
        submitted(next(ride));
        assertEquals(2650, backend.rows("results", "ActivityId", "10").get(0).get("ActivityAmountDoneOnBase").getAsDouble(), 0.01);
        // 2650 m gives round(8 × 2.65) = round(21.2) = 21 points.
        assertEquals(before + Math.round(8 * 2.65), score(), 0);
    }

    @Test
    public void aGoogleFitWalkLeftRunningResumesAndStoppedBelowTheGoalIsNotSubmitted() throws Exception {
        logIn();
        Intent intent = choose("8", R.id.selectKmGoogleFit);
        GoogleFitLogin walk = Robolectric.buildActivity(GoogleFitLogin.class, intent).setup().get();
        countWithFit(walk, "MyPref_new", 600, 460);
        // A second screen built from the same intent resumes from the state left in MyPref_new and
        // shows the steps and distance already counted.
        GoogleFitLogin again = Robolectric.buildActivity(GoogleFitLogin.class, intent).setup().get();
        assertEquals("600 قدم ", text(again, R.id.step));
        assertEquals("0.46", text(again, R.id.distance));
        int results = backend.table("results").size();
        stop(again);
        assertEquals(MainActivity.class.getName(), screen(next(again)));
        assertEquals(results, backend.table("results").size());
        // isStepSubmitted is true even though nothing was stored.
        assertTrue(app.getSharedPreferences("MyPref_new", 0).getBoolean("isStepSubmitted", false));
    }

    // ---- the result screen

    @Test
    public void aRunThatCouldNotBeSentStaysPendingUntilTheRetryIsSentAndAnotherTrackersPendingRunIsLeft() throws Exception {
        logIn();
        // A pending walk is left in the Fit walker's preferences. It must still be there, unsent,
        // at the end of the test.
        app.getSharedPreferences("MyPref_new", 0).edit().putString("activity", GSON.toJson(item("8")))
                .putString("distance", "1075.5").putBoolean("isStepSubmitted", false).commit();
        int walks = backend.rows("results", "ActivityId", "8").size();
        ActivityItem run = item("9");
        // A pending run 9, with its first sponsor, is left where ShareRunDonation reads, marked
        // not submitted.
        app.getSharedPreferences("MyPref", 0).edit().putString("activity", GSON.toJson(run))
                .putString("sponser", GSON.toJson(run.sponsers.get(0))).putString("distance", "1500.25")
                .putBoolean("isSubmitted", false).commit();
        backend.stop();
        // Built with no intent, the screen submits from MyPref.
        ShareRunDonation share = Robolectric.buildActivity(ShareRunDonation.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor(() -> text(share, R.id.shareTitle).equals("خطا در ثبت فعالیت"));
        assertEquals(View.VISIBLE, share.findViewById(R.id.shareRetry).getVisibility());
        // The failed send leaves isSubmitted false, so the run stays pending.
        assertTrue(!app.getSharedPreferences("MyPref", 0).getBoolean("isSubmitted", true));

        // Backend.start returns a new server, so the field is replaced for the helpers that
        // follow.
        backend = Backend.start();
        tap(share.findViewById(R.id.shareRetry));
        waitFor(() -> text(share, R.id.shareTitle).equals("ثبت فعالیت شما با موفقیت انجام شد."));
        assertEquals(1500.25, backend.rows("results", "ActivityId", "9").get(0).get("ActivityAmountDoneOnBase").getAsDouble(), 0.001);
        assertTrue(app.getSharedPreferences("MyPref", 0).getBoolean("isSubmitted", false));
        // The retry sent only MyPref's run: the walk in MyPref_new added no row for activity 8.
        assertEquals(walks, backend.rows("results", "ActivityId", "8").size());
        Activity nothing = Robolectric.buildActivity(ShareRunDonation.class).setup().get();
        // With MyPref's run marked submitted, a fresh result screen finds nothing to send.
        assertEquals("فعالیتی برای ثبت وجود ندارد.", text(nothing, R.id.shareTitle));
    }

    // ---- the developer's settings and the first GPS screen

    @Test
    public void runSettingsOpenTheTrackerWithThemAndTheFirstGpsScreenMeasuresOnItsOwn() throws Exception {
        Intent settings = new Intent(app, RunConfg.class).putExtra("campaign", GSON.fromJson(backend.find("campaigns", "Id", "1"), Campaign.class));
        // RunConfg's time, dis and provider fields are typed in before ok. The first two come back
        // as ToRunIntro1's deltaTime and distanceTres extras.
        RunConfg config = Robolectric.buildActivity(RunConfg.class, settings).setup().get();
        ((TextView) config.findViewById(R.id.time)).setText("4000");
        ((TextView) config.findViewById(R.id.dis)).setText("25");
        ((TextView) config.findViewById(R.id.provider)).setText("2");
        tap(config.findViewById(R.id.ok));
        Intent tracker = next(config);
        assertEquals(ToRunIntro1.class.getName(), screen(tracker));
        assertEquals(4000, tracker.getIntExtra("deltaTime", 0));
        assertEquals(25, tracker.getIntExtra("distanceTres", 0));

        logIn();
        ToRunIntro first = Robolectric.buildActivity(ToRunIntro.class).setup().get();
        // ToRunIntro needs no confirmation or separate service: one tap starts measuring.
        tap(first.findViewById(R.id.start1));
        Location a = fix(35.7000, 8);
        Location b = fix(35.70024, 8);
        // The two fixes are 0.00024 degrees, about 26.7 m, apart. 0.0267 km is shown as "0.03", so
        // this screen rounds where ToRunIntro2 floors.
        assertEquals("0.03", text(first, R.id.distance));
        assertTrue(a.distanceTo(b) > 25 && a.distanceTo(b) < 30);
        stop(first);
        // This screen hands ShareRunDonation nothing to submit.
        assertEquals("فعالیتی برای ثبت وجود ندارد.", text(Robolectric.buildActivity(ShareRunDonation.class, next(first)).setup().get(), R.id.shareTitle));
    }

    // ---- Strava

    @Test
    public void connectingStravaExchangesTheRedirectsCodeForATokenAndReadsTheAthletesRecentActivities() throws Exception {
        // A redirect carrying error=access_denied only shows the refusal toast.
        Intent denied = new Intent(Intent.ACTION_VIEW, Uri.parse("myscheme://strava?state=&error=access_denied"));
        Robolectric.buildActivity(StravaLoginOk.class, denied).setup();
        assertEquals("دسترسی توسط کاربر تایید نشد.", ShadowToast.getTextOfLatestToast());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myscheme://strava?state=&code=5d1c0a7e93b24f68&scope=read,activity:read"));
        assertEquals(StravaLoginOk.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        StravaLoginOk strava = Robolectric.buildActivity(StravaLoginOk.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // responseAnswer2 holds the token exchange and responseAnswer3 the activity list that
        // follows it, so waiting on the last one covers both.
        waitFor(() -> strava.responseAnswer3 != null);
        assertEquals(backend.table("stravaTokens").get(0).getAsJsonObject().get("access_token").getAsString(),
                ((Map<?, ?>) strava.responseAnswer2.AnswerData).get("access_token"));
        List<?> activities = (List<?>) strava.responseAnswer3.AnswerData;
        assertEquals(5, activities.size());
        assertEquals("پیاده‌روی تا بازار", ((Map<?, ?>) activities.get(0)).get("name"));
        // The backend deletes a code once it has been exchanged.
        assertEquals(null, backend.find("stravaCodes", "code", "5d1c0a7e93b24f68"));
        StravaLoginOk reused = Robolectric.buildActivity(StravaLoginOk.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor(() -> reused.responseAnswer2 != null);
        // Exchanging the same code again fails, and the failure is kept as the answer's
        // AnswerData.
        assertTrue(reused.responseAnswer2.AnswerData instanceof Exception);
    }
}
