/*
 * Drives the offer, cart, payment, donation, score-bazaar and purchase-history screens under
 * Robolectric against the in-memory `backend` data. Each test asserts on what a screen shows and
 * on the intents it starts. Helpers recreate what a user would do: `logIn` writes the shared prefs
 * a signed-in session needs, `open` builds a screen from the intent the previous screen started,
 * and `next` and `await` wait until asynchronous loading has produced a result. Tests that change
 * backend rows do so before the affected screen is opened, so that screen's load sees the change.
 */
package com.android.app.tikenik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.app.tikenik.Activities.Activity_DirectDonate_Detail;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.CampaignSliderItem;
import com.android.app.tikenik.Models.Offer;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tikenik.server.Backend;

/** Offers and their cart, payments (card, bank, donation), the score bazaar and purchase history. */
public class OffersTest extends AppTest {

    /** Puts the prefs the log-in screen writes for a user of the data file. */
    private void logIn(String userId) {
        // The row must carry `UserTokken` and `userPassword`, or the `get(...).getAsString()`
        // calls below throw a NullPointerException.
        JsonObject user = backend.find("users", "userId", userId);
        // `apply()` updates the in-memory prefs at once, so a screen opened right after this
        // already reads the user as logged in, even before the disk write ends.
        prefs().edit().putBoolean("isLoggedIn", true).putString("userString", Backend.GSON.toJson(backend.userView(user)))
                .putString("userTokken", user.get("UserTokken").getAsString())
                .putString("normalPassword", user.get("userPassword").getAsString()).apply();
    }

    /**
     * Returns the same "MyPref" file that `logIn` fills and that the score test later reads back.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }


    /** The next screen the activity starts. */
    private static Intent next(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda hand the intent out, because a captured local must
        // be effectively final.
        Intent[] next = new Intent[1];
        // `getNextStartedActivity` takes the intent off the queue, so each call of `next` consumes
        // one start, and polling repeats until a start has happened.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // `setClass` points the captured intent at the screen class and keeps its extras and data,
        // and `setup()` runs the lifecycle through resume so views exist on return.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String text(View root, int id) {
        // Throws if the id is absent from the tree or the view is not a `TextView`.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches from the decor view, so ids inside fragments and content layouts are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The offers list (a fragment nothing hosts yet), in a plain screen, once its rows are laid out. */
    private ListView offersList() throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // `commitNow` attaches the fragment synchronously, so the next line can find its list at
        // once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OffersList()).commitNow();
        ListView list = host.findViewById(R.id.offerList);
        // Rows appear only after the offers data arrives asynchronously, so wait for the first
        // laid-out child.
        await(() -> list.getChildCount() > 0);
        return list;
    }

    /** Opens the offer of the list's row from its picture, as a user does, and waits for its details. */
    private OfferDetailLayout openOffer(int row) throws InterruptedException {
        ListView list = offersList();
        list.getChildAt(row).findViewById(R.id.offerMainPic).performClick();
        // The list's context is the host activity, which is the activity that started the detail
        // screen.
        OfferDetailLayout detail = open(OfferDetailLayout.class, next((Activity) list.getContext()));
        GridView grid = detail.findViewById(R.id.gridView);
        // Waits for both the payable amount and a laid-out view for every campaign cell, because
        // `buy` clicks cells by position.
        await(() -> !text(detail, R.id.pardakhti).isEmpty() && grid.getChildCount() == grid.getCount());
        return detail;
    }

