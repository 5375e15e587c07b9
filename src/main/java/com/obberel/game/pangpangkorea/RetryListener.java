package com.obberel.game.pangpangkorea;

import android.content.DialogInterface;

final class RetryListener implements
        DialogInterface.OnClickListener {

    final PuzzleBoard controller;

    RetryListener(PuzzleBoard controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Below stage 10 only playState is reset; from stage 10 up restoring is cleared so
        // state 2 makes a new random board.
        if (controller.game.app.gameLevel < 10) {
            controller.game.playState = 1;
            
        } else {
            controller.restoring = false;
            controller.game.playState = 2;
        }
        controller.game.app.halted = false;
    }
}
