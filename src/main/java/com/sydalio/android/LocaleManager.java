/*
 * Tracks which locale the app should use and derives from it a short language code and a full
 * language tag. The constructor fills static device descriptors (model, OS string, package name
 * and version, a device id persisted in preferences) and reads a language map from manifest
 * meta-data. It then runs cached environment probes, initialises the shared settings object,
 * restores any stored language and finally refreshes the tags from the current resources.
 * changeLanguage and restoreLanguage set the JVM default locale, replace the ResourceProvider's
 * context with one built from the new configuration, then call updateCurrentLanguage, which
 * applies languageMap and script-specific reductions. Static helpers parse and normalise tags,
 * detect test runners and emulators, locate the R class package and compute HMAC hex digests.
 */
package com.sydalio.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import localization.sydalio.SydalioPreferences;
import localization.sydalio.SydalioSettings;
import localization.sydalio.BranchInfo;
import localization.sydalio.ClassChecker;
import localization.sydalio.DefaultSydalioPreferences;
import localization.sydalio.ProjectModule;
import localization.sydalio.ResourceProvider;
import localization.AppLog;

class LocaleManager {


    /**
     * Preference store behind the stored language, the device id and the current branch; every
     * stored-language read and write goes through it.
     */
    public final SydalioPreferences manager;
    /**
     * Supplies the Context used throughout; applyDeviceLocale replaces the context it holds with a
     * localized one.
     */
    public final ResourceProvider contextHolder;

    /**
     * Both are derived by updateCurrentLanguage: shortLanguage is the mapped language code,
     * languageTag the mapped full tag after the script rules.
     */
    public String shortLanguage , languageTag;

    public String getShortLanguage() {
        return shortLanguage;
    };
    public String getLanguageTag() {
        return languageTag;
    };


    /**
     * Static device descriptors shared by all instances; each construction overwrites them.
     */
    public static String platform;
    public static String trustedDevice;
    public static String osVersion;
    public static String bundleIdentifier;
    public static String bundleVersion;
    public static String deviceId;


    /**
     * Set by updateCurrentLanguage to locale.toString(), e.g. en_GB; being static, the last
     * instance to update wins.
     */
    @Deprecated
    public static String currentLocaleTag;

    /**
     * Last locale the tags were derived from; updateLocaleFromResources compares it by toString to
     * skip unchanged configurations.
     */
    public Locale currentLocale;
    public static String deviceModel;
    /**
     * Normalised tag to normalised tag, built by loadLanguageMap and read by changeLanguage and
     * updateCurrentLanguage.
     */
    public Map<String, String> languageMap;

    //hold old/device Locale so the languageSelection can be reverted
    public final Locale systemLocale;
    /**
     * Locale chosen with resetAfterStart or restored from preferences; null while the system
     * choice applies.
     */
    public Locale overrideLocale = null;

    /**
     * Tri-state caches for the probes below: null means not yet checked, after which the first
     * answer is returned for the rest of the process.
     */
    public static Boolean flutterInUse = null;
    public static Boolean flutterPluginInUse = null;
    public static Boolean reactNativeInUse = null;
    public static Boolean reactModuleInUse = null;
    public static Boolean robolectricCache = null;

    /**
     * Created once by isJUnitDetected and isEspressoDetected; null until the first check.
     */
    public static AtomicBoolean junitDetected;
    public static AtomicBoolean espressoDetected;

    /**
     * Shared settings object initialised by every constructor and read by the static module and
     * supported-language checks.
     */
    public static final DeviceSearchCallback settings = new DeviceSearchCallback();


    public LocaleManager(final ResourceProvider contextProvider){
        // Uses DefaultSydalioPreferences over the provider's own context.
        this(contextProvider, new DefaultSydalioPreferences(contextProvider.getContext()));
    }

