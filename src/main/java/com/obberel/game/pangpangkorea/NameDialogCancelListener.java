/*
 * Cancel button handler for the name dialog; it does nothing, so the stored username stays as it
 * was.
 */
package com.obberel.game.pangpangkorea;

import android.content.DialogInterface;

final class NameDialogCancelListener implements DialogInterface.OnClickListener {
    
	final Statistics statistics;

    NameDialogCancelListener(Statistics statistics) {
        this.statistics = statistics;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 아무것도 하지 않는다.
    }
}
