/*
 * Handles a quit dialog button by opening the game activity's options menu instead of quitting;
 * the button index is ignored.
 */
package com.obberel.game.pangpangkorea;

import android.content.DialogInterface;

final class QuitOptionsListener implements
        DialogInterface.OnClickListener {

    final PangPangGame game;

    QuitOptionsListener(PangPangGame game) {
        this.game = game;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        game.openOptionsMenu();
    }
}
