package com.obberel.game.pangpangkorea;

import net.daum.adam.publisher.AdView;

/*
 * Daum Mobile Ad
 * Advertisement Event Listener 
 * Will Load Event
 */
final class AdWillLoadListener implements AdView.OnAdWillLoadListener {

    final BaseFrame activity;

    AdWillLoadListener(BaseFrame activity) {
        this.activity = activity;
    }

    @Override
    public final void OnAdWillLoad(String url) {
    }
}
