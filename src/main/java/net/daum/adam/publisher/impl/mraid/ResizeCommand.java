/*
 * Handles resize. It stores the resize properties from the arguments first, then resizes with
 * them.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

final class ResizeCommand implements Command {
	
	public final void execute(final JSONObject json, final MraidController viewController) {
		viewController.setResizeProperties(json);
		viewController.resize();
	}

}
