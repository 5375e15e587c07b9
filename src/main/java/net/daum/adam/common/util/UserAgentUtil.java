package net.daum.adam.common.util;

import android.content.Context;
import android.os.Build;

public final class UserAgentUtil {

    private UserAgentUtil() {
    }

    /**
     * The User-Agent of the ad web view and its requests: a mobile browser's form with this
     * device's Android release, model and build, and the app's package.
     */
    public static String getUserAgent(Context context) {
        // The WebKit and Safari versions are fixed text, not the device's. The package name is
        // appended last.
        return "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                + " Build/" + Build.ID + ") AppleWebKit/534.30 (KHTML, like Gecko) Mobile Safari/534.30 "
                + context.getPackageName();
    }
}
