/*
 * Loads translated strings, reports strings the server lacks, and localizes views, menus, toolbars
 * and dialogs. init reads manifest metadata, builds the LocaleManager, the settings cache and the
 * StringResolver, installs ViewPump interceptors and sets initialized as its last step.
 * initWithContext, called whenever resourceProvider receives a context, runs initTask on a shared
 * HandlerThread and blocks until that attempt ends. Missing entries flow from storeMissingEntry or
 * fillMissingStringsFromLocal into missingEntries; queueMissingTranslationsSend starts a
 * ten-second MissingStringsTimer whose finish calls updateViaProxyOrHost, and updateFromServer
 * builds a signed JSON request, sends it and imports the response into stringSource. Most mutable
 * state lives in public fields of the one shared instance and in static flags.
 */
package com.sydalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.LocaleList;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.Interceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import localization.AppLog;
import localization.sydalio.SydalioSettings;
import localization.sydalio.BooleanCallback;
import localization.sydalio.ContextListener;
import localization.sydalio.MenuModel;
import localization.sydalio.ProjectModule;
import localization.sydalio.ResourceProvider;
import localization.sydalio.ResourceProviderImpl;
import localization.sydalio.OfflineSettings;
import localization.sydalio.ResultCallback;
import localization.TextViewInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.ServerResponseReader;

/**
 * Holds the process-wide localization state. getInstance lazily creates the shared instance, and
 * the anonymous and inner classes below reach its fields through the static ...Of accessors near
 * the end of the class.
 */
@SuppressWarnings("ALL")
class SydalioCore {

    /**
     * Sent as the returnDraft value of draft-mode update requests.
     */
    public static final Boolean TRUE_BOXED = Boolean.TRUE;

    /**
     * Built in init from resourceProvider. It is null before init and stays null on the
     * Robolectric path, so every method that reads SharedPreferences or language data through it
     * needs a completed init.
     */
    public LocaleManager core;
    /**
     * Every context the provider receives triggers initWithContext. After the first successful
     * init, that call only refreshes locale data when the Resources object or its locales have
     * changed.
     */
    public final ResourceProvider resourceProvider = new ResourceProviderImpl(new ContextListener() {
        @Override
        public void onContextSet(Context context) {
            initWithContext(context);
        }
    });
    /**
     * Replaced in init by a resolver wired to core, the loaded settings and the mode flags. Until
     * then it knows only the resource provider.
     */
    public StringResolver stringResolver = new StringResolver(resourceProvider);
    /**
     * Process-wide one-shot flags. initPending is cleared by the first update that finishes, which
     * logs the init outcome. fillMissingPending is cleared by the first 200 response, which also
     * triggers the local string scan.
     */
    public static boolean initPending = true;
    public static boolean fillMissingPending = true;

    /**
     * Default groups and languages for an update requested with null or empty lists. init fills
     * them from "main" and the manifest keys SydalioUpdateGroups and SydalioUpdateLanguages, and
     * leaves them null when stringSource.isOffline() is false.
     */
    public List<String> updateGroups;
    public List<String> updateLanguages;


    /**
     * storeMissingEntry rejects keys longer than maxIdLength UTF-8 bytes. It also warns when a key
     * equals its own text and is longer than maxRecommendedIdLength bytes.
     */
    public static int maxIdLength = 997;
    public static int maxRecommendedIdLength = 20;

    public static final String[] deepLinkPrefixes = {"applnga:", "aplnga:"};

    /**
     * Posts work to the UI thread. The constructor leaves it null under JUnit, where no
     * main-thread posting takes place.
     */
    public final Handler mainHandler;

    /**
     * Shared instance, created on first use by getInstance.
     */
    public static SydalioCore instance = null;
    /**
     * Host suffixes set in init. When the request host ends with one of them, a due monthly usage
     * report does not by itself turn the update into a POST.
     */
    public List<String> trustedHosts;

    /**
     * Base URL for updates. init resets it to this default and then applies a SydalioHost manifest
     * override. When proxyHost is set from SydalioProxyHost, updateViaProxyOrHost tries the proxy
     * first.
     */
    public String host = "https://sdkapicdn.example";
    public String proxyHost = null;

    /**
     * When not null, setDraftMode(false) stops its worker.
     */
    public LanguageConfig pendingReporter = null;
    /**
     * Last Resources and LocaleList seen by updateResourcesIfChanged, compared by identity.
     * Because the references are weak, they do not keep old objects alive. A collected referent
     * reads as null and therefore counts as a change.
     */
    public WeakReference<Resources> lastResources = new WeakReference<>(null);

    public WeakReference<LocaleList> lastLocales = new WeakReference<>(null);

    /**
     * Passed to every StringResolver built in init. draftMode also makes updates request version 0
     * for every group and lets fillMissingStringsFromLocal and storeMissingEntry collect strings.
     */
    public boolean showIdMode = false;

    public boolean draftMode = false;

    public boolean translateWebViews = false;
    /**
     * setLanguageWithDefault passes persistentSetLanguage as the persistence flag to setLanguage.
     * init may overwrite it from SydalioPersistentSetLanguage.
     */
    public boolean persistentSetLanguage = true;
    /**
     * Static switches set from manifest keys that are read only when present, so these defaults
     * hold when a key is absent. With crashOnEmptyStringUpload true, storeMissingEntry throws on
     * an empty key.
     */
    public static boolean initialUpdateEnabled = true;
    public static boolean crashOnEmptyStringUpload = true;

    public boolean debugFlag = false;
    /**
     * Entries waiting for upload, mapped from language tag to an inner map of entry key to its
     * text. The map's own monitor guards it: storeMissingEntry, the local scan, the timer and the
     * update task all lock it before reading or changing it.
     */
    public final HashMap<String, HashMap<String, String>> missingEntries = new HashMap<>();
    public boolean missingQueued = false;
    public String resourcePackage;
    /**
     * Replaced in init by a SettingsCache built from the context, the loaded draft flag and core's
     * language source, or by OfflineSettings under Robolectric.
     */
    public SydalioSettings stringSource = new SettingsCache(null, false, null);

    /**
     * Background thread and handler, created by postToHandlerThread on first use. Async updates
     * and init attempts run there one at a time, in posting order.
     */
    public HandlerThread handlerThread = null;
    public Handler handler = null;
    /**
     * listenOnLayoutChange and logGetString come from manifest booleans in init. skipAllowStrings
     * makes storeMissingEntry skip the LocaleManager.isSupportedLanguage check on the key.
     */
    public boolean listenOnLayoutChange = false;
    public boolean skipAllowStrings = false;
    public boolean logGetString = false;