    /** A private field of a screen or of the map stand-in (which records its camera and markers and draws nothing). */
    private static Object field(Object o, Class<?> type, String name) throws ReflectiveOperationException {
        // `getDeclaredField` searches only the given class and not its superclasses, so `type`
        // must be the declaring class.
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The message of the dialog shown last. */
    private static String alert() {
        // Fails if no dialog has been shown yet, so call it only after the action that raises the
        // alert.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** The score bazaar, opened from the first page of the logged-in user's profile tab. */
    private static Bazaar_List openBazaar() throws InterruptedException {
        MainActivity profile = AccountTest.loadedProfile();
        // Waits for the score sum so the bazaar button is clicked only after the profile has
        // loaded.
        await(() -> !AccountTest.text(profile, R.id.sum).isEmpty());
        profile.findViewById(R.id.bazarche).performClick();
        return AccountTest.next(profile, Bazaar_List.class);
    }

    /** The score bazaar, once its offers are laid out. */
    private static RecyclerView bazaar() throws InterruptedException {
        Bazaar_List bazaar = openBazaar();
        RecyclerView offers = bazaar.findViewById(R.id.offerRV);
        // The bazaar's offers load asynchronously; wait until at least one card is laid out.
        await(() -> offers.getChildCount() > 0);
        return offers;
    }

    /** Ticks the campaigns at these places of the offer's grid and taps buy. */
    private static void buy(OfferDetailLayout detail, int... campaigns) {
        GridView grid = detail.findViewById(R.id.gridView);
        // Each position is tapped in order and earlier ticks stay in place; the exactly-one test
        // expects a second tap on a cell to untick it.
        for (int campaign : campaigns)
            grid.getChildAt(campaign).findViewById(R.id.rl).performClick();
        detail.findViewById(R.id.kharid).performClick();
    }

    @Test
    public void browseTheOffersOpenOneWithItsPricesCampaignsDaysAndPlaceAndShareIt() throws Exception {
        ListView list = offersList();
        // The data file holds two money offers that are shown; the lists test below hides one of
        // them.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("۲۰٪ تخفیف سرویس دوچرخه", text(row, R.id.OfferTitle));
        // Worked example: a 200000 list price with the 20% discount leaves 160000 to pay.
        assertEquals("200000 تومان", text(row, R.id.initialPrice));
        assertEquals("پرداختی شما: 160000 تومان", text(row, R.id.PriceWithDiscount));
        assertEquals("%10\nحمایت", text(row, R.id.discount));

        OfferDetailLayout detail = openOffer(0);
        // 200000 − 160000 = 40000 discount, and the 20000 support below is the 10% shown on the
        // row.
        assertEquals("40000 تومان تخفیف", text(detail, R.id.takhfif));
        assertEquals("20000 تومان حمایت شما از کمپین", text(detail, R.id.komak));
        assertEquals("160000 تومان پرداختی شما", text(detail, R.id.pardakhti));
        // The day count depends on the current date, so only its four-digit shape is checked.
        assertTrue(text(detail, R.id.remainingDays).matches("تعداد روز باقیمانده: \\d{4} روز"));
        assertEquals("تهران، میدان ونک، پلاک ۵", text(detail, R.id.address));
        assertEquals("021-88000001", text(detail, R.id.telephone));
        Object map = field(detail, OfferDetailLayout.class, "googleMap");
        LatLng place = (LatLng) field(map, map.getClass(), "cameraTarget");
        assertEquals(35.7575, place.latitude, 0);
        assertEquals(51.41, place.longitude, 0);
        assertEquals(1, ((java.util.List<?>) field(map, map.getClass(), "markers")).size());
        GridView grid = detail.findViewById(R.id.gridView);
        assertEquals("#مهربانی با کودکان", text(grid.getChildAt(1), R.id.campaignName1));
        // The description is loaded as HTML through `loadDataWithBaseURL`, not as a URL, so its
        // data is inspected.
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.tozihatMatn)).getLastLoadDataWithBaseURL().data.contains("سرویس کامل دوچرخه"));

        detail.findViewById(R.id.share).performClick();
        // The share button starts a chooser, and the actual send intent rides in its
        // `EXTRA_INTENT`.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("پیشنهاد «۲۰٪ تخفیف سرویس دوچرخه» را از دست نده.\nhttp://shop.example/Pages/Website/OfferDetails.aspx?id=1&retadd10=/Default.aspx",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inTheCartAQuantityAndAWaivedDiscountGiveTheTotalsThePaymentIsAskedFor() throws Exception {
        logIn("1");
        OfferDetailLayout detail = openOffer(0);
        buy(detail, 1);
        Activity_kharidSabad cart = open(Activity_kharidSabad.class, next(detail));
        assertEquals("مهربانی با کودکان", text(cart, R.id.kharid_campaign_name));
        assertEquals("160000 تومان", text(cart, R.id.offerValue));

        ((Spinner) cart.findViewById(R.id.spinner)).setSelection(2, false);
        // Totals are recomputed after the selection callback, so wait: 3 × 160000 = 480000 to pay
        // and 3 × 20000 = 60000 donated.
        await(() -> text(cart, R.id.topay_value).equals("480000 تومان"));
        assertEquals("60000 تومان", text(cart, R.id.toDonate_value));