    public LocaleManager(final ResourceProvider contextProvider, final SydalioPreferences sydalioDefaultPreferences) {
        this.contextHolder = contextProvider;
        this.manager = sydalioDefaultPreferences;
        // Captured before restoreLanguage can call Locale.setDefault, so changeLanguage(null) can
        // return to the locale the device had at construction.
        this.systemLocale = Locale.getDefault();

        // Example: device "generic_x86" with model "Pixel" gives "generic_x86/Pixel".
        deviceModel = Build.DEVICE + "/" + Build.MODEL;
        osVersion = "Android "+Build.VERSION.RELEASE+" "+Build.VERSION.INCREMENTAL;
        platform = Constants.PLATFORM;
        trustedDevice = Constants.TRUSTED_DEVICE_YES;
        bundleIdentifier = contextProvider.getContext().getPackageName();
        bundleVersion = "";

        // Must run before restoreLanguage and refreshLocale, because updateCurrentLanguage reads
        // languageMap without a null check.
        loadLanguageMap();

        AppLog.debug("DeviceModel : %s, OperatingSystem : %s, Platform : %s, bundleIdentifier : %s", deviceModel, osVersion, platform, bundleIdentifier);

        if(hasStoredLanguage()) {
            AppLog.info("Sydalio.setLanguage is active with the following language: %s. To turn it off use Sydalio.setLanguage(null).", sydalioDefaultPreferences.getLanguage());
        }

        // If the package lookup fails, bundleVersion keeps the empty string set above.
        try{
            PackageManager pm = contextProvider.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(contextProvider.getContext().getPackageName(), 0);
            bundleVersion = pi.versionName;
        }catch (PackageManager.NameNotFoundException nnf) {
            AppLog.error("Error 158 - Could not read packageInfo. %s", nnf.getLocalizedMessage(), nnf);
        }
        AppLog.debug("BundleVersion: %s", bundleVersion);
        AppLog.debug("SdkVersion: %s", "4.0.193");

        // Class lock because deviceId is static: concurrent constructions cannot both miss the
        // stored id and persist different ones.
        synchronized (LocaleManager.class) {
            // Under Robolectric the id is the model string rather than a persisted value.
            if("robolectric".equals(Build.FINGERPRINT)){
                deviceId = deviceModel;
            }else {
                deviceId = sydalioDefaultPreferences.getDeviceId();
                // First run: create a random UUID and persist it so later constructions reuse the
                // same id.
                if (deviceId == null) {
                    try {
                        deviceId = UUID.randomUUID().toString();
                    } catch (Exception e) {
                        // If UUID creation throws, seven random bytes decoded as UTF-8 serve as
                        // the id instead.
                        Random rd = new Random(); byte[] bytes = new byte[7]; rd.nextBytes(bytes);
                        deviceId = new String(bytes, Charset.forName("UTF-8"));
                    }
                    sydalioDefaultPreferences.setDeviceId(deviceId);
                }
            }
        }
        AppLog.verbose("did: %s", deviceId);

        // Replaces the YES default set above once the test-keys and Superuser checks have run.
        trustedDevice = isSuspiciousDevice()?Constants.TRUSTED_DEVICE_NO:Constants.TRUSTED_DEVICE_YES;
        // These calls only fill the static caches and log; their results are discarded here.
        detectFlutter();
        detectReactNative();

        isFlutterSdk();
        isReactNativeSdk();
        isRobolectric();

        // Must precede restoreLanguage, since changeLanguage and the static checks rely on the
        // settings this loads.
        settings.initialize(contextProvider.getContext());

        // Order matters: restoreLanguage may set currentLocale and overrideLocale, and
        // refreshLocale then uses them to decide whether to rederive the tags.
        restoreLanguage();
        refreshLocale(contextProvider.getContext().getResources());
    }


    public BranchInfo getLanguageSource() {
        return manager.getCurrentBranch();
    }

    public SharedPreferences getSharedPreferences() {
        return manager.getPreferences();
    }

    public final boolean hasStoredLanguage() {
        return manager.getLanguage() != null;
    }

    public boolean isDebuggerAttached() {
        return Debug.isDebuggerConnected();
    }


    /**
     * Simple check if Test-keys not trusted-keys is in use or root-access is given through SuperUser.apk
     * @return true if the device is suspicious
     */
    public boolean isSuspiciousDevice(){
        // Either signal alone is enough; the result decides trustedDevice in the constructor.
        if(isTestKeysBuild())return true;
        if(hasSuperuserApk())return true;
        return false;
    }

    /**
     * check if flutter is used
     *
     * @return bool flag returns true if flutter is used
     */
    public boolean detectFlutter() {
        // Cached: later calls return the first answer without listing assets again.
        if(flutterInUse != null)
            return flutterInUse;
        try {
            AssetManager assetManager = contextHolder.getContext().getAssets();
            // Only the asset root is listed; a top-level flutter_assets entry counts as Flutter,
            // and an IOException records false.
            String[] files = assetManager.list("");
            boolean contained = Arrays.asList(files).contains("flutter_assets");
            flutterInUse = contained;
        } catch (IOException ioe) {
            flutterInUse = false;
            ioe.printStackTrace();
        }
        if(flutterInUse)AppLog.info("Flutter in use.");
        return flutterInUse;
    }

