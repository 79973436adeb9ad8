/*
 * Exercises the engage tab, group screens and walls, campaign lists, news and older home screens
 * under Robolectric at a fixed phone-sized configuration, against the in-process backend. The
 * shared static helpers do the setup: logIn writes the session prefs synchronously, engageTab and
 * host build a screen and advance the main looper so its delayed loads start, row scrolls a
 * RecyclerView until a holder exists, and texts flattens a view's TextViews for assertions. Tests
 * change backend tables before building a screen to steer what the server returns. Some tests stop
 * the backend to cover connection failures, then assign a freshly started one to the field so
 * AppTest's teardown stops it. Two tests give AsyncTask a paused executor so they decide when
 * background work runs.
 */
package com.android.app.tikenik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.app.tikenik.Models.ActivityGroup;
import com.android.app.tikenik.Models.ActivityHistory;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.GroupItem;
import com.android.app.tikenik.RunActivities.ToRunIntro1;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tikenik.server.Backend;

/** The engage tab (MainActivity's navigation_activities), groups and their walls, the global wall, campaigns by category, news and the older home screens. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EngageTest extends AppTest {

    /** Puts the prefs the log-in screen writes for a user of the data file. */
    static void logIn(Backend backend, String userId) {
        // commit writes synchronously, so the session is stored before the test builds any screen.
        // The user row is looked up twice, once for the serialized view and once for the token.
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putBoolean("isLoggedIn", true)
                .putString("userString", Backend.GSON.toJson(backend.userView(backend.findUser(userId))))
                .putString("userTokken", backend.findUser(userId).get("UserTokken").getAsString())
                .commit();
    }

    /** The texts of the TextViews in a view tree, in order. */
    static List<String> texts(View view) {
        // Depth-first, parent before children, so get(0) is the first TextView in layout order,
        // which tests read as a row's title.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The row of a RecyclerView at an adapter position, scrolled to it. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        // Scrolling only requests a layout; the holder exists only after the main looper runs a
        // layout pass, hence the wait.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view; what the tap posts for later (the screens' tasks start 1 ms on) runs. */
    static void tap(View view) {
        // Ten milliseconds of looper time covers the 1 ms delay, so the posted task runs before
        // the test goes on.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Takes the next started intent off the queue, or null when none is queued, which the polling
     * waits depend on.
     */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** MainActivity opened on the engage tab, its list filled. */
    static MainActivity engageTab() throws InterruptedException {
        // The tab extra makes MainActivity open on the engage tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", R.id.navigation_activities);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView list = main.findViewById(R.id.activitiesListGridRV);
        // Advancing the clock starts the tab's delayed load; the wait then lasts until the list
        // has an adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor(() -> list.getAdapter() != null);
        return main;
    }

    @Test
    public void theEngageTabShowsCampaignsGroupsAndActivitiesByGroupAndOpensThem() throws Exception {
        logIn(backend, "1");
        MainActivity main = engageTab();
        RecyclerView list = main.findViewById(R.id.activitiesListGridRV);

        // Row 0 is a pager of the temporary campaigns, two in the data file.
        ViewPager temp = row(list, 0).findViewById(R.id.introPager);
        assertEquals(2, temp.getAdapter().getCount());
        // Row 1 slides through all campaigns; its first card is titled with campaign 1's name.
        RecyclerView all = row(list, 1).findViewById(R.id.campaignsListSlideRV);
        assertEquals("هوای پاک تهران", texts(row(all, 0)).get(0));
        assertEquals(2, all.getAdapter().getItemCount());

        // Row 2 lists groups; tapping the second starts a screen whose serializable group extra
        // has GroupId "2".
        View groups = row(list, 2);
        RecyclerView groupList = groups.findViewById(R.id.GroupsListRowRV);
        assertEquals("باشگاه دوچرخه‌سواران", texts(row(groupList, 0)).get(0));
        row(groupList, 1).findViewById(R.id.mainRL).performClick();
        assertEquals("2", ((GroupItem) started(main).getSerializableExtra("group")).GroupId);
        // showGroups opens the full GroupsList screen.
        groups.findViewById(R.id.showGroups).performClick();
        assertEquals(GroupsList.class.getName(), started(main).getComponent().getClassName());

        // Row 3 is the reading activity group. Its first activity opens the read-text detail
        // screen, with the engage tab passed on, and showCampaigns starts a screen for the
        // ReadText group.
        View reading = row(list, 3);
        assertEquals("مطالعه", texts(reading).get(0));
        RecyclerView activities = reading.findViewById(R.id.ActivitiesListRowRV);
        row(activities, 0).performClick();
        Intent detail = started(main);
        assertEquals("com.android.app.tikenik.Activities.Activity_ReadText_Detail", detail.getComponent().getClassName());
        assertEquals(R.id.navigation_activities, detail.getIntExtra("tab", 0));
        reading.findViewById(R.id.showCampaigns).performClick();
        assertEquals("ReadText", ((ActivityGroup) started(main).getSerializableExtra("group")).ActivityGroupEnum);
    }

    @Test
    public void aNonMemberJoinsAPrivateGroupWithItsCodeAndThenSeesItsCampaignsAndWall() throws Exception {
        logIn(backend, "1");
        GroupsList groups = Robolectric.buildActivity(GroupsList.class).setup().get();
        RecyclerView grid = groups.findViewById(R.id.activitiesListGridRV);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("انجمن اولیای سبزدشت", texts(row(grid, 1)).get(0));
        // The list carries no password for the private second group.
        assertEquals(null, groups.groups[1].BusinessClubPassword);
        row(grid, 1).performClick();
        Activity_GroupDetail detail = Robolectric.buildActivity(Activity_GroupDetail.class, started(groups)).setup().get();
        RecyclerView rows = detail.findViewById(R.id.groupDetailListGridRV);
        waitFor(() -> rows.getAdapter() != null);
        // A non-member sees only the group's header row.
        assertEquals(1, rows.getAdapter().getItemCount());
        row(rows, 0).findViewById(R.id.join).performClick();
        // Join starts the passkey popup for a result; keeping the intent lets the result be
        // delivered back to the detail screen later.
        Intent join = shadowOf(detail).getNextStartedActivityForResult().intent;

        Activity_GroupPasskey_Popup popup = Robolectric.buildActivity(Activity_GroupPasskey_Popup.class, join).setup().get();
        // A wrong code sets an error on the input layout and keeps the popup open.
        popup.code.setText("1357");
        tap(popup.button);
        waitFor(() -> popup.codeinput.getError() != null);
        assertEquals("کد عضویت صحیح نیست. لطفا دوباره امتحان کنید.", popup.codeinput.getError().toString());
        // The right code finishes the popup with RESULT_OK and adds a membership row, giving this
        // user two.
        popup.code.setText("2468");
        tap(popup.button);
        waitFor(popup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertTrue(backend.rows("groupMembers", "UserId", "1").size() == 2);

        // Delivering the popup's result makes the detail screen reload with three rows; the second
        // names the group's campaign, and the third opens the group wall.
        shadowOf(detail).receiveResult(join, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("مدرسه روستای ما", texts(row(rows, 1)).get(0));
        row(rows, 2).findViewById(R.id.viewResultFeed).performClick();
        assertEquals("2", ((GroupItem) started(detail).getSerializableExtra("group")).GroupId);
    }

    @Test
    public void onTheGroupWallAMemberLikesAndUnlikesAResultSeesWhoLikedItAndReportsOne() throws Exception {
        // User 3 is the one who likes and reports on group 1's wall.
        logIn(backend, "3");
        GroupItem club = new GroupItem();
        club.GroupId = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Group_ResultFeed.class).putExtra("group", club);
        Activity_Group_ResultFeed wall = Robolectric.buildActivity(Activity_Group_ResultFeed.class, intent).setup().get();
        RecyclerView list = wall.findViewById(R.id.activitiesList);
        waitFor(() -> list.getAdapter() != null);
        // Group 1's wall holds three results; the first describes a donation.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).contains("برای حمایت از مهربانی با کودکان 50000.0 تومان اهدا نمود."));
        View walk = row(list, 1);
        assertTrue(texts(walk).contains("سارا رضایی"));

        // Liking posts to the server; await keeps the looper clock moving until one like row
        // exists for result 2, and the count then reads one.
        tap(walk.findViewById(R.id.like));
        await(() -> backend.rows("likes", "ResultId", "2").size() == 1);
        assertEquals("1 نفر پسندید", ((TextView) walk.findViewById(R.id.likeCount)).getText().toString());
        // Tapping the count starts the likers popup, whose first row names the liker.
        tap(walk.findViewById(R.id.likeCount));
        Intent[] likers = new Intent[1];
        waitFor(() -> (likers[0] = shadowOf(wall).getNextStartedActivity()) != null);
        LikeListActivityResult_Popup popup = Robolectric.buildActivity(LikeListActivityResult_Popup.class, likers[0]).setup().get();
        RecyclerView users = popup.findViewById(R.id.likeListRV);
        assertEquals("مریم احمدی", texts(row(users, 0)).get(0));
        // A second tap unlikes: the like row is removed and the count becomes invisible.
        tap(walk.findViewById(R.id.like));
        await(() -> backend.rows("likes", "ResultId", "2").isEmpty());
        assertEquals(View.INVISIBLE, walk.findViewById(R.id.likeCount).getVisibility());

        // Reporting asks for confirmation first. Once confirmed, a dialog says the report was
        // sent, and the report row for result 4 holds user 3.
        tap(row(list, 0).findViewById(R.id.report));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("گزارش تخلف ارسال شد"));
        assertEquals("3", backend.rows("reports", "ResultId", "4").get(0).get("UserId").getAsString());
    }

    @Test
    public void theGlobalWallComesTwentyAPageNewestFirstWithTheAskingUsersLikesAndALikeToggles() throws Exception {
        // Adds 25 copies of result 5 with ids 100 to 124 and check-in days rising with i, so 124
        // is the newest and there is more than one page.
        for (int i = 0; i < 25; i++) {
            JsonObject result = backend.find("results", "Id", "5").deepCopy();
            result.addProperty("Id", String.valueOf(100 + i));
            result.addProperty("TableId", 100 + i);
            result.addProperty("CheckInDateTime", String.format("2025-03-%02d 10:00:00", i + 1));
            backend.table("results").add(result);
        }
        logIn(backend, "1");
        ActivityResultFeed feed = new ActivityResultFeed();
        AppCompatActivity main = host(feed);
        RecyclerView list = main.findViewById(R.id.activitiesList);
        waitFor(() -> list.getAdapter() != null);
        // The first page yields 21 items, and id 124 heads the list as the newest.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("124", feed.customArrayAdapterForActivityResultsFeed.list.get(0).Id);
        // Scrolling to the last item requests the next page, after which the list holds 31 items.
        row(list, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor(() -> list.getAdapter().getItemCount() == 31);
        // Result 1 sits at index 29, liked by the logged-in user with one like; index 27 is not
        // liked by them.
        ActivityHistory first = feed.customArrayAdapterForActivityResultsFeed.list.get(29);
        assertEquals("1", first.Id);
        assertTrue(first.isLikedByLoggedInUser);
        assertEquals(1, first.likeCount);
        assertFalse(feed.customArrayAdapterForActivityResultsFeed.list.get(27).isLikedByLoggedInUser);

        // Likes on the newest result toggle: one like row after the first tap, the likers popup in
        // between, none after the second tap.
        View newest = row(list, 0);
        tap(newest.findViewById(R.id.like));
        await(() -> backend.rows("likes", "ResultId", "124").size() == 1);
        tap(newest.findViewById(R.id.likeCount));
        Intent[] likers = new Intent[1];
        waitFor(() -> (likers[0] = started(main)) != null);
        LikeListActivityResult_Popup popup = Robolectric.buildActivity(LikeListActivityResult_Popup.class, likers[0]).setup().get();
        assertEquals("سارا رضایی", texts(row(popup.findViewById(R.id.likeListRV), 0)).get(0));
        tap(newest.findViewById(R.id.like));
        await(() -> backend.rows("likes", "ResultId", "124").isEmpty());

        // The paused executor holds AsyncTask work until runAll, so each refresh's background load
        // runs only inside the await loop.
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        AccountTest.pullToRefresh(main);
        await(() -> {
            worker.runAll();
            return feed.customArrayAdapterForActivityResultsFeed != null;
        });
        // After scrolling to the end, a second refresh starts again from the first page: the count
        // settles at 21, not 31.
        row(list, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        AccountTest.pullToRefresh(main);
        await(() -> {
            worker.runAll();
            return feed.customArrayAdapterForActivityResultsFeed != null && list.getAdapter().getItemCount() >= 21;
        });
        assertEquals(21, list.getAdapter().getItemCount());
    }

    /** Hosts a fragment that no tab shows in a plain screen of the app's theme. */
    static AppCompatActivity host(androidx.fragment.app.Fragment fragment) {
        // commitNow adds the fragment into the content view synchronously, so its views exist on
        // return; the 10 ms idle starts its delayed tasks.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return host;
    }

    @Test
    public void campaignsListedByACategoryShowTheirActivitiesAndOpen() throws Exception {
        AppCompatActivity host = host(new CampaignsList());
        RecyclerView list = host.findViewById(R.id.campaignsListRV);
        waitFor(() -> list.getAdapter() != null);
        // Unfiltered, the list shows two campaigns.
        assertEquals(2, list.getAdapter().getItemCount());
        // chooseCategory opens a list dialog; clicking item 2 narrows the list to one campaign and
        // shows that category's name.
        tap(host.findViewById(R.id.chooseCategory));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("کودکان", categories.getListView().getAdapter().getItem(2));
        categories.getListView().performItemClick(null, 2, 2);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("کودکان", ((TextView) host.findViewById(R.id.categoryName)).getText().toString());
        View children = row(list, 0);
        assertEquals("مهربانی با کودکان", ((TextView) children.findViewById(R.id.campaignType)).getText().toString());
        // moreRL reveals the campaign's five activities; more opens the campaign page with
        // campaign id "2".
        tap(children.findViewById(R.id.moreRL));
        RecyclerView activities = children.findViewById(R.id.activitiesRL);
        assertEquals(View.VISIBLE, activities.getVisibility());
        assertEquals(5, activities.getAdapter().getItemCount());
        assertEquals("به پرسش درباره کودکان کار پاسخ بده", texts(row(activities, 0)).get(0));
        tap(children.findViewById(R.id.more));
        assertEquals("2", ((Campaign) started(host).getSerializableExtra("campaign")).Id);
    }

    @Test
    public void theNewsListShowsTheNewestFirstAndOpensAnItem() throws Exception {
        NewsList news = Robolectric.buildActivity(NewsList.class).setup().get();
        // Twenty milliseconds lets the news list's delayed load start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        waitFor(() -> news.list.getChildCount() == 2);
        // The newest item is first; tapping the second row opens NewsDetail with its title and its
        // date in the Persian calendar.
        assertEquals("ظرف مهربانی به قلهک رسید", texts(news.list.getChildAt(0)).get(0));
        tap(news.list.getChildAt(1).findViewById(R.id.newsRL));
        NewsDetail item = Robolectric.buildActivity(NewsDetail.class, started(news)).setup().get();
        assertEquals("هزار کیلومتر بدون خودرو", ((TextView) item.findViewById(R.id.newsTitle1)).getText().toString());
        assertEquals("۱۶ دی ۱۴۰۳", ((TextView) item.findViewById(R.id.newsDate1)).getText().toString());
    }

    @Test
    public void theOlderHomeShowsTopCampaignsAndActivitiesAndLeadsToAllCampaigns() throws Exception {
        // No tab shows HomePageListNew, so MainActivity opens on the profile tab and the fragment
        // is swapped into the placeholder directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", R.id.navigation_profile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.your_placeholder, new HomePageListNew()).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        RecyclerView top = main.findViewById(R.id.campaignsListSlideRV), grid = main.findViewById(R.id.activitiesListGridRV);
        waitFor(() -> grid.getAdapter() != null);
        // The older home shows two top campaigns and six activity cells.
        assertEquals(2, top.getAdapter().getItemCount());
        assertEquals(6, grid.getAdapter().getItemCount());
        // Tapping a top campaign starts MainActivity on the home tab.
        tap(row(top, 0).findViewById(R.id.campaignType));
        assertEquals(R.id.navigation_home, started(main).getIntExtra("tab", 0));
        // showCampaigns selects the engage tab and places CampaignsList. The home fragment is put
        // back so showActivities can be tested, and that tap places EngageInActivities.
        tap(main.findViewById(R.id.showCampaigns));
        assertEquals(R.id.navigation_activities, main.navigation.getSelectedItemId());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.your_placeholder) instanceof CampaignsList);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.your_placeholder, new HomePageListNew()).commitNow();
        tap(main.findViewById(R.id.showActivities));
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.your_placeholder) instanceof EngageInActivities);
    }

    @Test
    public void theOldestHomeLetsAUserPickTheCampaignToWalkFor() throws Exception {
        logIn(backend, "1");
        AppCompatActivity host = host(new HomePageListOld());
        RecyclerView campaigns = host.findViewById(R.id.campaignsListrv);
        waitFor(() -> campaigns.getAdapter() != null);
        assertEquals("هوای پاک تهران", ((TextView) row(campaigns, 0).findViewById(R.id.campaignName1)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The walk cell works only after the fragment has loaded its walk activity, so the test
        // waits for that field.
        waitFor(() -> ((HomePageListOld) host.getSupportFragmentManager().getFragments().get(0)).walkActivity != null);
        tap(host.findViewById(R.id.rlWalk));
        Intent pick = started(host);
        // The pick screen gets "walk" and lists one campaign; picking it starts ToRunIntro1 with
        // campaign "1" and distanceTres 10.
        assertEquals("walk", pick.getSerializableExtra("activity"));
        CampaignSelectList select = Robolectric.buildActivity(CampaignSelectList.class, pick).setup().get();
        android.widget.ListView list = select.findViewById(R.id.campaignList);
        waitFor(() -> list.getChildCount() == 1);
        tap(list.getChildAt(0).findViewById(R.id.mainRL));
        Intent walk = started(select);
        assertEquals(ToRunIntro1.class.getName(), walk.getComponent().getClassName());
        assertEquals("1", ((Campaign) walk.getSerializableExtra("campaign")).Id);
        assertEquals(10, walk.getIntExtra("distanceTres", 0));
        ToRunIntro1 tracker = Robolectric.buildActivity(ToRunIntro1.class, walk).setup().get();
        assertFalse(tracker.isFinishing());
        assertEquals("با دوچرخه شهر همراه باشید", ((TextView) tracker.findViewById(R.id.SponserName)).getText().toString());
    }

    @Test
    public void theEngageTabCallsOnlyLimitedCampaignsTemporaryHidesClosedActivitiesAndSendsAGuestToTheProfileTab() throws Exception {
        // No one is logged in. Campaign 2 gets a JSON null EndDateForDonate, and activity 2 an
        // EndDateForShowInApp that has passed.
        backend.find("campaigns", "Id", "2").add("EndDateForDonate", null);
        backend.find("activities", "ActivityId", "2").addProperty("EndDateForShowInApp", "2024-06-01 00:00:00");
        MainActivity main = engageTab();
        RecyclerView list = main.findViewById(R.id.activitiesListGridRV);
        // Only campaigns with a donation end date enter the temporary pager, so one is left there
        // while the all-campaigns row still shows two.
        assertEquals(1, ((ViewPager) row(list, 0).findViewById(R.id.introPager)).getAdapter().getCount());
        assertEquals(2, ((RecyclerView) row(list, 1).findViewById(R.id.campaignsListSlideRV)).getAdapter().getItemCount());
        assertEquals("مطالعه", texts(row(list, 3)).get(0));
        assertEquals("پرسش و پاسخ", texts(row(list, 4)).get(0));
        // A guest tapping a group is moved to the profile tab instead of opening the group.
        tap(row((RecyclerView) row(list, 2).findViewById(R.id.GroupsListRowRV), 0).findViewById(R.id.mainRL));
        assertEquals(R.id.navigation_profile, main.navigation.getSelectedItemId());
    }

    @Test
    public void theEngageTabIsReusedForFiveMinutesAndThenFetchedAnew() throws Exception {
        // The first build stores the tab's data. A build within five minutes reuses it, so the
        // rename made in between is not shown.
        engageTab();
        backend.find("campaigns", "Id", "1").addProperty("CampaignName", "هوای پاک ایران");
        MainActivity main = engageTab();
        RecyclerView all = row(main.findViewById(R.id.activitiesListGridRV), 1).findViewById(R.id.campaignsListSlideRV);
        assertEquals("هوای پاک تهران", texts(row(all, 0)).get(0));
        Context context = RuntimeEnvironment.getApplication();
        // lastUpdateTime is in seconds; setting it 301 seconds back, one past five minutes, makes
        // the next build fetch again and show the new name.
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putLong("lastUpdateTime", System.currentTimeMillis() / 1000 - 301).commit();
        main = engageTab();
        all = row(main.findViewById(R.id.activitiesListGridRV), 1).findViewById(R.id.campaignsListSlideRV);
        assertEquals("هوای پاک ایران", texts(row(all, 0)).get(0));
    }

    @Test
    public void aPublicClubIsJoinedAtOnceAndAMemberSeesItsGroupWithoutJoining() throws Exception {
        logIn(backend, "2");
        GroupItem club = new GroupItem();
        club.GroupId = "1";
        Activity_GroupDetail detail = Robolectric.buildActivity(Activity_GroupDetail.class, new Intent().putExtra("group", club)).setup().get();
        RecyclerView rows = detail.findViewById(R.id.groupDetailListGridRV);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor(() -> rows.getAdapter() != null);
        // Club 1 is public: the popup finishes with RESULT_OK without any code, and user 2 then
        // has two memberships.
        tap(row(rows, 0).findViewById(R.id.join));
        Activity_GroupPasskey_Popup popup = Robolectric.buildActivity(Activity_GroupPasskey_Popup.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor(popup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals(2, backend.rows("groupMembers", "UserId", "2").size());

        GroupItem school = new GroupItem();
        school.GroupId = "2";
        // User 2 already belongs to group 2, so its detail shows all three rows and hides the join
        // button.
        detail = Robolectric.buildActivity(Activity_GroupDetail.class, new Intent().putExtra("group", school)).setup().get();
        RecyclerView member = detail.findViewById(R.id.groupDetailListGridRV);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor(() -> member.getAdapter() != null);
        assertEquals(3, member.getAdapter().getItemCount());
        assertEquals(View.GONE, row(member, 0).findViewById(R.id.join).getVisibility());
    }

    @Test
    public void aGuestSeesTheWallWithoutLikesAndReportsAsAGuestAndALostServerOffersARetry() throws Exception {
        // With the backend stopped, the wall's load fails and a retry dialog reports a connection
        // error.
        backend.stop();
        ActivityResultFeed feed = new ActivityResultFeed();
        AppCompatActivity main = host(feed);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(retry.getWindow().getDecorView()).contains("خطا در اتصال به اینترنت"));
        // The new backend goes into the field so teardown stops it; tapping retry then loads the
        // wall.
        backend = Backend.start();
        tap(retry.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> feed.customArrayAdapterForActivityResultsFeed != null);
        // Result 1 has a like in the data file, but no user is logged in, so it shows as unliked.
        ActivityHistory liked = feed.customArrayAdapterForActivityResultsFeed.list.get(4);
        assertEquals("1", liked.Id);
        assertFalse(liked.isLikedByLoggedInUser);
        RecyclerView list = main.findViewById(R.id.activitiesList);
        // A guest's report is stored with a JSON null UserId.
        tap(row(list, 4).findViewById(R.id.report));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> !backend.rows("reports", "ResultId", "1").isEmpty());
        assertTrue(backend.rows("reports", "ResultId", "1").get(0).get("UserId").isJsonNull());
    }

    @Test
    public void aGroupListTheServerCannotGiveOpensTheErrorScreen() throws Exception {
        // A group list the server cannot give leads to ExceptionActivity.
        backend.stop();
        GroupsList groups = Robolectric.buildActivity(GroupsList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(groups)) != null);
        assertEquals(ExceptionActivity.class.getName(), next[0].getComponent().getClassName());
        // Restarting keeps the field pointing at a running backend for AppTest's teardown.
        backend = Backend.start();
    }

    @Test
    public void theCategoryStripShowsTheCampaignsOfTheTappedCategoryAndNoClosedOne() throws Exception {
        // Closing campaign 2 for donation leaves one campaign in the list.
        backend.find("campaigns", "Id", "2").addProperty("EndDateForDonate", "2025-01-01 00:00:00");
        AppCompatActivity host = host(new CampaignsList_v2());
        RecyclerView strip = host.findViewById(R.id.campaignCategoriesListRV), list = host.findViewById(R.id.campaignsListRV);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        View children = row(strip, 1);
        assertEquals("کودکان", ((TextView) children.findViewById(R.id.categoryName)).getText().toString());
        // Tapping a category replaces the list's adapter, so the test waits for a different
        // adapter object; this category has no open campaign.
        RecyclerView.Adapter<?> before = list.getAdapter();
        tap(children.findViewById(R.id.rl));
        waitFor(() -> list.getAdapter() != before);
        assertEquals(0, list.getAdapter().getItemCount());

        // With AsyncTask work paused, a new fragment's categories task stays RUNNING. The fragment
        // is removed before the work runs, and the task must still reach FINISHED.
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        CampaignsList_v2 leaving = new CampaignsList_v2();
        AppCompatActivity left = host(leaving);
        assertEquals(AsyncTask.Status.RUNNING, leaving.getCategories.getStatus());
        left.getSupportFragmentManager().beginTransaction().remove(leaving).commitNow();
        worker.runAll();
        waitFor(() -> leaving.getCategories.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void theOldestCampaignPageChecksTheSessionBeforeADirectDonation() throws Exception {
        logIn(backend, "1");
        // The page takes a Campaign extra, so one is parsed from the backend's row with the
        // server's date format.
        Campaign campaign = new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                .fromJson(backend.find("campaigns", "Id", "1"), Campaign.class);
        SelectedCampaignLayout page = Robolectric.buildActivity(SelectedCampaignLayout.class, new Intent().putExtra("campaign", campaign)).setup().get();
        assertEquals("هوای پاک تهران", ((TextView) page.findViewById(R.id.action_bar_title)).getText().toString());
        // With a logged-in session, the donate button leads to DirectDonate_WebView with the
        // campaign's id.
        tap(page.findViewById(R.id.toDonate));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(page)) != null);
        assertEquals(DirectDonate_WebView.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1", next[0].getStringExtra("campaignId"));
    }
}
