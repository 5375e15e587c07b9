package net.daum.adam.publisher.impl;

import android.util.Log;

import net.daum.adam.common.BuildSettings;

/**
 * SDK settings: the ad server's addresses and the debug log. The server is read once from the
 * system property adam.server (default http://ad.example), so a run can point it at a local one.
 */
public final class AdConfig {

    /**
     * Read once when the class loads, so setting the property later changes neither the ad page
     * nor CRASH_REPORT_URL.
     */
    private static final String SERVER = System.getProperty("adam.server", "http://ad.example");

    public static final String CRASH_REPORT_URL = SERVER + "/crash/report";

    public static final boolean CRASH_REPORT_ENABLED = true;

    private AdConfig() {
    }

    /**
     * The ad page every AdWebView loads first.
     */
    public static String getDefaultUrl() {
        return SERVER + "/ad/banner";
    }

    // The log methods print only in a debug build (BuildSettings.isDebug()).

    public static void debug(String tag, String msg) {
        // Each log method checks isDebug on every call, and nothing is printed when it is false.
        if (BuildSettings.getInstance().isDebug()) Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        if (BuildSettings.getInstance().isDebug()) Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (BuildSettings.getInstance().isDebug()) Log.e(tag, msg, tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        if (BuildSettings.getInstance().isDebug()) Log.w(tag, msg, tr);
    }
}
