/*
 * Walks each player-facing job from the logo or title through the screens' own buttons, menus and
 * dialogs. Robolectric builds every activity from the intent the previous screen started. GameTest
 * helpers run the board, touch it and read private fields. Results are checked in the views, the
 * dialogs, the shadows of system services and the preferences that ApplicationDefine reloads.
 * Several tests depend on order: a dialog must be pressed before the board runs on, and settings
 * take effect only once their result is delivered back to the game.
 */
package com.obberel.game.pangpangkorea;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.MotionEvent.ACTION_DOWN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.daum.adam.publisher.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** One test a job of issue 3, from the launcher through the screens' own buttons. */
public class JobsTest extends GameTest {

    @Test
    public void logoOpensTheTitleAfterSevenTenths() throws Exception {
        // The logo is built directly, as the launcher would start it.
        BaseLogo logo = Robolectric.buildActivity(BaseLogo.class).setup().get();
        Intent next = null;
        // Each pass advances both the main looper clock and real time by 100 ms, for up to 30
        // passes or 3 s, and stops once the logo has started its next activity.
        for (int i = 0; i < 30 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(PangPang.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());
        // startTime above 700 shows the logo waited at least seven tenths of a second before
        // moving on.
        assertTrue(logo.startTime > 700);
    }

    @Test
    public void titleButtonsOpenTheirScreens() {
        // With tutorialClear at 3, the Load, Challenge and Survival buttons start out disabled.
        prefs("tutorialClear", 3);
        PangPang t = title();
        int[] ids = {R.id.buttonLoad, R.id.buttonTutorial, R.id.buttonChallenge, R.id.buttonSurvival,
                R.id.buttonStatistics, R.id.buttonSettings, R.id.buttonExit};
        Set<String> spots = new HashSet<>();
        // The seven buttons must each lie fully inside the display and sit at seven distinct
        // top-left corners.
        for (int id : ids) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) t.findViewById(id).getLayoutParams();
            spots.add(p.leftMargin + "," + p.topMargin);
            assertTrue(p.leftMargin >= 0 && p.leftMargin + p.width <= app.displayWidth
                    && p.topMargin >= 0 && p.topMargin + p.height <= app.displayHeight);
        }
        assertEquals(7, spots.size());
        ViewGroup frame = (ViewGroup) ((ViewGroup) t.findViewById(android.R.id.content)).getChildAt(0);
        // The ad banner is taken as the last child of the content frame.
        AdView banner = (AdView) frame.getChildAt(frame.getChildCount() - 1);
        for (String part : new String[] {"hideAnimation", "showAnimation"}) { // the flip turns about the banner's middle
            Animation flip = get(banner, part);
            // Both flip animations must pivot at 160,25.
            assertEquals("160.0,25.0", get(flip, "centerX") + "," + get(flip, "centerY"));
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // the update notice
        for (int id : new int[] {R.id.buttonLoad, R.id.buttonChallenge, R.id.buttonSurvival}) assertFalse(t.findViewById(id).isEnabled());
        // nowTutorial decides which stage the Tutorial button opens, so a value of 2 must reach
        // the game as GAME_LEVEL 2.
        prefs("nowTutorial", 2);
        Intent i = click(t, R.id.buttonTutorial);
        assertEquals(PangPangGame.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("GAME_LEVEL", -1));
        assertEquals(Statistics.class.getName(), click(t, R.id.buttonStatistics).getComponent().getClassName());
        assertEquals(Settings.class.getName(), click(t, R.id.buttonSettings).getComponent().getClassName());
        click(t, R.id.buttonExit);
        assertTrue(t.isFinishing());

        // Raising tutorialClear to 10 and marking a save file as present should enable all three
        // locked buttons on a fresh title.
        prefs("tutorialClear", 10);
        app.getSharedPreferences("settings", 0).edit().putBoolean("saveFileExists", true).commit();
        t = title();
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // once for each versionCode
        for (int id : new int[] {R.id.buttonLoad, R.id.buttonChallenge, R.id.buttonSurvival}) assertTrue(t.findViewById(id).isEnabled());
        // Challenge starts at level 10 and Survival at level 20.
        assertEquals(10, click(t, R.id.buttonChallenge).getIntExtra("GAME_LEVEL", -1));
        assertEquals(20, click(t, R.id.buttonSurvival).getIntExtra("GAME_LEVEL", -1));
    }