    /**
     * Under JUnit there is no main handler and postAsync is false, so initWithContext and
     * updateFromServer run their tasks inline on the calling thread. Instrumentation tests only
     * switch logging to the console.
     */
    public SydalioCore() {
        AppLog.init();
        if (LocaleManager.isJUnitTest()) {
            mainHandler = null;
            postAsync = false;
            AppLog.setupConsole(null, true);
            if (LocaleManager.isRobolectric()) {
                AppLog.info("Robolectric in use.");
            }
            AppLog.info("Unit tests are running! Sydalio returns local strings only.");
        } else {
            if (LocaleManager.isEspressoTest()) {
                AppLog.setupConsole(null, true);
                AppLog.info("Instrumentation tests running.");
            }
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls still create exactly one instance.
     */
    public static synchronized SydalioCore getInstance() {
        if (instance == null) {
            instance = new SydalioCore();
        }
        return instance;
    }

    /**
     * Read without a lock by initWithContext's wait loop and by other threads. init sets it only
     * as its final step, after every field is in place.
     */
    public volatile boolean initialized = false;
    /**
     * The constructor clears postAsync under JUnit. draftModeEnabled is overwritten in init from
     * SydalioDraftModeEnabled when that key is present.
     */
    public boolean postAsync = true;
    public boolean draftModeEnabled = true;

    /**
     * Creates the HandlerThread, with priority argument -4, and its handler when either field is
     * still null. It then posts the task with zero delay, so the task queues behind earlier ones
     * on that single thread instead of running at once.
     */
    public final void postToHandlerThread(Runnable task) {
        if (handlerThread == null || handler == null) {
            handlerThread = new HandlerThread("Sydalio", -4);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        handler.postDelayed(task, 0);
    }

    /**
     * Goes through mainHandler, which the constructor leaves null under JUnit.
     */
    public final void postDelayedOnMainThread(Runnable task, long delay) {
        mainHandler.postDelayed(task, delay);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Set false before each attempt and true in initTask's finally block. Together with
     * initialized, it ends the wait in initWithContext even when init throws.
     */
    private volatile boolean initAttemptFinished = false;

    /**
     * Runs init with the provider's current context while holding initTask's own monitor, the same
     * monitor initWithContext waits on. Exceptions are logged, not rethrown. The finally block
     * always marks the attempt finished and wakes every waiter.
     */
    public final Runnable initTask = new Runnable() {
        @Override
        public void run() {
            synchronized (initTask) {
                try {
                    init(resourceProvider.getContext());
                } catch (Exception e) {
                    AppLog.error("Error 172 - Sydalio initialization went wrong: " + e.getClass().getSimpleName() + " msg: " + e.getMessage());
                } finally {
                    initAttemptFinished = true;
                    initTask.notifyAll();
                }
            }
        }
    };

    /**
     * Batches missing-entry uploads. queueMissingTranslationsSend starts the countdown, onTick
     * does nothing, and onFinish sends whatever has accumulated. init creates it with 10000 ms, so
     * entries stored within ten seconds of the one that started the countdown go out in one
     * request.
     */
    public class MissingStringsTimer extends CountDownTimer {

        public SydalioCore owner;

        /**
         * The tick interval is fixed at 1000 ms. Ticks have no effect because onTick is empty.
         */
        public MissingStringsTimer(long millisInFuture, SydalioCore owner) {
            super(millisInFuture, 1000);
            this.owner = owner;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Reads the count under the map's monitor. The send happens after the lock is
            // released, because the update task locks the same map again on the handler thread.
            int nrOfEntries = 0;
            synchronized (missingEntriesOf(owner)) {
                nrOfEntries = owner.missingEntries.size();
            }

            if (nrOfEntries > 0) {
                AppLog.verbose("Send missing Translations.");
                // Null groups and languages make the update fall back to updateGroups and the
                // expanded updateLanguages. The map is cleared only when the response reports
                // success, so failed uploads stay queued for a later send.
                owner.updateViaProxyOrHost(null, null, new BooleanCallback() {
                    @Override
                    public void onResult(boolean ret) {
                        if (ret) {
                            synchronized (missingEntriesOf(owner)) {
                                AppLog.info("Updated missing Translations.");
                                owner.missingEntries.clear();
                            }
                        }
                    }
                });
            }

            // Runs right after the update is scheduled, not after it completes. A store that
            // arrives during the request can therefore start a new countdown.
            setMissingQueuedOf(owner, false);
        }
    }

    public MissingStringsTimer timer;

    /**
     * When a proxy is set, a failed proxy update is retried once against host with the caller's
     * callback, and a successful one reports true. Without a proxy, the update goes straight to
     * host. Example: the proxy answers 500, so the wrapper sees false and starts a host update,
     * and the caller receives the host result.
     */
    public synchronized void updateViaProxyOrHost(final List<String> updateGroups, final List<String> updateLanguages, final BooleanCallback callback) {
        if (proxyHost != null) {
            BooleanCallback callBackWrapper = new BooleanCallback() {
                @Override
                public void onResult(boolean ret) {
                    if (!ret) {
                        updateFromServer(updateGroups, updateLanguages, hostOf(SydalioCore.this), callback);
                    } else if(callback != null) {
                        callback.onResult(true);
                    }
                }
            };
            updateFromServer(updateGroups, updateLanguages, proxyHost, callBackWrapper);
        } else {
            updateFromServer(updateGroups, updateLanguages, host, callback);
        }
    }

    public boolean localOnlyMode = false;
    public boolean getLocalOnlyMode() {
        return localOnlyMode;
    }

    public boolean isLocalOnlyMode() {
        return localOnlyMode;
    }

    /**
     * Sets fallback mode on the current resolver. init later builds new resolvers with
     * isLocalOnlyMode(), so the setting carries over to them.
     */
    public void setLocalOnlyMode(boolean enable) {
        stringResolver.setFallbackMode(enable);
        localOnlyMode = enable;
    }

    /**
     * Changes only the in-memory state and the current resolver; saveDraftMode persists it.
     * Turning draft mode off also stops pendingReporter's worker when one exists.
     */
    public final void setDraftMode(boolean enable) {
        if (stringResolver != null) {
            stringResolver.setEnabled(enable);
        }
        draftMode = enable;
        if (!enable && pendingReporter != null) {
            pendingReporter.stopWorker();
        }
    }

    /**
     *
     * @return true, if enabled in AndroidManifest and using a draft branch
     */
    public boolean isDraftModeEnabled() {
        // Draft mode can only be used when the settings point to a draft branch and the manifest
        // flag SydalioDraftModeEnabled has not turned it off.
        return stringSource.isTracking() && draftModeEnabled;
    }

    public boolean getDraftMode() {
        return draftMode;
    }

    /**
     * Writes synchronously with commit under the key isInDraftMode, which loadDraftModeSetting
     * reads during init.
     */
    public final void saveDraftMode() {
        SharedPreferences preferences = core.getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isInDraftMode", getDraftMode());
        editor.commit();
    }

    /**
     * Stores true, or removes the key when the flag is false, so isLocalConverted then reads its
     * false default.
     */
    public void setLocalConverted(boolean isLocalConverted) {
        SharedPreferences preferences = core.getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        if (isLocalConverted) {
            editor.putBoolean("isLocalConverted", isLocalConverted);
        } else {
            editor.remove("isLocalConverted");
        }
        editor.commit();
    }

    /**
     * Whether format placeholders of downloaded strings are converted to Java's (manifest key
     * SydalioConvertPlaceholders); SettingsCache sets it while loading its settings.
     */
    public boolean placeholderConversionEnabled = false;

    public boolean isPlaceholderConversionEnabled() {
        return placeholderConversionEnabled;
    }

    public void setPlaceholderConversionEnabled(boolean enabled) {
        placeholderConversionEnabled = enabled;
    }

    /**
     * Reads through core, so it needs a completed init.
     */
    public boolean isLocalConverted() {
        SharedPreferences preferences = core.getSharedPreferences();
        return preferences.getBoolean("isLocalConverted", false);
    }

    /**
     * Schedules one request. The synchronized lock covers only the scheduling, because the request
     * runs later on the handler thread unless postAsync is false. When stringSource.isOffline() is
     * false, the callback receives false at once. Otherwise the task merges pending missing
     * entries, asks for the stored version of every language and group, signs the JSON, sends it
     * as a POST or a GET, imports a 200 response into stringSource and reports the outcome to the
     * callback.
     */
    public final synchronized void updateFromServer(final List<String> reqGroups, final List<String> reqLangs, final String host, final BooleanCallback callback) {
        if (!stringSource.isOffline()) {
            if(callback != null) callback.onResult(false);
            return;
        }
        AppLog.verbose("update called with parameters groups: %s and languages: %s", reqGroups, reqLangs);
        Runnable executeUpdate = new Runnable() {

            @Override
            public void run() {
                List<String> groups = new ArrayList<>();
                // Explicit groups are copied into a new list. Otherwise the task uses the
                // updateGroups list itself, which it only reads.
                if (reqGroups != null && reqGroups.size() > 0) {
                    groups.addAll(reqGroups);
                } else {
                    groups = updateGroupsOf(SydalioCore.this);
                }

                List<String> languages;
                // Both paths run expandLanguageList, which returns a new list. Adding languages
                // for missing entries below therefore leaves updateLanguages unchanged.
                if (reqLangs != null && reqLangs.size() > 0) {
                    languages = expandLanguagesOf(SydalioCore.this, reqLangs);
                } else {
                    languages = expandLanguagesOf(SydalioCore.this, updateLanguagesOf(SydalioCore.this));
                }
                AppLog.debug("update will execute with groups: %s and languages: %s", groups, languages);
                // build post data
                HashMap<String, Object> postBody = new HashMap<>();
                // isPost becomes true when there are missing entries, when a monthly usage report
                // is due for a host that is not trusted, or in draft mode. In every other case the
                // request is a GET.
                boolean isPost = false;

                // check for missing entries and add them
                synchronized (missingEntriesOf(SydalioCore.this)) {
                    // Each language's entries become a JSON object of key to text, with null texts
                    // sent as empty strings. A language that has entries but was not requested is
                    // added to the request. Example: requested [en] with pending entries for fr
                    // gives languages [en, fr].
                    if (missingEntries.size() > 0) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            for (Map.Entry<String, HashMap<String, String>> lang : missingEntries.entrySet()) {
                                HashMap<String, String> entries = lang.getValue();
                                JSONObject entry = new JSONObject();
                                for (Map.Entry<String,String> i: entries.entrySet()) {
                                    entry.put(i.getKey(), i.getValue() != null ? i.getValue() : "");
                                }
                                jsonObject.put(lang.getKey(), entry);
                                if (!languages.contains(lang.getKey())) {
                                    languages.add(lang.getKey());
                                    AppLog.debug("Add missing string lang which was not requested = " + lang.getKey());
                                }
                            }
                        } catch (JSONException e) {
                            AppLog.error("Error 164 - Error preparing Missing Strings. %s", e.getLocalizedMessage(), e);
                        }
                        postBody.put("missingEntries", jsonObject);
                        AppLog.debug("missing json %s", jsonObject);
                        isPost = true;
                    }
                }

                // request payload
                HashMap<String, HashMap<String, Integer>> embeddedJsonBlob = new HashMap<>();

                // Builds a map from language to group to version. Outside draft mode each version
                // comes from stringSource.getIntSetting(group, language); in draft mode every
                // version is 0. Example: languages [de, en], group main and stored versions 4 and
                // 7 give {de:{main:4}, en:{main:7}}.
                for (String language : languages) {
                    HashMap<String, Integer> requestedVersions = new HashMap<>();
                    for (String group : groups) {
                        Integer groupVersion = 0;
                        if(!getDraftMode()) {
                            groupVersion = settingsOf(SydalioCore.this).getIntSetting(group, language);
                        }
                        requestedVersions.put(group, groupVersion);
                    }
                    embeddedJsonBlob.put(language, requestedVersions);
                }

                // add requested version to request data
                postBody.put("requestedData", embeddedJsonBlob);


                // A due usage report forces a POST only when the host does not end with a trusted
                // suffix.
                if (shouldSendMauNowOf(SydalioCore.this) && !isHostTrustedOf(SydalioCore.this, host)) {
                    isPost = true;
                }

                if (getDraftMode()) {
                    postBody.put("returnDraft", SydalioCore.TRUE_BOXED);
                    isPost = true;
                }

                // Device, app and locale details go into the POST body. A GET sends the same
                // values as request headers further down.
                if (isPost) {
                    postBody.put("deviceModel", LocaleManager.deviceModel);
                    postBody.put("genuine", LocaleManager.trustedDevice);
                    postBody.put("platform", LocaleManager.platform);
                    postBody.put("operatingSystem", LocaleManager.osVersion);
                    postBody.put("bundleIdentifier", LocaleManager.bundleIdentifier);
                    postBody.put("bundleVersion", LocaleManager.bundleVersion);
                    postBody.put("did", LocaleManager.deviceId);
                    postBody.put("deviceLanguage", coreOf(SydalioCore.this).getShortLanguage());
                    postBody.put("deviceLanguageLong", coreOf(SydalioCore.this).getLanguageTag());
                    postBody.put("deviceLocale", LocaleManager.currentLocaleTag);
                    postBody.put("sdkVersion", Sydalio.getVersion());
                }

                // prepare http connection
                String apiUrl = host + "/v4/mobile-apps/sdk/" + settingsOf(SydalioCore.this).getProjectId();
                // The project id from settings ends the path. When isBranchSet is true, "/branch/"
                // and stringSource.getLanguage() are appended.
                if (isBranchSet()) {
                    apiUrl += "/branch/" + settingsOf(SydalioCore.this).getLanguage();
                }
                JSONObject requestJson = new JSONObject();
                // Converts postBody into org.json types. Lists keep only their String items.
                // HashMaps such as requestedData keep String keys whose values are maps, and
                // within those only String keys with Integer values. Every other value, including
                // the missingEntries JSONObject, Booleans and Strings, is put unchanged. A
                // JSONException drops only that key and is logged.
                for (String key : postBody.keySet()) {
                    try {
                        Object obj = postBody.get(key);
                        if (obj instanceof List) {
                            JSONArray jsonArray = new JSONArray();
                            for (Object objItem : (List) obj) {
                                if (objItem instanceof String) {
                                    jsonArray.put(objItem);
                                }
                            }
                            obj = jsonArray;
                        } else if (obj instanceof HashMap) {
                            JSONObject tmp = new JSONObject();
                            for (Object key2 : ((HashMap) obj).keySet()) {
                                if (key2 instanceof String && ((HashMap) obj).get(key2) instanceof HashMap) {
                                    JSONObject versionsJSON = new JSONObject();
                                    HashMap<String, Integer> versionsHashMap = (HashMap<String, Integer>) ((HashMap) obj).get(key2);
                                    for (Object key3 : versionsHashMap.keySet()) {
                                        if (key3 instanceof String && versionsHashMap.get(key3) instanceof Integer) {
                                            versionsJSON.put((String) key3, versionsHashMap.get(key3));
                                        }
                                    }
                                    tmp.put((String) key2, versionsJSON);
                                }
                            }
                            obj = tmp;
                        }

                        requestJson.put(key, obj);
                    } catch (JSONException e) {
                        AppLog.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                    }
                }

                //sort requested data
                try {
                    // Rebuilds requestedData with its language keys inserted in sorted order, for
                    // example fr, de, en becomes de, en, fr. The signed and sent text then lists
                    // languages in a fixed order whatever the HashMap iteration order was.
                    JSONObject requestedJSONData = requestJson.getJSONObject("requestedData");
                    ArrayList<String> tempList = new ArrayList<>();
                    Iterator<?> iterator = requestedJSONData.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        tempList.add(key);
                    }

                    Collections.sort(tempList);
                    JSONObject sortedJSONObject = new JSONObject();

                    for (String key : tempList) {
                        sortedJSONObject.put(key, requestedJSONData.get(key));
                    }

                    requestJson.put("requestedData", sortedJSONObject);
                } catch (JSONException error) {
                    error.printStackTrace();
                }

                // getBytes() with no charset uses the platform default charset, which is UTF-8 on
                // Android. The byte count is what the fixed-length POST declares below.
                byte[] postDataBytes = requestJson.toString().getBytes();
                // The same value frames the text that is signed and is also sent as the timestamp
                // header.
                String newLinebreak = "213374411";
                String jsonStringToSign = newLinebreak + requestJson.toString() + newLinebreak;
                // The HMAC covers the exact text in requestJson. Every change to the body,
                // including key order, has to happen before this line. For GET, the same text
                // becomes the query string, so it is covered as well.
                String hmac = LocaleManager.hmacSha256Hex(jsonStringToSign, settingsOf(SydalioCore.this).getAppName());

                // statusCode stays -1 in the logged errors when the failure happens before a
                // response arrives.
                HttpURLConnection urlConnection = null;
                boolean success = false;
                int statusCode = -1;
                try {
                    // A GET carries the whole JSON, UTF-8 URL-encoded, in the params query
                    // parameter.
                    if (!isPost) {
                        apiUrl += "?params=" + URLEncoder.encode(requestJson.toString(), "UTF-8");
                    }
                    URL url = new URL(apiUrl);
                    AppLog.debug("sydalio host url '%s'", apiUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod(isPost ? "POST": "GET");
                    // gzip is requested. The response branch below unzips only when
                    // Content-Encoding is exactly "gzip".
                    urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("timestamp", newLinebreak);
                    urlConnection.setRequestProperty("hmac", hmac);
                    // lastversion carries stringSource.getVersionCode() as a decimal string on
                    // both GET and POST.
                    urlConnection.setRequestProperty("lastversion", Integer.toString(settingsOf(SydalioCore.this).getVersionCode()));

                    // Fixed-length streaming sends the exact byte count of postDataBytes as the
                    // content length, so the body must not change after this point.
                    if (isPost) {
                        urlConnection.setDoOutput(true);
                        urlConnection.setFixedLengthStreamingMode(postDataBytes.length);
                        OutputStream os = urlConnection.getOutputStream();
                        os.write(postDataBytes);

                        os.flush();
                    } else {
                        urlConnection.setRequestProperty("deviceModel", LocaleManager.deviceModel);
                        urlConnection.setRequestProperty("genuine", LocaleManager.trustedDevice);
                        urlConnection.setRequestProperty("platform", LocaleManager.platform);
                        urlConnection.setRequestProperty("operatingSystem", LocaleManager.osVersion);
                        urlConnection.setRequestProperty("bundleIdentifier", LocaleManager.bundleIdentifier);
                        urlConnection.setRequestProperty("bundleVersion", LocaleManager.bundleVersion);
                        urlConnection.setRequestProperty("did", LocaleManager.deviceId);
                        urlConnection.setRequestProperty("deviceLanguage", coreOf(SydalioCore.this).getShortLanguage());
                        urlConnection.setRequestProperty("deviceLanguageLong", coreOf(SydalioCore.this).getLanguageTag());
                        urlConnection.setRequestProperty("deviceLocale", LocaleManager.currentLocaleTag);
                        urlConnection.setRequestProperty("sdkVersion", Sydalio.getVersion());
                    }
                    // getResponseCode sends the request and waits for the status. Only 200 is
                    // handled as a success path; any other status leaves success false.
                    statusCode = urlConnection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        ServerResponseReader responseReader;
                        if (urlConnection.getContentEncoding() != null && urlConnection.getContentEncoding().equals("gzip")) {
                            GZIPInputStream i = new GZIPInputStream(urlConnection.getInputStream());
                            InputStreamReader input = new InputStreamReader(i, "UTF-8");
                            responseReader = new ServerResponseReader(input);
                        } else {
                            InputStreamReader input = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
                            responseReader = new ServerResponseReader(input);
                        }
                        // The boolean returned by importFile becomes the update's result, and
                        // later steps in this branch depend on it.
                        success = settingsOf(SydalioCore.this).importFile(responseReader);

                        if (success) {
                            AppLog.verbose("Response content length (in Bytes): %d", responseReader.getContentLength());
                            // After a successful import, draft mode is switched off and persisted
                            // when the settings no longer allow it, for example when
                            // stringSource.isTracking() has become false.
                            if (getDraftMode() && !isDraftModeEnabled()) {
                                setDraftModeOf(SydalioCore.this, false);
                                saveDraftModeOf(SydalioCore.this);
                            }

                            // Only a successful POST records the usage timestamp, so a GET never
                            // restarts the monthly check.
                            if (isPost) {
                                saveLastMauOf(SydalioCore.this);
                            }
                        }

                        // local strings are collected once after the first response
                        if (isFillMissingPending()) {
                            // The flag is cleared before the scan starts, so the scan runs at most
                            // once per process even when it returns false.
                            setFillMissingPending(false);
                            fillMissingOf(SydalioCore.this);
                        }
                    } else {
                        // For any other status, the response text is read. If it parses as JSON,
                        // its message field is logged with the status code; otherwise the raw text
                        // is logged.
                        StringBuilder sb = new StringBuilder();
                        String line;
                        String jsonString = null;


                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }

                        jsonString = sb.toString();
                        urlConnection.disconnect();
                        //handle errors

                        String errorMessage = null;
                        JSONObject invalidJSONObject = null;
                        try {
                            invalidJSONObject = new JSONObject(jsonString);
                        } catch (Exception e) {
                            AppLog.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", e.getLocalizedMessage(), statusCode, e);
                        }
                        if (invalidJSONObject == null) {
                            AppLog.error("Error 167 - Failed to parse json response. (%s, StatusCode = %d)", jsonString, statusCode);
                        } else {
                            try {
                                errorMessage = invalidJSONObject.getString("message");
                            } catch (JSONException e) {
                                AppLog.debug("Error doesn't contain a message. (%s, StatusCode = %d)", jsonString, statusCode);
                            }

                            AppLog.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", (errorMessage == null) ? "No message found" : errorMessage, statusCode);
                        }
                    }
                    urlConnection.disconnect();
                } catch (MalformedURLException e) {
                    AppLog.error("Error 169 - MalformedURLException %s - StatusCode %d", e, statusCode, e);
                } catch (IOException e) {
                    AppLog.error("Error 170 - IOException %s - StatusCode %d", e, statusCode, e);
                    e.printStackTrace();
                } catch (Exception e) {
                    AppLog.error("Error 171a - Exception %s - StatusCode %d", e, statusCode, e);
                } finally {
                    // Runs on every path. The first finished update clears initPending and logs
                    // the outcome. The callback, if one is given, always receives success, which
                    // is false after any exception.
                    if (isInitPending()) {
                        setInitPending(false);
                        AppLog.info("%sinitialized!", success ? "successfully " : "");
                    }
                    if (callback != null) {
                        callback.onResult(success);
                    }
                }
            }
        };

        // Under unit tests postAsync is false, so the update runs inline on the calling thread.
        // Otherwise it runs on the shared "Sydalio" HandlerThread, one task at a time.
        if (postAsync) {
            postToHandlerThread(executeUpdate);
        } else {
            executeUpdate.run();
        }
    }

