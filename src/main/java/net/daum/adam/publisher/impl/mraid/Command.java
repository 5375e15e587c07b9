package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

/**
 * mraid://command?params 로 들어온 명령 하나. params 는 JSON 으로 바뀌어 전달된다.
 */
interface Command {
	void execute(JSONObject json, MraidController viewController);
}
