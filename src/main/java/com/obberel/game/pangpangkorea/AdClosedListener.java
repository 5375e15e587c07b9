package com.obberel.game.pangpangkorea;

import net.daum.adam.publisher.AdView;

/*
 * Daum Mobile Ad
 * Advertisement Event Listener 
 * Closed Event
 */
final class AdClosedListener implements AdView.OnAdClosedListener {

    /**
     * Ad close events are received and ignored.
     */
    final BaseFrame activity;

    AdClosedListener(BaseFrame activity) {
        this.activity = activity;
    }

    @Override
    public final void OnAdClosed() {
    }
}
