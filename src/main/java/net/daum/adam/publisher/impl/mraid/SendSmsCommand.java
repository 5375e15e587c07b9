/*
 * Handles sendSMS by passing the arguments to an AdamViewController; other controller types do
 * nothing. Exceptions become sendSMS error events.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

final class SendSmsCommand implements Command {

	public final void execute(final JSONObject json, final MraidController viewController) {
		try {
			if (viewController instanceof AdamViewController) {
				((AdamViewController) viewController).sendSms(json);
			}
		} catch(Exception e) {
			viewController.fireErrorEvent(e.getMessage(), "sendSMS");
		}
	}

}
