/*
 * Stand-in, not the ad network's own banner view (that ships in the network's library): a plain
 * view that lets the project's ad SDK run. It starts the crash reporter, hosts the SDK's
 * AdamWebView (which fetches the ad page from AdConfig.getDefaultUrl() through UrlOpener), turns
 * the web view's callbacks into the listener calls the game registers, and asks its AdManager for
 * the next ad after each ad or failure.
 */
package net.daum.adam.publisher;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import net.daum.adam.common.AdManager;
import net.daum.adam.common.report.impl.CrashReporter;
import net.daum.adam.publisher.impl.animation.AdViewAnimator;
import net.daum.adam.publisher.impl.c;
import net.daum.adam.publisher.impl.mraid.AdamWebView;
import net.daum.adam.publisher.impl.mraid.ErrorListener;
import net.daum.adam.publisher.impl.mraid.ExpandListener;
import net.daum.adam.publisher.impl.mraid.LoadListener;
import net.daum.adam.publisher.impl.mraid.OpenActionListener;
import net.daum.adam.publisher.impl.mraid.OpenListener;
import net.daum.adam.publisher.impl.mraid.ReadyListener;
import net.daum.adam.publisher.impl.mraid.ResizeListener;

public class AdView extends FrameLayout {

    public interface OnAdClickedListener {
        void OnAdClicked();
    }

    public interface OnAdClosedListener {
        void OnAdClosed();
    }

    public interface OnAdFailedListener {
        void OnAdFailed(c errorCode, String message);
    }

    public interface OnAdLoadedListener {
        void OnAdLoaded();
    }

    public interface OnAdWillLoadListener {
        void OnAdWillLoad(String url);
    }

    public enum AnimationType {
        NONE, FLIP_HORIZONTAL, FLIP_VERTICAL, SLIDE, FADE
    }

    private final AdManager adManager;
    private OnAdClickedListener clickedListener;
    private OnAdClosedListener closedListener;
    private OnAdFailedListener failedListener;
    private OnAdLoadedListener loadedListener;
    private OnAdWillLoadListener willLoadListener;
    private Animation hideAnimation;
    private Animation showAnimation;
    private AnimationType animationType = AnimationType.NONE;

    public AdView(Context context) {
        super(context);
        CrashReporter reporter = CrashReporter.getInstance();
        reporter.init(context.getApplicationContext());
        reporter.initNativeHandler();
        reporter.flushLogs();

        AdamWebView webView = new AdamWebView(context);
        webView.setAllowLoad(true);
        Callbacks callbacks = new Callbacks();
        webView.setLoadListener(callbacks);
        webView.setReadyListener(callbacks);
        webView.setErrorListener(callbacks);
        webView.setStateListener(callbacks);
        webView.setOpenListener(callbacks);
        webView.setExpandListener(callbacks);
        webView.setCloseListener(callbacks);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adManager = new AdManager(webView);
    }

    public void setOnAdClickedListener(OnAdClickedListener listener) {
        clickedListener = listener;
    }

    public void setOnAdClosedListener(OnAdClosedListener listener) {
        closedListener = listener;
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        failedListener = listener;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
        willLoadListener = listener;
    }

    /**
     * The animations with which an ad leaves (before a new one loads) and the new one shows. They
     * are built again once the banner has its size, so that a flip turns about its centre.
     */
    public void setAnimationType(AnimationType type) {
        animationType = type;
        new AdViewAnimator(this, null).applyAnimation(type);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setAnimationType(animationType);
    }

    public void setAnimationHide(Animation animation) {
        hideAnimation = animation;
    }

    public void setAnimationShow(Animation animation) {
        showAnimation = animation;
    }

    private final class Callbacks implements LoadListener, ReadyListener, ErrorListener, OpenListener,
            OpenActionListener, ExpandListener, ResizeListener {

        public void onLoad(String url) {
            if (hideAnimation != null) startAnimation(hideAnimation);
            if (willLoadListener != null) willLoadListener.OnAdWillLoad(url);
        }

        public void onReady() {
            if (showAnimation != null) startAnimation(showAnimation);
            if (loadedListener != null) loadedListener.OnAdLoaded();
            adManager.scheduleRequest();
        }

        public void onError(String error, String detail) {
            if (failedListener != null) {
                failedListener.OnAdFailed("Timeout".equals(detail) ? c.TIMEOUT : c.NETWORK_ERROR, error + ": " + detail);
            }
            adManager.scheduleRequest();
        }

        public void onOpen() {
            if (clickedListener != null) clickedListener.OnAdClicked();
        }

        public void onExpand() {
            onOpen();
        }

        public void onClose() {
            if (closedListener != null) closedListener.OnAdClosed();
        }

        public void onResize() {
        }
    }
}
