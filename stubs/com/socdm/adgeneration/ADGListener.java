/*
 * Stand-in, not the second ad network's own listener class (that ships in the network's library):
 * the six callbacks its view makes, which the game's AdGenListener overrides.
 */
package com.socdm.adgeneration;

public abstract class ADGListener {

    public abstract void onReceiveAd();

    public abstract void onFailedToReceiveAd();

    public abstract void onInternalBrowserOpen();

    public abstract void onInternalBrowserClose();

    public abstract void onVideoPlayerStart();

    public abstract void onVideoPlayerEnd();
}
