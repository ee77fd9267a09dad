/*
 * Keeps an app's translation settings on the device by unpacking a bundled settings archive into a
 * private directory, reading app.sydalio for the app id, version, flags and branch, and filling
 * one ".sqlite" LocalStore per language code. The constructor calls loadSettings, which calls
 * applySettings. Server responses later go through importFile, which updates fields and groups
 * only for newer versions and then removes language files the response no longer lists. Lookups
 * open stores lazily through openDatabase, which caches them in the databases map by language
 * code. A store failure calls clearCacheAndRetry, which wipes the directory and reloads, at most
 * three times per instance. Stored versions and deleted-language marks persist in
 * SharedPreferences.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import android.util.JsonToken;

import json.ServerResponseReader;

import localization.sydalio.SydalioSettings;
import localization.sydalio.BranchInfo;
import localization.sydalio.DefaultSydalioPreferences;
import localization.sydalio.FormatStringConverter;
import localization.sydalio.LocalStore;
import localization.sydalio.StorageFactory;
import localization.sydalio.TranslationEntry;
import localization.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all caching mechanisms for the settings file, including version control, updating and settings apply.
 * Saves all caches to the sqlite on the ANDROID device.
 */
class SettingsCache implements SydalioSettings {
    /**
     * Set to true by loadSettings as soon as app.sydalio exists after extraction, even when its
     * JSON then fails to parse; isOffline reports this flag.
     */
    public boolean settingsLoaded = false;
    /**
     * Open stores keyed by language code only. openDatabase adds to it while holding a lock on
     * this map, closeAllDatabases and applySettings remove from it, and clearCacheAndRetry empties
     * it. Because the key carries no directory, one code maps to one store whichever directory it
     * was opened from.
     */
    public final HashMap<String, LocalStore> databases = new HashMap<>();
    /**
     * Stays null when the constructor receives a null context, and in that case no other field is
     * set either.
     */
    public Context context;
    /**
     * Private app directory named Sydalio that holds the extracted archive, app.sydalio and the
     * per-project folders of language stores.
     */
    public File settingsDir;

    /**
     * Read from _id in app.sydalio. It names the branch directory and, when there is no override,
     * the base language directory and the stored-version key.
     */
    public String appId;
    public String apiSecret;
    /**
     * Taken from baseLanguage, or from masterLanguage when baseLanguage is absent; getBaseUrl
     * returns this value.
     */
    public String baseLanguage;
    public String branchId;

    public boolean collectMissingEnabled;
    public boolean draftModeEnabled;
    /**
     * Reset to -1 by each loadSettings call and set from __v. importFile accepts app fields only
     * when the __v it receives is higher than this value.
     */
    public int version;

    //branching
    public final List<BranchInfo> branches = new ArrayList<>();
    /**
     * Non-null only when the constructor's condition was true. It then supplies the project id and
     * the branch id in place of appId and branchId.
     */
    public BranchInfo overrideBranch;
    public SharedPreferences preferences;

    /**
     * Formatted with branchId or appId, so an appId of abc gives the key settingsFileVersionabc.
     */
    public static String settingsVersionKeyFormat = "settingsFileVersion%s";
    /**
     * Language codes taken from file names on disk, such as de from de.sqlite; isValidKey checks
     * membership in this set.
     */
    public HashSet<String> languages;

    /**
     * Never reset, so the limit in clearCacheAndRetry counts across the whole lifetime of the
     * instance.
     */
    public int retryCount = 0;
    public static String deletedLanguagesPrefix = "deletedLanguages";

    /**
     * Loads settings with update set to true and then checks the stores opened during that load.
     * If extraction reported an error or no store was opened, it stops there. Otherwise a single
     * store that is not open is enough to wipe the cache and reload once.
     */
    public SettingsCache(Context context, boolean overrideBranchCondition, BranchInfo overrideBranch) {
        if (context == null) {
            return;
        }
        this.context = context;
        this.overrideBranch = overrideBranchCondition ? overrideBranch : null;
        DefaultSydalioPreferences prefs = new DefaultSydalioPreferences(context);
        this.preferences = prefs.getPreferences();
        this.languages = new HashSet<>();

        loadSettings(true);
        // TarExtractor.lastError is static and holds the result of the most recent extraction.
        // That is the one loadSettings just ran, unless loadSettings returned before it reached
        // extraction.
        if (TarExtractor.lastError != TarExtractor.ErrorCode.NO_ERROR || databases.isEmpty())
            return;
        boolean openerror = false;
        for (LocalStore lstore : databases.values()) {
            if (!lstore.isOpen()) {
                openerror = true;
                break;
            }
        }
        if (openerror) {
            this.clearCacheAndRetry();
        }
    }

