/*
 * A callback for a single tap that returns whether the event was handled.
 */
package net.daum.adam.publisher.impl.mraid;

import android.view.MotionEvent;

public interface SingleTapListener {
	public abstract boolean onSingleTapUp(MotionEvent event);
}
