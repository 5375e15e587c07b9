/*
 * Handles a click on the exit confirmation dialog by finishing the game activity; the which
 * argument is ignored, so any button wired to it exits.
 */
package com.obberel.game.pangpangkorea;

import android.content.DialogInterface;

/**
 * 종료 컨펌 Dialog Listener
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {
    final PangPangGame game;

    ExitDialogListener(PangPangGame game) {
        this.game = game;
    }

    /**
     * 버튼이 눌렸을 때
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 종료
        game.finish();
    }
}
