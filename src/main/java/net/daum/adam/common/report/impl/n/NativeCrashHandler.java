package net.daum.adam.common.report.impl.n;

/**
 * Catches crashes in native code; the work is the native library's, so this is reached only when
 * NativeLibraryLoader has loaded it.
 */
public final class NativeCrashHandler {

    public final void install() {
        // Throws UnsatisfiedLinkError if the native library has not been loaded.
        nativeInstall();
    }

    private static native void nativeInstall();
}
