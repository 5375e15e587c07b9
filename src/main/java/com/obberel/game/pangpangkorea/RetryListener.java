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
        // Below stage 10 only optionState is reset; from stage 10 up the chunks are reshuffled
        // before state 2.
        if (controller.game.gameView.stage < 10) {
            controller.game.optionState = 1;
            
        } else {
            controller.chunkSHuffle();
            controller.game.optionState = 2;
        }
        controller.game.gameView.dialogOpen = false;
    }
}
