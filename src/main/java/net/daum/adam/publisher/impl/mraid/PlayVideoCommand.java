/*
 * Handles playVideo by passing the uri argument to the controller. A missing uri or any other
 * failure becomes a playVideo error event.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

final class PlayVideoCommand implements Command {
	
	public final void execute(final JSONObject json, final MraidController viewController) {
		try {
			viewController.playVideo(json.getString("uri"));
		} catch (Exception e) {
			viewController.fireErrorEvent(e.getMessage(), "playVideo");
		}
	}

}
