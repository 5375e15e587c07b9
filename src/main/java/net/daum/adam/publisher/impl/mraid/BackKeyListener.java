/*
 * Consumes the back key while the ad is expanded or resized, and closes the ad when the key is
 * released. Any page load still in progress is stopped first. In other states the key passes
 * through.
 */
package net.daum.adam.publisher.impl.mraid;

import android.view.KeyEvent;
import android.view.View;

import net.daum.adam.common.report.ErrorReporter;

final class BackKeyListener implements View.OnKeyListener {
	
	final MraidController controller;
	AdWebView webView = null;
	
	BackKeyListener(final MraidController controller) {
		this.controller = controller;
	}

	@Override
	public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		boolean result = false;
		if (v != null) {
			if (v instanceof AdWebView) {
				// This keeps the last AdWebView a key came from. Its load progress is read from
				// this field below.
				this.webView = (AdWebView) v;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					if (this.controller.getAdView().getBridge().getState().isExpanded()
							|| this.controller.getAdView().getBridge().getState().isResized()) {
						result = true;
						// result is already true here, so the down event is consumed as well as
						// the up.
						if (event.getAction() != KeyEvent.ACTION_UP) {
							// the ad closes when the key is released
						} else if (this.webView.getProgress() != 100) {
							this.webView.stopLoading();
							this.controller.hide();
						} else {
							this.controller.hide();
						}
					}
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			} else {
				result = false;
			}
		}
		return result;
	}
}
