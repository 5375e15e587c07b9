/*
 * Loads the native crash library, trying the fallback name only when the first name fails to link.
 * loaded turns true on either success, so later calls do nothing; if both fail it stays false and
 * the next load() tries both again.
 */
package net.daum.adam.common.report.impl.n;

public final class NativeLibraryLoader {
    private static String libraryName = "MobileReportLibrary";
    private static String fallbackLibraryName = "DaumMobileReportLibrary";

    private static boolean loaded = false;

    public static boolean isLoaded() {
        return loaded;
    }

    public static void load() {
        if (!loaded) {
            try {
                System.loadLibrary(libraryName);
                loaded = true;
            } catch (UnsatisfiedLinkError e1) {
                try {
                    System.loadLibrary(fallbackLibraryName);
                    loaded = true;
                } catch (UnsatisfiedLinkError e2) {}
            }
        }
    }
}
