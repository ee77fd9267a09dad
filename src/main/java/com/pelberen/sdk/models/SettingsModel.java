/*
 * Holds one user's SDK configuration as a single mutable object: login data, push-to-talk
 * signalling strings and timers, audio levels and routing, location and notification choices, sync
 * intervals, and SIP and media options such as transport, registrar, proxy, codecs and video.
 * Every field starts from its declared initializer and is read and written through plain
 * accessors. The only reads that compute anything are the two default-reply getters, which check
 * the radio-mode flag first. The copy constructor makes a snapshot of all fields and gives the
 * copy its own nested network-keeper and OTP objects. Accessors do not lock, so callers that share
 * one instance between threads must coordinate access themselves.
 */
package com.pelberen.sdk.models;

import android.util.Size;

import com.pelberen.sdk.common.logging.Logger;
import com.pelberen.sdk.models.location.UserLocationMethod;
import com.pelberen.sdk.models.sip.PttType;
import com.pelberen.sdk.models.sip.SipStack;
import com.pelberen.sdk.models.sip.TransportType;
import com.pelberen.sdk.models.sip.VideoMaxBandWidth;
import com.pelberen.sdk.models.sip.VideoMode;
import com.pelberen.sdk.models.userProfile.CallsMode;

/**
 * Getters return the stored value or reference, and setters assign the argument without range or
 * null checks. Any limit on a field, such as a sane port, level or interval, is therefore left to
 * the caller and to the code that reads the setting.
 */
public class SettingsModel {

    /**
     * String settings start as empty strings, not null, so a fresh model returns "" from their
     * getters. Only a setter that is passed null makes them null.
     */
    private String userToken = "";
    private String loginPhoneNumber = "";
    private boolean reportStatistics = true;
    /**
     * The three PTT strings default to "*", "#" and "+". They are stored and returned exactly as
     * given, and their setters accept any string, including an empty one or null.
     */
    private String pttOn = "*";
    private String pttOff = "#";
    private String pttBusy = "+";
    private PttType pttType = PttType.SIP_INFO;
    /**
     * The timer defaults are held as long: keep-alive interval 5000, keep-alive timeout 6000 and
     * PTT-on timeout 3000, so the default timeout is 1000 larger than the interval. Nothing in
     * this class converts or checks their units.
     */
    private long pttKeepAliveInterval = 5000;
    private long pttKeepAliveTimeout = 6000;
    private long pttOnTimeout = 3000;
    private boolean speakerOnCallStart = false;
    private boolean pttSoundIndicationOnIncoming = true;
    private boolean pttVibrationIndicationOnIncoming = true;
    private boolean pttVibrateDuringIncomingPtt = false;
    private boolean pttEarphonesLockButton = false;
    private boolean pttSoundIndicationOnOut = true;
    private boolean cancelPttRequestSound = true;
    private boolean messageSoundIndicationOnIncoming = true;
    /**
     * Defaults to INFO. The level is only stored here; applying it is left to the code that reads
     * it.
     */
    private Logger.LogLevel logLevel = Logger.LogLevel.INFO;
    private LoginType loginType = LoginType.OAuth;
    private int sessionTimeout = 30;
    private int callLogsCount = 10;
    private int emergencyCallPriority = 100;
    private boolean useLocation = true;
    /**
     * The defaults are interval 10 and threshold 50. They are used only if the consumer honours
     * useLocation, which this class does not enforce.
     */
    private int locationInterval = 10;
    private int locationThresholdMeters = 50;
    private boolean recentIsHomepage = false;
    private UserLocationMethod userLocationMethod = UserLocationMethod.HighAccuracy;
    private boolean partialFocusMode = true;
    /**
     * Kept apart from partialFocusMode. Setting either flag leaves the other unchanged, so code
     * that wants both updated must call both setters.
     */
    private boolean userChangedPartialFocusMode = false;
    private boolean latchedCallingPosition = true;
    private PttFromVolume pttOnVolumeButtons = PttFromVolume.none;
    private CoordinatesType coordinatesType = CoordinatesType.latLon;
    private boolean sosButtonOnHomePage = true;
    private NotificationsType chatNotifications = NotificationsType.ALL;
    private NotificationsType pttPtvNotifications = NotificationsType.ALL;
    private int hotSpotScanInterval = 30;
    private int hotSpotValidityDefaultTime = 60;
    private boolean autoPlayOnBluetooth = true;
    private boolean keepBluetoothConnectedAfterIdlePeriod = false;
    /**
     * Defaults to SPEAKER. It is read and written through the differently named
     * getAudioSoursWhenBluetoothDisconnects and setAudioSoursWhenBluetoothDisconnects.
     */
    private AudioSource whenBluetoothDisconnects = AudioSource.SPEAKER;
    private boolean pttDuringCellularCall = true;
    /**
     * Starts as null, so getLastAudioSource returns null until a source has been recorded.
     */
    private AudioSource lastAudioSource = null;
    private boolean soundBoost = false;
    private boolean playToEarpiece = false;
    private boolean enableMessaging = true;
    /**
     * 5 * 1000 evaluates to 5000, and the reply-mode timeout on the next line to 2 * 1000 = 2000.
     * Both are plain ints with no unit conversion here.
     */
    private int activeSpeakerNotificationTimeout = 5 * 1000;
    private int replyModeReturnToDefaultGroupTimeout = 2 * 1000;
    /**
     * These are the stored reply defaults. The getters hide them while radio mode is on, but they
     * are kept, not cleared.
     */
    private String defaultReplyContactId = "";
    private DefaultContactType defaultReplyContactType = DefaultContactType.last_contact;

