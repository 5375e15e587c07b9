package com.obberel.game.pangpangkorea;

import net.daum.adam.publisher.AdView;

/*
 * Daum Mobile Ad
 * Advertisement Event Listener 
 * Clicked Event
 */
final class AdClickedListener implements AdView.OnAdClickedListener {

    /**
     * Ad click events are received and ignored; activity is only kept.
     */
    final BaseFrame activity;

    AdClickedListener(BaseFrame activity) {
        this.activity = activity;
    }

    @Override
    public final void OnAdClicked() {
    }
}
