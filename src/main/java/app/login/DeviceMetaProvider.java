/*
 * Gathers device facts for login and push registration, and builds the AppAuth objects used by the
 * login flow. collectLoginMetaData assembles a LoginMetaData from the Android ID or a file-stored
 * random ID, the IMSI, a model name, the OS release and the package version. buildRegistrationJson
 * combines part of that data with a push token and a block of permission states into one JSON
 * body. The fields appSettings, context, telephonyManager and permissionChecker are
 * package-private and never assigned here, so a subclass such as AppDeviceMetaProvider must fill
 * them before any of these methods runs.
 */
package app.login;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.pelberen.sdk.models.DevicePermissions;
import com.pelberen.sdk.models.DevicePermissions.PermissionState;
import com.pelberen.sdk.models.LoginMetaData;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.UUID;

import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;
import net.openid.appauth.browser.BrowserMatcher;
import net.openid.appauth.browser.AnyBrowserMatcher;
import app.config.ClientConfig;
import app.core.PermissionChecker;
import app.core.SettingsStore;
import app.util.FileUtils;

import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;

/**
 * Collects device identity and permission data for push registration and builds the refresh
 * request passed to the TokenResponse builder.
 */
public class DeviceMetaProvider {

    SettingsStore appSettings;
    Context context;
    TelephonyManager telephonyManager;
    PermissionChecker permissionChecker;
    /**
     * Name of the external file where getImei keeps the generated fallback ID between runs.
     */
    public final String imeiFileName = "imei.bin";
    /**
     * Set once in the constructor to match any browser; createAuthService passes it into the
     * AppAuth configuration.
     */
    private final BrowserMatcher browserMatcher;

    public DeviceMetaProvider() {
        browserMatcher = AnyBrowserMatcher.INSTANCE;
    }

    /**
     * A UUID string is 36 characters long, so cutting "uuid-time" to 25 characters always keeps
     * only the first 25 characters of the UUID and drops the timestamp entirely.
     */
    private String generateRandomId() {
        String uuidOne = UUID.randomUUID().toString();
        Long unixTime = new Date().getTime();
        String id = String.format("%s-%s", uuidOne, Long.toString(unixTime));
        if (id.length() > 25) {
            id = id.substring(0, 25);
        }
        return id;
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is, so "pixel 7" becomes
     * "Pixel 7"; null or empty input gives an empty string.
     */
    private String capitalize(String s) {

        if (s == null || s.length() == 0) {

            return "";

        }

        char first = s.charAt(0);

        if (Character.isUpperCase(first)) {

            return s;

        } else {

            return Character.toUpperCase(first) + s.substring(1);

        }

    }

    /**
     * Reads through the context field rather than a parameter, so that field must already be set;
     * collectLoginMetaData treats a null or empty result as missing.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(this.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * On Android 10 (Q) and later, returns the trimmed stored ID, or generates, writes and returns
     * a new 25-character ID when the file is absent or blank. Below Q it returns an empty string.
     * This method uses the passed context, not the field.
     */
    private String getImei(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String imeiFromFile = FileUtils.readExternalFile(context, imeiFileName);

            if (imeiFromFile == null || TextUtils.isEmpty(imeiFromFile.trim())) {
                imeiFromFile = generateRandomId();
                FileUtils.writeExternalFile(imeiFileName, imeiFromFile, context);
            } else {
                return imeiFromFile.trim();
            }
            return imeiFromFile;
        }
        return "";
    }

    /**
     * Decodes with the URL-safe Base64 alphabet used by JWT segments and reads the bytes as UTF-8.
     */
    private String decodeBase64(String token) throws UnsupportedEncodingException {
        byte[] data = Base64.decode(token, Base64.URL_SAFE);
        return new String(data, "UTF-8");
    }

    /**
     * Avoids repeating the maker when the model already starts with it, compared
     * case-insensitively: maker "samsung" with model "samsung SM-G" gives "Samsung SM-G", while
     * "Google" with "Pixel 7" gives "Google Pixel 7".
     */
    private String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Each boolean check maps to full or none, except location, which has three levels. Background
     * permission gives full, fine permission alone gives whileUsing, and neither gives none;
     * because background is checked first, it wins when both are granted.
     */
    private DevicePermissions buildDevicePermissions() {
        DevicePermissions devicePermissions = new DevicePermissions();
        devicePermissions.setStorage(permissionChecker.hasStoragePermission() ? PermissionState.full : PermissionState.none);
        devicePermissions.setMic(permissionChecker.hasRecordAudioPermission() ? PermissionState.full : PermissionState.none);
        devicePermissions.setCamera(permissionChecker.hasCameraPermission() ? PermissionState.full : PermissionState.none);
        devicePermissions.setPhoneState(permissionChecker.hasPhoneStatePermission() ? PermissionState.full : PermissionState.none);
        devicePermissions.setBatteryOptimization(permissionChecker.isIgnoringBatteryOptimizations() ? PermissionState.full : PermissionState.none);

        PermissionState location;

        if (permissionChecker.hasBackgroundLocationPermission()) {
            location = PermissionState.full;
        } else if (permissionChecker.hasFineLocationPermission()) {
            location = PermissionState.whileUsing;
        } else {
            location = PermissionState.none;
        }

        devicePermissions.setLocation(location);
        return devicePermissions;
    }

