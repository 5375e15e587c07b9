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
        // above 2 only halted changes.
        if (controller.game.app.gameLevel < 2) {
            controller.game.app.gameLevel = 1 + controller.game.app.gameLevel;
            // nowTutorial follows the stage and is saved.
            controller.game.app.nowTutorial = controller.game.app.gameLevel;
            controller.game.app.savePreferences();
            controller.game.playState = 1;
        } else if (controller.game.app.gameLevel == 2) {
            controller.game.finish();
        }
        controller.game.app.halted = false;
    }
}
