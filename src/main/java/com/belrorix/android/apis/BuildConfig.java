package com.belrorix.android.apis;

/**
 * What the Android build generates for the app: its application id, the manifest's package.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.belrorix.android.apis";

    private BuildConfig() {
    }
}
