/*
 * Watchdog for one page load. It sleeps for 30 seconds, and an interrupt from AdWebViewClient ends
 * it after only logging the elapsed time. If it wakes while the client still reports loading, it
 * dismisses the progress dialog and posts a TimeoutRunnable to the main looper so the error
 * listener is called there.
 */
package net.daum.adam.publisher.impl.mraid;

import android.os.Handler;
import android.os.Looper;

import net.daum.adam.publisher.impl.AdConfig;

final class ContentLoadingThread extends Thread {
	final AdWebViewClient client;
	final AdWebView webView;

	ContentLoadingThread(AdWebViewClient client, String name, AdWebView webView) {
		super(name);
		this.client = client;
		this.webView = webView;
	}

	public final void run() {
		long start = System.currentTimeMillis();
		try {
			AdConfig.debug(AdWebView.TAG, "++++++++++++++++++++ Contents Loading ++++++++++++++++++++");
			sleep(30000);
		} catch (InterruptedException e) {
			AdConfig.debug(AdWebView.TAG, "++++++++++++++++++++ Thread has been interrupted ++++++++++++++++++++");
			// Catching InterruptedException clears the flag, so it is set again here. The
			// interrupted() check below then reads and clears it, which separates a cancellation
			// from a timeout.
			interrupt();
		}
		if (interrupted()) {
			long end = System.currentTimeMillis();
			AdConfig.debug(AdWebView.TAG, end - start + " Millis");
		} else {
			long end = System.currentTimeMillis();
			AdConfig.debug(AdWebView.TAG, end - start + " Millis");
			if (client.loading.get()) {
				AdConfig.debug(AdWebView.TAG, "++++++++++++++++++++ Thread timeout ++++++++++++++++++++");
				client.dismissProgress();
				Handler timeoutHandler = new Handler(Looper.getMainLooper());
				timeoutHandler.post(new TimeoutRunnable(this));
			} else {
				AdConfig.debug(AdWebView.TAG, "++++++++++++++++++++ Success Loading ++++++++++++++++++++");
			}
		}
	}
}
