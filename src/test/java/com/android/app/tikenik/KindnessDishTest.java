/*
 * Tests the Kindness dish flow for a logged-in user and for a guest: the restaurant list, the
 * handling of scanned QR codes, the dish-count form and the result row the backend stores. Each
 * step clicks a view, then takes the next started intent through next, which checks its target
 * class before building that screen. Backend rows are edited partway through a test to change what
 * the screens receive.
 */
package com.android.app.tikenik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Activities.Activity_CheckInForZarfUserData;
import com.android.app.tikenik.Activities.Activity_CheckInForZarf_Detail;
import com.android.app.tikenik.Activities.Activity_CheckInForZarf_RestaurantList;
import com.android.app.tikenik.Activities.Activity_CheckInForZarf_Scan;
import com.android.app.tikenik.Activities.Activity_Share_CheckInForZarf;
import com.android.app.tikenik.Models.ActivityGroup;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tikenik.server.Backend;

/** The Kindness dish: its restaurants, scanning a restaurant's code and recording the dishes. */
public class KindnessDishTest extends AppTest {

    private void logIn(String userId) {
        // Writes the same log-in prefs as the home tests but without HomeFirstTime, and the user's
        // UserTokken member must exist for getAsString to succeed.
        JsonObject user = backend.find("users", "userId", userId);
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putBoolean("isLoggedIn", true).putString("userString", Backend.GSON.toJson(backend.userView(user)))
                .putString("userTokken", user.get("UserTokken").getAsString()).apply();
    }


    /** Opens the next screen the given one started, checking which it is. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        // peek leaves the intent queued, so the wait does not consume it; only the get that
        // follows removes it, and the class check then fails the test if a different screen was
        // started.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The Kindness dish's page, opened from its group's list. */
    private Activity_CheckInForZarf_Detail detail() throws InterruptedException {
        // Group 10 is built from the data file and its list is opened directly, and row 0 is
        // scrolled into view and awaited because it may not be laid out yet when the adapter
        // appears.
        ActivityGroup group = Backend.GSON.fromJson(backend.find("activityGroups", "Id", "10"), ActivityGroup.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitiesListByGroup.class).putExtra("group", group);
        ActivitiesListByGroup list = Robolectric.buildActivity(ActivitiesListByGroup.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.activitiesListGridRV);
        await(() -> list.customAdapterForActivitiesByGroupRecyclerView != null);
        rows.scrollToPosition(0);
        await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainRL).performClick();
        return next(list, Activity_CheckInForZarf_Detail.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theRestaurantsAreListedAndAScannedCodeRecordsTheDishes() throws Exception {
        // Location and camera permissions are granted on the shadow application before any screen
        // that may check them opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        backend.find("users", "userId", "1").addProperty("userPassword", "sara/1234");
        logIn("1");
        Activity_CheckInForZarf_Detail detail = detail();
        detail.findViewById(R.id.resRL).performClick();
        Activity_CheckInForZarf_RestaurantList restaurants = next(detail, Activity_CheckInForZarf_RestaurantList.class);
        RecyclerView list = restaurants.findViewById(R.id.RestauantListRV);
        // Two restaurant rows are expected, and the second row's text carries the restaurant's
        // name.
        await(() -> list.getChildCount() == 2);
        assertEquals("نام رستوران: کافه نان و مهر", ((TextView) list.getChildAt(1).findViewById(R.id.campaignType)).getText().toString());

        detail.findViewById(R.id.tikRl).performClick();
        Activity_CheckInForZarf_Scan scan = next(detail, Activity_CheckInForZarf_Scan.class);
        // A code that matches no restaurant only raises a toast and starts nothing, while a
        // matching code opens the form filled with the restaurant's name, the code and, for this
        // logged-in user, the user's name.
        scan.handleResult(new Result("ZM-9999", null, null, BarcodeFormat.QR_CODE));
        assertEquals("کد اسکن شده معتبر نمی باشد.", ShadowToast.getTextOfLatestToast());
        scan.handleResult(new Result("ZM-1002", null, null, BarcodeFormat.QR_CODE));
        Activity_CheckInForZarfUserData form = next(scan, Activity_CheckInForZarfUserData.class);
        assertEquals("رستوران کافه نان و مهر\n کد ZM-1002", text(form, R.id.resName));
        assertEquals("سارا رضایی", text(form, R.id.nickName));
        ((EditText) form.findViewById(R.id.zarfCount)).setText("3");
        form.findViewById(R.id.confirm).performClick();
        next(form, Activity_Share_CheckInForZarf.class);
        JsonObject stored = backend.rows("results", "ActivityId", "12").get(0);
        assertEquals(3, stored.get("ActivityAmountDoneOnBase").getAsInt());
        assertEquals(45, stored.get("ActivityScore").getAsInt());

        // With neither restaurant accepting, a fresh detail page still opens the restaurant list
        // screen.
        backend.find("restaurants", "Id", "1").addProperty("IsResturantAccept", false);
        backend.find("restaurants", "Id", "2").addProperty("IsResturantAccept", false);
        Activity_CheckInForZarf_Detail withNone = detail();
        withNone.findViewById(R.id.resRL).performClick();
        next(withNone, Activity_CheckInForZarf_RestaurantList.class);
    }

    @Test
    public void aGuestRecordsDishesUnderTheTypedNameAndAWithdrawnRestaurantIsRefused() throws Exception {
        // Only camera permission is granted here, and no one is logged in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity_CheckInForZarf_Detail detail = detail();
        detail.findViewById(R.id.tikRl).performClick();
        Activity_CheckInForZarf_Scan scan = next(detail, Activity_CheckInForZarf_Scan.class);
        scan.handleResult(new Result("ZM-1001", null, null, BarcodeFormat.QR_CODE));
        Activity_CheckInForZarfUserData form = next(scan, Activity_CheckInForZarfUserData.class);
        ((EditText) form.findViewById(R.id.zarfCount)).setText("2");
        // Confirming without a name and phone number is refused with a toast, and the form stays
        // open.
        form.findViewById(R.id.confirm).performClick();
        assertEquals("لطفا اطلاعات خود را وارد نمایید :)", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.nickName)).setText("رضا");
        ((EditText) form.findViewById(R.id.phoneNum)).setText("09120000000");

        // Withdrawing restaurant 1 makes the confirm fail with an error toast and leaves activity
        // 12 with no result; the same form is then reused once the restaurant accepts again.
        backend.find("restaurants", "Id", "1").addProperty("IsResturantAccept", false);
        form.findViewById(R.id.confirm).performClick();
        await(() -> "خطا در ثبت فعالیت".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, backend.rows("results", "ActivityId", "12").size());

        backend.find("restaurants", "Id", "1").addProperty("IsResturantAccept", true);
        form.findViewById(R.id.confirm).performClick();
        next(form, Activity_Share_CheckInForZarf.class);
        // The stored row keeps the name the guest typed, and the guest's score is 0.
        JsonObject stored = backend.rows("results", "ActivityId", "12").get(0);
        assertEquals("رضا", stored.get("userName").getAsString());
        assertEquals(0, stored.get("ActivityScore").getAsInt());
    }
}
