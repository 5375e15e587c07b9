/*
 * Listens for the other ad network's events: ad received or failed, internal browser opened or
 * closed, video started or ended; every override is empty, so none of them alters the game.
 */
package com.obberel.game.pangpangkorea;

import com.socdm.adgeneration.ADGListener;

final class AdGenListener extends ADGListener {
	
    final BaseFrame activity;
	
    AdGenListener(BaseFrame activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveAd() {
    }
    
    @Override
    public final void onFailedToReceiveAd() {
    }
    
    @Override
    public final void onInternalBrowserOpen() {
    }
    
    @Override
    public final void onInternalBrowserClose() {
    }
    
    @Override
    public final void onVideoPlayerStart() {
    }

    @Override
    public final void onVideoPlayerEnd() {
    }

}
