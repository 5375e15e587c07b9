/*
 * A callback interface for an ad being resized and being closed.
 */
package net.daum.adam.publisher.impl.mraid;

public interface ResizeListener {
	public abstract void onResize();
	public abstract void onClose();
}
