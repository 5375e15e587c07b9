/*
 * Runs when the expand dialog is cancelled before the expandable ad has loaded. It stops the load
 * and hides the ad.
 */
package net.daum.adam.publisher.impl.mraid;

import android.content.DialogInterface;

import net.daum.adam.common.report.ErrorReporter;
import net.daum.adam.publisher.impl.AdConfig;

final class ExpandCancelListener implements DialogInterface.OnCancelListener {

	final AdWebViewClient controller;
	final AdWebView webView;

	ExpandCancelListener(final AdWebViewClient controller, final AdWebView webView) {
		this.controller = controller;
		this.webView = webView;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		AdConfig.log(AdWebView.TAG, "Close window before expandable ad loaded");
		try {
			// Loading is stopped before the hide. Any failure goes to the error reporter instead
			// of being thrown.
			this.webView.stopLoading();
			this.webView.getBridge().hide();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
}
