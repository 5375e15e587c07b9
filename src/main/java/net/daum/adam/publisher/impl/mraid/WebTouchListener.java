/*
 * On touch down or up, the view requests focus if it lacks it. It returns false so the WebView
 * still processes the event.
 */
package net.daum.adam.publisher.impl.mraid;

import android.view.MotionEvent;
import android.view.View;

final class WebTouchListener implements View.OnTouchListener {
    final AdWebView webView;

	WebTouchListener(AdWebView webView) {
		this.webView = webView;
	}

	public final boolean onTouch(View view, MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if (!view.hasFocus()) {
					view.requestFocus();
				}
		}
		return false;
	}
}