    /**
     * Static forwarders like this one let the anonymous update task call instance methods through
     * an explicit target.
     */
    public static boolean isHostTrustedOf(SydalioCore target, String host) {
        return target.isHostTrustedFor(host);
    }

    /**
     * Compares the URL's host with each trusted entry by suffix, so a host "api.foo" matches an
     * entry "foo". An unparsable URL is logged and checked as an empty host. trustedHosts is
     * filled in init.
     */
    public final boolean isHostTrustedFor(String hostUrl) {
        String urlHost;
        try {
            urlHost = new URL(hostUrl).getHost();
        } catch (MalformedURLException e) {
            AppLog.error("Error 163 - Could not build url from host: %s", hostUrl, e);
            urlHost = "";
        }
        for (String trustedHost : trustedHosts) {
            if (urlHost.endsWith(trustedHost)) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldSendMauNowOf(SydalioCore target) {
        return target.shouldSendMauNow();
    }

    /**
     * Returns true when no timestamp is stored, which the -1 default signals. It also returns true
     * when the stored time falls in a different calendar month or year from now, using the
     * device's default time zone. Example: last sent on the 31st of one month and now the 1st of
     * the next gives true; the same month one year later gives true through the year check.
     */
    public final boolean shouldSendMauNow() {
        long lastMau = core.getSharedPreferences().getLong("SydalioLastMAU", -1);
        if (lastMau < 0) {
            return true;
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(lastMau);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());

        boolean send = (cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) || (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR));
        AppLog.debug("should send Mau now month: %s last month: %s , result : %s", cal2.get(Calendar.MONTH), cal1.get(Calendar.MONTH), send);
        return send;
    }

    public static void saveLastMauOf(SydalioCore target) {
        target.saveLastMau();
    }

    /**
     * apply writes asynchronously. The update task calls this only after a successful POST.
     */
    public final void saveLastMau() {
        long lastMau = System.currentTimeMillis();
        SharedPreferences.Editor preferences = core.getSharedPreferences().edit();
        preferences.putLong("SydalioLastMAU", lastMau);
        preferences.apply();
    }

    public static boolean fillMissingOf(SydalioCore target) {
        return target.fillMissingStringsFromLocal();
    }

    /**
     * Scans the app's string, plural and array resources for each locale and stores values that
     * differ from the base language as missing entries, then queues one upload. It needs a
     * context, a resource package, an initialized settings source, and draft mode or an attached
     * debugger. Without them it returns false and leaves missingEntries untouched.
     */
    public final boolean fillMissingStringsFromLocal() {
        Context context = resourceProvider.getContext();
        if (context == null) {
            AppLog.error("Error 185 - No context set. Can't loop through local strings.");
            return false;
        }

        AppLog.debug("fillMissingStringsFromLocalStrings");
        AppLog.debug("base language %s", stringSource.getBaseUrl());

        boolean debuggerConnected = core != null && core.isDebuggerAttached();

        if (resourcePackage == null || !stringSource.isInitialized() || (!getDraftMode() && !debuggerConnected)) {
            AppLog.debug("fillMissingStringsFromLocalStrings aborting - debugger connected %s ", debuggerConnected);
            return false;
        }

        boolean foundFiles = false;

        // The whole scan holds the missingEntries monitor, so stores and the timer's count wait
        // until it ends.
        synchronized (missingEntries) {
            Class rStringClass = null;
            try {
                // Each R class is optional. Finding at least one of the three lets the scan go on,
                // and a missing class just skips that kind of resource.
                rStringClass = Class.forName(resourcePackage + ".R$string");
                foundFiles = true;
            } catch (ClassNotFoundException e) {
            }
            Class rPluralsClass = null;
            try {
                rPluralsClass = Class.forName(resourcePackage + ".R$plurals");
                foundFiles = true;
            } catch (ClassNotFoundException e) {
            }
            Class rStringArrayClass = null;
            try {
                rStringArrayClass = Class.forName(resourcePackage + ".R$array");
                foundFiles = true;
            } catch (ClassNotFoundException e) {
            }

            if (!foundFiles) {
                AppLog.warn("Could not find any translatable Resources! You might need to check proguard settings in the Sydalio documentation.");
                return false;
            }


            Resources resources = context.getResources();
            AssetManager assetManager = resources.getAssets();
            // Works on a copy of the current configuration, so the locale changes below do not
            // alter the app's live configuration object.
            Configuration config = new Configuration(resources.getConfiguration());

            resources.getDisplayMetrics();

            Context correctContext;

            // COLLECT LOCAL STRINGS FIRST

            // create context with base language (overwriting device language)
            LocaleManager.setConfigLocale(config, LocaleManager.toLocale(stringSource.getBaseUrl()));
            // baseLocalStrings holds every supported value as resolved in the base language given
            // by stringSource.getBaseUrl(). Each locale's values are later compared with it.
            correctContext = LocaleManager.createLocalizedContext(context, null, config);
            HashMap<String, String> baseLocalStrings = collectLocalStrings(correctContext.getResources(), rStringClass, rPluralsClass, rStringArrayClass);


            // create a second context with the same configuration
            Resources deviceResources = LocaleManager.createLocalizedContext(context, null, config).getResources();
            // switch the configuration to the "" locale
            LocaleManager.setConfigLocale(config, new Locale(""));
            // filterLocalStrings is a second reference set. A locale value equal to a value in
            // either set counts as untranslated and is skipped.
            HashMap<String, String> filterLocalStrings = collectLocalStrings(deviceResources, rStringClass, rPluralsClass, rStringArrayClass);


            // COLLECT OTHER LANGUAGES
            HashMap<String, HashMap<String, String>> langs = new HashMap<String, HashMap<String, String>>();

            // getLocales lists the locales present in the app's assets and resources. Each one is
            // split into language, long tag and country, and locales whose long tag
            // stringSource.isValidKey rejects are skipped.
            String[] loc = assetManager.getLocales();
            for (String locale : loc) {
                String[] languageCodes = LocaleManager.splitLanguageTag(locale);
                String lang = languageCodes[0];
                String longLang = languageCodes[1];
                String country = languageCodes[2];

                if (!stringSource.isValidKey(longLang))
                    continue;

                // A fresh copy for each locale keeps one locale's setting from leaking into the
                // next.
                config = new Configuration(resources.getConfiguration());

                // and here we create the context with the target language
                if (country == null) {
                    // Language-only locales get a map in langs. That map records their values so
                    // region variants of the same language can be compared with them.
                    LocaleManager.setConfigLocale(config, new Locale(locale));
                    langs.put(lang, new HashMap<String, String>());
                } else {
                    LocaleManager.setConfigLocale(config, LocaleManager.toLocale(longLang));
                }
                correctContext = LocaleManager.createLocalizedContext(context, null, config);
                Resources corRes = correctContext.getResources();

                AppLog.debug("going over local strings for locale : " + locale + " lang long: " + longLang);

                HashMap<String, String> tmp = new HashMap<String, String>();

                // first: string resources
                if (rStringClass != null) {
                    for (Field field : rStringClass.getFields()) {
                        String key = field.getName();

                        int id = 0;
                        try {
                            // A resource named "ID_SYDALIO_OVERRIDE_" plus the key takes
                            // precedence over the R field. Otherwise the field's id is used only
                            // if it resolves to the same entry name in these resources; a mismatch
                            // sets id to 0 and the key is skipped.
                            id = corRes.getIdentifier("ID_SYDALIO_OVERRIDE_" + key, "string", correctContext.getPackageName());

                            if (id == 0) {
                                id = field.getInt(rStringClass);
                                String entryName = corRes.getResourceEntryName(id);

                                if (!key.equals(entryName)) {
                                    id = 0;
                                }
                            }
                        } catch (IllegalAccessException e) {
                            // can't access field
                            id = corRes.getIdentifier(key, "string", correctContext.getPackageName());
                        } catch (Exception e) {
                            id = 0;
                        }

                        if (id != 0) {

                            // Region locales skip keys the resolver already has a translation for.
                            // Language-only locales still record the value in langs and skip only
                            // afterwards, so region variants keep a reference value.
                            boolean hasTranslation = stringResolver.hasTranslation(correctContext, key, longLang);
                            if (hasTranslation && country != null)
                                continue;

                            String correctString = "";
                            try {
                                correctString = corRes.getString(id);
                            } catch (Resources.NotFoundException e) {
                                AppLog.debug(e.toString());
                                AppLog.debug("Exception trying to get String with key(4) : %s and id : %s for locale : %s - %s", key, id, longLang, e.getMessage());
                            }


                            // override local strings based on client initiated base language
                            String clientInitiatedString = LocaleManager.settings.getOverrideString(longLang, key, stringSource.getBaseUrl());
                            // A non-null override from LocaleManager.settings for this language,
                            // key and base language replaces the resource value before any
                            // comparison.
                            if (clientInitiatedString != null) {
                                correctString = clientInitiatedString;
                            }

                            // filter strings which are missing language configuration
                            String baseString = baseLocalStrings.get(key);
                            String baseStringExisting = null;
                            String filterString = filterLocalStrings.get(key);

                            // filter strings which are already collected in missing-strings
                            HashMap<String, String> missStrings = langs.get(lang);
                            if (missStrings != null)
                                baseStringExisting = missStrings.get(key);

                            if (baseString == null) baseString = "";
                            if (filterString == null) filterString = "";
                            if (baseStringExisting == null) baseStringExisting = "";

                            // filter if base language
                            if (longLang.contentEquals(stringSource.getBaseUrl())) {
                                // For the base language both references are blanked, so its own
                                // values are not dropped for equalling the base set.
                                baseString = "";
                                filterString = "";
                            }

                            // filter out if the string is the same string as for the base language
                            if (correctString.contentEquals(baseString) || correctString.contentEquals(filterString))
                                continue;

                            // Example with base en and hello = "Hello": locale de gives "Hallo",
                            // which differs, so it is recorded in langs[de] and collected. If de
                            // was scanned before de-AT and de-AT also gives "Hallo", that value
                            // equals langs[de] and is skipped, so only region-specific texts are
                            // collected for region locales.
                            if (country == null)
                            {
                                if (!LocaleManager.isSupportedLanguage(key))
                                    continue;
                                missStrings.put(key, correctString);
                                // filter out if we already have a translation
                                if (hasTranslation) {
                                    continue;
                                }
                            } else
                            {
                                if (correctString.contentEquals(baseStringExisting) || !LocaleManager.isSupportedLanguage(key))
                                    continue;
                            }

                            //collect
                            tmp.put(key, correctString);
                        }
                    }
                }

                // second: PLURALS
                if (rPluralsClass != null) {
                    // Plural resources use only the entry-name check. They have no override-name
                    // lookup.
                    for (Field field : rPluralsClass.getFields()) {
                        String key = field.getName();
                        int id = 0;
                        try {
                            id = field.getInt(rPluralsClass);
                            String entryName = corRes.getResourceEntryName(id);

                            if (!key.equals(entryName)) {
                                id = 0;
                            }

                        } catch (IllegalAccessException e) {
                            // can't access field
                            id = corRes.getIdentifier(key, "plurals", correctContext.getPackageName());
                        } catch (Exception e) {
                            id = 0;
                        }
                        if (id != 0) {
                            // Maps each sample quantity to a plural rule for this locale and reads
                            // only the first quantity found for each rule. Every rule therefore
                            // yields one key of the form name[label]. Example: if 0 and 2 map to
                            // one rule and 1 to another, quantities 0 and 1 are read and 2 is
                            // skipped.
                            int[] values = {0,1,2,3,4,5,10,11,12,13,14,15,50,100,101,1000,1001,9999,-1};
                            Set<Sydalio.PluralRule> rules = new HashSet<Sydalio.PluralRule>();
                            for (int value : values) {
                                Sydalio.PluralRule rule = PluralRules.ruleForLanguage(value, longLang, lang);
                                if (rules.contains(rule)) {
                                    continue;
                                } else {
                                    rules.add(rule);
                                }

                                String pluralKey = key + "[" + PluralRules.getLabels().get(rule) + "]";
                                boolean hasTranslation = stringResolver.hasTranslation(correctContext, pluralKey, longLang);
                                if (hasTranslation && country != null)
                                    continue;

                                String correctString = "";
                                try {
                                    correctString = corRes.getQuantityString(id, value);
                                } catch (Resources.NotFoundException e) {

                                    AppLog.debug(e.toString());
                                    AppLog.debug("Exception trying to get String with key(5) : %s and id : %s for locale : %s - %s", key, id, longLang, e.getMessage());
                                }


                                // override local strings based on client initiated base language
                                String clientInitiatedString = LocaleManager.settings.getOverrideString(longLang, pluralKey, stringSource.getBaseUrl());
                                if (clientInitiatedString != null) {
                                    correctString = clientInitiatedString;
                                }

                                // filter strings which are missing language configuration
                                String baseString = baseLocalStrings.get(pluralKey);
                                String baseStringExisting = null;
                                String filterString = filterLocalStrings.get(pluralKey);

                                // filter strings which are already collected in missing-strings
                                HashMap<String, String> missStrings = langs.get(lang);
                                if (missStrings != null)
                                    baseStringExisting = missStrings.get(pluralKey);

                                if (baseString == null) baseString = "";
                                if (filterString == null) filterString = "";
                                if (baseStringExisting == null) baseStringExisting = "";

                                // filter if base language
                                if (longLang.contentEquals(stringSource.getBaseUrl())) {
                                    baseString = "";
                                    filterString = "";
                                }

                                // filter out if the string is the same string as for the base language
                                if (correctString.contentEquals(baseString) || correctString.contentEquals(filterString))
                                    continue;

                                if (country == null)
                                {
                                    if (!LocaleManager.isSupportedLanguage(key))
                                        continue;
                                    if (missStrings != null)
                                        missStrings.put(pluralKey, correctString);
                                    // filter out if we already have a translation
                                    if (hasTranslation) {
                                        continue;
                                    }
                                } else
                                {
                                    if (correctString.contentEquals(baseStringExisting) || !LocaleManager.isSupportedLanguage(key))
                                        continue;
                                }
                                tmp.put(pluralKey, correctString);
                            }
                        }
                    }
                }

                // third: ARRAYS
                if (rStringArrayClass != null) {
                    // Array names are filtered before they are read. Each element then becomes its
                    // own key, name[index], for example colors[0] and colors[1].
                    for (Field field : rStringArrayClass.getFields()) {
                        String key = field.getName();
                        if (!LocaleManager.isSupportedLanguage(key)) {
                            continue;
                        }
                        int id = 0;
                        try {
                            id = field.getInt(rStringArrayClass);
                            String entryName = corRes.getResourceEntryName(id);

                            if (!key.equals(entryName)) {
                                id = 0;
                            }
                        } catch (IllegalAccessException e) {
                            // can't access field
                            id = corRes.getIdentifier(key, "array", correctContext.getPackageName());
                        } catch (Exception e) {
                            id = 0;
                        }
                        if (id != 0) {
                            String[] strings = null;
                            try {
                                strings = corRes.getStringArray(id);
                            } catch (Resources.NotFoundException e) {
                                AppLog.debug(e.toString());
                                AppLog.debug("Exception trying to get StringArray with key(6) : %s and id : %s for locale : %s - %s", key, id, core.getResourceLocale(corRes).getLanguage(), e.getMessage());
                            }

                            if (strings == null) continue;
                            for (int i = 0; i < strings.length; i++) {
                                String arrayKey = key + "[" + i + "]";
                                boolean hasTranslation = stringResolver.hasTranslation(correctContext, arrayKey, longLang);
                                if (hasTranslation && country != null)
                                    continue;

                                // filter strings which are missing language configuration
                                String baseString = baseLocalStrings.get(arrayKey);
                                String baseStringExisting = null;
                                String filterString = filterLocalStrings.get(arrayKey);

                                // filter strings which are already collected in missing-strings
                                HashMap<String, String> missStrings = langs.get(lang);
                                if (missStrings != null)
                                    baseStringExisting = missStrings.get(arrayKey);

                                if (baseString == null) baseString = "";
                                if (filterString == null) filterString = "";
                                if (baseStringExisting == null) baseStringExisting = "";

                                // filter if base language
                                if (longLang.contentEquals(stringSource.getBaseUrl())) {
                                    baseString = "";
                                    filterString = "";
                                }

                                String correctString = strings[i];

                                // override local strings based on client initiated base language
                                String clientInitiatedString = LocaleManager.settings.getOverrideString(longLang, arrayKey, stringSource.getBaseUrl());
                                if (clientInitiatedString != null) {
                                    correctString = clientInitiatedString;
                                }

                                // filter out missing strings and strings equal to the base language
                                if (correctString == null || correctString.contentEquals(baseString) || correctString.contentEquals(filterString))
                                    continue;

                                if (country == null)
                                {
                                    if (!LocaleManager.isSupportedLanguage(key))
                                        continue;

                                    if (missStrings != null) {
                                        missStrings.put(arrayKey, correctString);
                                    }

                                    // filter out if we already have a translation
                                    if (hasTranslation) {
                                        continue;
                                    }
                                } else
                                {
                                    if (correctString.contentEquals(baseStringExisting) || !LocaleManager.isSupportedLanguage(key))
                                        continue;
                                }
                                tmp.put(arrayKey, correctString);
                            }
                        }
                    }
                }

                // add collected missing entries
                if (!tmp.isEmpty()) {
                    // Only locales with at least one collected value get an entry. A later locale
                    // with the same long tag replaces the earlier map.
                    missingEntries.put(longLang, tmp);
                }
            }
        }

        // The upload is queued once for the whole scan, after the monitor has been released.
        if (missingEntries.size() > 0)
            queueMissingTranslationsSend();

        return true;
    }

    /**
     * Reads every string, plural form and array item of the given Resources into one map. It uses
     * the same key scheme as the scan: name, name[label] and name[index]. Strings and plurals pass
     * only when LocaleManager.isSupportedLanguage accepts the name, and array names are filtered
     * the same way before they are read. An unreadable string or plural is stored as an empty
     * string, and null array items are dropped.
     */
    public final HashMap<String, String> collectLocalStrings(Resources corRes, Class rStringClass, Class rPluralsClass,  Class rStringArrayClass)
    {
        HashMap<String, String> tmp = new HashMap<String, String>();
        // first: string resources
        if (rStringClass != null) {
            for (Field field : rStringClass.getFields()) {
                String key = field.getName();

                int id = 0;
                try {
                    // Uses the same override-name-first lookup as the per-locale scan, so both
                    // sides of each comparison resolve a key to the same resource.
                    id = corRes.getIdentifier("ID_SYDALIO_OVERRIDE_" + key, "string", resourceProvider.getPackageName());

                    if (id == 0) {
                        id = field.getInt(rStringClass);
                        String entryName = corRes.getResourceEntryName(id);

                        if (!key.equals(entryName)) {
                            id = 0;
                        }
                    }
                } catch (IllegalAccessException e) {
                    // can't access field
                    id = corRes.getIdentifier(key, "string", resourceProvider.getPackageName());
                } catch (Exception e) {
                    id = 0;
                }

                if (id != 0) {
                    String correctString = "";
                    try {
                        correctString = corRes.getString(id);
                    } catch (Resources.NotFoundException e) {
                        AppLog.debug(e.toString());
                        AppLog.debug("Exception trying to get String with key(1) : %s and id : %s for locale : %s - %s", key, id, core.getResourceLocale(corRes).getLanguage(), e.getMessage());
                    }

                    if (LocaleManager.isSupportedLanguage(key)) {
                        tmp.put(key, correctString);
                    }
                }
            }
        }

        // second: PLURALS
        if (rPluralsClass != null) {
            for (Field field : rPluralsClass.getFields()) {
                String key = field.getName();
                int id = 0;
                try {
                    id = field.getInt(rPluralsClass);
                    String entryName = corRes.getResourceEntryName(id);

                    if (!key.equals(entryName)) {
                        id = 0;
                    }

                } catch (IllegalAccessException e) {
                    // can't access field
                    id = corRes.getIdentifier(key, "plurals", resourceProvider.getPackageName());
                } catch (Exception e) {
                    id = 0;
                }
                if (id != 0) {
                    int[] values = {0,1,2,3,4,5,10,11,12,13,14,15,50,100,101,1000,1001,9999,-1};
                    Set<Sydalio.PluralRule> rules = new HashSet<Sydalio.PluralRule>();
                    for (int value : values) {
                        // The rule comes from getPluralRule, which resolves through core rather
                        // than the language of corRes. The per-locale scan resolves rules for each
                        // locale instead.
                        Sydalio.PluralRule rule = getPluralRule(value);
                        if (rules.contains(rule)) {
                            continue;
                        } else {
                            rules.add(rule);
                        }

                        String pluralKey = key + "[" + PluralRules.getLabels().get(rule) + "]";
                        String correctString = "";
                        try {
                            correctString = corRes.getQuantityString(id, value);
                        } catch (Resources.NotFoundException e) {
                            AppLog.debug(e.toString());
                            AppLog.debug("Exception trying to get String with key(2) : %s and id : %s for locale : %s - %s", key, id, core.getResourceLocale(corRes).getLanguage(), e.getMessage());
                        }
                        if (LocaleManager.isSupportedLanguage(key)) {
                            tmp.put(pluralKey, correctString);
                        }
                    }
                }
            }
        }

        // third: ARRAYS
        if (rStringArrayClass != null) {
            for (Field field : rStringArrayClass.getFields()) {
                String key = field.getName();
                if (!LocaleManager.isSupportedLanguage(key))
                    continue;

                int id = 0;
                try {
                    id = field.getInt(rStringArrayClass);
                    String entryName = corRes.getResourceEntryName(id);

                    if (!key.equals(entryName)) {
                        id = 0;
                    }
                } catch (IllegalAccessException e) {
                    // can't access field
                    id = corRes.getIdentifier(key, "array", resourceProvider.getPackageName());
                } catch (Exception e) {
                    id = 0;
                }
                if (id != 0) {
                    String[] strings = null;
                    try {
                        strings = corRes.getStringArray(id);
                    } catch (Resources.NotFoundException e) {
                        AppLog.debug(e.toString());
                        AppLog.debug("Exception trying to get StringArray with key(3) : %s and id : %s for locale : %s - %s", key, id, core.getResourceLocale(corRes).getLanguage(), e.getMessage());
                    }

                    if (strings == null) continue;
                    for (int i = 0; i < strings.length; i++) {
                        String arrayKey = key + "[" + i + "]";
                        String correctString = strings[i];

                        if (correctString != null) {
                            tmp.put(arrayKey, correctString);
                        }
                    }
                }
            }
        }
        return tmp;
    }

    /**
     * Only the first call after a finished countdown restarts the timer. Later calls return false
     * until onFinish clears missingQueued. timer is created in init, so this needs a completed
     * init.
     */
    public final synchronized boolean queueMissingTranslationsSend() {
        AppLog.verbose("Queue send missing Translations.");

        if (missingQueued) {
            AppLog.debug("Already queued...");
            return false;
        }

        missingQueued = true;
        timer.cancel();
        timer.start();
        return true;
    }

    /**
     * Builds the language list for a request. It starts with the simplified requested tags, then
     * adds the base language, the device tag and the short device language if they are absent,
     * then the language part of every hyphenated tag. zh-Hant-HK also adds zh-Hant, or its entry
     * in core's language map. Outside draft mode, only tags that stringSource.isValidKey accepts
     * remain.
     */
    public final List<String> expandLanguageList(List<String> languages) {
        List<String> result = new ArrayList<>();
        if (languages != null && languages.size() > 0) {
            for (String language : languages) {
                result.add(LocaleManager.toSimpleTag(language));
            }
        }
        if (!result.contains(stringSource.getBaseUrl())) {
            result.add(stringSource.getBaseUrl());
        }
        if (!result.contains(core.getLanguageTag())) {
            result.add(core.getLanguageTag());
        }

        if (!result.contains(core.getShortLanguage())) {
            result.add(core.getShortLanguage());
        }

        ArrayList<String> tmp = new ArrayList<>();

        // Example: simplified input [de-AT], base en, device fr-CA and short fr give [de-AT, en,
        // fr-CA, fr]. This loop then adds only de, because fr is already present.
        for (String code : result) {
            if (code.equals("zh-Hant-HK")) {
                String zh = core.getLanguageMap().containsKey("zh-Hant") ? core.getLanguageMap().get("zh-Hant") : "zh-Hant";
                if (!tmp.contains(zh)) {
                    tmp.add(zh);
                }
            }

            int idx = code.indexOf("-");
            if (idx > 0) {
                String shortCode = code.substring(0, idx);
                if (!result.contains(shortCode) && !tmp.contains(shortCode)) {
                    tmp.add(shortCode);
                }
            }
        }

        result.addAll(tmp);
        if (!getDraftMode()) {
            ArrayList<String> validCodes = new ArrayList<>();
            for (String code : result) {
                if (stringSource.isValidKey(code)) {
                    validCodes.add(code);
                }
            }
            return validCodes;
        }
        return result;
    }

    /**
     * Collects a key and its value as missing entry for upload.
     *
     * @param language    language of the entry
     * @param value       key of the entry
     * @param key         text of the entry
     * @param forceUpdate collect even if not in draft mode
     * @return true, if the entry was stored
     */
    public boolean storeMissingEntry(String language, String value, String key, boolean forceUpdate) {
        // Entries are collected only in draft mode unless forceUpdate is set.
        if (!getDraftMode() && !forceUpdate) {
            return false;
        }

        if (!skipAllowStrings) {
            if (!LocaleManager.isSupportedLanguage(value)) {
                return false;
            }
        }

        // Sydalio is not running
        if (!stringSource.isInitialized())
            return false;

        if (!stringSource.isValidKey(language))
            return false;

        if (value == null)
            return false;

        // With the default crashOnEmptyStringUpload, an empty value throws a RuntimeException to
        // the caller. The manifest flag SydalioCrashOnEmptyStringUpload turns this into a warning
        // and a skip.
        if (value.isEmpty()) {
            if (crashOnEmptyStringUpload) {
                String errMsg = String.format("The key with the value: '%s' for the language '%s' is empty. Contact Sydalio support for more information.", key, language);
                throw new RuntimeException(errMsg);
            } else {
                AppLog.warn("The key with the value: '%s' for the language '%s' is empty. Skipped for missing string upload.", key, language);
                return false;
            }
        }

        {
            //check id length
            try {
                // The limit counts UTF-8 bytes, not characters. A key of 499 two-byte characters
                // (998 bytes) is rejected, while 498 of them (996 bytes) pass.
                int valueByteLength = value.getBytes("UTF-8").length;
                if (valueByteLength > maxIdLength) {
                    AppLog.error("You are using an ID that is to large to be uploaded to Sydalio since the maximum ID length is %d Bytes while yours is %d. Please shorten the ID: %s", maxIdLength, valueByteLength, value);
                    return false;
                }
                if (value.equals(key) && valueByteLength > maxRecommendedIdLength)
                    AppLog.warn("Key %s is the same as the source text and contains whitespace or is a longer string than recommended. This can lead to localisation errors. Please consider using a shorter key for this text", value);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        {
            // System line separators are removed, so a two-line key is stored as one joined line.
            // A key made only of separators is rejected.
            String lineBreak = System.getProperty("line.separator");
            if (value.contains(lineBreak))
            {
                value = value.replace(lineBreak, "");
                if (value.isEmpty()) {
                    AppLog.warn("storeMissingEntry key %s only consists of a new line, this is not supported", value);
                    return false;
                }
                AppLog.warn("storeMissingEntry key %s contains a new line, this is not supported, please use single line keys", value);
            }
        }

        synchronized (missingEntries) {
            HashMap<String, String> resource = missingEntries.get(language);
            if (resource == null) {
                resource = new HashMap<String, String>();
                missingEntries.put(language, resource);
            }

            // The first text stored for a key in a language wins. A repeat returns false and does
            // not queue another send.
            if (resource.containsKey(value)) {
                return false;
            }

            AppLog.verbose("storeMissingEntry storing now : language %s, key %s, value %s, collect : %s", language, value, key, stringSource.isInitialized());
            resource.put(value, key);
        }
        // Queued after the map lock is released.
        queueMissingTranslationsSend();
        return true;
    }

    public static boolean isInitPending() {
        return initPending;
    }

    /**
     * Like setFillMissingPending, it returns the value it has just assigned.
     */
    public static boolean setInitPending(boolean pending) {
        return initPending = pending;
    }

    public static boolean isFillMissingPending() {
        return fillMissingPending;
    }

    public static boolean setFillMissingPending(boolean pending) {
        return fillMissingPending = pending;
    }

    /**
     * Resolves through core, so it needs a completed init.
     */
    public Sydalio.PluralRule getPluralRule(int number) {
        return PluralRules.resolveRule(core, number);
    }

    /**
     * The menu resource id is turned into its entry name, which is the key for menu metadata in
     * settings.
     */
    public void localizeMenuById(int id, Menu menu, boolean isRoot) {
        localizeMenuItems(resourceProvider.getEntryNameById(id), menu, isRoot);
    }

    /**
     * For each item, looks up metadata by the menu's entry name and the item's entry name, then
     * resolves the stored title and condensed-title keys through the resolver. Submenus recurse
     * with the same menu entry. Items with an id of 0 or less are only warned about, because their
     * metadata cannot be found.
     */
    public void localizeMenuItems(String entry, Menu menu, boolean isRoot) {

        if (isRoot) {
            AppLog.info("localize Menu!");
        }

        if (!resourceProvider.isContextReady()) {
            AppLog.warn("Error 177 - can't localize menu, did you run Sydalio.init()?");
            return;
        }
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() > 0) {
                String key = resourceProvider.getEntryNameById(item.getItemId());
                if (key == null) {
                    AppLog.error("Could not find menuId!");
                }

                MenuModel menuModel = LocaleManager.settings.getMenu(entry, key);
                if (menuModel != null) {
                    String title = menuModel.getTitle();
                    String titleCondensed = menuModel.getTitleCondensed();
                    if (title != null) {
                        item.setTitle(stringResolver.getString(null, title, null));
                    }

                    if (titleCondensed != null) {
                        item.setTitleCondensed(stringResolver.getString(null, titleCondensed, null));
                    }
                } else {
                    AppLog.error("Could not find menu metadata for: " + entry + " with id: " + key);
                }

                if (item.hasSubMenu()) {
                    localizeMenuItems(entry, item.getSubMenu(), false);
                }
            } else {
                AppLog.warn("Menu item with title : '%s' has no id! Sydalio can translate menus only if each item has a different id - rebuild your project and review your gradle logs or Sydalio documentation.", item.getTitle());
            }
        }
    }

    /*
    Setter functions
     */

    public void setActivityTitle(Object activityArg, Object title) {
        // An Integer title is resolved through the resolver for that activity, and a CharSequence
        // is used as it is. Any other type is ignored with a warning.
        CharSequence tmp;
        if (title instanceof Integer) {
            tmp = stringResolver.getStringForId((Activity) activityArg, (int) title);
        } else if (title instanceof CharSequence) {
            tmp = (CharSequence) title;
        } else {
            AppLog.warn("activitySetTitle: id is not int or CharSequence");
            return;
        }

        Activity act = null;
        if (activityArg instanceof AppCompatActivity) {
            act = (AppCompatActivity)activityArg;
        } else if (activityArg instanceof Activity) {
            act = (Activity)activityArg;
        } else {
            return;
        }

        act.setTitle(tmp);
    }

    public void setToolbarSubtitle(Object toolbar, Object title) {
        if (toolbar instanceof androidx.appcompat.widget.Toolbar) {
            setSupportToolbarSubtitle((androidx.appcompat.widget.Toolbar) toolbar, title);
        } else if (toolbar instanceof Toolbar) {
            setNativeToolbarSubtitle((Toolbar) toolbar, title);
        }
    }

    /**
     * The subtitle view is taken to be the toolbar child at index 1. For a resource id, that view
     * is tagged under SYDALIO_TEXT_STRINGID_KEY with what resourceProvider.getStringFromContext
     * returns for the id. Any exception is logged and swallowed.
     */
    public void setSupportToolbarSubtitle(androidx.appcompat.widget.Toolbar toolbar, Object title) {
        try {
            View textView = toolbar.getChildAt(1);
            if (title instanceof Integer) {
                toolbar.setSubtitle(stringResolver.getStringForId(toolbar.getContext(), (int) title));
                if (textView instanceof TextView) {
                    textView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, resourceProvider.getStringFromContext(toolbar.getContext(), (int) title));
                }
            } else if (title instanceof CharSequence) {
                toolbar.setSubtitle((CharSequence) title);
            }
        } catch (Exception e) {
            AppLog.error("Sydalio: setSupportActionBarSubtitle failed. ", e);
        }
    }