    /**
     * check if react native is used
     *
     * @return bool flag returns true if react native is used
     */
    public boolean detectReactNative() {
        if(reactNativeInUse != null)
            return reactNativeInUse;
        try {
            // Presence of this class on the classpath is taken as the React Native signal; the
            // answer is cached like the others.
            Class.forName("com.facebook.soloader.SoLoader");
            reactNativeInUse = true;
        } catch (ClassNotFoundException ex) {
            reactNativeInUse = false;
        }
        if(reactNativeInUse)AppLog.info("React-Native in use.");
        return reactNativeInUse;
    }

    public static boolean isFlutterSdk() {
        if(flutterPluginInUse != null)
            return flutterPluginInUse;
        try {
            // Looks for the plugin class by name; a ClassNotFoundException records false.
            Class.forName("com.sydalio.sydalio_flutter.SydalioFlutterPlugin");
            flutterPluginInUse = true;
        } catch (ClassNotFoundException ex) {
            flutterPluginInUse = false;
        }
        if(flutterPluginInUse)AppLog.info("Sydalio Flutter SDK in use.");
        return flutterPluginInUse;
    }

    public static boolean isReactNativeSdk() {
        if(reactModuleInUse != null)
            return reactModuleInUse;
        try {
            // Same class-presence check as above, for the React Native module class.
            Class.forName("com.sydalio.android.react.SydalioModule");
            reactModuleInUse = true;
        } catch (ClassNotFoundException ex) {
            reactModuleInUse = false;
        }
        if(reactModuleInUse)AppLog.info("Sydalio React-Native SDK in use.");
        return reactModuleInUse;
    }


    public static boolean hasSingleLanguage(){
        // A null module list gives false, but an empty list falls through the loop and gives true.
        if(LocaleManager.settings.getProjectModules() == null)
            return false;
        String version = "";
        // Each module must share the first module's version; e.g. versions 3,3 give true, while
        // 3,4 returns false at the second module.
        for (final ProjectModule mod:LocaleManager.settings.getProjectModules()) {
            if(version.equals("")){version = mod.version;}
            if (mod.version.equals(version)) continue; else return false;
        }
        return true;
    }

    /**
     * True only for a non-empty module list where every version equals Sydalio.getVersion(); null
     * or empty gives false.
     */
    public static boolean allLanguagesMatchDevice(){
        if(LocaleManager.settings.getProjectModules() != null && LocaleManager.settings.getProjectModules().size() >= 1){
            boolean match = true; //all values must match for true
            // The loop does not stop early; a single mismatch is enough to leave match false.
            for (ProjectModule mod: LocaleManager.settings.getProjectModules()) {
                if(!mod.version.equals(Sydalio.getVersion()))
                    match = false;
            }
            return match;
        } else {
            return false;
        }
    }


    public static boolean isRobolectric(){
        if(robolectricCache != null)
            return robolectricCache;
        // Robolectric reports the fingerprint "robolectric"; the result is cached after the first
        // call.
        robolectricCache = "robolectric".equals(Build.FINGERPRINT);
        return robolectricCache;
    }

    /**
     * Process should detect if it runs in an emulator.
     * @return emulator true or false
     */
    public static boolean isEmulator() {
        // Any match against these known emulator fingerprints, models or manufacturers returns
        // true immediately.
        if ((Build.FINGERPRINT.startsWith("google/sdk_gphone_")
                && Build.FINGERPRINT.endsWith(":user/release-keys")
                && Build.MANUFACTURER.equals("Google") && Build.PRODUCT.startsWith("sdk_gphone_")
                && Build.BRAND.equals("google") && Build.MODEL.startsWith("sdk_gphone_"))
                || Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.FINGERPRINT.contains("sdk_google_atv")
                || Build.FINGERPRINT.contains("sdk_gphone_arm64")
                || Build.FINGERPRINT.contains("sdk_gphone_x86_arm")
                || Build.FINGERPRINT.contains("sdk_gphone64_arm64/emulator64")
                || Build.FINGERPRINT.contains("sdk_gphone64_x86_64/emulator64"))
        {
            return true;
        }

        boolean result = false;

        // Fallback checks: brand and device both starting with "generic", or product exactly
        // "google_sdk".
        result |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        if(result) return true;

        result |= "google_sdk".equals(Build.PRODUCT);
        return result;
    }

