/*
 * A runnable that moves the close button to the top-right corner of the ad view, as a 50 dp
 * square.
 */
package net.daum.adam.publisher.impl.mraid;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

final class CloseButtonPlacer implements Runnable {
	
	final MraidController controller;
	
	CloseButtonPlacer(final MraidController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		final View root = this.controller.getAdView().getRootView();
		if (root != null) {
			final ImageButton close;
			// The button is looked up in the root view by an id equal to the platform close-icon
			// drawable. If no such button exists, nothing moves.
			close = (ImageButton) root.findViewById(android.R.drawable.ic_menu_close_clear_cancel);
			if (close != null) {
				final int[] location = new int[2];
				this.controller.getAdView().getLocationInWindow(location);
				final int width = this.controller.dipToPx(50);
				final int height = width;
				final RelativeLayout.LayoutParams lp;
				lp = new RelativeLayout.LayoutParams(width, height);
				// Example: an ad at x=100 with layout width 600 px and a 150 px button gets a left
				// margin of 100+600-150=550.
				lp.leftMargin = location[0] + this.controller.getAdView().getLayoutParams().width - width;
				lp.topMargin = location[1];
				close.setLayoutParams(lp);
				close.requestLayout();
			}
		}
	}

}
