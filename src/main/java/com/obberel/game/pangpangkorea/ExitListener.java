package com.obberel.game.pangpangkorea;

import android.content.DialogInterface;

final class ExitListener implements
        DialogInterface.OnClickListener {

    final PuzzleBoard controller;

    ExitListener(PuzzleBoard controller) {
        this.controller = controller;
    }

    /**
     * Only clears halted; the activity is not finished here.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        controller.game.app.halted = false;
    }
}