    @Test
    public void tutorialStagesTeachThePinsAndOpenTheModes() {
        // Each row holds the title and message of one tutorial stage's info dialog.
        int[][] strings = {{R.string.tutorialTitle0, R.string.tutorialMsg0}, {R.string.tutorialTitle1, R.string.tutorialMsg1},
                {R.string.tutorialTitle2, R.string.tutorialMsg2}};
        play(title(), R.id.buttonTutorial);
        for (int stage = 0; stage < 3; stage++) {
            // Every stage first shows its info dialog, and the board must be run on after Start
            // before pins are placed.
            runTo(3);
            AlertDialog info = dialog();
            assertEquals(game.getString(strings[stage][0]), shadowOf(info).getTitle());
            assertEquals(game.getString(strings[stage][1]), shadowOf(info).getMessage());
            press(info, BUTTON_NEGATIVE); // Start
            runTo(3);
            placeAnswer(false);
            fire();
            runTo(8);
            assertEquals(0, balls());
            AlertDialog clear = dialog();
            assertEquals(game.getString(R.string.dialogTitleTutorial), shadowOf(clear).getTitle());
            press(clear, BUTTON_POSITIVE); // Next, then Title after stage 2
            // nowTutorial advances with each cleared stage but stops at 2, the last stage.
            assertEquals(Math.min(stage + 1, 2), app.getSharedPreferences("settings", 0).getInt("nowTutorial", 0));
        }
        assertTrue(game.isFinishing());
        // Clearing all three stages finishes the game and raises tutorialClear to 10, which
        // unlocks the other modes.
        assertEquals(10, app.getSharedPreferences("settings", 0).getInt("tutorialClear", 0));
    }

    @Test
    public void challengeSpendsTheTenArrowsOverRounds() {
        prefs("tutorialClear", 10);
        play(title(), R.id.buttonChallenge);
        int rounds = 0;
        while (true) {
            runTo(3);
            // nowArrow is read before firing, so arrowsLeft is the count this round starts with.
            int arrowsLeft = (int) get(board, "nowArrow") + 1;
            placeAnswer(true); // the first-made pin's balls stay
            fire();
            // Running only to playState 10 lets the test count the balls still standing before the
            // arrows finish the round.
            runTo(10);
            int left = balls();
            // For example, starting with 10 arrows and 4 balls left, lastArrow must be 5.
            assertEquals(arrowsLeft - left - 1, (int) get(board, "lastArrow"));
            runTo(8);
            AlertDialog d = dialog();
            // More balls left than arrows ends the run. With four balls left each round, 10 arrows
            // become 6, then 2, and the third round is lost after two clears.
            if (left > arrowsLeft) {
                assertEquals(game.getString(R.string.dialogTitleGameOver), shadowOf(d).getTitle());
                break;
            }
            assertEquals(0, balls());
            assertEquals(game.getString(R.string.dialogTitleRoundClear), shadowOf(d).getTitle());
            press(d, BUTTON_POSITIVE);
            rounds++;
        }
        // Each round that is played, the lost one included, adds five pins to the combo record and
        // one to the round total.
        assertTrue(rounds >= 2 && rounds <= 5);
        app.loadPreferences();
        assertEquals(rounds, app.maxRoundsChallenge);
        assertEquals(5 * (rounds + 1), app.maxCombosChallenge);
        assertEquals(1, app.totalGames);
        assertEquals(rounds + 1, app.totalRounds);
    }

    @Test
    public void survivalGameOverOffersRetryAndTheSolution() {
        prefs("tutorialClear", 10);
        play(title(), R.id.buttonSurvival);
        runTo(3);
        placeAnswer(false);
        fire();
        runTo(8);
        // Survival's first round is cleared so that the records below count a finished round.
        press(dialog(), BUTTON_POSITIVE); // round clear: Next
        for (int which : new int[] {BUTTON_NEUTRAL, BUTTON_POSITIVE}) { // Retry, then Solution
            runTo(3);
            // The corner pin leaves balls standing, so each of the two passes ends in game over.
            placeAnswer(true);
            fire();
            runTo(8);
            AlertDialog over = dialog();
            assertEquals(game.getString(R.string.dialogTitleGameOver), shadowOf(over).getTitle());
            assertFalse(shadowOf(over).isCancelable()); // Back would leave the board stopped
            press(over, which);
        }
        Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A game over vibrates for 300 ms while vibration is on.
        assertEquals(300, shadowOf(v).getMilliseconds());
        // Retry counts as a new game, so two games are recorded.
        assertEquals(2, app.totalGames);
        runTo(3);
        fire(); // the solution's pins stand on the board: fire replays them
        runTo(8);
        assertEquals(0, balls());
        assertEquals(game.getString(R.string.dialogTitleSolution), shadowOf(dialog()).getTitle());
        assertEquals(5, (int) get(board, "combo")); // the replay adds no combo
        AlertDialog solved = dialog();
        // A second press must build a new dialog for the same replay.
        press(solved, BUTTON_POSITIVE); // View again: the same replay, with no save to load
        runTo(3);
        assertTrue(balls() > 0);
        fire();
        runTo(8);
        assertEquals(0, balls());
        assertTrue(solved != dialog() && game.getString(R.string.dialogTitleSolution).equals(shadowOf(dialog()).getTitle()));
        app.loadPreferences();
        // The records keep the cleared first round, not the failed retries.
        assertEquals(1, app.maxRoundsSurvival);
        assertEquals(10, app.maxCombosSurvival);
    }

