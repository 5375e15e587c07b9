/*
 * A callback interface for asking whether an ad is currently visible.
 */
package net.daum.adam.publisher.impl.mraid;

public interface VisibleCheck {
	public abstract boolean isVisible();
}
