/*
 * Resolves localized strings by key or resource id, trying an offline store through a chain of
 * locale fallbacks before falling back to the ResourceProvider, a default value or the key itself.
 * The public getters reject bad input and funnel into resolveString or resolveQuantity;
 * resolveString reads the store through getStringOrDefault and resolveTranslation, then formats
 * arguments with formatArgs. Without store and config (the one-argument constructor), lookups go
 * to the ResourceProvider, except that bypass still makes resolveString return keys. The flags
 * bypass, enabled and fallbackMode are read on every call and change which text is returned.
 */
package com.sydalio.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import localization.sydalio.SydalioSettings;
import localization.AppLog;
import localization.sydalio.OfflineSettings;
import localization.sydalio.ResourceProvider;
import localization.sydalio.StringBuilders;
import localization.sydalio.TranslationEntry;

public class StringResolver {
    /**
     * Platform access to entry names, identifiers and raw, formatted and plural strings; it is the
     * last source for every lookup path.
     */
    public final ResourceProvider lookup;
    /**
     * Null together with store when built with the one-argument constructor, which disables the
     * store path in resolveString and resolveQuantity.
     */
    public final LocaleManager config;
    public final SydalioSettings store;

    /**
     * When set, resolveString returns the key, or the entry name of an id, instead of a
     * translation, and resolveQuantity returns the plural key.
     */
    public boolean bypass = false;
    /**
     * Chooses record-based reads through store.getRecord over store.getLocalized in
     * resolveTranslation.
     */
    public boolean enabled = false;
    /**
     * Lets draft and base texts of a record stand in when no translated text exists.
     */
    public boolean fallbackMode = false;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isFallbackMode() { return fallbackMode; }
    public void setFallbackMode(boolean fallbackMode) { this.fallbackMode = fallbackMode; }
    public boolean isEnabled() { return enabled; }
    public boolean isBypass() { return bypass; }
    /**
     * Labels that name each plural form inside plural keys such as name[label].
     */
    public HashMap<Sydalio.PluralRule, String> getPluralForms() {return PluralRules.getLabels();}

    /**
     * keyFallback is false here, so an unresolved key yields null instead of the key itself; no
     * default is given and -1 marks the absence of an id.
     */
    public String getStringByKey(String name, Object... args) {
        if (name == null) {
            AppLog.error("Error 195 - getString was called with a null key");
            return null;
        } else if (name.isEmpty()) {
            AppLog.error("Error 195a - getString was called with an empty key");
            return null;
        }

        return resolveString(null, name, null, -1, false, args);
    }

    /**
     * Id-only lookup with no default and no format arguments.
     */
    public String getStringForId(Object packagedObject, int id) {
        return getStringById(packagedObject, id, null);
    }

    /**
     * keyFallback is true, so a key that resolves to nothing comes back unchanged rather than as
     * null.
     */
    public String getString(Object packagedObject, String key, String defValue, Object... args) {
        if (key == null) {
            AppLog.error("Error 190 - getString was called with a null key: %s", defValue);
            return null;
        } else if (key.isEmpty()) {
            AppLog.error("Error 190a - getString was called with an empty key: %s", defValue);
            return null;
        }

        return resolveString(packagedObject, key, defValue, -1, true, args);
    }

    /**
     * Ids of 0 or below are logged but still go straight to the provider with the default,
     * skipping the store.
     */
    public String getStringById(Object packagedObject, int id, String defValue, Object... args) {
        if (id <= 0) {
            AppLog.error("Error 188 - getString was called with an invalid id: %d", id);

            return lookup.getFormattedString(packagedObject, id, defValue, args);
        }

        return resolveString(packagedObject, null, defValue, id, true, args);
    }

    /**
     * Key-based, so id is -1 and resolveQuantity never needs to look up an entry name.
     */
    public String getQuantityString(Object packagedObject, String key, String defValue, int quantity, Object... args) {
        if (key == null) {
            AppLog.error("Error 192 - getQuantityString was called with a null key: %s", defValue);
            return null;
        } else if (key.isEmpty()) {
            AppLog.error("Error 192a - getQuantityString was called with an empty key: %s", defValue);
            return null;
        }

        return resolveQuantity(packagedObject, key, defValue, -1, quantity, true, args);
    }

