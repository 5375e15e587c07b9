/*
 * Lazily created singleton that holds a fixed build type and reports whether it is the debug
 * build. buildType starts at the distributing value and nothing shown changes it, so isDebug
 * returns false and toString gives the distribution text.
 */
package net.daum.adam.common;

public final class BuildSettings {
    private static volatile BuildSettings instance = null;

    /**
     * singleton
     */
    public static BuildSettings getInstance() {
        // Double-checked locking: the volatile field lets the second null check, made under the
        // lock, see only a fully built instance.
        if (instance == null) {
            synchronized (BuildSettings.class) {
                if (instance == null) {
                    instance = new BuildSettings();
                }
            }
        }
        return instance;
    }

    private BuildSettings() {
    }

    private final static int DEBUG_MODE = 0;
    private final static int RELEASE_MODE = 100;
    private final static int DISTRIBUTING_MODE = 200;

    private int buildType = DISTRIBUTING_MODE;

    public boolean isDebug() {
        return (buildType == DEBUG_MODE);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        buf.append("build settings (");

        if (isDebug()) {
            buf.append("Debug)");
        } else if (buildType == RELEASE_MODE) {
            buf.append("Release)");
        } else if (buildType == DISTRIBUTING_MODE) {
            buf.append("Distribution)");
        }

        return buf.toString();
    }
}
