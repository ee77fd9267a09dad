package com.sydalio.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localization.AppLog;
import localization.sydalio.MenuModel;
import localization.sydalio.ProjectModule;

/**
 * The app's localization settings, from its manifest meta-data: the languages it offers
 * (SydalioSupportedLanguages, comma separated; the base language "en" when not set). The app
 * ships no string overrides, menu models or plug-in modules.
 */
public class DeviceSearchCallback {
    private final List<String> supportedLanguages = new ArrayList<>(Arrays.asList("en"));
    private String applicationId;

    public void initialize(Context context) {
        applicationId = context.getPackageName();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(applicationId, PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String languages = meta != null ? meta.getString("SydalioSupportedLanguages") : null;
            if (languages != null) {
                supportedLanguages.clear();
                for (String language : languages.split(",")) {
                    if (!language.trim().isEmpty()) {
                        supportedLanguages.add(language.trim());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.warn("No meta-data for %s", applicationId);
        }
    }

    public List<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    /** Whether the language (e.g. "de" or "de-DE") is one the app offers. */
    public boolean isValidKey(String language) {
        return language != null && supportedLanguages.contains(language);
    }

    public String getApplicationId() {
        return applicationId;
    }

    /** True: a plain Android app, no cross-platform runtime around it. */
    public boolean isNativeProject() {
        return true;
    }

    /** Plug-in modules and their versions: none. */
    public List<ProjectModule> getProjectModules() {
        return null;
    }

    /** A string the app overrides for a language: none. */
    public String getOverrideString(String language, String key, String baseLanguage) {
        return null;
    }

    /** A menu item's texts from the app's menu models: none. */
    public MenuModel getMenu(String entry, String key) {
        return null;
    }
}