        // Waiving the discount gives it to the campaign: the unit price goes back to 200000 and
        // the unit donation becomes 20000 + 40000 = 60000. Totals become 3 × 200000 = 600000 and 3
        // × 60000 = 180000.
        cart.findViewById(R.id.takhfif_checkbox).performClick();
        assertEquals("200000 تومان", text(cart, R.id.offerValue));
        assertEquals("60000 تومان", text(cart, R.id.donate_value1));
        assertEquals("600000 تومان", text(cart, R.id.topay_value));
        assertEquals("180000 تومان", text(cart, R.id.toDonate_value));

        ConnectivityManager connectivity = cart.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the screen treat the device as offline.
        network.setActiveNetworkInfo(null);
        cart.findViewById(R.id.kharid_takmil).performClick();
        assertEquals("دستگاه به اینترنت متصل نمی باشد.", ShadowToast.getTextOfLatestToast());
        // Offline, only a toast appears and no payment screen is started.
        assertNull(shadowOf(cart).getNextStartedActivity());
        network.setActiveNetworkInfo(online);
        cart.findViewById(R.id.kharid_takmil).performClick();
        Intent pay = next(cart);
        assertEquals(TosanPardakht.class.getName(), pay.getComponent().getClassName());
        // "2" is the relation id of the campaign ticked at grid position 1, not the campaign id.
        assertEquals("2", pay.getStringExtra("offerCampId"));
        assertEquals("3", pay.getStringExtra("offerCount"));
        assertEquals("600000", pay.getStringExtra("trTotalAmount"));
        assertEquals("OfferUsedInDonate", pay.getStringExtra("trMode"));
        assertEquals("tk-7f3a9c21e5b84d06", pay.getStringExtra("tokken"));
    }

    @Test
    public void payByCardOpensThePaymentPageWithTheCartsValues() throws Exception {
        logIn("1");
        // These are the extras the cart hands to the payment chooser, including the return links
        // the payment page passes on.
        Intent cart = new Intent().putExtra("tokken", "tk-7f3a9c21e5b84d06").putExtra("offerCampId", "1").putExtra("offerCount", "2")
                .putExtra("trTotalAmount", "320000").putExtra("trMode", "NormalTransaction")
                .putExtra("successUrl", "myscheme://tikenik").putExtra("failurl", "myscheme://tikenikfail");
        TosanPardakht pay = open(TosanPardakht.class, cart);
        // The card option opens the web payment screen, which builds its URL from these extras in
        // this order.
        pay.findViewById(R.id.myshetab).performClick();
        Pardakht_WebView page = open(Pardakht_WebView.class, next(pay));
        WebView web = page.findViewById(R.id.pardakhtWebView);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://payments.example/Pages/Website/TransferMoney.aspx?port=MellatPort&tokkenid=tk-7f3a9c21e5b84d06&campid=1"
                + "&count=2&total=320000&mode=NormalTransaction&success=myscheme://tikenik&failurl=myscheme://tikenikfail",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logInToTheBankAndListTheDepositAccounts() throws Exception {
        TosanPardakht pay = open(TosanPardakht.class, new Intent());
        ((EditText) pay.findViewById(R.id.myusername)).setText("sara.bank");
        ((EditText) pay.findViewById(R.id.mybankpassword)).setText("Tosan-1234");
        pay.findViewById(R.id.mybanklogin).performClick();
        Intent session = next(pay);
        // A successful bank login stores a session row, and its id is what the next screen
        // receives.
        assertEquals(backend.table("tosanSessions").get(0).getAsJsonObject().get("session_id").getAsString(), session.getStringExtra("Session"));
        TosanPardakhtForConfirm accounts = open(TosanPardakhtForConfirm.class, session);
        ListView list = accounts.findViewById(R.id.sepordeList);
        // The logged-in bank user has two deposit accounts in the data.
        await(() -> list.getChildCount() == 2);
        assertEquals("سپرده کوتاه مدت", text(list.getChildAt(0), R.id.deposit_title));
        assertEquals("0101-8520-02", text(list.getChildAt(1), R.id.deposit_number));
    }

    @Test
    public void aDonationOpensThePaymentPageAndItsReturnLinkRecordsItAndShowsTheNewAchievements() throws Exception {
        // The password is changed before `logIn`, so the stored `normalPassword` holds a '?', a
        // character with meaning in URLs, and the flow below must still work with it.
        backend.find("users", "userId", "1").addProperty("userPassword", "sara?1234");
        logIn("1");
        // The date format matches the backend's timestamp strings, so Gson can parse the
        // activity's dates.
        ActivityItem item = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                .fromJson(backend.activityItem(backend.find("activities", "ActivityId", "7")), ActivityItem.class);
        Activity_DirectDonate_Detail detail = open(Activity_DirectDonate_Detail.class, new Intent().putExtra("activity", item));
        detail.findViewById(R.id.tikRl).performClick();
        DirectDonate_WebView donate = open(DirectDonate_WebView.class, next(detail));
        ((EditText) donate.findViewById(R.id.directDonateAmount)).setText("50000");
        donate.findViewById(R.id.directDonatePardakhtButton).performClick();
        WebView web = donate.findViewById(R.id.directDonatePardakht);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Activity 7 belongs to campaign 2; a direct donation is one unit whose total is the typed
        // amount.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&campid=2&count=1&total=50000&success=myscheme://tikenik&"));

        // Opens the result screen straight from the return link the payment page targets, as the
        // browser would after paying.
        AfterTransactionConfirm result = open(AfterTransactionConfirm.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("myscheme://tikenik?transactionId=31&trNumber=820011&trAmount=50000&trDonate=50000")));
        assertEquals("820011", text(result, R.id.trNumber));
        // The result screen's `trAmount` view shows the campaign name, not the amount.
        assertEquals("مهربانی با کودکان", text(result, R.id.trAmount));
        assertEquals("50000 تومان", text(result, R.id.trDonate));
        // The achievements dialog is built after the result is recorded, so wait until it exists
        // and has inflated its content.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.achievementsNikoinNum) != null);
        assertEquals("نیکوین شما: 175", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.achievementsNikoinNum));
        // The last row of `results` is the one this return link just recorded.
        JsonObject stored = backend.table("results").get(backend.table("results").size() - 1).getAsJsonObject();
        assertEquals("1", stored.get("UserId").getAsString());
        assertEquals("7", stored.get("ActivityId").getAsString());
        assertEquals(50000, stored.get("DonateValue").getAsInt());
        // New badge ids are stored as a JSON array of strings.
        assertEquals("[\"6\"]", stored.get("NewBadgeIds").toString());
    }

    @Test
    public void inTheBazaarEnoughScoreOpensThePaymentAndTooLittleIsRefused() throws Exception {
        logIn("1");
        RecyclerView offers = bazaar();
        // The first bazaar offer costs 100 score, which user 1 can afford.
        assertEquals("100 نیکوین", text(offers.getChildAt(0), R.id.tikCount));
        offers.getChildAt(0).findViewById(R.id.offerMainPic).performClick();
        // An affordable offer goes straight to the payment page, carrying the `Offer` as a
        // serializable extra.
        Intent pay = shadowOf((Activity) offers.getContext()).getNextStartedActivity();
        assertEquals(Pardakht_WebView.class.getName(), pay.getComponent().getClassName());
        assertEquals("کتاب داستان کودک", ((Offer) pay.getSerializableExtra("offer")).getOfferName());
        offers.getChildAt(1).findViewById(R.id.offerMainPic).performClick();
        // The second offer costs more than the user's score, so only an alert appears.
        assertEquals("تعداد نیکوین شما کافی نیست... از کمپین ها حمایت کنید تا نیکوین بیشتری جمع کنید.", alert());
    }

    @Test
    public void aScorePurchaseReturnsToItsResultWithTheOfferAndTheCoupon() throws Exception {
        logIn("1");
        RecyclerView offers = bazaar();
        offers.getChildAt(0).findViewById(R.id.offerMainPic).performClick();
        Pardakht_WebView page = open(Pardakht_WebView.class, shadowOf((Activity) offers.getContext()).getNextStartedActivity());
        WebView web = page.findViewById(R.id.pardakhtWebView);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // A score payment uses its own port, the offer id rather than a campaign id, and the
        // offer's score as its total.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("port=ScorePayment&tokkenid=tk-7f3a9c21e5b84d06&offerid=3&count=1&total=100"));

        AfterScoreTransactionConfirm result = open(AfterScoreTransactionConfirm.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("myscheme://tikenikscore?trType=ScorePayment&transactionId=57&trCoupon=KD-7741&trScorePayment=100")));
        assertEquals("57", text(result, R.id.trNumber));
        assertEquals("کتاب داستان کودک", text(result, R.id.trAmount));
        assertEquals("100 نیکوین", text(result, R.id.trDonate));
        assertEquals("KD-7741", text(result, R.id.code));
        result.findViewById(R.id.back).performClick();
        // The back button starts the main screen rather than just finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePurchaseHistoryShowsActiveAndInactiveOffersAndTheDirectDonations() throws Exception {
        logIn("3");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Opened offline, the history screen starts the network-error screen instead of loading.
        network.setActiveNetworkInfo(null);
        Activity_SabegheKharid offline = Robolectric.buildActivity(Activity_SabegheKharid.class).setup().get();
        assertEquals(NetworkError.class.getName(), next(offline).getComponent().getClassName());
        network.setActiveNetworkInfo(online);
        Activity_SabegheKharid history = Robolectric.buildActivity(Activity_SabegheKharid.class).setup().get();
        ViewPager pager = history.findViewById(R.id.viewpager1);
        await(() -> pager.getAdapter() != null);
        // Moving to the last page makes the pager create the third tab's fragment; the wait then
        // ensures all three fragments exist before their views are read.
        pager.setCurrentItem(2);
        await(() -> history.getSupportFragmentManager().getFragments().size() == 3);
        ListView[] tabs = new ListView[3];
        for (int i = 0; i < 3; i++)
            tabs[i] = history.getSupportFragmentManager().getFragments().get(i).getView()
                    .findViewById(i < 2 ? R.id.listView_sabeghekharid : R.id.listView_sabegheDirectDonate);
        await(() -> tabs[0].getChildCount() == 1 && tabs[1].getChildCount() == 1 && tabs[2].getChildCount() == 1);
        View row = tabs[0].getChildAt(0);
        // This order waived its discount, so it is shown in that mode with the full 200000 price
        // and the 40000 added to the donation.
        assertEquals("صرف نظر از تخفیف", text(row, R.id.offerMode));
        assertEquals("784512", text(row, R.id.sefareshNum));
        assertEquals("2", text(row, R.id.offerCount));
        assertEquals("1403/12/11", text(row, R.id.startdateforusage));
        assertEquals("1409/10/8", text(row, R.id.enddateforusage));
        // Each order's coupons sit in a nested list, and this one's second coupon is checked.
        assertEquals("TK-40772", ((ListView) row.findViewById(R.id.listView2)).getAdapter().getItem(1));
        assertEquals("200000 تومان", text(row, R.id.amount));
        assertEquals("40000 تومان", text(row, R.id.donateValue));
        // The check-in control is visible for the active order and invisible for the inactive one
        // checked below.
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkin).getVisibility());
        row = tabs[1].getChildAt(0);
        assertEquals("519064", text(row, R.id.sefareshNum));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.checkin).getVisibility());
        // The donation line ends with a date that depends on the data, so only its start is
        // compared.
        assertTrue(text(tabs[2].getChildAt(0), R.id.directDonateAmount).startsWith("50000 تومان حمایت شما از #مهربانی با کودکان در تاریخ "));
    }

    @Test
    public void anOffersCampaignOpensTheCampaignPageAndItsNgoPage() throws Exception {
        ListView list = offersList();
        // Each offer row carries its own campaign grid, and tapping a campaign's name opens its
        // page.
        GridView campaigns = list.getChildAt(0).findViewById(R.id.campaignGridView);
        campaigns.getChildAt(0).findViewById(R.id.campaignName1).performClick();
        CampaignDetail campaign = open(CampaignDetail.class, next((Activity) list.getContext()));
        assertEquals("هوای پاک تهران", text(campaign, R.id.campaignName1));
        assertEquals("انجمن دوستداران هوای پاک", text(campaign, R.id.NGOName1));
        // Campaign totals come from its donations: 20000 from two supporters.
        assertEquals("20000 تومان", text(campaign, R.id.sumOfDonations11));
        assertEquals("2 نفر", text(campaign, R.id.supportersCount1));
        campaign.findViewById(R.id.NGOName1).performClick();
        NGODetail ngo = open(NGODetail.class, next(campaign));
        assertEquals("رضا کریمی", text(ngo, R.id.founderName));
        assertEquals("12345", text(ngo, R.id.sabtNum));
        assertEquals("http://cleanair.example", text(ngo, R.id.webadressmatn));
    }

    @Test
    public void buyingWantsExactlyOneOfTheOffersCampaignsEvenTheFourthAndALoggedInUser() throws Exception {
        // Copies campaigns 3 and 1 as extra relations of offer 1, with relation ids "130" and
        // "110", so the grid gains third and fourth cells.
        for (String campaign : new String[] {"3", "1"}) {
            JsonObject relation = backend.find("campaigns", "Id", campaign).deepCopy();
            relation.addProperty("offerId", "1");
            relation.addProperty("offerCampaignRelationId", "1" + campaign + "0");
            // `remove` returns the old value, so the name moves from `CampaignName` to the
            // `campaignName` key relations use.
            relation.addProperty("campaignName", relation.remove("CampaignName").getAsString());
            backend.table("offerCampaigns").add(relation);
        }
        OfferDetailLayout detail = openOffer(0);
        // Nothing ticked gives the first alert.
        buy(detail);
        assertEquals("لطفا یکی از کمپین ها را انتخاب نمایید.", alert());
        // Ticking cells 0 and 3 gives the only-one alert.
        buy(detail, 0, 3);
        assertEquals("لطفا فقط یک کمپین را انتخاب نمایید.", alert());
        // Tapping cell 0 again unticks it and leaves only the fourth, so the check passes and the
        // missing login sends the user to the profile tab.
        buy(detail, 0);
        Intent login = next(detail);
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(R.id.navigation_profile, login.getIntExtra("tab", 0));

        logIn("1");
        // The fourth cell is still ticked; after `logIn` the same screen proceeds, so login state
        // is read at tap time.
        buy(detail);
        CampaignSliderItem chosen = (CampaignSliderItem) next(detail).getSerializableExtra("campaignSliderItem");
        // "110" is the relation made from campaign 1, which sits in the fourth grid cell.
        assertEquals("110", chosen.getOfferCampaignRelationId());
    }

    @Test
    public void theListsShowTheActiveOffersOnShowMoneyOnesAsOffersScoreOnesInTheBazaar() throws Exception {
        logIn("1");
        // Hides money offer 2 by deactivating it and bazaar offer 4 with an end-of-show date that
        // has passed.
        backend.find("offers", "offerId", "2").addProperty("IsActive", false);
        backend.find("offers", "offerId", "4").addProperty("EndDateForShowInApp", "2024-12-29 23:59:59");
        // Only offer 1 is left among the money offers.
        assertEquals(1, offersList().getAdapter().getCount());
        RecyclerView offers = bazaar();
        // Offer 3 is the only score offer left, and offers never leak between the two lists.
        assertEquals(1, offers.getAdapter().getItemCount());
        assertEquals("کتاب داستان کودک", text(offers.getChildAt(0), R.id.branchName));

        backend.find("offers", "offerId", "3").addProperty("IsActive", false);
        // The bazaar is opened again so it loads without offer 3; the empty-state text is set only
        // after that load.
        Bazaar_List empty = openBazaar();
        await(() -> !text(empty, R.id.noItem).isEmpty());
        assertEquals("به زودی اینجا یه بازارچه  راه اندازی میشه :)", text(empty, R.id.noItem));
    }

    @Test
    public void theBazaarJudgesByTheScoreTheServerHasNow() throws Exception {
        logIn("1");
        // Raises the score on the server only, leaving the cached user in prefs at its old value.
        backend.find("userScores", "UserId", "1").addProperty("FinalScoreValue", 400);
        RecyclerView offers = bazaar();
        // Opening the bazaar refreshes the cached user from the server; wait until the new score
        // is stored.
        await(() -> prefs().getString("userString", "").contains("\"userFinalScore\":400.0"));
        // The second offer, refused at the old score, is now affordable and starts the payment
        // page.
        offers.getChildAt(1).findViewById(R.id.offerMainPic).performClick();
        Intent pay = shadowOf((Activity) offers.getContext()).getNextStartedActivity();
        assertEquals("یک ماه عضویت باشگاه دوچرخه", ((Offer) pay.getSerializableExtra("offer")).getOfferName());
    }

    @Test
    public void theBankLogInWantsBothFieldsAndTheRightPasswordAndAPaymentPageWantsALiveSession() throws Exception {
        TosanPardakht bank = open(TosanPardakht.class, new Intent());
        EditText name = bank.findViewById(R.id.myusername);
        // With both fields empty, each field gets its own error and no screen starts.
        bank.findViewById(R.id.mybanklogin).performClick();
        assertEquals("نام کاربری خود را وارد نمایید.", name.getError().toString());
        assertEquals("کلمه عبور را وارد نمایید.", ((EditText) bank.findViewById(R.id.mybankpassword)).getError().toString());
        assertNull(shadowOf(bank).getNextStartedActivity());
        name.setText("sara.bank");
        ((EditText) bank.findViewById(R.id.mybankpassword)).setText("Tosan-9999");
        bank.findViewById(R.id.mybanklogin).performClick();
        // A wrong password sets a login error on the name field, and no session row is stored.
        await(() -> name.getError() != null && name.getError().toString().equals("خطای ورود"));
        assertNull(shadowOf(bank).getNextStartedActivity());
        assertTrue(backend.table("tosanSessions").isEmpty());
        name.setText("sara.bank");
        ((EditText) bank.findViewById(R.id.mybankpassword)).setText("Tosan-1234");
        // Two logins in a row each start the accounts screen, so an earlier session does not block
        // a new one.
        for (int visit = 0; visit < 2; visit++) {
            bank.findViewById(R.id.mybanklogin).performClick();
            assertEquals(TosanPardakhtForConfirm.class.getName(), next(bank).getComponent().getClassName());
        }

        logIn("1");
        // Changing the password on the server after `logIn` makes the stored credentials stale.
        backend.find("users", "userId", "1").addProperty("userPassword", "changed-elsewhere");
        // The payment page checks the session before loading; with stale credentials it shows a
        // toast and loads no URL.
        Pardakht_WebView page = open(Pardakht_WebView.class, new Intent().putExtra("tokken", "tk-7f3a9c21e5b84d06"));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("نشست شما معتبر نیست. لطفا دوباره وارد شوید.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) page.findViewById(R.id.pardakhtWebView)).getLastLoadedUrl());
    }

    @Test
    public void theDonationPageGetsItsCampaignFromItsCallersAndWantsAtLeast1000Toman() throws Exception {
        logIn("1");
        ArrayList<Campaign> campaigns = new ArrayList<>();
        campaigns.add(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                .fromJson(backend.find("campaigns", "Id", "1"), Campaign.class));
        CampaignSelectList select = open(CampaignSelectList.class,
                new Intent().putExtra("list", campaigns).putExtra("sponsers", "").putExtra("activity", "directDonate"));
        ListView list = select.findViewById(R.id.campaignList);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.mainRL).performClick();
        DirectDonate_WebView donate = open(DirectDonate_WebView.class, next(select));
        EditText amount = donate.findViewById(R.id.directDonateAmount);
        Button pay = donate.findViewById(R.id.directDonatePardakhtButton);
        // An empty amount is refused with a toast.
        pay.performClick();
        assertEquals("لطفا مبلغ را وارد نمایید.", ShadowToast.getTextOfLatestToast());
        // 500 is below the 1000 minimum and is refused.
        amount.setText("500");
        pay.performClick();
        assertEquals("مبلغ مورد نظر باید بیشتر از 1000 تومان باشد.", ShadowToast.getTextOfLatestToast());
        // 2000 passes, and the URL carries campaign 1, a count of 1 and the amount as the total.
        amount.setText("2000");
        pay.performClick();
        WebView web = donate.findViewById(R.id.directDonatePardakht);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&campid=1&count=1&total=2000&"));
    }

    @Test
    public void theOldReturnScreenHandsTheBanksLinkOnToTheResult() throws Exception {
        Uri link = Uri.parse("myscheme://tikenik?transactionId=31&trNumber=820011&trAmount=50000&trDonate=50000");
        // The older return screen only forwards the link it was opened with.
        PardakhtCallBack_WebView back = open(PardakhtCallBack_WebView.class, new Intent(Intent.ACTION_VIEW, link));
        Intent result = next(back);
        assertEquals(AfterTransactionConfirm.class.getName(), result.getComponent().getClassName());
        // The forwarded intent keeps the same data URI, so its query values reach the result
        // screen.
        assertEquals("820011", result.getData().getQueryParameter("trNumber"));
    }
}