    private String focusModeContactId = "";
    private String radioGroupId = "";

    private int loginByDeviceSyncInterval = 10;
    private boolean verifySipCertificate = true;
    private boolean rejectCellularWhenPttActive = false;
    private boolean isNotifyOnPttIncomingEndEnabled = false;

    private boolean lowBatteryIndication = false;
    private boolean offlineIndication = false;
    /**
     * The radio-mode flag. Besides isRadioMode(), it is read by getDefaultReplyContactId and
     * getDefaultReplyContactType, which change their answers while it is true.
     */
    private boolean isRadioMode = false;
    private boolean floatingPtt = false;
    /**
     * The defaults are 30, 240 and 1440, and the last is six times the middle one (6 × 240 =
     * 1440). They are stored as given, with no unit conversion.
     */
    private int wssSyncInterval = 30;
    private int applicationVersionsSyncInterval = 240;
    private int notifyRecommendedVersionInterval = 1440;
    private String wssUrl = "";
    private String messagingUrl = "";
    private String wssDomain = "";
    private String wssPort = "";
    private CallsMode callsMode = CallsMode.SINGLE_CALL;
    private ReplyMode replyMode = ReplyMode.RETURN_AFTER_7_SECONDS;
    /**
     * This is a boxed Boolean, so set7SecondsWindow can store null and get7SecondsWindow then
     * returns null. A caller that unboxes that result gets a NullPointerException.
     */
    private Boolean sevenSecondsWindow = true;
    private int speakerLevel = 5;
    private float microphoneLevel = 1.0f;
    private int earpieceLevel = 5;
    private int headphonesLevel = 5;
    private int bluetoothLevel = 5;
    private int gainVolume = 100;
    private SipStack sipStack = SipStack.PjSip;
    /**
     * A short holds -32768 to 32767. The default is 0, and an int port has to be cast, e.g.
     * (short) 5060, before it is passed to setTransportPort.
     */
    private short transportPort = 0;
    private boolean useRegistrar = false;
    private TransportType sipTransportType = TransportType.TCP;
    private String registerDomain = "";
    private String registerPort = "";
    /**
     * This flag and the codec and video flags below are boxed Booleans. Their setters accept null,
     * and the getters then return null, so unboxing at the caller can throw.
     */
    private Boolean useProxy = false;
    private String proxyDomain = "";
    private String proxyPort = "";
    private Boolean useVideo = true;
    private Boolean useH264 = true;
    private Boolean useH263 = false;
    /**
     * The default is 480 wide by 704 high, in android.util.Size order (width, height). Size is
     * immutable, so the reference that copies share cannot be changed through either copy.
     */
    private Size videoSize = new Size(480, 704);
    private Boolean enableBFCP = false;
    private Boolean bfcpUseTCP = false;
    private VideoMaxBandWidth maxBandWidth = VideoMaxBandWidth.kbps1920;
    private VideoMode videoMode = VideoMode.MOTION;
    private Boolean enableNetSense = false;
    private Boolean usePCMA = false;
    private Boolean usePCMU = false;
    private Boolean useAMR = false;
    private Boolean useAMR_WB = false;
    /**
     * Of the audio codec flags, only useOPUS defaults to true. Of the two video codec flags, H264
     * is on and H263 is off.
     */
    private Boolean useOPUS = true;
    private Boolean useG729 = false;
    private Boolean useTelephoneEvent = false;
    private Boolean useSpeex_NB = false;
    private Boolean useSpeex_WB = false;
    private boolean enabledRtcpTimeOut = true;
    /**
     * 60 * 1000 evaluates to 60000. It is kept separately from enabledRtcpTimeOut, and this class
     * never checks one against the other.
     */
    private int rtcpTimeOut  = 60 * 1000;
    /**
     * Each model owns its own instance of these two nested objects: the copy constructor builds
     * new ones instead of sharing the source's.
     */
    private NetKeeperSetting netKeeperSetting = new NetKeeperSetting();
    private OtpSettings otpSettings = new OtpSettings(null);
    private boolean enableRtpStatistics = false;
    private boolean enableAttachments = true;
    /**
     * Neither field has an initializer, so a fresh model has style 0 and a null
     * repeatOfflineAlert.
     */
    private int preferredAppearanceStyle;
    private String repeatOfflineAlert;

    /**
     * Returns the boxed field directly, so the result is null if null was set. The setter is
     * set7SecondsWindow, and the field is sevenSecondsWindow.
     */
    public Boolean get7SecondsWindow() {
        return sevenSecondsWindow;
    }

    public int getActiveSpeakerNotificationTimeout() {
        return activeSpeakerNotificationTimeout;
    }

    public int getApplicationVersionsSyncInterval() {
        return applicationVersionsSyncInterval;
    }

    /**
     * Returns whenBluetoothDisconnects, which defaults to SPEAKER. The accessor name differs from
     * the field name, so search by the accessor when tracing its uses.
     */
    public AudioSource getAudioSoursWhenBluetoothDisconnects() {
        return whenBluetoothDisconnects;
    }

    public Boolean getBfcpUseTCP() {
        return bfcpUseTCP;
    }

    public int getBluetoothLevel() {
        return bluetoothLevel;
    }

    public CallsMode getCallsMode() {
        return callsMode;
    }

