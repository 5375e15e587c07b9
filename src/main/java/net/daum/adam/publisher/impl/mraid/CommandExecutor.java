/*
 * Routes an MRAID command by name. makeCall and sendSMS run through the Command objects held here,
 * and every other name goes to the inherited dispatch().
 */
package net.daum.adam.publisher.impl.mraid;

import java.util.HashMap;
import java.util.Map;

import net.daum.adam.publisher.impl.AdConfig;

import org.json.JSONObject;

final class CommandExecutor extends CommandDispatcher {
	
	private static final String tag = CommandExecutor.class.getSimpleName();
	/**
	 * Filled once in the static block and only read afterwards; lookup uses the exact,
	 * case-sensitive command name.
	 */
	private static final Map commands = new HashMap();

	static {
		commands.put("makeCall", new MakeCallCommand());
		commands.put("sendSMS", new SendSmsCommand());
	}

	/**
	 * 인자에 명시된 viewController에 대한 참조를 이용해서 command를 dispatch한다.
	 */
	public static void execute(String commandName, JSONObject params,
			MraidController controller) {

		// Without a controller, the command is logged and dropped.
		if (controller == null) {
			AdConfig.log(tag, "Cannot execute command. `viewController` doesn't exists.");
			return;
		}

		// `CommandDispatcher.dispatch()`안 타고, 바로 여기서 처리하는 커맨드가 있음
		Command command = (Command) commands.get(commandName);
		if (command == null) {
			dispatch(commandName, params, controller);
		} else {
			command.execute(params, controller);
			// 마지막에 callback을 호출
			controller.fireNativeCallComplete(commandName);
		}
	}
}
