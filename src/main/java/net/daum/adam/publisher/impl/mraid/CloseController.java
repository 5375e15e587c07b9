/*
 * A single callback taking one flag for using the default close.
 */
package net.daum.adam.publisher.impl.mraid;

public interface CloseController {
	public abstract void setUseDefaultClose(boolean useDefaultClose);
}