    /**
     * True only for an offline store that accepts the locale and a non-empty record; keyFallback
     * false stops bypass from echoing the key, and no locale fallback is tried.
     */
    public boolean hasTranslation(Object packagedObject, String key, String locale) {
        boolean hasTranslation = false;

        if (null != store && store.isOffline()) {
            if (store.isValidKey(locale)) {
                String value = resolveTranslation(packagedObject, key, -1, locale, false);

                hasTranslation = value != null && !value.isEmpty();
            }
        }

        return hasTranslation;
    }

    /**
     * Picks the plural rule for quantity from config and looks up name[label] first, then the
     * plain name when that misses. Example: name "items" and label "one" give "items[one]"; if
     * resolveString returns "items[one]" itself, nothing was found, and "items" is resolved
     * instead.
     */
    public final String resolveQuantity(Object packagedObject, String name, String defValue, int id, int quantity, boolean keyFallback, Object... args) {
        if (null != store && store.isOffline() && null != config) {
            if (name == null) {
                // An id-only call needs the entry name to build the plural key; without it, the
                // provider's own plural resource is used.
                name = lookup.getEntryName(packagedObject, id);

                if (name == null) {
                    AppLog.error("Error 178a - getQuantityString could not resolve key: %d", id);

                    return lookup.getQuantityString(packagedObject, id, quantity, args);
                }
            }

            Sydalio.PluralRule pluralRule = PluralRules.resolveRule(config, quantity);

            String pluralKey = name + "[" + getPluralForms().get(pluralRule) + "]";

            String value;
            if(isBypass())
                value = pluralKey;
            else {
                value = resolveString(packagedObject, pluralKey, defValue, -1, keyFallback, args);

                // With keyFallback set, resolveString returns the key itself when nothing was
                // found, so equality with pluralKey signals a miss.
                if (value == null || value.equals(pluralKey)) {
                    value = resolveString(packagedObject, name, defValue, -1, keyFallback, args);
                }
            }

            return value;
        } else {
            AppLog.error("Error 178 - can't get quantity string from sydalio, did you run Sydalio.init()?");

            // Provider-only path: ids of 0 and above use the quantity resource by id; key-based
            // calls pass -1 and look up by name.
            if (id >= 0) {
                return lookup.getQuantityString(packagedObject, id, quantity, args);
            } else {
                String pluralString = lookup.getPluralByName(packagedObject, name, id, quantity, args);

                if (pluralString == null) {
                    return keyFallback ? name : null;
                }

                return pluralString;
            }
        }
    }


