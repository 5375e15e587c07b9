/*
 * Stores the expand properties from the arguments, then expands. A JSONException from expand
 * becomes an mraid.expand() error event.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONException;
import org.json.JSONObject;

final class ExpandCommand implements Command {
	
	public final void execute(final JSONObject json, final MraidController viewController) {
		viewController.setExpandProperties(json);
		try {
			viewController.expand();
		} catch (JSONException e) {
			viewController.fireErrorEvent(e.toString(), "mraid.expand()");
		}
	}

}
