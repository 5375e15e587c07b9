/*
 * Wraps an AlertDialog.Builder in a Runnable so a dialog built elsewhere can be posted and shown
 * later by whatever thread runs it.
 */
package com.obberel.game.pangpangkorea;

import android.app.AlertDialog;

/*
 * DialogShow Thread
 */
final class DelayedDialogShow implements Runnable {

    final PuzzleBoard owner;
    private final AlertDialog.Builder dialogBuilder;

    DelayedDialogShow(PuzzleBoard owner, AlertDialog.Builder builder) {
        this.owner = owner;
        this.dialogBuilder = builder;
    }

    @Override
    public final void run() {
        dialogBuilder.show();
    }
}
