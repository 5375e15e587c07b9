package net.daum.adam.publisher.impl.mraid;

/**
 * MraidController 가 mraid.js 에 돌려주는 응답.
 */
interface MraidCommands {
	void fireErrorEvent(String message, String action);
}
