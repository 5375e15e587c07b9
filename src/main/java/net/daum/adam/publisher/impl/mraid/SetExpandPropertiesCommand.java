/*
 * Stores the expand properties, and also applies useCustomClose when the arguments carry it.
 * getBoolean accepts the strings true and false, the form URI parameters arrive in. Any other
 * value only prints a stack trace.
 */
package net.daum.adam.publisher.impl.mraid;

import net.daum.adam.publisher.impl.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

final class SetExpandPropertiesCommand implements Command {
	
	public final void execute(final JSONObject json, final MraidController viewController) {
		AdConfig.log(CommandDispatcher.TAG, "[setExpandProperties]");
		viewController.setExpandProperties(json);
		
		try {
			if(json.has("useCustomClose")){
				viewController.setCustomClose(json.getBoolean("useCustomClose"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
