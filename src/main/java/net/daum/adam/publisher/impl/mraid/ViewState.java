/*
 * The lifecycle states of an ad, with one check per state and lower-case names.
 */
package net.daum.adam.publisher.impl.mraid;

public enum ViewState {
	
	LOADING, 
	DEFAULT, 
	EXPANDED, 
	RESIZED, 
	HIDDEN;
	
	public final boolean isDefault() {
		return (this.compareTo(DEFAULT) == 0);
	}
	
	public final boolean isResized() {
		return (this.compareTo(RESIZED) == 0);
	}
	
	public final boolean isExpanded() {
		return (this.compareTo(EXPANDED) == 0);
	}
	
	/** 광고가 보이는 상태(default, expanded, resized)인지 */
	public final boolean isActive() {
		return isDefault() || isExpanded() || isResized();
	}
	
	/**
	 * The name is given in lower case, so EXPANDED prints as expanded.
	 */
	public final String toString() {
		return this.name().toLowerCase();
	}
	
}
