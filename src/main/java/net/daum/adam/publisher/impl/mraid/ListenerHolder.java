/*
 * Holds the callback listeners that AdWebView exposes through its setters and getters. Each one is
 * null until it is set.
 */
package net.daum.adam.publisher.impl.mraid;

final class ListenerHolder {
	OpenActionListener openListener;
	ErrorListener errorListener;
	ResizeListener closeListener;
	ExpandListener expandListener;
	ReadyListener readyListener;
	LoadListener loadListener;
	OpenListener stateListener;
}
