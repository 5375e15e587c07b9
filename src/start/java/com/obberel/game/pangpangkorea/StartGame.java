package com.obberel.game.pangpangkorea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Starts the game in its host, Robolectric, as Android would: the application ApplicationDefine,
 * then the launcher activity BaseLogo, which opens the title PangPang by itself after 0.7 s, then
 * the title's Settings button. The stand-in server runs meanwhile. Writes a PNG of each screen
 * under target/screens and prints the paths. Run with: mvn test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    @Test
    public void start() throws Exception {
        // Integer.getInteger returns null when http.proxyPort is not set.
        StandInServer.start(Integer.getInteger("http.proxyPort"));
        try {
            Activity logo = Robolectric.buildActivity(BaseLogo.class).setup().get();
            snapshot(logo, "1-logo.png");

            // the logo's timer thread watches the clock; let the time pass until it opens the title
            Intent next = null;
            // Up to 50 rounds of 100 ms, about 5 s, well past the 0.7 s timer. idleFor moves the
            // looper clock, sleep gives the timer thread real time, and idle runs what it posted.
            for (int i = 0; i < 50 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Both are required: the title intent was started and the logo is finishing.
            if (next == null || !logo.isFinishing()) throw new AssertionError("the logo did not open the title");
            // Built from the logo's own intent, so the title receives the same extras.
            Activity title = Robolectric.buildActivity(PangPang.class, next).setup().get();
            snapshot(title, "2-title.png");
            title.findViewById(R.id.buttonSettings).performClick();
            // The click only records the intent; the settings screen is built by hand from it.
            Intent settings = shadowOf(title).getNextStartedActivity();
            snapshot(Robolectric.buildActivity(Settings.class, settings).setup().get(), "3-settings.png");
        } finally {
            // The server is stopped even when an assertion fails.
            StandInServer.stop();
        }
    }

    private static void snapshot(Activity activity, String name) throws Exception {
        // Idle first so posted layout work runs. The decor view must have a non-zero size, or
        // createBitmap throws.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        // The path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
