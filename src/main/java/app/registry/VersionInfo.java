package app.registry;

import kotlin.KotlinVersion;

public final class VersionInfo {
    // Returns null when the runtime version class is not on the classpath.
    public static String getVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