    public static synchronized boolean isEspressoTest(){
        // A fresh ClassChecker on every call, though the answer is cached after the first.
        return isEspressoDetected(new ClassChecker());
    }

    public static synchronized boolean isJUnitTest(){
        return isJUnitDetected(new ClassChecker());
    }

    /**
     * Creates a new context has the new locale but needs new ResourceProvider
     */
    public static Context createLocalizedContext(Context current, Resources resources, Configuration conf) {
        if(resources == null){
            resources = current.getResources();
        }
        // Returns a new Context built from conf; the passed context keeps its own configuration.
        return current.createConfigurationContext(conf);
    }

    public static String mapLegacyLanguageCode(String lang) {
        if(lang == null)
            return null;

        // Android returns deprecated language code -> convert to new code as workaround
        switch (lang) {
            // Legacy codes map to their current forms (in to id, iw to he, ji to yi); any other
            // code passes through unchanged.
            case "in":
                lang = "id";
                break;

            case "iw":
                lang = "he";
                break;

            case "ji":
                lang = "yi";
                break;
        }
        return lang;
    }

    /**
     * Normalizes a language tag to language[-Script][-COUNTRY]
     *
     * @param languageTag String
     * @return String
     */
    public static String normalizeLanguageTag(String languageTag){
        // Example: "zh-hant-tw" parses to language zh, script Hant, country TW and yields
        // "zh-Hant-TW"; "en-gb" yields "en-GB".
        Locale source = Locale.forLanguageTag(languageTag);
        String lang = source.getLanguage();
        String script = source.getScript();
        String country = source.getCountry();

        if(script.length() > 0)
            lang = String.format("%s-%s", lang, script);

        if(country.length() > 0)
            lang = String.format("%s-%s", lang, country);

        return lang;
    }

    public static String[] splitLanguageTag(String languageTag) {
        // Null passes through so toSimpleTag and callers can forward a missing tag.
        if (languageTag == null) {
            return null;
        }
        // Splits on hyphen or underscore. Example: "sr_latn_rs" gives language sr, tag
        // "sr-Latn-RS", region RS; "in-id" gives id, "id-ID", ID.
        String [] tagSplits = languageTag.split("\\-|_");
        String language = mapLegacyLanguageCode(tagSplits[0].toLowerCase());
        String languagetag =  language;
        String region = null;

        if (tagSplits.length > 1) {
            region = tagSplits[1].toUpperCase();

            //second subtag can be a script like Latn
            if (region.length() > 2) {
                region = region.substring(0,1).toUpperCase()+region.substring(1).toLowerCase();
            }

            languagetag += ("-" + region);

            // Only a third subtag is used beyond this, and it replaces region; any further subtags
            // are ignored.
            if (tagSplits.length > 2) {
                region = tagSplits[2].toUpperCase();
                languagetag += ("-" + region);
            }
        }
        return new String[] {language, languagetag, region};
    }

