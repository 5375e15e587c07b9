/*
 * Receives the gestures that AdWebView.dispatchTouchEvent detects and asks the view's matching
 * listeners about them. A callback returns false when its listener is null. AdWebView ignores the
 * detector's result, so these return values do not stop the WebView's own touch handling.
 */
package net.daum.adam.publisher.impl.mraid;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WebGestureListener implements GestureDetector.OnGestureListener {
    final AdWebView webView;

	WebGestureListener(AdWebView webView) {
		this.webView = webView;
	}

	public final boolean onDown(MotionEvent e) {
	    return webView.getDownListener() != null && webView.getDownListener().isLoaded();
	}

	public final boolean onFling(MotionEvent sourceEvent, MotionEvent targetEvent, float deltaX, float deltaY) {
	    return webView.getFlingListener() != null && webView.getFlingListener().isVisible();
	}

	public final void onLongPress(MotionEvent ev) {
	    if (webView.getLongPressListener() != null) {
	        webView.getLongPressListener();
	    }
	}

	public final boolean onScroll(MotionEvent sourceEvent, MotionEvent targetEvent, float deltaX, float deltaY) {
	    return webView.getScrollListener() != null && webView.getScrollListener().isExpandable();
	}
	
	public final void onShowPress(MotionEvent ev) {
	      if (webView.getShowPressListener() != null) {
	            webView.getShowPressListener();
	        }
	}

	/**
	 * The result comes from the single-tap listener, which is given the original event.
	 */
	public final boolean onSingleTapUp(MotionEvent ev) {
	    return webView.getSingleTapListener() != null && webView.getSingleTapListener().onSingleTapUp(ev);
	}
}
