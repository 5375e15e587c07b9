/*
 * Handles the negative button of the quit dialog by clearing the game's loaded flag; the button
 * index is ignored.
 */
package com.obberel.game.pangpangkorea;

import android.content.DialogInterface;

final class QuitNoListener implements
        DialogInterface.OnClickListener {

    final PangPangGame game;

    QuitNoListener(PangPangGame game) {
        this.game = game;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // just cancel and return
        game.loaded = false;
    }
}