    /**
     * Reads the flag that markLanguageDeleted and markLanguageActive write: 1 means deleted, while
     * 0 or a missing key means not deleted. It is static and builds its own preferences from the
     * context passed in.
     */
    public static boolean isLanguageDeleted(Context context, String langKey) {
        DefaultSydalioPreferences sydalioPrefs = new DefaultSydalioPreferences(context);
        SharedPreferences prefs = sydalioPrefs.getPreferences();
        return prefs.getInt(deletedLanguageKey(langKey), 0) == 1;
    }

    /**
     * For langKey de this returns deletedLanguages_de.
     */
    public static String deletedLanguageKey(String langKey) {
        return String.format("%s_%s", deletedLanguagesPrefix, langKey);
    }

    @Override
    public boolean isInitialized() {
        return collectMissingEnabled;
    }

    @Override
    public boolean isOffline() {
        return settingsLoaded;
    }

    @Override
    public int getVersionCode() {
        return this.version;
    }

    @Override
    public String getProjectId() {
        // The override branch's appId takes precedence. That changes getBaseLanguageDirectory, and
        // therefore every store that lookups and importFile open.
        if (this.overrideBranch != null)
            return this.overrideBranch.appId;
        return this.appId;
    }

    @Override
    public String getBaseUrl() {
        return this.baseLanguage;
    }

    @Override
    public boolean isTracking() {
        return draftModeEnabled;
    }

    @Override
    public boolean isValidKey(String key) {
        return languages.contains(key);
    }

    @Override
    public String getAppName() {
        return this.apiSecret;
    }

    @Override
    public String getLanguage() {
        // The override's branchId wins over the one read from app.sydalio.
        if (this.overrideBranch != null)
            return this.overrideBranch.branchId;
        return this.branchId;
    }

    @Override
    public boolean isRecording() {
        // True whenever a branch id is known, whether from the override or from app.sydalio. This
        // choice selects the stored-version key and is passed to StorageFactory whenever a store
        // is created.
        return getLanguage() != null;
    }

    /**
     * Looks the key up only in a store that already exists and never creates one, so an unknown
     * language yields null. A StoreException wipes and reloads the cache and then repeats the
     * lookup. Once clearCacheAndRetry refuses, the value stays null.
     */
    @Override
    public String getLocalized(String key, String language) {
        String value = null;
        LocalStore database = this.getLanguageDatabase(language, false);
        if (database != null) {
            // importFile and applySettings hold the same store lock while they rewrite a store, so
            // a lookup cannot interleave with those writes.
            synchronized (database) {
                try {
                    value = database.getValue(key);
                } catch (StoreException e) {
                    if (this.clearCacheAndRetry()) {
                        value = getLocalized(key, language);
                    }
                }
            }
        }
        if (key == "mealSwap.error.chatText")
            AppLog.debug("SydalioHF valueWithKey final value: " + value);

        return value;
    }

