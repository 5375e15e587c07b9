/*
 * Handles setOrientationProperties by storing the new properties and then applying them at once
 * with applyOrientation(true).
 */
package net.daum.adam.publisher.impl.mraid;

import net.daum.adam.publisher.impl.AdConfig;

import org.json.JSONObject;

final class SetOrientationCommand implements Command {
	
	public final void execute(final JSONObject json, final MraidController viewController) {
		AdConfig.log(CommandDispatcher.TAG, "[setOrientationProperties]");
		viewController.setOrientationProperties(json);
		viewController.applyOrientation(true);
	}

}
