/*
 * Handles makeCall. It reads the number argument, prefixes tel:, and hands the URI to an
 * AdamViewController; other controller types do nothing.
 */
package net.daum.adam.publisher.impl.mraid;

import android.text.TextUtils;

import org.json.JSONObject;

final class MakeCallCommand implements Command {
	
	public final void execute(final JSONObject json, final MraidController viewController) {
		try {
			final String number = json.getString("number");
			final StringBuilder sb = new StringBuilder("tel:");
			// A missing or empty number throws here, which becomes a makeCall error event carrying
			// that message.
			if (TextUtils.isEmpty(number)) throw new Exception("There is no number to call.");
			if (viewController instanceof AdamViewController) {
				((AdamViewController) viewController).makeCall(sb.append(number).toString());
			}
		} catch (Exception e) {
			viewController.fireErrorEvent(e.getMessage(), "makeCall");
		}
	}

}
