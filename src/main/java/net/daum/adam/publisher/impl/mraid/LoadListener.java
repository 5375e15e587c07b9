package net.daum.adam.publisher.impl.mraid;

/**
 * 광고 페이지를 새로 불러오기 직전에 그 주소를 받는다.
 */
public interface LoadListener {
	public abstract void onLoad(String url);
}