    /**
     * Returns the subscriber ID only below Android 10 and only when READ_PHONE_STATE is granted;
     * otherwise it returns null.
     */
    private String getImsi() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }

        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return telephonyManager.getSubscriberId();
    }

    /**
     * Each call builds a new AuthorizationService on the given context, with the any-browser
     * matcher and the default connection builder.
     */
    AuthorizationService createAuthService(Context context) {
        AppAuthConfiguration.Builder configBuilder = new AppAuthConfiguration.Builder();
        configBuilder.setBrowserMatcher(browserMatcher);
        configBuilder.setConnectionBuilder(DefaultConnectionBuilder.INSTANCE);
        return new AuthorizationService(context, configBuilder.build());
    }

    /**
     * Returns null if either argument is null; the caller passes that result straight into the
     * TokenResponse builder.
     */
    TokenRequest buildTokenRefreshRequest(String refreshToken, ClientConfig clientDetails) {
        if (refreshToken == null) {
            return null;
        }

        if (clientDetails == null) {
            return null;
        }

        // The service configuration is rebuilt from the client config on every call rather than
        // cached.
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse(clientDetails.getAuthorizationEndpoint()),
                Uri.parse(clientDetails.getTokenEndpoint()),
                Uri.parse(clientDetails.getRegistrationEndpoint()),
                Uri.parse(clientDetails.getEndSessionEndpoint()));

        // A refresh_token grant with no scope and no extra parameters; in this code the result is
        // only handed to TokenResponse.Builder.
        return new TokenRequest.Builder(config,
                clientDetails.getClientId())
                .setGrantType("refresh_token")
                .setScope(null)
                .setRefreshToken(refreshToken)
                .setAdditionalParameters(null)
                .build();
    }

    /**
     * The permission states are nested as strings under "permissions". "uuid" carries the ID from
     * collectLoginMetaData (the Android ID or the fallback ID), and "voipToken" is always empty. A
     * JsonIOException in either block is printed, and the partly filled object is still returned.
     */
    public JsonObject buildRegistrationJson(String pushToken) {

        DevicePermissions permissions = buildDevicePermissions();

        JsonObject pushVoipJson = new JsonObject();
        JsonObject registerJson = new JsonObject();

        try {
            pushVoipJson.addProperty("mic", permissions.getMic().toString());
            pushVoipJson.addProperty("location", permissions.getLocation().toString());
            pushVoipJson.addProperty("camera", permissions.getCamera().toString());
            pushVoipJson.addProperty("storage", permissions.getStorage().toString());
            pushVoipJson.addProperty("batteryOptimization", permissions.getBatteryOptimization().toString());
            pushVoipJson.addProperty("phoneState", permissions.getPhoneState().toString());
        } catch (JsonIOException e) {
            e.printStackTrace();
        }

        // Passes the context field, so the same context serves both the argument and the field
        // reads.
        LoginMetaData loginMetaData = collectLoginMetaData(context);

        try {
            registerJson.addProperty("uuid", loginMetaData.getImei());
            registerJson.addProperty("deviceType", "android");
            registerJson.addProperty("deviceModel", loginMetaData.getDeviceModel());
            registerJson.addProperty("osVersion", loginMetaData.getOsVersion());
            registerJson.addProperty("appVersion", loginMetaData.getAppVersion());
            registerJson.addProperty("notificationToken", pushToken);
            registerJson.addProperty("voipToken", "");
            registerJson.add("permissions", pushVoipJson);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }

        return registerJson;
    }

    /**
     * The Android ID is preferred, and getImei's file-based ID is used only when that ID is null
     * or empty. Package info is looked up twice, once for versionCode and once for versionName. If
     * the lookup fails or throws at runtime, clientVersion stays 0 and appVersion stays empty.
     */
    public LoginMetaData collectLoginMetaData(Context context) {

        String imei = getAndroidId();

        if (TextUtils.isEmpty(imei)) { // if static id is empty get random in file
            imei = getImei(context);
        }

        String imsi = getImsi();
        String deviceModel = getDeviceModel();
        String osVersion = Build.VERSION.RELEASE;

        int clientVersion = 0;
        String appVersion = "";

        try {
            clientVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
            appVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            e.printStackTrace();
        }

        String appId = this.context.getApplicationInfo().packageName;

        LoginMetaData loginMetaData = new LoginMetaData();
        loginMetaData.setImei(imei);
        loginMetaData.setImsi(imsi);
        loginMetaData.setDeviceModel(deviceModel);
        loginMetaData.setOsVersion(osVersion);
        loginMetaData.setDeviceType("android");
        loginMetaData.setClientVersion(clientVersion);
        loginMetaData.setAppId(appId);
        loginMetaData.setAppVersion(appVersion);
        return loginMetaData;
    }


    /**
     * Returns the second dot-separated segment, decoded, so for "h.p.s" it returns the decoded
     * "p". If UTF-8 decoding fails, the raw input is returned. A token with no dot makes split[1]
     * throw, and that exception reaches the caller, as does any Base64 decoding error.
     */
    public String decodeJwtPayload(String jwt) throws Exception {
        String data = jwt;
        try {
            String[] split = jwt.split("\\.");
            data = decodeBase64(split[1]);
        } catch (UnsupportedEncodingException e) {

        }

        return data;
    }
}
