/*
 * A callback interface for asking whether an ad can be expanded.
 */
package net.daum.adam.publisher.impl.mraid;

public interface ExpandableCheck {
	public abstract boolean isExpandable();
}
