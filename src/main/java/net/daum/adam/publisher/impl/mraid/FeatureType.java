package net.daum.adam.publisher.impl.mraid;

/**
 * mraid.supports() 로 묻는 기능. 이름은 mraid 스펙의 문자열 그대로다.
 */
enum FeatureType {
	sms, tel, calendar, storePicture, inlineVideo;

	/** 모르는 이름이면 null */
	static FeatureType fromString(final String name) {
		for (FeatureType type : values()) {
			// Matching is exact and case-sensitive, so "SMS" returns null.
			if (type.name().equals(name)) return type;
		}
		return null;
	}
}
