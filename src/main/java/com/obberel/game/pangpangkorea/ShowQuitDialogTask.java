/*
 * Wraps an AlertDialog.Builder in a Runnable; each run calls show, which builds and displays a new
 * dialog from the builder's current settings.
 */
package com.obberel.game.pangpangkorea;

import android.app.AlertDialog;

final class ShowQuitDialogTask implements Runnable {

    final PangPangGame game;
    
    private final AlertDialog.Builder builder;

    ShowQuitDialogTask(PangPangGame game, AlertDialog.Builder builder) {
        this.game = game;
        this.builder = builder;
    }

    @Override
    public final void run() {
        builder.show();
    } 
}
