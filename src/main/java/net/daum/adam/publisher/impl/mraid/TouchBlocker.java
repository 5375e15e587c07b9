/*
 * A touch listener that consumes every touch, so the view it is attached to never handles touches
 * itself.
 */
package net.daum.adam.publisher.impl.mraid;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements View.OnTouchListener {
		
	final MraidController controller;
	
	TouchBlocker(final MraidController controller) {
		this.controller = controller;
	}
	
    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
    	return true;
    }

}