    /**
     * Returns the count the store holds for the key, which importFile uses as the local version of
     * a group. It returns -1 when there is no store, or when a failure could not be retried.
     */
    @Override
    public int getIntSetting(String key, String language) {
        int count = -1;
        LocalStore database = this.getLanguageDatabase(language, false);
        if (database != null) {
            synchronized (database) {
                try {
                    count = database.count(key);
                } catch (StoreException e) {
                    if (this.clearCacheAndRetry()) {
                        count = getIntSetting(key, language);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Follows the same open, lock and retry pattern as getLocalized but returns the whole entry,
     * or null.
     */
    @Override
    public TranslationEntry getRecord(String key, String language) {
        if (key == "mealSwap.error.chatText")
            AppLog.debug("SydalioHF, entryWithKey ALDatabase 742 lang: " + language);
        TranslationEntry entry = null;
        LocalStore database = this.getLanguageDatabase(language, false);
        if (database != null) {
            synchronized (database) {
                try {
                    entry = database.getEntry(key);
                } catch (StoreException e) {
                    if (this.clearCacheAndRetry()) {
                        entry = getRecord(key, language);
                    }
                }
            }
        }
        if (key == "mealSwap.error.chatText")
            AppLog.debug("SydalioHF, entryWithKey ALDatabase returning: " + entry);
        return entry;
    }

    /**
     * Set to true once in the static block, so the null check on the directory listing in
     * importFile never throws.
     */
    private static final boolean assertionsDisabled;

    static {
        assertionsDisabled = true;
    }

    /**
     * Walks the known language codes, opening each existing store without creating any, then
     * closing it and dropping it from the map. The result is true only if every store it found
     * reported isEmpty(); a code with no store file does not affect the result. loadSettings
     * treats true as a completed placeholder conversion.
     */
    public final boolean closeAllDatabases() {
        boolean errorFree = true;
        for (String lang : this.languages) {
            LocalStore database = this.getLanguageDatabase(lang, false);
            if ((database != null) && !database.isEmpty()) {
                errorFree = false;
            }
            if (database != null) {
                database.close();
                this.databases.remove(lang);
            }
        }
        return errorFree;
    }


    /**
     * Streams a server response and merges it into local state. __v must come before every known
     * field, and only a higher __v unlocks the app fields. The branches list is always replaced,
     * and a language group is rewritten only when its version is newer. Any parse failure closes
     * the reader and returns false. On success, language files missing from the response are
     * removed and the language set is rebuilt from disk.
     */
    @Override
    public boolean importFile(ServerResponseReader jsonReader) throws IOException {
        FormatStringConverter storeConverter = new FormatStringConverter();
        AppLog.debug("parsing Server response...");
        // Collects the codes seen under data and shadows the field of the same name. It becomes
        // the keep-list for removeStaleLanguages, so a response with no data object leaves it
        // empty and every language file is then treated as stale.
        ArrayList<String> languages = new ArrayList<>();
        if (jsonReader == null) {
            AppLog.debug("Empty Response");
            return false;
        }
        long entryCount = 0;
        try {
            jsonReader.expect(JsonToken.BEGIN_OBJECT);
            // readVersion gates every known field. appData becomes true only when __v exceeds the
            // current version: with current 4 and received 5 the app fields are read, while with
            // received 4 they are skipped. readBase records that a base language was taken.
            boolean readBase = false;
            boolean readVersion = false;
            boolean appData = false;
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("__v")) {
                    try {
                        int v = jsonReader.nextInt();
                        if (version < v) {
                            version = v;
                            appData = true;
                        }
                        readVersion = true;
                    } catch (IOException e) {
                        AppLog.error("Error 113 - Missing Version Info.", e);
                        return false;
                    }
                } else if (name.equals("baseLanguage")) {
                    // This IOException reaches the outermost catch, so a known field arriving
                    // before __v makes the whole import return false.
                    if (!readVersion)
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    if (appData) { //read or update BaseLang
                        try {
                            baseLanguage = jsonReader.nextString();
                            readBase = true;
                        } catch (IOException e) {
                            AppLog.error("Error 114 - Missing Baselanguage.", e);
                            return false;
                        }
                    } else {
                        jsonReader.skipValue();
                    }
                } else if (name.equals("masterLanguage")) {
                    if (!readVersion)
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    // masterLanguage fills in only when baseLanguage has not been read yet. The
                    // baseLanguage branch does not check readBase and overwrites a masterLanguage
                    // value that came earlier, so baseLanguage wins in either order.
                    if (appData && !readBase) {
                        try {
                            baseLanguage = jsonReader.nextString();
                            readBase = true;
                        } catch (IOException e) {
                            AppLog.error("Error 115 - Missing Baselanguage.", e);
                            return false;
                        }
                    } else {
                        jsonReader.skipValue();
                    }
                } else if (name.equals("collectMissingEnabled")) {
                    if (!readVersion)
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    if (appData) {
                        try {
                            collectMissingEnabled = jsonReader.nextBoolean();
                        } catch (IOException e) {
                            AppLog.error("Error 116 - Missing collectMissingEnabled.", e);
                            return false;
                        }
                    } else {
                        jsonReader.skipValue();
                    }
                } else if (name.equals("draftModeEnabled")) {
                    if (!readVersion) {
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }
                    if (appData) {
                        try {
                            draftModeEnabled = jsonReader.nextBoolean();
                        } catch (IOException e) {
                            AppLog.error("Error 117 - Missing draftModeEnabled.", e);
                            return false;
                        }
                    } else {
                        jsonReader.skipValue();
                    }
                } else if (name.equals("branches")) {
                    if (!readVersion) {
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }
                    try {
                        // The list is cleared and refilled while holding its own lock. It is read
                        // whatever appData says, so even a response with an equal version replaces
                        // the branches.
                        synchronized (branches) {
                            branches.clear();
                            jsonReader.expect(JsonToken.BEGIN_ARRAY);
                            while (jsonReader.hasNext()) {
                                jsonReader.expect(JsonToken.BEGIN_OBJECT);
                                String id = null;
                                String mobileApp = null;
                                String branchName = null;
                                while (jsonReader.hasNext()) {
                                    String key = jsonReader.nextName();
                                    if (key.equals("_id"))
                                        id = jsonReader.nextString();
                                    else if (key.equals("name"))
                                        branchName = jsonReader.nextString();
                                    else if (key.equals("mobileApp"))
                                        mobileApp = jsonReader.nextString();
                                    else
                                        jsonReader.skipValue();
                                }
                                // Objects lacking _id or name are dropped; mobileApp may stay
                                // null.
                                if (id != null && branchName != null) {
                                    branches.add(new BranchInfo(id, branchName, mobileApp));
                                    AppLog.debug("Available branch: %s, %s, %s", branchName, mobileApp, id);
                                }
                                jsonReader.expect(JsonToken.END_OBJECT);
                            }
                        }
                        jsonReader.expect(JsonToken.END_ARRAY);
                    } catch (IOException e) {
                        AppLog.error("Error 117 - Missing branches.", e);
                        return false;
                    }

                } else if (name.equals("data")) {
                    if (!readVersion) {
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }
                    AppLog.debug("Parsing entry data...");
                    try {
                        jsonReader.expect(JsonToken.BEGIN_OBJECT);
                        while (jsonReader.hasNext()) {
                            String languageCode = jsonReader.nextName();
                            AppLog.debug("Parsing language: '%s'", languageCode);
                            languages.add(languageCode);
                            // Creates the store for the code if it does not exist yet, so every
                            // listed language gets a file even when none of its groups change.
                            LocalStore database = this.getLanguageDatabase(languageCode, true);
                            jsonReader.expect(JsonToken.BEGIN_OBJECT);
                            while (jsonReader.hasNext()) {
                                String groupName = jsonReader.nextName();
                                AppLog.debug("Parsing group: '%s'", groupName);
                                try {
                                    jsonReader.expect(JsonToken.BEGIN_OBJECT);
                                    // In draft mode localVersion stays -1, so any received version
                                    // of 0 or more rewrites the group.
                                    int localVersion = -1;
                                    int receivedVersion = -1;
                                    boolean hasVersion = false;
                                    while (jsonReader.hasNext()) {
                                        String groupNameField = jsonReader.nextName();
                                        if (groupNameField.equals("version")) {
                                            receivedVersion = jsonReader.nextInt();
                                            if (!SydalioCore.getInstance().getDraftMode())
                                                localVersion = this.getIntSetting(groupName, languageCode);

                                            hasVersion = true;
                                        } else if (groupNameField.equals("entries")) {
                                            // Within a group object, version must appear before
                                            // entries; otherwise the group fails with Error 120
                                            // and the import returns false.
                                            if (!hasVersion)
                                                throw new IOException("Trying to parse entries without reading groupVersion!");
                                            // With local 4 and received 5 the group is rewritten;
                                            // with received 4 the whole entries object is skipped
                                            // unread.
                                            if (localVersion < receivedVersion) {
                                                try {
                                                    synchronized (database) {
                                                        database.flush();
                                                        // Records receivedVersion under the group name, and
                                                        // getIntSetting returns it as the local version on
                                                        // the next import.
                                                        database.setPriority(groupName, receivedVersion);
                                                        jsonReader.expect(JsonToken.BEGIN_OBJECT);
                                                        while (jsonReader.hasNext()) {
                                                            String key = jsonReader.nextName();
                                                            try {
                                                                jsonReader.expect(JsonToken.BEGIN_OBJECT);
                                                                String value = null;
                                                                String draft = null;
                                                                String valuec = null;
                                                                String draftc = null;
                                                                while (jsonReader.hasNext()) {
                                                                    String groupFieldName = jsonReader.nextName();
                                                                    // v holds the value and d holds the draft. Converted
                                                                    // copies are made only while placeholder conversion
                                                                    // is enabled and stay null otherwise.
                                                                    if (groupFieldName.equals("v")) {
                                                                        value = jsonReader.nextString();
                                                                        if (SydalioCore.getInstance().isPlaceholderConversionEnabled())
                                                                            valuec = storeConverter.convertFormat(value);
                                                                    } else if (groupFieldName.equals("d")) {
                                                                        draft = jsonReader.nextString();
                                                                        if (SydalioCore.getInstance().isPlaceholderConversionEnabled()) {
                                                                            draftc = storeConverter.convertFormat(draft);
                                                                        }
                                                                    } else
                                                                        jsonReader.skipValue();

                                                                }
                                                                jsonReader.expect(JsonToken.END_OBJECT);
                                                                // Inserted even when v or d was absent, in which
                                                                // case that column gets null.
                                                                database.insert(key, value, draft, valuec, draftc);
                                                                entryCount++;
                                                            } catch (IOException e) {
                                                                AppLog.error("Error 118 - Error parsing entry content. Error: %s", e, e);
                                                                return false;
                                                            }

                                                        }
                                                        jsonReader.expect(JsonToken.END_OBJECT);
                                                        database.flush();
                                                    }
                                                } catch (IOException e) {
                                                    AppLog.error("Error 119 - Error parsing entries. Error: %s", e, e);
                                                    return false;
                                                } catch (Exception e) {
                                                    AppLog.error("Error 119a - Error parsing entries. Error: %s", e, e);
                                                    return false;
                                                }
                                                AppLog.debug("Entries parsed so far: %s", entryCount);
                                            } else {
                                                jsonReader.skipValue();
                                            }
                                        } else {
                                            jsonReader.skipValue();
                                        }
                                    }
                                    jsonReader.expect(JsonToken.END_OBJECT);
                                } catch (IOException e) {
                                    AppLog.error("Error 120 - Error parsing groups. Error: %s", e, e);
                                    return false;
                                }
                            }
                            jsonReader.expect(JsonToken.END_OBJECT);
                        }
                        jsonReader.expect(JsonToken.END_OBJECT);
                    } catch (IOException e) {
                        AppLog.error("Error 121 - Error parsing languages. Error: %s", e, e);
                        return false;
                    }
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.expect(JsonToken.END_OBJECT);
            // Creates an empty store for the base language if it has none, so the base language
            // always has a file after a version that set it.
            if (readBase) {
                this.getLanguageDatabase(baseLanguage, true);
            }
        } catch (IOException e) {
            AppLog.error("Error 122 - Error parsing response. Error: %s", e, e);
            return false;
        } finally {
            AppLog.debug("Entries parsed in total: %s", entryCount);
            jsonReader.close();
        }
        // Only reached after a complete parse. Every early return skips both the pruning and the
        // rebuild of the language set.
        this.removeStaleLanguages(languages);

        // The directory is created when missing, so the listing below names at least an existing
        // directory.
        File basePath = new File(getBaseLanguageDirectory());
        if (!basePath.exists())
            basePath.mkdirs();
        File[] subfolders = basePath.listFiles();
        if (!assertionsDisabled && (subfolders == null)) {
            throw new AssertionError();
        }
        for (File file : subfolders) {
            String filename = file.getName();
            // "de.sqlite" gives "de"; a file without a dot gives its whole name.
            String itemname = filename.indexOf('.') < 0 ? filename : filename.substring(0, filename.indexOf('.'));
            // Adds to the set without clearing it first; codes dropped by removeStaleLanguages
            // stay out because their files were deleted.
            this.languages.add(itemname);
        }
        return true;
    }

    public final int getStoredVersion() {
        // The key follows isRecording, which also counts an override branch, but the id placed in
        // it is always this.branchId or this.appId.
        String key = String.format(SettingsCache.settingsVersionKeyFormat, this.isRecording() ? this.branchId : this.appId);
        // Returns -1 when nothing has been saved under the current key.
        return this.preferences.getInt(key, -1);
    }

    public final void saveStoredVersion(int version) {
        SharedPreferences.Editor editor = this.preferences.edit();
        String key = String.format(SettingsCache.settingsVersionKeyFormat, this.isRecording() ? this.branchId : this.appId);
        editor.putInt(key, version);
        // commit writes synchronously, so a loadSettings pass that follows reads the new version.
        editor.commit();
    }

    /**
     * Compares each file in the base language directory with the new list, using the file name up
     * to its first dot. With the list [de], the file fr.sqlite is marked deleted, removed from
     * disk and removed from languages, while de.sqlite is marked active. A missing directory lists
     * as null and nothing happens.
     */
    public final void removeStaleLanguages(ArrayList<String> newLanguages) {
        String basePath = this.getBaseLanguageDirectory();
        File directory = new File(basePath);
        File[] subfolders = directory.listFiles();
        if (subfolders == null) {
            return;
        }
        for (File file : subfolders) {
            String filename = file.getName();
            String languageCode = filename.indexOf('.') < 0 ? filename : filename.substring(0, filename.indexOf('.'));
            if (!newLanguages.contains(languageCode)) {
                this.markLanguageDeleted(languageCode);
                file.delete();
                this.languages.remove(languageCode);
            } else {
                markLanguageActive(languageCode);
            }
        }
    }

    /**
     * Writes 0, so isLanguageDeleted returns false again for a language that came back.
     */
    public final void markLanguageActive(String languageCode) {
        SharedPreferences.Editor editor = this.preferences.edit();
        String key = deletedLanguageKey(languageCode);
        editor.putInt(key, 0);
        editor.commit();
    }

    /**
     * Writes 1, which isLanguageDeleted reports as deleted until markLanguageActive resets it.
     */
    public final void markLanguageDeleted(String languageCode) {
        AppLog.debug("Marking language as deleted as it does not exist on the dash: " + languageCode);
        SharedPreferences.Editor editor = this.preferences.edit();
        String key = deletedLanguageKey(languageCode);
        editor.putInt(key, 1);
        editor.commit();
    }

    /**
     * Version and flags are reset first, so a load that fails early leaves -1 and false. The
     * settings file is searched in this order: manifest meta-data name, then raw resource, then
     * asset with ".sydalio", then the fixed flutter asset path.
     */
    public final void loadSettings(boolean update) {
        this.version = -1;
        this.collectMissingEnabled = false;
        this.draftModeEnabled = false;

        // getDir creates the directory when needed; the mkdirs call below covers the case where it
        // is still missing.
        settingsDir = context.getDir("Sydalio", Context.MODE_PRIVATE);
        if (!settingsDir.exists()) {
            settingsDir.mkdirs();
        }

        FileInputStream fis = null;

        //find Applangasettingsfilename, if exists overwrite default
        String settingsPath = null;
        try {
            // Any failure of the meta-data lookup is logged and falls back to the default name
            // sydalio_settings.
            ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            if (aBundle != null) {
                String metaKey = "SydalioSettingsFilename";
                settingsPath = aBundle.getString(metaKey);
                if (settingsPath != null)
                    AppLog.info("Sydalio Setting found : %s value : %s", metaKey, settingsPath);
            }
        } catch (Exception e) {
            AppLog.info("Error getting SettingsFile name. %s", e.getMessage());
            settingsPath = null;
        }
        if (settingsPath == null)
            settingsPath = "sydalio_settings";
        // getIdentifier returns 0 when no raw resource has that name, which sends the search on to
        // the assets.
        int settingsId = this.context.getResources().getIdentifier(settingsPath, "raw", this.context.getPackageName());
        InputStream is = null;
        if (settingsId == 0) {
            AppLog.info("Error 107 - Could not find %s file in raw folder!", settingsPath);
            try {
                is = this.context.getAssets().open(settingsPath + ".sydalio");
            } catch (IOException e) {
                try {
                    is = this.context.getAssets().open("flutter_assets/assets/sydalio_settings.sydalio");
                } catch (IOException i) {
                    AppLog.error("Error 108 - Could not find %s file!", settingsPath);
                    return;
                }
            }
        } else {
            is = context.getResources().openRawResource(settingsId);
        }

        // Unpacks the archive into settingsDir, and the update flag is passed through unchanged.
        // The result also sets TarExtractor.lastError, which the constructor checks.
        boolean success = TarExtractor.extractStream(settingsDir.getPath(), is, context, update);
        // After a failed extraction the directory is wiped. Only NO_MEMORY_LEFT stops here; other
        // errors fall through to the app.sydalio check below.
        if (!success) {
            TarExtractor.deleteRecursive(this.settingsDir.getPath(), true);
            switch (TarExtractor.lastError) {
                case PARSING_ERROR:
                    AppLog.error("Error 103p - Archive Error");
                    break;
                case NO_MEMORY_LEFT:
                    AppLog.error("Error 103a - Settingsfile could not be successfully unpacked, no memory left.");
                    return;
                default:
                    break;
            }
        }

        File settingsFile = new File(settingsDir.getAbsolutePath() + File.separator + "app.sydalio");
        if (!settingsFile.exists()) {
            AppLog.error("Error 109 - Sydalio settings file missing or outdated! Please download the settings file for your app from the dashboard.");
            return;
        }
        // Set before the JSON is parsed, so the flag stays true even when parsing fails below.
        this.settingsLoaded = true;

        try {
            fis = new FileInputStream(settingsFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            StringBuffer sb = new StringBuffer();
            char[] buffer = new char[1024];
            int read;
            try {
                // Reads in chunks of 1024 characters until read returns 0 or less, building the
                // whole file in memory.
                while ((read = br.read(buffer)) > 0) {
                    sb.append(buffer, 0, read);
                }
            } catch (IOException e) {
                AppLog.error("Error 110 - Error reading Settings File. %s", e.getLocalizedMessage(), e);
                return;
            }
            String data = sb.toString();
            try {
                fis.close();
            } catch (IOException e) {
                //no handling here
            }

            //parsing file
            String branchName = null;
            try {
                JSONObject appInfo = new JSONObject(data);
                this.appId = appInfo.getString("_id");
                // branchId and branchName are read before the version check, so the stored-version
                // key below already uses the branch id from this file.
                if (appInfo.has("branchId")) {
                    this.branchId = appInfo.getString("branchId");
                    branchName = appInfo.getString("branchName");
                }
                int storedVersion = this.getStoredVersion();
                int newVersion = appInfo.getInt("__v");
                AppLog.info(String.format("storedSettingsFileVersion = %s, newSettingsFileVersion = %s", storedVersion, newVersion));
                // With no stored version, the file's version is saved and applied. With stored 3
                // and file 5, the new version is saved and the whole load runs again with update
                // set to false. The second pass sees 5 equal to 5, so it applies the settings
                // without recursing.
                if (storedVersion == -1) {
                    this.saveStoredVersion(newVersion);
                } else if (storedVersion < newVersion) {
                    this.saveStoredVersion(newVersion);
                    loadSettings(false);
                    return;
                }
                // A stored version higher than the file's also reaches this point, so the older
                // file is still applied.
                this.apiSecret = appInfo.getString("apiSecret");

                // The boolean result is not checked. A JSONException earlier in this block skips
                // applySettings, but the metadata and conversion steps below still run.
                applySettings(appInfo);
            } catch (JSONException e) {
                AppLog.error("Error 112 - Could not parse Settings File. %s", e.getLocalizedMessage(), e);
            }

            try {
                ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                boolean convertPlaceholders = false;
                Bundle aBundle = ai.metaData;
                // Defaults to false when the key is missing. In that case localConverted is reset,
                // so enabling conversion later makes the closeAllDatabases step run again.
                if (aBundle != null && aBundle.containsKey("SydalioConvertPlaceholders")) {
                    convertPlaceholders = ai.metaData.getBoolean("SydalioConvertPlaceholders");
                    AppLog.info("Sydalio Setting found: %s value: %s", "SydalioConvertPlaceholders", convertPlaceholders);
                }
                if (!convertPlaceholders) {
                    SydalioCore.getInstance().setLocalConverted(false);
                }
                SydalioCore.getInstance().setPlaceholderConversionEnabled(convertPlaceholders);
            } catch (Exception e) {
                //metadata lookup failures are ignored
            }
            // Runs when conversion is on and either this is a reload with update false, or no
            // conversion has been recorded yet.
            if (SydalioCore.getInstance().isPlaceholderConversionEnabled() && (!update || !SydalioCore.getInstance().isLocalConverted())) {
                boolean convertErrors = this.closeAllDatabases();
                if (convertErrors) {
                    AppLog.info("Placeholder conversion runs successfully in all databases.");
                    SydalioCore.getInstance().setLocalConverted(true);
                } else {
                    AppLog.info("Placeholder conversion runs failed.");
                }
            }

            // Only logs the branch in use; the override, when present, is reported instead of the
            // file's branch.
            if (this.isRecording()) {
                AppLog.info("Branching is enabled.");
                if (this.overrideBranch == null)
                    AppLog.info(String.format("Current branch name is %s, id: %s", branchName, this.branchId));
                else
                    AppLog.info("Current override branch name is %s, id: %s", this.overrideBranch.branchName, this.overrideBranch.branchId);
            }
        } catch (FileNotFoundException e) {
            AppLog.error("Error 111 - Error reading Settings File. %s", e.getLocalizedMessage(), e);
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    //no handling here
                }
            }
        }
    }

    /**
     * Applies app.sydalio's JSON in a fixed order: version, base language, the two flags, the
     * branch id, then the bundled languages. A missing required field returns false but keeps the
     * values assigned before it. Finally it adds the codes of the files in the branch directory to
     * languages.
     */
    public boolean applySettings(JSONObject appInfo) {
        if (appInfo == null)
            return false;

        // An empty object counts as success and changes nothing.
        if (appInfo.length() == 0) {
            AppLog.debug("App Info up to date.");
            return true;
        }

        //check required settings
        try {
            this.version = appInfo.getInt("__v");
        } catch (JSONException e) {
            AppLog.error("Error 123 - Missing Version Info.", e);
            return false;
        }

        try {
            this.baseLanguage = appInfo.getString("baseLanguage");
        } catch (JSONException e) {
            try {
                this.baseLanguage = appInfo.getString("masterLanguage");
            } catch (JSONException i) {
                AppLog.error("Error 124 - Missing Baselanguage.", e);
                return false;
            }
        }

        try {
            this.collectMissingEnabled = appInfo.getBoolean("collectMissingEnabled");
        } catch (JSONException e) {
            AppLog.error("Error 125 - Missing collectMissingEnabled.", e);
            return false;
        }

        try {
            this.draftModeEnabled = appInfo.getBoolean("draftModeEnabled");
        } catch (JSONException e) {
            AppLog.error("Error 126 - Missing draftModeEnabled.", e);
            return false;
        }

        // branchId is required when the JSON has it or when a branch id is already known. An
        // override alone makes isRecording true, so the key must then be present.
        if (appInfo.has("branchId") || this.isRecording())
            try {
                this.branchId = appInfo.getString("branchId");
            } catch (JSONException e) {
                AppLog.error("Error 126a - Missing currentBranch.", e);
                return false;
            }

        //add languages to database
        if (appInfo.has("languages")) {
            try {
                FormatStringConverter storeConverter = new FormatStringConverter();
                JSONArray languages = appInfo.getJSONArray("languages");
                for (int i = 0; i < languages.length(); i++) {
                    JSONObject lang = languages.getJSONObject(i);
                    String name = lang.getString("name");

                    JSONArray entrys = lang.optJSONArray("entrys");
                    // Languages without entries are skipped, and no store is created for them.
                    if ((entrys == null) || (entrys.length() <= 0)) {
                        continue;
                    }

                    // Opens or creates the store in the branch directory, which always uses
                    // this.appId even when an override is set.
                    LocalStore database = this.openDatabase(name, true, this.getBranchDirectory());

                    synchronized (database) {
                        database.flush();
                        // All bundled entries go into one group named main, whose priority is the
                        // settings version.
                        database.setPriority("main", this.version);
                        for (int j = 0; j < entrys.length(); j++) {
                            JSONObject entry = entrys.getJSONObject(j);
                            String key;
                            try {
                                key = entry.getString("key");
                            } catch (JSONException e) {
                                // Missing key, value or draft fields become null instead of
                                // aborting the language.
                                key = null;
                            }
                            String value;
                            try {
                                value = entry.getString("value");
                            } catch (JSONException e) {
                                value = null;
                            }
                            String draft;
                            try {
                                draft = entry.getString("draft");
                            } catch (JSONException e) {
                                draft = null;
                            }
                            String valuec;
                            try {
                                if (SydalioCore.getInstance().isPlaceholderConversionEnabled())
                                    valuec = storeConverter.convertFormat(entry.getString("value"));
                                else
                                    valuec = null;
                            } catch (JSONException e) {
                                valuec = null;
                            }
                            String draftc;
                            try {
                                if (SydalioCore.getInstance().isPlaceholderConversionEnabled())
                                    draftc = storeConverter.convertFormat(entry.getString("draft"));
                                else
                                    draftc = null;
                            } catch (JSONException e) {
                                draftc = null;
                            }
                            database.insert(key, value, draft, valuec, draftc);
                        }
                        database.flush();
                    }
                    // The two directories differ only when an override supplies another appId. The
                    // map key holds no directory, so the branch-directory store is closed and
                    // dropped here. Otherwise getLanguageDatabase would return it for lookups
                    // meant for the base directory.
                    if (!this.getBranchDirectory().equals(this.getBaseLanguageDirectory())) {
                        database.close();
                        this.databases.remove(name);
                    }
                }
            } catch (JSONException e) {
                AppLog.error("Error 127 - Error parsing languages. Error: %s", e.getLocalizedMessage(), e);
                return false;
            }
        }
        File basePath = new File(this.getBranchDirectory());
        // listFiles returns null when the branch directory does not exist, which happens when no
        // bundled language had entries.
        File[] subfolders = basePath.listFiles();
        if (subfolders != null) {
            for (File file : subfolders) {
                String filename = file.getName();
                String itemname = filename.indexOf('.') < 0 ? filename : filename.substring(0, filename.indexOf('.'));
                AppLog.debug("setting up available languages : " + itemname);
                this.languages.add(itemname);
            }
        } else
            AppLog.warn("Warning 31 - Please update your Sydalio Settings File!");
        return true;
    }

    //Gets database for given language and stores it in the map
    public LocalStore openDatabase(String languageCode, boolean create, String path) {
        // The map is checked once without the lock and again inside it, so two threads asking for
        // the same code end up sharing one store. A cache hit returns that store even if it was
        // opened from a directory other than path.
        LocalStore database = this.databases.get(languageCode);
        if (database == null) {
            synchronized (this.databases) {
                database = this.databases.get(languageCode);
                if (database == null) {
                    String databaseFilePattern = this.getDatabasePathPattern(path);
                    // With path ".../Sydalio/abc" and "de", this gives
                    // ".../Sydalio/abc/de.sqlite".
                    String databaseFile = String.format(databaseFilePattern, languageCode);
                    File databaseObject = new File(databaseFile);
                    // Without create, a missing file yields null and nothing is added to the map.
                    // A directory that cannot be made also yields null.
                    if (!create && !databaseObject.exists()) {
                        return null;
                    }
                    File databaseDirObject = new File(path);
                    if (!databaseDirObject.exists()) {
                        if (!databaseDirObject.mkdirs()) {
                            return null;
                        }
                    }
                    StorageFactory factory = new StorageFactory();
                    // The flag from isRecording is given to StorageFactory when the store is
                    // created. Stores already in the map keep the value they were created with.
                    database = factory.create(databaseFile, this.isRecording());
                    this.databases.put(languageCode, database);
                }
            }
        }
        return database;
    }

    /**
     * update is used as the create flag, so lookups pass false and importFile passes true.
     */
    public LocalStore getLanguageDatabase(String languageCode, boolean update) {
        String path = this.getBaseLanguageDirectory();
        return openDatabase(languageCode, update, path);
    }

    public final String getDatabasePathPattern(String path) {
        return path + "/%s.sqlite";
    }

    public final String getBaseLanguageDirectory() {
        // Uses getProjectId, so an override's appId selects a different folder under settingsDir.
        return this.settingsDir.getAbsolutePath() + "/" + this.getProjectId();
    }

    public final String getBranchDirectory() {
        // Always uses this.appId. It equals getBaseLanguageDirectory unless an override with
        // another appId is set.
        return this.settingsDir.getAbsolutePath() + "/" + this.appId;
    }

    public final boolean clearCacheAndRetry() {
        // retryCount starts at 0 and grows after each reload, so calls made at counts 0, 1 and 2
        // each wipe and reload. The fourth call sees 3 and returns false, and the lookups that
        // called it then keep their default result.
        if (this.retryCount > 2) {
            return false;
        } else {
            AppLog.warn("There was an error with the cached database! Clearing cache and trying again...");
            this.databases.clear();
            this.languages.clear();
            // Deletes the extracted files and the stores on disk. The maps were emptied first, so
            // no stale store object survives the reload.
            TarExtractor.deleteRecursive(this.settingsDir.getPath(), true);
            // update is false here, as on the version-change reload inside loadSettings.
            this.loadSettings(false);
            this.retryCount++;
            return true;
        }
    }
}
