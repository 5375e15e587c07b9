/*
 * Maps each MRAID command name to one shared Command instance and runs the one the page names.
 * Every dispatched name, known or not, ends with fireNativeCallComplete for that name.
 */
package net.daum.adam.publisher.impl.mraid;

import java.util.HashMap;
import java.util.Map;

import net.daum.adam.publisher.impl.AdConfig;

import org.json.JSONObject;

class CommandDispatcher {
	
	static final String TAG = CommandDispatcher.class.getSimpleName();

	/**
	 * This map is filled once in the static block and only read afterwards. Each Command stored
	 * here has no fields, so one instance serves all controllers.
	 */
	private static final Map commands = new HashMap();

	static {
		CommandDispatcher.commands.put("close", new CloseCommand());
		CommandDispatcher.commands.put("setResizeProperties", new SetResizePropertiesCommand());
		CommandDispatcher.commands.put("resize", new ResizeCommand());
		CommandDispatcher.commands.put("expand", new ExpandCommand());
		CommandDispatcher.commands.put("setOrientationProperties", new SetOrientationCommand());
		CommandDispatcher.commands.put("setExpandProperties", new SetExpandPropertiesCommand());
		CommandDispatcher.commands.put("useCustomClose", new UseCustomCloseCommand());
		CommandDispatcher.commands.put("open", new OpenCommand());
		CommandDispatcher.commands.put("playVideo", new PlayVideoCommand());
		CommandDispatcher.commands.put("createCalendarEvent", new CalendarCommand());
		CommandDispatcher.commands.put("storePicture", new StorePictureCommand());
	}
	
	public static void dispatch(final String command, final JSONObject json, final MraidController viewController) {
		// Without a controller nothing runs, and no completion notice is sent.
		if (viewController == null) {
			AdConfig.log(TAG, "Cannot execute command. `viewController` doesn't exists.");
		} else {
			final Command cmd = ((Command) CommandDispatcher.commands.get(command));
			if (cmd == null) {
				// An unknown name becomes an Unsupported Command error event, and completion is
				// still fired below.
				viewController.fireErrorEvent("Unsupported Command", command);
			} else {
				cmd.execute(json, viewController);
			}
			viewController.fireNativeCallComplete(command);
		}
	}

}
