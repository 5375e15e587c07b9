/*
 * Runnable that passes the owner's lastOrientation to the bridge of an AdWebView whose state is
 * active; the orientation is read when it runs, not when it was built. Other views are skipped,
 * and any exception is swallowed.
 */
package net.daum.adam.publisher.impl.mraid;

import android.view.View;

final class DeferredActionRunnable implements Runnable {

    final OrientationListener owner;
    final View view;

    DeferredActionRunnable(OrientationListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    public final void run() {
        try {
            if((view instanceof AdWebView) && ((AdWebView) view).getBridge().getState().isActive()) {
            	((AdWebView) view).getBridge().onOrientationChanged(owner.lastOrientation);
            }
        } catch (Exception exception) {
        }
    }
}
