package com.obberel.game.pangpangkorea;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared steps: screens opened by their own buttons, the board run and touched as Android does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * These fields are set by setUpGame() and play(), and are shared by every step below.
     */
    ApplicationDefine app;
    ActivityController<PangPangGame> ctl;
    PangPangGame game;
    PuzzleBoard board;
    /**
     * This is the drawing target for runTo(). Its size matches the 320 by 480 coordinates that
     * touch() is given in.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));

    @Before
    public void setUpGame() {
        app = (ApplicationDefine) RuntimeEnvironment.getApplication();
        // Every media source reports 1000 ms and no preparation delay. Without a provider,
        // ShadowMediaPlayer refuses sources it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void prefs(String key, int value) {
        // commit() writes synchronously, so loadPreferences() reads the new value straight away.
        app.getSharedPreferences("settings", 0).edit().putInt(key, value).commit();
        app.loadPreferences();
    }

    /** The title as the logo opens it. */
    PangPang title() {
        return Robolectric.buildActivity(PangPang.class, app.createIntent(0, app, PangPang.class, 0, 0)).setup().get();
    }

    /** Clicks a view and returns the intent that it started. */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        // Returns null if the click started nothing; reading it also consumes it.
        return shadowOf(a).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent i) {
        try {
            // Builds whichever activity the intent names, and runs it through create, start and
            // resume.
            return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the game from the title's button. */
    void play(PangPang title, int button) {
        ctl = start(click(title, button));
        game = ctl.get();
        board = get(game, "gameView");
    }

    /** Runs the board as RenderThread does, until it reaches the state or opens a dialog. */
    void runTo(int state) {
        int n = 0;
        do {
            board.update();
            // Draws on every 20th update, which keeps drawing exercised without slowing the loop.
            if (n % 20 == 0) board.onDraw(canvas);
        } while (game.playState != state && !app.halted && ++n < 5000);
        // Lets posted work, such as a dialog being shown, run before the test checks it.
        idle();
    }

    static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    void touch(int action, int x, int y) {
        // Coordinates are given in base pixels and then scaled and offset into the board. With a
        // scaleFactor of 1.5 and an origin of 0, x 160 becomes 240.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, board.originX + x * app.scaleFactor,
                board.originY + y * app.scaleFactor, 0));
    }

    /** Drags a pin from its panel slot onto a cell, parks it there and sets it with a touch below the board. */
    void place(int pin, int cx, int cy) {
        // Panel slots are 45 pixels apart from x 30 at y 370. Cell (cx, cy) is centred at 25 +
        // 30cx, 25 + 30cy, so (4,2) is at (145,85).
        touch(ACTION_DOWN, 30 + pin * 45, 370);
        touch(ACTION_MOVE, 25 + cx * 30, 25 + cy * 30);
        touch(ACTION_UP, 25 + cx * 30, 25 + cy * 30);
        touch(ACTION_DOWN, 160, 470);
        touch(ACTION_UP, 160, 470);
    }

    void fire() {
        // Fire is a single touch on the button at (270,380), with no release needed.
        touch(ACTION_DOWN, 270, 380);
    }

    /** Places the pins on the stored answer, the last-made pin first; with lastInCorner the last pin goes to (0,0). */
    void placeAnswer(boolean lastInCorner) {
        GameState[] p = get(board, "pins");
        int n = get(board, "maxPin");
        // Slot i goes on the target of pins[n - 1 - i], so slot 0 takes the last-made pin's
        // target.
        for (int i = 0; i < n; i++) {
            // Corner (0,0) hits nothing, so the balls of that pin's target remain on the board.
            if (lastInCorner && i == n - 1) place(i, 0, 0);
            else place(i, p[n - 1 - i].targetX, p[n - 1 - i].targetY);
        }
    }

    int balls() {
        int sum = 0;
        // Negative cells, the set pins, are left out of the count.
        for (int[] column : (int[][]) get(board, "board")) for (int v : column) sum += Math.max(v, 0);
        return sum;
    }

    /**
     * Everything that a save and load must keep: both boards, each pin's and arrow's fields, and
     * the counters.
     */
    String snapshot() {
        StringBuilder s = new StringBuilder(Arrays.deepToString((int[][]) get(board, "board")))
                .append(Arrays.deepToString((int[][]) get(board, "boardBackup")));
        for (String a : new String[] {"pins", "arrows"}) {
            for (GameState g : (GameState[]) get(board, a)) {
                s.append(Arrays.asList(g.armed, g.live, g.hit, g.targetX, g.targetY, g.posX, g.posY, g.step));
            }
        }
        // The cast fixes get()'s T as Object; otherwise the call to append would be ambiguous.
        for (String n : "round combo nowArrow lastArrow maxArrow maxPin nextFire".split(" ")) s.append(' ').append((Object) get(board, n));
        return s.toString();
    }

    /** Visibility of the four options menu items, as the game prepares them. */
    boolean[] menu() {
        // Item order, as the tests use it: 0 Save, 1 New game, 2 stage pick, 3 Settings.
        RoboMenu m = new RoboMenu(game);
        game.onCreateOptionsMenu(m);
        game.onPrepareOptionsMenu(m);
        boolean[] v = new boolean[4];
        for (int i = 0; i < 4; i++) v[i] = m.getItem(i).isVisible();
        return v;
    }
}
