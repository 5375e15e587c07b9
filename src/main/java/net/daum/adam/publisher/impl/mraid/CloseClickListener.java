/*
 * A click handler for the close button. It hides the ad through the bridge of the controller's ad
 * view.
 */
package net.daum.adam.publisher.impl.mraid;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	
	final MraidController controller;
	
	CloseClickListener(final MraidController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void onClick(final View v) {
		this.controller.getAdView().getBridge().hide();
	}

}
