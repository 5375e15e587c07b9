/*
 * A single no-argument onExpand callback for implementers to receive.
 */
package net.daum.adam.publisher.impl.mraid;

public interface OpenActionListener {
	public abstract void onExpand();
}