    /**
     * Main resolution. A bypass returns keys, a store with config walks the locale chain, and
     * otherwise the provider alone answers. The store chain tries the full language tag, then
     * zh-Hant for zh-Hant-HK, the short language and the store.getBaseUrl() value. It then tries
     * the Android resource by id or by same-named identifier, then defValue, and last the key or
     * null.
     */
    public final String resolveString(Object packagedObject, String key, String defValue, int id, boolean keyFallback, Object... args) {

        boolean hasKey = key != null;

        String value = null;

        if (isBypass()) {
            if (hasKey) {
                return key;
            }

            // Only an id was given: its entry name stands in for the key; if there is none,
            // control falls through to the provider call at the end.
            key = lookup.getEntryName(packagedObject, id);

            if (null == key) {
                AppLog.error("Error 193c - getString could not resolve id: %d", id);
            } else {
                return key;
            }
        } else if (null != store && store.isOffline() && null != config) {
            if (!hasKey) {
                // The store is keyed by name, so an id without an entry name goes directly to the
                // provider.
                key = lookup.getEntryName(packagedObject, id);

                if (null == key) {
                    AppLog.error("Error 193 - getString could not resolve id: %d", id);
                    return lookup.getFormattedString(packagedObject, id, args);
                }
            }

            boolean fallbackToDefault = false;
            boolean fallbackToLookup = false;
            boolean valueMissing = false;
            String locale = null;
            String shortLocale = null;
            String baseLocale = null;


            // Normalizing to "" lets the later isEmpty and equals calls on defValue run without
            // null checks.
            if (defValue == null)
                defValue = "";

            locale = config.getLanguageTag();


            shortLocale = config.getShortLanguage();

            baseLocale = store.getBaseUrl();

            value = getStringOrDefault(packagedObject, key, id, locale);

            // Hong Kong traditional Chinese gets a second try with zh-Hant, or with what the
            // language map maps zh-Hant to.
            if ((value == null || value.isEmpty()) && locale.equals("zh-Hant-HK")) {
                String replacedLocale = "zh-Hant";
                if (config.getLanguageMap().containsKey(replacedLocale)) {
                    replacedLocale = config.getLanguageMap().get(replacedLocale);
                }

                value = getStringOrDefault(packagedObject, key, id, replacedLocale);
            }

            // The short language is tried only when it differs from the full tag, which would
            // otherwise repeat the same read.
            if (!shortLocale.contentEquals(locale)) {
                if (value == null || value.isEmpty()) {
                    value = getStringOrDefault(packagedObject, key, id, shortLocale);
                }
            }

            if (value == null || value.isEmpty()) {
                value = getStringOrDefault(packagedObject, key, id, baseLocale);
            }

            // An empty record also triggers the fallback, but valueMissing below stays false for
            // it.
            fallbackToDefault = (value == null || value.isEmpty());
            // only entries without any record are reported as missing
            valueMissing = value == null;

            if (fallbackToDefault) {
                if (id <= 0) {
                    // A key-based call looks for a "string" resource of the same name in the
                    // package of packagedObject.
                    id = lookup.getIdentifier(key, "string", lookup.getPackageNameOf(packagedObject));
                }

                if (id > 0) {
                    // Set whenever a resource id exists, even if its text is empty, which later
                    // prevents replacing an empty result with the key.
                    fallbackToLookup = true;
                    value = lookup.getString(packagedObject, id);
                }

                if (value == null || value.isEmpty()) {
                    value = defValue;
                }


                // Reported only when the store had no record, a non-empty default exists and the
                // default is what ends up being returned, so a found Android resource is never
                // reported.
                if (valueMissing && !defValue.isEmpty()) {
                    if (defValue.equals(value)) {
                        SydalioCore.getInstance().storeMissingEntry(baseLocale, key, defValue, config.isDebuggerAttached());
                    }
                }
            }

            // value cannot be null here because defValue was normalized to "".
            if (value.isEmpty() && !fallbackToLookup) {
                if (keyFallback) {
                    value = key;
                } else {
                    value = null;
                }
            }

            // A value "@string/name" points to another key, resolved recursively through
            // getString; if that returns name unchanged (unresolved), the reference text is kept.
            // Example: key "confirm" holding "@string/ok" returns what "ok" resolves to. A
            // self-reference is read from the provider by name instead, which prevents endless
            // recursion.
            if (value != null && value.startsWith("@string/")) {
                String resourceKey = value.substring("@string/".length());

                if (!resourceKey.equals(key)) {
                    String resolvedValue = getString(packagedObject, resourceKey, null);

                    if (!resourceKey.equals(resolvedValue)) {
                        value = resolvedValue;
                    }
                } else {
                    value = lookup.getStringByName(packagedObject, key, id);
                }
            }

            // Formatting happens only when arguments are passed, so text with a literal % is
            // returned untouched otherwise.
            if (value != null && args != null && args.length > 0) {
                return formatArgs(value, args);
            }

            return value;
        } else {
            // The init warning is skipped for OfflineSettings stores and once the provider's
            // context is ready.
            if (!(store instanceof OfflineSettings) && !lookup.isContextReady()) {
                AppLog.error("Error 194 - can't get string from sydalio, did you run Sydalio.init()?");
            }

            if (id >= 0) {
                return lookup.getFormattedString(packagedObject, id, args);
            } else {
                // Key-based provider lookup; a miss returns a non-empty default first, then the
                // key or null by keyFallback.
                String lookupValue = lookup.getStringByName(packagedObject, key, id, args);
                if (lookupValue == null) {
                    if (defValue != null && !defValue.isEmpty()) {
                        return defValue;
                    }

                    return keyFallback ? key : null;
                }

                return lookupValue;
            }
        }

        // Reached only from the bypass branch when the id has no entry name.
        return lookup.getFormattedString(packagedObject, id, args);
    }

