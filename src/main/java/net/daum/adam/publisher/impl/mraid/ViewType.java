/*
 * Says whether an ad is placed inline or as an interstitial; names print in lower case.
 */
package net.daum.adam.publisher.impl.mraid;

public enum ViewType {
	
	INLINE, 
	INTERSTITIAL;
	
	public final boolean isInterstitial() {
		return (this.compareTo(INTERSTITIAL) == 0);
	}
	
	public final String toString() {
		return this.name().toLowerCase();
	}
	
}
