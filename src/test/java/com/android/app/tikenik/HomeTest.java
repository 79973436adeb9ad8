/*
 * Drives the app's home-side screens under Robolectric against the backend held in AppTest's
 * field, editing its JSON tables before a screen opens so the rows and numbers it shows can be
 * asserted. The helpers write log-in prefs, build a fresh main screen, and read a view's text or
 * the resource a drawable came from. Each test follows a click by taking the intent the current
 * screen started and building the next screen from it. Loads are awaited through conditions passed
 * to waitFor or await, and the leaderboard test also advances the main looper by hand so its two
 * posted requests run in order.
 */
package com.android.app.tikenik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForActivitiesByGroupRecyclerView;
import com.android.app.tikenik.Models.ActivityGroup;
import com.android.app.tikenik.Models.User;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tikenik.server.Backend;

/** The home tab, a group's activities, a campaign's page, the leaderboard and other users' profiles. */
public class HomeTest extends AppTest {

    /** Puts the prefs the log-in screen writes for a user of the data file. */
    private void logIn(String userId) {
        // The user row is found by userId, and its UserTokken member must exist, since Gson's get
        // returns null for a missing member and getAsString on that throws.
        JsonObject user = backend.find("users", "userId", userId);
        // Stores the userView JSON as userString, together with the token and HomeFirstTime; tests
        // build new screens only after this, so those screens start with these values in place.
        prefs().edit().putBoolean("isLoggedIn", true).putString("userString", Backend.GSON.toJson(backend.userView(user)))
                .putString("userTokken", user.get("UserTokken").getAsString()).putBoolean("HomeFirstTime", true).apply();
    }

    /**
     * This is the same private MyPref file that logIn writes and that the last test polls for
     * engageInActivitiesDataJson.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** Opens the main screen on the home tab and waits for the list: the dashboard row, then the groups. */
    private RecyclerView home() throws InterruptedException {
        // setup() runs the whole create-to-resume lifecycle, and each call builds a new
        // MainActivity, so prefs written beforehand, as by logIn, are in place when it starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.activityGoupListGridRV);
        // Waiting for a child as well as an adapter ensures row 0, the dashboard header, exists
        // before callers read it.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }


    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int drawable(View root, int id) {
        // Compares by the resource id Robolectric records for the drawable rather than by pixels,
        // so results can be matched against R.drawable constants.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aGuestSeesTheGroupsAndTheLogInButtonsAndAUserSeesScoreRankLevelAndBadges() throws Exception {
        RecyclerView list = home();
        View header = list.getChildAt(0);
        // For a guest the before-login block shows and the after-login block is gone, and the
        // adapter holds eleven items with the header row included.
        assertEquals(View.VISIBLE, header.findViewById(R.id.beforeLoginRL).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.afterLoginRL).getVisibility());
        assertEquals("مطالعه", text(list.getChildAt(1), R.id.groupName));
        assertEquals(11, list.getAdapter().getItemCount());
        // The header's login button switches the bottom navigation of the same activity to the
        // profile tab, which is read back through the list's context.
        header.findViewById(R.id.login).performClick();
        assertEquals(R.id.navigation_profile, ((MainActivity) list.getContext()).navigation.getSelectedItemId());

        // After the prefs are written a fresh main screen is needed; its header then shows the
        // user's name, score, level and progress from the data file, and each badge view holds
        // either an earned drawable or a dim one.
        logIn("1");
        header = home().getChildAt(0);
        assertEquals(View.GONE, header.findViewById(R.id.beforeLoginRL).getVisibility());
        assertEquals("سارا رضایی", text(header, R.id.userName));
        assertEquals("125", text(header, R.id.NikoinNum));
        assertEquals("3", text(header, R.id.SakooNum));
        assertEquals("نیکوکار تازه‌کار", text(header, R.id.descTitle));
        assertEquals(125, ((ProgressBar) header.findViewById(R.id.progressBar1)).getProgress());
        assertEquals("برای رفتن به پله بعدی 374 نیکوین کم داری!", text(header, R.id.needMore));
        assertEquals(R.drawable.nocar_badge9, drawable(header, R.id.badge4));
        assertEquals(R.drawable.engage_badge9, drawable(header, R.id.badge2));
        assertEquals(R.drawable.earth_badge_dim, drawable(header, R.id.badge3));
    }

