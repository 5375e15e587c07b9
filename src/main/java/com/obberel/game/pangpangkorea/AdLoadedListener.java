package com.obberel.game.pangpangkorea;

import net.daum.adam.publisher.AdView;

/*
 * Daum Mobile Ad
 * Advertisement Event Listener 
 * Loaded Event
 */
final class AdLoadedListener implements AdView.OnAdLoadedListener {

    /**
     * Ad load events are received and ignored.
     */
    final BaseFrame activity;

    AdLoadedListener(BaseFrame activity) {
        this.activity = activity;
    }

    @Override
    public final void OnAdLoaded() {
    }
}
