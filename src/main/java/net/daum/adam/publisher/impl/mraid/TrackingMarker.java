/*
 * A marker interface with no members; it declares nothing to implement.
 */
package net.daum.adam.publisher.impl.mraid;

public interface TrackingMarker {
}
