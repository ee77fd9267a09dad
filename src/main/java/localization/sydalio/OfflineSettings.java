/*
 * Implements SydalioSettings as a fixed stub that reports no store and no state: every query
 * returns false, null, 0 or -1, and nothing is kept between calls.
 */
package localization.sydalio;

import java.io.IOException;

import json.ServerResponseReader;

/**
 * Settings with no translation store, for a host without the translation service (unit tests,
 * Robolectric): every string comes from the app's own resources.
 */
public class OfflineSettings implements SydalioSettings {
    @Override public boolean isInitialized() { return false; }
    @Override public boolean isOffline() { return false; }
    @Override public String getProjectId() { return null; }
    @Override public int getVersionCode() { return 0; }
    @Override public boolean isValidKey(String key) { return false; }
    @Override public boolean isRecording() { return false; }
    @Override public boolean isTracking() { return false; }
    @Override public String getAppName() { return null; }
    @Override public String getLocalized(String key, String languageHint) { return null; }
    /**
     * The defaultValue argument is ignored, and the result is -1 for every key.
     */
    @Override public int getIntSetting(String key, String defaultValue) { return -1; }
    @Override public TranslationEntry getRecord(String key, String languageHint) { return null; }
    @Override public String getLanguage() { return null; }
    /**
     * Returns false without reading anything, so the source is left where the caller's stream
     * already stood.
     */
    @Override public boolean importFile(ServerResponseReader source) throws IOException { return false; }
    @Override public String getBaseUrl() { return null; }
}
