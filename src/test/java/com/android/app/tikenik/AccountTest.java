/*
 * Drives the app's account and profile screens end to end under Robolectric against the inherited
 * test backend, whose tables and sent SMS texts the tests read and change directly. Each test
 * reaches screens as a user would, clicks views, and uses the inherited await to wait until the
 * server's answer appears as a field error, a toast, a started intent or shown text. Helpers chain
 * the screens: started takes the next intent an activity launched and checks its class, and next
 * builds and shows that screen. logIn writes the session the log-in screen would store in the
 * "MyPref" preferences. Assertions then compare the UI with the backend's rows and with the stored
 * session.
 */
package com.android.app.tikenik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForUserHistoryActivities;
import com.android.app.tikenik.LoginRegister.Activity_NewEditProfileData;
import com.android.app.tikenik.LoginRegister.Activity_NewLogin;
import com.android.app.tikenik.LoginRegister.Activity_NewRegister_Activation;
import com.android.app.tikenik.LoginRegister.Activity_NewRegister_Complete;
import com.android.app.tikenik.LoginRegister.Activity_NewRegister_Phone;
import com.android.app.tikenik.Models.Level;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.UserBadge;
import com.android.app.tikenik.Models.UserImpact;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import tikenik.server.Backend;

/** The account and the profile tab: registration, log-in, passwords, settings, log-out and the profile pages. */
public class AccountTest extends AppTest {
    /**
     * Phone and password of the seeded user 1. Several tests log in with them, and the
     * forgotten-password and password-change tests assert that this password stops working.
     */
    static final String SARA_PHONE = "09121234567", SARA_PASSWORD = "sara1234";

    // ---- helpers ----