    /**
     * keyFallback true: in bypass mode the key itself is returned.
     */
    public final String getStringOrDefault(Object packagedObject, String key, int id, String q)
    {
        return resolveTranslation(packagedObject, key, id, q, true);
    }

    /**
     * With enabled, reads a TranslationEntry; fallbackMode returns the first non-empty of draft,
     * translated and base text, otherwise only translated text counts, and originalText is the
     * last resort, possibly empty or null. Without enabled, store.getLocalized answers. The
     * asserts need a non-null, offline store but only run with assertions on.
     */
    public final String resolveTranslation(Object packagedObject, String key, int id, String q, boolean keyFallback)
    {
        if (keyFallback && isBypass())
            return key;

        assert null != store;
        assert store.isOffline();

        String value = null;

        if (isEnabled()) {
            TranslationEntry entry = store.getRecord(key, q);

            if (null != entry) {
                if(isFallbackMode()) {
                    if(entry.draftText != null && entry.draftText.length() > 0)
                        return entry.draftText;

                    if(entry.translatedText != null && entry.translatedText.length() > 0)
                        return entry.translatedText;

                    if(entry.baseText != null && entry.baseText.length() > 0)
                        return entry.baseText;
                }
                else
                {
                    if(entry.translatedText != null && entry.translatedText.length() > 0)
                        return entry.translatedText;
                }

                value = entry.originalText;
            }
        }
        else
            value = store.getLocalized(key, q);

        return value;
    }



    /**
     * Replaces every "%{name}" with its value, one map entry after another. Example: "Hi %{user}"
     * with user mapped to "Ann" becomes "Hi Ann".
     */
    public final String replaceNamedArgs(String input, Map<String, String> args) {
        for (Map.Entry<String, String> entry : args.entrySet()) {
            input = input.replace(StringBuilders.of("%{").append(entry.getKey()).append("}").toString(), entry.getValue());
        }

        return input;
    }

    /**
     * A single non-empty Map argument selects named replacement instead of String.format; an empty
     * map goes to String.format as an ordinary argument. Formatting uses the resource locale from
     * config, and on failure the error is logged and input comes back unformatted.
     */
    public final String formatArgs(String input, Object... args) {
        assert null != config;

        Context ctx = lookup.getContext();

        assert ctx != null;
        assert (args != null);
        assert (args.length > 0);

        boolean doRun = true;
        if(args.length == 1){
            Object firstParam = args[0];

            if(null != firstParam && firstParam instanceof Map) {
                AppLog.warn("Warning 23 - The usage of named arguments are deprecated. " +
                        "Please use the normal android formatting or look at our documentation for placeholder " +
                        "conversion if you want to align placeholders on Android and iOS.");

                Map<String, String> namedArgs = (Map<String, String>)firstParam;

                if(namedArgs.size() > 0) {
                    input = replaceNamedArgs(input, namedArgs);

                    doRun = false;
                }
            }
        }

        if(doRun) {
            try {
                input = String.format(config.getResourceLocale(ctx.getResources()), input, args);
            } catch (Exception e) {
                AppLog.error("Error 160 - Error formatting string: %s", e.getLocalizedMessage(), e);
            }
        }

        return input;
    }

    /**
     * Without config and store, resolution never uses the store path.
     */
    public StringResolver(ResourceProvider lookup) {
        this.lookup = lookup;
        this.config = null;
        this.store = null;
    }

    public StringResolver(ResourceProvider lookup, LocaleManager config, SydalioSettings store, boolean bypass, boolean enabled, boolean fallbackMode) {
        this.lookup = lookup;
        this.config = config;
        this.store = store;
        this.bypass = bypass;
        this.enabled = enabled;
        this.fallbackMode = fallbackMode;
    }
}
