/*
 * Acts as the single entry point that ties together the session, audio, presence, chat, location
 * and device services and relays their bus events to one Listener. getInstance() builds the
 * singleton and collects each service's instance. initialize() stores the settings and listener,
 * registers this object through EventBusManager.registerAll, starts the services, registers system
 * broadcast receivers and restores the audio route. logout(), forceLogoutAfterUpgrade() and stop()
 * tear that down again. A non-null context marks the initialized state. The @Subscribe handlers
 * mostly forward to the Listener; some also drive connectivity tracking, audio routing, presence
 * changes and SOS double-press detection through shared fields such as connectivity,
 * registerState, account and offlineMode.
 */
package sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.bluetooth.BluetoothManager;
import app.bluetooth.BluetoothManagerSingleton;
import app.calllog.AppCallLogService;
import app.core.AndroidSoundManager;
import app.core.AppApiClient;
import app.core.AppPermissionChecker;
import app.core.AppSettingsStore;
import app.location2.LocationServiceImpl;
import app.location2.PrivateMapsService;
import app.lock.LockToken;
import app.login.AppDeviceMetaProvider;
import app.login.NetKeeperControllerImpl;
import app.login.PresenceService;
import app.login.UserSettingsSyncManagerImpl;
import app.login.VersionCheckerImpl;
import app.mapentity.MapEntityServiceImpl;
import app.network2.HttpSdkManager;
import app.sip.SipServiceImpl;
import com.pelberen.sdk.common.logging.AndroidLoggerInitializer;
import com.pelberen.sdk.services.chatService.ChatServiceImpl;
import com.pelberen.sdk.services.contactsService.ContactsServiceImpl;
import com.pelberen.sdk.services.eventCollecting.EventCollectingServiceImpl;
import com.pelberen.sdk.services.sensorService.SensorServiceImpl;
import com.pelberen.sdk.services.timeFrameService.TimeFrameServiceImpl;
import com.pelberen.sdk.services.xmpp.XmppServiceImpl;
import app.calllog.CallLogService;
import app.call.VoipService;
import app.core.NetworkHolder;
import app.core.PermissionChecker;
import app.core.SettingsStore;
import app.core.SoundEvents;
import app.core.SoundManager;
import app.location2.LocationProvidersReceiver;
import app.location2.LocationService;
import app.location2.MapsService;
import app.location2.ScreenStateReceiver;
import app.login.DeviceMetaProvider;
import app.login.LoginService;
import app.login.NetKeeperController;
import app.login.NetworkMonitor;
import app.login.PresenceServiceBase;
import app.login.UserSettingsSyncManager;
import app.login.VersionChecker;
import app.mapentity.MapEntityService;
import app.network2.ApiResponse;
import app.receivers.AirplaneModeReceiver;
import app.receivers.AutoLogoutTimer;
import app.receivers.BatteryLevelReceiver;
import app.receivers.ConnectivityReceiver;
import app.receivers.PhoneStateReceiver;
import app.receivers.PowerDisconnectedReceiver;
import app.receivers.WiredHeadsetReceiver;
import app.session.AccountHolder;
import app.session.ConnectionDataHolder;
import app.session.FlagHolder;
import app.session.LocationHolder;
import app.session.LocationSettingEvent;
import app.session.VersionStatusHolder;
import app.session.SettingsRefreshedEvent;
import app.session.SettingsSyncHolder;
import app.sip.SipService;
import app.util.EventBusManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.pelberen.sdk.R;
import com.pelberen.sdk.common.logging.Logger;
import com.pelberen.sdk.common.logging.SendLogsHelper;
import com.pelberen.sdk.http.RetrofitManager;
import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.LoginState;
import com.pelberen.sdk.models.LoginType;
import com.pelberen.sdk.models.OrganizationProfile;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.eventCollecting.EventCollectorData;
import com.pelberen.sdk.models.eventCollecting.EventCollectorReason;
import com.pelberen.sdk.models.eventCollecting.EventCollectorType;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PresenceStatus;
import com.pelberen.sdk.models.presence.PresenceType;
import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;
import com.pelberen.sdk.models.sip.RegisterState;
import com.pelberen.sdk.models.userProfile.Account;
import com.pelberen.sdk.receivers.ExternalButtonsReceiver;
import com.pelberen.sdk.receivers.events.ExternalChannelChangedEvent;
import com.pelberen.sdk.receivers.events.ExternalSoundControlEvent;
import com.pelberen.sdk.services.chatService.ChatService;
import com.pelberen.sdk.services.chatService.SqlCipherHelper;
import com.pelberen.sdk.services.contactsService.ContactsService;
import com.pelberen.sdk.services.eventCollecting.EventCollectingService;
import com.pelberen.sdk.services.sensorService.SensorService;
import com.pelberen.sdk.services.timeFrameService.TimeFrameService;
import com.pelberen.sdk.services.xmpp.PresenceChange;
import com.pelberen.sdk.services.xmpp.XmppMarker;
import com.pelberen.sdk.services.xmpp.XmppService;

import app.presence.ContactBatch;
import app.presence.ContactRoster;
import app.presence.ContactLists;
import sdk.InteractAlertDialogDataEvent;
import sdk.InteractFormEvent;
import sdk.OpenContactEvent;
import app.presence.GroupCount;
import app.presence.GroupHolder;
import app.presence.GroupPresenceList;
import app.presence.IdSet;
import contactevents.OpenMapEvent;
import app.presence.PresenceSnapshot;
import app.presence.SosEvent;

import app.eventcollector.EventCollectorMessage;

import calllogevents.CallLogsChangedEvent;
import calllogevents.HomeCallLogsChangedEvent;

import chatevents.ChatConversationsChangedEvent;
import chatevents.ChatMessageStateChangedEvent;
import chatevents.ChatMessagesLoadedEvent;
import chatevents.ChatStateChangeEvent;
import chatevents.IncomingChatMessagesEvent;
import chatevents.ReceiptReceivedEvent;
import chatevents.XmppAttachedFileStatusEvent;

import app.events.AccountChangedEvent;
import audioevents.AudioSourceChangedEvent;
import app.events.DeviceConnectionEvent;

import sensorevents.SensorAddedEvent;
import sensorevents.SensorDeletedEvent;

import sipevents.AutoLogoutEvent;
import sipevents.ConnectionStateEvent;
import sipevents.ContactPttStateEvent;
import sipevents.OrientationEvent;
import sipevents.RegisterStateEvent;
import sipevents.RtcpStatsEvent;

import voipevents.ActivePttChangedEvent;
import voipevents.ContactTransmissionChangedEvent;
import voipevents.EmergencyCallStateEvent;
import voipevents.InCommunicationEvent;
import voipevents.PttLimitedSoonEvent;
import voipevents.SessionEndEvent;

import deviceevents.AirplaneModeEvent;
import deviceevents.BatteryLevelEvent;
import deviceevents.CallStateEvent;
import deviceevents.HeadsetPlugEvent;
import deviceevents.PowerDisconnectedEvent;
import ptt.PttEvent;
import deviceevents.SD7SettingsEvent;