    static SharedPreferences prefs() {
        // Same file name and private mode the screens use for the session, so values written here
        // are the ones the screens read, and what the screens write is what the assertions check.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** The session the log-in screen stores for this user. */
    void logIn(String userId) {
        // Takes user 1's row (or any given id) and stores the backend's user view as JSON plus the
        // row's token. commit() writes synchronously, so a screen built right after sees
        // isLoggedIn true without passing through the log-in screen.
        JsonObject user = backend.find("users", "userId", userId);
        prefs().edit().putBoolean("isLoggedIn", true).putString("userString", Backend.GSON.toJson(backend.userView(user)))
                .putString("userTokken", user.get("UserTokken").getAsString()).commit();
    }

    static MainActivity profileTab() {
        // The "tab" extra set to the profile menu item makes MainActivity open on that tab.
        // setup() runs create, start and resume, so the tab's views exist when this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", R.id.navigation_profile);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The profile tab of a logged-in user, once its data is shown. */
    static MainActivity loadedProfile() throws InterruptedException {
        MainActivity main = profileTab();
        // The score field stays empty until the profile's server answer is shown, so a non-empty
        // NikoinNum marks the load as finished.
        await(() -> !text(main, R.id.NikoinNum).isEmpty());
        return main;
    }

    /** The activity that `from` started next (it must be of this class), created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** The intent of the activity that `from` started next (it must be of this class). */
    static Intent started(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Polls until the shadow has a started intent. getNextStartedActivity removes the intent
        // it returns, so each call to started consumes one launch, and a later call sees the
        // launch after it.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Compares the intent's component class with the expected screen, so an intent aimed
        // elsewhere fails here instead of building the wrong activity.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static String error(Activity a, int id) {
        // Reads the error shown by the TextInputLayout, not by its EditText. A missing error stays
        // null, so callers can wait for it to become non-null.
        CharSequence error = ((TextInputLayout) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Logs in on the log-in screen; answers the field error, or null when it opened the main screen. */
    static String logInWith(String phone, String password) throws InterruptedException {
        Activity_NewLogin login = Robolectric.buildActivity(Activity_NewLogin.class).setup().get();
        // Drains intents the fresh log-in screen started during setup, so the wait below sees only
        // what the click starts.
        while (shadowOf(login).getNextStartedActivity() != null)
            ; // the screens started before this log-in
        type(login, R.id.myphone, phone);
        type(login, R.id.mypassword, password);
        login.findViewById(R.id.mybanklogin).performClick();
        Intent[] next = new Intent[1];
        // Waits for either outcome: a phone-field error for a refused log-in, or a started screen
        // for a successful one. The assignment inside the condition keeps the intent, which the
        // consuming call would otherwise drop.
        await(() -> error(login, R.id.myphoneinput) != null || (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        if (next[0] == null)
            return error(login, R.id.myphoneinput);
        // A successful log-in must lead to the main screen; any other target fails the test.
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return null;
    }

    /** The settings screen, opened from the loaded profile tab. */
    Activity_Settings settings() throws InterruptedException {
        MainActivity profile = loadedProfile();
        // The edit row appears on the loaded profile and opens settings, which is why
        // loadedProfile is awaited first.
        profile.findViewById(R.id.editRL).performClick();
        return next(profile, Activity_Settings.class);
    }

    /** The fragment shown in a screen of its own (nothing in the app shows NewProfile any more). */
    static AppCompatActivity showing(Fragment fragment) {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously into the bare host's content view, so its
        // views can be looked up as soon as this returns.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return screen;
    }

    /** A copy of Sara's walk (result 2) as another result of the user, done at the given time. */
    void addResult(String userId, String group, double metres, LocalDateTime when) {
        // deepCopy leaves result 2 untouched in the table; without it the property changes below
        // would also rewrite the existing row.
        JsonObject result = backend.find("results", "Id", "2").deepCopy();
        // The new id is the row count plus one; for example, 3 rows give Id "4" and TableId 4.
        // Existing rows must therefore carry ids 1..n for the new id to be unused.
        String id = String.valueOf(backend.table("results").size() + 1);
        result.addProperty("Id", id);
        result.addProperty("TableId", Integer.parseInt(id));
        result.addProperty("UserId", userId);
        result.addProperty("ActivityGroupEnum", group);
        result.addProperty("ActivityAmountDoneOnBase", metres);
        // Written as yyyy-MM-dd HH:mm:ss, for example a check-in at five past two in the afternoon
        // ends in "14:05:00". The monthly and paging tests place results in time through this
        // value.
        result.addProperty("CheckInDateTime", when.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        backend.table("results").add(result);
    }

    static int drawable(Activity a, int id) {
        // getCreatedFromResId gives the resource id the ImageView's drawable was loaded from, so
        // badge images can be compared with R.drawable constants.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Pulls the profile down, as the user's swipe does. */
    static void pullToRefresh(Activity a) throws Exception {
        SwipeRefreshLayout layout = a.findViewById(R.id.swiperefresh_items);
        // Reads the listener SwipeRefreshLayout keeps in its private mListener field and calls
        // onRefresh directly. This runs the same reload a swipe triggers without simulating the
        // gesture; a different field name in the library would throw NoSuchFieldException here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    JsonObject userWithPhone(String phone) {
        return backend.find("users", "userPhone", phone);
    }

    /** The answer of a call to the backend, as the app builds its URL. */
    static JsonObject call(String path) throws Exception {
        // Builds the URL from the same string resource the app prefixes to service paths, makes a
        // blocking OkHttp call and parses the body as a JSON object, so callers can read fields
        // such as AnswerResult.
        String url = RuntimeEnvironment.getApplication().getString(R.string.myServerAddressForServiceCall) + path;
        return new Gson().fromJson(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string(), JsonObject.class);
    }

    // ---- the jobs, each from where a user starts it ----

    @Test
    public void aUserRegistersWithTheSmsCodeAndAReferralCodeAndIsThenLoggedIn() throws Exception {
        // Starts from the guest profile tab, goes through phone entry, SMS activation and the
        // completion form, then checks the stored session and the new user's profile.
        MainActivity guest = profileTab();
        guest.findViewById(R.id.register).performClick();
        Activity_NewRegister_Phone phone = next(guest, Activity_NewRegister_Phone.class);
        type(phone, R.id.phoneNum, "09130001122");
        phone.findViewById(R.id.register).performClick();
        Activity_NewRegister_Activation activation = next(phone, Activity_NewRegister_Activation.class);
        // The first code is kept only to prove that the resend below replaces it.
        String firstSms = backend.sms.get("09130001122");
        activation.findViewById(R.id.again).performClick();
        await(() -> "پیامک با موفقیت ارسال شد.".equals(ShadowToast.getTextOfLatestToast()));
        String sms = backend.sms.get("09130001122");
        assertNotEquals(firstSms, sms);
        // Digits-only filtering turns the SMS text into the code the activation field expects.
        type(activation, R.id.activateCode, sms.replaceAll("\\D", ""));
        activation.findViewById(R.id.register).performClick();
        Activity_NewRegister_Complete complete = next(activation, Activity_NewRegister_Complete.class);
        type(complete, R.id.nickName, "نیما کریمی");
        type(complete, R.id.email, "nima@mail.example");
        type(complete, R.id.pass, "nima5678");
        type(complete, R.id.passrepeat, "nima5678");
        type(complete, R.id.code, "SARA21");
        complete.findViewById(R.id.register).performClick();
        // The completion screen finishes once the server accepts the data; only after that is the
        // session checked.
        await(complete::isFinishing);

        assertTrue(prefs().getBoolean("isLoggedIn", false));
        MainActivity profile = loadedProfile();
        assertEquals("نیما کریمی", text(profile, R.id.userName));
        // The same registration without a referral code starts at 100 (see the final assertion of
        // the refusal test), so the referral code adds 50, giving 150.
        assertEquals("150", text(profile, R.id.NikoinNum));
        // Null means the log-in reached the main screen, so the password chosen at registration
        // works.
        assertEquals(null, logInWith("09130001122", "nima5678"));
    }

    @Test
    public void aUserLogsInWithPhoneAndPasswordAfterAWrongPasswordIsRefused() throws Exception {
        MainActivity guest = profileTab();
        guest.findViewById(R.id.login).performClick();
        Activity_NewLogin login = next(guest, Activity_NewLogin.class);
        type(login, R.id.myphone, SARA_PHONE);
        type(login, R.id.mypassword, "wrong-pass");
        // The first attempt uses a wrong password. The same screen is reused for the second
        // attempt, so the error and the unchanged isLoggedIn come from the refusal alone.
        login.findViewById(R.id.mybanklogin).performClick();
        await(() -> error(login, R.id.myphoneinput) != null);
        assertEquals("خطای ورود...نام کاربری و یا کلمه عبور اشتباه است.", error(login, R.id.myphoneinput));
        assertFalse(prefs().getBoolean("isLoggedIn", false));

        type(login, R.id.mypassword, SARA_PASSWORD);
        login.findViewById(R.id.mybanklogin).performClick();
        MainActivity main = next(login, MainActivity.class);
        // A successful log-in opens the main screen on the home tab, not on the profile tab it was
        // reached from.
        assertEquals(R.id.navigation_home, main.navigation.getSelectedItemId());
        assertTrue(prefs().getBoolean("isLoggedIn", false));
        // The stored token must be exactly the token in user 1's row.
        assertEquals(backend.find("users", "userId", "1").get("UserTokken").getAsString(), prefs().getString("userTokken", ""));
        assertEquals("سارا رضایی", text(loadedProfile(), R.id.userName));
    }

    @Test
    public void aForgottenPasswordIsReplacedByOneSentToThePhone() throws Exception {
        MainActivity guest = profileTab();
        guest.findViewById(R.id.login).performClick();
        Activity_NewLogin login = next(guest, Activity_NewLogin.class);
        login.findViewById(R.id.forgetPassword).performClick();
        Activity_ForgetPassword forget = next(login, Activity_ForgetPassword.class);
        type(forget, R.id.phoneNum, "+989121234567");
        forget.findViewById(R.id.register).performClick();
        // After sending, the forgotten-password screen returns to the log-in screen; the new
        // password exists only in the SMS.
        next(forget, Activity_NewLogin.class);
        String password = backend.sms.get(SARA_PHONE).replaceAll("\\D", "");
        // The SMS's digits form a six-digit password.
        assertEquals(6, password.length());
        // The old password is now refused with the same message as any wrong password.
        assertEquals("خطای ورود...نام کاربری و یا کلمه عبور اشتباه است.", logInWith(SARA_PHONE, SARA_PASSWORD));
        assertEquals(null, logInWith(SARA_PHONE, password));
    }

    @Test
    public void aPasswordChangedInSettingsLogsInAndTheOldOneNoLongerDoes() throws Exception {
        logIn("1");
        Activity_Settings settings = settings();
        settings.findViewById(R.id.settingsChangePassword).performClick();
        Activity_ChangePassword change = next(settings, Activity_ChangePassword.class);
        // The change screen reuses the ids nickName and phoneNum for the new password and its
        // repeat, so both fields get the same value.
        type(change, R.id.nickName, "sara-new-9");
        type(change, R.id.phoneNum, "sara-new-9");
        change.findViewById(R.id.changePass).performClick();
        MainActivity main = next(change, MainActivity.class);
        // After the change, the main screen opens on the profile tab.
        assertEquals(R.id.navigation_profile, main.navigation.getSelectedItemId());
        assertEquals("خطای ورود...نام کاربری و یا کلمه عبور اشتباه است.", logInWith(SARA_PHONE, SARA_PASSWORD));
        assertEquals(null, logInWith(SARA_PHONE, "sara-new-9"));
    }

    @Test
    public void nameAndEmailAreEditedFromTheProfile() throws Exception {
        logIn("1");
        MainActivity profile = loadedProfile();
        profile.findViewById(R.id.userName).performClick();
        Activity_NewEditProfileData edit = next(profile, Activity_NewEditProfileData.class);
        assertEquals("sara@mail.example", text(edit, R.id.editProfileEmail));
        type(edit, R.id.editProfileName, "سارا رضایی‌نیا");
        type(edit, R.id.editProfileEmail, "sara.r@mail.example");
        edit.findViewById(R.id.editProfileSubmit).performClick();
        // Submitting finishes the edit screen; after that, both the backend row and a freshly
        // built profile must show the new values.
        await(edit::isFinishing);
        JsonObject user = backend.find("users", "userId", "1");
        assertEquals("سارا رضایی‌نیا", user.get("userNickName").getAsString());
        assertEquals("sara.r@mail.example", user.get("userEmail").getAsString());
        assertEquals("سارا رضایی‌نیا", text(loadedProfile(), R.id.userName));
    }

    @Test
    public void loggingOutInSettingsBringsBackTheGuestProfile() throws Exception {
        logIn("1");
        Activity_Settings settings = settings();
        settings.findViewById(R.id.settingsLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity main = next(settings, MainActivity.class);
        assertFalse(prefs().getBoolean("isLoggedIn", false));
        // The session JSON is removed rather than emptied. The guest layout has a login view and
        // no userName view, so findViewById returns null for the latter.
        assertFalse(prefs().contains("userString"));
        assertEquals(R.id.navigation_profile, main.navigation.getSelectedItemId());
        assertNotNull(main.findViewById(R.id.login));
        assertEquals(null, main.findViewById(R.id.userName));
    }

    @Test
    public void theOwnProfileShowsRankScoreLevelImpactAndTheMainBadgesAndPullingDownReloadsIt() throws Exception {
        logIn("1");
        MainActivity profile = loadedProfile();
        assertEquals("سارا رضایی", text(profile, R.id.userName));
        // Rank, score, level title and the four impact texts follow from user 1's seeded rows.
        assertEquals("3", text(profile, R.id.SakooNum));
        assertEquals("125", text(profile, R.id.NikoinNum));
        assertEquals("نیکوکار تازه‌کار", text(profile, R.id.descTitle));
        assertEquals("2.5 کیلومتر", text(profile, R.id.noCarValue));
        assertEquals("0.5 کیلوگرم", text(profile, R.id.co2Value));
        assertEquals("1 بار", text(profile, R.id.engageValue));
        assertEquals("0 تومان", text(profile, R.id.donateValue));
        assertEquals(R.drawable.nocar_badge9, drawable(profile, R.id.badge4));
        assertEquals(R.drawable.earth_badge_dim, drawable(profile, R.id.badge3));
        assertEquals(R.drawable.engage_badge9, drawable(profile, R.id.badge2));
        assertEquals(R.drawable.donate_badge_dim, drawable(profile, R.id.badge1));

        // Changes the backend rows behind the shown profile; only the pull-down below makes the
        // tab read them again.
        backend.find("userScores", "UserId", "1").addProperty("FinalScoreValue", 12345);
        backend.find("users", "userId", "1").addProperty("noCarInKm", 12000);
        pullToRefresh(profile);
        // A score of 12345 is shown abbreviated as "12K". The same reload moves the rank to 1,
        // changes the level title, and makes the no-car counter read "x2" for 12000.
        await(() -> text(profile, R.id.NikoinNum).equals("12K"));
        assertEquals("1", text(profile, R.id.SakooNum));
        assertEquals("قهرمان نیکی", text(profile, R.id.descTitle));
        assertEquals("x2", text(profile, R.id.count4));
    }

    @Test
    public void theMonthlyKilometresOfTheLastThreeMonthsOpenFromTheNoCarTitle() throws Exception {
        logIn("1");
        // This month's walk of 3000 m plus run of 1250 m give 4.25 km, the month-old ride of 12500
        // m gives 12.5 km, and the walk three months back falls outside the two-months-ago line,
        // which reads 0.0.
        addResult("1", "Walking", 3000, LocalDateTime.now());
        addResult("1", "Runing", 1250, LocalDateTime.now());
        addResult("1", "RidingBike", 12500, LocalDateTime.now().minusMonths(1));
        addResult("1", "Walking", 9000, LocalDateTime.now().minusMonths(3));
        MainActivity profile = loadedProfile();
        profile.findViewById(R.id.noCarTitle).performClick();
        // The dialog is built only after the data arrives, so the wait checks that the latest
        // dialog holds the field, not merely that a dialog exists.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.thismonthwalkrun) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(" پیاده روی/دویدن این ماه: 4.25 کیلومتر ", ((TextView) dialog.findViewById(R.id.thismonthwalkrun)).getText().toString());
        assertEquals(" دوچرخه سواری ماه پیش: 12.5 کیلومتر ", ((TextView) dialog.findViewById(R.id.lastmonthbike)).getText().toString());
        assertEquals(" پیاده روی/دویدن دو ماه پیش: 0.0 کیلومتر ", ((TextView) dialog.findViewById(R.id.lasttwomonthwalkrun)).getText().toString());
    }

    @Test
    public void allBadgesOpenFromTheProfileAndATapShowsTheBadgesDescription() throws Exception {
        logIn("1");
        MainActivity profile = loadedProfile();
        profile.findViewById(R.id.BadgesRL).performClick();
        Activity_ShowUserBadges badges = next(profile, Activity_ShowUserBadges.class);
        GridView grid = badges.findViewById(R.id.badgesListGridRV);
        // getView builds rows directly from the adapter without a layout pass, so names can be
        // read before the grid draws anything.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("قدم سبز", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("همراه", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.name)).getText().toString());
        // Tapping rl3 of the first badge opens a dialog holding that badge's description.
        first.findViewById(R.id.rl3).performClick();
        assertEquals("یک کیلومتر بدون خودرو جابه‌جا شدی.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogText)).getText().toString());
    }

    @Test
    public void theOwnActivityHistoryComesTwentyAPageNewestFirst() throws Exception {
        logIn("1");
        // Adds 24 walks of 1000*i metres, i days back. Together with user 1's seeded result this
        // makes the 25 rows awaited below.
        for (int i = 1; i <= 24; i++)
            addResult("1", "Walking", 1000 * i, LocalDateTime.now().minusDays(i));
        MainActivity profile = loadedProfile();
        profile.findViewById(R.id.activitiesRL).performClick();
        Fragment_MyActivities history = next(profile, Fragment_MyActivities.class);
        RecyclerView list = history.findViewById(R.id.myActivitiesList);
        await(() -> list.getAdapter() != null);
        CustomArrayAdapterForUserHistoryActivities adapter = (CustomArrayAdapterForUserHistoryActivities) list.getAdapter();
        // The first page holds 20 rows, and the newest added walk (1000 m, one day back) comes
        // first.
        assertEquals(20, adapter.list.size());
        assertEquals(1000, adapter.list.get(0).ActivityAmountDoneOnBase, 0);
        // Scrolling to position 20 loads the second page. Reaching 25 rows with loadingCompeleted
        // true means the list asks for no further page.
        list.scrollToPosition(20);
        await(() -> adapter.list.size() == 25);
        assertEquals("2025-01-14", new SimpleDateFormat("yyyy-MM-dd").format(adapter.list.get(24).CheckInDateTime));
        assertTrue(adapter.loadingCompeleted);
    }

    @Test
    public void theProfilesPagesShowTheImpactSummaryAndThePurchasesWithTrackingCodes() throws Exception {
        logIn("1");
        MainActivity status = loadedProfile();
        // The impact summary fills its own text separately from NikoinNum, so this waits a second
        // time.
        await(() -> !text(status, R.id.sum).isEmpty());
        assertEquals("امتیاز من: 125 نیکوین", text(status, R.id.sum));
        assertEquals("کاهش تولید 0.5 کیلوگرم دی اکسید کربن ", text(status, R.id.co2text));
        assertEquals("1 بار مشارکت برای یادگیری و هم افزایی", text(status, R.id.engagementtext));

        ((TabLayout) status.findViewById(R.id.tablayout1)).getTabAt(1).select();
        RecyclerView list = status.findViewById(R.id.myCoupons);
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("TK-58213", ((TextView) row.findViewById(R.id.code)).getText().toString());
        assertEquals("۲۰٪ تخفیف سرویس دوچرخه", ((TextView) row.findViewById(R.id.trTitle)).getText().toString());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", R.id.navigation_profile);
        // AsyncTasks are sent to a paused executor, so each await step runs queued work with
        // runAll and the test can stop once the summary page's task is RUNNING.
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Fragment_MyStatus[] loading = new Fragment_MyStatus[1];
        await(() -> {
            worker.runAll();
            return (loading[0] = myStatus(left.get())) != null && loading[0].mAuthTask.getStatus() == AsyncTask.Status.RUNNING;
        });
        // The activity is destroyed while that task is still in flight, and the test then waits
        // for the task to reach FINISHED.
        left.pause().stop().destroy();
        waitFor(() -> loading[0].mAuthTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The impact summary page of the profile tab, once the tab shows it. */
    private static Fragment_MyStatus myStatus(MainActivity main) {
        // The summary page is nested inside a top-level fragment, so each top-level fragment's
        // child manager is searched. The method returns null until the page is attached, which the
        // await above relies on.
        for (Fragment tab : main.getSupportFragmentManager().getFragments())
            for (Fragment page : tab.getChildFragmentManager().getFragments())
                if (page instanceof Fragment_MyStatus)
                    return (Fragment_MyStatus) page;
        return null;
    }

    @Test
    public void settingsInviteFriendsWithTheReferralCodeContactUsByEmailAndShowTheTerms() throws Exception {
        logIn("1");
        Activity_Settings settings = settings();
        settings.findViewById(R.id.settingsInviteFriend).performClick();
        // The invite screen shows the user's referral code, and its share button starts a chooser
        // whose EXTRA_INTENT carries text containing that code.
        InviteFriend invite = next(settings, InviteFriend.class);
        assertEquals("SARA21", text(invite, R.id.code));
        invite.findViewById(R.id.share).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("SARA21"));

        settings.findViewById(R.id.settingsContactUs).performClick();
        ContactUs contact = next(settings, ContactUs.class);
        contact.findViewById(R.id.problems).performClick();
        // The contact button starts a chooser wrapping an email intent; its first address and
        // subject are checked.
        Intent email = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@contact.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("گزارش خطای برنامه ", email.getStringExtra(Intent.EXTRA_SUBJECT));

        settings.findViewById(R.id.settingsServiceContract).performClick();
        ServiceContract terms = next(settings, ServiceContract.class);
        // The terms are loaded with loadDataWithBaseURL, which the WebView shadow records, so the
        // page text can be searched directly.
        String page = shadowOf((WebView) terms.findViewById(R.id.webviewServiceContract)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("کمپین های محدود"));
    }

    @Test
    public void theOlderEmailScreensLogInAndRegister() throws Exception {
        // The older log-in screen takes an email instead of a phone, and on success stores user
        // 1's token like the newer screen.
        Activity_Login1 login = Robolectric.buildActivity(Activity_Login1.class).setup().get();
        type(login, R.id.myemail, "sara@mail.example");
        type(login, R.id.mypassword, SARA_PASSWORD);
        login.findViewById(R.id.mybanklogin).performClick();
        started(login, MainActivity.class);
        assertEquals(backend.find("users", "userId", "1").get("UserTokken").getAsString(), prefs().getString("userTokken", ""));

        login.findViewById(R.id.myregister).performClick();
        Activity_Register register = next(login, Activity_Register.class);
        type(register, R.id.nickName, "Reza");
        type(register, R.id.emailadress, "reza@mail.example");
        type(register, R.id.phoneNum, "09187654321");
        type(register, R.id.pass, "reza1234");
        type(register, R.id.passrepeat, "reza1234");
        register.findViewById(R.id.register).performClick();
        started(register, MainActivity.class);
        // The older register screen stores the new user's token and session JSON, so the new user
        // is logged in immediately.
        JsonObject reza = backend.find("users", "userEmail", "reza@mail.example");
        assertEquals(reza.get("UserTokken").getAsString(), prefs().getString("userTokken", ""));
        assertEquals("Reza", new Gson().fromJson(prefs().getString("userString", ""), User.class).userNickName);

        register = Robolectric.buildActivity(Activity_Register.class).setup().get();
        type(register, R.id.nickName, "Reza");
        // The same email with different letter case is refused, so the registration check ignores
        // case.
        type(register, R.id.emailadress, "REZA@mail.example");
        type(register, R.id.phoneNum, "09180000000");
        type(register, R.id.pass, "reza1234");
        type(register, R.id.passrepeat, "reza1234");
        register.findViewById(R.id.register).performClick();
        // Copied into a separate variable because register was reassigned, and the lambda can
        // capture only an effectively final variable.
        Activity_Register second = register;
        await(() -> ((TextView) second.findViewById(R.id.emailadress)).getError() != null);
        assertEquals("این ایمیل قبلا در سیستم ثبت شده است.", ((TextView) second.findViewById(R.id.emailadress)).getError().toString());
    }

    @Test
    public void theOlderEditScreenChangesNameAndPhone() throws Exception {
        logIn("1");
        // The older edit screen takes the User from the "user" extra, here parsed from the stored
        // session.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_EditProfileData.class)
                .putExtra("user", new Gson().fromJson(prefs().getString("userString", ""), User.class));
        Activity_EditProfileData edit = Robolectric.buildActivity(Activity_EditProfileData.class, intent).setup().get();
        assertEquals(SARA_PHONE, text(edit, R.id.phoneNum));
        type(edit, R.id.nickName, "Sara R");
        type(edit, R.id.phoneNum, "09121112222");
        edit.findViewById(R.id.edit).performClick();
        MainActivity main = next(edit, MainActivity.class);
        assertEquals(R.id.navigation_profile, main.navigation.getSelectedItemId());
        assertEquals("Sara R", backend.find("users", "userId", "1").get("userNickName").getAsString());
        // The new phone logs in with the unchanged password.
        assertEquals(null, logInWith("09121112222", SARA_PASSWORD));
    }

    @Test
    public void theCongratulationAndFocusScreensAndTheProfileStubWork() throws Exception {
        logIn("1");
        // A copy of user 1's row, serialized with the backend's Gson and parsed back, is what
        // userBadges receives.
        JsonObject impact = new Gson().fromJson(Backend.GSON.toJson(backend.find("users", "userId", "1")), JsonObject.class);
        UserImpact userImpact = new UserImpact();
        // With isNewLevel true the level section PeleRL is visible, and the two new badges fill
        // badgeList.
        userImpact.isNewLevel = true;
        userImpact.userLevel = new Gson().fromJson(backend.level(125), Level.class);
        userImpact.userNewBadges = new Gson().fromJson(backend.userBadges(impact), new TypeToken<ArrayList<UserBadge>>() {}.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CongratsUserAchievements.class).putExtra("userImpact", userImpact);
        CongratsUserAchievements congrats = Robolectric.buildActivity(CongratsUserAchievements.class, intent).setup().get();
        assertEquals("125", text(congrats, R.id.nikoinNum));
        assertEquals(View.VISIBLE, congrats.findViewById(R.id.PeleRL).getVisibility());
        assertEquals(2, ((RecyclerView) congrats.findViewById(R.id.badgeList)).getAdapter().getItemCount());
        congrats.findViewById(R.id.ok).performClick();
        // The ok button returns RESULT_OK and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(congrats).getResultCode());
        assertTrue(congrats.isFinishing());
        // The other congratulation screen, built without extras, stays open.
        assertFalse(Robolectric.buildActivity(Activity_Congrat_Achievements.class).setup().get().isFinishing());

        Activity_Focus focus = Robolectric.buildActivity(Activity_Focus.class).setup().get();
        // Back on the focus screen opens a dialog, and its negative button leads to the main
        // screen.
        focus.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        started(focus, MainActivity.class);

        // NewProfile is shown in a bare host; the check only proves its refresh layout is
        // inflated.
        AppCompatActivity stub = showing(new NewProfile());
        assertNotNull(stub.findViewById(R.id.swiperefresh_items));
    }

    // ---- the rules and error paths the jobs rest on ----

    @Test
    public void registrationRefusesARegisteredPhoneAWrongOrReplacedCodeAndAnUnknownReferralCode() throws Exception {
        Activity_NewRegister_Phone phone = Robolectric.buildActivity(Activity_NewRegister_Phone.class).setup().get();
        // The "+98" form of a registered phone is recognised as that number and refused.
        type(phone, R.id.phoneNum, "+989121234567");
        phone.findViewById(R.id.register).performClick();
        await(() -> error(phone, R.id.phoneNum_inputlayout) != null);
        assertEquals("این شماره موبایل قبلا ثبت نام کرده است. لطفا وارد شوید.", error(phone, R.id.phoneNum_inputlayout));

        type(phone, R.id.phoneNum, "09130001122");
        phone.findViewById(R.id.register).performClick();
        Activity_NewRegister_Activation activation = next(phone, Activity_NewRegister_Activation.class);
        // Keeps the first code, then replaces it with a resend; typing the replaced code fails, so
        // only the latest code activates.
        String replaced = backend.sms.get("09130001122").replaceAll("\\D", "");
        activation.findViewById(R.id.again).performClick();
        await(() -> !backend.sms.get("09130001122").replaceAll("\\D", "").equals(replaced));
        type(activation, R.id.activateCode, replaced);
        activation.findViewById(R.id.register).performClick();
        await(() -> error(activation, R.id.activateCode_inputlayout) != null);
        assertEquals("خطا در فعال سازی. لطفا دوباره امتحان کنید.", error(activation, R.id.activateCode_inputlayout));

        type(activation, R.id.activateCode, backend.sms.get("09130001122").replaceAll("\\D", ""));
        activation.findViewById(R.id.register).performClick();
        Activity_NewRegister_Complete complete = next(activation, Activity_NewRegister_Complete.class);
        type(complete, R.id.nickName, "نیما");
        type(complete, R.id.pass, "nima5678");
        type(complete, R.id.passrepeat, "nima5679");
        complete.findViewById(R.id.register).performClick();
        // No wait is needed here, because the repeat mismatch is reported immediately on the
        // click, before any server call.
        assertEquals("تکرار کلمه عبور با کلمه عبور یکسان نیست.", error(complete, R.id.passrepeat_inputlayout));
        type(complete, R.id.passrepeat, "nima5678");
        type(complete, R.id.code, "NOBODY");
        complete.findViewById(R.id.register).performClick();
        await(() -> error(complete, R.id.code_inputlayout) != null);
        assertEquals("خطا در ثبت اطلاعات. لطفا دوباره امتحان کنید.", error(complete, R.id.code_inputlayout));
        // The unknown referral code is refused and no user row is created.
        assertEquals(null, userWithPhone("09130001122"));
        type(complete, R.id.code, "");
        complete.findViewById(R.id.register).performClick();
        await(complete::isFinishing);
        // An empty referral code registers the user with a starting score of 100.
        assertEquals(100, backend.find("userScores", "UserId", userWithPhone("09130001122").get("userId").getAsString()).get("FinalScoreValue").getAsDouble(), 0);
    }

    @Test
    public void theActivationCodeIsResentAtMostThreeTimesInFiveMinutes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_NewRegister_Activation.class).putExtra("phone", "09130001122");
        Activity_NewRegister_Activation activation = Robolectric.buildActivity(Activity_NewRegister_Activation.class, intent).setup().get();
        // Three resends are accepted. Each must change the stored SMS and show the success toast;
        // ShadowToast.reset clears the toast so the next wait needs a new one.
        for (int i = 1; i <= 3; i++) {
            String before = backend.sms.get("09130001122");
            activation.findViewById(R.id.again).performClick();
            await(() -> backend.sms.get("09130001122") != null && !backend.sms.get("09130001122").equals(before)
                    && "پیامک با موفقیت ارسال شد.".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        String third = backend.sms.get("09130001122");
        activation.findViewById(R.id.again).performClick();
        // The fourth request is refused at once with the limit toast.
        assertEquals("شما به سقف تعداد درخواست رسیده اید. دقایقی دیگر مجددا امتحان کنید.", ShadowToast.getTextOfLatestToast());
        // Idling the main looper lets any delayed send run; the stored SMS still being the third
        // proves nothing was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(third, backend.sms.get("09130001122"));
    }

    @Test
    public void anUnknownPhoneGetsNoNewPasswordAndAnotherUsersEmailIsRefused() throws Exception {
        Activity_ForgetPassword forget = Robolectric.buildActivity(Activity_ForgetPassword.class).setup().get();
        type(forget, R.id.phoneNum, "09139998877");
        forget.findViewById(R.id.register).performClick();
        await(() -> error(forget, R.id.phoneNum_inputlayout) != null);
        assertEquals("این شماره موبایل ثبت نام نکرده است.", error(forget, R.id.phoneNum_inputlayout));
        // An unregistered phone gets a field error and no SMS entry at all.
        assertFalse(backend.sms.containsKey("09139998877"));

        logIn("1");
        Activity_NewEditProfileData edit = Robolectric.buildActivity(Activity_NewEditProfileData.class).setup().get();
        // Another user's email in a different case is refused. The error is set on the name field,
        // the row keeps the old email, and the screen stays open.
        type(edit, R.id.editProfileEmail, "MARYAM@mail.example");
        edit.findViewById(R.id.editProfileSubmit).performClick();
        await(() -> ((TextView) edit.findViewById(R.id.editProfileName)).getError() != null);
        assertEquals("این ایمیل قبلا ثبت شده است.", ((TextView) edit.findViewById(R.id.editProfileName)).getError().toString());
        assertEquals("sara@mail.example", backend.find("users", "userId", "1").get("userEmail").getAsString());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void afterALogOutTheNextUsersLogInShowsAndKeepsTheirOwnSession() throws Exception {
        logIn("1");
        Activity_Settings settings = settings();
        settings.findViewById(R.id.settingsLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(settings, MainActivity.class);
        // A different user logs in after user 1 logged out, and the profile shows that user's
        // name.
        assertEquals(null, logInWith("09351112233", "ali12345"));
        assertEquals("علی محمدی", text(loadedProfile(), R.id.userName));

        User session = new Gson().fromJson(prefs().getString("userString", ""), User.class);
        String token = prefs().getString("userTokken", "");
        // The stored token must differ from the fixed token string used below.
        assertNotEquals("tk-2b8e4d17a9c35f60", token);
        // validateTokken with the stored email, password and token answers 10 and returns that
        // same token, while the fixed token answers 15.
        JsonObject valid = call("validateTokken/" + session.userEmail + "/" + session.userPassword + "/" + token);
        assertEquals(10, valid.get("AnswerResult").getAsInt());
        assertEquals(token, valid.get("AnswerData").getAsString());
        JsonObject stale = call("validateTokken/" + session.userEmail + "/" + session.userPassword + "/tk-2b8e4d17a9c35f60");
        assertEquals(15, stale.get("AnswerResult").getAsInt());
    }

    @Test
    public void theProfileIsKeptForFiveMinutesThenLoadedAgain() throws Exception {
        logIn("1");
        loadedProfile();
        backend.find("userScores", "UserId", "1").addProperty("FinalScoreValue", 400);
        MainActivity again = profileTab();
        // Within the interval the freshly built tab still shows 125, although the backend now
        // holds 400.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("125", text(again, R.id.NikoinNum));
        // Stored in seconds; 301 seconds back is one past 300, so the next tab reloads and shows
        // 400.
        prefs().edit().putLong("lastUpdateTime", System.currentTimeMillis() / 1000 - 301).commit();
        MainActivity later = profileTab();
        await(() -> text(later, R.id.NikoinNum).equals("400"));
    }

    @Test
    public void theHistorysRetryAfterAConnectionErrorKeepsTheUserWhoseHistoryItIs() throws Exception {
        User ali = new Gson().fromJson(Backend.GSON.toJson(backend.userView(backend.find("users", "userId", "2"))), User.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Fragment_MyActivities.class).putExtra("user", ali);
        // With the backend stopped, the history screen's request fails and shows an AlertDialog,
        // whose positive button starts the screen again.
        backend.stop();
        Fragment_MyActivities history = Robolectric.buildActivity(Fragment_MyActivities.class, intent).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The backend is restarted before the retried screen is built, so the retry can load.
        backend = Backend.start();
        Fragment_MyActivities retried = next(history, Fragment_MyActivities.class);
        RecyclerView list = retried.findViewById(R.id.myActivitiesList);
        await(() -> list.getAdapter() != null);
        // Three rows must come back, which shows the retry kept user 2 from the first intent.
        assertEquals(3, ((CustomArrayAdapterForUserHistoryActivities) list.getAdapter()).list.size());
    }
}
