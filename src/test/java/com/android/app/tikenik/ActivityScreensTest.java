/*
 * Robolectric tests that drive the app's activity screens end to end against the backend tables
 * and the await helper inherited from AppTest. Each test seeds or edits backend rows and writes
 * log-in prefs with logIn. It opens a screen from a group list, a quiz or a campaign. It then
 * builds each started screen from the intent it captured and clicks through it. Waits on intents,
 * alerts and toasts use await, because the screens load their data before reacting. Checks cover
 * the shown text and what the backend stored, including the user's FinalScoreValue.
 */
package com.android.app.tikenik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.Activities.Activity_QuestionAnswer_Detail;
import com.android.app.tikenik.Activities.Activity_DirectDonate_Detail;
import com.android.app.tikenik.Activities.Activity_Quiz_Detail;
import com.android.app.tikenik.Activities.Activity_Quiz_Detail_Result;
import com.android.app.tikenik.Activities.Activity_ReadText_Detail;
import com.android.app.tikenik.Activities.Activity_SelfReport_Detail;
import com.android.app.tikenik.Activities.Activity_Share_QuestionAnswerResult;
import com.android.app.tikenik.Activities.Activity_Share_ReadText;
import com.android.app.tikenik.Activities.Activity_Share_WatchMovie;
import com.android.app.tikenik.Activities.Activity_WatchMovie_Detail;
import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForCommentsRecyclerView;
import com.android.app.tikenik.Models.ActivityGroup;
import com.android.app.tikenik.Models.GroupItem;
import com.android.app.tikenik.QuizActivities.Activityy_Quiz_Regular;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tikenik.server.Backend;

/** The activity screens a group's list opens: read, watch, question, quiz, self-report, donate, share. */
public class ActivityScreensTest extends AppTest {

    /** Puts the prefs the log-in screen writes for a user of the data file. */
    private void logIn(String userId) {
        // The user row supplies both the view the screens read from "userString" and the token
        // they send, so the prefs match what the backend issued.
        JsonObject user = backend.find("users", "userId", userId);
        // Calling this again overwrites the same keys, which is how the self-report test switches
        // from user 1 to user 2 between screens.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putBoolean("isLoggedIn", true).putString("userString", Backend.GSON.toJson(backend.userView(user)))
                .putString("userTokken", user.get("UserTokken").getAsString()).apply();
    }