    public NotificationsType getChatNotifications() {
        return chatNotifications;
    }

    public CoordinatesType getCoordinatesType() {
        return coordinatesType;
    }

    // In radio mode there is no default reply contact.
    public String getDefaultReplyContactId() {
        // Example: with a stored id "abc", this returns "" while radio mode is on and "abc" again
        // after setRadioMode(false), because the stored value is never overwritten.
        if (isRadioMode()) {
            return "";
        }
        return defaultReplyContactId;
    }

    /**
     * Same radio-mode check as the id getter, but the fallback is last_contact. That is also the
     * field's default, so a model that never set a type answers last_contact either way.
     */
    public DefaultContactType getDefaultReplyContactType() {
        if (isRadioMode()) {
            return DefaultContactType.last_contact;
        }
        return defaultReplyContactType;
    }

    public int getEarpieceLevel() {
        return earpieceLevel;
    }

    public int getEmergencyCallPriority() {
        return emergencyCallPriority;
    }

    /**
     * The field is a primitive boolean, so this boxed result is never null. getEnableMessaging
     * behaves the same.
     */
    public Boolean getEnableAttachments() {
        return enableAttachments;
    }

    public Boolean getEnableBFCP() {
        return enableBFCP;
    }

    /**
     * Autoboxes the primitive field, so the result is never null, but the matching setter takes a
     * Boolean.
     */
    public Boolean getEnableMessaging() {
        return enableMessaging;
    }

    public Boolean getEnableNetSense() {
        return enableNetSense;
    }

    public String getFocusModeContactId() {
        return focusModeContactId;
    }

    public int getGainVolume() {
        return gainVolume;
    }

    public int getHeadphonesLevel() {
        return headphonesLevel;
    }

    public int getHotSpotScanInterval() {
        return hotSpotScanInterval;
    }

    public int getHotSpotValidityDefaultTime() {
        return hotSpotValidityDefaultTime;
    }

    /**
     * Returns null until setLastAudioSource has been called with a value.
     */
    public AudioSource getLastAudioSource() {
        return lastAudioSource;
    }

    public int getLocationInterval() {
        return locationInterval;
    }

    public int getLocationThresholdMeters() {
        return locationThresholdMeters;
    }

    public Logger.LogLevel getLogLevel() {
        return logLevel;
    }

    public int getLoginByDeviceSyncInterval() {
        return loginByDeviceSyncInterval;
    }

