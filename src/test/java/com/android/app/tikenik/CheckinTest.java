/*
 * Drives the check-in screens under Robolectric against the in-process backend, checking both what
 * the user sees (toasts, dialogs, started screens) and the rows the backend stores. Most tests
 * start with logIn, which writes the session prefs before any screen is built, because the screens
 * read the session only when they are built. checkInFromPurchaseHistory and openFirstOffer wait on
 * the main looper until server data has filled their lists before tapping rows. scan hands a
 * decoded result straight to the scanner and advances the looper so the scanner's delayed step
 * runs. Rules the UI cannot reach are tested by calling the server's userCheckin path over HTTP.
 * The map test reads marker titles from the map fragment by reflection.
 */
package com.android.app.tikenik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CheckInActivities.CheckInList;
import com.android.app.tikenik.CheckInActivities.CheckInListItemDetail;
import com.android.app.tikenik.CheckInActivities.ScannerView;
import com.android.app.tikenik.CheckInActivities.ShareCheckInDonation;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import tikenik.server.Backend;

/** Check-ins at businesses: for a purchase (by place), by scanning an offer's code, and the offers' map. */
public class CheckinTest extends AppTest {

    /**
     * Stores what the log-in screen would store: the logged-in flag, the user's view serialized
     * with the backend's Gson, and the user's token. apply updates the in-memory prefs at once, so
     * screens built after this call already see the session.
     */
    private void logIn(String userId) {
        JsonObject user = backend.find("users", "userId", userId);
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putBoolean("isLoggedIn", true).putString("userString", Backend.GSON.toJson(backend.userView(user)))
                .putString("userTokken", user.get("UserTokken").getAsString()).apply();
    }