import xmppevents.ConnectionDeactivatedEvent;
import xmppevents.LocationsEvent;
import xmppevents.OrganizationProfileEvent;
import xmppevents.PresenceUpdateEvent;
import xmppevents.PttTagEvent;
import xmppevents.RefreshScheduleEvent;
import xmppevents.SensorUpdatedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PelbeRenSdk {

    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger("PelbeRenSdk");
    /**
     * Set by initialize() and cleared by logout() and forceLogoutAfterUpgrade(). While it is
     * non-null, initialize() returns early and logout() proceeds. Receiver registration and the
     * auto-logout timer both use it.
     */
    private Context context;
    /**
     * True between setOfflineMode() and the next setPresenceType() call. While it is true, SIP is
     * stopped and XMPP is disconnected, and setPresenceType() reconnects instead of only changing
     * the presence type.
     */
    private boolean offlineMode;
    /**
     * Receivers registered by registerSystemReceivers(), kept so unregisterReceivers() can undo
     * each one. Null until the first registration.
     */
    private List<BroadcastReceiver> receivers;
    /**
     * Main-looper handler created in initialize(). The connectivity report and the token-refresh
     * delay are posted on it, so both paths need initialize() to have run.
     */
    private Handler handler;
    /**
     * Shared between onEvent(SosEvent) and the delayed message it posts. It is set true when a
     * second press arrives inside the 700 ms window, so the pending single-press report is
     * dropped.
     */
    private boolean emergencyHandled = false;
    /**
     * Copied from the account settings after the capabilities are applied. While it is false, SOS
     * and open-map events are ignored.
     */
    private boolean sosEnabled;
    /**
     * Time in ms of the previous SOS press. It starts at 0, so the first press always lands far
     * outside the 700 ms window.
     */
    private long lastEmergencyTime;
    private Listener listener;
    /**
     * Written only by the AirplaneModeEvent handler.
     */
    private boolean inAirplaneMode;

    ////////////////////////////////////////////////////////////     XMPP and SIP connectivity
    private RegisterState registerState = RegisterState.Registered;
    /**
     * Last computed connectivity, starting as Connecting_Voice. updateConnectivityState() compares
     * it with a fresh getConnectivity() so that only changes are reported.
     */
    private Connectivity connectivity = Connectivity.Connecting_Voice;
    /**
     * Prevents a second token refresh from being posted while one is pending.
     * finishRefreshSchedule() resets it.
     */
    private boolean refreshScheduled;

    /**
     * Kept as one Runnable so handler.removeCallbacks() can cancel a pending report before a newer
     * one is posted.
     */
    private Runnable connectivityTask = this::updateConnectivity;
    /**
     * Taken from AccountHolder events and null until the first one arrives.
     * applyAccountCapabilities() and toggleHeadphonesButton() need it loaded.
     */
    private Account account = null;
    /**
     * Created once, on the first RefreshScheduleEvent, and reused for every later post.
     */
    private Runnable deferredTask = null;
    /**
     * The service references below are filled once in initServices() and handed out to callers
     * through the getters.
     */
    TelephonyManager telephonyManager;
    PermissionChecker permissionsManager;
    SoundManager audioRouter;
    BluetoothManager bluetoothManager;
    NetKeeperController connectivityHelper;

    LoginService loginService;
    DeviceMetaProvider loginServiceUtils;
    RetrofitManager retrofitManager;
    SettingsStore settingsProvider;
    LocationService locationService;
    MapsService mapsService;
    CallLogService activityService;
    MapEntityService mapEntityService;
    UserSettingsSyncManager sessionService;
    SipService sipService;
    VoipService voipService;
    ContactsService contactsService;
    ChatService chatService;
    VersionChecker applicationVersionsService;
    XmppService xmppService;
    PresenceServiceBase widePresenceManager;
    NetworkHolder placesManager;
    EventCollectingService eventCollectingService;
    SensorService sensorService;
    TimeFrameService timeFrameService;
    SendLogsHelper sendLogsHelper;

    private static PelbeRenSdk instance;

    /**
     * The one SDK instance, filled from the services' own singletons on the first call. It is
     * stored before its services are built, because several of them ask for it while they are.
     * initialize() starts it.
     */
    public static PelbeRenSdk getInstance(Context context) {
        // The current LockToken is swapped out for null while the instance and its services are
        // built, and the previous token is put back afterwards. Only the application context is
        // passed on, so no service holds on to a shorter-lived context such as an activity.
        if (instance == null) {
            LockToken previous = LockToken.swap(null);
            instance = new PelbeRenSdk();
            instance.initServices(context.getApplicationContext());
            LockToken.swap(previous);
        }
        return instance;
    }

    /**
     * Only looks up each collaborator; nothing is started here, since starting happens in
     * initialize(). sessionService is obtained through create() with a null second argument rather
     * than through getInstance().
     */
    private void initServices(Context appContext) {
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        settingsProvider = AppSettingsStore.getInstance(appContext);
        permissionsManager = AppPermissionChecker.getInstance(appContext);
        audioRouter = AndroidSoundManager.getInstance(appContext);
        bluetoothManager = BluetoothManagerSingleton.getInstance(appContext);
        connectivityHelper = NetKeeperControllerImpl.getInstance(appContext);
        retrofitManager = HttpSdkManager.getInstance(appContext);
        loginService = app.login.AppServices.getInstance(appContext);
        loginServiceUtils = AppDeviceMetaProvider.getInstance(appContext);
        locationService = LocationServiceImpl.getInstance(appContext);
        mapsService = PrivateMapsService.getInstance(appContext);
        activityService = AppCallLogService.getInstance(appContext);
        mapEntityService = MapEntityServiceImpl.getInstance(appContext);
        sessionService = UserSettingsSyncManagerImpl.create(appContext, null);
        sipService = SipServiceImpl.getInstance(appContext);
        voipService = app.call.AppServices.getInstance(appContext);
        contactsService = ContactsServiceImpl.getInstance(appContext);
        chatService = ChatServiceImpl.getInstance(appContext);
        applicationVersionsService = VersionCheckerImpl.getInstance(appContext);
        xmppService = XmppServiceImpl.getInstance(appContext);
        widePresenceManager = PresenceService.getInstance(appContext);
        placesManager = AppApiClient.getInstance(appContext);
        eventCollectingService = EventCollectingServiceImpl.Companion.getInstance(appContext);
        sensorService = SensorServiceImpl.getInstance(appContext);
        timeFrameService = TimeFrameServiceImpl.getInstance(appContext);
        sendLogsHelper = AndroidLoggerInitializer.getInstance(appContext);
    }

    /**
     * The deletion runs asynchronously and its result is only logged. Teardown continues without
     * waiting for it.
     */
    private void deleteFcmToken() {

        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> logFcmDeleteResult(task));
    }

    /**
     * Removes three cached keys from the encrypted preferences so the next session starts without
     * them. Nothing happens when the preferences come back null. Each removal is applied as its
     * own edit.
     */
    private void clearCachedPreferences(Context context) {

        SharedPreferences sharedPreferences = SqlCipherHelper.getEncryptedPreferences(context);
        if (sharedPreferences != null) {
            sharedPreferences.edit().remove("DB_ROSTER_VERSION").apply();
            sharedPreferences.edit().remove("DB_EXTENDED_ROSTER_VERSION").apply();
            sharedPreferences.edit().remove("DB_PUSH_TOKEN").apply();
        }
    }

    /**
     * A failure is logged together with the task's exception; nothing is retried.
     */
    private static void logFcmDeleteResult(Task task) {

        if (task.isSuccessful()) {
            Logger.info(LOG, "FCM Token deleted successfully");
        } else {
            Logger.errorWithThrowable(LOG, "FCM Token deletion failed", task.getException());
        }
    }

    /**
     * Picks a route in fixed priority. Bluetooth is used only when its audio link is up and
     * auto-play on Bluetooth is enabled; next come wired headphones; otherwise the speaker. The
     * earpiece is never chosen. The route is set on audioRouter directly, so Bluetooth SCO is not
     * started as it can be in setAudioSource().
     */
    private void applyDefaultAudioSource(SettingsModel settings) {

        if (bluetoothManager.isAudioConnected() && settings.isAutoPlayOnBluetooth()) {
            audioRouter.setAudioSource(AudioSource.BLUETOOTH);
        } else if (audioRouter.isWiredHeadsetOn()) {
            audioRouter.setAudioSource(AudioSource.HEADPHONES);
        } else
            audioRouter.setAudioSource(AudioSource.SPEAKER);
    }

    /**
     * Posts an event-collector record for each SIP registration change. Leaving Registered gives a
     * disconnection record whose reason names NotRegistered, Terminated or Forbidden; any other
     * state keeps Unknown. Returning to Registered gives a reconnection record with reason
     * Unknown. registerState is updated first so the next comparison sees the new state.
     */
    private void handleRegisterStateChange(RegisterStateEvent event) {

        registerState = event.state;

        EventCollectorReason eventCollectorReason = EventCollectorReason.Unknown;

        if (event.state != RegisterState.Registered) {

            if (event.state == RegisterState.NotRegistered) {

                eventCollectorReason = EventCollectorReason.NotRegistered;
            } else if (event.state == RegisterState.Terminated) {

                eventCollectorReason = EventCollectorReason.Terminated;
            } else if (event.state == RegisterState.Forbidden) {

                eventCollectorReason = EventCollectorReason.Forbidden;
            }

            EventCollectorData sipDisconnectionEvent = EventCollectorData.Companion.eventDataFactory(
                EventCollectorType.SipDisconnection,
                eventCollectorReason,
                null
            );

            EventBusManager.get(EventBusType.GENERAL).post(new EventCollectorMessage(sipDisconnectionEvent));
        } else {

            EventCollectorData sipReconnectionEvent = EventCollectorData.Companion.eventDataFactory(
                EventCollectorType.SipReconnection,
                eventCollectorReason,
                null
            );

            EventBusManager.get(EventBusType.GENERAL).post(new EventCollectorMessage(sipReconnectionEvent));
        }
    }

    /**
     * Each active transmission restarts the auto-logout countdown. The timer is cancelled and then
     * started again with the full interval, but only when the app is exempt from battery
     * optimizations; without the exemption it stays cancelled.
     */
    private void handleTransmissionStateChange(ContactTransmissionChangedEvent event) {

        if (TransmissionType.isActive(event.getTransmissionType())) {
            AutoLogoutTimer.Companion.cancelTimer(context);
            if (permissionsManager.isIgnoringBatteryOptimizations()) {
                initAutomaticallyLogout(true);
            }
        }
    }

    /**
     * Audio focus is left alone during a cellular call. Otherwise focus is requested while
     * communicating and released when communication ends.
     */
    private void applyPushToTalkState(final boolean communicating) {

        if (audioRouter.isCellularCallActive()) return;

        if (communicating)
            audioRouter.requestAudioFocus();
        else
            audioRouter.releaseAudioFocus();
    }


    /**
     * Turns capability names into account setting flags, matched without regard to case; null,
     * empty and unknown names are skipped. Flags are only ever set to true here, so a capability
     * missing from the list leaves its flag as the account's settings already had it. Example:
     * ["Chat", "", "sos"] sets chat and SOS. account must be non-null.
     */
    private void applyAccountCapabilities() {

        for (String cap : account.getCapabilities()) {
            if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("chat")) {
                account.getAccountSettings().setChat(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("map")) {
                account.getAccountSettings().setMap(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("sos")) {
                account.getAccountSettings().setSOS(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("location")) {
                account.getAccountSettings().setLocation(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("ptv")) {
                account.getAccountSettings().setPTV(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("ptt_lock")) {
                account.getAccountSettings().setPTTLock(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("private_maps")) {
                account.getAccountSettings().setPrivateMaps(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("indoor_location")) {
                account.getAccountSettings().setIndoorLocation(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("global_search")) {
                account.getAccountSettings().setSearchUnlinkedUsers(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("safe_worker")) {
                account.getAccountSettings().setSafeWorker(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("splash_msg")) {
                account.getAccountSettings().setSendSplashMessages(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("group_creation")) {
                account.getAccountSettings().setManageGroups(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("worker_down")) {
                account.getAccountSettings().setManDown(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("record_ptt")) {
                account.getAccountSettings().setRecordPtt(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("geofencing")) {
                account.getAccountSettings().setGeofencing(true);
            } else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("playback")) {
                account.getAccountSettings().setPlayback(true);
            }
            else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("critical_alert")) {
                account.getAccountSettings().setCriticalAlert(true);
            }
            else if (!TextUtils.isEmpty(cap) && cap.equalsIgnoreCase("task_mgmt")){
                account.getAccountSettings().setTaskManagement(true);
            }
        }
    }

    /**
     * Reuses the last saved route but corrects it for what is attached now. Example: a saved
     * EARPIECE with a wired headset plugged in becomes HEADPHONES. A saved BLUETOOTH with no
     * Bluetooth audio link becomes EARPIECE or SPEAKER, depending on the disconnect setting. With
     * no saved route, the priority of applyDefaultAudioSource() is used.
     */
    private void restoreAudioSource(SettingsModel settings) {

        AudioSource audioSource = settings.getLastAudioSource();
        if (audioSource == null) applyDefaultAudioSource(settings);
        else {
            if (audioSource == AudioSource.EARPIECE && audioRouter.isWiredHeadsetOn()) {
                audioSource = AudioSource.HEADPHONES;
            } else if ((audioSource == AudioSource.HEADPHONES && !audioRouter.isWiredHeadsetOn()) ||
                (audioSource == AudioSource.BLUETOOTH && !bluetoothManager.isAudioConnected())) {
                // The fallback is read from the stored settings model; in initialize() that is the
                // same model that was just passed in.
                if (settingsProvider.getSettingsModel().getAudioSoursWhenBluetoothDisconnects() == AudioSource.EARPIECE) {
                    audioSource = AudioSource.EARPIECE;
                } else {
                    audioSource = AudioSource.SPEAKER;
                }
            }
            audioRouter.setAudioSource(audioSource);
        }
    }

    /**
     * Brings the session back to a disconnected baseline. Presence is set to Connected before XMPP
     * is disconnected, location and VoIP are reset, the access token is cleared and the login
     * state is reset. With reset true, as in stop(), all event buses are reset first; the first
     * disconnect argument is the inverse of reset. In offline mode, setPresenceType() first clears
     * the flag and reconnects, and the disconnect that follows drops that connection again.
     */
    private void onSessionConnected(boolean reset) {
        if (reset) EventBusManager.resetAll();
        setPresenceType(PresenceType.Connected);
        locationService.stop();
        voipService.resetAll();
        xmppService.disconnect(!reset, true);
        retrofitManager.setAccessToken(null);
        loginService.resetLoginState();
    }

    /**
     * Runs on the handler after the random delay. It hands token invalidation to loginService and
     * clears the flag so the next RefreshScheduleEvent can schedule again.
     */
    private void finishRefreshSchedule() {

        loginService.onTokenInvalid();
        refreshScheduled = false;
    }

    /**
     * Delayed half of the connectivity report. It recomputes the state instead of using the value
     * saved when the report was posted, so a change during the delay is reported as the newer
     * state. No_Internet and Connecting also mark the XMPP presence Disconnected. A listener must
     * be set.
     */
    private void updateConnectivity() {

        Connectivity connectivity = getConnectivity();

        if (connectivity != Connectivity.Connected && connectivity != Connectivity.Connecting_Voice) {
            xmppService.setPresenceType(PresenceType.Disconnected, false);
        }

        this.connectivity = connectivity;
        listener.onConnectivityChanged(connectivity);
    }

    /**
     * Reports connectivity changes with a debounce. The presence service learns the new state at
     * once, but the listener hears of it through connectivityTask: after 2500 ms for the two
     * connecting states, immediately otherwise. Any pending report is removed first, so only the
     * latest survives. Example: SIP drops while XMPP stays up, giving Connecting_Voice queued for
     * 2500 ms. If SIP re-registers 1 s later, the Connected report replaces it with no delay, and
     * the listener never sees Connecting_Voice.
     */
    private void updateConnectivityState() {

        Connectivity newConnectivity = getConnectivity();
        Logger.info(LoggerFactory.getLogger("Connectivity"), String.format("last: %s new: %s", connectivity.name(), newConnectivity.name()));
        // connectivity is stored before the report runs, so further events with the same state
        // during the delay do not reschedule it.
        if (connectivity == newConnectivity) return;

        widePresenceManager.setConnectivity(newConnectivity);

        int delay = newConnectivity == Connectivity.Connecting_Voice || newConnectivity == Connectivity.Connecting_Chat ? 2500 : 0;
        connectivity = newConnectivity;

        handler.removeCallbacks(connectivityTask);
        handler.postDelayed(connectivityTask, delay);
    }

    /**
     * Unregisters any earlier set first, so calling it again does not register duplicates. Every
     * receiver except ConnectivityReceiver goes through registerReceiver() with its filter.
     * ConnectivityReceiver registers itself but is still listed, so unregisterReceivers() removes
     * it too. context must be set.
     */
    private void registerSystemReceivers() {

        unregisterReceivers();
        receivers = new ArrayList<>();

        BroadcastReceiver wiredHeadsetReceiver = new WiredHeadsetReceiver();
        registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        receivers.add(wiredHeadsetReceiver);

        BroadcastReceiver externalButtonsReceiver = new ExternalButtonsReceiver();
        IntentFilter externalButtonsFilter = new IntentFilter();
        // The filter accepts every action that the external-buttons receiver declares.
        for (String action : ExternalButtonsReceiver.allActions) externalButtonsFilter.addAction(action);
        registerReceiver(externalButtonsReceiver, externalButtonsFilter);
        receivers.add(externalButtonsReceiver);

        ConnectivityReceiver r = new ConnectivityReceiver(context);
        r.register();
        receivers.add(r);

        BroadcastReceiver airplaneModeReceiver = new AirplaneModeReceiver();
        registerReceiver(airplaneModeReceiver, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
        receivers.add(airplaneModeReceiver);

        BroadcastReceiver pwrDisReceiver = new PowerDisconnectedReceiver();
        registerReceiver(pwrDisReceiver, new IntentFilter("android.intent.action.ACTION_POWER_DISCONNECTED"));
        receivers.add(pwrDisReceiver);

        BroadcastReceiver batteryReceiver = new BatteryLevelReceiver();
        registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        receivers.add(batteryReceiver);

        BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();
        registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        receivers.add(phoneStateReceiver);

        BroadcastReceiver locationProvidersReceiver = new LocationProvidersReceiver();
        registerReceiver(locationProvidersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        receivers.add(locationProvidersReceiver);

        final BroadcastReceiver screenStateReceiver = new ScreenStateReceiver();
        final IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenStateReceiver, screenStateFilter);
        receivers.add(screenStateReceiver);
    }

    /**
     * Unlike applyDefaultAudioSource(), this ignores the auto-play setting. It checks only that a
     * Bluetooth headset is connected, not its audio link, and falls back to the earpiece rather
     * than the speaker.
     */
    private void resetAudioSourceToDefault() {

        AudioSource audioSource = AudioSource.EARPIECE;
        if (bluetoothManager.isHeadsetConnected()) audioSource = AudioSource.BLUETOOTH;
        else if (audioRouter.isWiredHeadsetOn()) audioSource = AudioSource.HEADPHONES;
        audioRouter.setAudioSource(audioSource);
    }

    /**
     * An exception from any unregister call, for example for a receiver that is no longer
     * registered, is swallowed so the remaining receivers are still processed. The list is emptied
     * but kept.
     */
    private void unregisterReceivers() {

        Logger.info(LOG, "unregisterReceivers()");

        if (receivers == null) return;

        for (BroadcastReceiver r : receivers) {
            try {
                context.unregisterReceiver(r);
            } catch (Exception ex) { }
        }

        receivers.clear();
    }

    ////////////////////////////////////////////////////////////     API methods
    public void adjustVolume(boolean isVolumeUp) {
        audioRouter.adjustMediaVolume(isVolumeUp);
    }

    /**
     * Blocking server call. It returns true only when a response arrived with a body and an
     * explicit success flag of true; a null response, body or flag counts as failure.
     */
    public boolean assignContact(final String id) {
        ApiResponse<Boolean> response = retrofitManager.sendContactStatus(id);
        return response != null && response.getBody() != null && response.isSucceeded() != null && response.isSucceeded().booleanValue();
    }

    /**
     * Treats the source as present, so refreshAudioSource() switches to it directly. Bluetooth is
     * used only if a headset is connected; sources other than headphones and earpiece end on the
     * speaker.
     */
    public void changeAudioSourceOnCellularEnd(final AudioSource correctSource) {
        refreshAudioSource(correctSource, true);
    }

    public void changeAudioSourceOnCellularStart() {

        Logger.debug(LOG, "changeAudioSourceOnCellularStart");
        audioRouter.onCellularStart();
    }

    public void closeXmpp() {
        xmppService.disconnectWithPresence(false);
    }

    /**
     * Empties each file in the app's files/logs directory instead of deleting it, so the files
     * stay in place. listFiles() returns null when the directory is missing, and then nothing
     * happens. Any exception ends the loop and is ignored, leaving the remaining files untouched.
     */
    public void deleteLogFiles() {

        try {
            File fileDir = new File(context.getFilesDir(), "logs");
            File[] listChildren = fileDir.listFiles();

            if (listChildren != null) {

                for (File file : listChildren) {
                    FileWriter fileWriter;
                    fileWriter = new FileWriter(file);
                    fileWriter.write("");  // clears file
                    fileWriter.flush();
                    fileWriter.close();
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Does nothing unless the current presence is DND. Because it goes through setPresenceType(),
     * in offline mode it also resumes SIP and reconnects XMPP.
     */
    public void exitDndMode() {

        if (!xmppService.getCurrentPresence().isDND()) return;
        setPresenceType(PresenceType.Connected);
    }

    /**
     * Same teardown as logout(), with these differences: there is no guard for an uninitialized
     * SDK, map entities and sensors are not reset, XMPP is not disconnected with presence, and no
     * auth URL is requested. Preferences are cleared through the passed context, while log files
     * use the stored one. Clearing context at the end lets initialize() run again.
     */
    public void forceLogoutAfterUpgrade(Context context) {

        contactsService.reset();
        activityService.release();
        chatService.clearAll();
        retrofitManager.stopSession();
        widePresenceManager.stop();
        locationService.stop();
        mapsService.stop();
        applicationVersionsService.stop();
        sessionService.clearUpdateDate();
        timeFrameService.stop();
        deleteLogFiles();
        deleteFcmToken();
        clearCachedPreferences(context);
        loginService.deleteOAuthDetailsFromSP();

        onSessionConnected(false);
        this.context = null;
    }

    public Account getAccount() {
        return account;
    }

    public CallLogService getActivityService() {
        return activityService;
    }

    /**
     * getConnectivity() reads network availability through this monitor.
     */
    public NetworkMonitor getAndroidConnectivityManager() {
        return connectivityHelper.getNetworkMonitor();
    }

    public VersionChecker getApplicationVersionsService() {
        return applicationVersionsService;
    }

    public BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    public ChatService getChatService() {
        return chatService;
    }

    /**
     * Computed fresh on each call from three checks, in order. No network gives No_Internet
     * whatever the rest. A Registered SIP state gives Connected even if XMPP is down. XMPP
     * connected and authenticated on its own gives Connecting_Voice. Otherwise the result is
     * Connecting.
     */
    public Connectivity getConnectivity() {

        if (!getAndroidConnectivityManager().getConnected())
            return Connectivity.No_Internet;

        boolean xmppConnected = xmppService.isConnectedAndAuthenticated();
        boolean sipConnected = sipService.getRegisterState() == RegisterState.Registered;

        if (sipConnected)
            return Connectivity.Connected;
        else if (xmppConnected)
            return Connectivity.Connecting_Voice;
        else
            return Connectivity.Connecting;
    }

    public ContactsService getContactsService() {
        return contactsService;
    }

    public int getCurrentAudioSourceLevel() {
        return audioRouter.getLevelForSource();
    }

    public String getCurrentFocusContactId() {
        return voipService.getFocusModeContactId();
    }

    public AudioSource getCurrentlyUsedAudioSource() {
        return audioRouter.getAudioSource();
    }

    public boolean getHeadphoneState() {
        return audioRouter.isWiredHeadsetOn();
    }

    public Date getLastActivityTime(final String contactId) {
        return xmppService.getLastActivityDate(contactId);
    }

    public Presence getLastPresence() {
        return xmppService.getCurrentPresence();
    }

    public LocationService getLocationService() {
        return locationService;
    }

    public LoginService getLoginService() {
        return loginService;
    }

    public DeviceMetaProvider getLoginServiceUtils() {
        return loginServiceUtils;
    }

    public MapEntityService getMapEntityService() {
        return mapEntityService;
    }

    public MapsService getMapsService() {
        return mapsService;
    }

    public OrganizationProfile getOrganizationProfile() {
        return xmppService.getOrganizationProfile();
    }

    public PermissionChecker getPermissionsManager() {
        return permissionsManager;
    }

    public NetworkHolder getPlacesManager() {
        return placesManager;
    }

    public RetrofitManager getRetrofitManager() {
        return retrofitManager;
    }

    public SendLogsHelper getSendLogsHelper() {
        return sendLogsHelper;
    }

    public SensorService getSensorService() {
        return sensorService;
    }

    public SettingsStore getSettingsProvider() {
        return settingsProvider;
    }

    public SipService getSipService() {
        return sipService;
    }

    public TimeFrameService getTimeFrameService() {
        return timeFrameService;
    }

    public VoipService getVoipService() {
        return voipService;
    }

    public PresenceServiceBase getPelbeRenPresenceManager() {
        return widePresenceManager;
    }

    public XmppService getXmppService() {
        return xmppService;
    }

    /**
     * Cancels the timer when disabled or when no user token is stored. Otherwise it starts a timer
     * only when the account has a positive logoutAfter, given in minutes; for example, 30 gives
     * 1,800,000 ms. With no account or no positive value, an existing timer is left as it is.
     */
    public void initAutomaticallyLogout(boolean enabled) {

        if (!enabled || TextUtils.isEmpty(settingsProvider.getSettingsModel().getUserToken())) {
            AutoLogoutTimer.Companion.cancelTimer(context);
        } else if (getAccount() != null && getAccount().getLogoutAfter() != null && getAccount().getLogoutAfter() > 0) {
            long interval = TimeUnit.MINUTES.toMillis(getAccount().getLogoutAfter());
            AutoLogoutTimer.Companion.startTimer(context, interval);
        }
    }

    /**
     * Runs once per session: it returns at once while context is set, and only logout() and
     * forceLogoutAfterUpgrade() clear context. The listener and settings are stored before bus
     * registration, so handlers that run right after registering do not see a null listener.
     * Receivers are registered only after context is set, because registerReceiver() needs it. The
     * audio route is restored after Bluetooth has started, so its connection state can be read.
     */
    public void initialize(Context context, SettingsModel settingsModel, Listener listener) {

        if (this.context != null) return;
        handler = new Handler(Looper.getMainLooper());
        this.listener = listener;
        settingsProvider.setSettingsModel(settingsModel);
        EventBusManager.registerAll(this);
        this.context = context;

        Logger.setLevel(settingsModel.getLogLevel());

        contactsService.start();
        xmppService.start();
        voipService.markStarted();
        connectivityHelper.setSettings(settingsModel);
        locationService.initialize(settingsModel);
        mapsService.register();
        activityService.start();
        bluetoothManager.initialize();
        applicationVersionsService.start();
        chatService.loadConversationsFromDb();
        widePresenceManager.start();
        mapEntityService.start();
        sensorService.start();
        eventCollectingService.scheduleSendEvents();
        bluetoothManager.start();

        registerSystemReceivers();
        restoreAudioSource(settingsModel);

        timeFrameService.refresh();
    }

    /**
     * An unset access token counts as unauthorized; onSessionConnected() clears it.
     */
    public boolean isAccessTokenUnauthorized() {
        return retrofitManager.getAccessToken() == null;
    }

    /**
     * Without phone-state permission this always reports false. CALL_STATE_OFFHOOK covers a call
     * that is dialing, active or on hold; a ringing call reports CALL_STATE_RINGING instead.
     */
    public boolean isDuringCellular() {
        if (!permissionsManager.hasPhoneStatePermission()) return false;
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    public boolean isInAirplaneMode() {
        return inAirplaneMode;
    }

    public boolean isInEmergencyCallMode() {
        return voipService.isInEmergency();
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    /**
     * Ignored when not initialized. It stops and clears the session services and removes the logs,
     * the FCM token, the cached preferences and the stored OAuth details. XMPP is disconnected
     * with presence only when asked. For any login type other than OAuth, a fresh auth URL is
     * requested. context is cleared last so initialize() can run again.
     */
    public void logout(boolean disconnectVoip) {

        if (this.context == null) return;

        contactsService.reset();
        activityService.release();
        chatService.clearAll();
        retrofitManager.stopSession();
        widePresenceManager.stop();
        locationService.stop();
        mapsService.stop();
        applicationVersionsService.stop();
        sessionService.clearUpdateDate();
        mapEntityService.release();
        sensorService.reset();
        timeFrameService.stop();
        deleteLogFiles();
        deleteFcmToken();
        clearCachedPreferences(context);
        loginService.deleteOAuthDetailsFromSP();

        if (disconnectVoip) xmppService.disconnectWithPresence(true);

        if (settingsProvider.getSettingsModel().getLoginType() != LoginType.OAuth) {
            loginService.requestAuthUrl();
        }

        onSessionConnected(false);

        this.context = null;
    }

    /**
     * Like most handlers below, this forwards the event unchanged to the matching listener method
     * and drops it while no listener has been supplied by initialize().
     */
    @Subscribe
    public void onEvent(BatteryLevelEvent event) {

        if (listener == null) return;
        listener.onBatteryLevelChanged(event);
    }

    /**
     * Re-routes audio after a device change: audioSourceToRefresh names the device that changed,
     * and isActive says whether it is now present. A null source applies the default priority:
     * Bluetooth with auto-play, then headphones, then speaker. Every branch goes through
     * setAudioSource(), so Bluetooth may also start SCO.
     */
    public void refreshAudioSource(AudioSource audioSourceToRefresh, boolean isActive) {
        Logger.debug(LOG, String.format("refreshAudioSource, audioSource %s isActive %s ",audioSourceToRefresh,isActive));
        if (audioSourceToRefresh == null) {
            if (getBluetoothManager().isAudioConnected() && settingsProvider.getSettingsModel().isAutoPlayOnBluetooth()) {
                setAudioSource(AudioSource.BLUETOOTH);
            } else if (audioRouter.isWiredHeadsetOn()) {
                setAudioSource(AudioSource.HEADPHONES);
            } else {
                setAudioSource(AudioSource.SPEAKER);
            }
        } else if (isActive) {

            // A device was connected, so switch to it. Bluetooth is used only when a headset is
            // connected; any source other than headphones or earpiece ends on the speaker.
            if (audioSourceToRefresh == AudioSource.BLUETOOTH && getBluetoothManager().isHeadsetConnected()) {
                setAudioSource(AudioSource.BLUETOOTH);
            } else if (audioSourceToRefresh == AudioSource.HEADPHONES) {
                setAudioSource(AudioSource.HEADPHONES);
            } else if (audioSourceToRefresh == AudioSource.EARPIECE) {
                setAudioSource(AudioSource.EARPIECE);
            } else {
                setAudioSource(AudioSource.SPEAKER);
            }

        } else if (audioSourceToRefresh == AudioSource.BLUETOOTH && getBluetoothManager().isAudioConnected() && (settingsProvider.getSettingsModel().isAutoPlayOnBluetooth())) {
            // The device was disconnected from here on. Bluetooth still wins when its audio link
            // is up and auto-play is on.
            setAudioSource(AudioSource.BLUETOOTH);
        } else if (audioSourceToRefresh == AudioSource.EARPIECE || audioRouter.getAudioSource() == AudioSource.EARPIECE) {
            // The earpiece is kept when it was requested or is already active.
            setAudioSource(AudioSource.EARPIECE);
        } else if (((audioRouter.getAudioSource() == AudioSource.BLUETOOTH) || (audioSourceToRefresh == AudioSource.HEADPHONES && audioRouter.getAudioSource() == AudioSource.HEADPHONES))
            && settingsProvider.getSettingsModel().getAudioSoursWhenBluetoothDisconnects() == AudioSource.EARPIECE) {
            // Reached when the current route is Bluetooth, or headphones were unplugged while in
            // use, and the fallback setting is the earpiece: wired headphones are used if still
            // plugged in, else the earpiece. Example: Bluetooth drops with fallback EARPIECE and a
            // wired headset plugged in, giving HEADPHONES.
            if (audioRouter.isWiredHeadsetOn()) {
                setAudioSource(AudioSource.HEADPHONES);
            } else {
                setAudioSource(AudioSource.EARPIECE);
            }
        } else if (audioSourceToRefresh != AudioSource.HEADPHONES || audioRouter.getAudioSource() == AudioSource.HEADPHONES) {
            // Every other case falls to the speaker, except headphones unplugged while another
            // route is in use, which leaves the route unchanged. For example, unplugging while on
            // SPEAKER does nothing.
            setAudioSource(AudioSource.SPEAKER);
        }

        Logger.debug(LOG, "refreshAudioSource, active audio source is = " + getCurrentlyUsedAudioSource().name());
    }

    /**
     * The previous model is read before the new one is stored, so only real changes act. Sound
     * boost is set only when toggled. Turning auto-play on switches to Bluetooth if its audio link
     * is up; turning it off re-applies the current route through setAudioSource(). The log level
     * is updated and the new model is stored last.
     */
    public void refreshSettings(SettingsModel settings) {

        SettingsModel prevSettings = settingsProvider.getSettingsModel();
        if (prevSettings.isSoundBoost() != settings.isSoundBoost())
            audioRouter.setSoundBoost(settings.isSoundBoost());

        if (prevSettings.isAutoPlayOnBluetooth() != settings.isAutoPlayOnBluetooth()) {
            if (settings.isAutoPlayOnBluetooth()) {
                if (bluetoothManager.isAudioConnected())
                    setAudioSource(AudioSource.BLUETOOTH);
            } else {
                setAudioSource(audioRouter.getAudioSource());
            }
        }

        Logger.setLevel(settings.getLogLevel());
        settingsProvider.setSettingsModel(settings);
    }

    /**
     * context must be set; it is null before initialize() and after logout().
     * RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the two-argument call.
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // the receiver is not exported to other apps
            context.registerReceiver(
                receiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            );
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Edits a copy of the current presence and publishes the copy through xmppService, rather than
     * changing the object that getLastPresence() returns.
     */
    public void removePresenceStatus(PresenceStatus status) {

        final Presence presence = getLastPresence().copy();
        presence.removePresenceStatus(status);
        xmppService.setPresence(presence, true);
    }

    public void requestLocation(final String contactId) {
        xmppService.requestLocationAsync(contactId);
    }

    public void requestPelbeRenPresence(final String contactId) {
        xmppService.requestPelbeRenPresenceAsync(contactId);
    }

    public String reverseGeocode(double lon, double lat) {
        return locationService.reverseGeocode(lon, lat);
    }

    public JsonObject reverseGeocodeWithDetails(double lon, double lat) {
        return locationService.reverseGeocodeJson(lon, lat);
    }

    /**
     * Bluetooth SCO is started only when switching to Bluetooth while voipService reports PTT
     * active or an active speaker, so an idle switch does not open the link.
     */
    public void setAudioSource(AudioSource audioSource) {
        Logger.debug(LOG, String.format("setAudioSource, audioSource %s",audioSource));
        audioRouter.setAudioSource(audioSource);
        if (audioSource == AudioSource.BLUETOOTH && (voipService.isPttActive() || voipService.hasActiveSpeaker()))
            audioRouter.startBluetoothSco();
    }

    /**
     * The status is added only when a presence exists and does not have it yet.
     */
    public void setEmergencyManDownPresenceMode() {

        if (xmppService.getCurrentPresence() != null && !getLastPresence().isEmergencyManDown()) {
            setPresenceStatus(PresenceStatus.emergencyManDown);
        }
    }

    /**
     * A presence already marked SOS is left alone, so repeated triggers keep the original start
     * time.
     */
    public void setEmergencyPresenceMode() {

        if (getLastPresence() != null && !getLastPresence().isEmergencySos()) {
            setPresenceStatus(PresenceStatus.emergency);
        }
    }

    public void setEnableSensorNotifications(boolean subscribe) {
        if (subscribe)
            sensorService.subscribePubSub();
        else
            sensorService.unsubscribePubSub();
    }

    public void setEnableUsersLocations(Boolean enable) {
        xmppService.setEnableUsersLocations(enable);
    }

    public void setEnableUsersPresence(Boolean enable) {
        xmppService.setEnableUsersPresence(enable);
    }

    /**
     * A second call returns early. setPresenceType() is the only way this flag is cleared.
     */
    public void setOfflineMode() {

        if (offlineMode) return;
        offlineMode = true;
        sipService.stop();
        xmppService.disconnectWithPresence(true);
        locationService.stop();
    }

    /**
     * Stamps the status with the current time in whole seconds before adding it to a copy of the
     * presence and publishing it; for example, 1,234,567 ms becomes 1,234. A current presence must
     * exist.
     */
    public void setPresenceStatus(PresenceStatus status) {

        final Presence presence = getLastPresence().copy();
        status.setStartTime(System.currentTimeMillis() / 1000);
        presence.addPresenceStatus(status);
        xmppService.setPresence(presence, true);
    }

    /**
     * Normally this only changes the presence type. In offline mode it is also the way back: the
     * flag is cleared, SIP is resumed, and XMPP is connected with the requested type.
     */
    public void setPresenceType(PresenceType type) {

        if (!offlineMode)
            xmppService.setPresenceType(type, true);
        else {
            offlineMode = false;
            sipService.resume();
            xmppService.connectWithPresence(type);
        }
    }

    public void setStartPresence(Presence presence) {
        xmppService.setLocalPresence(presence);
    }

    public void setPelbeRenPresenceApplicationData(String key, boolean value) throws Exception {
        widePresenceManager.setApplicationData(key, value);
    }

    /**
     * Unregisters from the buses before teardown, so events raised while services shut down are
     * not handled here. It then resets buses, VoIP, XMPP and login state, removes the receivers
     * and stops Bluetooth. context is not cleared, so initialize() returns early until logout()
     * clears it.
     */
    public void stop() {

        Logger.info(LOG, "stop");
        EventBusManager.unregisterAll(this);

        onSessionConnected(true);

        unregisterReceivers();
        bluetoothManager.stop();
    }

    /**
     * Needs a loaded account. The toggle happens only when the account has the PTT-lock
     * capability.
     */
    public void toggleHeadphonesButton() {
        if (account.getAccountSettings().isPTTLock()) voipService.togglePtt();
    }

    public void unregisterXmppAndSipServices() {
        sipService.stop();
        xmppService.disconnectWithPresence(false);
    }

    /**
     * Unlike assignContact(), the result is the Boolean body itself; a null response or body gives
     * false.
     */
    public boolean updateServerWhenFocusMode(final String contactId, boolean focusModeEnabled) {
        ApiResponse<Boolean> response = retrofitManager.setFocusMode(contactId, focusModeEnabled);
        return response != null && response.getBody() != null && response.getBody().booleanValue();
    }

    /**
     * Mutes all voice when the own presence is away or DND, or during a cellular call when PTT
     * during calls is disabled. The second argument is true only for DND. Example: away with no
     * call gives (true, false); DND gives (true, true); available with no call gives (false,
     * false). A null presence counts as neither away nor DND.
     */
    public void updateVoipServiceEntireVoiceMuted()
    {
        boolean isDnd = xmppService.getCurrentPresence() != null && xmppService.getCurrentPresence().isDND();
        boolean owAwayOrDnd = xmppService.getCurrentPresence() != null && (isDnd || xmppService.getCurrentPresence().isAway());
        if (owAwayOrDnd || (isDuringCellular() && !settingsProvider.getSettingsModel().isPttDuringCellularCall()))
            voipService.setEntireVoiceMute(true, isDnd);
        else
            voipService.setEntireVoiceMute(false, false);
    }

    public void updateVoipServiceMyUserPresenceChanged(PresenceChange event) {
        voipService.onXmppPresence(event);
    }

    public boolean xmppIsConnected() {
        return xmppService.isConnectedAndAuthenticated();
    }

    @Subscribe
    public void onEvent(ContactLists event) {

        if (listener == null) return;
        listener.onContactsAdded(event);
    }

    @Subscribe
    public void onEvent(ContactBatch event) {

        if (listener == null) return;
        listener.onContactsChanged(event);
    }

    @Subscribe
    public void onEvent(ContactRoster event) {

        if (listener == null) return;
        listener.onContactsRemoved(event);
    }

    @Subscribe
    public void onEvent(GroupHolder event) {

        if (listener == null) return;
        listener.onGroupExpirationTimeEvent(event);
    }

    @Subscribe
    public void onEvent(IdSet event) {

        if (listener == null) return;
        listener.onContactsDetailsUpdate(event);
    }

    /**
     * Priority 1 makes greenrobot deliver this before default-priority subscribers on the same
     * delivery thread, so they can already read the new account. Capabilities are applied before
     * sosEnabled is read, so an "sos" capability enables SOS handling.
     */
    @Subscribe(priority = 1)
    public void onEvent(AccountHolder event) {

        if (listener == null) return;
        account = event.getAccount();
        settingsProvider.setDisplayNameAndPriority(event.getAccount().getDisplayName(), event.getAccount().getPriority());
        applyAccountCapabilities();
        sosEnabled = event.getAccount().getAccountSettings().isSOS();
        listener.onAccountLoaded(event);
    }

    /**
     * The audio mode is switched before audio focus is taken or released, and the listener is told
     * last.
     */
    @Subscribe
    public void onEvent(InCommunicationEvent event) {

        audioRouter.setCommunicationMode(event.isCommunicating(), voipService.isPttActive());
        applyPushToTalkState(event.isCommunicating());
        listener.onInCommunicationEvent(event);
    }

    /**
     * The listener sees the transmission before the auto-logout timer is restarted.
     */
    @Subscribe
    public void onEvent(ContactTransmissionChangedEvent event) {

        if (listener == null) return;
        listener.onContactTransmissionChanged(event);
        handleTransmissionStateChange(event);
    }

    @Subscribe
    public void onEvent(ContactPttStateEvent event) {

        if (listener == null) return;
        listener.onContactPttStateChanged(event);
    }

    @Subscribe
    public void onEvent(RtcpStatsEvent event) {

        if (listener == null) return;
        listener.onStreamStatistics(event);
    }

    @Subscribe
    public void onEvent(ConnectionStateEvent event) {

        if (listener == null) return;
        listener.onConnectionStateEvent(event);
    }

    @Subscribe
    public void onEvent(CallLogsChangedEvent event) {

        if (listener == null) return;
        listener.onCallLogsChanged(event);
    }

    @Subscribe
    public void onEvent(HomeCallLogsChangedEvent event) {

        if (listener == null) return;
        listener.onHomeCallLogsChanged(event);
    }

    @Subscribe
    public void onEvent(ChatConversationsChangedEvent event) {

        if (listener == null) return;
        listener.onChatConversationsChanged(event);
    }

    @Subscribe
    public void onEvent(IncomingChatMessagesEvent event) {

        if (listener == null) return;
        listener.onIncomingChatMessages(event);
    }

    @Subscribe
    public void onEvent(ReceiptReceivedEvent event) {

        if (listener == null) return;
        listener.onReceiptReceived(event);
    }

    @Subscribe
    public void onEvent(ChatMessageStateChangedEvent event) {

        if (listener == null) return;
        listener.onChatMessageStateChanged(event);
    }

    @Subscribe
    public void onEvent(XmppAttachedFileStatusEvent event) {

        if (listener == null) return;
        listener.onXmppAttachedFileStatusChanged(event);
    }

    @Subscribe
    public void onEvent(PresenceSnapshot event) {

        if (listener == null) return;
        listener.onContactPresenceChanged(event);
    }

    @Subscribe
    public void onEvent(GroupPresenceList event) {

        if (listener == null) return;
        listener.onGroupMembersPresenceChange(event);
    }

    /**
     * After forwarding, each non-null update that concerns the own user is applied to VoIP. An
     * update counts as the own user's when its user or id is missing, when the self user is not
     * yet known, or when the ids match. If VoIP returns true, the emergency status is removed from
     * the own presence. The listener then gets the self user's presence when that user is known.
     */
    @Subscribe
    public void onEvent(PresenceUpdateEvent event) {

        if (listener == null) return;
        listener.onUsersPelbeRenPresencesChanged(event);

        for (UserPelbeRenPresenceUpdate update : event.updates) {

            if (update != null) {

                if (update.getUser() == null
                    || update.getUser().getId() == null
                    || contactsService.getSelfUser() == null
                    || update.getUser().getId().equals(contactsService.getSelfUser().getId())) {

                    if (voipService.onPresenceUpdate(update)) removePresenceStatus(PresenceStatus.emergency);

                    if (contactsService.getSelfUser() != null)
                        listener.onMyUserPresenceChange(contactsService.getSelfUser().getPresence());
                }
            }
        }
    }

    @Subscribe
    public void onEvent(LocationsEvent event) {

        if (listener == null) return;
        listener.onUsersLocationsChanged(event);
    }

    @Subscribe
    public void onEvent(LocationHolder event) {

        if (listener == null) return;
        listener.onLocationChanged(event);
    }

    /**
     * Only recomputes connectivity; the listener hears of any change through
     * updateConnectivityState().
     */
    @Subscribe
    public void onEvent(ConnectionDataHolder event) {

        if (listener == null) return;
        updateConnectivityState();
    }

    /**
     * Delivered on the main thread. The state is compared with registerState before
     * handleRegisterStateChange() updates it, so a repeated state posts no second event-collector
     * record. Connectivity is still recomputed every time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RegisterStateEvent event) {

        if (listener == null) return;
        SoundEvents.onRegisterStateChanged(event.state);
        updateConnectivityState();
        if (event.state != registerState)
            handleRegisterStateChange(event);
    }

    @Subscribe
    public void onEvent(ActivePttChangedEvent event) {

        if (listener == null) return;
        listener.onActivePttChanged(event);
    }

    @Subscribe
    public void onEvent(VersionStatusHolder event) {

        if (listener == null) return;
        listener.onNewApplicationVersion(event);
    }

    /**
     * Marked sticky, so on registration greenrobot EventBus delivers the last posted event of this
     * type at once, and the current location mode reaches the listener at startup.
     */
    @Subscribe(sticky = true)
    public void onEvent(LocationSettingEvent event) {

        if (listener == null) return;
        listener.onDeviceLocationModeChanged(event);
    }

    /**
     * Tells a single SOS press from a repeated one using a 700 ms window. Example: a press at
     * t=1000 finds the previous one far away, clears emergencyHandled and posts a check for
     * t=1700. A second press at t=1400 falls inside the window, sets emergencyHandled and reports
     * repeat=true; at t=1700 the check sees the flag and stays silent. Without a second press, the
     * check reports repeat=false at t=1700.
     */
    @Subscribe
    public void onEvent(SosEvent event) {
        if (listener == null || !sosEnabled) return;

        // Built from the build fields joined by underscores. One exact device string gets
        // repeat=true at once, skipping the timing and leaving lastEmergencyTime unchanged.
        String deviceName = Build.MODEL + "_" + Build.BRAND + "_" + Build.DEVICE + "_" + Build.MANUFACTURER;

        if (TextUtils.equals(deviceName, "RG720_Ruggear_RG720_RG720")) {

            listener.onEmergencyEvent(true);
            return;
        }

        long now = System.currentTimeMillis();

        // a second press within 700 ms is reported as a repeated emergency press
        if (now - lastEmergencyTime <= 700) {

            emergencyHandled = true;
            listener.onEmergencyEvent(true);
        } else {

            emergencyHandled = false;
            // A Handler built with no arguments posts to the looper of the thread that delivers
            // the event.
            new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (!emergencyHandled) listener.onEmergencyEvent(false);
                }
            }.sendMessageDelayed(new Message(), 700);
        }

        lastEmergencyTime = now;
    }

    /**
     * Gated on sosEnabled as well as on the listener.
     */
    @Subscribe
    public void onEvent(OpenMapEvent event) {

        if (listener == null || !sosEnabled) return;
        listener.onOpenMapEvent(event);
    }

    @Subscribe
    public void onEvent(ExternalChannelChangedEvent event) {

        if (listener == null) return;
        listener.onExternalChannelChangedEvent(event);
    }

    /**
     * A press leaves DND before the listener hears of it.
     */
    @Subscribe
    public void onEvent(PttEvent event) {

        if (listener == null) return;
        if (event.pressed) exitDndMode();
        listener.onExternalPttEvent(event);
    }

    /**
     * Audio is re-routed only when Bluetooth is the current route or auto-play on Bluetooth is on,
     * and this happens even when no listener is set.
     */
    @Subscribe
    public void onEvent(DeviceConnectionEvent event) {

        if (getCurrentlyUsedAudioSource() == AudioSource.BLUETOOTH ||
            settingsProvider.getSettingsModel() != null && settingsProvider.getSettingsModel().isAutoPlayOnBluetooth())
            refreshAudioSource(AudioSource.BLUETOOTH, event.isConnected());

        if (listener == null) return;
        listener.onBluetoothConnectivityChanged(event);
    }

    /**
     * The route is refreshed with the plugged state first. Unplugging while the external PTT is
     * latched also leaves DND.
     */
    @Subscribe
    public void onEvent(HeadsetPlugEvent event) {

        refreshAudioSource(AudioSource.HEADPHONES, event.isPlugged());
        if (!event.isPlugged() && voipService.isExternalPttLatched()) exitDndMode();

        if (listener == null) return;
        listener.onHeadsetConnectivityChanged(event);
    }

    @Subscribe
    public void onEvent(CallStateEvent event) {

        if (listener == null) return;
        listener.onCellularCallStateChanged(event);
    }

    /**
     * Recomputes connectivity before passing the tag on to VoIP.
     */
    @Subscribe
    public void onEvent(PttTagEvent event) {

        if (listener == null) return;
        updateConnectivityState();
        voipService.setPttTag(event.tag);
    }

    @Subscribe
    public void onEvent(ChatMessagesLoadedEvent event) {

        if (listener == null) return;
        listener.onChatMessagesLoadedFromServer(event);
    }

    /**
     * Reports the route that audioRouter currently holds, not a value taken from the event.
     */
    @Subscribe
    public void onEvent(AudioSourceChangedEvent event) {
        listener.onAudioSourceChanged(audioRouter.getAudioSource());
    }

    /**
     * The listener is told first; then VoIP gets the presence, and the mute state is re-evaluated
     * against it.
     */
    @Subscribe
    public void onEvent(PresenceChange event) {

        if (listener == null) return;
        listener.onMyUserPresenceChange(event);
        updateVoipServiceMyUserPresenceChanged(event);
        updateVoipServiceEntireVoiceMuted();
    }

    /**
     * Only re-evaluates the mute state.
     */
    @Subscribe
    public void onEvent(XmppMarker event) {

        updateVoipServiceEntireVoiceMuted();
    }

    @Subscribe
    public void onEvent(EmergencyCallStateEvent event) {

        if (event == null) return;
        listener.onEmergencyCallStateChange(event);
    }

    /**
     * Acts only after a successful login. logout(false) does not disconnect XMPP with presence,
     * and the listener is notified after the teardown.
     */
    @Subscribe
    public void onEvent(ConnectionDeactivatedEvent event) {
        if (loginService.getLoginState() != LoginState.LoginSuccess) return;

        logout(false);
        if (listener == null) return;
        listener.OnConnectionDeactivatedFromServerEvent(event);
    }

    /**
     * Schedules one delayed token invalidation; further events are ignored while it is pending.
     * nextInt(50000) gives 0 to 49,999, so the delay runs from 10,000 to 59,999 ms. Needs the
     * handler from initialize().
     */
    @Subscribe
    public void onEvent(RefreshScheduleEvent event) {

        if (deferredTask == null) deferredTask = this::finishRefreshSchedule;
        if (refreshScheduled) return;

        refreshScheduled = true;
        // random delay between 10 and 60 seconds
        int min = (int) TimeUnit.SECONDS.toMillis(10);
        int max = (int) TimeUnit.SECONDS.toMillis(60);
        handler.postDelayed(deferredTask, min + new Random().nextInt(max - min));
    }

    /**
     * PLUS forces the speaker, MINUS returns to the route chosen by resetAudioSourceToDefault(),
     * and TOGGLE flips between the two. All three set audioRouter directly, so no SCO is started.
     */
    @Subscribe
    public void onEvent(ExternalSoundControlEvent event) {

        if (event.getDirection() == ExternalSoundControlEvent.Direction.PLUS) {
            audioRouter.setAudioSource(AudioSource.SPEAKER);
        } else if (event.getDirection() == ExternalSoundControlEvent.Direction.MINUS) {
            resetAudioSourceToDefault();
        } else if (event.getDirection() == ExternalSoundControlEvent.Direction.TOGGLE) {
            if (audioRouter.getAudioSource() == AudioSource.SPEAKER) {
                resetAudioSourceToDefault();
            } else
                audioRouter.setAudioSource(AudioSource.SPEAKER);
        }
    }

    /**
     * Re-evaluates muting only when both settings exist and the PTT-during-cellular-call flag
     * actually changed.
     */
    @Subscribe
    public void onEvent(AccountChangedEvent event) {

        if (event.getOldSettings() == null || event.getNewSettings() == null
            || event.getOldSettings().isPttDuringCellularCall() == event.getNewSettings().isPttDuringCellularCall())
            return;

        updateVoipServiceEntireVoiceMuted();
    }

    @Subscribe
    public void onEvent(OrganizationProfileEvent event) {

        if (listener == null) return;
        listener.onOrganizationProfileLoad(event.profile);
    }

    @Subscribe
    public void onEvent(GroupCount event) {

        if (listener == null) return;
        listener.onGroupExpirationEvent(event);
    }

    @Subscribe
    public void onEvent(SettingsSyncHolder event) {

        if (listener == null) return;
        listener.onUserSettingsSyncEvent(event);
    }

    @Subscribe
    public void onEvent(SettingsRefreshedEvent event) {

        if (listener == null) return;
        listener.onSettingsSyncFinishedEvent(event);
    }

    @Subscribe
    public void onEvent(ChatStateChangeEvent event) {

        if (listener == null) return;
        listener.onChatStateChangeEvent(event);
    }

    @Subscribe
    public void onEvent(PttLimitedSoonEvent event) {

        if (event == null) return;
        listener.onPttLimitedSoonEvent(event);
    }

    @Subscribe
    public void onEvent(FlagHolder event) {

        if (event == null) return;
        listener.screenStateChangeEvent(event);
    }

    @Subscribe
    public void onEvent(SD7SettingsEvent event) {

        if (event == null) return;
        listener.onSD7SettingsEvent(event);
    }

    @Subscribe
    public void onEvent(InteractAlertDialogDataEvent event) {

        if (event == null) return;
        listener.onInteractAlertDialogDataEvent(event);
    }

    @Subscribe
    public void onEvent(InteractFormEvent event) {
        if (event == null) return;
        listener.onInteractFormEvent(event);

    }

    @Subscribe
    public void onEvent(OpenContactEvent event) {
        if (event == null) return;
        listener.onOpenContactEvent(event);

    }

    @Subscribe
    public void onEvent(AutoLogoutEvent event) {

        if (event == null) return;
        listener.onAutomaticallyLogoutEvent(event);

    }

    /**
     * Priority 9 stores the flag before lower-priority subscribers on the same thread run, so they
     * can read isInAirplaneMode().
     */
    @Subscribe(priority = 9)
    public void onEvent(AirplaneModeEvent event) {
        inAirplaneMode = event.enabled;
    }

    @Subscribe
    public void onEvent(SensorUpdatedEvent event) {

        if (event == null) return;
        listener.onSensorUpdated(event);
    }

    @Subscribe
    public void onEvent(SensorDeletedEvent event) {

        if (event == null) return;
        listener.onSensorDeleted(event);
    }

    @Subscribe
    public void onEvent(SensorAddedEvent event) {

        if (event == null) return;
        listener.onSensorAdded(event);
    }

    @Subscribe
    public void onEvent(OrientationEvent event) {

        if (event == null) return;
        listener.onVideoOrientationEvent(event);
    }

    @Subscribe(priority = 9)
    public void onEvent(PowerDisconnectedEvent event) {
        listener.onPowerDisconnected();
    }

    /**
     * A boolean resource decides whether the pending sound is played when a session ends. context
     * must be set.
     */
    @Subscribe(priority = 9)
    public void onEvent(SessionEndEvent event) {
        if (context.getResources().getBoolean(R.bool.playBeepWhenSessionEnd))
            audioRouter.playPending();
    }

    /**
     * Callbacks through which the SDK reports to its host. The listener is set in initialize(),
     * and most methods receive the bus event unchanged.
     */
    public interface Listener {

        void OnConnectionDeactivatedFromServerEvent(ConnectionDeactivatedEvent event);

        void onAccountLoaded(AccountHolder event);

        void onActivePttChanged(ActivePttChangedEvent event);

        void onAudioSourceChanged(AudioSource audioSource);

        void onAutomaticallyLogoutEvent(AutoLogoutEvent event);

        void onBatteryLevelChanged(BatteryLevelEvent event);

        void onBluetoothConnectivityChanged(DeviceConnectionEvent event);

        void onCallLogsChanged(CallLogsChangedEvent event);

        void onCellularCallStateChanged(CallStateEvent event);

        void onChatConversationsChanged(ChatConversationsChangedEvent event);

        void onChatMessageStateChanged(ChatMessageStateChangedEvent event);

        void onChatMessagesLoadedFromServer(ChatMessagesLoadedEvent event);

        void onChatStateChangeEvent(ChatStateChangeEvent event);

        void onConnectionStateEvent(ConnectionStateEvent event);

        /**
         * Called after the debounce in updateConnectivityState(), with the state recomputed at the
         * moment the report runs.
         */
        void onConnectivityChanged(Connectivity connectivity);

        void onContactPresenceChanged(PresenceSnapshot event);

        void onContactPttStateChanged(ContactPttStateEvent event);

        void onContactTransmissionChanged(ContactTransmissionChangedEvent event);

        void onContactsAdded(ContactLists event);

        void onContactsChanged(ContactBatch event);

        void onContactsDetailsUpdate(IdSet event);

        void onContactsRemoved(ContactRoster event);

        void onDeviceLocationModeChanged(LocationSettingEvent event);

        void onEmergencyCallStateChange(EmergencyCallStateEvent event);

        /**
         * repeat is true for a second press within 700 ms, and true at once for the one device
         * string singled out in onEvent(SosEvent).
         */
        void onEmergencyEvent(boolean repeat);

        void onExternalChannelChangedEvent(ExternalChannelChangedEvent event);

        void onExternalPttEvent(PttEvent event);

        void onGroupExpirationEvent(GroupCount event);

        void onGroupExpirationTimeEvent(GroupHolder event);

        void onGroupMembersPresenceChange(GroupPresenceList event);

        void onHeadsetConnectivityChanged(HeadsetPlugEvent event);

        void onHomeCallLogsChanged(HomeCallLogsChangedEvent event);

        void onInCommunicationEvent(InCommunicationEvent event);

        void onIncomingChatMessages(IncomingChatMessagesEvent event);

        void onInteractAlertDialogDataEvent(InteractAlertDialogDataEvent event);

        void onInteractFormEvent(InteractFormEvent event);

        void onLocationChanged(LocationHolder event);

        /**
         * Receives the self user's presence after a PresenceUpdateEvent; the overload below
         * receives the own PresenceChange events.
         */
        void onMyUserPresenceChange(Presence event);

        void onMyUserPresenceChange(PresenceChange event);

        void onNewApplicationVersion(VersionStatusHolder event);

        void onOpenContactEvent(OpenContactEvent event);

        void onOpenMapEvent(OpenMapEvent event);

        void onOrganizationProfileLoad(OrganizationProfile profile);

        void onPowerDisconnected();

        void onPttLimitedSoonEvent(PttLimitedSoonEvent event);

        void onReceiptReceived(ReceiptReceivedEvent event);

        void onSD7SettingsEvent(SD7SettingsEvent event);

        void onSensorAdded(SensorAddedEvent event);

        void onSensorDeleted(SensorDeletedEvent event);

        void onSensorUpdated(SensorUpdatedEvent event);

        void onSettingsSyncFinishedEvent(SettingsRefreshedEvent event);

        void onStreamStatistics(RtcpStatsEvent event);

        void onUserSettingsSyncEvent(SettingsSyncHolder event);

        void onUsersLocationsChanged(LocationsEvent event);

        void onUsersPelbeRenPresencesChanged(PresenceUpdateEvent event);

        void onVideoOrientationEvent(OrientationEvent event);

        void onXmppAttachedFileStatusChanged(XmppAttachedFileStatusEvent event);

        void screenStateChangeEvent(FlagHolder event);
    }
}
