/*
 * Dialog button handler that reaches the game, and the app object behind it, through the board
 * controller's fields; neither the dialog nor the which index is read.
 */
package com.obberel.game.pangpangkorea;

import android.content.DialogInterface;

final class RoundNextListener implements
        DialogInterface.OnClickListener {

    final PuzzleBoard controller;

    RoundNextListener(PuzzleBoard controller) {
        this.controller = controller;
    }

    /**
     * Sets playState to 1 and clears halted, leaving the stage unchanged.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        controller.game.playState = 1;
        controller.game.app.halted = false;
    }
}
