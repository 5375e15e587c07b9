/*
 * Follows each page load of an AdWebView. onPageStarted starts a 30-second ContentLoadingThread
 * watchdog. For expanded or interstitial ads it also shows a cancelable progress dialog. Finishing
 * or failing clears the loading flag, stops the watchdog and dismisses the dialog. Only finishing
 * marks the page ready and calls the ready listener. Navigation with the mraid: scheme becomes a
 * bridge command, and every other URL goes to openExternal.
 */
package net.daum.adam.publisher.impl.mraid;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import net.daum.adam.common.report.ErrorReporter;
import net.daum.adam.publisher.impl.AdConfig;
import net.daum.adam.publisher.impl.ThreadSettings;

final class AdWebViewClient extends WebViewClient {
	final AdWebView webView;
	/**
	 * Starts true and is set false on finish or error. It is read from the watchdog thread, hence
	 * atomic.
	 */
	AtomicBoolean loading = null;
	/**
	 * The watchdog for the current load. It is replaced on each onPageStarted and interrupted when
	 * the page finishes or fails.
	 */
	Thread timeoutThread = null;
	ProgressDialog progressDialog = null;

	public AdWebViewClient(AdWebView webView) {
		this.webView = webView;
		loading = new AtomicBoolean(true);
	}

	private void cancelTimeout() {
		if (timeoutThread != null && timeoutThread.isAlive()) {
			timeoutThread.interrupt();
			timeoutThread = null;
		}
	}

	/**
	 * True only when the bridge's default state is expanded or its placement is interstitial. This
	 * decides both showing and dismissing the progress dialog.
	 */
	private static boolean isAdReady(AdWebView adView) {
		return adView != null && adView.getBridge() != null && (adView.getBridge().getDefaultState().isExpanded() || adView.getBridge().getPlacementType().isInterstitial());
	}

	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public final void onLoadResource(final WebView view, final String url) {
		AdConfig.debug(AdWebView.TAG, "Loaded resource: " + url);
		super.onLoadResource(view, url);
	}

	public final void onPageFinished(final WebView view, final String url) {
		AdWebView _adView;
		
		AdConfig.debug(AdWebView.TAG, "[onPageFinished] " + url);
		loading.set(false);

		if (view instanceof AdWebView) {
			_adView = (AdWebView)view;
		} else {
			_adView = null;
		}
		
		if (_adView != null) {
			view.requestLayout();
			view.invalidate();

			cancelTimeout();
			try {
				if (AdWebViewClient.isAdReady(_adView)) {
					dismissProgress();
				}
			} catch (Exception e) {
				AdConfig.error(AdWebView.TAG, e.toString(), e);
			}
			// Set after the watchdog is cancelled. From here on, injectJavaScript and
			// layout-driven bridge initialization are active.
			webView.pageReady.getAndSet(true);
			if (webView.getReadyListener() != null) {
				webView.getReadyListener().onReady();
			}
		}
	}

	public final void onPageStarted(final WebView view, final String url, final Bitmap bitmap) {
		try {
			int priority;
			AdWebView _adView;
			if ((view instanceof AdWebView)) {
				_adView = (AdWebView)view;
			} else {
				_adView = null;
			}
			// Interrupts any previous watchdog first, so each load has its own timer. A view that
			// is not an AdWebView gets no watchdog.
			cancelTimeout();
			if (_adView == null) {
				return;
			}
			this.timeoutThread = new ContentLoadingThread(this, "CheckIfContentDelayLoading", _adView);
			priority = this.timeoutThread.getPriority();
			try {
				// If the configured priority is rejected, the thread's original priority is put
				// back.
				this.timeoutThread.setPriority(ThreadSettings.priority.get());
			} catch (Exception e) {
				this.timeoutThread.setPriority(priority);
			}
			this.timeoutThread.start();
			if (AdWebViewClient.isAdReady(_adView)) {
				this.progressDialog = ProgressDialog.show(_adView.getContext(), "", "페이지를 불러오고 있습니다.\n잠시만 기다려주세요.", false);
				this.progressDialog.setCancelable(true);
				// ExpandCancelListener handles the user cancelling the dialog.
				this.progressDialog.setOnCancelListener(new ExpandCancelListener(this, _adView));
			}
		} catch (Exception e) {
			AdConfig.error(AdWebView.TAG, e.toString(), e);
			ErrorReporter.getInstance().report(e);
		}
		super.onPageStarted(view, url, bitmap);
	}

	public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		// An error ends loading but does not set pageReady or call the ready listener.
		loading.set(false);
		AdWebView _adView = null;
		if ((view instanceof AdWebView)) {
			_adView = (AdWebView)view;
		}

		cancelTimeout();
		try {
			if (AdWebViewClient.isAdReady(_adView)) {
				dismissProgress();
			}
		} catch (Exception e) {
			AdConfig.error(AdWebView.TAG, e.toString(), e);
		}

		AdConfig.debug(AdWebView.TAG, "Error: " + description);
	}

	/**
	 * Returns true when the URL is handled here. It returns false for views that are not an
	 * AdWebView, and when openExternal returns false (for example about:blank), so the WebView
	 * loads the URL itself.
	 */
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		boolean rtn = false;
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		AdConfig.debug(AdWebView.TAG, "[shouldOverrideUrlLoading] " + url);

		AdWebView _adView = null;
		if ((view instanceof AdWebView)) {
			_adView = (AdWebView)view;
		}

		if (_adView != null) {
			if (scheme != null && scheme.equals("mraid")) {
				_adView.executeCommand(URI.create(url));
				rtn = true;
			} else {
				rtn = _adView.openExternal(url);
			}
		}
		return rtn;
	}
}
