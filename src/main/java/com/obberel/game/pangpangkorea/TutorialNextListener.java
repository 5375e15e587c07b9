package com.obberel.game.pangpangkorea;

import android.content.DialogInterface;

final class TutorialNextListener implements
        DialogInterface.OnClickListener {

    final PuzzleBoard controller;

    TutorialNextListener(PuzzleBoard controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Below 2 the stage advances by one and restarts, exactly 2 finishes the activity, and
        // above 2 only dialogOpen changes.
        if (controller.game.gameView.stage < 2) {
            controller.game.gameView.stage = 1 + controller.game.gameView.stage;
            // currentStage is synced before startStage() runs.
            controller.game.gameView.currentStage = controller.game.gameView.stage;
            controller.game.gameView.startStage();
            controller.game.optionState = 1;
        } else if (controller.game.gameView.stage == 2) {
            controller.game.finish();
        }
        controller.game.gameView.dialogOpen = false;
    }
}
