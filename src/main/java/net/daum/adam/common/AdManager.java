package net.daum.adam.common;

import android.os.Looper;

import net.daum.adam.publisher.impl.AdConfig;
import net.daum.adam.publisher.impl.mraid.AdWebView;

/**
 * Asks for the banner's ads. Message 1 reaches requestAd() through AdHandler on the main thread.
 */
public final class AdManager {

    /**
     * Time from one ad to the request for the next, in ms.
     */
    public static final long REFRESH_INTERVAL = 60000L;

    private final AdWebView webView;
    private final AdHandler handler = new AdHandler(this, Looper.getMainLooper());

    public AdManager(AdWebView webView) {
        this.webView = webView;
    }

    /**
     * Asks for a new ad REFRESH_INTERVAL from now, replacing a request already waiting.
     */
    public void scheduleRequest() {
        // Removing first keeps at most one request waiting. Repeated calls push the next ad out to
        // a full 60 s from the latest call.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, REFRESH_INTERVAL);
    }

    /**
     * Tells the load listener the ad page's url, clears the current ad and loads the page again.
     */
    void requestAd() {
        String url = AdConfig.getDefaultUrl();
        if (webView.getLoadListener() != null) {
            // The listener hears the url before the current ad is cleared.
            webView.getLoadListener().onLoad(url);
        }
        webView.clearContent();
        webView.loadPage(url);
    }
}
