package com.android.app.tikenik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of the start command (stubs/start-app.sh): opens SplashScreen against the backend replacement
 * that the command started, runs the main looper while the app goes on by itself, prints each screen it reaches
 * and writes a PNG of it to target/screens/. It taps nothing: it launches the app twice, as a first launch and a
 * later one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void run() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        for (File old : dir.listFiles())
            old.delete();
        int n = 0;
        for (int launch = 0; launch < 2; launch++) {
            n = launch(dir, n);
            ShadowDialog.reset();
        }
    }

    private static int launch(File dir, int n) throws Exception {
        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        while (activity != null) {
            System.out.println("screen: " + activity.getClass().getSimpleName());
            Activity next = null;
            for (int i = 0; i < 300 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
                Intent intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null)
                    next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            }
            save(activity.getWindow().getDecorView(), new File(dir, ++n + "-" + activity.getClass().getSimpleName() + ".png"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (next == null && dialog != null && dialog.isShowing()) {
                System.out.println("dialog on " + activity.getClass().getSimpleName());
                save(dialog.getWindow().getDecorView(), new File(dir, ++n + "-dialog.png"));
            }
            activity = next;
        }
        return n;
    }

    private static void save(View root, File file) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
