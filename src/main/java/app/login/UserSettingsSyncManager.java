/*
 * Keeps the user's app settings in step with a copy stored on the XMPP server as a JSON map with a
 * lastUpdated timestamp. Local changes (diffs from AccountChangedEvent, mutes, pinned contacts,
 * time frames) are merged into pendingSettings and, after a 500 ms debounce on a dedicated handler
 * thread, syncFromServer fetches the server copy, overlays the changed keys and uploads the
 * result. When the server announces settings, its date is compared with a date kept in
 * SharedPreferences: a newer server copy is applied locally and broadcast as a SettingsSyncHolder,
 * while an older one triggers a push of the full local snapshot. initSync must run before anything
 * is scheduled, because it creates the handler that every push goes through.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.events.AccountChangedEvent;
import app.call.VoipService;
import app.core.SettingsStore;
import app.session.SettingsRefreshedEvent;
import app.session.SettingsSyncHolder;
import app.usersettings.UserSettings;
import app.util.DateUtils;
import app.util.EqualityUtils;
import app.util.EventBusManager;
import app.xmpp.UserSettingsUpdatedEvent;

import com.google.gson.Gson;
import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.models.CoordinatesType;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.NotificationsType;
import com.pelberen.sdk.models.PttFromVolume;
import com.pelberen.sdk.models.TimeFrame;
import com.pelberen.sdk.models.chat.SettingsSyncModel;
import com.pelberen.sdk.models.location.UserLocationMethod;
import com.pelberen.sdk.services.contactsService.ContactsService;
import com.pelberen.sdk.services.timeFrameService.TimeFrameService;
import com.pelberen.sdk.services.xmpp.XmppService;
import com.pelberen.sdk.services.xmpp.userSettings.UserSettingsExtensionElement;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSettingsSyncManager {

    private static final Logger LOG = LoggerFactory.getLogger("UserSettingSyncManager");
    // Managers
    Context context;
    /**
     * These collaborators are package-visible and are never assigned in this class, so a subclass
     * must set them before initSync and before any sync method runs.
     */
    ContactsService contactsService;
    XmppService xmppService;
    SettingsStore settingsProvider;
    VoipService voipService;
    TimeFrameService timeFrameService;

    /**
     * Keys collected by scheduleSettingsPush between debounced runs; later calls for the same key
     * overwrite earlier ones, and syncFromServer clears the map only on its dated-server path.
     */
    private final Map<String, Object> pendingSettings = new HashMap<>();

    /**
     * One background thread whose looper runs every push in post order, so two uploads never
     * overlap.
     */
    private final HandlerThread syncThread = new HandlerThread("setting_sync_thread");
    /**
     * Null until initSync; scheduleSettingsPush and the UserSettingsUpdatedEvent handler
     * dereference it.
     */
    private Handler handler;

    /**
     * Kept as one instance because removeCallbacks matches by reference; a fresh method reference
     * on each call would not cancel the sync already posted.
     */
    private final Runnable syncRunnable = this::syncFromServer;

    /**
     * Builds a snapshot of every synced key from current local state, using the same key names as
     * the server map. It is used when the server has no dated copy or holds older data. List
     * values are flattened into one string with EqualityUtils.joinToString.
     */
    private Map<String, Object> collectLocalSettings() {
        Map<String, Object> map = new HashMap<>();
        map.put("mutes", EqualityUtils.joinToString(contactsService.getMutePttIds()));
        map.put("pinned_home", EqualityUtils.joinToString(contactsService.getPinnedIds()));
        map.put("default_contact", settingsProvider.getSettingsModel().getDefaultReplyContactId());
        map.put("default_contact_option", settingsProvider.getSettingsModel().getDefaultReplyContactType().name());
        map.put("default_group_7_seconds_window", settingsProvider.getSettingsModel().get7SecondsWindow());

        map.put("auto_play_on_bluetooth", settingsProvider.getSettingsModel().isAutoPlayOnBluetooth());
        map.put("ptt_earphone_control", settingsProvider.getSettingsModel().isPttEarphonesLockButton());
        map.put("vibrate_on_incoming_ptt", settingsProvider.getSettingsModel().isEnablePttVibrationIndicationOnIncoming());
        map.put("vibrate_during_incoming_ptt", settingsProvider.getSettingsModel().isPttVibrateDuringIncomingPtt());
        map.put("play_incoming_ptt_sound_effect", settingsProvider.getSettingsModel().isEnablePttSoundIndicationOnIncoming());
        map.put("chat_notifications", settingsProvider.getSettingsModel().getChatNotifications());
        map.put("ptt_ptv_notifications", settingsProvider.getSettingsModel().getPttPtvNotifications());
        map.put("when_bluetooth_disconnects", settingsProvider.getSettingsModel().getAudioSoursWhenBluetoothDisconnects());
        map.put("show_location_level", settingsProvider.getSettingsModel().getUserLocationMethod());
        map.put("latched_calling_position", settingsProvider.getSettingsModel().isLatchedCallingPosition());
        map.put("sound_boost", settingsProvider.getSettingsModel().isSoundBoost());
        map.put("gain_volume", settingsProvider.getSettingsModel().getGainVolume());
        map.put("play_incoming_chat_sound_effect", settingsProvider.getSettingsModel().isMessageSoundIndicationOnIncoming());
        map.put("is_recent_default_homepage", settingsProvider.getSettingsModel().isRecentIsHomepage());

        map.put("ptt_on_volume_buttons", settingsProvider.getSettingsModel().getPttOnVolumeButtons());
        map.put("sos_button_on_homepage", settingsProvider.getSettingsModel().isSosButtonOnHomePage());
        map.put("keep_bluetooth_connected", settingsProvider.getSettingsModel().isKeepBluetoothConnectedAfterIdlePeriod());
        map.put("is_ptt_during_cellular", settingsProvider.getSettingsModel().isPttDuringCellularCall());
        map.put("notify_ptt_end", settingsProvider.getSettingsModel().isNotifyOnPttIncomingEndEnabled());
        map.put("low_battery_indication", settingsProvider.getSettingsModel().isLowBatteryIndication());
        map.put("offline_indication", settingsProvider.getSettingsModel().isOfflineIndication());
        map.put("repeat_offline_alert", settingsProvider.getSettingsModel().getRepeatOfflineAlert());

        map.put("preferred_appearance_style", settingsProvider.getSettingsModel().getPreferredAppearanceStyle());
        map.put("play_outgoing_ptt_sound_effect", settingsProvider.getSettingsModel().isEnablePttSoundIndicationOnOut());
        map.put("cancel_ptt_request_sound_effect", settingsProvider.getSettingsModel().isCancelPttRequestSound());

        map.put("is_radio_mode", settingsProvider.getSettingsModel().isRadioMode());
        map.put("floating_ptt", settingsProvider.getSettingsModel().isFloatingPtt());
        map.put("coordinates_type", settingsProvider.getSettingsModel().getCoordinatesType());

        // partial_focus_mode is added only after the user has changed it, so otherwise the key is
        // absent and the server's value survives the merge in pushSettingsChanges.
        if (settingsProvider.getSettingsModel().isUserChangedPartialFocusMode()) {
            map.put("partial_focus_mode", settingsProvider.getSettingsModel().isPartialFocusMode());
        }

        // Time frames travel as the service's JSON string; applyRemoteSettings parses that string
        // back into a TimeFrame array.
        map.put("time_frames", timeFrameService.getTimeFramesJson());

        return map;
    }

    /**
     * Turns a server map into local state. It saves the server date first, stores pinned contacts
     * and time frames directly, and gathers the other keys into a SettingsSyncModel that is posted
     * on the GENERAL bus for another component to apply. A key is taken only when its value has
     * the Java type Gson gives it (String, Boolean, or Double for numbers); otherwise that model
     * field keeps its default.
     */
    private void applyRemoteSettings(UserSettings remoteUserSettings) {
        // With no map, nothing changes, not even the stored date.
        if (remoteUserSettings == null || remoteUserSettings.userPreferences == null) return;

        // Save update date prefs
        saveUpdateDate(remoteUserSettings.lastUpdated);
        Object obj = remoteUserSettings.userPreferences.get("pinned_home");
        List<String> pinnedList = null;
        if (obj instanceof String) {
            String rawValue = (String) obj;
            // Splits on commas and drops the whitespace around each one, e.g. "a, b ,c" gives [a,
            // b, c]; Arrays.asList returns a fixed-size list.
            pinnedList = Arrays.asList(rawValue.split("\\s*,\\s*"));
        }

        obj = remoteUserSettings.userPreferences.get("mutes");
        List<String> mutesList = null;
        if (obj instanceof String) {
            String rawValue = (String) obj;
            mutesList = Arrays.asList(rawValue.split("\\s*,\\s*"));
        }

        // Called even when pinned_home is absent or not a string, in which case pinnedList is
        // null.
        contactsService.setPinnedContacts(pinnedList);

        SettingsSyncModel model = new SettingsSyncModel();

        obj = remoteUserSettings.userPreferences.get("default_contact");
        if (obj instanceof String) {
            model.defaultContactId = (String) obj;
        }

        obj = remoteUserSettings.userPreferences.get("default_contact_option");
        if (obj instanceof String) {
            model.defaultContactType = (String) obj;
        }

        obj = remoteUserSettings.userPreferences.get("default_group_7_seconds_window");
        if (obj instanceof Boolean) {
            model.defaultGroup7SecondsWindow = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("auto_play_on_bluetooth");
        if (obj instanceof Boolean) {
            model.autoPlayOnBluetooth = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("ptt_earphone_control");
        if (obj instanceof Boolean) {
            model.pttEarphonesControl = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("vibrate_on_incoming_ptt");
        if (obj instanceof Boolean) {
            model.vibratoOnIncomingPtt = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("vibrate_during_incoming_ptt");
        if (obj instanceof Boolean) {
            model.vibratoDuringIncomingPtt = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("partial_focus_mode");
        model.isPartialFocusMode = settingsProvider.getSettingsModel().isPartialFocusMode();

        obj = remoteUserSettings.userPreferences.get("play_incoming_ptt_sound_effect");
        if (obj instanceof Boolean) {
            model.playIncomingPttSoundEffect = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("play_outgoing_ptt_sound_effect");
        if (obj instanceof Boolean) {
            model.playOutgoingPttSoundEffect = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("cancel_ptt_request_sound_effect");
        if (obj instanceof Boolean) {
            model.cancelPttRequestSoundEffect = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("application_language");
        if (obj instanceof String) {
            model.applicationLanguage = (String) obj;
        }

        obj = remoteUserSettings.userPreferences.get("is_ptt_during_cellular");
        if (obj instanceof Boolean) {
            model.isPttDuringCellular = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("chat_notifications");
        if (obj instanceof String) {
            try {
                // The server holds the enum constant name; the name is mapped through valueOf and
                // get() and stored as a string. An unknown name throws IllegalArgumentException,
                // which is swallowed and leaves the field unset.
                model.chatNotifications = String.valueOf(NotificationsType.valueOf((String) obj).get());
            } catch (Exception ignored) {
            }
        }

        obj = remoteUserSettings.userPreferences.get("latched_calling_position");
        if (obj instanceof Boolean) {
            model.latchedCallingPosition = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("ptt_on_volume_buttons");
        if (obj instanceof String) {
            try {
                model.pttOnVolumeButtons = String.valueOf(PttFromVolume.valueOf((String) obj).get());
            } catch (Exception ignored) {
            }
        }

        obj = remoteUserSettings.userPreferences.get("play_incoming_chat_sound_effect");
        if (obj instanceof Boolean) {
            model.playIncomingChatSoundEffect = (Boolean) obj;
        }
        // Gson decodes JSON numbers inside an Object map as Double, so numeric keys are matched as
        // Double.
        obj = remoteUserSettings.userPreferences.get("preferred_appearance_style");
        if (obj instanceof Double) {
            model.preferredAppearanceStyle = (Double) obj;
        }

        obj = remoteUserSettings.userPreferences.get("when_bluetooth_disconnects");
        if (obj instanceof String) {
            try {
                model.whenBluetoothDisconnects = String.valueOf(AudioSource.valueOf((String) obj).get());
            } catch (Exception ignored) {
            }
        }

        obj = remoteUserSettings.userPreferences.get("sound_boost");
        if (obj instanceof Boolean) {
            model.soundBoost = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("gain_volume");
        if (obj instanceof Double) {
            // The number is truncated toward zero, e.g. 7.9 becomes 7.
            model.gainVolume = ((Double) obj).intValue();
        }

        obj = remoteUserSettings.userPreferences.get("low_battery_indication");
        if (obj instanceof Boolean) {
            model.lowBatteryIndication = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("is_recent_default_homepage");
        if (obj instanceof Boolean) {
            model.isRecentDefaultHomepage = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("sos_button_on_homepage");
        if (obj instanceof Boolean) {
            model.isShowSosButtonOnHomepage = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("keep_bluetooth_connected");
        if (obj instanceof Boolean) {
            model.keepBluetoothConnected = (Boolean) obj;
        }
        obj = remoteUserSettings.userPreferences.get("notify_ptt_end");
        if (obj instanceof Boolean) {
            model.notifyPttEnd = (Boolean) obj;
        }
        obj = remoteUserSettings.userPreferences.get("offline_indication");
        if (obj instanceof Boolean) {
            model.offlineIndication = (Boolean) obj;
        }
        obj = remoteUserSettings.userPreferences.get("ptt_ptv_notifications");
        if (obj instanceof String) {
            try {
                model.pttPtvNotifications = String.valueOf(NotificationsType.valueOf((String) obj).get());
            } catch (Exception ignored) {
            }
        }
        obj = remoteUserSettings.userPreferences.get("repeat_offline_alert");
        if (obj instanceof String) {
            model.repeatOfflineAlert = (String) obj;
        }
        obj = remoteUserSettings.userPreferences.get("show_location_level");
        if (obj instanceof String) {
            try {
                model.showLocationLevel = String.valueOf(UserLocationMethod.valueOf((String) obj).get());
            } catch (Exception ignored) {
            }
        }

        obj = remoteUserSettings.userPreferences.get("coordinates_type");
        if (obj instanceof String) {
            try {
                // coordinates_type is stored as the constant's ordinal, whereas the other enum
                // keys use get().
                model.coordinatesType = String.valueOf(CoordinatesType.valueOf((String) obj).ordinal());
            } catch (Exception ignored) {
            }
        }

        obj = remoteUserSettings.userPreferences.get("is_radio_mode");
        if (obj instanceof Boolean) {
            model.isRadioMode = (Boolean) obj;
        }
        obj = remoteUserSettings.userPreferences.get("floating_ptt");
        if (obj instanceof Boolean) {
            model.floatingPttButton = (Boolean) obj;
        }

        obj = remoteUserSettings.userPreferences.get("time_frames");
        if (obj instanceof String) {
            try {
                // The JSON array replaces the saved time frames directly; a parse failure is only
                // logged, and the remaining settings are still posted.
                timeFrameService.saveTimeFrames(Arrays.asList(new Gson().fromJson((String) obj, TimeFrame[].class)));
            } catch (Exception e) {
                com.pelberen.sdk.common.logging.Logger.error(LOG, "Error parsing time frames");
            }
        }

        // Posted last, so subscribers receive the model after pinned contacts and time frames are
        // already stored.
        EventBusManager.get(EventBusType.GENERAL).post(new SettingsSyncHolder(model));
    }

    /**
     * Writes the date string to private prefs; with null, Android's putString removes the key,
     * which is how clearUpdateDate works.
     */
    private void saveUpdateDate(String updateDate) {
        context.getSharedPreferences(UserSettingsSyncManager.SyncKeys.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(UserSettingsSyncManager.SyncKeys.UPDATE_DATE_KEY, updateDate).apply();
    }

    /**
     * Debounces uploads. Each call merges its keys into pendingSettings and restarts a 500 ms
     * timer, so a burst of calls within that window leads to one syncFromServer run. Null or empty
     * input, or a connection that is not authenticated, returns at once and the keys are
     * discarded, not queued.
     */
    private void scheduleSettingsPush(final Map<String, Object> unsentData) {
        if (unsentData == null || unsentData.size() == 0 || !xmppService.isConnectedAndAuthenticated()) {
            return;
        }
        // Cancels the pending run so the timer restarts from this call.
        handler.removeCallbacks(syncRunnable);
        pendingSettings.putAll(unsentData);
        handler.postDelayed(syncRunnable, 500);
    }

    /**
     * Builds the document to upload: a copy of the remote map, or an empty one, with each
     * unsentData key overlaid only when its value differs. lastUpdated is set to now. String
     * against String or Enum compares toString values; a stored Double against a new Integer
     * compares numerically (5.0 and 5 are equal, so nothing is sent); other pairs use !=, so a key
     * missing remotely (null) counts as changed. The upload happens only if some key counted as
     * changed.
     */
    private void pushSettingsChanges(Map<String, Object> unsentData, Map<String, Object> remote) {
        UserSettings userSettings = new UserSettings();
        userSettings.lastUpdated = DateUtils.format(new Date());
        if (remote != null) {
            for (Map.Entry<String, Object> entry : remote.entrySet()) {
                userSettings.userPreferences.put(entry.getKey(), entry.getValue());
            }
        }
        boolean changed = false;
        if (unsentData != null) {
            for (Map.Entry<String, Object> entry : unsentData.entrySet()) {
                if (userSettings.userPreferences.get(entry.getKey()) instanceof String && (entry.getValue() instanceof String || entry.getValue() instanceof Enum)) {

                    if (!TextUtils.equals(userSettings.userPreferences.get(entry.getKey()).toString(), entry.getValue().toString())) {
                        changed = true;
                        userSettings.userPreferences.put(entry.getKey(), entry.getValue());
                    }
                } else if (userSettings.userPreferences.get(entry.getKey()) instanceof Double && entry.getValue() instanceof Integer) {
                    if (((Double) userSettings.userPreferences.get(entry.getKey())).doubleValue() != (Integer) entry.getValue()) {
                        changed = true;
                        userSettings.userPreferences.put(entry.getKey(), entry.getValue());
                    }
                } else {
                    if (userSettings.userPreferences.get(entry.getKey()) != entry.getValue()) {
                        changed = true;
                        userSettings.userPreferences.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        if (changed) {
            Gson gson = new Gson();
            String json = gson.toJson(userSettings);

            UserSettingsExtensionElement element = new UserSettingsExtensionElement();
            element.setUserData(json);
            boolean success = xmppService.saveUserSettings(element);

            // The local date moves forward only when the server accepted the save; otherwise it
            // keeps its previous value.
            if (success) {
                saveUpdateDate(userSettings.lastUpdated);
            }
        }

        // Posted whether or not anything was uploaded.
        EventBusManager.get(EventBusType.GENERAL).post(new SettingsRefreshedEvent());
    }

    /**
     * Reads the date that saveUpdateDate wrote; the UserSettingsUpdatedEvent handler treats a null
     * result as never synced.
     */
    private Date getLastUpdateDate() {
        SharedPreferences prefs = context.getSharedPreferences(UserSettingsSyncManager.SyncKeys.PREFS_NAME, Context.MODE_PRIVATE);
        String dateStr = prefs.getString(UserSettingsSyncManager.SyncKeys.UPDATE_DATE_KEY, null);
        return DateUtils.parse(dateStr);
    }

    /**
     * Local data is newer: the full local snapshot is laid over the remote map, so keys only the
     * server holds are kept.
     */
    private void resolveConflict(UserSettings remote) {
        pushSettingsChanges(collectLocalSettings(), remote.userPreferences);
    }

    /**
     * Runs on the sync thread after the debounce. If the server copy is missing or has no parsable
     * date, it uploads the full local snapshot and leaves pendingSettings in place. Otherwise it
     * overlays only the pending keys on the server map and then clears them.
     */
    private void syncFromServer() {
        UserSettingsExtensionElement remoteSettingsExtensionElement = xmppService.getUserSettings();
        UserSettings remoteUserSettings = null;
        if (remoteSettingsExtensionElement != null) {
            // Get settings:
            Gson gson = new Gson();
            remoteUserSettings = gson.fromJson(remoteSettingsExtensionElement.getUserData(), UserSettings.class);
        }

        Date serverDate = null;
        Map<String, Object> map = null;
        if (remoteUserSettings != null) {
            serverDate = DateUtils.parse(remoteUserSettings.lastUpdated);
            map = remoteUserSettings.userPreferences;
        }
        // Also reached when the fetch returns null or lastUpdated cannot be parsed.
        if (serverDate == null) {
            pushSettingsChanges(collectLocalSettings(), null);
        } else {
            pushSettingsChanges(pendingSettings, map);
            // Cleared after the attempt whether or not the server accepted it.
            pendingSettings.clear();
        }
    }

    /**
     * Method form of the full push, so it can be posted to the handler.
     */
    private void pushLocalSettings() {
        pushSettingsChanges(collectLocalSettings(), null);
    }

    /**
     * Schedules only the time_frames key for a debounced upload.
     */
    public void syncTimeFrames() {
        Map<String, Object> map = new HashMap<>();
        map.put("time_frames", timeFrameService.getTimeFramesJson());
        scheduleSettingsPush(map);
    }

    /**
     * Must run once before any scheduling. It registers for GENERAL and XMPP bus events and starts
     * the thread; HandlerThread.getLooper waits until the looper exists, and a second call would
     * throw from Thread.start.
     */
    public void initSync() {
        EventBusManager.registerTypes(this, EventBusType.GENERAL, EventBusType.XMPP);
        syncThread.start();
        handler = new Handler(syncThread.getLooper());
    }

    /**
     * Schedules only the current muted IDs, joined into one string.
     */
    public void syncMutes() {
        Map<String, Object> map = new HashMap<>();
        map.put("mutes", EqualityUtils.joinToString(contactsService.getMutePttIds()));
        scheduleSettingsPush(map);
    }

    /**
     * Schedules only the current pinned IDs, joined into one string.
     */
    public void syncPinnedHome() {
        Map<String, Object> map = new HashMap<>();
        map.put("pinned_home", EqualityUtils.joinToString(contactsService.getPinnedIds()));
        scheduleSettingsPush(map);
    }

    /**
     * Handles a settings update from the server, running on the poster's thread. Without a server
     * date, local settings are pushed on the sync thread. If there is no local date or the local
     * date is earlier, remote settings are applied inline. If the server is earlier, the conflict
     * is resolved by pushing local data. When both dates are equal, nothing happens.
     */
    @Subscribe
    public void onEvent(final UserSettingsUpdatedEvent event) {
        UserSettings remoteUserSettings = null;
        if (event.element != null) {
            // Get settings:
            Gson gson = new Gson();
            remoteUserSettings = gson.fromJson(event.element.getUserData(), UserSettings.class);
        }

        // Example: local 10:00 and server 10:05 applies the server copy; local 10:05 and server
        // 10:00 pushes local data.
        Date serverDate = remoteUserSettings != null ? DateUtils.parse(remoteUserSettings.lastUpdated) : null;
        Date localDate = getLastUpdateDate();
        if (serverDate == null) {
            // No date on server - push local changes
            handler.post(this::pushLocalSettings);
        } else if (localDate == null || localDate.before(serverDate)) {
            // Apply remote changes
            applyRemoteSettings(remoteUserSettings);
            // Tells listeners a refresh finished; the push paths post the same event from
            // pushSettingsChanges.
            EventBusManager.get(EventBusType.GENERAL).post(new SettingsRefreshedEvent());
        } else if (serverDate.before(localDate)) {
            // Local settings are newer - push them
            final UserSettings settingsCopy = remoteUserSettings;
            handler.post(() -> resolveConflict(settingsCopy));
        }
    }

    /**
     * Removing the stored date makes the next dated server update count as newer, so it is
     * applied.
     */
    public void clearUpdateDate() {
        saveUpdateDate(null);
    }

    /**
     * Runs on a background thread. It compares old and new account settings and schedules only the
     * keys that changed. The local date is stamped before scheduling, so a server update dated
     * earlier is pushed over rather than applied.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(AccountChangedEvent event) {

        Map<String, Object> map = new HashMap<>();

        if (event.getNewSettings().get7SecondsWindow() != event.getOldSettings().get7SecondsWindow()) {
            map.put("default_group_7_seconds_window", event.getNewSettings().get7SecondsWindow());
        }

        // The default-contact keys are sent only while a non-empty user token exists.
        if (settingsProvider.getSettingsModel().getUserToken() != null && !settingsProvider.getSettingsModel().getUserToken().isEmpty()) {
            if (!TextUtils.equals(event.getNewSettings().getDefaultReplyContactId(), event.getOldSettings().getDefaultReplyContactId())) {
                map.put("default_contact", event.getNewSettings().getDefaultReplyContactId());
            }

            if (event.getNewSettings().getDefaultReplyContactType() != event.getOldSettings().getDefaultReplyContactType()) {
                map.put("default_contact_option", event.getNewSettings().getDefaultReplyContactType().name());
            }
        }

        if (event.getNewSettings().isAutoPlayOnBluetooth() != event.getOldSettings().isAutoPlayOnBluetooth()) {
            map.put("auto_play_on_bluetooth", event.getNewSettings().isAutoPlayOnBluetooth());
        }

        if (event.getNewSettings().isPttEarphonesLockButton() != event.getOldSettings().isPttEarphonesLockButton()) {
            map.put("ptt_earphone_control", event.getNewSettings().isPttEarphonesLockButton());
        }

        if (event.getNewSettings().isEnablePttVibrationIndicationOnIncoming() != event.getOldSettings().isEnablePttVibrationIndicationOnIncoming()) {
            map.put("vibrate_on_incoming_ptt", event.getNewSettings().isEnablePttVibrationIndicationOnIncoming());
        }

        if (event.getNewSettings().isPttVibrateDuringIncomingPtt() != event.getOldSettings().isPttVibrateDuringIncomingPtt()) {
            map.put("vibrate_during_incoming_ptt", event.getNewSettings().isPttVibrateDuringIncomingPtt());
        }

        if (event.getNewSettings().isEnablePttSoundIndicationOnIncoming() != event.getOldSettings().isEnablePttSoundIndicationOnIncoming()) {
            map.put("play_incoming_ptt_sound_effect", event.getNewSettings().isEnablePttSoundIndicationOnIncoming());
        }

        if (event.getNewSettings().isEnablePttSoundIndicationOnOut() != event.getOldSettings().isEnablePttSoundIndicationOnOut()) {
            map.put("play_outgoing_ptt_sound_effect", event.getNewSettings().isEnablePttSoundIndicationOnOut());
        }

        if (event.getNewSettings().isCancelPttRequestSound() != event.getOldSettings().isCancelPttRequestSound()) {
            map.put("cancel_ptt_request_sound_effect", event.getNewSettings().isCancelPttRequestSound());
        }

        if (event.getNewSettings().isSoundBoost() != event.getOldSettings().isSoundBoost()) {
            map.put("sound_boost", event.getNewSettings().isSoundBoost());
        }

        if (event.getNewSettings().getGainVolume() != event.getOldSettings().getGainVolume()) {
            map.put("gain_volume", event.getNewSettings().getGainVolume());
        }

        if (event.getNewSettings().isMessageSoundIndicationOnIncoming() != event.getOldSettings().isMessageSoundIndicationOnIncoming()) {
            map.put("play_incoming_chat_sound_effect", event.getNewSettings().isMessageSoundIndicationOnIncoming());
        }

        if (event.getNewSettings().isPttDuringCellularCall() != event.getOldSettings().isPttDuringCellularCall()) {
            map.put("is_ptt_during_cellular", event.getNewSettings().isPttDuringCellularCall());
        }

        if (event.getNewSettings().isKeepBluetoothConnectedAfterIdlePeriod() != event.getOldSettings().isKeepBluetoothConnectedAfterIdlePeriod()) {
            map.put("keep_bluetooth_connected", event.getNewSettings().isKeepBluetoothConnectedAfterIdlePeriod());
        }

        if (event.getNewSettings().getAudioSoursWhenBluetoothDisconnects() != event.getOldSettings().getAudioSoursWhenBluetoothDisconnects()) {
            map.put("when_bluetooth_disconnects", event.getNewSettings().getAudioSoursWhenBluetoothDisconnects());
        }

        if (event.getNewSettings().getPttOnVolumeButtons() != event.getOldSettings().getPttOnVolumeButtons()) {
            map.put("ptt_on_volume_buttons", event.getNewSettings().getPttOnVolumeButtons());
        }

        if (event.getNewSettings().isSosButtonOnHomePage() != event.getOldSettings().isSosButtonOnHomePage()) {
            map.put("sos_button_on_homepage", event.getNewSettings().isSosButtonOnHomePage());
        }

        if (event.getNewSettings().isLatchedCallingPosition() != event.getOldSettings().isLatchedCallingPosition()) {
            map.put("latched_calling_position", event.getNewSettings().isLatchedCallingPosition());
        }

        if (event.getNewSettings().getUserLocationMethod() != event.getOldSettings().getUserLocationMethod()) {
            map.put("show_location_level", event.getNewSettings().getUserLocationMethod());
        }

        if (event.getNewSettings().isRecentIsHomepage() != event.getOldSettings().isRecentIsHomepage()) {
            map.put("is_recent_default_homepage", event.getNewSettings().isRecentIsHomepage());
        }
        if (event.getNewSettings().isNotifyOnPttIncomingEndEnabled() != event.getOldSettings().isNotifyOnPttIncomingEndEnabled()) {
            map.put("notify_ptt_end", event.getNewSettings().isNotifyOnPttIncomingEndEnabled());
        }
        if (!TextUtils.equals(event.getNewSettings().getRepeatOfflineAlert(), event.getOldSettings().getRepeatOfflineAlert())) {
            map.put("repeat_offline_alert", event.getNewSettings().getRepeatOfflineAlert());
        }
        if (event.getNewSettings().isLowBatteryIndication() != event.getOldSettings().isLowBatteryIndication()) {
            map.put("low_battery_indication", event.getNewSettings().isLowBatteryIndication());
        }

        if (event.getNewSettings().isOfflineIndication() != event.getOldSettings().isOfflineIndication()) {
            map.put("offline_indication", event.getNewSettings().isOfflineIndication());
        }

        if (event.getNewSettings().getChatNotifications() != event.getOldSettings().getChatNotifications()) {
            map.put("chat_notifications", event.getNewSettings().getChatNotifications());
        }

        if (event.getNewSettings().getPttPtvNotifications() != event.getOldSettings().getPttPtvNotifications()) {
            map.put("ptt_ptv_notifications", event.getNewSettings().getPttPtvNotifications());
        }

        if (event.getNewSettings().getPreferredAppearanceStyle() != event.getOldSettings().getPreferredAppearanceStyle()) {
            map.put("preferred_appearance_style", event.getNewSettings().getPreferredAppearanceStyle());
        }

        if (event.getNewSettings().isRadioMode() != event.getOldSettings().isRadioMode()) {
            map.put("is_radio_mode", event.getNewSettings().isRadioMode());
        }

        if (event.getNewSettings().isFloatingPtt() != event.getOldSettings().isFloatingPtt()) {
            map.put("floating_ptt", event.getNewSettings().isFloatingPtt());
        }

        if (event.getNewSettings().getCoordinatesType() != event.getOldSettings().getCoordinatesType()) {
            map.put("coordinates_type", event.getNewSettings().getCoordinatesType());
        }

        // An event with no differing field neither touches the stored date nor schedules anything.
        if (map.size() > 0) {
            // Saved even if scheduleSettingsPush then drops the keys because the connection is
            // down.
            saveUpdateDate(DateUtils.format(new Date()));
            scheduleSettingsPush(map);
        }
    }

    /**
     * The prefs file name and key shared by saveUpdateDate and getLastUpdateDate.
     */
    private static class SyncKeys {
        public static String PREFS_NAME = "user_settings_sync";
        public static String UPDATE_DATE_KEY = "user_settings_last_updateDate";
    }
}
