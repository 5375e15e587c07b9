package com.obberel.game.pangpangkorea;

import android.app.AlertDialog;

/*
 * DialogShow Thread
 */
final class StatisticsDialogShow implements Runnable {

    final Statistics statistics;
    private final AlertDialog.Builder dialogBuilder;

    /**
     * Runnable that shows the name dialog when posted to the UI thread.
     */
    StatisticsDialogShow(Statistics statistics, AlertDialog.Builder builder) {
        this.statistics = statistics;
        this.dialogBuilder = builder;
    }

    @Override
    public final void run() {
        dialogBuilder.show();
    }
}
