/*
 * Receives the ad view's failure callback with an error code and message; the body is empty, so a
 * failed ad changes no game state.
 */
package com.obberel.game.pangpangkorea;

import net.daum.adam.publisher.AdView;

/*
 * AdView.OnAdFailedListener
 * Advertisement Event Listener 
 * Failed Event
 */
final class AdFailedListener implements AdView.OnAdFailedListener {

    final BaseFrame activity;

    AdFailedListener(BaseFrame activity) {
        this.activity = activity;
    }
    
    @Override
    public final void OnAdFailed(net.daum.adam.publisher.impl.c errorCode, String msg) {
    }
}
