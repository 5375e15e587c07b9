/*
 * Handles useCustomClose by passing its argument as a boolean. getBoolean also accepts the strings
 * true and false; anything else becomes an error event.
 */
package net.daum.adam.publisher.impl.mraid;

import net.daum.adam.publisher.impl.AdConfig;

import org.json.JSONObject;

final class UseCustomCloseCommand implements Command {
	
	public final void execute(final JSONObject json, final MraidController viewController) {
		AdConfig.log(CommandDispatcher.TAG, "[usecustomclose]");
		try {
			viewController.setCustomClose(json.getBoolean("useCustomClose"));
		} catch (Exception e) {
			viewController.fireErrorEvent(e.getMessage(), "useCustomClose");
		}
	}

}
