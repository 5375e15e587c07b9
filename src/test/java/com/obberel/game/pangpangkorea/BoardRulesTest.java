/*
 * Checks the board rules that the modes depend on. Each test drives PuzzleBoard through the
 * GameTest helpers and reads its private fields by reflection. A test opens a mode from the title
 * and runs the board until playState is 3 before any touch. It then places pins with place or
 * placeAnswer, fires, runs to playState 8, and checks the balls left, the dialog or the stored
 * progress.
 */
package com.obberel.game.pangpangkorea;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The board's rules that the jobs rest on. */
public class BoardRulesTest extends GameTest {

    @Test
    public void randomBoardsHideFourBallsAPinAndTheirAnswerClearsThem() {
        // A tutorialClear of 10 is what enables the Survival button on the title.
        prefs("tutorialClear", 10);
        play(title(), R.id.buttonSurvival);
        // Eight rounds give eight random boards, and the positive button at the end of each round
        // starts the next one.
        for (int round = 0; round < 8; round++) {
            runTo(3);
            // Five pins that hide four balls each make the 20.
            assertEquals(20, balls());
            int[][] cells = get(board, "board");
            Set<Integer> spots = new HashSet<>();
            for (GameState p : (GameState[]) get(board, "pins")) {
                assertTrue(p.targetX >= 1 && p.targetX <= 8 && p.targetY >= 1 && p.targetY <= 9);
                assertEquals(0, cells[p.targetX][p.targetY]);
                // x*11+y gives each cell its own key because targetY stays below 11; for example,
                // (2,3) gives 25. Five distinct keys prove that no two pins share a target.
                spots.add(p.targetX * 11 + p.targetY);
            }
            assertEquals(5, spots.size());
            // With every pin on its stored target, the round must end with no ball left.
            placeAnswer(false);
            fire();
            runTo(8);
            assertEquals(0, balls());
            assertFalse(menu()[0]); // no save while a dialog is up
            press(dialog(), BUTTON_POSITIVE);
        }
    }

    @Test
    public void parkedPinIsRefusedOnABallNudgedWithinTheBoardAndPickedUpAgain() {
        play(title(), R.id.buttonTutorial);
        runTo(3);
        int[][] cells = get(board, "board");
        GameState pin = ((GameState[]) get(board, "pins"))[0];
        // Cells are 30 wide with column 0 centred at 25, so this parks pin 0 on cell (4,2), where
        // a ball already stands. The cell keeps its value 1 and the pin stays unarmed.
        place(0, 4, 2); // a ball
        assertEquals(1, cells[4][2]);
        assertFalse(pin.armed);
        touch(ACTION_DOWN, 130, 70); // nudge it down by 12 cells: it stops at the last row
        touch(ACTION_MOVE, 130, 430);
        // A touch below the board, at y 470, sets the parked pin, and a set pin shows as -1 in its
        // cell.
        touch(ACTION_DOWN, 160, 470);
        assertEquals(-1, cells[4][10]);
        assertTrue(pin.armed);
        // y 325 falls in row 10 and y 160 in row 5, so the pin leaves (4,10) empty and is set
        // again on (4,5).
        touch(ACTION_DOWN, 130, 325); // pick it up from the board
        assertEquals(0, cells[4][10]);
        touch(ACTION_UP, 130, 160);
        touch(ACTION_DOWN, 160, 470);
        assertEquals(-1, cells[4][5]);
        fire();
        runTo(8);
        assertEquals(0, balls());
    }

    @Test
    public void fireWaitsForTheNextPinAndAChainStopsAtAnUnsetOne() {
        prefs("tutorialClear", 10);
        play(title(), R.id.buttonChallenge);
        runTo(3);
        GameState[] p = get(board, "pins");
        // With no pin set, fire leaves playState at 3 after an update.
        fire();
        board.update();
        assertEquals(3, game.playState);
        // Only pin 0 is set, on the last-made pin's target, so the chain stops there: four balls
        // go, combo stays 0 and nextFire moves on to pin 1.
        place(0, p[4].targetX, p[4].targetY);
        fire();
        runTo(3);
        assertEquals(16, balls());
        assertEquals(0, (int) get(board, "combo"));
        assertEquals(1, (int) get(board, "nextFire"));
        assertEquals(0, ((int[][]) get(board, "board"))[p[4].targetX][p[4].targetY]);
        touch(ACTION_DOWN, 30, 370); // the spent pin stays off the panel
        assertEquals(0, (int) get(board, "touchState"));
        // Pins 1 to 4 take the targets of p[3] down to p[0], so this fire clears the board with a
        // four-pin chain.
        for (int i = 1; i < 5; i++) place(i, p[4 - i].targetX, p[4 - i].targetY);
        fire();
        runTo(8);
        assertEquals(0, balls());
        assertEquals(4, app.maxCombosChallenge);
    }

    @Test
    public void replayedStageKeepsTheProgressAndAFailedOneRetries() {
        prefs("tutorialClear", 3);
        play(title(), R.id.buttonTutorial);
        runTo(3);
        place(0, 0, 0); // hits nothing
        fire();
        runTo(8);
        AlertDialog over = dialog();
        assertEquals(game.getString(R.string.dialogTitleGameOver), shadowOf(over).getTitle());
        press(over, BUTTON_NEUTRAL); // Retry: the same stage again
        runTo(3);
        // The retried stage 0 comes back with its 4 balls and its info dialog.
        assertEquals(4, balls());
        assertEquals(game.getString(R.string.tutorialTitle0), shadowOf(dialog()).getTitle());
        placeAnswer(false);
        fire();
        runTo(8);
        assertEquals(String.format(game.getString(R.string.dialogMsgTutorialClear), 1), shadowOf(dialog()).getMessage());
        // Clearing stage 0 again shows the message for stage 1 but leaves tutorialClear at 3
        // rather than lowering it.
        assertEquals(3, app.tutorialClear);
    }
}
