/*
 * A callback interface with one method, onReady, for ad readiness.
 */
package net.daum.adam.publisher.impl.mraid;

public interface ReadyListener {
	public abstract void onReady();
}
