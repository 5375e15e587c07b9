/*
 * Stand-in, not the second ad network's own banner view (that ships in the network's library).
 * There is no such network here, so start() reports that no ad was received.
 */
package com.socdm.adgeneration;

import android.content.Context;
import android.view.View;

public class ADG extends View {

    private ADGListener listener;

    public ADG(Context context) {
        super(context);
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void start() {
        // The listener is called on the caller's thread before start() returns, whereas the real
        // view first requests an ad over the network.
        if (listener != null) listener.onFailedToReceiveAd();
    }
}
