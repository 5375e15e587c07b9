/*
 * Handles open by loading the url argument in the controller. A missing url becomes an open error
 * event.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

final class OpenCommand implements Command {
	
	public final void execute(final JSONObject json, final MraidController viewController) {
		try {
			viewController.loadUrl(json.getString("url"));
		} catch (Exception e) {
			viewController.fireErrorEvent(e.getMessage(), "open");
		}
	}

}