    /**
     * The shadow of the app's LocationManager, used both to enable providers and to push GPS
     * fixes.
     */
    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** The user's phone is at this place (the GPS fix the map's my-location layer reads). */
    private static void standAt(double lat, double lng) {
        // A later call replaces the user's position for the next tap, which the first test uses to
        // try from far away and then from near.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        locations().simulateLocation(here);
    }

    /**
     * Takes the next started intent off the shadow's queue, so a second call sees the start after
     * it. The test fails unless that intent targets the expected class.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads an AlertDialog's message through the platform message id.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds the URL from the same resource string the app uses as its server address, so the call
     * reaches the in-process backend. The body is parsed as one JSON object, and
     * try-with-resources closes the response.
     */
    private JsonObject call(String path) throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.myServerAddressForServiceCall) + path;
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The purchase history's active tab: taps the check-in of its first purchase and opens the check-in screen. */
    private Activity_Checkin checkInFromPurchaseHistory() throws Exception {
        Activity_SabegheKharid history = Robolectric.buildActivity(Activity_SabegheKharid.class).setup().get();
        // One-element array: the lambda can set its slot, since a local captured by a lambda must
        // be effectively final.
        ListView[] list = new ListView[1];
        // The list view alone is not enough, because rows appear only once the history has loaded
        // from the server; waiting for at least one child makes getChildAt(0) below non-null.
        waitFor(() -> (list[0] = history.findViewById(R.id.listView_sabeghekharid)) != null && list[0].getChildCount() > 0);
        list[0].getChildAt(0).findViewById(R.id.checkin).performClick();
        // Permissions and enabled providers are set before the check-in screen is built from the
        // tap's intent, so location is already available when that screen sets itself up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return Robolectric.buildActivity(Activity_Checkin.class, next(history, Activity_Checkin.class)).setup().get();
    }

    @Test
    public void aPurchaseIsCheckedInAtItsBusinessWithRankAndCommentButNotFromFarAway() throws Exception {
        logIn("1");
        Activity_Checkin checkin = checkInFromPurchaseHistory();
        ((RatingBar) checkin.findViewById(R.id.ratingBar)).setRating(4);
        ((TextView) checkin.findViewById(R.id.commentDesc)).setText("تمیز و سریع/عالی");

        // A fix away from the business: the tap is refused with the move-closer toast and the
        // checkins table stays empty.
        standAt(35.70, 51.39);
        checkin.findViewById(R.id.tikenik).performClick();
        assertEquals("لطفا به محل کسب وکار نزدیک تر شوید.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.table("checkins").isEmpty());

        // A fix near the business: the check-in succeeds and stores rank 4, the comment and
        // transaction 1, and it marks that transaction as checked in.
        standAt(35.7578, 51.4103);
        checkin.findViewById(R.id.tikenik).performClick();
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("تیکِ نیک با موفقیت انجام شد.", message(done));
        JsonObject stored = backend.table("checkins").get(0).getAsJsonObject();
        assertEquals(4, stored.get("Rank").getAsInt());
        assertEquals("تمیز و سریع/عالی", stored.get("Comment").getAsString());
        assertEquals(1, stored.get("TransactionId").getAsInt());
        assertTrue(backend.find("transactions", "TransactionId", "1").get("isCheckedIn").getAsBoolean());
        // The success dialog's positive button leads on to MainActivity once the looper has run.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(checkin, MainActivity.class);
    }

    @Test
    public void aPurchaseNeedsARankAndIsCheckedInOnceByItsBuyerAtItsBusiness() throws Exception {
        logIn("1");
        Activity_Checkin checkin = checkInFromPurchaseHistory();
        // Near enough, but the rating bar was never set, so the screen stops at the toast that
        // asks for a rank.
        standAt(35.7575, 51.41);
        checkin.findViewById(R.id.tikenik).performClick();
        assertEquals("به کسب وکار امتیاز دهید.", ShadowToast.getTextOfLatestToast());

        // Path segments after userCheckin are token/transaction/latitude/longitude/rank/comment.
        // Each of the next four calls differs from the accepted call below: another token, a
        // 0.0/0.0 position, rank 6, and another token with transaction 2. Every one returns
        // AnswerResult 15 and stores nothing.
        String me = "tk-7f3a9c21e5b84d06", at = "/35.7575/51.41/";
        assertEquals(15, call("userCheckin/tk-c4d90e3f61a27b58/1" + at + "5/x").get("AnswerResult").getAsInt());
        assertEquals(15, call("userCheckin/" + me + "/1/0.0/0.0/5/x").get("AnswerResult").getAsInt());
        assertEquals(15, call("userCheckin/" + me + "/1" + at + "6/x").get("AnswerResult").getAsInt());
        assertEquals(15, call("userCheckin/tk-c4d90e3f61a27b58/2" + at + "5/x").get("AnswerResult").getAsInt());
        assertTrue(backend.table("checkins").isEmpty());
        // The accepted call ends in an empty comment segment; it returns 10 and stores the comment
        // as an empty string.
        assertEquals(10, call("userCheckin/" + me + "/1" + at + "5/").get("AnswerResult").getAsInt());
        // Checking in the same purchase again is refused with an ExceptionData message, and the
        // table keeps exactly one row.
        JsonObject again = call("userCheckin/" + me + "/1" + at + "3/x");
        assertEquals("حضور شما برای این خرید قبلا ثبت شده است.", again.get("ExceptionData").getAsString());
        assertEquals(1, backend.table("checkins").size());
        assertEquals("", backend.table("checkins").get(0).getAsJsonObject().get("Comment").getAsString());

        // Clearing the checked-in flag while setting an ExpireTime that has passed shows that
        // expiry alone also gets 15.
        backend.find("transactions", "TransactionId", "1").addProperty("isCheckedIn", false);
        backend.find("transactions", "TransactionId", "1").addProperty("ExpireTime", "2020-01-01 00:00:00");
        assertEquals(15, call("userCheckin/" + me + "/1" + at + "5/x").get("AnswerResult").getAsInt());
    }

    /** CheckInList → the first offer's page (its campaigns loaded). */
    private CheckInListItemDetail openFirstOffer() throws Exception {
        CheckInList offers = Robolectric.buildActivity(CheckInList.class).setup().get();
        ListView list = offers.findViewById(R.id.checkin_listView);
        waitFor(() -> list.getChildCount() > 0);
        // The data file holds two offers; the first row's title is the one tapped to open its
        // detail.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("۲۰٪ تخفیف سرویس دوچرخه", ((TextView) list.getChildAt(0).findViewById(R.id.OfferTitle)).getText().toString());
        list.getChildAt(0).findViewById(R.id.OfferTitle).performClick();
        CheckInListItemDetail detail = Robolectric.buildActivity(CheckInListItemDetail.class, next(offers, CheckInListItemDetail.class)).setup().get();
        RecyclerView campaigns = detail.findViewById(R.id.campaignList);
        // Waits until both campaigns are bound as rows, so tapCampaign can index positions 0 and
        // 1.
        waitFor(() -> campaigns.getChildCount() == 2);
        return detail;
    }

    /**
     * Each tap on a row toggles its selection. The guest test relies on this: it taps row 1 twice
     * to leave only row 0 selected.
     */
    private static void tapCampaign(CheckInListItemDetail detail, int position) {
        RecyclerView campaigns = detail.findViewById(R.id.campaignList);
        campaigns.getChildAt(position).findViewById(R.id.rl).performClick();
    }

    /**
     * Each call builds a new scanner; one intent can be reused to model separate visits.
     */
    private ScannerView scanner(Intent intent) {
        return Robolectric.buildActivity(ScannerView.class, intent).setup().get();
    }

    /** The camera decodes this code (no frames arrive under Robolectric); the scanner goes on 1 ms later. */
    private static void scan(ScannerView scanner, String code) {
        // handleResult is the scanner's callback for a decoded code; only the text and format
        // matter to these tests.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // Advancing the paused looper by 1 ms runs the step the scanner posts with that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    @Test
    public void anOfferIsOpenedFromTheListACampaignPickedAndItsCodeScannedToCheckIn() throws Exception {
        logIn("1");
        CheckInListItemDetail detail = openFirstOffer();
        RecyclerView campaigns = detail.findViewById(R.id.campaignList);
        assertEquals("مهربانی با کودکان", ((TextView) campaigns.getChildAt(1).findViewById(R.id.campaignName1)).getText().toString());
        assertEquals("تهران، میدان ونک، پلاک ۵", ((TextView) detail.findViewById(R.id.address)).getText().toString());
        // Selects the second campaign; the check-in stored after the scan carries relation id "2".
        tapCampaign(detail, 1);
        detail.findViewById(R.id.scanRl).performClick();
        ScannerView scanner = scanner(next(detail, ScannerView.class));

        // Code "1" is this offer's; success shows as the scanner starting the share screen.
        scan(scanner, "1");
        Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = shadowOf(scanner).getNextStartedActivity()) != null);
        JsonObject stored = backend.table("checkins").get(0).getAsJsonObject();
        assertEquals("2", stored.get("OfferCampaignRelationId").getAsString());
        // The offer's running count of check-ins goes up to 1.
        assertEquals(1, backend.find("offers", "offerId", "1").get("checkInCountToNow").getAsInt());

        ShareCheckInDonation shown = Robolectric.buildActivity(ShareCheckInDonation.class, share[0]).setup().get();
        assertEquals("مهربانی با کودکان", ((TextView) shown.findViewById(R.id.shareName)).getText().toString());
        assertEquals("با حضور در ۲۰٪ تخفیف سرویس دوچرخه (شعبه ونک) از این کمپین حمایت کردی:",
                ((TextView) shown.findViewById(R.id.shareAction)).getText().toString());
        shown.findViewById(R.id.shareButton).performClick();
        // The share button starts a chooser whose EXTRA_INTENT carries the real share; its text
        // must start with the campaign sentence.
        Intent sent = shadowOf(shown).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("من با حضور در ۲۰٪ تخفیف سرویس دوچرخه (شعبه ونک) از کمپین مهربانی با کودکان حمایت کردم."));
    }

    @Test
    public void scanningNeedsExactlyOneCampaignAndAGuestIsSentToLogIn() throws Exception {
        CheckInListItemDetail detail = openFirstOffer();
        detail.findViewById(R.id.scanRl).performClick();
        // No campaign selected: a dialog asks the user to pick one.
        assertEquals("لطفا یکی از کمپین ها را انتخاب نمایید.", message(ShadowDialog.getLatestDialog()));
        tapCampaign(detail, 0);
        tapCampaign(detail, 1);
        detail.findViewById(R.id.scanRl).performClick();
        // Two campaigns selected: a dialog asks for just one.
        assertEquals("لطفا فقط یک کمپین را انتخاب نمایید.", message(ShadowDialog.getLatestDialog()));
        // Tapping row 1 again deselects it, leaving exactly one campaign. No one is logged in, so
        // the scan is not started and MainActivity opens on the profile tab instead.
        tapCampaign(detail, 1);
        detail.findViewById(R.id.scanRl).performClick();
        assertEquals(R.id.navigation_profile, next(detail, MainActivity.class).getIntExtra("tab", 0));
    }

    @Test
    public void anotherCodeChecksInNothingAndABusinessTakesOneScanADay() throws Exception {
        logIn("1");
        CheckInListItemDetail detail = openFirstOffer();
        tapCampaign(detail, 0);
        detail.findViewById(R.id.scanRl).performClick();
        Intent toScanner = next(detail, ScannerView.class);

        ScannerView first = scanner(toScanner);
        // Code "2" is not this offer's, so the scanner never creates its validation task.
        scan(first, "2");
        assertNull(first.validateTokenTask);
        // The right code checks in, and the scanner starts its next screen.
        scan(first, "1");
        waitFor(() -> shadowOf(first).getNextStartedActivity() != null);

        // A second scanner from the same intent stands for another scan at the same business on
        // the same day.
        ScannerView second = scanner(toScanner);
        scan(second, "1");
        // responseAnswer2 is set when the server's answer arrives; idling after that lets the
        // scanner act on it.
        waitFor(() -> second.responseAnswer2 != null);
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal comes back as 15: no screen is started, the scanner stays open, and only the
        // first check-in is stored.
        assertEquals(15, second.responseAnswer2.getAnswerResult());
        assertNull(shadowOf(second).getNextStartedActivity());
        assertFalse(second.isFinishing());
        assertEquals(1, backend.table("checkins").size());
    }

    @Test
    public void theMapMarksEachCheckInOffer() throws Exception {
        CheckInList offers = Robolectric.buildActivity(CheckInList.class).setup().get();
        // The list's map menu item starts Activity_Map.
        shadowOf(offers).clickMenuItem(R.id.map);
        Activity_Map map = Robolectric.buildActivity(Activity_Map.class, next(offers, Activity_Map.class)).setup().get();
        // Markers are added only after the offers arrive, so the test waits for any marker before
        // comparing both titles in order.
        waitFor(() -> !markerTitles(map, R.id.offersMap).isEmpty());
        assertEquals(List.of("۲۰٪ تخفیف سرویس دوچرخه", "۱۰٪ تخفیف صبحانه کافه"), markerTitles(map, R.id.offersMap));
    }

    /** The titles of the markers the map stand-in recorded (it draws nothing). */
    private static List<String> markerTitles(FragmentActivity activity, int mapId) {
        // Follows fields by name: the fragment's map, that map's markers list, then each marker's
        // options and their title. Any missing field or access failure becomes an AssertionError,
        // so the test fails instead of throwing a checked exception.
        try {
            Object map = field(activity.getSupportFragmentManager().findFragmentById(mapId), "map");
            List<String> titles = new ArrayList<>();
            for (Object marker : (List<?>) field(map, "markers"))
                titles.add((String) field(field(marker, "options"), "title"));
            return titles;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class, not its superclasses, so each field
        // must be declared on that class itself.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