    /** Opens a group's list as the home tab does, taps the activity at the position and opens the screen it starts. */
    private <T extends Activity> T open(Class<T> screen, String groupId, int position) throws InterruptedException {
        // The group comes from its backend row through the same Gson the backend uses, so the
        // parcelable extra carries the fields the list screen reads.
        ActivityGroup group = Backend.GSON.fromJson(backend.find("activityGroups", "Id", groupId), ActivityGroup.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitiesListByGroup.class)
                .putExtra("group", group).putExtra("tab", R.id.navigation_home);
        // setup() runs the create, start and resume steps, so the list starts loading its rows
        // here.
        ActivitiesListByGroup list = Robolectric.buildActivity(ActivitiesListByGroup.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.activitiesListGridRV);
        // The adapter is only set once the list's data arrives, so clicking earlier would find no
        // row.
        await(() -> rows.getAdapter() != null);
        row(rows, position).findViewById(R.id.mainRL).performClick();
        // getNextStartedActivity consumes the captured intent, so a later next() or
        // getNextStartedActivity sees only what the tapped screen starts afterwards.
        Intent next = shadowOf(list).getNextStartedActivity();
        // Fails here if the row at this position opens a different kind of screen than the test
        // expects.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the very intent the row started, so it gets the activity extras
        // the list put on it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }


    /** The row of a list at the position, once its adapter is set. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        await(() -> list.getAdapter() != null);
        // A RecyclerView binds only rows near the visible area, and
        // findViewHolderForAdapterPosition gives null for unbound positions, so the list is
        // scrolled first.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        // The id must name a TextView or a subclass such as EditText, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the screen to start another and returns its intent. */
    private static Intent next(Activity screen) throws InterruptedException {
        // peek does not consume the intent, so polling cannot lose it; the next line then consumes
        // it.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Waits for an alert and returns its message. */
    private static String alert() throws InterruptedException {
        // Both checks are needed because the latest dialog may be some other kind or one already
        // dismissed.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private double score(String userId) {
        // Scores are compared with a delta of 0, since the amounts added are whole numbers.
        return backend.find("userScores", "UserId", userId).get("FinalScoreValue").getAsDouble();
    }

    @Test
    public void readingATextAddsItsScoreAndAtTheCapTheAppSaysWhy() throws Exception {
        logIn("1");
        // Group 1's first activity is a text worth 10 points, as its sum label shows.
        Activity_ReadText_Detail screen = open(Activity_ReadText_Detail.class, "1", 0);
        assertEquals("10 نیکوین", ((TextView) screen.findViewById(R.id.sum)).getText().toString());
        screen.findViewById(R.id.tikRl).performClick();
        Intent done = next(screen);
        assertEquals(Activity_Share_ReadText.class.getName(), done.getComponent().getClassName());
        // The tick is recorded at once: 125 plus the text's 10 gives 135.
        assertEquals(135, score("1"), 0);
        Activity_Share_ReadText shared = Robolectric.buildActivity(Activity_Share_ReadText.class, done).setup().get();
        assertEquals("درباره آلودگی هوا بخوان", ((TextView) shared.findViewById(R.id.shareName)).getText().toString());
        shared.findViewById(R.id.shareButton).performClick();
        // The share screen starts a chooser, so the send intent is unwrapped from its
        // EXTRA_INTENT.
        Intent send = next(shared).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("من برای حمایت از هوای پاک تهران این متن را خواندم: درباره آلودگی هوا بخوان"));

        // A second tick on the same screen hits the cap of one and is refused with the alert, and
        // the score stays at 135.
        screen.findViewById(R.id.tikRl).performClick();
        assertEquals("سقف مجاز این فعالیت برای شما (1 بار) پر شده است.", alert());
        assertEquals(135, score("1"), 0);
    }

    @Test
    public void aClipWatchedForItsTimeCanBeTicked() throws Exception {
        // With HasSponsers false, the clip needs no sponsor choice before ticking.
        backend.find("activities", "ActivityId", "2").addProperty("HasSponsers", false);
        // Moving the sponsor row to activity 0 leaves activity 2 with none, so the stored result
        // has a null ActivityBusinessRelationId.
        backend.find("activitySponsors", "activityId", "2").addProperty("activityId", "0");
        logIn("1");
        Activity_WatchMovie_Detail screen = open(Activity_WatchMovie_Detail.class, "2", 0);
        screen.findViewById(R.id.play).performClick();
        // Ticking right after play, before the clip has advanced, is refused with a toast.
        screen.findViewById(R.id.tikRl).performClick();
        assertEquals("اول کلیپ رو ببینید بعد تیک بزنید :) ", ShadowToast.getTextOfLatestToast());
        ((VideoView) screen.findViewById(R.id.videoView)).seekTo(5000);
        screen.findViewById(R.id.tikRl).performClick();
        Intent done = next(screen);
        assertEquals(Activity_Share_WatchMovie.class.getName(), done.getComponent().getClassName());
        // The clip adds 15: 125 becomes 140.
        assertEquals(140, score("1"), 0);
        assertTrue(backend.rows("results", "ActivityId", "2").get(0).get("ActivityBusinessRelationId").isJsonNull());
        Activity_Share_WatchMovie shared = Robolectric.buildActivity(Activity_Share_WatchMovie.class, done).setup().get();
        assertEquals("یک روز بدون خودرو", ((TextView) shared.findViewById(R.id.shareDetail)).getText().toString());
    }

    @Test
    public void anAnswerIsRecordedBesideTheOthersAndASecondOneIsRefusedWithTheReason() throws Exception {
        // The copy of result 1, waiting for confirmation, sits among activity 3's results while
        // the answers load.
        JsonObject unconfirmed = backend.find("results", "Id", "1").deepCopy();
        unconfirmed.addProperty("Id", "99");
        unconfirmed.addProperty("PublishState", "WaitForConfirm");
        backend.table("results").add(unconfirmed);
        logIn("1");
        Activity_QuestionAnswer_Detail screen = open(Activity_QuestionAnswer_Detail.class, "3", 0);
        RecyclerView list = screen.findViewById(R.id.commentsRV);
        // Position 0 holds the question header, so the first answer is at position 1.
        View answer = row(list, 1);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("علی محمدی", text(answer, R.id.profile_username));
        assertEquals("با آموزش رایگان و یک وعده غذای گرم در روز.", text(answer, R.id.userComment));
        View header = row(list, 0);
        assertEquals("به نظر تو بهترین راه کمک به کودکان کار چیست؟", text(header, R.id.question));
        ((EditText) header.findViewById(R.id.answer)).setText("کتاب‌هایم را به آن‌ها می‌دهم.");
        header.findViewById(R.id.tikRl).performClick();
        assertEquals(Activity_Share_QuestionAnswerResult.class.getName(), next(screen).getComponent().getClassName());
        // Index 2 skips the two rows already stored for activity 3, the original result 1 and copy
        // 99, so this is the new answer.
        JsonObject stored = backend.rows("results", "ActivityId", "3").get(2);
        assertEquals("1", stored.get("UserId").getAsString());
        assertTrue(stored.get("AdditionalData").getAsString().contains("کتاب‌هایم را به آن‌ها می‌دهم."));

        // Ticking again from the same header is refused by the one-time cap.
        header.findViewById(R.id.tikRl).performClick();
        assertEquals("سقف مجاز این فعالیت برای شما (1 بار) پر شده است.", alert());
    }

    @Test
    public void theAnswersComeTwentyAPageNewestFirst() throws Exception {
        for (int i = 0; i < 21; i++) {
            JsonObject answer = backend.find("results", "Id", "1").deepCopy();
            answer.addProperty("Id", String.valueOf(100 + i));
            // The copies get dates 2030-01-01 to 2030-01-21 and Ids 100 to 120, all newer than
            // result 1.
            answer.addProperty("CheckInDateTime", String.format("2030-01-%02d 10:00:00", i + 1));
            backend.table("results").add(answer);
        }
        Activity_QuestionAnswer_Detail screen = open(Activity_QuestionAnswer_Detail.class, "3", 0);
        RecyclerView list = screen.findViewById(R.id.commentsRV);
        row(list, 1);
        CustomAdapterForCommentsRecyclerView answers = (CustomAdapterForCommentsRecyclerView) list.getAdapter();
        assertEquals(20, answers.list.size());
        // Newest first: Id 120, dated the 21st, heads the first page.
        assertEquals("120", answers.list.get(0).Id);
        // Row 21 is the header plus the 20th answer, the end of the first page, and binding it
        // asks for the next page.
        row(list, 21);
        // The second page adds the remaining two: copy 100 and the oldest, original result 1, so
        // the list grows to 22.
        await(() -> answers.list.size() == 22);
        assertEquals("1", answers.list.get(21).Id);
    }

    /** Opens the quiz at the position of the quiz group, ticks it and opens the quiz screen it starts. */
    private Activityy_Quiz_Regular quiz(int position) throws InterruptedException {
        // Group 4 holds the quizzes, one per position: 0, 1 and 2.
        Activity_Quiz_Detail detail = open(Activity_Quiz_Detail.class, "4", position);
        detail.findViewById(R.id.tikRl).performClick();
        return Robolectric.buildActivity(Activityy_Quiz_Regular.class, next(detail)).setup().get();
    }

    /** Picks an answer of a question. */
    private static void choose(RecyclerView questions, int question, int answer) throws InterruptedException {
        // The choices are a nested list inside the question's row, so the inner row is found the
        // same way as the outer one.
        row(row(questions, question).findViewById(R.id.choicesRV), answer).performClick();
    }

    /** Taps the quiz's submit row and opens the result screen it starts. */
    private static View result(Activityy_Quiz_Regular quiz) throws InterruptedException {
        RecyclerView questions = quiz.findViewById(R.id.quizRv);
        // The submit row is the adapter's last item, after all the question rows.
        row(questions, questions.getAdapter().getItemCount() - 1).findViewById(R.id.tikRl).performClick();
        // The result screen's decor view gives the tests access to every text view it shows.
        return Robolectric.buildActivity(Activity_Quiz_Detail_Result.class, next(quiz)).setup().get().getWindow().getDecorView();
    }

    @Test
    public void eachKindOfQuizShowsItsResultAndRecordsIt() throws Exception {
        logIn("1");
        Activityy_Quiz_Regular quiz = quiz(0);
        RecyclerView questions = quiz.findViewById(R.id.quizRv);
        choose(questions, 0, 2);
        choose(questions, 1, 2);
        // Row 3 is the submit row after three questions, and tapping it with question 2 unanswered
        // is refused with the alert.
        row(questions, 3).findViewById(R.id.tikRl).performClick();
        assertEquals("برای مشاهده نتیجه حتما به همه سوال ها جواب بده :)", alert());
        choose(questions, 2, 1);
        assertEquals("فرشته مهربانی", text(result(quiz), R.id.shareTitle));
        // The first quiz is recorded and adds 20 to user 1's 125.
        assertEquals(145, score("1"), 0);

        quiz = quiz(1);
        questions = quiz.findViewById(R.id.quizRv);
        // This quiz has no nested choices: tapping a question row ticks that question itself.
        row(questions, 0).findViewById(R.id.quizQuestion).performClick();
        row(questions, 2).findViewById(R.id.quizQuestion).performClick();
        assertEquals("سبزِ سبز", text(result(quiz), R.id.shareTitle));

        quiz = quiz(2);
        questions = quiz.findViewById(R.id.quizRv);
        choose(questions, 0, 1);
        choose(questions, 1, 0);
        choose(questions, 2, 0);
        // The counted quiz reports how many of its three answers were correct.
        assertEquals("من به 2 سوال از 3 سوال پاسخ درست دادم :)", text(result(quiz), R.id.shareTitle));
        // Of the quizzes that follow, together they add 50, bringing the total to 195.
        assertEquals(195, score("1"), 0);
    }

    @Test
    public void aMemberReportsAGoodDeedForItsGroupsCampaignWhichWaitsForConfirmation() throws Exception {
        logIn("2");
        GroupItem school = new GroupItem();
        school.GroupId = "2";
        // Only GroupId is set, which is enough for the group screen to load group 2's campaigns.
        Activity_GroupDetail group = Robolectric.buildActivity(Activity_GroupDetail.class, new Intent().putExtra("group", school)).setup().get();
        row(group.findViewById(R.id.groupDetailListGridRV), 1).findViewById(R.id.campaignMainImage1).performClick();
        NewCampaignDetail campaign = Robolectric.buildActivity(NewCampaignDetail.class, next(group)).setup().get();
        row(campaign.findViewById(R.id.activitiesListGridRV), 1).findViewById(R.id.mainRL).performClick();
        // One intent serves both users; each gets a fresh screen built from it after logIn has
        // switched the prefs.
        Intent deed = next(campaign);
        for (String user : new String[] {"1", "2"}) {
            logIn(user);
            Activity_SelfReport_Detail screen = Robolectric.buildActivity(Activity_SelfReport_Detail.class, deed).setup().get();
            ((EditText) screen.findViewById(R.id.selfReportDesc)).setText("برای کتابخانه مدرسه کتاب جمع کردم.");
            screen.findViewById(R.id.tikRl).performClick();
            // User 1 is not a member of group 2, so the report is refused with the members-only
            // alert; user 2 is a member, so the screen finishes.
            if (user.equals("1"))
                assertEquals("این فعالیت ویژه اعضای گروه است.", alert());
            else
                await(screen::isFinishing);
        }
        assertEquals("ثبت فعالیت شما با موفقیت انجام شد.", ShadowToast.getTextOfLatestToast());
        // Index 1 is the row after the one already stored for activity 11, so this is user 2's
        // report.
        JsonObject stored = backend.rows("results", "ActivityId", "11").get(1);
        assertEquals("WaitForConfirm", stored.get("PublishState").getAsString());
        // AdditionalData is a JSON string with the description and an empty ReportPic, since no
        // picture was chosen.
        assertEquals("{\"Id\":\"1\",\"Desc\":\"برای کتابخانه مدرسه کتاب جمع کردم.\",\"ReportPic\":\"\"}", stored.get("AdditionalData").getAsString());
        assertEquals(190, score("2"), 0);
    }

    @Test
    public void aDonationOpensThePaymentPageForItsCampaign() throws Exception {
        logIn("1");
        Activity_DirectDonate_Detail screen = open(Activity_DirectDonate_Detail.class, "5", 0);
        screen.findViewById(R.id.tikRl).performClick();
        Intent payment = next(screen);
        assertEquals(DirectDonate_WebView.class.getName(), payment.getComponent().getClassName());
        // The payment page gets the campaign of donate activity 7, and the activity itself is kept
        // in the "DonateActivity" pref.
        assertEquals("2", payment.getStringExtra("campaignId"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .getString("DonateActivity", "").contains("\"ActivityId\":\"7\""));
    }

    @Test
    public void anActivityIsSharedAsText() throws Exception {
        // Sharing needs no log-in: this test never calls logIn.
        Activity_Quiz_Detail screen = open(Activity_Quiz_Detail.class, "4", 1);
        screen.findViewById(R.id.share).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next(screen)).setup().get();
        // The share screen wraps the send intent in a chooser, as on the share screen above.
        Intent send = next(share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("کوییز: عادت‌های سبز من\nکارهایی را که انجام می‌دهی تیک بزن."));
    }

    @Test
    public void aGuestIsAskedToLogInAndAQuizAtItsCapIsPlayedButNotRecordedAndWithoutAMatchingResultShowsTheScore() throws Exception {
        Activity_ReadText_Detail text = open(Activity_ReadText_Detail.class, "1", 0);
        text.findViewById(R.id.tikRl).performClick();
        // Without log-in prefs, a tick is refused with the log-in alert.
        assertEquals("قبل از ثبت فعالیت در سیستم ورود یا ثبت نام کنید :)", alert());

        // The copy of result 5, assigned to user 1 and activity 4, puts user 1 at the quiz's cap
        // before the quiz opens.
        JsonObject done = backend.find("results", "Id", "5").deepCopy();
        done.addProperty("Id", "99");
        done.addProperty("UserId", "1");
        done.addProperty("ActivityId", "4");
        backend.table("results").add(done);
        // Without quiz result 1 there is no outcome to match the answers, so the result screen
        // falls back to showing the score.
        backend.table("quizResults").remove(backend.find("quizResults", "Id", "1"));
        logIn("1");
        Activity_Quiz_Detail detail = open(Activity_Quiz_Detail.class, "4", 0);
        detail.findViewById(R.id.tikRl).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog capped = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("سقف مشارکت شما پر شده است.", text(capped.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        // The cap dialog's positive button still starts the quiz, for play only.
        capped.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activityy_Quiz_Regular quiz = Robolectric.buildActivity(Activityy_Quiz_Regular.class, next(detail)).setup().get();
        RecyclerView questions = quiz.findViewById(R.id.quizRv);
        for (int question = 0; question < 3; question++)
            choose(questions, question, 0);
        // The result count is taken before submitting, to show that submitting adds no row.
        int results = backend.table("results").size();
        View shown = result(quiz);
        assertEquals("امتیاز شما: 0", text(shown, R.id.shareTitle));
        // With no matching outcome, the detail view is hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.shareDetail).getVisibility());
        assertEquals("سقف مشارکت شما در این فعالیت پر شده است و این نتیجه ثبت نشد.", text(shown, R.id.shareAction));
        // The score stays at user 1's 125 because a capped quiz is not recorded.
        assertEquals(125, score("1"), 0);
        assertEquals(results, backend.table("results").size());
    }
}