    @Test
    public void aGroupListsItsActivitiesSixAPageAndTheFilterPicksAnotherGroup() throws Exception {
        // Six copies of activity 1 get ids 100 to 105 and orders 100 to 105; with the original the
        // group then holds seven rows, so a first page of six leaves one row for a later load.
        for (int i = 0; i < 6; i++) {
            JsonObject copy = backend.find("activities", "ActivityId", "1").deepCopy();
            copy.addProperty("ActivityId", "10" + i);
            copy.addProperty("Order", 100 + i);
            backend.table("activities").add(copy);
        }
        RecyclerView home = home();
        // Child 1 is the first group row, after the header; tapping it starts the group list,
        // whose intent is taken from the shadow to build that screen.
        home.getChildAt(1).findViewById(R.id.mainRL).performClick();
        Intent intent = shadowOf((Activity) home.getContext()).getNextStartedActivity();
        ActivitiesListByGroup screen = Robolectric.buildActivity(ActivitiesListByGroup.class, intent).setup().get();
        waitFor(() -> screen.customAdapterForActivitiesByGroupRecyclerView != null);
        CustomAdapterForActivitiesByGroupRecyclerView adapter = screen.customAdapterForActivitiesByGroupRecyclerView;
        assertEquals(6, adapter.list.size());
        assertEquals("درباره آلودگی هوا بخوان", adapter.list.get(0).ActivityName);
        RecyclerView list = screen.findViewById(R.id.activitiesListGridRV);
        // Scrolling to position 6, one past the six loaded rows, and idling the looper for 10 ms
        // lets the list request the next page, which the wait expects to bring the count to seven.
        list.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor(() -> adapter.list.size() == 7);

        // The filter is started for a result; the test builds it from that intent, picks spinner
        // index 4, and feeds its result intent back to the list by hand through receiveResult.
        screen.findViewById(R.id.filter_button).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        FilterLayout filter = Robolectric.buildActivity(FilterLayout.class, pick).setup().get();
        ((Spinner) filter.findViewById(R.id.filterGroup)).setSelection(4);
        filter.findViewById(R.id.filterConfirm).performClick();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // The adapter field is read again rather than through the earlier local, and it now holds
        // the picked group's three rows, the third with enum Quiz, while the title names that
        // group.
        waitFor(() -> screen.customAdapterForActivitiesByGroupRecyclerView != null);
        assertEquals(3, screen.customAdapterForActivitiesByGroupRecyclerView.list.size());
        assertEquals("Quiz", screen.customAdapterForActivitiesByGroupRecyclerView.list.get(2).ActivityGroupEnum);
        assertEquals(" گروه فعالیت: کوییز", text(screen.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void aCampaignsPageListsItsActivitiesAndSharesTheCampaign() throws Exception {
        // The tab extra opens the main screen straight on the activities tab, where adapter
        // position 1 of the list holds a nested horizontal list of campaigns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("tab", R.id.navigation_activities)).setup().get();
        RecyclerView engage = main.findViewById(R.id.activitiesListGridRV);
        await(() -> engage.findViewHolderForAdapterPosition(1) != null);
        RecyclerView campaigns = engage.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.campaignsListSlideRV);
        await(() -> campaigns.getChildCount() > 0);
        // Clicking the first campaign's name opens its detail page, where row 0 is a header and
        // the rest are activities, so the item count minus one, 7, counts the campaign's
        // activities.
        campaigns.getChildAt(0).findViewById(R.id.name).performClick();
        NewCampaignDetail screen = Robolectric.buildActivity(NewCampaignDetail.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.activitiesListGridRV);
        waitFor(() -> list.getChildCount() > 1);
        View header = list.getChildAt(0);
        assertEquals("هوای پاک تهران", text(header, R.id.name1));
        assertEquals("دسته: محیط زیست", text(header, R.id.campaignType));
        assertEquals("درباره آلودگی هوا بخوان", text(list.getChildAt(1), R.id.name1));
        assertEquals(7, list.getAdapter().getItemCount() - 1);

        // Share starts ShareCampaign, which in turn starts an intent wrapping another under
        // EXTRA_INTENT; the wrapped intent's text must open with the campaign sentence.
        header.findViewById(R.id.share).performClick();
        ShareCampaign share = Robolectric.buildActivity(ShareCampaign.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("من از کمپین «هوای پاک تهران» حمایت کردم."));
    }

    /** Adds a copy of a result of the data file, done by the user the given number of days ago. */
    private void result(String resultId, String userId, int daysAgo) {
        // Copying an existing result keeps every other field filled in; only the id, the user and
        // the check-in time are overridden.
        JsonObject copy = backend.find("results", "Id", resultId).deepCopy();
        // The new id is 9 followed by the table's current size, which grows with each add, so
        // repeated calls give distinct ids; for example, sizes 7 and then 8 give 97 and then 98.
        copy.addProperty("Id", "9" + backend.table("results").size());
        copy.addProperty("UserId", userId);
        // The time is written in the yyyy-MM-dd HH:mm:ss pattern, so daysAgo decides which
        // leaderboard periods count the row.
        copy.addProperty("CheckInDateTime", LocalDateTime.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        backend.table("results").add(copy);
    }

    /** The rows of the leaderboard once it shows the given number: each user's name and value. */
    private static String board(RecyclerView list, int rows) throws InterruptedException {
        // Both the adapter count and the laid-out child count must equal rows, so the list left
        // over from the previous period or measure is not read; each row then adds its name, a
        // space, its value and a semicolon.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        StringBuilder board = new StringBuilder();
        for (int i = 0; i < rows; i++)
            board.append(text(list.getChildAt(i), R.id.userName)).append(' ').append(text(list.getChildAt(i), R.id.scoreNum)).append(';');
        return board.toString();
    }

    /** Picks a period (setSelection(int) alone would, under Robolectric, tell the spinner's listener twice). */
    private static void period(Activity_LeaderBoard board, int position) {
        ((Spinner) board.findViewById(R.id.spinner_services)).setSelection(position, false);
    }

    @Test
    public void theLeaderboardRanksByPeriodAndMeasureAndOpensAUsersProfile() throws Exception {
        // User 2 gets a copy of result 5 from three days back and user 3 a copy of result 3 from a
        // hundred days back, so the periods rank the users differently.
        result("5", "2", 3);
        result("3", "3", 100);
        logIn("1");
        RecyclerView home = home();
        // The header's leaderboard block starts the board screen, which is then driven step by
        // step instead of by setup() so the looper can be idled between create and the first
        // layout.
        home.getChildAt(0).findViewById(R.id.leaderboardRL).performClick();
        // The first request is posted to run 1 ms after onCreate, as on a device, before the first layout
        // (whose spinner selection posts the second).
        ActivityController<Activity_LeaderBoard> controller = Robolectric.buildActivity(Activity_LeaderBoard.class,
                shadowOf((Activity) home.getContext()).getNextStartedActivity()).create().start().postCreate(null).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Activity_LeaderBoard board = controller.visible().get();
        // visible() gives the screen its first layout, which posts the second request, and one
        // more millisecond of idling runs that request before any rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        RecyclerView list = board.findViewById(R.id.topList);
        // The first board shows one row; position 1 of the period spinner widens it to two rows
        // and position 0 to three, and the logged-in user's own score of 125 is shown apart from
        // the list.
        assertEquals("علی محمدی 10;", board(list, 1));
        period(board, 1);
        assertEquals("مریم احمدی 30;علی محمدی 10;", board(list, 2));
        period(board, 0);
        assertEquals("علی محمدی 160;مریم احمدی 150;سارا رضایی 125;", board(list, 3));
        assertEquals("125", text(board.getWindow().getDecorView(), R.id.score));
        // Item 1 of the measure slider is scrolled into view and its name clicked, which switches
        // the list to a measure where the logged-in user, at 2.5, is the only row.
        RecyclerView measures = board.findViewById(R.id.topListSlideRV);
        measures.scrollToPosition(1);
        waitFor(() -> measures.findViewHolderForAdapterPosition(1) != null);
        measures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name).performClick();
        assertEquals("سارا رضایی 2.5;", board(list, 1));

        // Clicking that row opens the profile of user 1, whose page repeats the name, score and a
        // badge; its activities block starts Fragment_MyActivities with the User as a serializable
        // extra.
        list.getChildAt(0).performClick();
        Activity_OtherUserProfile profile = Robolectric.buildActivity(Activity_OtherUserProfile.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
        View page = profile.getWindow().getDecorView();
        waitFor(() -> text(page, R.id.userName).equals("سارا رضایی"));
        assertEquals("125", text(page, R.id.NikoinNum));
        assertEquals(R.drawable.nocar_badge9, drawable(page, R.id.badge4));
        page.findViewById(R.id.activitiesRL).performClick();
        Intent history = shadowOf(profile).getNextStartedActivity();
        assertEquals(Fragment_MyActivities.class.getName(), history.getComponent().getClassName());
        assertEquals("1", ((User) history.getSerializableExtra("user")).userId);

        // After user 2 gains a copy of result 2 from three days back, selecting period 1 again
        // under the same measure leaves that user alone at 2.5, and waiting on the first name
        // keeps board from reading the previous list.
        result("2", "2", 3);
        period(board, 1);
        await(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.userName).equals("علی محمدی"));
        assertEquals("علی محمدی 2.5;", board(list, 1));
    }

    @Test
    public void withTheServerDownTheHomeTabOffersARetry() throws Exception {
        // With the backend stopped the home tab's load fails and an AlertDialog appears; its
        // positive button starts MainActivity again with the tab extra set to the home tab.
        backend.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("خطا در اتصال به اینترنت", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(R.id.navigation_home, shadowOf(main).getNextStartedActivity().getIntExtra("tab", 0));
        // Starts a new backend and stores it in the field in place of the one this test stopped.
        backend = Backend.start();
    }

    @Test
    public void aGroupListsOnlyWhatIsOpenNowAndItsFilterOffersTheCampaignsTheEngageTabFetched() throws Exception {
        // Activity 5's EndDateForShowInApp is set to yesterday in the same date pattern, so the
        // quiz group's list leaves it out and shows two rows, the second being activity 6.
        backend.find("activities", "ActivityId", "5").addProperty("EndDateForShowInApp",
                LocalDateTime.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        // The activities tab is opened first and awaited until it writes
        // engageInActivitiesDataJson into the prefs, so that data is in place before the filter is
        // built.
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("tab", R.id.navigation_activities)).setup();
        await(() -> !prefs().getString("engageInActivitiesDataJson", "").isEmpty());

        // The group is deserialized from the data file's row with Id 4 and passed as the group
        // extra, so the test does not go through the home list.
        ActivityGroup quiz = Backend.GSON.fromJson(backend.find("activityGroups", "Id", "4"), ActivityGroup.class);
        ActivitiesListByGroup screen = Robolectric.buildActivity(ActivitiesListByGroup.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitiesListByGroup.class).putExtra("group", quiz)).setup().get();
        await(() -> screen.customAdapterForActivitiesByGroupRecyclerView != null);
        assertEquals(2, screen.customAdapterForActivitiesByGroupRecyclerView.list.size());
        assertEquals("6", screen.customAdapterForActivitiesByGroupRecyclerView.list.get(1).ActivityId);

        screen.findViewById(R.id.filter_button).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        FilterLayout filter = Robolectric.buildActivity(FilterLayout.class, pick).setup().get();
        Spinner campaigns = filter.findViewById(R.id.filterCampaign);
        // The filter's campaign spinner lists the campaign at index 1; picking it for the quiz
        // group leaves no rows, and the list screen shows a toast instead.
        assertEquals("هوای پاک تهران", campaigns.getAdapter().getItem(1));
        campaigns.setSelection(1);
        filter.findViewById(R.id.filterConfirm).performClick();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        await(() -> "فعالیتی از این گروه وجود ندارد.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
