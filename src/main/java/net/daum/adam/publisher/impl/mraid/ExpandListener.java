/*
 * A single no-argument onClose callback for implementers to receive.
 */
package net.daum.adam.publisher.impl.mraid;

public interface ExpandListener {
	public abstract void onClose();
}