    @Test
    public void savedRoundLoadsBackFromTheTitle() {
        prefs("tutorialClear", 10);
        play(title(), R.id.buttonChallenge);
        runTo(3);
        placeAnswer(true);
        fire();
        runTo(8);
        // placeAnswer(true) leaves the corner pin's balls to the arrows, so round 1 ends cleared
        // with some of them spent.
        press(dialog(), BUTTON_POSITIVE); // round 1 cleared with arrows
        runTo(3);
        GameState[] p = get(board, "pins");
        // Two pins are set mid-round so the save holds a partly built board.
        place(0, p[4].targetX, p[4].targetY);
        place(1, p[3].targetX, p[3].targetY);
        // In Challenge with no dialog up, every item but the third is visible, the first being
        // Save.
        assertArrayEquals(new boolean[] {true, true, false, true}, menu());
        shadowOf(game).clickMenuItem(0);
        runTo(3);
        assertTrue(ShadowToast.showedToast(game.getString(R.string.textMsgSaveDone)));
        // snapshot records the board, its backup, every pin and arrow and the round counters, so
        // the loaded round must match field for field.
        String saved = snapshot();
        PangPang t = title();
        assertTrue(t.findViewById(R.id.buttonLoad).isEnabled());
        play(t, R.id.buttonLoad);
        // Loading consumes the save, so the file no longer counts as present.
        assertFalse(app.saveFileExists);
        runTo(3);
        assertEquals(saved, snapshot());
        assertEquals(10, app.gameLevel);
    }

    @Test
    public void optionsMenuRestartsOpensSettingsAndPicksStages() {
        // With tutorialClear 2 and nowTutorial 1, stage 1 is the current stage and stage 2 is
        // still locked.
        prefs("tutorialClear", 2);
        prefs("nowTutorial", 1);
        play(title(), R.id.buttonTutorial);
        runTo(3);
        // In the tutorial, only the stage picker and Settings are visible.
        assertArrayEquals(new boolean[] {false, false, true, true}, menu());
        shadowOf(game).clickMenuItem(3);
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.class.getName(), settings.intent.getComponent().getClassName());
        // The board is run once while Settings is open; a cancelled result must still leave the
        // game unhalted.
        board.update();
        shadowOf(game).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(app.halted);

        shadowOf(game).clickMenuItem(2);
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        ListMap map = (ListMap) start(pick.intent).get();
        ListView list = map.findViewById(R.id.listviewMap);
        int[] icons = {R.drawable.icon_radio_off, R.drawable.icon_radio_on, R.drawable.icon_lock};
        // Stage 0 shows an off radio, the current stage 1 an on radio, and stage 2 a lock.
        for (int i = 0; i < 3; i++) {
            ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.lrow_image);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Clicking a locked stage keeps the picker open, while an open stage finishes it with a
        // result.
        list.performItemClick(null, 2, 2); // locked
        assertFalse(map.isFinishing());
        list.performItemClick(null, 0, 0);
        assertTrue(map.isFinishing());
        shadowOf(game).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        runTo(3);
        assertEquals(0, app.gameLevel);
        // Stage 0 uses a single pin, and picking it also stores nowTutorial as 0.
        assertEquals(1, (int) get(board, "maxPin"));
        assertEquals(0, app.getSharedPreferences("settings", 0).getInt("nowTutorial", 1));

