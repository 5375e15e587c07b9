/*
 * Registered by AdamWebView as AdamSdkApi; it holds only its web view.
 */
package net.daum.adam.publisher.impl.mraid;

final class JsBridge {
	
	final AdamWebView webView;
	
	JsBridge(final AdamWebView webView) {
		this.webView = webView;
	}

}
