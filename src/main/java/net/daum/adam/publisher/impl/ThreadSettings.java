package net.daum.adam.publisher.impl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Settings for the SDK's helper threads.
 */
public final class ThreadSettings {

    /**
     * Priority of the page-load watch thread; it only sleeps, so it runs low.
     */
    public static final AtomicInteger priority = new AtomicInteger(Thread.MIN_PRIORITY);

    private ThreadSettings() {
    }
}