    public static boolean isSupportedLanguage(String language) {
        // Null or empty input is never supported.
        if (language == null || language.isEmpty())
            return false;

        DeviceSearchCallback cb = settings;

        // Compares against the settings' supported list with exact case, skipping blank entries
        // after trimming.
        if (cb.getSupportedLanguages() != null) {
            for (String lang: cb.getSupportedLanguages()) {
                String trimmedLang = lang.trim();
                if (trimmedLang.length() > 0) {
                    // Android is case-sensitive so use contentEquals
                    if (language.contentEquals(trimmedLang)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    public boolean isTestKeysBuild() {
        String TAGS = Build.TAGS;
        // A null TAGS value counts as not a test-keys build.
        return TAGS != null && TAGS.contains("test-keys");
    }

    public boolean hasSuperuserApk() {
        try{
            // Any exception while probing the path is treated as the file being absent.
            return new File("/system/app/Superuser.apk").exists();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Reads manifest meta-data "SydalioLanguageMap". Example: "en-gb=en, zh-hant=zh-Hant-TW"
     * yields {"en-GB": "en", "zh-Hant": "zh-Hant-TW"}. Always assigns a map, empty when the
     * meta-data is absent or unreadable.
     */
    public void loadLanguageMap() {
        String mapStr = null;
        try {
            ApplicationInfo info = contextHolder.getContext().getPackageManager().
                    getApplicationInfo(contextHolder.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null &&
                    info.metaData.containsKey("SydalioLanguageMap")) {
                mapStr = info.metaData.getString("SydalioLanguageMap");
                AppLog.info("Sydalio Setting found: %s value: %s", "SydalioLanguageMap", mapStr);
            }
        } catch (Exception ex) {
            // throw away
        }

        // Built locally and assigned at the end, so languageMap is replaced whole rather than
        // merged.
        HashMap<String, String> languageMap = new HashMap<String, String>();

        // Process value e.g. key1=value1,key2=value2
        if (mapStr != null && !mapStr.isEmpty()) {
            // Entries without exactly one '=' (e.g. "en" or "a=b=c") are logged and skipped.
            String[] mappings = mapStr.split(",");

            for (String m: mappings) {
                String[] vals = m.split("=");
                if (vals.length == 2) {
                    String key = "";
                    String value = "";

                    // If normalisation throws, key and value stay empty and the pair is rejected
                    // below.
                    try {
                        key = normalizeLanguageTag(vals[0].trim());
                        value = normalizeLanguageTag(vals[1].trim());
                    } catch (Exception ex) {
                        // throw away
                    }

                    if (key.length() > 0 && value.length() > 0) {
                        languageMap.put(key, value);
                        AppLog.info("SydalioLanguageMap: %s is mapped to %s", key, value);
                    } else {
                        AppLog.warn("SydalioLanguageMap: %s=%s is not valid", key, value);
                    }
                } else {
                    AppLog.warn("SydalioLanguageMap: %s could not be parsed", Arrays.toString(vals));
                }
            }
        }
        this.languageMap = languageMap;
    }

    public static String toSimpleTag(String tag) {
        if (tag == null) {
            return null;
        }
        // Returns the rebuilt tag. Example: "en_gb" gives "en-GB" and "zh-hant-tw" gives
        // "zh-Hant-TW".
        String[] tags = splitLanguageTag(tag);
        return tags[1];
    }

    public static Locale toLocale(String tag) {
        if (tag == null) {
            return null;
        }
        // Underscores become hyphens because forLanguageTag parses only hyphen-separated BCP 47
        // tags.
        tag = tag.replaceAll("_","-");
        return Locale.forLanguageTag(tag);
    }

    /**
     * During start, restore Saved language
     * @return the stored locale or null if none is stored
     */
    public final Locale loadStoredLocale() {
        // The stored string goes through toSimpleTag first, so forms like "de_at" still resolve to
        // a locale.
        String lang = manager.getLanguage();
        Locale overrideFromStorage = null;
        if (lang != null) { // load
            String storedLanguage = lang;
            overrideFromStorage = toLocale(toSimpleTag(storedLanguage));
        }
        // overrideLocale is overwritten on every call and becomes null when nothing is stored.
        this.overrideLocale =  overrideFromStorage;
        return overrideFromStorage;
    }

    public void restoreLanguage() {
        if (loadStoredLocale() == null) {
            return;
        }

        // Only re-applies when the stored locale differs from the current default; otherwise
        // refreshLocale in the constructor derives the tags.
        if(!this.overrideLocale.equals(Locale.getDefault())) {
            AppLog.debug("Sydalio stored language preference found, setting locale to %s from %s.", this.overrideLocale, Locale.getDefault());
            Locale targetLocale = this.overrideLocale;
            applyDeviceLocale(targetLocale);
            updateCurrentLanguage(targetLocale);
        }
    }

    public Locale getResourceLocale(Resources resources) {
        // Configuration.getLocales exists from API 24 (N); older releases expose the single locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return resources.getConfiguration().getLocales().get(0);
        } else {
            return resources.getConfiguration().locale;
        }
    }

    /**
     * hard set devicelocale
     * @param targetLocale Locale
     */
    public final void applyDeviceLocale(Locale targetLocale){

        // Without a ready context nothing changes, not even the JVM default locale.
        if(contextHolder == null || !contextHolder.isContextReady()) {
            AppLog.error("Error 184 - Could not find a Context: Set device locale failed.");
            return;
        }

        // The default is set first so the tag lookups and formatting in this process follow the
        // target.
        Locale.setDefault(targetLocale);
        // Copies the app configuration rather than editing the live one, then swaps the provider's
        // context for one built from the copy.
        Configuration config = new Configuration(contextHolder.getContext().getResources().getConfiguration());

        setConfigLocale(config, targetLocale);

        //update default context
        Resources resources = null;
        contextHolder.setContext(createLocalizedContext(contextHolder.getContext(),
                resources,
                config));

        // update current activity
        Activity activity = getActivitySafely();
        if(activity != null) {
            resources = activity.getBaseContext().getResources();
            config = new Configuration(resources.getConfiguration());

            setConfigLocale(config, targetLocale);

            contextHolder.setContext(createLocalizedContext(activity, resources, config));
        }

        // resources stays null when no activity was found, hence the fallback text.
        AppLog.debug(new StringBuilder().
                append("setDeviceLocale :  defLocale ")
                .append(Locale.getDefault())
                .append(" activity locale ")
                .append(resources != null ? getResourceLocale(resources) : " failed to access ")
                .append(" appCxt locale ")
                .append(getResourceLocale(contextHolder.getContext().getResources()))
                .toString());
    }

    public boolean changeLanguage(String language,
                           boolean resetAfterStart,
                           ResourceProvider remote,
                           SydalioSettings settings) {
        // null resets: clears the stored language, drops the override and re-applies the locale
        // captured at construction.
        if(language == null) {
            this.manager.clearLanguage();
            this.overrideLocale = null;
            AppLog.debug("Language has been reset and will revert to system language on restart.");
            applyDeviceLocale(this.systemLocale);
            refreshLocale(remote.getContext().getResources());
            return true;
        }

        // Example: "en_gb" becomes "en-GB"; if languageMap maps "en-GB" to "en", then "en" is
        // validated and applied instead.
        String normalizedLang = LocaleManager.toSimpleTag(language);

        // Check for mapping
        Map<String, String> map = getLanguageMap();
        String mapped = map.get(normalizedLang);
        if (mapped != null && !mapped.isEmpty()) {
            normalizedLang = mapped;
        }

        AppLog.debug("Language change requested with %s, was parsed to %s", language, normalizedLang);

        // A rejected tag leaves preferences and locale untouched.
        if (!settings.isValidKey(normalizedLang)) {
            AppLog.warn("Language %s not supported! Please make sure the language has been added in the Sydalio dashboard!", normalizedLang);
            return false;
        }

        final String previousLanguage = this.manager.getLanguage();
        final Locale target = LocaleManager.toLocale(normalizedLang);
        AppLog.debug("Language change requested to locale %s", target);

        //short circuit check
        if(normalizedLang.equals(previousLanguage) && Locale.getDefault().equals(target)){
            AppLog.debug("Current language already is %s", normalizedLang);
            return true;
        }

        // With resetAfterStart the choice is persisted for restoreLanguage on the next
        // construction; otherwise any stored choice is cleared so it will not be restored.
        if(resetAfterStart) {
            this.manager.setLanguage(normalizedLang);
            this.overrideLocale = target;
        } else {
            this.manager.clearLanguage();
            this.overrideLocale = null;
        }

        // The locale is applied before the tags are derived, so the tags match the context the
        // provider now holds.
        applyDeviceLocale(target);
        updateCurrentLanguage(target);

        AppLog.info("Language changed to %s from %s", normalizedLang, previousLanguage);
        return true;
    }


    public void refreshLocale(Resources resources){
        // From N the tags come from the resource configuration, guarded against overriding an
        // active override; below N the JVM default locale is used directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updateLocaleFromResources(resources);
        }else{
            updateCurrentLanguage(Locale.getDefault());
        }
    }

    /**
     * Updates the current short and long language tags from the given locale.
     * @param locale source Locale
     */
    public final void updateCurrentLanguage(Locale locale) {

        currentLocaleTag = locale.toString();
        this.currentLocale = locale;

        // First builds language[-Script][-COUNTRY] from the locale, then swaps in a languageMap
        // entry for that tag if one exists.
        String lang = LocaleManager.mapLegacyLanguageCode(locale.getLanguage());
        if (!locale.getScript().isEmpty()) {
            lang = String.format("%s-%s", lang, locale.getScript());
        }
        if (!locale.getCountry().isEmpty()) {
            lang = String.format("%s-%s", lang, locale.getCountry());
        }
        this.languageTag = lang;

        String targetLocale = languageMap.get(languageTag);
        if(targetLocale == null || targetLocale.isEmpty() == true) {
            targetLocale = this.languageTag;
        }
        this.languageTag = targetLocale;

        // The mapped tag is reparsed and reduced: sr with Latn keeps only the script, zh-Hant-HK
        // keeps all three parts, other Hant or Hans tags keep language and script, the rest keep
        // language and country. Example: zh_TW_#Hant gives "zh-Hant"; en_GB gives "en-GB".
        Locale targetLangRegion = Locale.forLanguageTag(this.languageTag);
        //Handling the different language-scripts
        String langRegionScript = targetLangRegion.getScript();
        String langRegion = targetLangRegion.getCountry();

        String langLanguage = LocaleManager.mapLegacyLanguageCode(targetLangRegion.getLanguage());
        if (langLanguage.equals("sr") == true && langRegionScript.equals("Latn") == true) {
            this.languageTag = langLanguage + "-" + langRegionScript;
        } else if (langLanguage.equals("zh") == true && langRegion.equals("HK") == true && langRegionScript.equals("Hant") == true) {
            //languageTag reduced to only key "zh-Hant-HK" for validation later
            this.languageTag = String.format("%s-%s-%s", langLanguage, langRegionScript, langRegion);
        } else if (langRegionScript.equals("Hant") == true || langRegionScript.equals("Hans") == true) {
            this.languageTag = String.format("%s-%s", langLanguage, langRegionScript);
        } else {
            if (langRegion.isEmpty() == true) {
                this.languageTag = langLanguage;
            } else {
                this.languageTag = String.format("%s-%s", langLanguage, langRegion);
            }
        }

        // shortLanguage is the language subtag of the mapped tag, then mapped again on its own;
        // e.g. an entry "pt" to "pt-BR" makes shortLanguage "pt-BR".
        this.shortLanguage = langLanguage;

        //Apply the language map to the short language
        targetLocale = languageMap.get(langLanguage);
        if(targetLocale == null || targetLocale.isEmpty()) {
            targetLocale = this.shortLanguage;
        }
        this.shortLanguage = targetLocale;

        AppLog.debug("updateCurrentLanguage called with locale: %s ; short: %s ; long:%s", currentLocaleTag,
                this.shortLanguage,
                this.languageTag);
        AppLog.debug("updateCurrentLanguage locale toString %s", locale.toString());
        AppLog.debug("updateCurrentLanguage locale toLanguageTag %s", locale.toLanguageTag());

    }


    /**
     * Returns the live map instance, not a copy.
     */
    public Map<String, String> getLanguageMap() {
        return this.languageMap;
    }

    public static synchronized boolean isEspressoDetected(ClassChecker checker) {
        // Cached after the first call, so the checker passed later is ignored.
        if (espressoDetected != null) {
            return espressoDetected.get();
        }

        // Espresso counts only when the JUnit check is false and at least one of the listed
        // instrumentation classes is available.
        boolean junitTest = isJUnitDetected(checker);

        boolean result = !junitTest
                && (checker.isClassAvailable("androidx.test.espresso.Espresso.onView")
                || checker.isClassAvailable("androidx.test.espresso.Espresso")
                || checker.isClassAvailable("android.support.test.runner.AndroidJUnitRunner")
                || checker.isClassAvailable("android.support.test.uiautomator.UiObject")
                || checker.isClassAvailable("androidx.test.internal.runner.junit4.AndroidJUnit4ClassRunner"));

        espressoDetected = new AtomicBoolean(result);
        return result;
    }

    public static Activity getCurrentActivity() throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException, NoSuchFieldException {
        // Reads the ActivityThread's mActivities map by reflection; a missing class, method or
        // field surfaces as one of the declared exceptions.
        Class<?> activityThreadClass =
                Class.forName("android.app.ActivityThread");
        Object activityThread =
                activityThreadClass.getMethod("currentActivityThread").invoke((Object[]) null);
        Field activitiesField =
                activityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);
        Map activities = (Map) activitiesField.get(activityThread);
        // Stays null when the map is empty or every record is paused.
        Activity currentActivity = null;
        for (Object activityRecord : activities.values()) {
            Class<?> activityRecordClass =
                    activityRecord.getClass();

            Field activityField =
                    activityRecordClass.getDeclaredField("activity");
            activityField.setAccessible(true);
            Activity activity = (Activity) activityField.get(activityRecord);
            Field pausedField =
                    activityRecordClass.getDeclaredField("paused");

            pausedField.setAccessible(true);

            // the last activity that is not paused wins
            if (!pausedField.getBoolean(activityRecord)) {
                currentActivity = activity;
            }
        }

        return currentActivity;
    }

    public Activity getActivitySafely() {
        // Wraps getCurrentActivity so reflection failures only log and return null, letting
        // applyDeviceLocale skip the activity step.
        Activity activity = null;
        try {
            activity = getCurrentActivity();
        }
        catch (Exception e) {
            AppLog.debug("Error in getCurrentActivity %s", e);
        }
        return activity;
    }

    public static synchronized boolean isJUnitDetected(ClassChecker checker) {
        if(junitDetected != null) {
            return junitDetected.get();
        }

        boolean result;
        // JUnit counts only when org.junit.Test is available and the build looks like a JVM test:
        // the Robolectric fingerprint or a null fingerprint.
        boolean junitTest = checker.isClassAvailable("org.junit.Test");
        boolean fingerprintNull = Build.FINGERPRINT == null;

        if (junitTest && (isRobolectric() || fingerprintNull)) {
            result = true;
        } else {
            result = false;
        }

        // Cached so later calls skip the class lookup.
        junitDetected = new AtomicBoolean(result);
        return result;
    }


    /**
     * Finds the package that contains the R class, starting from the given package name
     * and stripping sub-packages.
     *
     * @param packageName package name to start from
     * @return the package containing the R class or null
     */
    public static String findResourcePackage(String packageName) {
        // Walks up the package: for com.a.b it tries com.a.b.R, com.a.R, then com.R, and when no
        // dot is left it logs and returns null.
        String pkg = packageName;
        if(pkg == null) {
            return null;
        }

        boolean tried = true;
        while(tried) {
            try {
                Class.forName(pkg + ".R");
                tried = false;
            } catch(ClassNotFoundException cnfe) {
                // An empty name has no parent to try, so the loop ends with null.
                if(pkg.length() > 0) {
                    //Remove any sub-package
                    int lastDot = pkg.lastIndexOf(".");
                    if(lastDot != -1)
                        pkg = pkg.substring(0, lastDot);
                    else {
                        pkg = null;
                        tried = false;

                        AppLog.warn("Could not determine package name for android resource class! Please check proguard settings regarding to the Sydalio documentation.");
                    }
                } else {
                    tried = false;
                    pkg = null;
                }
            }
        }
        return pkg;
    }

    /**
     * @param config configuration to update
     * @param locale locale to set
     */
    public static void setConfigLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }


    /**
     * Updates the current locale from the given resources.
     * @param resources
     */
    public final void updateLocaleFromResources(Resources resources) {
        // Changing Language with sydalio.setLanguage and reset = true
        if(currentLocale != null && overrideLocale != null && currentLocale.toString().equals(overrideLocale.toString()))
            return;

        // Tags are only rederived when the first configuration locale differs by toString from
        // currentLocale, or none was recorded yet.
        Locale latestLocale = resources.getConfiguration().getLocales().get(0);
        if (currentLocale == null || !currentLocale.toString().equals(latestLocale.toString())) {

            AppLog.debug("language has changed from %s to %s", currentLocale, latestLocale.toString());

            currentLocale = latestLocale;
            updateCurrentLanguage(latestLocale);
        }
    }

    public static String hmacSha256Hex(String message, String secret) {
        // Gives an empty string rather than null when the MAC cannot be computed.
        String hash = computeHmac(message, secret, "HmacSHA256");
        return hash != null ? hash : "";
    }

    public static String computeHmac(String message, String secret, String algorithm) {
        try {
            // Both the key and the message are encoded as UTF-8 before signing.
            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes("UTF-8"), algorithm);
            Mac mac = Mac.getInstance(algorithm);
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(message.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // Each byte is masked to 0..255 and left-padded to two hex digits, so a 32-byte
            // SHA-256 MAC gives 64 characters; byte 0x0A prints "0a".
            for (byte b : rawHmac) {
                String hx = Integer.toHexString(0xFF & b);
                if (hx.length() == 1) hex.append('0');
                hex.append(hx);
            }
            return hex.toString();
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Values copied into the static platform and trustedDevice fields.
     */
    private static class Constants {

        //platform
        public static final String PLATFORM = "android";
        public static final String TRUSTED_DEVICE_YES = "YES";
        public static final String TRUSTED_DEVICE_NO = "NO";
    }

}
