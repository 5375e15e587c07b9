package com.obberel.game.pangpangkorea;

import android.content.DialogInterface;

final class SolutionListener implements
        DialogInterface.OnClickListener {

    final PuzzleBoard controller;

    SolutionListener(PuzzleBoard controller) {
        this.controller = controller;
    }

    /**
     * Same effect as ViewAgainListener: optionState becomes 9 and halted is cleared.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        controller.game.optionState = 9;
        controller.game.app.halted = false;
    }
}
