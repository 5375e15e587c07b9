/*
 * Dialog button handler that reaches the game and its app object through the board controller; it
 * never reads the dialog or the which index.
 */
package com.obberel.game.pangpangkorea;

import android.content.DialogInterface;

final class SolutionListener implements
        DialogInterface.OnClickListener {

    final PuzzleBoard controller;

    SolutionListener(PuzzleBoard controller) {
        this.controller = controller;
    }

    /**
     * Same effect as ViewAgainListener: playState becomes 9 and halted is cleared.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        controller.game.playState = 9;
        controller.game.app.halted = false;
    }
}
