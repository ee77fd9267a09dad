package app.registry;

import app.runtime.RuntimeVersion;

public final class VersionInfo {
    // Returns null when the runtime version class is not on the classpath.
    public static String getVersion() {
        try {
            return RuntimeVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
