package com.obberel.game.pangpangkorea;

import android.app.AlertDialog;

final class ShowQuitDialogTask implements Runnable {

    final PangPangGame game;
    
    private final AlertDialog.Builder builder;

    ShowQuitDialogTask(PangPangGame game, AlertDialog.Builder buildTemp) {
        this.game = game;
        this.builder = buildTemp;
    }

    /**
     * Each run creates and shows a new dialog from the same builder.
     */
    @Override
    public final void run() {
        builder.show();
    } 
}
