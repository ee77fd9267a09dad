/*
 * Keeps a cached snapshot of device state (battery, Bluetooth, Wi-Fi, mobile data, network type,
 * signal level and operator name) and combines it with the account, the current XMPP presence and
 * location into a PelbeRenPresence that it hands to the XMPP service. init takes the first
 * snapshot and registers for event-bus events. Each handler updates its cached field and, when the
 * value really changed, calls publishPresence. Publishing proceeds only while active and with a
 * user id, waits for an asynchronous GPS status, then builds the presence. Each build reschedules
 * a timed refresh, so presence is republished periodically while active.
 */
package app.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.pelberen.sdk.R;
import com.pelberen.sdk.models.BluetoothStatus;
import com.pelberen.sdk.models.ConnectionType;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.models.WifiStatus;
import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.location.UserLocationMethod;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PresenceStatus;
import com.pelberen.sdk.models.presence.TagItem;
import com.pelberen.sdk.models.presence.PelbeRenPresence;
import com.pelberen.sdk.models.userProfile.CellularStatus;
import com.pelberen.sdk.services.xmpp.PresenceChange;
import com.pelberen.sdk.services.xmpp.Show;
import com.pelberen.sdk.services.xmpp.XmppService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.bluetooth.BluetoothManager;
import app.events.BluetoothStateEvent;
import app.core.PermissionChecker;
import app.core.SettingsStore;
import deviceevents.BatteryLevelEvent;
import app.connectivity.ConnectivityEvent;
import app.location2.LocationService;
import app.session.AccountHolder;
import app.session.LocationHolder;
import app.session.LocationSettingEvent;
import app.util.EventBusManager;
import app.util.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PresenceServiceBase {
    private static final Logger LOGGER = LoggerFactory.getLogger("PelbeRenPresenceService");
    TelephonyManager telephonyManager;
    WifiManager wifiManager;
    ConnectivityManager connectivityManager;
    Context context;
    /**
     * The gate for every publish. It stays false until start() and returns to false on stop().
     */
    private boolean active;
    private boolean xmppConnected;
    /**
     * Comes from the account settings via the AccountHolder event. Until such an event arrives it
     * stays false, which blocks getLocationIfAllowed and the accuracy-based branch of
     * shouldUseLocation.
     */
    private boolean locationEnabled;

    LocationService locationService;
    BluetoothManager bluetoothService;
    XmppService xmppService;
    SettingsStore userSession;
    PermissionChecker permissionChecker;

    private boolean mobileEnabled;
    private boolean wifiEnabled;
    private boolean bluetoothOn;
    private NetworkType networkType;
    private ConnectionType connectionType;
    /**
     * Stays 0 until the first BatteryLevelEvent. A value of -1 is treated as unknown and never
     * produces the lowBattery tag.
     */
    private int batteryLevel = 0;
    private Connectivity connectivity = Connectivity.Unknown;
    /**
     * A value of -1 skips the low-signal tag. getSignalLevel itself falls back to 0, which does
     * count as low signal.
     */
    private int signalLevel = 0;
    private String networkName = "";

    /**
     * The default payload sent with each presence. It changes only through setApplicationData with
     * clear true, or becomes "" when that method gets null.
     */
    private String applicationData = null;
    /**
     * The last presence seen by the PresenceChange handler, used only to ignore repeated events.
     */
    private Presence presence;
    /**
     * The presence most recently handed to xmppService. createPresence reuses its GPS status.
     */
    private PelbeRenPresence lastPresence;
    /**
     * Battery changes publish only on reaching one of these exact values. For example 26 to 25
     * publishes, while 25 to 24 only updates the cached level.
     */
    private final List<Integer> batteryLevels = new ArrayList<>(Arrays.asList(1, 5, 10, 25, 50, 75, 100));
    /**
     * 5 minutes, which is 300000 ms, between timed republishes.
     */
    long refreshDelay = TimeUnit.MINUTES.toMillis(5);
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * refreshTask runs on that thread.
     */
    Handler handler = new Handler();
    private Runnable refreshTask = () -> refresh();
    /**
     * Battery at or below 20 gets the lowBattery tag, and signal level at or below 1 gets the
     * lowSignal tag.
     */
    public final int lowBatteryThreshold = 20;
    public final int lowSignalThreshold = 1;

    /**
     * tempApplicationData replaces the stored payload for this one publish without being saved.
     * oneTime is passed straight through to schedulePelbeRenPresence.
     */
    private void publishPresence(String tempApplicationData, boolean oneTime) {
        if (!active) {
            return;
        }
        if (userSession == null || userSession.getAccountSettings() == null ||
                TextUtils.isEmpty(userSession.getAccountSettings().getUserId())) {
            com.pelberen.sdk.common.logging.Logger.info(LOGGER, "publishPelbeRenPresence() - aborting presence publish, no user id");
            return;
        }

        // GPS status is fetched asynchronously, so the presence is built in the callback from the
        // task's result rather than on this call's stack.
        locationService.requestGpsStatus(task -> buildAndSendPresence(tempApplicationData, oneTime, task));
    }

    private void buildAndSendPresence(String tempApplicationData, boolean oneTime, Task task) {
        // Rescheduling first means any publish, whether event-driven or timed, pushes the next
        // timed refresh a full refreshDelay away.
        scheduleRefresh();

        ExtendLocation location = getLocationIfAllowed();

        // The published location, when allowed and present, wins over the last raw location.
        // Otherwise location keeps the getLocationIfAllowed result, which may be null.
        if (shouldUseLocation() && locationService.getPublishedLocation() != null) {
            location = locationService.getPublishedLocation();
        }

        PelbeRenPresence pelbeRenPresence = new PelbeRenPresence();
        // The timestamp is in whole seconds, not milliseconds.
        pelbeRenPresence.setTimestamp(System.currentTimeMillis() / 1000);
        pelbeRenPresence.setOrgId(userSession.getAccountSettings().getOrgId());
        pelbeRenPresence.setUserId(userSession.getAccountSettings().getUserId());
        pelbeRenPresence.setDisplayName(userSession.getAccountSettings().getDisplayName());
        pelbeRenPresence.setBatteryLevel(batteryLevel);
        pelbeRenPresence.setBluetoothStatus(getBluetoothStatus());
        pelbeRenPresence.setGpsStatus((GpsStatus)task.getResult());
        pelbeRenPresence.setNetworkType(networkType);
        pelbeRenPresence.setWifiStatus(getWifiStatus());
        pelbeRenPresence.setCellularStatus(getCellularStatus());
        pelbeRenPresence.setSignalLevel(signalLevel);
        pelbeRenPresence.setNetworkName(networkName);
        // Temporary data is not stored, so the next publish goes back to applicationData.
        if (tempApplicationData != null) {
            pelbeRenPresence.setApplicationData(tempApplicationData);
        } else
            pelbeRenPresence.setApplicationData(applicationData);

        // Availability mirrors the XMPP presence type only while that presence reports connected,
        // and is unavailable otherwise.
        Show show;
        if (getCurrentPresence() != null && getCurrentPresence().isConnected())
            show = Show.fromPresenceType(getCurrentPresence().getPresenceType());
        else
            show = Show.unavailable;

        pelbeRenPresence.setAvailability(show);
        pelbeRenPresence.setLocation(location);
        TagItem lowBatteryTag = null;
        TagItem lowSignalTag = null;
        TagItem noSignalTag = null;
        List<TagItem> tagItemList = new ArrayList<>();

        // Existing lowBattery, lowSignal and noSignal statuses are held aside instead of copied.
        // They come back below only if their condition still holds, keeping their original start
        // time. All other statuses pass through unchanged.
        if (getCurrentPresence() != null) for (PresenceStatus status : getCurrentPresence().getPresenceStatuses()) {
            if (status.getName().equals(PresenceStatus.lowBattery.getName())) {
                lowBatteryTag = new TagItem(status.getName(), 1, status.getStartTime());
                continue;
            } else if (status.getName().equals(PresenceStatus.lowSignal.getName())) {
                lowSignalTag = new TagItem(status.getName(), 1, status.getStartTime());
                continue;
            } else if (status.getName().equals(PresenceStatus.noSignal.getName())) {
                noSignalTag = new TagItem(status.getName(), 1, status.getStartTime());
                continue;
            }
            tagItemList.add(new TagItem(status.getName(), status.getStartTime(), 1, status.getDuration(), status.getRefID(), status.getDescription()));
        }

        // For example, battery 15 with an existing lowBattery status keeps that status's start
        // time. Battery 15 without one starts a new tag now. Battery 30 drops the tag.
        if (batteryLevel != -1 && batteryLevel <= lowBatteryThreshold) {
            if (lowBatteryTag != null) {
                tagItemList.add(lowBatteryTag);
            } else {
                PresenceStatus lowBattery = new PresenceStatus(PresenceStatus.lowBattery.getName(), System.currentTimeMillis() / 1000);
                tagItemList.add(new TagItem(lowBattery.getName(), 1, lowBattery.getStartTime()));
            }
        }


        // The same rule for signal: levels 0 and 1 carry the lowSignal tag, reusing an existing
        // start time when there is one.
        if (signalLevel != -1 && signalLevel <= lowSignalThreshold) {
            if (lowSignalTag != null) {
                tagItemList.add(lowSignalTag);
            } else {
                PresenceStatus lowSignalObject = new PresenceStatus(PresenceStatus.lowSignal.getName(), System.currentTimeMillis() / 1000);
                tagItemList.add(new TagItem(lowSignalObject.getName(), 1, lowSignalObject.getStartTime()));
            }
        }
        // The noSignal tag follows the GPS status just fetched, not the cellular signal level.
        if(task.getResult() == GpsStatus.noSignal){
            if (noSignalTag != null) {
                tagItemList.add(noSignalTag);
            } else {
                PresenceStatus noSignalObject = new PresenceStatus(PresenceStatus.noSignal.getName(), System.currentTimeMillis() / 1000);
                tagItemList.add(new TagItem(noSignalObject.getName(), 1, noSignalObject.getStartTime()));
            }
        }

        pelbeRenPresence.setTags(tagItemList);
        xmppService.schedulePelbeRenPresence(pelbeRenPresence, oneTime);
        // Only presences built here are remembered. createPresence does not update this field.
        lastPresence = pelbeRenPresence;
    }

    /**
     * Returns Off when mobile data is disabled. It returns On when Wi-Fi is enabled and the
     * network type is Wi-Fi, and Connected for any other non-none network type. It returns null
     * otherwise, for example with mobile data on, Wi-Fi disabled and network type WIFI or NONE.
     */
    private CellularStatus getCellularStatus() {
        if (!mobileEnabled) {
            return CellularStatus.Off;
        }
        if (wifiEnabled && networkType == NetworkType.NETWORK_TYPE_WIFI) {
            return CellularStatus.On;
        }
        if (networkType != NetworkType.NETWORK_TYPE_WIFI &&
                networkType != NetworkType.NETWORK_TYPE_NONE) {
            return CellularStatus.Connected;
        }

        return null;
    }

    /**
     * No active network gives None, mobile gives Mobile and Wi-Fi gives Wifi. Any other active
     * type, such as ethernet, stays Unknown.
     */
    private ConnectionType getConnectionType() {
        android.net.NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        ConnectionType type = ConnectionType.Unknown;
        if (netInfo == null) {
            type = ConnectionType.None;
        } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = ConnectionType.Mobile;
        } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            type = ConnectionType.Wifi;
        }
        return type;
    }

    /**
     * Calls the hidden getMobileDataEnabled method by reflection on the runtime
     * ConnectivityManager class. A null manager or any exception leaves the result false.
     */
    private boolean isMobileDataEnabled() {
        boolean mobileDataEnabled = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                Class<?> cmClass = Class.forName(cm.getClass().getName());
                Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true); // Make the method callable
                // get the setting for "mobile data"
                mobileDataEnabled = (Boolean) method.invoke(cm);
            } catch (Exception e) {
                // Private API not accessible; treat mobile data as disabled
            }
        }
        return mobileDataEnabled;
    }

    private boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    private Presence getCurrentPresence() {
        return xmppService.getCurrentPresence();
    }

    /**
     * Formats the operator name followed by the country ISO in parentheses. Only when both are
     * empty does it return "". If one is empty the other still appears, for example "Name ()".
     */
    private String getNetworkName() {
        if (TextUtils.isEmpty(telephonyManager.getNetworkOperatorName()) && TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
            return "";
        }
        return String.format("%s (%s)", telephonyManager.getNetworkOperatorName(), telephonyManager.getNetworkCountryIso());
    }

    /**
     * Reads the cached wifiEnabled and connectionType through getWifiStatus, so callers must
     * update those fields first. With Wi-Fi connected it uses the Wi-Fi level. On API 28+ it uses
     * the telephony signal level, and on older versions the level of the first registered GSM,
     * WCDMA, LTE or CDMA cell. Every other case returns 0.
     */
    private int getSignalLevel() {
        if (getWifiStatus() == WifiStatus.Connected) {
            return getWifiSignalLevel();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            if (telephonyManager.getSignalStrength() != null) {
                return telephonyManager.getSignalStrength().getLevel();
            }
        } else {
            // getAllCellInfo needs location permission on these versions, so without coarse
            // location the level falls back to 0.
            if (context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                return 0;
            }
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList != null) {
                for (int i = 0; i < cellInfoList.size(); i++) {
                    if (cellInfoList.get(i).isRegistered()) {
                        if (cellInfoList.get(i) instanceof CellInfoWcdma) {
                            CellInfoWcdma wcdma = (CellInfoWcdma) cellInfoList.get(i);
                            return wcdma.getCellSignalStrength().getLevel();
                        } else if (cellInfoList.get(i) instanceof CellInfoGsm) {
                            CellInfoGsm gsm = (CellInfoGsm) cellInfoList.get(i);
                            return gsm.getCellSignalStrength().getLevel();
                        } else if (cellInfoList.get(i) instanceof CellInfoLte) {
                            CellInfoLte lte = (CellInfoLte) cellInfoList.get(i);
                            return lte.getCellSignalStrength().getLevel();
                        } else if (cellInfoList.get(i) instanceof CellInfoCdma) {
                            CellInfoCdma cdma = (CellInfoCdma) cellInfoList.get(i);
                            return cdma.getCellSignalStrength().getLevel();
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Built from cached fields only: Off when Wi-Fi is disabled, Connected when the cached
     * connection type is Wifi, and On otherwise.
     */
    private WifiStatus getWifiStatus() {
        if (!wifiEnabled) {
            return WifiStatus.Off;
        }
        if (connectionType == ConnectionType.Wifi) {
            return WifiStatus.Connected;
        }
        return WifiStatus.On;
    }

    /**
     * Converts the current RSSI to a bar level. Before API 30 the static method maps it onto 5
     * levels (0 to 4), while API 30+ uses the system-defined level count. Without connection info
     * it returns 0.
     */
    private int getWifiSignalLevel() {
        if (wifiManager.getConnectionInfo() != null) {
            int level = wifiManager.getConnectionInfo().getRssi();

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return wifiManager.calculateSignalLevel(level);
            } else
                return WifiManager.calculateSignalLevel(level, 5);
        }
        return 0;
    }

    private BluetoothStatus getBluetoothStatus() {
        if (!bluetoothOn)
            return BluetoothStatus.Off;
        else if (bluetoothService.isHeadsetConnected())
            return BluetoothStatus.Connected;
        else
            return BluetoothStatus.On;
    }

    /**
     * Removing the pending callback first keeps at most one refresh queued.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, refreshDelay);
    }

    private void refresh() {
        publishPresence(null, false);
    }

    /**
     * A refresh already queued still runs, but publishPresence then returns before rescheduling,
     * so the timed cycle ends.
     */
    public void stop() {
        active = false;
    }

    /**
     * Registers for events, then snapshots state. connectionType and wifiEnabled must be read
     * before networkType and signalLevel, because both of those go through getWifiStatus, which
     * reads the cached values.
     */
    protected void init() {
        EventBusManager.registerTypes(this, EventBusType.GENERAL,EventBusType.XMPP);

        connectionType = getConnectionType();

        wifiEnabled = isWifiEnabled();

        mobileEnabled = isMobileDataEnabled();

        bluetoothOn = bluetoothService.isBluetoothEnabled();

        networkType = getNetworkType();

        signalLevel = getSignalLevel();

        networkName = getNetworkName();
        presence = getCurrentPresence();


    }

    /**
     * Returns the published location only when shouldUseLocation allows it, and null otherwise.
     */
    public ExtendLocation getLocation() {
        if (shouldUseLocation()) {
            return locationService.getPublishedLocation();
        }
        return null;
    }

    public PresenceServiceBase() {
    }

    /**
     * A connected Wi-Fi status (from cached fields) forces NETWORK_TYPE_WIFI. Otherwise the active
     * network info is mapped by NetworkUtils.
     */
    public NetworkType getNetworkType() {
        if (getWifiStatus() == WifiStatus.Connected) {
            return NetworkType.NETWORK_TYPE_WIFI;
        }
        return NetworkUtils.toNetworkType(connectivityManager.getActiveNetworkInfo());
    }

    /**
     * Builds a presence from cached state without requesting GPS, sending anything or adding tags.
     * Availability is always unavailable, location is null, and GPS status comes from the last
     * built presence or is Unknown. It requires non-null account settings.
     */
    public PelbeRenPresence createPresence() {
        PelbeRenPresence pelbeRenPresence = new PelbeRenPresence();
        pelbeRenPresence.setTimestamp(System.currentTimeMillis() / 1000);
        pelbeRenPresence.setOrgId(userSession.getAccountSettings().getOrgId());
        pelbeRenPresence.setUserId(userSession.getAccountSettings().getUserId());
        pelbeRenPresence.setDisplayName(userSession.getAccountSettings().getDisplayName());
        pelbeRenPresence.setBatteryLevel(batteryLevel);
        pelbeRenPresence.setBluetoothStatus(getBluetoothStatus());
        pelbeRenPresence.setGpsStatus((lastPresence!=null) ? lastPresence.getGpsStatus(): GpsStatus.Unknown);
        pelbeRenPresence.setNetworkType(networkType);
        pelbeRenPresence.setWifiStatus(getWifiStatus());
        pelbeRenPresence.setCellularStatus(getCellularStatus());
        pelbeRenPresence.setSignalLevel(signalLevel);
        pelbeRenPresence.setNetworkName(networkName);
        pelbeRenPresence.setApplicationData(applicationData);
        pelbeRenPresence.setAvailability(Show.unavailable);
        pelbeRenPresence.setLocation(null);

        return pelbeRenPresence;
    }

    /**
     * Publishes only when the enabled state actually changes, so a repeated event with the same
     * value is ignored.
     */
    @Subscribe
    public void onEvent(BluetoothStateEvent event) {
        if (bluetoothOn == event.isEnabled())
            return;

        bluetoothOn = event.isEnabled();
        publishPresence(null, false);
    }

    /**
     * Returns the last location only when all of these hold: fine location permission,
     * use-location setting on, method not OFF, Limited only while limited location is active, and
     * the account allows location.
     */
    public ExtendLocation getLocationIfAllowed() {
        if (permissionChecker.hasFineLocationPermission()
                && userSession.getSettingsModel().isUseLocation()
                && userSession.getSettingsModel().getUserLocationMethod() != UserLocationMethod.OFF
                && (userSession.getSettingsModel().getUserLocationMethod() != UserLocationMethod.Limited || locationService.limitedLocationActive) &&
                locationEnabled) {
            return locationService.getLastLocation();
        } else {
            return null;
        }
    }

    public void start() {
        active = true;
    }


    /**
     * Both branches require the use-location setting and location or background permission. High
     * accuracy, or Limited while active, applies when the presence is not away and the account
     * allows location. Emergency, lone worker or working at risk presences qualify regardless of
     * method or the account flag.
     */
    public boolean shouldUseLocation() {
        if (userSession.getSettingsModel().isUseLocation()
                && permissionChecker != null
                && permissionChecker.hasLocationOrBackgroundPermission()) {
            if (((userSession.getSettingsModel().getUserLocationMethod() == UserLocationMethod.HighAccuracy) ||
                    (userSession.getSettingsModel().getUserLocationMethod() == UserLocationMethod.Limited && locationService.limitedLocationActive)
            ) && (getCurrentPresence() == null || !getCurrentPresence().isAway()) && locationEnabled) {
                return true;
            } else if (getCurrentPresence() != null && (getCurrentPresence().isEmergency() || getCurrentPresence().isLoneWorker() ||
                    getCurrentPresence().isWorkingAtRisk())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A coordinate exactly 0 in either latitude or longitude makes this return false, as does a
     * null location.
     */
    public boolean hasValidCoordinates(ExtendLocation location) {
        if (location != null && location.getLongitude() != 0 &&
                location.getLatitude() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Null clears the stored payload to "" without publishing. More than 2048 bytes in the
     * platform default charset throws with a localized message. clear false publishes newData once
     * without storing it, and clear true stores it without publishing.
     */
    public void setApplicationData(String newData, boolean clear) throws Exception {
        if (newData == null) {
            this.applicationData = "";
            return;
        }
        if (newData.getBytes().length > 2048) {
            throw new Exception(context.getString(R.string.application_data_size_excaption));
        }
        if(!clear) {
            publishPresence(newData, false);
        }
        else
            this.applicationData = newData;
    }
    /**
     * Publishes on every call except when the previous value was Unknown, which is the initial
     * value, so the first call only records the value.
     */
    public void setConnectivity(Connectivity connectivity) {
        Connectivity tempConnectivity = this.connectivity;
        this.connectivity = connectivity;
        if (tempConnectivity != Connectivity.Unknown) {
            publishPresence(null, false);
        }
    }

    /**
     * Updates only the location permission flag and does not publish. Events without account
     * settings are ignored.
     */
    @Subscribe
    public void onEvent(AccountHolder accountHolder) {
        if (accountHolder.getAccount() == null || accountHolder.getAccount().getAccountSettings() == null) {
            return;
        }

        locationEnabled = accountHolder.getAccount().getAccountSettings().isLocation();
    }

    /**
     * Any location update triggers a full republish.
     */
    @Subscribe
    public void onEvent(LocationHolder locationHolder) {
        publishPresence(null, false);
    }

    /**
     * Ignored when the old and new values are equal. Otherwise the new value is stored and
     * presence is republished.
     */
    @Subscribe
    public void onEvent(LocationSettingEvent wbPresenceConnectivityChanged) {
        if (wbPresenceConnectivityChanged.getOldValue() == wbPresenceConnectivityChanged.getNewValue()) {
            return;
        }
        xmppConnected = wbPresenceConnectivityChanged.getNewValue();
        publishPresence(null, false);
    }


    /**
     * Sticky, so the latest battery level is delivered on registration. Equal levels are ignored,
     * and other changes publish only at the listed thresholds.
     */
    @Subscribe(sticky = true)
    public void onEvent(BatteryLevelEvent batteryLevelEvent) {
        if (batteryLevel == batteryLevelEvent.level) {
            return;
        }
        batteryLevel = batteryLevelEvent.level;
        if (batteryLevels.contains(batteryLevel)) {
            publishPresence(null, false);
        }
    }

    /**
     * Ignored when network type, connection type, Wi-Fi and mobile flags all match. signalLevel is
     * recomputed after the fields are stored, because getSignalLevel reads them.
     */
    @Subscribe(sticky = true)
    public void onEvent(ConnectivityEvent connectivityEvent) {
        if (networkType == connectivityEvent.connectionData.getNetworkType() &&
                connectionType == connectivityEvent.connectionData.getConnectionType() &&
                wifiEnabled == connectivityEvent.connectionData.getIsWifiEnabled() &&
                mobileEnabled == connectivityEvent.connectionData.isMobileEnabled()) {
            return;
        }

        networkType = connectivityEvent.connectionData.getNetworkType();
        networkName = getNetworkName();
        connectionType = connectivityEvent.connectionData.getConnectionType();
        wifiEnabled = connectivityEvent.connectionData.getIsWifiEnabled();
        mobileEnabled = connectivityEvent.connectionData.isMobileEnabled();
        signalLevel = getSignalLevel();
        publishPresence(null, false);
    }

    /**
     * Compares by reference. On a change it stores a fresh Presence copying the event's old type
     * and statuses, then republishes. The build itself reads xmppService's current presence, not
     * this field.
     */
    @Subscribe
    public void onEvent(PresenceChange presenceChange) {
        if (presence == presenceChange.oldPresence) {
            return;
        }
        presence = new Presence();
        presence.setPresenceType(presenceChange.oldPresence.getPresenceType());
        presence.setPresenceStatuses(presenceChange.oldPresence.getPresenceStatuses());
        publishPresence(null, false);
    }


}
