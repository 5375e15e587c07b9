/*
 * A single callback receiving an error string and a detail string.
 */
package net.daum.adam.publisher.impl.mraid;

public interface ErrorListener {
	public abstract void onError(String error, String detail);
}
