/*
 * Receives the outcome of a UrlOpener fetch on the looper this handler was created on. The view is
 * held weakly, so a pending message does not keep a discarded view alive. A collected view makes
 * the message a no-op. what 1 reports a network error; what 2 loads msg.obj as HTML with the "uri"
 * bundle value as base URL.
 */
package net.daum.adam.publisher.impl.mraid;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import net.daum.adam.common.report.ErrorReporter;

final class WebViewHandler extends Handler {
	final WeakReference webViewRef;

	public WebViewHandler(final AdWebView webView) {
		webViewRef = new WeakReference(webView);
	}

	public final void handleMessage(final Message msg) {
		if (webViewRef != null && webViewRef.get() != null) {
			try {
				AdWebView webView = (AdWebView)webViewRef.get();
				switch (msg.what) {
				case 1:
					if (webView.getErrorListener() != null) {
						webView.getErrorListener().onError("Network Error", "HttpConnection");
					}
					break;
				case 2:
					final String data = (String)msg.obj;
					String url = null;
					if (msg.getData() != null) {
						url = msg.getData().getString("uri");
					}
					// If either the HTML or the base URL is missing, the message is dropped
					// without any report.
					if (url != null && data != null) {
						webView.loadHtml(url, data);
					}
					break;
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	}
}
