package net.daum.adam.publisher.impl;

/**
 * Why an ad failed, as OnAdFailed receives it.
 */
public enum c {
    /** The ad page could not be fetched. */
    NETWORK_ERROR,
    /** The ad page did not finish loading in time. */
    TIMEOUT
}