    public String getLoginPhoneNumber() {
        return loginPhoneNumber;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public VideoMaxBandWidth getMaxBandWidth() {
        return maxBandWidth;
    }

    public String getMessagingUrl() {
        return messagingUrl;
    }

    public float getMicrophoneLevel() {
        return microphoneLevel;
    }

    /**
     * Returns the held object itself, so a change made through it is seen by this model. Copies
     * made earlier with the copy constructor hold their own instance and do not see it.
     */
    public NetKeeperSetting getNetKeeperSetting() {
        return netKeeperSetting;
    }

    public int getNotifyRecommendedVersionInterval() {
        return notifyRecommendedVersionInterval;
    }

    /**
     * Returns the held object itself, the same as getNetKeeperSetting: changes made through the
     * result affect this model only.
     */
    public OtpSettings getOtpSettings() {
        return otpSettings;
    }

    public int getPreferredAppearanceStyle() {
        return preferredAppearanceStyle;
    }

    public String getProxyDomain() {
        return proxyDomain;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public String getPttBusy() {
        return pttBusy;
    }

    public long getPttKeepAliveInterval() {
        return pttKeepAliveInterval;
    }

    public long getPttKeepAliveTimeout() {
        return pttKeepAliveTimeout;
    }

    public String getPttOff() {
        return pttOff;
    }

    public String getPttOn() {
        return pttOn;
    }

    public long getPttOnTimeout() {
        return pttOnTimeout;
    }

    public PttFromVolume getPttOnVolumeButtons() {
        return pttOnVolumeButtons;
    }

    public NotificationsType getPttPtvNotifications() {
        return pttPtvNotifications;
    }

    public PttType getPttType() {
        return pttType;
    }

    public String getRadioGroupId() {
        return radioGroupId;
    }

    public String getRegisterDomain() {
        return registerDomain;
    }

    public String getRegisterPort() {
        return registerPort;
    }

    /**
     * Returns null until setRepeatOfflineAlert is called, because the field has no initializer.
     */
    public String getRepeatOfflineAlert()
    {
        return repeatOfflineAlert;
    }

    public ReplyMode getReplyMode() {
        return replyMode;
    }

    public int getReplyModeReturnToDefaultGroupTimeout() {
        return replyModeReturnToDefaultGroupTimeout;
    }

    public int getRtcpTimeOut() {
        return rtcpTimeOut;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public SipStack getSipStack() {
        return sipStack;
    }

    public TransportType getSipTransportType() {
        return sipTransportType;
    }

    public int getSpeakerLevel() {
        return speakerLevel;
    }

    /**
     * Returns the raw short. A caller that widens it to int keeps the same signed value.
     */
    public short getTransportPort() {
        return transportPort;
    }

    public Boolean getUseAMR() {
        return useAMR;
    }

    public Boolean getUseAMR_WB() {
        return useAMR_WB;
    }

    public Boolean getUseG729() {
        return useG729;
    }
    public Boolean getUseH263() {
        return useH263;
    }
    public Boolean getUseH264() {
        return useH264;
    }
    public Boolean getUseOPUS() {
        return useOPUS;
    }

    public Boolean getUsePCMA() {
        return usePCMA;
    }

    public Boolean getUsePCMU() {
        return usePCMU;
    }

    public Boolean getUseProxy() {
        return useProxy;
    }

    public Boolean getUseSpeex_NB() {
        return useSpeex_NB;
    }

    public Boolean getUseSpeex_WB() {
        return useSpeex_WB;
    }

    public Boolean getUseTelephoneEvent() {
        return useTelephoneEvent;
    }

    public Boolean getUseVideo() {
        return useVideo;
    }

    public UserLocationMethod getUserLocationMethod() {
        return userLocationMethod;
    }

    public String getUserToken() {
        return userToken;
    }

    public VideoMode getVideoMode() {
        return videoMode;
    }

    /**
     * Returns the stored Size reference. Because Size is immutable, callers cannot change this
     * model through it.
     */
    public Size getVideoSize() {
        return videoSize;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    public String getWssPort() {
        return wssPort;
    }

    public int getWssSyncInterval() {
        return wssSyncInterval;
    }
    public String getWssUrl() {
        return wssUrl;
    }

    public boolean isAutoPlayOnBluetooth() {
        return autoPlayOnBluetooth;
    }

    public boolean isCancelPttRequestSound() {
        return cancelPttRequestSound;
    }

    /**
     * Reads pttSoundIndicationOnIncoming. Its setter is setPttSoundIndicationOnIncoming, not a
     * setEnable... method, unlike the outgoing flag below.
     */
    public boolean isEnablePttSoundIndicationOnIncoming() {
        return pttSoundIndicationOnIncoming;
    }

    /**
     * Pairs with setEnablePttSoundIndicationOnOut and reads pttSoundIndicationOnOut.
     */
    public boolean isEnablePttSoundIndicationOnOut() {
        return pttSoundIndicationOnOut;
    }

    /**
     * Pairs with setPttVibrationIndicationOnIncoming and reads pttVibrationIndicationOnIncoming.
     */
    public boolean isEnablePttVibrationIndicationOnIncoming() {
        return pttVibrationIndicationOnIncoming;
    }

    public boolean isEnableRtpStatistics() {
        return enableRtpStatistics;
    }

    public boolean isEnabledRtcpTimeOut() {
        return enabledRtcpTimeOut;
    }

    public boolean isFloatingPtt() {
        return floatingPtt;
    }

    public boolean isKeepBluetoothConnectedAfterIdlePeriod() {
        return keepBluetoothConnectedAfterIdlePeriod;
    }

    public boolean isLatchedCallingPosition() {
        return latchedCallingPosition;
    }

    public boolean isLowBatteryIndication() {
        return lowBatteryIndication;
    }

    public boolean isMessageSoundIndicationOnIncoming() {
        return messageSoundIndicationOnIncoming;
    }

    /**
     * The field shares this method's name. Its setter is setNotifyOnPttIncomingEndEnabled.
     */
    public boolean isNotifyOnPttIncomingEndEnabled() {
        return isNotifyOnPttIncomingEndEnabled;
    }

    public boolean isOfflineIndication() {
        return offlineIndication;
    }

    public boolean isPartialFocusMode() {
        return partialFocusMode;
    }

    public boolean isPttDuringCellularCall() {
        return pttDuringCellularCall;
    }

    public boolean isPttEarphonesLockButton() {
        return pttEarphonesLockButton;
    }

    public boolean isPttVibrateDuringIncomingPtt() {
        return pttVibrateDuringIncomingPtt;
    }

    /**
     * Both default-reply getters call this, so its value decides whether they return the stored
     * values or the radio-mode fallbacks.
     */
    public boolean isRadioMode() {
        return isRadioMode;
    }

    public boolean isRecentIsHomepage() {
        return recentIsHomepage;
    }

    public boolean isRejectCellularWhenPttActive() {
        return rejectCellularWhenPttActive;
    }

    public boolean isReportStatistics() {
        return reportStatistics;
    }

    public boolean isSosButtonOnHomePage() {
        return sosButtonOnHomePage;
    }

    public boolean isSoundBoost() {
        return soundBoost;
    }

    public boolean isSpeakerOnCallStart() {
        return speakerOnCallStart;
    }

    public boolean isUseLocation() {
        return useLocation;
    }

    public boolean isUseRegistrar() {
        return useRegistrar;
    }

    /**
     * Only reports what was stored with setUserChangedPartialFocusMode. This class never sets it
     * when partialFocusMode changes.
     */
    public boolean isUserChangedPartialFocusMode() {
        return userChangedPartialFocusMode;
    }

    public boolean isVerifySipCertificate() {
        return verifySipCertificate;
    }

    /**
     * Accepts null because the field is a boxed Boolean, and get7SecondsWindow then returns null.
     */
    public void set7SecondsWindow(Boolean sevenSecondsWindow) {
        this.sevenSecondsWindow = sevenSecondsWindow;
    }

    public void setActiveSpeakerNotificationTimeout(int activeSpeakerNotificationTimeout) {
        this.activeSpeakerNotificationTimeout = activeSpeakerNotificationTimeout;
    }

    public void setApplicationVersionsSyncInterval(int applicationVersionsSyncInterval) {
        this.applicationVersionsSyncInterval = applicationVersionsSyncInterval;
    }

    /**
     * Writes whenBluetoothDisconnects. A null argument is stored as given.
     */
    public void setAudioSoursWhenBluetoothDisconnects(AudioSource whenBluetoothDisconnects) {
        this.whenBluetoothDisconnects = whenBluetoothDisconnects;
    }

    public void setAutoPlayOnBluetooth(boolean autoPlayOnBluetooth) {
        this.autoPlayOnBluetooth = autoPlayOnBluetooth;
    }

    public void setBfcpUseTCP(Boolean bfcpUseTCP) {
        this.bfcpUseTCP = bfcpUseTCP;
    }

    public void setBluetoothLevel(int bluetoothLevel) {
        this.bluetoothLevel = bluetoothLevel;
    }

    public void setCallsMode(CallsMode callsMode) {
        this.callsMode = callsMode;
    }

    public void setCancelPttRequestSound(boolean cancelPttRequestSound) {
        this.cancelPttRequestSound = cancelPttRequestSound;
    }

    public void setChatNotifications(NotificationsType chatNotifications) {
        this.chatNotifications = chatNotifications;
    }

    public void setCoordinatesType(CoordinatesType coordinatesType) {
        this.coordinatesType = coordinatesType;
    }

    /**
     * The id is stored even while radio mode is on. It stays hidden behind "" until
     * setRadioMode(false).
     */
    public void setDefaultReplyContactId(String defaultReplyContactId) {
        this.defaultReplyContactId = defaultReplyContactId;
    }

    /**
     * Stored even in radio mode. getDefaultReplyContactType shows it only once radio mode is off.
     */
    public void setDefaultReplyContactType(DefaultContactType defaultReplyContactType) {
        this.defaultReplyContactType = defaultReplyContactType;
    }

    public void setEarpieceLevel(int earpieceLevel) {
        this.earpieceLevel = earpieceLevel;
    }

    public void setEmergencyCallPriority(int emergencyCallPriority) {
        this.emergencyCallPriority = emergencyCallPriority;
    }

    /**
     * Takes a primitive, so null cannot be passed, while the getter returns a boxed value.
     */
    public void setEnableAttachments(boolean enableAttachments) {
        this.enableAttachments = enableAttachments;
    }

    public void setEnableBFCP(Boolean enableBFCP) {
        this.enableBFCP = enableBFCP;
    }

    /**
     * The parameter is a Boolean but the field is a primitive. Passing null throws a
     * NullPointerException when it is unboxed, and the field keeps its old value.
     */
    public void setEnableMessaging(Boolean enableMessaging) {
        this.enableMessaging = enableMessaging;
    }

    public void setEnableNetSense(Boolean enableNetSense) {
        this.enableNetSense = enableNetSense;
    }

    public void setEnablePttSoundIndicationOnOut(boolean pttSoundIndicationOnOut) {
        this.pttSoundIndicationOnOut = pttSoundIndicationOnOut;
    }

    public void setEnableRtpStatistics(boolean enableRtpStatistics) {
        this.enableRtpStatistics = enableRtpStatistics;
    }

    public void setEnabledRtcpTimeOut(boolean enabledRtcpTimeOut) {
        this.enabledRtcpTimeOut = enabledRtcpTimeOut;
    }

    public void setFloatingPtt(boolean floatingPtt) {
        this.floatingPtt = floatingPtt;
    }

    public void setFocusModeContactId(String focusModeContactId) {
        this.focusModeContactId = focusModeContactId;
    }

    public void setGainVolume(int gainVolume) {
        this.gainVolume = gainVolume;
    }

    public void setHeadphonesLevel(int headphonesLevel) {
        this.headphonesLevel = headphonesLevel;
    }

    public void setHotSpotScanInterval(int hotSpotScanInterval) {
        this.hotSpotScanInterval = hotSpotScanInterval;
    }

    public void setHotSpotValidityDefaultTime(int hotSpotValidityDefaultTime) {
        this.hotSpotValidityDefaultTime = hotSpotValidityDefaultTime;
    }

    public void setKeepBluetoothConnectedAfterIdlePeriod(boolean keepBluetoothConnectedAfterIdlePeriod) {
        this.keepBluetoothConnectedAfterIdlePeriod = keepBluetoothConnectedAfterIdlePeriod;
    }

    /**
     * Stores the reference, which may be null. The copy constructor shares it with copies.
     */
    public void setLastAudioSource(AudioSource lastAudioSource) {
        this.lastAudioSource = lastAudioSource;
    }

    public void setLatchedCallingPosition(boolean latchedCallingPosition) {
        this.latchedCallingPosition = latchedCallingPosition;
    }

    public void setLocationInterval(int locationInterval) {
        this.locationInterval = locationInterval;
    }

    public void setLocationThresholdMeters(int locationThresholdMeters) {
        this.locationThresholdMeters = locationThresholdMeters;
    }

    public void setLogLevel(Logger.LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setLoginPhoneNumber(String loginPhoneNumber) {
        this.loginPhoneNumber = loginPhoneNumber;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public void setLowBatteryIndication(boolean lowBatteryIndication) {
        this.lowBatteryIndication = lowBatteryIndication;
    }

    public void setMaxBandWidth(VideoMaxBandWidth maxBandWidth) {
        this.maxBandWidth = maxBandWidth;
    }

    public void setMessageSoundIndicationOnIncoming(boolean messageSoundIndicationOnIncoming) {
        this.messageSoundIndicationOnIncoming = messageSoundIndicationOnIncoming;
    }

    public void setMessagingUrl(String messagingUrl) {
        this.messagingUrl = messagingUrl;
    }

    public void setMicrophoneLevel(float microphoneLevel) {
        this.microphoneLevel = microphoneLevel;
    }

    /**
     * Stores the argument reference as it is. Later changes the caller makes to that object are
     * seen by this model until the next copy.
     */
    public void setNetKeeperSetting(NetKeeperSetting netKeeperSetting) {
        this.netKeeperSetting = netKeeperSetting;
    }

    public void setNotifyOnPttIncomingEndEnabled(boolean isNotifyOnPttIncomingEndEnabled) {
        this.isNotifyOnPttIncomingEndEnabled = isNotifyOnPttIncomingEndEnabled;
    }

    public void setNotifyRecommendedVersionInterval(int notifyRecommendedVersionInterval) {
        this.notifyRecommendedVersionInterval = notifyRecommendedVersionInterval;
    }

    public void setOfflineIndication(boolean offlineIndication) {
        this.offlineIndication = offlineIndication;
    }

    /**
     * Stores the reference as it is, the same as setNetKeeperSetting. Copies made afterwards get
     * their own OtpSettings built from it.
     */
    public void setOtpSettings(OtpSettings otpSettings) {
        this.otpSettings = otpSettings;
    }

    public void setPartialFocusMode(boolean partialFocusMode) {
        this.partialFocusMode = partialFocusMode;
    }

    public void setPreferredAppearanceStyle(int preferredAppearanceStyle) {
        this.preferredAppearanceStyle = preferredAppearanceStyle;
    }

    public void setProxyDomain(String proxyDomain) {
        this.proxyDomain = proxyDomain;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setPttBusy(String pttBusy) {
        this.pttBusy = pttBusy;
    }

    public void setPttDuringCellularCall(boolean pttDuringCellularCall) {
        this.pttDuringCellularCall = pttDuringCellularCall;
    }

    public void setPttEarphonesLockButton(boolean pttEarphonesLockButton) {
        this.pttEarphonesLockButton = pttEarphonesLockButton;
    }

    public void setPttKeepAliveInterval(long pttKeepAliveInterval) {
        this.pttKeepAliveInterval = pttKeepAliveInterval;
    }

    public void setPttKeepAliveTimeout(long pttKeepAliveTimeout) {
        this.pttKeepAliveTimeout = pttKeepAliveTimeout;
    }

    public void setPttOff(String pttOff) {
        this.pttOff = pttOff;
    }

    public void setPttOn(String pttOn) {
        this.pttOn = pttOn;
    }

    public void setPttOnTimeout(long pttOnTimeout) {
        this.pttOnTimeout = pttOnTimeout;
    }

    public void setPttOnVolumeButtons(PttFromVolume pttOnVolumeButtons) {
        this.pttOnVolumeButtons = pttOnVolumeButtons;
    }

    public void setPttPtvNotifications(NotificationsType pttPtvNotifications) {
        this.pttPtvNotifications = pttPtvNotifications;
    }

    public void setPttSoundIndicationOnIncoming(boolean pttSoundIndicationOnIncoming) {
        this.pttSoundIndicationOnIncoming = pttSoundIndicationOnIncoming;
    }

    public void setPttType(PttType pttType) {
        this.pttType = pttType;
    }

    public void setPttVibrateDuringIncomingPtt(boolean pttVibrateDuringIncomingPtt) {
        this.pttVibrateDuringIncomingPtt = pttVibrateDuringIncomingPtt;
    }

    public void setPttVibrationIndicationOnIncoming(boolean pttVibrationIndicationOnIncoming) {
        this.pttVibrationIndicationOnIncoming = pttVibrationIndicationOnIncoming;
    }

    public void setRadioGroupId(String radioGroupId) {
        this.radioGroupId = radioGroupId;
    }

    /**
     * Only flips the flag. The stored reply id and type are kept, so the default-reply getters
     * switch between stored values and fallbacks as soon as this is called.
     */
    public void setRadioMode(boolean radioMode) {
        isRadioMode = radioMode;
    }

    public void setRecentIsHomepage(boolean recentIsHomepage) {
        this.recentIsHomepage = recentIsHomepage;
    }

    public void setRegisterDomain(String registerDomain) {
        this.registerDomain = registerDomain;
    }

    public void setRegisterPort(String registerPort) {
        this.registerPort = registerPort;
    }

    public void setRejectCellularWhenPttActive(boolean rejectCellularWhenPttActive) {
        this.rejectCellularWhenPttActive = rejectCellularWhenPttActive;
    }
    public void setRepeatOfflineAlert(String value)
    {
        repeatOfflineAlert = value;
    }

    public void setReplyMode(ReplyMode replyMode) {
        this.replyMode = replyMode;
    }

    public void setReplyModeReturnToDefaultGroupTimeout(int replyModeReturnToDefaultGroupTimeout) {
        this.replyModeReturnToDefaultGroupTimeout = replyModeReturnToDefaultGroupTimeout;
    }

    public void setReportStatistics(boolean reportStatistics) {
        this.reportStatistics = reportStatistics;
    }

    public void setRtcpTimeOut(int rtcpTimeOut) {
        this.rtcpTimeOut = rtcpTimeOut;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public void setSipStack(SipStack sipStack) {
        this.sipStack = sipStack;
    }

    public void setSipTransportType(TransportType sipTransportType) {
        this.sipTransportType = sipTransportType;
    }

    public void setSosButtonOnHomePage(boolean sosButtonOnHomePage) {
        this.sosButtonOnHomePage = sosButtonOnHomePage;
    }

    public void setSoundBoost(boolean soundBoost) {
        this.soundBoost = soundBoost;
    }

    public void setSpeakerLevel(int speakerLevel) {
        this.speakerLevel = speakerLevel;
    }

    public void setSpeakerOnCallStart(boolean speakerOnCallStart) {
        this.speakerOnCallStart = speakerOnCallStart;
    }

    /**
     * Takes a short. Values from an int source must be cast by the caller, which keeps only the
     * low 16 bits.
     */
    public void setTransportPort(short transportPort) {
        this.transportPort = transportPort;
    }

    public void setUseAMR(Boolean useAMR) {
        this.useAMR = useAMR;
    }

    public void setUseAMR_WB(Boolean useAMR_WB) {
        this.useAMR_WB = useAMR_WB;
    }

    public void setUseG729(Boolean useG729) {
        this.useG729 = useG729;
    }

    public void setUseH263(Boolean useH263) {
        this.useH263 = useH263;
    }

    public void setUseH264(Boolean useH264) {
        this.useH264 = useH264;
    }

    public void setUseLocation(boolean useLocation) {
        this.useLocation = useLocation;
    }

    public void setUseOPUS(Boolean useOPUS) {
        this.useOPUS = useOPUS;
    }

    public void setUsePCMA(Boolean usePCMA) {
        this.usePCMA = usePCMA;
    }

    public void setUsePCMU(Boolean usePCMU) {
        this.usePCMU = usePCMU;
    }

    public void setUseProxy(Boolean useProxy) {
        this.useProxy = useProxy;
    }

    public void setUseRegistrar(boolean useRegistrar) {
        this.useRegistrar = useRegistrar;
    }

    public void setUseSpeex_NB(Boolean useSpeex_NB) {
        this.useSpeex_NB = useSpeex_NB;
    }

    public void setUseSpeex_WB(Boolean useSpeex_WB) {
        this.useSpeex_WB = useSpeex_WB;
    }

    public void setUseTelephoneEvent(Boolean useTelephoneEvent) {
        this.useTelephoneEvent = useTelephoneEvent;
    }

    public void setUseVideo(Boolean useVideo) {
        this.useVideo = useVideo;
    }

    public void setUserChangedPartialFocusMode(boolean userChangedPartialFocusMode) {
        this.userChangedPartialFocusMode = userChangedPartialFocusMode;
    }

    public void setUserLocationMethod(UserLocationMethod userLocationMethod) {
        this.userLocationMethod = userLocationMethod;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setVerifySipCertificate(boolean verifySipCertificate) {
        this.verifySipCertificate = verifySipCertificate;
    }

    public void setVideoMode(VideoMode videoMode) {
        this.videoMode = videoMode;
    }

    /**
     * Any Size, or null, is stored as given. Nothing here checks it against maxBandWidth or
     * videoMode.
     */
    public void setVideoSize(Size videoSize) {
        this.videoSize = videoSize;
    }

    public void setWssDomain(String wssDomain) {
        this.wssDomain = wssDomain;
    }

    public void setWssPort(String wssPort) {
        this.wssPort = wssPort;
    }

    public void setWssSyncInterval(int wssSyncInterval) {
        this.wssSyncInterval = wssSyncInterval;
    }

    /**
     * wssUrl, wssDomain and wssPort are independent fields. Setting one does not derive or update
     * the others.
     */
    public void setWssUrl(String wssUrl) {
        this.wssUrl = wssUrl;
    }

    /**
     * Leaves every field at its initializer, giving the defaults above.
     */
    public SettingsModel() {
    }

    /**
     * Copies field by field. Reference fields other than netKeeperSetting and otpSettings
     * are shared with the source. A null argument throws NullPointerException at the
     * first field read. A field added to the class also needs a line here, or the copy keeps that
     * field's declared default.
     */
    public SettingsModel(SettingsModel settings) {

        // Fields are read straight from the source rather than through its getters, so the copy
        // gets stored values, not values the getters would adjust.
        userToken = settings.userToken;
        loginPhoneNumber = settings.loginPhoneNumber;
        reportStatistics = settings.reportStatistics;
        pttOn = settings.pttOn;
        pttOff = settings.pttOff;
        pttType = settings.pttType;
        pttBusy = settings.pttBusy;
        pttKeepAliveInterval = settings.pttKeepAliveInterval;
        pttKeepAliveTimeout = settings.pttKeepAliveTimeout;
        pttOnTimeout = settings.pttOnTimeout;
        speakerOnCallStart = settings.speakerOnCallStart;
        pttSoundIndicationOnIncoming = settings.pttSoundIndicationOnIncoming;
        pttVibrationIndicationOnIncoming = settings.pttVibrationIndicationOnIncoming;
        pttVibrateDuringIncomingPtt = settings.pttVibrateDuringIncomingPtt;
        pttSoundIndicationOnOut = settings.pttSoundIndicationOnOut;
        cancelPttRequestSound = settings.cancelPttRequestSound;
        pttEarphonesLockButton = settings.pttEarphonesLockButton;
        useLocation = settings.useLocation;
        userLocationMethod = settings.userLocationMethod;
        latchedCallingPosition = settings.latchedCallingPosition;
        chatNotifications = settings.chatNotifications;
        pttPtvNotifications = settings.pttPtvNotifications;
        pttOnVolumeButtons = settings.pttOnVolumeButtons;
        coordinatesType = settings.coordinatesType;
        sosButtonOnHomePage = settings.sosButtonOnHomePage;
        partialFocusMode = settings.partialFocusMode;
        userChangedPartialFocusMode = settings.userChangedPartialFocusMode;
        locationInterval = settings.locationInterval;
        locationThresholdMeters = settings.locationThresholdMeters;
        hotSpotScanInterval = settings.hotSpotScanInterval;
        hotSpotValidityDefaultTime = settings.hotSpotValidityDefaultTime;
        autoPlayOnBluetooth = settings.autoPlayOnBluetooth;
        whenBluetoothDisconnects = settings.whenBluetoothDisconnects;
        pttDuringCellularCall = settings.pttDuringCellularCall;
        // Enum, String and other reference fields copy the reference, so a mutable object
        // referenced here would be shared by both models.
        lastAudioSource = settings.lastAudioSource;
        soundBoost = settings.soundBoost;
        playToEarpiece = settings.playToEarpiece;
        activeSpeakerNotificationTimeout = settings.activeSpeakerNotificationTimeout;
        replyModeReturnToDefaultGroupTimeout = settings.replyModeReturnToDefaultGroupTimeout;
        // Taken from the field, so a source in radio mode still passes on its stored id and type,
        // not "" and last_contact.
        defaultReplyContactId = settings.defaultReplyContactId;
        defaultReplyContactType = settings.defaultReplyContactType;
        recentIsHomepage = settings.recentIsHomepage;
        focusModeContactId = settings.focusModeContactId;
        radioGroupId = settings.radioGroupId;
        loginByDeviceSyncInterval = settings.loginByDeviceSyncInterval;
        logLevel = settings.logLevel;
        wssSyncInterval = settings.wssSyncInterval;
        applicationVersionsSyncInterval = settings.applicationVersionsSyncInterval;
        notifyRecommendedVersionInterval = settings.notifyRecommendedVersionInterval;
        wssUrl = settings.wssUrl;
        messagingUrl = settings.messagingUrl;
        wssDomain = settings.wssDomain;
        wssPort = settings.wssPort;
        sipStack = settings.sipStack;
        transportPort = settings.transportPort;
        useRegistrar = settings.useRegistrar;
        verifySipCertificate = settings.verifySipCertificate;
        sipTransportType = settings.sipTransportType;
        registerDomain = settings.registerDomain;
        registerPort = settings.registerPort;
        useProxy = settings.useProxy;
        proxyDomain = settings.proxyDomain;
        proxyPort = settings.proxyPort;
        useVideo = settings.useVideo;
        useH264 = settings.useH264;
        useH263 = settings.useH263;
        // The copy shares the source's Size object. Since Size cannot change, the two models stay
        // independent for this field.
        videoSize = settings.videoSize;
        enableBFCP = settings.enableBFCP;
        bfcpUseTCP = settings.bfcpUseTCP;
        maxBandWidth = settings.maxBandWidth;
        videoMode = settings.videoMode;
        enableNetSense = settings.enableNetSense;
        usePCMA = settings.usePCMA;
        usePCMU = settings.usePCMU;
        useAMR = settings.useAMR;
        useAMR_WB = settings.useAMR_WB;
        useOPUS = settings.useOPUS;
        useG729 = settings.useG729;
        useSpeex_NB = settings.useSpeex_NB;
        useSpeex_WB = settings.useSpeex_WB;
        useTelephoneEvent = settings.useTelephoneEvent;
        loginType = settings.loginType;
        enabledRtcpTimeOut = settings.enabledRtcpTimeOut;
        rtcpTimeOut = settings.rtcpTimeOut;
        enableRtpStatistics = settings.enableRtpStatistics;
        enableMessaging = settings.enableMessaging;
        sessionTimeout = settings.sessionTimeout;
        callLogsCount = settings.callLogsCount;
        emergencyCallPriority = settings.emergencyCallPriority;
        // New nested objects are built from the source's, so changing them through one model's
        // getter does not reach the other.
        netKeeperSetting = new NetKeeperSetting(settings.netKeeperSetting);
        otpSettings = new OtpSettings(settings.otpSettings);
        callsMode = settings.callsMode;
        replyMode = settings.replyMode;
        sevenSecondsWindow = settings.sevenSecondsWindow;
        speakerLevel = settings.speakerLevel;
        earpieceLevel = settings.earpieceLevel;
        bluetoothLevel = settings.bluetoothLevel;
        headphonesLevel = settings.headphonesLevel;
        microphoneLevel = settings.microphoneLevel;
        gainVolume = settings.gainVolume;
        rejectCellularWhenPttActive = settings.rejectCellularWhenPttActive;
        isNotifyOnPttIncomingEndEnabled = settings.isNotifyOnPttIncomingEndEnabled;
        enableAttachments = settings.enableAttachments;
        messageSoundIndicationOnIncoming = settings.messageSoundIndicationOnIncoming;
        keepBluetoothConnectedAfterIdlePeriod = settings.keepBluetoothConnectedAfterIdlePeriod;
        offlineIndication = settings.offlineIndication;
        lowBatteryIndication = settings.lowBatteryIndication;
        preferredAppearanceStyle = settings.preferredAppearanceStyle;
        repeatOfflineAlert = settings.repeatOfflineAlert;
        // Copying the flag along with the stored reply id and type means the copy's default-reply
        // getters give the same answers as the source's.
        isRadioMode = settings.isRadioMode;
        floatingPtt = settings.floatingPtt;
    }
}