    /**
     * Same steps as the support variant, for the platform Toolbar.
     */
    public void setNativeToolbarSubtitle(Toolbar toolbar, Object title) {
        try {
            View textView = toolbar.getChildAt(1);
            if (title instanceof Integer) {
                toolbar.setSubtitle(stringResolver.getStringForId(toolbar.getContext(), (int) title));
                if (textView instanceof TextView) {
                    textView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, resourceProvider.getStringFromContext(toolbar.getContext(), (int) title));
                }
            } else if (title instanceof CharSequence) {
                toolbar.setSubtitle((CharSequence) title);
            }
        } catch (Exception e) {
            AppLog.error("Sydalio: setActionBarSubtitle failed. ",e);
        }
    }

    /**
     * Same scheme as the subtitle setters, but with the child at index 0.
     */
    public void setSupportToolbarTitle(androidx.appcompat.widget.Toolbar toolbar, Object title) {
        try {
            View textView = toolbar.getChildAt(0);
            if (title instanceof Integer) {
                toolbar.setTitle(stringResolver.getStringForId(toolbar.getContext(), (int) title));
                if (textView instanceof TextView) {
                    textView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, resourceProvider.getStringFromContext(toolbar.getContext(), (int) title));
                }
            } else if (title instanceof CharSequence) {
                toolbar.setTitle((CharSequence) title);
            }
        } catch (Exception e) {
            AppLog.error("Sydalio: setSupportActionBarTitle failed. ", e);
        }
    }

    public void setNativeToolbarTitle(Toolbar toolbar, Object title) {
        try {
            View textView = toolbar.getChildAt(0);
            if (title instanceof Integer) {
                toolbar.setTitle(stringResolver.getStringForId(toolbar.getContext(), (int) title));
                if (textView instanceof TextView) {
                    textView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, resourceProvider.getStringFromContext(toolbar.getContext(), (int) title));
                }
            } else if (title instanceof CharSequence) {
                toolbar.setTitle((CharSequence) title);
            }
        } catch (Exception e) {
            AppLog.error("Sydalio: setNativeActionBarTitle failed. ", e);
        }
    }

    /**
     * After installing the toolbar, localizes its title from the activity's label resource,
     * falling back to the application label. It stops when the first child is missing or already
     * tagged, and when the label id is 0 or less, meaning no label resource was found.
     */
    public void setupSupportActionBar(AppCompatActivity context, androidx.appcompat.widget.Toolbar toolbar) {
        try {
            context.setSupportActionBar(toolbar);
            View textView = toolbar.getChildAt(0);
            if (textView == null || textView.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY) != null)
                return;

            int id = -1;
            try {
                ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
                id = info.labelRes;
            } catch (Exception ignore) {
            }
            if (id <= 0) {
                ApplicationInfo information;
                try {
                    information = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                    id = information.labelRes;
                } catch (Exception ignore) {
                }
            }
            if (id <= 0)
                return;

            setActivityTitle(context, id);
            if (textView instanceof TextView) {
                textView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, resourceProvider.getStringFromContext(textView.getContext(), id));
            }
        } catch (Exception e) {
            AppLog.error("Sydalio: setSupportActionBar failed. ", e);
        }
    }

    /**
     * Unlike the support variant, a missing first child does not stop it. The title is still set,
     * and only the tagging is skipped.
     */
    public void setNativeActionBar(Activity context, Toolbar toolbar) {
        try {
            context.setActionBar(toolbar);

            View textView = toolbar.getChildAt(0);
            if (textView != null && textView.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY) != null) {
                return;
            }

            int id = -1;
            try {
                ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
                id = info.labelRes;
            } catch (Exception ignore) {
            }
            if (id <= 0) {
                ApplicationInfo information;
                try {
                    information = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                    id = information.labelRes;
                } catch (Exception ignore) {
                }
            }
            if (id <= 0)
                return;

            setActivityTitle(context, id);
            if (textView instanceof TextView) {
                textView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, resourceProvider.getStringFromContext(context, id));
            }
        } catch (Exception e) {
            AppLog.error("Sydalio: setNativeActionBar failed. ", e);
        }
    }

    /**
     * The pair must match: a support toolbar with an AppCompatActivity, or a platform toolbar with
     * an Activity. Any other combination does nothing.
     */
    public void setActionBarFor(Object activityArg, Object ToolbarArg) {
        if (ToolbarArg instanceof androidx.appcompat.widget.Toolbar && activityArg instanceof AppCompatActivity) {
            setupSupportActionBar((AppCompatActivity) activityArg, (androidx.appcompat.widget.Toolbar) ToolbarArg);
        } else if (ToolbarArg instanceof Toolbar && activityArg instanceof Activity) {
            setNativeActionBar((Activity) activityArg, (Toolbar) ToolbarArg);
        }
    }

    /**
     * The view's current text is passed as the fallback value for the lookup.
     */
    public void localizeTextView(TextView textView, int id) {
        CharSequence orig = textView.getText();
        CharSequence field = stringResolver.getStringById(textView.getContext(), id, orig != null ? orig.toString() : "");
        textView.setText(field);
        textView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, resourceProvider.getStringFromContext(textView.getContext(), id));
    }

    /**
     * Views that are not TextViews are handled by reflection through getHint and
     * setHint(CharSequence). If that fails, the view keeps its hint and is not tagged.
     */
    public void localizeViewHint(View view, int id) {
        Context context = view.getContext();

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence orig = textView.getHint();
            CharSequence field = stringResolver.getStringById(context, id, orig != null ? orig.toString() : "");
            textView.setHint(field);
        } else {
            try {
                Method getHint = view.getClass().getMethod("getHint");
                CharSequence hint = (CharSequence) getHint.invoke(view);

                Method setHint = view.getClass().getMethod("setHint", CharSequence.class);
                setHint.invoke(view, stringResolver.getStringById(context, id, hint.toString()));

            } catch (Exception e) {
                AppLog.warn("Error localizing view (hint) : %s", e.toString());
                e.printStackTrace();
                return;
            }
        }

        view.setTag(R.id.SYDALIO_HINT_STRINGID_KEY, resourceProvider.getEntryName(context, id));
    }

    public void localizeMenu(int menuId, Menu menu) {
        localizeMenuById(menuId, menu, true);
    }

    public void localizeBottomNavigationMenu(int menuId, Menu menu) {
        AppLog.info("localize BottomNavigationMenu!");
        localizeMenuById(menuId, menu, false);
    }

    /**
     * updates locale settings which were set via Sydalio.setLanguage
     */
    @Deprecated
    public void updateLocaleSettings() {
        // Only warns under JUnit. Otherwise core re-applies the stored language, once init has
        // created it.
        if (LocaleManager.isJUnitTest()) {
            AppLog.warn("Warning 30 - Sydalio.updateLocaleSettings() is not working running Unit tests.");
        } else {
            if (core != null) {
                core.restoreLanguage();
            }
        }
    }

    /**
     * Delegates to core.changeLanguage with the resource provider and settings, so it needs core
     * from init.
     */
    public boolean setLanguage(String language, boolean persistent) {
        if (LocaleManager.isJUnitTest()) {
            AppLog.warn("Warning 24 - Sydalio.setLanguage() is not working running Unit tests.");
            return false;
        }
        return core.changeLanguage(language, persistent, resourceProvider, stringSource);
    }

    public boolean setLanguageWithDefault(String language)
    {
        return setLanguage(language, persistentSetLanguage);
    }

    /**
     * Method to wrap MenuInflater and translations is applied
     */
    public MenuInflater getMenuInflater(Activity context) {
        // The activity becomes the provider's current context before its inflater is wrapped.
        resourceProvider.setContext(context);
        return new MenuInflaterWrapper(resourceProvider.getContext(), context.getMenuInflater());
    }

    public void attachWebView(WebView webview) {
        if (LocaleManager.isJUnitTest()) {
            AppLog.warn("Warning 29 - attachWebview is not available for unit tests.");
        } else {
            SydalioWebBridge.attachToWebView(webview);
        }
    }

    /**
     * android.app.AlertDialog wrapper methods
     */

    /**
     * set title to Dialog
     *
     * @param builder   builder to be modified
     * @param titleId   id of resource string
     * @return new builder instance
     */
    public AlertDialog.Builder applyDialogTitle(AlertDialog.Builder builder, int titleId) {
        // Like the other dialog helpers, it resolves the id through the resolver using the
        // builder's context.
        return builder.setTitle(stringResolver.getStringForId(builder.getContext(), titleId));
    }

    /**
     * set message to Dialog
     *
     * @param builder   builder to be modified
     * @param messageId id of resource string
     * @return new builder instance
     */
    public AlertDialog.Builder applyDialogMessage(AlertDialog.Builder builder, int messageId) {
        return builder.setMessage(stringResolver.getStringForId(builder.getContext(), messageId));
    }

    /**
     * set positive button to Dialog
     *
     * @param builder   builder to be modified
     * @param textId    id of resource string
     * @param listener  callback listener
     * @return new builder instance or null if failed
     */
    public AlertDialog.Builder applyDialogPositiveButton(AlertDialog.Builder builder, int textId, DialogInterface.OnClickListener listener) {
        // Exceptions are printed and null is returned, so a caller that chains on the result must
        // handle null.
        try {
            return builder.setPositiveButton(stringResolver.getStringForId(builder.getContext(), textId), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * set negative button API wrapper
     *
     * @param builder   builder to be modified
     * @param textId    id of resource string
     * @param listener  callback listener
     * @return new builder instance or null if failed
     */
    public AlertDialog.Builder applyDialogNegativeButton(AlertDialog.Builder builder, int textId, DialogInterface.OnClickListener listener) {
        try {
            return builder.setNegativeButton(stringResolver.getStringForId(builder.getContext(), textId), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * androidx.appcompat.app.AlertDialog wrapper methods
     */

    /**
     * set title to Dialog
     *
     * @param builder   builder to be modified
     * @param titleId    id of resource string
     * @return new builder instance
     */
    public androidx.appcompat.app.AlertDialog.Builder applyAppCompatTitle(androidx.appcompat.app.AlertDialog.Builder builder, int titleId) {
        return builder.setTitle(stringResolver.getStringForId(builder.getContext(), titleId));
    }

    /**
     * set message to Dialog
     *
     * @param builder   builder to be modified
     * @param messageId    id of resource string
     * @return new builder instance
     */
    public androidx.appcompat.app.AlertDialog.Builder applyAppCompatMessage(androidx.appcompat.app.AlertDialog.Builder builder, int messageId) {
        return builder.setMessage(stringResolver.getStringForId(builder.getContext(), messageId));
    }

    /**
     * set a button with localized text to Dialog
     *
     * @param builder   builder to be modified
     * @param textId    id of resource string
     * @param listener  callback listener
     * @return new builder instance or null if failed
     */
    public androidx.appcompat.app.AlertDialog.Builder applyAppCompatPositiveButton(androidx.appcompat.app.AlertDialog.Builder builder, int textId, DialogInterface.OnClickListener listener) {
        try {
            return builder.setPositiveButton(stringResolver.getStringForId(builder.getContext(), textId), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * set a button with localized text to Dialog
     *
     * @param builder   builder to be modified
     * @param textId    id of resource string
     * @param listener  callback listener
     * @return new builder instance or null if failed
     */
    public androidx.appcompat.app.AlertDialog.Builder applyAppCompatNegativeButton(androidx.appcompat.app.AlertDialog.Builder builder, int textId, DialogInterface.OnClickListener listener) {
        try {
            return builder.setNegativeButton(stringResolver.getStringForId(builder.getContext(), textId), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * set a button with localized text to Dialog
     *
     * @param builder   builder to be modified
     * @param textId    id of resource string
     * @param listener  callback listener
     * @return new builder instance or null if failed
     */
    public androidx.appcompat.app.AlertDialog.Builder applyAppCompatNeutralButton(androidx.appcompat.app.AlertDialog.Builder builder, int textId, DialogInterface.OnClickListener listener) {
        try {
            return builder.setNeutralButton(stringResolver.getStringForId(builder.getContext(), textId), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the value it has just assigned. The accessors from here on let the inner and
     * anonymous classes reach instance state and methods.
     */
    public static boolean setMissingQueuedOf(SydalioCore target, boolean enable) {
        return target.missingQueued = enable;
    }

    public static HashMap missingEntriesOf(SydalioCore target) {
        return target.missingEntries;
    }

    public static LocaleManager coreOf(SydalioCore target) {
        return target.core;
    }

    public static SydalioSettings settingsOf(SydalioCore target) {
        return target.stringSource;
    }

    public static String hostOf(SydalioCore target) {
        return target.host;
    }

    public static Runnable initRunnableOf(SydalioCore target) {
        return target.initTask;
    }

    public static void saveDraftModeOf(SydalioCore target) {
        target.saveDraftMode();
    }

    public static void setDraftModeOf(SydalioCore target, boolean b) {
        target.setDraftMode(b);
    }

    public static List updateLanguagesOf(SydalioCore target) {
        return target.updateLanguages;
    }

    public static List updateGroupsOf(SydalioCore target) {
        return target.updateGroups;
    }

    public static List expandLanguagesOf(SydalioCore target, List langs) {
        return target.expandLanguageList(langs);
    }

    public static void showNotInitializedErrorOf(SydalioCore target, Context context, int count) {
        target.showNotInitializedError(context, count);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Blocks the caller until the init attempt has finished, also when init throws. If already
     * initialized, it only refreshes locale data when the Resources or LocaleList changed.
     */
    public void initWithContext(Context context) {
        AppLog.verbose("Sydalio init");
        // Later calls only compare and refresh the locale data.
        if (initialized) {
            AppLog.verbose("Sydalio already initialized");
            updateResourcesIfChanged(context);
            return;
        }

        if (context == null) {
            AppLog.error("Error 162 - context can not be null");
            return;
        }

        if (LocaleManager.isJUnitTest()) {
            AppLog.setupConsole(context, false);
        } else {
            AppLog.attach(context);
        }

        // The context must be stored before initTask runs, because initTask reads it back from the
        // provider.
        resourceProvider.setContext(context);

        // Reset so the wait below does not end early on a flag left by an earlier failed attempt.
        initAttemptFinished = false;
        if (postAsync) {
            postToHandlerThread(initTask);
        } else {
            initTask.run();
        }

        // Waits on initTask's monitor, and initTask calls notifyAll in its finally block. The loop
        // guards against spurious wakeups, and inline runs return immediately because the attempt
        // has already finished.
        synchronized (initTask) {
            try {
                while (!isInitialized() && !initAttemptFinished) {
                    initTask.wait();
                }
            } catch (InterruptedException e) {
                AppLog.info("Init interrupted: " + e.getMessage());

                // An interrupted wait falls back to running init on the calling thread. init is
                // synchronized and returns at once if the background attempt has already finished
                // it.
                if (!isInitialized()) {
                    init(context);
                }
            } catch (Exception e) {
                AppLog.error("Error 173 - Sydalio initialization went wrong: " + e.getClass().getSimpleName() + " msg: " + e.getMessage());
            }
        }
    }

    /**
     * Synchronized on the instance, and a second call returns after a debug log. The Robolectric
     * path installs offline settings with no core, and the plain JUnit path only sets the flag.
     */
    public final synchronized void init(Context context) {
        AppLog.verbose("Sydalio _init");

        if (initialized) {
            AppLog.debug("Sydalio.init called twice.");
            return;
        }

        if (LocaleManager.isRobolectric()) {
            initialized = true;
            stringSource = new OfflineSettings();
            core = null;
            stringResolver = new StringResolver(resourceProvider, core, stringSource, showIdMode, draftMode, isLocalOnlyMode());
            return;
        }

        if (LocaleManager.isJUnitTest()) {
            initialized = true;
            return;
        }

        core = new LocaleManager(resourceProvider);
        {
            // New interceptors are added first and the already registered ones after them. The
            // rebuilt ViewPump then replaces the global one, so the toolbar, text view, search and
            // navigation menu interceptors come before any existing interceptors.
            List<Interceptor> existingInterceptors = ViewPump.get().interceptors();
            ViewPump.Builder builder = ViewPump.builder()
                    .addInterceptor(new ToolbarInterceptor())
                    .addInterceptor(new TextViewInterceptor())
                    .addInterceptor(new LeSearchCallback())
                    .addInterceptor(new NavigationMenuTranslator());
            for (int i = 0; i < existingInterceptors.size(); i++) {
                builder.addInterceptor(existingInterceptors.get(i));
            }
            ViewPump.init(builder.build());
        }

        AppLog.info("Version: %s", Sydalio.getVersion());
        // The update task checks these suffixes when deciding whether a due usage report forces a
        // POST.
        trustedHosts = new ArrayList<>();
        trustedHosts.add("cloud-one.example");
        trustedHosts.add("dev-two.example");

        // Created here, so queueMissingTranslationsSend works only after init.
        timer = new MissingStringsTimer(10000, this);

        // For debuggable builds, WebView content debugging is switched on from the main thread.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            postDelayedOnMainThread(new Runnable() {
                @Override
                public void run() {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }, 0);
        }

        try {
            ApplicationInfo information;
            String packageName = resourceProvider.resolvePackageName(context);
            information = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = information.metaData;
            if (bundle != null) {
                String settingName = "SydalioLogLevel";
                String logLevel = bundle.getString(settingName);
                if (logLevel != null) {
                    AppLog.info("Sydalio Setting found: %s value: %s", settingName, logLevel);
                }
                // Also called with null when the key is absent.
                AppLog.setLogLevel(logLevel);
            }
        } catch (Exception e) {
            AppLog.debug("Error getting loglevel. %s", e.getMessage());
        }
        AppLog.debug("LogLevel: %d", AppLog.logLevel);

        // The stored draft flag is loaded before the settings cache is built, because the cache
        // and the resolver both receive draftMode.
        setDraftMode(loadDraftModeSetting());
        stringSource = new SettingsCache(context, draftMode, core.getLanguageSource());
        stringResolver = new StringResolver(resourceProvider, core, stringSource, showIdMode, draftMode, isLocalOnlyMode());

        // Test critical components
        stringResolver.getString(context, "Sydalio_DBTest_1337", null);

        // get module version information
        DeviceSearchCallback deviceSearchCallback = LocaleManager.settings;
        // Logs the plugin version of each project module when settings list any.
        if (deviceSearchCallback.getProjectModules() != null) {
            for(ProjectModule module : deviceSearchCallback.getProjectModules()) {
                AppLog.info("Plugin version: %s Module: '%s'", module.version, module.name);
            }
        }

        // The SDK/plugin version warning is logged when either LocaleManager check fails. The
        // module warning appears only when modules are listed.
        if (!LocaleManager.hasSingleLanguage() || !LocaleManager.allLanguagesMatchDevice()) {
            if (LocaleManager.settings.getProjectModules() != null) {
                AppLog.warn("All Modules should use the same Sydalio plugin version!");
            }

            AppLog.warn("Sydalio SDK version and Sydalio plugin version should be equal!");
        }

        // Update defaults, upload prerequisites and manifest options are set up only when
        // stringSource.isOffline() is true. Otherwise init posts the not-initialized dialog.
        if (stringSource.isOffline()) {
            // "main" is always the first update group. Manifest groups from SydalioUpdateGroups
            // are split on commas, trimmed and added once each, so " main, extra " yields [main,
            // extra].
            updateGroups = new ArrayList<String>();
            updateGroups.add("main");
            updateLanguages = new ArrayList<>();

            // The resource package is looked up from the settings' application id first, then from
            // the app's package name. fillMissingStringsFromLocal does nothing without it.
            resourcePackage = LocaleManager.findResourcePackage(LocaleManager.settings.getApplicationId());
            if (resourcePackage == null) {
                resourcePackage = LocaleManager.findResourcePackage(context.getApplicationContext().getPackageName());
            }

            if (!getDraftMode() && !core.isDebuggerAttached()) {
                AppLog.info("Strings will NOT be uploaded. Neither the debugger is connected nor the app is in draft mode!");
            }
            AppLog.verbose("App is in debug mode: %s", core.isDebuggerAttached());
            AppLog.verbose("App is in showIdMode: %s", showIdMode);
            AppLog.verbose("App is in draftMode: %s", draftMode);

            String settingGroupName = "SydalioUpdateGroups";
            try {
                ApplicationInfo information;
                String packageName = resourceProvider.resolvePackageName(context);
                information = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle bundle = information.metaData;
                if (bundle != null) {

                    String groups = bundle.getString(settingGroupName);
                    if (groups != null &&
                            groups.length() > 0)
                    {
                        String[] newGroups = groups.split(",");
                        for(String group : newGroups) {
                            group = group.trim();
                            if (!updateGroups.contains(group)) {
                                updateGroups.add(group);
                            }
                        }

                        AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, groups);
                    }
                }
            } catch (Exception e) {
                AppLog.debug("Error trying to read %s. %s", settingGroupName, e.getMessage());
            }

            settingGroupName = "SydalioUpdateLanguages";
            try {
                ApplicationInfo information;
                String packageName = resourceProvider.resolvePackageName(context);
                information = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle bundle = information.metaData;
                if (bundle != null) {

                    String languages = bundle.getString(settingGroupName);
                    if (languages != null &&
                            languages.length() > 0)
                    {
                        // Parsed like the groups: split on commas, trimmed and deduplicated, so
                        // "de, fr,de" gives [de, fr]. No default language is added here.
                        String[] newLangs = languages.split(",");
                        for(String lang : newLangs) {
                            lang = lang.trim();
                            if (!updateLanguages.contains(lang)) {
                                updateLanguages.add(lang);
                            }
                        }

                        AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, languages);
                    }
                }
            } catch (Exception e) {
                AppLog.debug("Error trying to read %s. %s", settingGroupName, e.getMessage());
            }

            settingGroupName = "SydalioHost";
            // Reset to the default before SydalioHost is read, and reset again if the lookup
            // throws.
            host = "https://sdkapicdn.example";
            try {
                ApplicationInfo info;
                String packageName = resourceProvider.resolvePackageName(context);
                info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                if (bundle != null) {
                    String override = bundle.getString(settingGroupName);
                    if (override != null) {
                        AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, override);
                        host = override;
                    }
                }
            } catch (Exception e) {
                host = "https://sdkapicdn.example";
            }

            // proxyHost keeps its earlier value when the key is absent. It becomes null only when
            // the lookup throws.
            settingGroupName = "SydalioProxyHost";
            try {
                ApplicationInfo info;
                String packageName = resourceProvider.resolvePackageName(context);
                info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                if (bundle != null) {
                    String override = bundle.getString(settingGroupName);
                    if (override != null) {
                        AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, override);
                        proxyHost = override;
                    }
                }
            } catch (Exception e) {
                proxyHost = null;
            }

            settingGroupName = "SydalioTranslateWebViews";
            try {
                ApplicationInfo information;
                String packageName = resourceProvider.resolvePackageName(context);
                information = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle bundle = information.metaData;
                if (bundle != null) {
                    // bundle.getBoolean returns false for an absent key. When a metadata bundle
                    // exists, this setting and the boolean settings below that use the same check
                    // become false unless the key is set to true.
                    Boolean setting = bundle.getBoolean(settingGroupName);
                    if (setting != translateWebViews) {
                        translateWebViews = setting;
                        AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, translateWebViews);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            settingGroupName = "SydalioPersistentSetLanguage";
            try {
                ApplicationInfo information;
                String packageName = resourceProvider.resolvePackageName(context);
                information = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle bundle = information.metaData;
                if (bundle != null) {
                    // Because its default is true, a metadata bundle that lacks this key turns
                    // persistentSetLanguage off.
                    Boolean setting = bundle.getBoolean(settingGroupName);
                    if (setting != persistentSetLanguage) {
                        persistentSetLanguage = setting;
                        AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, persistentSetLanguage);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            settingGroupName = "SydalioListenOnLayoutChange";
            try {
                ApplicationInfo information;
                String packageName = resourceProvider.resolvePackageName(context);
                information = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle bundle = information.metaData;
                if (bundle != null) {
                    Boolean setting = bundle.getBoolean(settingGroupName);
                    if (setting != listenOnLayoutChange) {
                        listenOnLayoutChange = setting;
                        AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, listenOnLayoutChange);
                    }
                }
            } catch (Exception e) {
            }

            settingGroupName = "SydalioLogGetString";
            try {
                ApplicationInfo information;
                String packageName = resourceProvider.resolvePackageName(context);
                information = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle bundle = information.metaData;
                if (bundle != null) {
                    Boolean setting = bundle.getBoolean(settingGroupName);
                    if (setting != logGetString) {
                        logGetString = setting;
                        AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, logGetString);
                    }
                }
            } catch (Exception e) {
            }

            settingGroupName = "SydalioLogPrintError";
            try {
                ApplicationInfo information;
                String packageName = resourceProvider.resolvePackageName(context);
                information = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle bundle = information.metaData;
                if (bundle != null) {
                    Boolean setting = bundle.getBoolean(settingGroupName);
                    // AppLog.printError follows the same rule: a bundle without the key sets it to
                    // false.
                    if (setting != AppLog.printError) {
                        AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, setting);
                        AppLog.printError = setting;
                    }
                }
            } catch (Exception e) {
            }

            // Keys checked with containsKey keep their field's default when absent, unlike the
            // getBoolean-only settings above.
            settingGroupName = "SydalioInitialUpdate";
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(resourceProvider.resolvePackageName(context), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                if (bundle != null) {
                    if (bundle.containsKey("SydalioInitialUpdate")) {
                        Boolean enabled = info.metaData.getBoolean("SydalioInitialUpdate");
                        AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, enabled);
                        initialUpdateEnabled = enabled;
                    }
                }
            } catch (Exception e) {
            }

            settingGroupName = "SydalioCrashOnEmptyStringUpload";
            try {
                // This lookup uses context.getPackageName() rather than resolvePackageName.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                if (bundle != null) {
                    if (bundle.containsKey("SydalioCrashOnEmptyStringUpload")) {
                        Boolean enabled = info.metaData.getBoolean("SydalioCrashOnEmptyStringUpload");
                        AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, enabled);
                        crashOnEmptyStringUpload = enabled;
                    }
                }
            } catch (Exception e) {
            }

            settingGroupName = "SydalioDraftModeEnabled";
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(resourceProvider.resolvePackageName(context), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                if (bundle != null) {
                    if (bundle.containsKey(settingGroupName)) {
                        Boolean enabled = info.metaData.getBoolean(settingGroupName);
                        AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, enabled);
                        draftModeEnabled = enabled;
                    }
                }
            } catch (Exception e) {
            }

            settingGroupName = "SydalioSkipAllowStrings";
            // Non-native React Native or Flutter projects always skip the key check in
            // storeMissingEntry. Other projects read SydalioSkipAllowStrings.
            if (!LocaleManager.settings.isNativeProject() &&
                    (LocaleManager.isReactNativeSdk() || LocaleManager.isFlutterSdk())) {
                skipAllowStrings = true;
                AppLog.info("Skipping allow strings because vanilla React Native or Flutter app");
            } else {
                try {
                    ApplicationInfo information;
                    String packageName = resourceProvider.resolvePackageName(context);
                    information = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    Bundle bundle = information.metaData;
                    if (bundle != null) {
                        boolean setting = bundle.getBoolean(settingGroupName);
                        if (setting != skipAllowStrings) {
                            skipAllowStrings = setting;
                            AppLog.info("Sydalio Setting found: %s value: %s", settingGroupName, setting);
                        }
                    }
                } catch (Exception e) {
                }
            }

            AppLog.verbose("Current Language: %s", core.getLanguageTag());
        } else {
            if (!stringSource.isOffline()) {
                // Shows the error dialog for core's current activity, posted to the main thread.
                showNotInitializedErrorLater(core.getActivitySafely());
            }
        }
        // Each completed init adds one LocalizationState, of kind 1 on an emulator and kind 2
        // otherwise.
        if (LocaleManager.isEmulator()) {
            localizationStates.add(new LocalizationState(1));
        } else {
            localizationStates.add(new LocalizationState(2));
        }

        resultCallbacks.add(new ResultCallback<Object>() {

        });

        // SydalioInitHasRun records in preferences that init reached this point.
        SharedPreferences preferences = core.getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SydalioInitHasRun", true);
        editor.apply();

        AppLog.verbose("_init done");
        // This must stay the last step. initWithContext waits for this flag or a failed attempt,
        // and isInitialized callers assume every field above is set.
        initialized = true;
    }

    /**
     * Chooses the branch form of the update URL in updateFromServer.
     */
    public boolean isBranchSet() {
        return stringSource.isOffline() && stringSource.isRecording();
    }

    public void setToolbarTitle(Object toolbar, Object title) {
        if (toolbar instanceof androidx.appcompat.widget.Toolbar) {
            setSupportToolbarTitle((androidx.appcompat.widget.Toolbar) toolbar, title);
        } else if (toolbar instanceof Toolbar) {
            setNativeToolbarTitle((Toolbar) toolbar, title);
        }
    }

    /**
     * Posted to the main thread with no delay, and the attempt count starts at 1.
     */
    public final void showNotInitializedErrorLater(final Context context) {
        postDelayedOnMainThread(new Runnable() {
            @Override
            public void run() {
                showNotInitializedErrorOf(SydalioCore.this, context, 1);
            }
        }, 0);
    }

    /**
     * With a null context, it retries through core.getActivitySafely after 2 ms while count is at
     * most 3. Counts 1 to 4 thus make four attempts in all before it gives up. With a context, it
     * shows a cancelable dialog with an OK button when TarExtractor reports NO_MEMORY_LEFT, and
     * otherwise a non-cancelable one with no button.
     */
    public final void showNotInitializedError(Context context, final int count) {
        AppLog.debug("showNotInitializedError called, count: " + count);
        if (context == null) {
            AppLog.error("Failed to show error dialog! count: "+count);
            if (count <= 3) {
                postDelayedOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showNotInitializedError(coreOf(SydalioCore.this).getActivitySafely(), count+1);
                    }
                }, 2);
            }
            return;
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

        if (TarExtractor.lastError == TarExtractor.ErrorCode.NO_MEMORY_LEFT) {
            builder.setCancelable(true);
            builder.setMessage(resourceProvider.getString(context, R.string.ID_SYDALIO_SETTINGS_FILE_MEMORY_ERROR));
            builder.setTitle(resourceProvider.getString(context, R.string.ID_SYDALIO_TITLE_NOT_ENOUGH_SPACE));
            builder.setPositiveButton("OK", null);
        } else {
            builder.setCancelable(false);
            builder.setMessage(resourceProvider.getString(context, R.string.ID_SYDALIO_SETTINGS_FILE_OUTDATED));
            builder.setTitle(resourceProvider.getString(context, R.string.ID_SYDALIO_TITLE_ERROR));
        }
        builder.show();
    }

    /**
     * Defaults to false when nothing has been saved under isInDraftMode.
     */
    public final boolean loadDraftModeSetting() {
        SharedPreferences preferences = core.getSharedPreferences();
        return preferences.getBoolean("isInDraftMode", false);
    }

    /**
     * Filled by init with one LocalizationState per completed run.
     */
    public List<Object> localizationStates = new ArrayList<>();

    /**
     * Returns true and calls core.refreshLocale when the Resources object or its LocaleList
     * differs by identity from the last ones seen. The first call always counts as a change,
     * because both references start empty.
     */
    public boolean updateResourcesIfChanged(Context context) {
        Resources resources = context.getResources();
        Resources lastDefaultResources = lastResources.get();

        LocaleList currentLocales = resources.getConfiguration().getLocales();
        LocaleList previousLocales = lastLocales.get();
        if (resources == lastDefaultResources && currentLocales == previousLocales) {
            return false;
        } else {
            if (core != null) {
                core.refreshLocale(resources);
            }
            lastResources = new WeakReference<>(resources);
            lastLocales = new WeakReference<>(currentLocales);
            return true;
        }
    }

    /**
     * init adds one callback to this list on each completed run.
     */
    public List<ResultCallback<Object>> resultCallbacks = new ArrayList<>();

    /**
     * Holds a kind, pending and failed counters, a cache keyed by Integer, and display parameters.
     * The constructor sets scale to 270 and durationMillis to 800 for every kind.
     */
    public class LocalizationState {
        public int kind;
        public int pendingCount = 0;
        public int failedCount = 0;
        public Map<Integer, Object> cache = new HashMap<>();
        public float scale;
        public long durationMillis;

        public LocalizationState(int kind) {
            this.kind = kind;
            this.scale = 270.f;
            this.durationMillis = 800;
        }
    }
}
