package net.daum.adam.common.util;

import android.content.Context;
import android.content.Intent;

public final class IntentUtil {

    private IntentUtil() {
    }

    /**
     * True when at least one activity can take the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // Flags 0 counts every matching activity, not only those in the default category.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
