/*
 * Handles createCalendarEvent by passing the arguments to the controller. Any exception becomes an
 * error event for the page.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

final class CalendarCommand implements Command {
	
	public final void execute(final JSONObject json, final MraidController viewController) {
		try {
			viewController.createCalendarEvent(json);
		} catch (Exception e) {
			viewController.fireErrorEvent(e.getMessage(), "createCalendarEvent");
		}
	}

}