        int games = app.totalGames;
        // Item 1 starts the same stage over as a new game at round 1.
        shadowOf(game).clickMenuItem(1); // new game on the same stage
        runTo(3);
        assertEquals(games + 1, app.totalGames);
        assertEquals(1, (int) get(board, "round"));
        assertEquals(0, app.gameLevel);
    }

    @Test
    public void backOpensTheQuitDialog() {
        play(title(), R.id.buttonTutorial);
        runTo(3);
        // Negative comes first and Positive last, because Positive finishes the game and would end
        // the loop's checks.
        int[] buttons = {BUTTON_NEGATIVE, BUTTON_NEUTRAL, BUTTON_POSITIVE};
        for (int which : buttons) {
            game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AlertDialog quit = dialog();
            assertTrue(game.loaded);
            assertEquals(game.getString(R.string.dialogTitleQuitGame), shadowOf(quit).getTitle());
            press(quit, which);
            // Only Positive quits, and only Negative clears loaded.
            assertEquals(which == BUTTON_POSITIVE, game.isFinishing());
            assertEquals(which == BUTTON_NEGATIVE, !game.loaded);
        }
        // The options panel's open flag is read from the window's private panel array.
        Object panel = ((Object[]) get(game.getWindow(), "mPanels"))[Window.FEATURE_OPTIONS_PANEL];
        assertTrue((boolean) get(panel, "isOpen")); // Options opened the menu
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // lays the radios' words out as a device does
    public void settingsApplyOrCancelAndSoundsFollowThem() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A silent ringer lets the test tell apart sounds that follow the system from those that
        // ignore it.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        prefs("tutorialClear", 10);
        PangPang t = title();
        Settings s = (Settings) start(click(t, R.id.buttonSettings)).get();
        assertTrue(((RadioButton) s.findViewById(R.id.radioSound100)).isChecked());
        for (int id = R.id.radioSoundOff; id <= R.id.radioSound100; id++) { // all five fit the screen
            RadioButton r = s.findViewById(id);
            // Each of the five sound radios must end within the display width and lay its label
            // out on one line.
            assertTrue(r.getRight() <= app.displayWidth && r.getLayout().getLineCount() == 1);
        }
        // Left applies the choices, so reopening Settings shows 25 checked.
        for (int id : new int[] {R.id.tbFollowSystem, R.id.radioSound25, R.id.radioVibrationOff, R.id.buttonLeft}) click(s, id);
        assertTrue(s.isFinishing());
        s = (Settings) start(click(t, R.id.buttonSettings)).get();
        assertTrue(((RadioButton) s.findViewById(R.id.radioSound25)).isChecked());
        for (int id : new int[] {R.id.tbFollowSystem, R.id.radioSoundOff, R.id.radioVibrationOn}) click(s, id);
        // A picked radio changes the volume at once, before any button is pressed.
        assertEquals(0f, app.soundVolume, 0f);
        // Right cancels, restoring the values Left applied: volume 0.25, following the system off
        // and vibration off.
        click(s, R.id.buttonRight);
        assertTrue(s.isFinishing());
        assertEquals(0.25f, app.soundVolume, 0f);
        assertFalse(app.followSystemSound || app.vibrationEnabled);

        play(t, R.id.buttonSurvival);
        runTo(3);
        ShadowSoundPool pool = shadowOf((SoundPool) get(app, "soundPool"));
        pool.clearPlayed();
        touch(ACTION_DOWN, 160, 470); // plays the drop sound, the ringer's silence aside
        // With following the system off, the drop sound plays at 0.25 even though the ringer is
        // silent.
        assertEquals(0.25f, ((List<ShadowSoundPool.Playback>) get(pool, "playedSounds")).get(0).leftVolume, 0f);
        placeAnswer(true);
        fire();
        runTo(8);
        // Vibration was turned off, so this game over does not vibrate.
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        press(dialog(), BUTTON_NEGATIVE); // Exit plays the music
        MediaPlayer music = get(app, "bgmPlayer");
        assertTrue(music.isPlaying());
        assertEquals(0.25f, shadowOf(music).getLeftVolume(), 0f);

        runTo(3);
        shadowOf(game).clickMenuItem(3);
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        s = (Settings) start(settings.intent).get();
        // Switching following the system back on and applying it from inside the game mutes both
        // the music and the sounds once the result arrives.
        click(s, R.id.tbFollowSystem);
        click(s, R.id.buttonLeft);
        shadowOf(game).receiveResult(settings.intent, shadowOf(s).getResultCode(), null);
        assertEquals(0f, shadowOf(music).getLeftVolume(), 0f); // the silent ringer mutes the music at once
        pool.clearPlayed();
        touch(ACTION_DOWN, 160, 470); // and the sounds
        assertTrue(((List<?>) get(pool, "playedSounds")).isEmpty());
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(dialog(), BUTTON_POSITIVE);
        // Destroying the game must release the music player.
        ctl.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState()); // no music after the game
    }

    @Test
    public void pausedGameNeitherUpdatesNorTakesTouches() throws Exception {
        play(title(), R.id.buttonTutorial);
        // Pausing before the surface exists means the render thread starts on a paused game.
        ctl.pause();
        board.surfaceCreated(board.getHolder()); // the render thread runs update() as on a device
        try {
            Thread.sleep(200);
            // The thread makes no progress while paused, so playState stays at 2.
            assertEquals(2, game.playState);
            ctl.resume();
            // After resume the thread should reach playState 3 within about two seconds.
            for (int i = 0; i < 100 && game.playState != 3; i++) Thread.sleep(20);
            assertEquals(3, game.playState);
            ctl.pause();
            // A touch on pin 0's panel slot is ignored while paused.
            touch(ACTION_DOWN, 30, 370);
            assertEquals(0, (int) get(board, "touchState"));
        } finally {
            // Destroying the surface stops the render thread even when an assertion fails.
            board.surfaceDestroyed(board.getHolder());
        }
    }
}
