/*
 * Checks the app's start under Robolectric against AppTest's backend: SplashScreen's version
 * check, the intro shown on first launch only, and MainActivity's tab extra. Tests change the
 * first appVersions row, or stop the backend, before launching, then read the started intent or
 * the dialog the splash shows. ShadowDialog.reset is used between launches so a later wait sees
 * only the new dialog.
 */
package com.android.app.tikenik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tikenik.server.Backend;

/** The start: SplashScreen's version check, the intro, and the main screen's tabs. */
public class StartTest extends AppTest {

    /**
     * Idling two seconds passes the splash's delay. The result is null when the splash shows a
     * dialog instead of starting a screen.
     */
    private Intent launch(Class<? extends Activity> screen) throws InterruptedException {
        Activity splash = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null || ShadowDialog.getLatestDialog() != null);
        return next[0];
    }

    /**
     * Version is the latest release and oldestAllowed is the lowest version still allowed without
     * a forced update.
     */
    private void setLatest(String version, String oldestAllowed) {
        backend.db.getAsJsonArray("appVersions").get(0).getAsJsonObject().addProperty("Version", version);
        backend.db.getAsJsonArray("appVersions").get(0).getAsJsonObject().addProperty("oldestAllowed", oldestAllowed);
    }

    @Test
    public void firstLaunchShowsTheIntroWhoseStartOpensMainAndIsSkippedNextTime() throws Exception {
        assertEquals(Activity_Intro.class.getName(), launch(SplashScreen.class).getComponent().getClassName());
        Activity_Intro intro = Robolectric.buildActivity(Activity_Intro.class).setup().get();
        intro.findViewById(R.id.startApp).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // The second launch in the same test skips the intro.
        assertEquals(MainActivity.class.getName(), launch(SplashScreen.class).getComponent().getClassName());
    }

    @Test
    public void anOlderAppIsAskedToUpdateAndMayWaitOnlyWhenTheUpdateIsNotForced() throws Exception {
        // Newer than the app but not forced: the negative button dismisses the dialog and the
        // start goes on to the intro.
        setLatest("2.15", "2.0");
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("به روز رسانی", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity_Intro.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        ShadowDialog.reset();

        // With oldestAllowed raised to the latest, the update is forced: the splash starts nothing
        // and hides the negative button.
        setLatest("2.15", "2.15");
        assertNull(launch(SplashScreen.class));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void withTheBackendDownTheSplashOffersARetry() throws Exception {
        backend.stop();
        // With the backend stopped, the splash shows the connection error dialog instead of a
        // screen.
        assertNull(launch(SplashScreen.class));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("خطا در اتصال به اینترنت", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The backend is started again and stored, so the field holds a running server afterwards.
        backend = Backend.start();
    }

    @Test
    public void theMainScreenOpensTheTabItsExtraNames() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a "tab" extra, the home tab is selected.
        assertEquals(R.id.navigation_home, main.navigation.getSelectedItemId());
        Intent intent = new Intent(context, MainActivity.class).putExtra("tab", R.id.navigation_profile);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(R.id.navigation_profile, main.navigation.getSelectedItemId());
    }
}
