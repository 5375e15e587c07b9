/*
 * Handler bound to the given Looper that turns message code 1 into a requestAd call on the
 * manager, on that looper's thread; other codes go to Handler's default.
 */
package net.daum.adam.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AdHandler extends Handler {

    final AdManager manager;

    AdHandler(AdManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {

        case 1:
            manager.requestAd();
            break;
        default:
            super.handleMessage(msg);
        }
    }
}
