/*
 * A callback interface for asking whether an ad has finished loading.
 */
package net.daum.adam.publisher.impl.mraid;

public interface LoadedCheck {
	public abstract boolean isLoaded();
}
