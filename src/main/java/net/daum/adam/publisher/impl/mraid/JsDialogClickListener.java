/*
 * Handles the OK button of dialogs built in AdChromeClient.onJsAlert, confirming the JsResult so
 * the waiting script continues.
 */
package net.daum.adam.publisher.impl.mraid;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsDialogClickListener implements DialogInterface.OnClickListener {
    final AdChromeClient chromeClient;
    final JsResult result;

    JsDialogClickListener(AdChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
