package com.sydalio.android;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;

/**
 * Which plural form (Sydalio.PluralRule) a count takes in a language, after the platform's CLDR
 * rules (android.icu), and the label each form has in string keys ("key[one]").
 */
public final class PluralRules {
    private static final HashMap<Sydalio.PluralRule, String> labels = new HashMap<>(new EnumMap<Sydalio.PluralRule, String>(Sydalio.PluralRule.class) {{
        put(Sydalio.PluralRule.Zero, "zero");
        put(Sydalio.PluralRule.One, "one");
        put(Sydalio.PluralRule.Two, "two");
        put(Sydalio.PluralRule.Few, "few");
        put(Sydalio.PluralRule.Many, "many");
        put(Sydalio.PluralRule.Other, "other");
    }});

    private PluralRules() {}

    public static HashMap<Sydalio.PluralRule, String> getLabels() {
        return labels;
    }

    /** The form of the count in the current language (the device's when none is set). */
    public static Sydalio.PluralRule resolveRule(LocaleManager config, int quantity) {
        String tag = config != null ? config.getLanguageTag() : null;
        return ruleFor(tag != null ? Locale.forLanguageTag(tag) : Locale.getDefault(), quantity);
    }

    /** The form of the count in the language given by its long tag, else by its short code. */
    public static Sydalio.PluralRule ruleForLanguage(int quantity, String longLanguage, String language) {
        String tag = longLanguage != null ? longLanguage : language;
        return ruleFor(tag != null ? Locale.forLanguageTag(tag) : Locale.getDefault(), quantity);
    }

    private static Sydalio.PluralRule ruleFor(Locale locale, int quantity) {
        String keyword = android.icu.text.PluralRules.forLocale(locale).select(quantity);
        for (java.util.Map.Entry<Sydalio.PluralRule, String> entry : labels.entrySet()) {
            if (entry.getValue().equals(keyword)) {
                return entry.getKey();
            }
        }
        return Sydalio.PluralRule.Other;
    }
}
