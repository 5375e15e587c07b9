/*
 * Applies the name typed in the name dialog: an empty name becomes the anonymous string, it is cut
 * to 30 characters, some characters are stripped, then the result is saved as the username and
 * shown.
 */
package com.obberel.game.pangpangkorea;

import android.content.DialogInterface;
import android.widget.EditText;

final class NameDialogOkListener implements DialogInterface.OnClickListener {
    final Statistics statistics;

    private final EditText inputName;

    NameDialogOkListener(Statistics statistics, EditText inputName) {
        this.statistics = statistics;
        this.inputName = inputName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        String name = inputName.getText().toString();
        if (name.length() == 0) {
            name = statistics.getString(R.string.anonymous);
        }
        if (name.length() > 30) {
            name = name.substring(0, 30);
        }

        String usernameTemp = "";
        // Quotes, ampersands and commas are dropped after the cut, so the saved name can be
        // shorter than 30; e.g. "a,b" becomes "ab".
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) != '\"'
             && name.charAt(i) != '&'
             && name.charAt(i) != ',') {
                usernameTemp += name.charAt(i);
            }
        }
       
        statistics.app.username = usernameTemp;
        statistics.app.savePreferences();
        statistics.nameView.setText(statistics.app.username);
    }
}
