/*
 * Read access to a project's settings, recording and tracking flags, and localized values and
 * records by key. importFile reads a ServerResponseReader and may throw IOException.
 */
package localization.sydalio;

import java.io.IOException;

import json.ServerResponseReader;

public interface SydalioSettings {
    boolean isInitialized();

    boolean isOffline();

    String getProjectId();

    int getVersionCode();

    boolean isValidKey(String key);

    boolean isRecording();

    boolean isTracking();

    String getAppName();

    String getLocalized(String key, String languageHint);

    int getIntSetting(String key, String defaultValue);

    TranslationEntry getRecord(String key, String languageHint);

    String getLanguage();

    boolean importFile(ServerResponseReader source) throws IOException;

    String getBaseUrl();
}
