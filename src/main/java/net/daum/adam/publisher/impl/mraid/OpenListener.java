package net.daum.adam.publisher.impl.mraid;

/**
 * A callback fired before the ad launches another app, such as the dialer.
 */
public interface OpenListener {
	public abstract void onOpen();
}
