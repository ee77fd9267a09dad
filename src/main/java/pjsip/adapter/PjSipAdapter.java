/*
 * Adapts the app's SIP interface to the PJSIP pjsua2 library: it owns the one endpoint, the
 * account, the transports and a map of live calls, and turns PJSIP callbacks into events posted on
 * the SIP event bus. Public methods look a call up by its decimal id string and pass the PJSIP
 * work to runOnSipThread (fire and forget) or executeOnSipThread (wait for a result), so library
 * calls run on the thread that created the endpoint. initialize must run first, because it builds
 * the maps, the executor and the endpoint. applySettings runs next: its first pass initializes the
 * library, creates transports and the account config and starts the library, and later passes
 * rebuild the account only when registration, proxy or transport settings change. Incoming SIP
 * text is scanned with regular expressions for X- headers, client version, telephone-event
 * support, DTMF and INFO bodies.
 */
package pjsip.adapter;

import android.content.Context;

import app.core.AndroidSoundManager;
import app.core.AppSettingsStore;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.pelberen.sdk.R;
import com.pelberen.sdk.common.logging.Logger;
import com.pelberen.sdk.models.userProfile.AccountSettings;
import com.pelberen.sdk.models.ActiveSpeakerNotification;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallExtensionsMap;
import com.pelberen.sdk.models.sip.CallState;
import com.pelberen.sdk.models.sip.CallStateReason;
import com.pelberen.sdk.models.sip.ClientVersion;
import com.pelberen.sdk.models.sip.MediaState;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.models.sip.RegisterReason;
import com.pelberen.sdk.models.sip.RegisterState;
import com.pelberen.sdk.models.sip.TransportType;
import com.pelberen.sdk.services.sip.pj.models.IPjSipCallbacks;
import com.pelberen.sdk.services.sip.pj.models.LogLevel;
import com.pelberen.sdk.services.sip.pj.models.SipAccount;
import com.pelberen.sdk.services.sip.pj.models.SipCall;
import com.pelberen.sdk.services.sip.pj.models.SipEndpoint;

import app.core.SettingsStore;
import app.core.SoundManager;
import app.sip.SipAdapter;
import app.util.ActiveSpeakerNotificationParser;
import app.util.EqualityUtils;
import app.util.EventBusManager;
import app.util.FileUtils;
import app.util.SipUriUtils;
import app.util.StreamStatFormatter;

import app.events.ErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.PjCamera;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSendRequestParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.CallVidSetStreamParam;
import org.pjsip.pjsua2.CodecFmtp;
import org.pjsip.pjsua2.CodecFmtpVector;
import org.pjsip.pjsua2.CodecOpusConfig;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.IpChangeParam;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallRxReinviteParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnIpChangeProgressParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.SipMediaType;
import org.pjsip.pjsua2.SipMultipartPart;
import org.pjsip.pjsua2.SipMultipartPartVector;
import org.pjsip.pjsua2.SipTransaction;
import org.pjsip.pjsua2.SipTxOption;
import org.pjsip.pjsua2.StreamStat;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TlsConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.VidCodecParam;
import org.pjsip.pjsua2.VideoDevInfoVector2;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoPreviewOpParam;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.VideoWindowHandle;
import org.pjsip.pjsua2.pj_qos_params;
import org.pjsip.pjsua2.pjmedia_vid_stream_rc_mode;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_call_vid_strm_op;
import org.pjsip.pjsua2.pjsua_srtp_use;
import org.slf4j.LoggerFactory;

import sipevents.ActiveSpeakerEvent;
import sipevents.SipInfoEvent;
import sipevents.CallMediaStateEvent;
import sipevents.RtcpStatsEvent;
import sipevents.IncomingCallEvent;
import sipevents.RegisterStateEvent;
import sipevents.OrientationEvent;
import sipevents.CallStateEvent;
import sipevents.DtmfReceivedEvent;

/**
 * PJSIP implementation of {@link SipAdapter}.
 */
public class PjSipAdapter implements SipAdapter, IPjSipCallbacks {
    /**
     * Store of the settings that were last applied; applyConfig compares incoming settings against
     * it to decide whether the account must be rebuilt, and makeCall, doRefreshRegistration and
     * the TLS setup read the domain, token, password and certificate flag from it.
     */
    SettingsStore settingsSource;

    SoundManager accountSource;

    private Context context;
    private String sdkVersion;

    private static final org.slf4j.Logger log = LoggerFactory.getLogger("PjSipAdapter");

    /**
     * Process-wide adapter, created lazily by getInstance under the class lock; later calls return
     * it unchanged whatever context they pass.
     */
    private static PjSipAdapter instance;

    /**
     * One adapter per process, wired to the app's settings store and sound manager; SipService
     * initializes it with the context afterwards.
     */
    public static synchronized PjSipAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new PjSipAdapter();
            // Only the context of the first call reaches the settings store and sound manager; the
            // context used for SIP work is set later by initialize.
            instance.settingsSource = AppSettingsStore.getInstance(context);
            instance.accountSource = AndroidSoundManager.getInstance(context);
        }
        return instance;
    }

    private EpConfig epConfig;
    private TransportConfig transportConfig;
    private AccountConfig accountConfig;
    private SipAccount account;
    /**
     * Static so the static helpers (registerThread, initCameraIds, the level setters) can reach
     * it; it stays null until createEndpoint runs, and registerThread does nothing while it is
     * null.
     */
    private static SipEndpoint endpoint;
    /**
     * Set true by startTransmitterInternal on its muted branch and back to false by
     * stopTransmitterInternal when only one call is left; onCallMediaState reads it to decide
     * whether to switch the sound device mode before connecting audio.
     */
    private boolean micOpened;
    /**
     * -1 means not found yet; initCameraIds fills these once from the PJSIP device list, and
     * connectPreviewVideo compares the account's capture device with them to pick mirroring and
     * focus mode.
     */
    private static int frontCameraId = -1;
    private static int backCameraId = -1;

    /**
     * Calls that public methods can act on, keyed by the PJSIP call id as a decimal string;
     * makeCall and createIncomingCall add entries, hangupCall and the Disconnected branch of
     * onCallState remove them.
     */
    private ConcurrentHashMap<String, SipCall> activeCalls;
    /**
     * Holds calls hung up locally until PJSIP reports them Disconnected, so the native object is
     * still reachable from Java after it leaves activeCalls.
     */
    private ConcurrentHashMap<String, SipCall> endedCalls;

    /**
     * PJSIP transport ids created in the first applyConfig pass; the TLS transport is stored under
     * TLS or SSL depending on the configured transport type, so a lookup with that type finds it.
     */
    private HashMap<TransportType, Integer> transportIds;

    /**
     * True only when creating the TLS transport succeeded; while false, applyConfig rewrites any
     * SSL or TLS transport setting to TCP.
     */
    private boolean tlsReady;

    /**
     * Stays true until applyConfig gets through library initialization; if libInit throws, it
     * stays true and the next applyConfig retries the whole setup block.
     */
    boolean firstApply = true;
    private boolean enableRtpStatistics = false;
    /**
     * Null until the first onRegState, refresh or reset; onRegState overwrites it on every
     * registration response.
     */
    private RegisterState registerState = null;
    private SipLogWriter logWriter;
    /**
     * Returned by getSessionId; only the credential-change branch of doRefreshRegistration sets
     * it, so it is empty until that branch runs.
     */
    private String currentUserId = "";
    /**
     * Password and escaped display name of the last credential setup; doRefreshRegistration
     * compares the stored account settings with them to choose between re-registering and
     * rewriting the account.
     */
    private String lastPassword;
    private String lastDisplayName = "";
    /**
     * Null means no registration response has been seen; an empty string means the last 200
     * response had no usable received address; a later change of a non-empty value triggers a
     * registration refresh.
     */
    private String contactAddress = null;
    /**
     * Single worker thread shared by all adapter instances; a single-thread executor runs
     * submitted tasks one at a time in submission order, so queued PJSIP work never overlaps.
     */
    private static ExecutorService executor;
    /**
     * Thread that ran createEndpoint; initialize submits that to the executor, so this ends up
     * being the executor's worker, and the dispatch helpers run work inline when already on it
     * instead of queueing it behind themselves.
     */
    private static Thread mainThread;

    private boolean started = false;

    static {
        // Loads the shared C++ runtime and the H.264 codec library before pjsua2; any failure is
        // only logged, so the class still loads.
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("openh264");
            System.loadLibrary("pjsua2");
            Logger.info(log, "Libraries loaded");
        } catch (NullPointerException | UnsatisfiedLinkError | SecurityException ex) {
            Logger.info(log, "Failed Libraries loaded " + ex);
        }
    }

    /**
     * Keeps the current account when it reports an active registration; in every other case,
     * including a null account or getInfo throwing, it recreates the account from accountConfig,
     * which deletes the old one and starts a new registration.
     */
    protected void checkRegistration() {
        try {
            if (account != null && account.getInfo().getRegIsActive()) {
                Logger.warn(log, "checkRegistration(): account is registered");
                return;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "checkRegistration() got exception ", e);
        }
        Logger.warn(log, "checkRegistration(): adding account to force registration");
        account = createAccount(accountConfig);
    }

    /**
     * PJSIP needs threads it did not create to be registered before they call into it; this
     * registers the current thread under its name once, does nothing before the endpoint exists,
     * and only logs a failed registration.
     */
    public static synchronized void registerThread() {
        if (endpoint != null) {
            try {
                if (!endpoint.libIsThreadRegistered()) {
                    // Register thread
                    endpoint.libRegisterThread(Thread.currentThread().getName());
                    Logger.info(log, "Threading: registered thread " + Thread.currentThread().getName());
                }
            } catch (Exception e) {
                Logger.warn(log, "Threading: libRegisterThread failed: " + e.getMessage());
            }
        }
    }

    /**
     * Turns each extension entry into one SIP header (key is the header name, value its value) and
     * each body-part entry into one part whose content type is the key, sending the parts as
     * multipart/mixed; null or empty maps add nothing, so {X-Version: "android 1"} yields just the
     * header X-Version: android 1.
     */
    private SipTxOption buildTxOption(CallExtensionsMap extensions, CallExtensionsMap bodyParts) {
        SipTxOption txOption = new SipTxOption();
        if (extensions != null && !extensions.isEmpty()) {
            SipHeaderVector headers = new SipHeaderVector();
            for (String key : extensions.keySet()) {
                SipHeader header = new SipHeader();
                header.setHName(key);
                header.setHValue(extensions.get(key));
                headers.add(header);
            }
            txOption.setHeaders(headers);
        }

        if (bodyParts != null && !bodyParts.isEmpty()) {
            SipMultipartPartVector parts = new SipMultipartPartVector();
            for (String key : bodyParts.keySet()) {
                String body = bodyParts.get(key);
                SipMultipartPart part = new SipMultipartPart();
                SipMediaType type = new SipMediaType();
                type.setType(key);
                part.setContentType(type);
                part.setBody(body);
                parts.add(part);
            }
            SipMediaType mediaType = new SipMediaType();
            mediaType.setType("multipart/mixed");
            txOption.setMultipartContentType(mediaType);
            txOption.setMultipartParts(parts);
        }

        return txOption;
    }

    /**
     * Deletes the current PJSIP account and creates a new one.
     *
     * @return the new account, or null if it could not be created.
     */
    private SipAccount createAccount(AccountConfig accCfg) {
        try {
            // The old account is deleted first so only one account is ever registered; a failed
            // delete is logged and creation goes on.
            if (account != null) {
                account.delete();
            }
        } catch (Exception ex) {
            Logger.error(log, ex.toString());
        }

        // The adapter is passed as the callback target so registration and incoming-call events
        // for this account arrive at onRegState and onIncomingCall.
        SipAccount acc = new SipAccount(this);
        try {
            // The second argument makes this the default account; if creation throws, null is
            // returned and callers store it in account, after which placeCall refuses to dial.
            acc.create(accCfg, true);
        } catch (Exception e) {
            return null;
        }
        return acc;
    }

    /**
     * Creates the native library instance and records the calling thread as mainThread; initialize
     * runs it through executeOnSipThread, which needs a Boolean result, and a libCreate failure
     * yields false.
     */
    private Boolean createEndpoint() throws Exception {

        try {
            endpoint = new SipEndpoint(this);
            endpoint.libCreate();

            mainThread = Thread.currentThread();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Recreates the account from accountConfig and starts the library only while it is initialized
     * but not started, so repeated calls after the first start just rebuild the account; the
     * result is false only when libStart throws, not when account creation fails.
     */
    private boolean startEndpoint() {

        account = createAccount(accountConfig);

        // 2: library initialized but not started yet
        if (endpoint.libGetState() == 2) {
            try {
                endpoint.libStart();
            } catch (Exception e) {
                Logger.error(log, e.toString());
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Scans the PJSIP video device list by name and keeps the first "Front camera" and "Back
     * camera" ids; it rescans only while both ids are still -1, so once either is found the list
     * is not read again.
     */
    private static void initCameraIds() {
        if (frontCameraId == -1 && backCameraId == -1) {
            try {
                VideoDevInfoVector2 devices = endpoint.vidDevManager().enumDev2();
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).getName().equals("Front camera")) {
                        if (frontCameraId == -1) {
                            frontCameraId = devices.get(i).getId();
                        }
                    } else {
                        if (devices.get(i).getName().equals("Back camera")) {
                            if (backCameraId == -1) {
                                backCameraId = devices.get(i).getId();
                            }
                        }
                    }
                }
                Logger.debug(log, "initCamIds: front = " + frontCameraId + " back = " + backCameraId);
            } catch (Exception e) {
                Logger.error(log, "Error when trying to get cam Ids: " + e);
            }
        }
    }

    /**
     * Sets H.264 for both directions with the given profile-level-id, encodes at the configured
     * video size at 20/1 = 20 fps with 768000 bps maximum and average and an MTU of 1316, and lets
     * the decoder accept three times the size in each dimension, so 640x480 allows 1920x1440;
     * ignoreFmtp makes these formats the ones applied.
     */
    private void configureVideoCodec(SettingsModel settings) {
        try {
            CodecFmtpVector fmtpVec = new CodecFmtpVector();
            CodecFmtp fmtp = new CodecFmtp();
            fmtp.setName("profile-level-id");
            fmtp.setVal("42C01E");
            fmtpVec.add(fmtp);

            VidCodecParam codecParam = endpoint.getVideoCodecParam("H264");
            codecParam.setDecFmtp(fmtpVec);
            codecParam.setEncFmtp(fmtpVec);
            codecParam.getEncFmt().setWidth(settings.getVideoSize().getWidth());
            codecParam.getEncFmt().setHeight(settings.getVideoSize().getHeight());
            codecParam.getEncFmt().setFpsDenum(1);
            codecParam.getEncFmt().setFpsNum(20);
            codecParam.getEncFmt().setMaxBps(768000);
            codecParam.getEncFmt().setAvgBps(768000);
            codecParam.setEncMtu(1316);
            codecParam.getDecFmt().setWidth(settings.getVideoSize().getWidth() * 3);
            codecParam.getDecFmt().setHeight(settings.getVideoSize().getHeight() * 3);
            int pkt_mode = 1;
            codecParam.setPacking(pkt_mode);
            codecParam.setIgnoreFmtp(true);
            endpoint.setVideoCodecParam("H264", codecParam);
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "configureVideoCodec(): Error:", e);
        }
    }

    /**
     * Makes Opus mono at 16000 Hz sample rate and 16000 bps; configureAudioCodecs calls it only
     * when Opus is enabled.
     */
    private void configureOpusCodec() {
        try {
            CodecOpusConfig codecOpusConfig = endpoint.getCodecOpusConfig();
            codecOpusConfig.setChannel_cnt(1);
            codecOpusConfig.setSample_rate(16000);
            codecOpusConfig.setBit_rate(16000);
            endpoint.setCodecOpusConfig(codecOpusConfig);
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "configureOpusCodec(): Error:", e);
        }
    }

    private void configureAudioCodecs(SettingsModel settings) {
        // resets all audio codecs, so if audio codec is not enabled after this call
        // the codec will be disabled
        try {
            // The wildcard sets every codec to priority zero, so each call of this method starts
            // from nothing enabled and a null settings object leaves all audio codecs off.
            endpoint.codecSetPriority("*", (short) 0);
        } catch (Exception e) {
            Logger.error(log, "Error when trying to reset audio codec: " + e);
        }

        if (settings == null) {
            return;
        }

        // Opus gets 255, AMR and AMR-WB 254, PCMA and PCMU 128, so when all are enabled Opus is
        // preferred, then the AMR codecs, then G.711.
        if (settings.getUsePCMA()) {
            setAudioCodecPriority("PCMA/8000", (short) 128);
        }
        if (settings.getUsePCMU()) {
            setAudioCodecPriority("PCMU/8000", (short) 128);
        }
        if (settings.getUseAMR()) {
            setAudioCodecPriority("AMR", (short) 254);
        }
        if (settings.getUseAMR_WB()) {
            setAudioCodecPriority("AMR-WB", (short) 254);
        }
        if (settings.getUseOPUS()) {
            setAudioCodecPriority("OPUS", (short) 255);
            configureOpusCodec();
        }
    }


    /**
     * A codec the library does not know only produces a debug log line, so enabling such a codec
     * in settings has no visible effect.
     */
    private void setAudioCodecPriority(String codec, short priority) {
        Logger.debug(log, "setAudioCodec: " + codec + " with priority: " + priority);
        try {
            endpoint.codecSetPriority(codec, priority);
        } catch (Exception e) {
            Logger.debug(log, "Error when trying to set codec priority" + codec + ": " + e);
        }
    }

    /**
     * The blank line between headers and body has no colon and is never matched, so the result
     * keeps at least one leading line break before the body; the orientation path trims before
     * parsing. Any body line shaped like a header name followed by a colon is removed as well.
     */
    private String stripInfoHeaders(String info) {
        // remove the request line and all header lines, leaving the body
        final Pattern HEADER_REGEX = Pattern.compile("(INFO\\s.*$)|(^\\w*-?\\w*\\w*-?\\w*\\w*-?\\w*\\w*-?\\w*:.*\\r?\\n?$)", Pattern.MULTILINE);
        Matcher matchHeaders = HEADER_REGEX.matcher(info);
        info = matchHeaders.replaceAll("");
        return info;
    }

    private String parseContentType(String message) {
        // The lookbehind needs exactly one space or tab after the case-sensitive header name;
        // "Content-Type: application/dtmf-relay" yields "application/dtmf-relay", and a missing
        // header yields "", which handleSipInfo treats as unknown.
        final Pattern CONTENT_TYPE_REGEX = Pattern.compile("(?<=Content-Type:[ \\t])([^\\n\\r]*)");
        Matcher matchContentType = CONTENT_TYPE_REGEX.matcher(message);
        if (matchContentType.find()) {
            if (matchContentType.groupCount() >= 1) {
                return matchContentType.group(1);
            }
        }
        Logger.warn(log, "Failed to find 'Content-Type' header in info message:\n" + message);
        return "";
    }

    private int parseContentLength(String message) {
        // The digits may be empty, so "Content-Length: x" captures "" and parsing it throws,
        // giving -1 with a warning; "Content-Length: 42" yields 42.
        final Pattern CONTENT_LENGTH_REGEX = Pattern.compile("Content-Length:\\s*(\\d*)");
        Matcher matchContentLength = CONTENT_LENGTH_REGEX.matcher(message);
        if (matchContentLength.find()) {
            if (matchContentLength.groupCount() >= 1) {
                // -1 means missing or unreadable; onCallTsxState treats it as no body, yet it does
                // not match the zero-length early return.
                int result = -1;
                try {
                    result = Integer.valueOf(matchContentLength.group(1));
                } catch (Exception e) {
                    // not integer, do not fail, but warn
                    Logger.warn(log, String.format("'Content-Length' value %s is illegal", matchContentLength.group(1)));
                }
                return result;
            }
        }

        Logger.warn(log, "Failed to find 'Content-Length' header in info message:\n" + message);
        return -1;
    }

    private String parseRejectReason(String message) {
        if (TextUtils.isEmpty(message))
            return "";

        // Takes the quoted text of a Q.850 Reason header, so Reason:
        // Q.850;cause=21;text="CALL_REJECTED" yields CALL_REJECTED, which onCallState compares
        // against; no match or an empty message yields "".
        final Pattern CONTENT_TYPE_REGEX = Pattern.compile("Reason: Q\\.850;cause=\\d+;text=\"([^\"]+)\"");
        Matcher matchContentType = CONTENT_TYPE_REGEX.matcher(message);
        if (matchContentType.find()) {
            return matchContentType.group(1);
        }
        return "";
    }

    private String parseCSeq(String message) {
        // Returns only the sequence number, so "CSeq: 102 INFO" yields "102"; "0" is returned when
        // the header is absent.
        final Pattern CONTENT_TYPE_REGEX = Pattern.compile("CSeq:\\s*(\\d*)");
        Matcher matchContentType = CONTENT_TYPE_REGEX.matcher(message);
        if (matchContentType.find()) {
            if (matchContentType.groupCount() >= 1) {
                return matchContentType.group(1);
            }
        }
        Logger.warn(log, "Failed to find 'CSeq' header in info message:\n" + message);
        return "0";
    }

    private ClientVersion parseClientVersion(String message) {
        // Case-insensitive and needs exactly one space after the colon; the capture stops at the
        // line end because "." excludes line terminators, and a missing header yields a default
        // ClientVersion.
        final Pattern VERSION_REGEX = Pattern.compile("X-Version: (.*)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
        Matcher versionMatcher = VERSION_REGEX.matcher(message);
        if (versionMatcher.find()) {
            if (versionMatcher.groupCount() >= 1) {
                String versionNumbers = versionMatcher.group(1);
                return new ClientVersion(versionNumbers);
            }
        }
        return new ClientVersion();
    }

    private CallExtensionsMap parseExtensionHeaders(String message) {
        CallExtensionsMap result = new CallExtensionsMap();
        if (TextUtils.isEmpty(message)) {
            return result;
        }

        // The pattern is not anchored, so "X-" anywhere in a line starts a match, and the greedy
        // name group runs to the last ": " in that line; a repeated header name keeps the last
        // value, since later puts overwrite earlier ones.
        final Pattern versionMatcher = Pattern.compile("(X-.*): (.*)");
        Matcher matcher = versionMatcher.matcher(message);
        while (matcher.find()) {
            result.put(matcher.group(1), matcher.group(2));
        }
        if (result.size() == 0) {
            Logger.debug(log, "Failed to find 'X-' extension header in message:\n" + message);
        }
        return result;
    }

    private boolean hasTelephoneEvent(String message) {
        // Matches an SDP attribute line mentioning telephone-event followed by "/" and a number,
        // such as a=rtpmap:101 telephone-event/8000; the pattern always has two groups, so any
        // match returns true.
        final Pattern versionMatcher = Pattern.compile("(a=.*telephone-event)\\/(\\d*)");
        Matcher matcher = versionMatcher.matcher(message);
        if (matcher.find()) {
            if (matcher.groupCount() >= 2) {
                return true;
            }
        }
        Logger.trace(log, "checkTelephoneEvent() could not find telephone event in sip message");
        return false;
    }

    /**
     * Connects the call's audio to the sound device in both directions and records video window
     * and preview objects on the call, then posts one media state event; Video wins over Audio
     * when both exist, and the media type is forced to Audio only when there is no video.
     */
    @Override
    public void onCallMediaState(SipCall call, OnCallMediaStateParam prm) {
        Logger.trace(log, "onCallMediaState call " + call.getId());
        try {
            CallMediaInfo audInfo = CallMediaInfoHelper.getAudioInfo(call);
            MediaState mediaState = null;
            if (audInfo != null) {
                Media audMedia = call.getMedia(audInfo.getIndex());
                if (audMedia != null) {
                    try {
                        AudioMedia audMed = AudioMedia.typecastFromMedia(audMedia);
                        mediaState = MediaState.Audio;
                        // The call's receive and transmit levels start at zero here, so audio
                        // stays silent in each direction until muteReceive or muteTransmit raise
                        // it to 1.0 through setHold or setMuted.
                        audMed.adjustRxLevel(0);
                        if (!micOpened) {
                            Logger.debug(log, "onCallMediaState micOpened is false, set speaker only");
                            endpoint.audDevManager().setSndDevMode(1L);
                        }
                        endpoint.audDevManager().getCaptureDevMedia().startTransmit(audMed);
                        audMed.startTransmit(endpoint.audDevManager().getPlaybackDevMedia());
                        audMed.adjustTxLevel(0);
                    } catch (Exception e) {
                        Logger.error(log, "Error when trying to onCallMediaState (audio): " + e);
                    }
                }
            }

            CallMediaInfo vidInfo = CallMediaInfoHelper.getVideoInfo(call);
            if (vidInfo != null) {
                // Video always uses the account's default capture device, and the window and
                // preview stored here are what the surface, show and close methods later act on.
                vidInfo.setVideoCapDev(accountConfig.getVideoConfig().getDefaultCaptureDevice());
                call.setVidWin(new VideoWindow(vidInfo.getVideoIncomingWindowId()));
                call.setVidPrev(new VideoPreview(vidInfo.getVideoCapDev()));
                mediaState = MediaState.Video;
            }

            Call info = CallConverter.toCall(call);
            if (mediaState == MediaState.Audio) {
                info.setMediaType(MediaType.Audio);
            }
            EventBusManager.get(EventBusType.SIP).post(new CallMediaStateEvent(info, mediaState));
        } catch (Exception e) {
            Logger.error(log, "Error when trying to onCallMediaState: " + e);
        }
    }

    @Override
    public void onCallRxReinvite(SipCall call, OnCallRxReinviteParam prm) {
        Logger.debug(log, "onCallRxReinvite callId: " + call.getId());
        try {
            Call info = CallConverter.toCall(call);
            // A call the converter reports as None is ignored rather than announced as re-invited.
            if (info.getCallState() == CallState.None) {
                return;
            }
            EventBusManager.get(EventBusType.SIP).post(new CallStateEvent(info, CallState.ReInvite, CallStateReason.None));
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "onCallState: error while getting call info", e);
        }
    }

    @Override
    public void onCallState(SipCall call, OnCallStateParam prm) {
        int lastStatusCode;
        try {
            Logger.debug(log, "onCallState callId: " + call.getId() + " state: " + call.getInfo().getState()
                    + " lastStatusCode: " + call.getInfo().getLastStatusCode()
                    + " lastReason :" + call.getInfo().getLastReason());
            // Read on its own so a failing getInfo only zeroes the code instead of aborting the
            // event; zero later maps to CallStateReason.None.
            lastStatusCode = call.getInfo().getLastStatusCode();
        } catch (Exception e) {
            Logger.error(log, e.toString());
            lastStatusCode = 0;
        }
        try {
            Call info = CallConverter.toCall(call);
            info.logCall();
            if (info.getCallState() == CallState.None) {
                return;
            }
            if (info.getCallState() == CallState.Disconnected) {
                // On disconnect the video objects are closed, the call leaves both maps, and
                // deletion goes through runOnSipThread, which deletes at once when this callback
                // already runs on the SIP thread and otherwise queues it.
                closeVideoResources(call);
                endedCalls.remove(Integer.toString(call.getId()));
                activeCalls.remove(Integer.toString(call.getId()));
                deleteCallAsync(call);
            }

            // event types: 2 = message sent, 3 = message received, 5 = transaction state change
            String message = "";
            // Any other event type leaves message empty, so the parsers below fall back to an
            // empty map, default version, no telephone-event and no reject reason.
            if (prm.getE().getType() == 5) {
                if (prm.getE().getBody().getTsxState().getType() == 2) {
                    message = prm.getE().getBody().getTsxState().getSrc().getTdata().getWholeMsg();
                } else if (prm.getE().getBody().getTsxState().getType() == 3) {
                    message = prm.getE().getBody().getTsxState().getSrc().getRdata().getWholeMsg();
                }
            } else if (prm.getE().getType() == 2) {
                message = prm.getE().getBody().getTxMsg().getTdata().getWholeMsg();
            } else if (prm.getE().getType() == 3) {
                message = prm.getE().getBody().getRxMsg().getRdata().getWholeMsg();
            }

            CallExtensionsMap extensions = parseExtensionHeaders(message);
            info.getHeaderExtensions().putAll(extensions);
            // Client version and telephone-event support are only taken from messages of an
            // outgoing call while it is Connecting.
            if (info.isOutGoing() && info.getCallState() == CallState.Connecting) {
                info.setClientVersion(parseClientVersion(message));
                info.setSupportTelephoneEvent(hasTelephoneEvent(message));
            }

            // A non-zero last status code is mapped through CallStateReason.fromValue; for
            // outgoing calls a Q.850 text of CALL_REJECTED overrides it with DeclinedCallRejected.
            CallStateReason reason = lastStatusCode != 0 ? CallStateReason.fromValue(lastStatusCode) : CallStateReason.None;
            if (info.isOutGoing() && parseRejectReason(message).equals("CALL_REJECTED")) {
                reason = CallStateReason.DeclinedCallRejected;
            }
            EventBusManager.get(EventBusType.SIP).post(new CallStateEvent(info, info.getCallState(), reason));
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "onCallState: error while getting call info", e);
        }
    }

    /**
     * Handles only INFO transactions: incoming orientation INFOs become OrientationEvents, INFOs
     * we send are reported with their CSeq, and other received INFOs are dispatched by content
     * type and answered 200 when handled or 486 when not.
     */
    @Override
    public void onCallTsxState(SipCall call, OnCallTsxStateParam prm) {
        try {
            Logger.debug(log, "onCallTsxState lastStatusCode: " + call.getInfo().getLastStatusCode()
                    + " lastReason :" + call.getInfo().getLastReason());
        } catch (Exception ignored) {
        }

        SipTransaction tsx = prm.getE().getBody().getTsxState().getTsx();
        if (!tsx.getMethod().equalsIgnoreCase("INFO")) {
            return;
        }

        // source types: 2 = message sent by us, 3 = message received
        String message;
        boolean outgoing;
        if (prm.getE().getBody().getTsxState().getType() == 2) {
            message = prm.getE().getBody().getTsxState().getSrc().getTdata().getWholeMsg();
            outgoing = true;
        } else {
            if (prm.getE().getBody().getTsxState().getType() != 3) {
                return;
            }
            message = prm.getE().getBody().getTsxState().getSrc().getRdata().getWholeMsg();
            outgoing = false;
        }

        // Media-control INFOs are dropped before any parsing, so they never reach handleSipInfo or
        // produce events.
        if (message.contains("application/media_control+xml")) {
            return;
        }

        Logger.debug(log, "onCallTsxState wholeMsg = " + message);
        int contentLength = parseContentLength(message);
        // role 1: we are the server side of the transaction
        boolean isUas = tsx.getRole() == 1;
        // A received INFO with an explicit zero length and no status yet is ignored without a
        // response.
        if (contentLength == 0 && tsx.getStatusCode() == 0 && isUas) {
            return;
        }

        String callId = Integer.toString(call.getId());
        String contentType;
        String content;
        // Content type and body are only parsed when a positive length was found; -1 or 0 leaves
        // both empty, which handleSipInfo rejects.
        if (contentLength > 0) {
            contentType = parseContentType(message);
            content = stripInfoHeaders(message);
        } else {
            contentType = "";
            content = "";
        }

        // Only orientation INFOs we are serving are used; the trimmed body must parse as a float,
        // so "-90" posts -90.0, and an unparsable body is only logged. In both cases processing
        // ends here.
        if (contentType.equals("application/orient") && isUas) {
            try {
                float orientation = Float.parseFloat(content.trim());
                EventBusManager.get(EventBusType.SIP).post(new OrientationEvent(orientation));
                Logger.debug(log, "onCallTsxState: orientation" + orientation);
            } catch (NumberFormatException e) {
                Logger.debug(log, "onCallTsxState: Invalid orientation");
            }
            return;
        }

        // INFOs we sent are reported with their CSeq so the sender can match responses; they are
        // not dispatched to handleSipInfo.
        if (outgoing) {
            String cSeq = parseCSeq(message);
            EventBusManager.get(EventBusType.SIP).post(new SipInfoEvent(callId, cSeq, contentType, content));
            return;
        }

        try {
            boolean handled = handleSipInfo(callId, contentType, content);
            // A response is sent only when we are the server of the transaction; 200 when
            // handleSipInfo accepted the content, 486 otherwise.
            if (isUas) {
                call.sendTsxResponse(prm, handled ? pjsip_status_code.PJSIP_SC_OK : pjsip_status_code.PJSIP_SC_BUSY_HERE);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "onCallTsxState(): Error:", e);
        }
    }

    @Override
    public void onDtmfReceived(SipCall call, OnDtmfDigitParam prm) {
        Logger.debug(log, "onDtmfReceived: dtmf " + prm.getDigit());
        String callId = Integer.toString(call.getId());
        EventBusManager.get(EventBusType.SIP).post(new DtmfReceivedEvent(callId, prm.getDigit()));
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        // The call enters activeCalls before conversion, so a call that fails conversion and is
        // answered with 500 stays in the map until onCallState sees it disconnect.
        SipCall call = createIncomingCall(prm.getCallId());

        Logger.debug(log, "onIncomingCall: " + call.getId());
        try {
            Call info = CallConverter.toCall(call);
            if (info == null) {
                Logger.error(log, "Failed to parse pjsip call object, hangup");
                CallOpParam callParam = new CallOpParam();
                callParam.setStatusCode(pjsip_status_code.PJSIP_SC_INTERNAL_SERVER_ERROR);
                try {
                    call.hangup(callParam);
                } catch (Exception e) {
                    Logger.error(log, "Failed to hangup the calls");
                }
                return;
            }
            // The INVITE text supplies the X- headers, client version and telephone-event support;
            // the state is then forced to Incoming whatever the converter reported.
            String message = prm.getRdata().getWholeMsg();
            CallExtensionsMap extensions = parseExtensionHeaders(message);
            info.getHeaderExtensions().putAll(extensions);
            ClientVersion version = parseClientVersion(message);
            info.setClientVersion(version);
            boolean hasTelephoneEvent = hasTelephoneEvent(message);
            info.setSupportTelephoneEvent(hasTelephoneEvent);

            info.setCallState(CallState.Incoming);
            EventBusManager.get(EventBusType.SIP).post(new IncomingCallEvent(info));
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "Error while getting call info", e);
        }
    }

    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
        System.out.println("======== OnInstantMessageStatusParam ======== ");
        System.out.println("Reson     : " + prm.getReason());
        System.out.println("getMsgBody       : " + prm.getMsgBody());

        ArrayList<Object> statusData = new ArrayList<>();
        statusData.add(prm.getToUri());
    }

    @Override
    public void onIpChangeProgress(OnIpChangeProgressParam prm) {
        // operation 6: IP change handling completed
        boolean completed = prm.getOp() == 6;
        boolean registered = false;
        // Registration is only read once the IP change has completed; if getInfo throws,
        // registered stays false, so checkRegistration still runs and recreates the account.
        if (completed) {
            try {
                registered = account.getInfo().getRegIsActive();
            } catch (Exception e) {
                Logger.error(log, "onIpChangeProgress(): exception, is pj operation completed " + completed);
            }
        }
        if (completed) {
            Logger.info(log, "onIpChangeProgress(): operation completed isRegistered " + registered);
            if (!registered) {
                Logger.info(log, "onIpChangeProgress(): operation completed, but not registered. scheduling registration check");
                checkRegistration();
            }
        }
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        Logger.debug(log, "onRegState: " + prm.getCode());
        RegisterReason reason = RegisterReason.None;
        RegisterState state;
        // A 200 with non-zero expiration means registered, and a 200 with zero expiration is the
        // reply to an unregistration; 403 maps to Forbidden, 502 to Terminated with BadGateway,
        // and every other code to Terminated.
        if (prm.getCode() == pjsip_status_code.PJSIP_SC_OK) {
            if (prm.getExpiration() != 0L) {
                state = RegisterState.Registered;
            } else {
                state = RegisterState.NotRegistered;
            }

            // Extracts the dotted IPv4 address and port that follow received="sip: in the
            // registration response, which is the address the server saw us from.
            Matcher matcher = Pattern.compile("(?<=received=\"sip:)\\b(?:[0-9]{1,3}\\.){3}[0-9]{1,3}:\\d+\\b")
                    .matcher(prm.getRdata().getWholeMsg());
            if (!matcher.find()) {
                Logger.warn(log, "Failed to extract contact IP and Port. Message:\n" + prm.getRdata().getWholeMsg());
                contactAddress = "";
            } else {
                String address = matcher.group(0);
                Logger.info(log, "onRegState contact address: " + address);
                // The first address is only stored; a later different one is stored and triggers a
                // refresh on a new thread, so this callback returns without waiting for
                // executeOnSipThread.
                if (contactAddress == null) {
                    contactAddress = address;
                } else if (!TextUtils.equals(address, contactAddress)) {
                    Logger.info(log, String.format("onRegState contact address changed. current %s, new %s refreshing registration",
                            contactAddress, address));
                    contactAddress = address;
                    new Thread(() -> refreshRegistrationByIpChange()).start();
                }
            }
        } else {
            state = RegisterState.Terminated;
            if (prm.getCode() == 403) {
                state = RegisterState.Forbidden;
            } else if (prm.getCode() == 502) {
                reason = RegisterReason.BadGateway;
            }
        }
        registerState = state;
        // Posted sticky so a subscriber that registers later still receives the latest
        // registration state.
        EventBusManager.get(EventBusType.SIP).postSticky(new RegisterStateEvent(state, accountConfig.getIdUri(), reason));
    }

    /**
     * Passing false selects the IP-change path in doRefreshRegistration when the stored
     * credentials have not changed.
     */
    private void refreshRegistrationByIpChange() {
        refreshRegistration(false);
    }

    @Override
    public void onRxRtcp(SipCall call) {
        Logger.debug(log, "RTCP");
        String callId = Integer.toString(call.getId());
        try {
            StreamStat stat;
            // Stream index 1 is read while the call transmits video and index 0 otherwise; the
            // formatted stats are logged only when RTP statistics are enabled in settings, but the
            // event is posted either way.
            if (call.getTransmittingVideo()) {
                // get video stream stat
                stat = call.getStreamStat(1);

            } else {
                // get audio stream stat
                stat = call.getStreamStat(0);
            }
            EventBusManager.get(EventBusType.SIP).post(new RtcpStatsEvent(callId, stat));
            if (enableRtpStatistics) {
                String statString = StreamStatFormatter.formatStreamStat(stat);
                Logger.trace(log, "RTCP " + statString);
            }
        } catch (Exception e) {
            Logger.warnWithThrowable(log, "onRxRtcp(): Error:", e);
        }
    }

    @Override
    public Call placeCall(String number, MediaType mediaType, boolean isRetry, CallExtensionsMap extensions, CallExtensionsMap bodyParts) {
        Logger.debug(log, "call uri " + number + " type " + mediaType.name());

        // The account check runs on the caller's thread; the rest runs on the SIP thread while the
        // caller waits, and null is returned on any failure, each failure also posting an
        // ErrorEvent.
        if (account == null) {
            Logger.error(log, "No account! Cannot initiate call to " + number);
            EventBusManager.get(EventBusType.GENERAL).post(new ErrorEvent("Error: PjSipAdapter.call() - No account! Cannot initiate call to " + number));
            return null;
        }
        return executeOnSipThread(() -> makeCall(isRetry, number, extensions, bodyParts, mediaType));
    }

    private Call makeCall(boolean isRetry, String number, CallExtensionsMap extensions, CallExtensionsMap bodyParts, MediaType mediaType) throws Exception {
        registerThread();

        try {
            // Dialing needs the account's last registration status to be 200; a failed status read
            // also aborts the call.
            if (account.getInfo().getRegStatus() != pjsip_status_code.PJSIP_SC_OK) {
                Logger.error(log, "account is not registered, regstate is " + pjsip_status_code.PJSIP_SC_OK);
                EventBusManager.get(EventBusType.GENERAL).post(new ErrorEvent("Error: PjSipAdapter.call() - account is not registered, regstate is " + account.getInfo().getRegStatus()));
                return null;
            }
        } catch (Exception ex) {
            EventBusManager.get(EventBusType.GENERAL).post(new ErrorEvent("Error: PjSipAdapter.call() - exception while trying to access regstate using account.getInfo().getRegStatus()"));
            return null;
        }

        SipCall call = new SipCall(account, isRetry, this);
        CallOpParam prm = new CallOpParam(true);
        try {
            boolean useRegistrarForHostname = true;
            String uri = SipUriUtils.buildUri(number, settingsSource.getSettingsModel().getRegisterDomain(), useRegistrarForHostname, false);
            // Extension map can never be null!
            if (extensions == null) {
                extensions = new CallExtensionsMap();
            }
            // The access token and version are written into the caller's map, so the map the
            // caller passed in is changed; a null map is replaced by a new one first.
            extensions.put("X-Authorization", settingsSource.getAccountSettings().getAccessToken());
            extensions.put("X-Version", "android " + sdkVersion);

            SipTxOption txOption = buildTxOption(extensions, bodyParts);
            prm.setTxOption(txOption);
            CallSetting csetting = new CallSetting();
            // Audio calls offer no video stream and every other media type offers one; one audio
            // stream is always offered.
            csetting.setVideoCount(mediaType == MediaType.Audio ? 0 : 1);
            csetting.setAudioCount(1);
            csetting.setFlag(0);
            prm.setOpt(csetting);

            call.makeCall(uri, prm);
            String callId = Integer.toString(call.getId());
            // The call is tracked only after makeCall succeeds, because the id comes from PJSIP at
            // that point.
            activeCalls.put(callId, call);
            Logger.debug(log, "New outgoing call with ID: " + call.getId());
            Call result = CallConverter.toCall(call);
            if (result == null) {
                EventBusManager.get(EventBusType.GENERAL).post(new ErrorEvent(String.format("Error: PjSipAdapter.call() - converting call to %s failed", number)));
            }
            return result;
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "Error while making outgoing call", e);
            EventBusManager.get(EventBusType.GENERAL).post(new ErrorEvent(String.format("Error: PjSipAdapter.call() - Error while making outgoing call to %s", number)));
            return null;
        }
    }

    @Override
    public void endCall(String callId, CallExtensionsMap extensions) {
        Logger.trace(log, "endCall callId " + callId);
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            Logger.warn(log, "endCall(): could not find call " + callId);
            return;
        }
        runOnSipThread(() -> hangupCall(extensions, callId, call));
    }

    @Override
    public boolean hasCall(String callId) {
        return activeCalls.containsKey(callId);
    }

    @Override
    public boolean answerCall(String callId, boolean isRetry, CallExtensionsMap extensions) {
        Logger.trace(log, "answerCall callId " + callId);
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return false;
        }
        return Boolean.TRUE.equals(executeOnSipThread(() -> answerIncomingCall(extensions, isRetry, call)));
    }

    @Override
    public void updateCall(String callId, CallExtensionsMap extensions, int statusCode) {
        Logger.trace(log, "rejectCall callId " + callId);
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return;
        }
        runOnSipThread(() -> rejectIncomingCall(extensions, statusCode, call));
    }

    @Override
    public boolean refreshRegistration(boolean networkeRestored) {
        if (accountConfig == null) {
            Logger.info(log, "refreshRegistration() - ignoring not initialized");
            return false;
        }

        Logger.info(log, "Refreshing Registration");
        return Boolean.TRUE.equals(executeOnSipThread(() -> doRefreshRegistration(networkeRestored)));
    }

    @Override
    public RegisterState getRegisterState() {
        return registerState;
    }

    @Override
    public String getSessionId() {
        return currentUserId;
    }

    @Override
    public void shutdown() {
        Logger.debug(log, "unregister");
        runOnSipThread(() -> unregisterAccount());
    }

    @Override
    public void reset() {
        registerState = RegisterState.Terminated;
    }

    @Override
    public void setLocalView(String callId, TextureView surface) {
        Logger.trace(log, "connectRemoteSurface call " + callId);
        setRemoteSurfaceView(callId, surface);
    }

    @Override
    public void setRemoteView(String callId, TextureView surface) {
        Logger.trace(log, "connectPreviewSurface call " + callId);
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return;
        }
        runOnSipThread(() -> connectPreviewSurface(callId, call, surface));
    }

    @Override
    public void releaseCall(String callId) {
        Logger.trace(log, "disconnectPreviewSurface call " + callId);
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return;
        }
        runOnSipThread(() -> disconnectPreviewSurface(callId, call));
    }

    @Override
    public void hangUp(String callId) {
        Logger.trace(log, "disconnectRemoteSurface call " + callId);
        setRemoteSurfaceView(callId, null);
    }

    @Override
    public void applySettings(SettingsModel settingsModel, AccountSettings accountSettings) {
        Logger.debug(log, "setConfig");
        runOnSipThread(() -> applyConfigAsync(settingsModel, accountSettings));
    }

    /**
     * Maps a percentage linearly onto the PJSIP factor: 0 gives 0.01, 50 gives 4.99 * 50 / 100 +
     * 0.01 = 2.505, and 100 gives 5.0; inputs outside 0 to 100 are not clamped, so 200 gives 9.99.
     */
    public void setGainVolume(int level) {
        // Level is in percent; PJSIP takes a factor from 0.01 to 5
        float pjLevel = (5f - 0.01f) * level / 100f + 0.01f;
        Logger.trace(log, "setPJLevel level " + pjLevel);
        runOnSipThread(() -> setPlaybackLevel(pjLevel));
    }

    @Override
    public String getCallHeader(String callId, String headerName) {
        Logger.trace(log, "sendInfoDTMF callId" + callId + " dtmf " + headerName);
        String content = String.format("Signal=%s\r\nDuration=250", headerName);
        return sendInfoMsg(callId, "application/dtmf-relay", content);
    }

    @Override
    public boolean transferCall(String callId, String destination) {
        Logger.trace(log, "sendDTMF callId" + callId + " dtmf " + destination);
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return false;
        }
        return Boolean.TRUE.equals(executeOnSipThread(() -> sendDtmf(call, destination)));
    }

    /**
     * Returns the call id string when the INFO was sent, "" for an unknown call or a send failure,
     * and null if the wait was interrupted or failed.
     */
    public String sendInfoMsg(String callId, String contentType, String content) {
        Logger.trace(log, "sendInfoMsg callId" + callId + " body " + content);
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return "";
        }
        return executeOnSipThread(() -> sendInfoRequest(contentType, content, call));
    }

    public void setMicrophoneLevel(float micLevel) {
        Logger.trace(log, "setMicrophoneLevel level " + micLevel);
        runOnSipThread(() -> setMicCaptureLevel(micLevel));
    }

    @Override
    public boolean setMuted(String callId, boolean mute) {
        Logger.trace(log, "muteCall callId" + callId + " mute " + mute);
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return false;
        }
        return Boolean.TRUE.equals(executeOnSipThread(() -> muteTransmit(call, mute)));
    }

    @Override
    public void setHold(String callId, boolean hold) {
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return;
        }
        Logger.debug(log, "muteMicForCall callId " + callId + " mute " + hold);
        runOnSipThread(() -> muteReceive(call, hold));
    }

    @Override
    public boolean startTransmitter(String callId, MediaType mediaType, boolean muted) {
        Logger.trace(log, "startTransmitter " + mediaType.name() + " call " + callId);
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return false;
        }

        return Boolean.TRUE.equals(executeOnSipThread(() -> startTransmitterInternal(mediaType, call, muted, callId)));
    }

    @Override
    public boolean stopTransmitter(String callId, MediaType mediaType) {
        Logger.trace(log, "stopTransmitter " + mediaType.name() + " call " + callId);
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return false;
        }

        return Boolean.TRUE.equals(executeOnSipThread(() -> stopTransmitterInternal(mediaType, call)));
    }

    @Override
    public void startReceiver(String callId, MediaType mediaType) {
        Logger.trace(log, "stopReceiver callId " + callId);
        // Audio requests are ignored; for video it queues stopReceiverVideo on the call.
        if (mediaType == MediaType.Audio) {
            return;
        }
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return;
        }
        runOnSipThread(() -> stopReceiverVideo(call));
    }

    @Override
    public void stopReceiver(String callId, MediaType mediaType) {
        Logger.trace(log, "startReceiver callId " + callId);
        // Audio requests are ignored; for video it queues showRemoteVideo, which shows the call's
        // incoming video window.
        if (mediaType == MediaType.Audio) {
            return;
        }
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return;
        }
        runOnSipThread(() -> showRemoteVideo(call));
    }

    private void runOnSipThread(Callable<?> callable) {
        Thread currentThread = Thread.currentThread();
        // On the SIP thread the work runs inline and any exception is dropped; elsewhere it is
        // queued and its exception stays in a discarded Future. The executor must already exist,
        // so initialize has to run first.
        if (currentThread == mainThread) {
            try {
                callable.call();
            } catch (Exception e) {

            }
            return;
        }
        executor.submit(callable);
    }

    private <T> T executeOnSipThread(Callable<T> callable) {
        Thread currentThread = Thread.currentThread();
        // Runs inline on the SIP thread because waiting for a task queued behind the current one
        // on a single-thread executor would never finish. Exceptions, interrupts and execution
        // failures all return null, which callers wrapping the result in Boolean.TRUE.equals read
        // as false.
        if (currentThread == mainThread) {
            T result = null;
            try {
                result = callable.call();
            } catch (Exception e) {

            }
            return result;
        }
        Future<T> submit = executor.submit(callable);

        try {
            return submit.get();
        } catch (InterruptedException e) {
            Logger.warnWithThrowable(log, "execute() " + submit.hashCode() + " InterruptedException ", e);
        } catch (ExecutionException e) {
            Logger.warnWithThrowable(log, "execute() " + submit.hashCode() + " ExecutionException ", e);
        }
        return null;
    }

    /**
     * Shows the stored incoming video window; false when the call has no video media or no window,
     * or when showing throws.
     */
    private static Boolean showRemoteVideo(SipCall call) throws Exception {
        CallMediaInfo vidInfo = CallMediaInfoHelper.getVideoInfo(call);
        if (vidInfo == null) {
            return false;
        }
        try {
            if (call.getVidWin() != null) {
                call.getVidWin().Show(true);
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true exactly when the call has video media info; the window is not changed.
     */
    private static Boolean stopReceiverVideo(SipCall call) throws Exception {
        CallMediaInfo vidInfo = CallMediaInfoHelper.getVideoInfo(call);
        if (vidInfo == null) {
            return false;
        }
        try {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Answers 200 with the version header, bare without the "android " prefix that makeCall adds;
     * a retry answers audio-only with zero video streams, and the setting is also written onto the
     * call info.
     */
    private Boolean answerIncomingCall(CallExtensionsMap extensions, boolean isRetry, SipCall call) throws Exception {
        registerThread();
        // Extension map can never be null!
        if (extensions == null) {
            extensions = new CallExtensionsMap();
        }
        extensions.put("X-Version", sdkVersion);
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
        SipTxOption txOption = buildTxOption(extensions, null);
        prm.setTxOption(txOption);

        try {
            CallSetting csetting = new CallSetting();
            csetting.setVideoCount(isRetry ? 0 : 1);
            csetting.setAudioCount(1);
            csetting.setFlag(0);
            call.getInfo().setSetting(csetting);
            prm.setOpt(csetting);
            call.answer(prm);
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "Failed to accept incoming call", e);
            return false;
        }

        return true;
    }

    private Boolean startTransmitterInternal(MediaType mediaType, SipCall call, boolean muted, String callId) throws Exception {
        registerThread();

        if (mediaType == MediaType.Audio) {
            CallMediaInfo audInfo = CallMediaInfoHelper.getAudioInfo(call);
            if (audInfo == null) {
                Logger.error(log, "startTransmitter (audio) Error: failed to find audio Media Info");
                return false;
            }
            Media audioMedia = call.getMedia(audInfo.getIndex());
            if (audioMedia == null) {
                Logger.error(log, "startTransmitter (audio) Error: failed to find audio Media");
                return false;
            }
            try {
                AudioMedia audMed = AudioMedia.typecastFromMedia(audioMedia);
                if (audMed != null) {
                    // The muted branch records the microphone as opened and reselects the capture
                    // device before connecting it; both branches connect the capture device to the
                    // call's audio.
                    if (muted) {
                        micOpened = true;
                        endpoint.audDevManager().setCaptureDev(-1);
                        endpoint.audDevManager().getCaptureDevMedia().startTransmit(audMed);
                    } else {
                        endpoint.audDevManager().getCaptureDevMedia().startTransmit(audMed);
                    }
                }
            } catch (Exception e) {
                Logger.error(log, "startTransmitter (audio) Error: " + e);
                return false;
            }
        } else if (mediaType == MediaType.Video) {
            // Video needs a negotiated stream and a window; transmission starts, a keyframe is
            // requested (its failure only logged), and the orientation INFO is posted 400 ms later
            // to the main looper, where sendVideoOrientation sends it only if video is still
            // transmitting.
            if (call.vidGetStreamIdx() > -1 && call.getVidWin() != null) {
                try {
                    CallVidSetStreamParam cvssp = new CallVidSetStreamParam();
                    call.vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_START_TRANSMIT, cvssp);
                    call.setTransmittingVideo(true);

                    try {
                        call.vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_SEND_KEYFRAME, cvssp);
                    } catch (Exception e) {
                        Logger.error(log, "Error when trying to send keyframe (video): " + e);
                    }

                    new Handler(Looper.getMainLooper()).postDelayed(() -> sendVideoOrientation(call, callId), 400);
                } catch (Exception e) {
                    Logger.error(log, "Error when trying to startTransmitter (video): " + e);
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private Boolean stopTransmitterInternal(MediaType mediaType, SipCall call) throws Exception {
        registerThread();

        if (mediaType == MediaType.Audio) {
            // With only one call left, go back to the default sound device mode
            if (activeCalls.size() == 1) {
                Logger.debug(log, "stopTransmitter set speaker only");
                endpoint.audDevManager().setSndDevMode(1L);
                micOpened = false;
            }

            CallMediaInfo audInfo = CallMediaInfoHelper.getAudioInfo(call);
            if (audInfo == null) {
                return false;
            }
            Media audMedia = call.getMedia(audInfo.getIndex());
            if (audMedia == null) {
                return false;
            }
            try {
                endpoint.audDevManager().getCaptureDevMedia().stopTransmit(AudioMedia.typecastFromMedia(audMedia));
            } catch (Exception e) {
                Logger.error(log, "Error when trying to stopTransmitter (audio): " + e);
                return false;
            }
        } else if (mediaType == MediaType.Video && call.getTransmittingVideo()
                && call.vidGetStreamIdx() > -1 && call.getVidWin() != null) {
            try {
                CallVidSetStreamParam cvssp = new CallVidSetStreamParam();
                call.vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_STOP_TRANSMIT, cvssp);
                call.setTransmittingVideo(false);
            } catch (Exception e) {
                Logger.error(log, "Error when trying to stopTransmitter (video): " + e);
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Synchronized on the adapter so INFO handling does not interleave; the match is exact, so
     * "text/plain; charset=utf-8" falls to default and the INFO is answered 486.
     */
    private synchronized boolean handleSipInfo(String callId, String contentType, String infoContent) {
        // once we have the information about type and data try to parse the event
        switch (contentType) {
            case "application/dtmf-relay":
                return handleDtmfInfo(callId, infoContent);
            case "application/xml":
            case "text/plain":
                return handleInfoBody(callId, infoContent);
            default:
                return false;
        }
    }

    /**
     * Takes the single character after Signal=, so "Signal=#\r\nDuration=250" posts "#", while
     * "Signal=10" posts only "1"; no Signal= gives false.
     */
    private boolean handleDtmfInfo(String callId, String body) {
        // Content = Signal=[0-9*#]
        //           Duration=...
        final Pattern DTMF_REGEX = Pattern.compile("Signal=(.)", Pattern.MULTILINE);

        Matcher matchDtmfSignal = DTMF_REGEX.matcher(body);
        if (matchDtmfSignal.find()) {
            if (matchDtmfSignal.groupCount() >= 1) {
                String dtmf = matchDtmfSignal.group(1);
                EventBusManager.get(EventBusType.SIP).post(new DtmfReceivedEvent(callId, dtmf));
                return true;
            }
        }
        Logger.warn(log, "Failed to find 'Signal=' in INFO message body:\n" + body);
        return false;
    }

    /**
     * Bodies that are neither media control nor a parsable active speaker notification return
     * false, which makes onCallTsxState answer 486.
     */
    private boolean handleInfoBody(String callId, String data) {
        // media control messages are accepted without further handling
        if (data.contains("<media_control>")) {
            return true;
        }

        ActiveSpeakerNotification notification = ActiveSpeakerNotificationParser.parseNotification(data);
        if (notification == null) {
            return false;
        }

        EventBusManager.get(EventBusType.SIP).post(new ActiveSpeakerEvent(callId, notification));
        return true;
    }

    /**
     * Sends an INFO with the given content type and body; the call id string comes back as a
     * receipt, and "" means the request failed.
     */
    private static String sendInfoRequest(String contentType, String content, SipCall call) throws Exception {
        CallSendRequestParam param = new CallSendRequestParam();
        SipTxOption txOption = new SipTxOption();
        txOption.setContentType(contentType);
        txOption.setMsgBody(content);
        param.setTxOption(txOption);
        param.setMethod("INFO");
        try {
            call.sendRequest(param);
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "sendInfoMsg(): Error:", e);
            return "";
        }
        return Integer.toString(call.getId());
    }

    /**
     * The whole string goes to dialDtmf, so "123#" dials four digits; failure is logged and gives
     * false.
     */
    private static Boolean sendDtmf(SipCall call, String digits) throws Exception {
        registerThread();
        try {
            call.dialDtmf(digits);
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "sendDTMF(): Error:", e);
            return false;
        }
        return true;
    }

    private static Void setMicCaptureLevel(float micLevel) throws Exception {
        try {
            // Zero and negative levels both end up as zero; larger values are passed through
            // unchanged to the playback device media's transmit level.
            if (micLevel <= 0) {
                Logger.warn(log, "setMicrophoneLevel requested level is less then zero, setting to zero");
                micLevel = 0;
            }
            endpoint.audDevManager().getPlaybackDevMedia().adjustTxLevel(micLevel);
        } catch (Exception ignored) {
        }
        return null;
    }

    private static Void setPlaybackLevel(float level) throws Exception {
        try {
            // Sets the receive level of the playback device media to the factor computed by
            // setGainVolume; failures are ignored.
            endpoint.audDevManager().getPlaybackDevMedia().adjustRxLevel(level);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 0 silences what the call transmits and 1.0 restores the unchanged level; a call with no
     * audio info gives false.
     */
    private Boolean muteTransmit(SipCall call, boolean mute) throws Exception {
        CallMediaInfo audInfo = CallMediaInfoHelper.getAudioInfo(call);
        if (audInfo == null) {
            return false;
        }
        Media audMedia = call.getMedia(audInfo.getIndex());
        AudioMedia audMed = AudioMedia.typecastFromMedia(audMedia);
        try {
            if (mute) {
                audMed.adjustTxLevel(0);
            } else {
                audMed.adjustTxLevel(1.0f);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Same as muteTransmit but on the receive level, with an extra check that the cast media is
     * not null.
     */
    private static Boolean muteReceive(SipCall call, boolean mute) throws Exception {
        CallMediaInfo audInfo = CallMediaInfoHelper.getAudioInfo(call);
        if (audInfo == null) {
            return false;
        }
        Media audMedia = call.getMedia(audInfo.getIndex());
        AudioMedia audMed = AudioMedia.typecastFromMedia(audMedia);
        if (audMed == null) {
            return false;
        }
        try {
            if (mute) {
                audMed.adjustRxLevel(0);
            } else {
                audMed.adjustRxLevel(1.0f);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Shared by setLocalView and hangUp: looks the call up and queues setRemoteSurface, ignoring
     * unknown ids.
     */
    private void setRemoteSurfaceView(String callId, TextureView surface) {
        Logger.trace(log, "setRemoteSurface call " + callId);
        SipCall call = activeCalls.get(callId);
        if (call == null) {
            return;
        }
        runOnSipThread(() -> setRemoteSurface(callId, call, surface));
    }

    /**
     * A non-null view's SurfaceTexture is wrapped in a new Surface as the window handle, and null
     * clears the handle; a call without a video window gives false.
     */
    private static Boolean setRemoteSurface(String callId, SipCall call, TextureView surface) throws Exception {
        Logger.debug(log, String.format("setRemoteSurface call %s", callId));
        try {
            if (call == null || call.getVidWin() == null) {
                return false;
            } else {
                VideoWindowHandle vid = new VideoWindowHandle();

                if (surface != null) {
                    // only connect surface if it exists
                    Surface st = new Surface(surface.getSurfaceTexture());
                    vid.getHandle().setWindow(st);
                } else {
                    vid.getHandle().setWindow(null);
                }

                try {
                    call.getVidWin().setWindow(vid);
                } catch (Exception e) {
                    System.out.println(e.toString());
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "setRemoteSurface(): Error:", e);
            return false;
        }
        return true;
    }

    /**
     * Sends the display rotation in degrees as an orientation INFO, negated for front cameras and
     * for sensors mounted at 0 or 180 degrees; if toDegrees yields 90 with factor -1 the body is
     * "-90". sendInfoMsg waits for the SIP thread, so the posting thread waits until the INFO is
     * handed over.
     */
    private void sendVideoOrientation(SipCall call, String callId) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        int inversionFactor = 1;
        PjCamera pjc = PjCamera.getActiveInstance();
        if (pjc != null) {
            Camera.CameraInfo ci = new Camera.CameraInfo();
            Camera.getCameraInfo(pjc.getCamIdx(), ci);

            // Invert for front cameras and for sensors mounted at 0 or 180 degrees
            if (ci.orientation % 180 == 0 || ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                inversionFactor = -1;
            }
        }

        if (call.getTransmittingVideo()) {
            sendInfoMsg(callId, "application/orient", String.valueOf(CallConverter.toDegrees(rotation) * inversionFactor));
        }
    }

    /**
     * Logs and converts any exception from connectPreviewVideo into false.
     */
    private Boolean connectPreviewSurface(String callId, SipCall call, TextureView surface) throws Exception {
        Logger.debug(log, String.format("connectPreviewSurface call %s", callId));
        try {
            return connectPreviewVideo(call, surface);
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "connectPreviewSurface(): Error:", e);
            return false;
        }
    }

    /**
     * Logs and converts any exception from closeLocalVideo into false.
     */
    private Boolean disconnectPreviewSurface(String callId, SipCall call) throws Exception {
        Logger.debug(log, String.format("disconnectPreviewSurface call %s local", callId));
        try {
            return closeLocalVideo(call);
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "disconnectPreviewSurface(): Error:", e);
            return false;
        }
    }

    /**
     * Without an active camera the factor is 1 and orientation index 0 is used; a sensor mounted
     * at 0 or 180 degrees gives factor -1 and index 3; at 90 or 270 it gives factor 1 and index 0.
     * The view is then rotated by the display rotation in degrees times that factor.
     */
    private boolean connectPreviewVideo(SipCall call, TextureView surface) {
        if (call == null || surface == null) {
            return false;
        }

        Logger.trace(log, "connectPreviewVideo call " + call.getId());

        initCameraIds();
        int inversionFactor = 1;
        Boolean inversionNeeded = true;

        PjCamera pjc = PjCamera.getActiveInstance();
        if (pjc != null) {
            Camera.CameraInfo ci = new Camera.CameraInfo();
            Camera.getCameraInfo(pjc.getCamIdx(), ci);

            inversionNeeded = false;
            inversionFactor = -1;

            if (ci.orientation % 180 != 0) {
                inversionNeeded = true;
                inversionFactor = 1;
            }
        }
        int deviceRotation = CallConverter.toCaptureOrient(inversionNeeded ? 0 : 3);
        // The account's default capture device, set in applyConfig, is compared with the
        // enumerated ids to pick mirroring and focus mode.
        int camDevId = accountConfig.getVideoConfig().getDefaultCaptureDevice();

        try {
            endpoint.vidDevManager().setCaptureOrient(camDevId, deviceRotation, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Without a preview object nothing is started, yet the method still reports success.
            if (call.getVidPrev() != null) {
                VideoWindowHandle cwWnd = new VideoWindowHandle();
                Surface preview = new Surface(surface.getSurfaceTexture());
                cwWnd.getHandle().setWindow(preview);
                VideoPreviewOpParam vidPrevParam = new VideoPreviewOpParam();
                vidPrevParam.setWindow(cwWnd);
                call.getVidPrev().start(vidPrevParam);

                // The front camera preview is mirrored horizontally and faded in over 500 ms.
                if (camDevId == frontCameraId) {
                    surface.setAlpha(0);
                    surface.setScaleX(-1f);
                    surface.animate().alpha(1f).setDuration(500);
                }
                // getDisplay is null for a view that is not attached to a window, which makes this
                // throw and the method return false.
                surface.setRotation(CallConverter.toDegrees(surface.getDisplay().getRotation()) * inversionFactor);

                if (pjc != null) {
                    Camera cam = pjc.getCamera();
                    if (cam != null) {
                        Camera.Parameters params = cam.getParameters();
                        // The back camera uses continuous video focus and every other device fixed
                        // focus.
                        if (camDevId == backCameraId) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        } else {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                        }
                        cam.setParameters(params);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(log, "Error when trying to connectPreviewVideo (2): " + e);
            return false;
        }
        return true;
    }

    /**
     * Needs a preview and a video stream; the preview window is deleted and the preview stopped,
     * and the preview object itself is deleted only once the call is disconnected, so
     * connectPreviewVideo can restart it during the call.
     */
    private boolean closeLocalVideo(SipCall call) {
        if (call == null || call.getVidPrev() == null || call.vidGetStreamIdx() < 0) {
            return false;
        }
        Logger.trace(log, "closeLocalVideo call " + call.getId());
        try {
            if (call.getVidPrev().getVideoWindow() != null) {
                call.getVidPrev().getVideoWindow().delete();
            }
            call.getVidPrev().stop();
            try {
                // release the preview once the call is disconnected
                if (call.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    call.getVidPrev().delete();
                }
            } catch (Exception e) {
                Logger.error(log, e.toString());
            }
        } catch (Exception e) {
            Logger.error(log, "Error when trying to closeLocalVideo: " + e);
            return false;
        }
        return true;
    }

    /**
     * Called from onCallState on disconnect; calls without a video stream are skipped, and the
     * local preview is closed before the incoming window.
     */
    private void closeVideoResources(SipCall call) {
        // Make sure video window closed properly
        if (call == null || call.vidGetStreamIdx() < 0) {
            return;
        }

        Logger.trace(log, "closeVideoResources call " + call.getId());
        closeLocalVideo(call);
        closeRemoteVideo(call);
    }

    /**
     * The window is detached from its surface by an empty handle before the native window object
     * is deleted.
     */
    private void closeRemoteVideo(SipCall call) {
        if (call == null || call.getVidWin() == null || call.vidGetStreamIdx() < 0) {
            return;
        }
        Logger.trace(log, "closeRemoteVideo call " + call.getId());
        try {
            VideoWindowHandle vid = new VideoWindowHandle();
            vid.getHandle().setWindow(null);
            call.getVidWin().setWindow(vid);
            call.getVidWin().delete();
        } catch (Exception e) {
            Logger.error(log, "Error when trying to closeRemoteVideo: " + e);
        }
    }

    /**
     * Called by onIncomingCall with the id PJSIP assigned; an existing entry with the same id is
     * replaced.
     */
    public SipCall createIncomingCall(int callId) {
        SipCall call = new SipCall(account, callId, false, this);
        String callIdString = Integer.toString(callId);
        activeCalls.put(callIdString, call);
        return call;
    }

    /**
     * Answers with the caller's status code and the version header; any answer failure gives
     * false.
     */
    private Boolean rejectIncomingCall(CallExtensionsMap extensions, int statusCode, SipCall call) throws Exception {
        registerThread();

        // Extension map can never be null!
        if (extensions == null) {
            extensions = new CallExtensionsMap();
        }
        extensions.put("X-Version", sdkVersion);

        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(statusCode);
        SipTxOption txOption = buildTxOption(extensions, null);
        prm.setTxOption(txOption);

        try {
            call.answer(prm);
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "Failed to accept incoming call", e);
            return false;
        }

        return true;
    }

    /**
     * Ends the call with 603 Decline and moves it from activeCalls to endedCalls only if hangup
     * succeeds; the native object is kept until onCallState sees Disconnected. The caller's
     * extension map gains the version header.
     */
    private Boolean hangupCall(CallExtensionsMap extensions, String callId, SipCall call) throws Exception {
        registerThread();

        // Extension map can never be null!
        if (extensions == null) {
            extensions = new CallExtensionsMap();
        }
        extensions.put("X-Version", sdkVersion);
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
        SipTxOption txOption = buildTxOption(extensions, null);
        prm.setTxOption(txOption);

        try {

            Logger.info(log, "endCall() - hangup call " + callId);
            call.hangup(prm);

            endedCalls.put(callId, call);
            activeCalls.remove(callId);
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "Failed to hangUp call", e);
            return false;
        }

        return true;
    }

    /**
     * Frees the native call object; nothing may use the call afterwards, which is why onCallState
     * removes it from both maps first.
     */
    private static Void deleteCall(SipCall call) throws Exception {
        call.delete();
        return null;
    }

    /**
     * Ignores null and otherwise deletes through runOnSipThread: at once on the SIP thread, queued
     * from any other thread.
     */
    protected void deleteCallAsync(SipCall call) {
        if (call == null) {
            return;
        }
        runOnSipThread(() -> deleteCall(call));
    }

    /**
     * Registers the executing thread with PJSIP before applying the configuration.
     */
    private Boolean applyConfigAsync(SettingsModel settingsModel, AccountSettings accountSettings) throws Exception {
        registerThread();
        return applyConfig(settingsModel, accountSettings);
    }

    private synchronized boolean applyConfig(SettingsModel settings, AccountSettings accSettings) {

        // Null settings return false without touching firstApply, so a later call still performs
        // the first-time setup.
        if (settings == null) {
            return false;
        }

        if (firstApply) {
            epConfig = new EpConfig();
            transportConfig = new TransportConfig();

            transportConfig.setPort(settings.getTransportPort());
            LogConfig logConf = epConfig.getLogConfig();
            // The field keeps a Java reference to the writer that PJSIP calls into for log output.
            logConf.setWriter(logWriter = new SipLogWriter());
            // strip the newline and CR decorations from log lines
            logConf.setDecor(logConf.getDecor() & ~0x180L);

            epConfig.getUaConfig().setUserAgent("android " + sdkVersion);
            try {
                // libInit runs inside the firstApply block so it happens once; if it throws, false
                // is returned with firstApply still true.
                endpoint.libInit(epConfig);
            } catch (Exception e) {
                return false;
            }

            // Config QOS
            pj_qos_params qos_params1 = new pj_qos_params();
            // DSCP value for SIP transport traffic; media traffic gets its own value in the
            // account config below.
            qos_params1.setDscp_val((short) 40);
            // flag 1: DSCP value is set
            qos_params1.setFlags((short) 1);
            transportConfig.setQosParams(qos_params1);

            try {
                // UDP and TCP share the base port; a failed transport is only logged and left out
                // of transportIds, and then setTransportId is skipped for that type.
                int tpId = endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig);
                transportIds.put(TransportType.UDP, tpId);
            } catch (Exception e) {
                Logger.warnWithThrowable(log, "applyConfig(): Error:", e);
            }
            try {
                int tpId = endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, transportConfig);
                transportIds.put(TransportType.TCP, tpId);
            } catch (Exception e) {
                Logger.warnWithThrowable(log, "applyConfig(): Error:", e);
            }

            // Need to bind TLS protocol on different port than UDP and TCP
            try {
                // TLS is bound one port above the base, so base 5060 gives TLS on 5061.
                transportConfig.setPort(settings.getTransportPort() + 1);
                TlsConfig tlsConf = new TlsConfig();
                TransportType tlsType = TransportType.TLS;
                // Both branches use the same TLS settings; they differ only in the key stored in
                // transportIds, TLS when TLS is configured and SSL otherwise.
                if (settings.getSipTransportType() == tlsType) {
                    // TLS 1.2 method and protocol
                    tlsConf.setMethod(33);
                    tlsConf.setProto(16L);
                } else {
                    // TLS 1.2 method and protocol
                    tlsConf.setMethod(33);
                    tlsConf.setProto(16L);
                    tlsType = TransportType.SSL;
                }
                // The CA list comes from a bundled raw resource copied to internal storage, and
                // server verification follows the stored settings, not the settings passed in.
                tlsConf.setCaListFile(FileUtils.saveRawFileToInternalStorage(context, R.raw.certca, "certca.crt"));
                tlsConf.setVerifyServer(settingsSource.getSettingsModel().isVerifySipCertificate());

                transportConfig.setTlsConfig(tlsConf);
                int tpId = endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, transportConfig);
                tlsReady = true;
                transportIds.put(tlsType, tpId);
            } catch (Exception e) {
                tlsReady = false;
                Logger.warnWithThrowable(log, "applyConfig(): Error:", e);
            }

            // Restore the base port
            transportConfig.setPort(settings.getTransportPort());

            accountConfig = new AccountConfig();
            // Capture device 1 becomes the default for previews and calls; incoming video is shown
            // automatically, and 5 keyframes are sent at 1000 ms intervals when a stream starts.
            accountConfig.getVideoConfig().setDefaultCaptureDevice(1);
            accountConfig.getVideoConfig().setAutoShowIncoming(true);
            accountConfig.getVideoConfig().setStartKeyframeCount(5);
            accountConfig.getVideoConfig().setStartKeyframeInterval(1000);
            accountConfig.getVideoConfig().setRateControlMethod(pjmedia_vid_stream_rc_mode.PJMEDIA_VID_STREAM_RC_SIMPLE_BLOCKING);
            accountConfig.getSipConfig().setAuthInitialEmpty(false);

            // Set registration timeout 10 minutes
            accountConfig.getRegConfig().setTimeoutSec(TimeUnit.MINUTES.toSeconds(10));

            // Refresh registration updates timeout to TIMEOUT - DELAY
            accountConfig.getRegConfig().setDelayBeforeRefreshSec(TimeUnit.MINUTES.toSeconds(3));

            // With a 600 second timeout and refresh 180 seconds before expiry, re-registration
            // happens about 420 seconds after each success; failed registrations retry every 5
            // seconds with no random spread.
            accountConfig.getRegConfig().setRetryIntervalSec(5L);
            accountConfig.getRegConfig().setFirstRetryIntervalSec(5);
            accountConfig.getRegConfig().setRandomRetryIntervalSec(0);

            // Always use session timers
            accountConfig.getCallConfig().setTimerUse(3);

            // Disable STUN
            accountConfig.getNatConfig().setSipStunUse(1);

            // Disable ICE
            accountConfig.getNatConfig().setIceEnabled(false);

            accountConfig.getNatConfig().setSdpNatRewriteUse(1);

            // QoS
            pj_qos_params qos_params2 = new pj_qos_params();
            qos_params2.setDscp_val((short) 46);
            qos_params2.setFlags((short) 1);
            // Media transport DSCP value applied through the account's media transport config.
            accountConfig.getMediaConfig().getTransportConfig().setQosParams(qos_params2);


            // Media SRTP
            accountConfig.getMediaConfig().setSrtpSecureSignaling(1);
            accountConfig.getMediaConfig().setStreamKaEnabled(true);
            // SRTP starts as optional here, but the transport block below always overrides it on
            // the first pass.
            accountConfig.getMediaConfig().setSrtpUse(pjsua_srtp_use.PJSUA_SRTP_OPTIONAL);

            // Calls are kept and transports left open across IP changes, and the given re-INVITE
            // flags are used.
            accountConfig.getIpChangeConfig().setHangupCalls(false);
            accountConfig.getIpChangeConfig().setShutdownTp(false);
            accountConfig.getIpChangeConfig().setReinviteFlags(114L);

            try {
                // A failure here becomes an unchecked exception that ends this apply;
                // applySettings drops it, and firstApply stays true.
                endpoint.audDevManager().setSndDevMode(1L);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        enableRtpStatistics = settings.isEnableRtpStatistics();

        // The fallback to TCP rewrites the settings object passed in; a proxy port of "5061"
        // becomes "5060" at the same time.
        if (!tlsReady && (settings.getSipTransportType() == TransportType.SSL || settings.getSipTransportType() == TransportType.TLS)) {
            settings.setSipTransportType(TransportType.TCP);

            if (settings.getProxyPort().equals("5061")) {
                // Force change proxy port to default TCP
                settings.setProxyPort("5060");
            }
        }

        LogLevel logLevel = CallConverter.toLogLevel(settings.getLogLevel());
        // File and console log levels are both set from the converted settings level on each pass.
        epConfig.getLogConfig().setLevel(logLevel.get());
        epConfig.getLogConfig().setConsoleLevel(logLevel.get());

        boolean mediaPipelineUpdate = false;

        boolean ret = true;
        // The change checks below assume the store still holds the previous values while this
        // runs; if it already holds the new ones, only the first pass is detected.
        SettingsModel previousSettings = settingsSource.getSettingsModel();
        AccountSettings previousAccountSettings = settingsSource.getAccountSettings();
        // if same as before skip account change
        if (firstApply
                || settings.isUseRegistrar() != previousSettings.isUseRegistrar()
                || !EqualityUtils.areEqual(previousSettings.getRegisterDomain(), settings.getRegisterDomain())
                || !EqualityUtils.areEqual(previousSettings.getRegisterPort(), settings.getRegisterPort())
                || !EqualityUtils.areEqual(previousAccountSettings.getUserName(), accSettings.getUserName())
                || !EqualityUtils.areEqual(previousAccountSettings.getPassword(), accSettings.getPassword())
                || !EqualityUtils.areEqual(previousAccountSettings.getDisplayName(), accSettings.getDisplayName())
        ) {
            // The identity URI takes the form "display name" <sip URI>, with quotes inside the
            // display name escaped, so My "Phone" becomes "My \"Phone\"".
            String uri = SipUriUtils.buildUri(accSettings.getUserName(), settings.getRegisterDomain(), false, false);

            String uriNoScheme = uri;
            String authKey = accSettings.getPassword();
            // The registrar URI is domain and port joined by a colon, with the scheme then
            // applied.
            String registerUri = String.format("%s:%s", settings.getRegisterDomain(), settings.getRegisterPort());
            registerUri = SipUriUtils.applyScheme(registerUri, false);


            String displayName;
            if (accSettings.getDisplayName() != null)
                displayName = accSettings.getDisplayName().replaceAll("\"", Matcher.quoteReplacement("\\\""));
            else
                displayName = accSettings.getDisplayName();
            String idUri = String.format("\"%s\" <%s>", displayName, SipUriUtils.applyScheme(uri, false));

            accountConfig.setIdUri(idUri);
            accountConfig.getRegConfig().setRegistrarUri(registerUri);

            AuthCredInfoVector credentialVector = accountConfig.getSipConfig().getAuthCreds();
            credentialVector.clear();

            // Digest credentials are added only when a registrar is used, with the register domain
            // as realm and the username URI without scheme.
            if (settings.isUseRegistrar()) {
                credentialVector.add(new AuthCredInfo("Digest", settings.getRegisterDomain(), uriNoScheme, 0, authKey));
            }
            // Recorded so doRefreshRegistration can tell whether the stored credentials changed
            // since this apply.
            lastPassword = authKey;
            lastDisplayName = displayName;
            mediaPipelineUpdate = true;
        }

        // proxy can be null if user provides domain and default port
        String oldProxyUri = "";
        // The old proxy URI is rebuilt from the previous settings only when a proxy was in use, so
        // turning a proxy off compares a URI against "" and counts as a change.
        if (firstApply || previousSettings.getUseProxy()) {
            oldProxyUri = buildProxyUri(previousSettings.getProxyDomain(), previousSettings.getProxyPort(), previousSettings.getSipTransportType());
        }

        String newProxyUri = "";
        if (settings.getUseProxy()) {
            if (!tlsReady && (settings.getSipTransportType() == TransportType.SSL || settings.getSipTransportType() == TransportType.TLS)) {
                settings.setSipTransportType(TransportType.TCP);
            }
            newProxyUri = buildProxyUri(settings.getProxyDomain(), settings.getProxyPort(), settings.getSipTransportType());
        }
        // The proxy list is rebuilt with ";hide" appended, so a TLS proxy on port 5061 becomes
        // sip:<domain>:5061;transport=tls;hide; an empty URI leaves the list empty.
        if (firstApply || !EqualityUtils.areEqual(oldProxyUri, newProxyUri)) {
            String proxyHide = newProxyUri + ";hide";
            StringVector proxies = accountConfig.getSipConfig().getProxies();
            proxies.clear();
            if (!newProxyUri.isEmpty()) {
                proxies.add(proxyHide);
            }
            mediaPipelineUpdate = true;
        }

        if (firstApply || (previousSettings.getSipTransportType() != settings.getSipTransportType())) {
            mediaPipelineUpdate = true;
            // A transport type whose creation failed has no id, and the account keeps its previous
            // transport.
            Integer transportId = transportIds.get(settings.getSipTransportType());
            if (transportId != null) {
                accountConfig.getSipConfig().setTransportId(transportId);
            }
            // SRTP is mandatory with secure signalling over TLS or SSL and disabled for UDP and
            // TCP.
            if (settings.getSipTransportType() != TransportType.SSL
                    && settings.getSipTransportType() != TransportType.TLS) {
                accountConfig.getMediaConfig().setSrtpUse(pjsua_srtp_use.PJSUA_SRTP_DISABLED);
                accountConfig.getMediaConfig().setSrtpSecureSignaling(0);
            } else {
                accountConfig.getMediaConfig().setSrtpUse(pjsua_srtp_use.PJSUA_SRTP_MANDATORY);
                accountConfig.getMediaConfig().setSrtpSecureSignaling(1);
            }
        }

        // Audio codecs are reset and re-prioritized on every pass, while the video codec is set
        // only on the first.
        configureAudioCodecs(settings);
        if (firstApply) {
            configureVideoCodec(settings);
        }
        // Cleared before the account is started, so a failed start does not repeat library
        // initialization on the next apply.
        firstApply = false;

        // These helpers go through runOnSipThread; applyConfig already runs on the SIP thread, so
        // they take effect inline before the account is rebuilt.
        setMicrophoneLevel(settings.getMicrophoneLevel());
        setGainVolume(settings.getGainVolume());

        // there was a change, re-create the account
        if (mediaPipelineUpdate && !TextUtils.isEmpty(accSettings.getUserName())) {
            // The account is rebuilt only after a change and with a non-empty username;
            // startEndpoint's result becomes the return value.
            ret = startEndpoint();
        } else if (!mediaPipelineUpdate) {
            Logger.info(log, "ApplyConfig() - not initializing PJ, registration parameters were not changed");
        } else {
            Logger.error(log, "ApplyConfig() - Could not initialize PJ, provided userName is empty!");
        }

        return ret;
    }

    /**
     * Sets the state to Registering first; with unchanged credentials it either recreates the
     * account or asks PJSIP to handle an IP change, and otherwise it rewrites identity and
     * credentials from the store and modifies the account.
     */
    private boolean doRefreshRegistration(boolean restoreNeeded) {
        registerThread();

        registerState = RegisterState.Registering;

        try {
            {
                AccountSettings accountSettings = settingsSource.getAccountSettings();
                // TextUtils.equals treats two nulls as equal, so a null stored password matches a
                // null lastPassword.
                boolean passwordsEqual = TextUtils.equals(accountSettings.getPassword(), lastPassword);
                boolean displayNameEquals = TextUtils.equals(accountSettings.getDisplayName(), lastDisplayName);
                if (passwordsEqual && displayNameEquals) {
                    if (restoreNeeded) {
                        Logger.info(log, "forcing registration");
                        account = createAccount(accountConfig);
                    } else {
                        Logger.info(log, "calling PJ IP change");
                        IpChangeParam ip_param = new IpChangeParam();
                        // The listener is restarted after a 100 ms delay as part of the IP change
                        // handling.
                        ip_param.setRestartLisDelay(100);
                        ip_param.setRestartListener(true);
                        endpoint.handleIpChange(ip_param);
                    }

                } else {
                    // This identity uses the registrar hostname form of the URI, while the
                    // credential username uses the plain form; a null display name becomes "".
                    String uri = SipUriUtils.buildUri(accountSettings.getUserName(), settingsSource.getSettingsModel().getRegisterDomain(), true, false);
                    String uriNoScheme = SipUriUtils.buildUri(accountSettings.getUserName(), settingsSource.getSettingsModel().getRegisterDomain(), false, false);
                    String authKey = accountSettings.getPassword();

                    String displayName;
                    if (accountSettings.getDisplayName() != null)
                        displayName = accountSettings.getDisplayName().replaceAll("\"", Matcher.quoteReplacement("\\\""));
                    else
                        displayName = "";
                    String idUri = String.format("\"%s\" <%s>", displayName, uri);

                    accountConfig.setIdUri(idUri);
                    AuthCredInfoVector credentialVector = accountConfig.getSipConfig().getAuthCreds();
                    credentialVector.clear();

                    // Unlike applyConfig, credentials are always added here, whether or not a
                    // registrar is configured.
                    credentialVector.add(new AuthCredInfo("Digest", settingsSource.getSettingsModel().getRegisterDomain(), uriNoScheme, 0, authKey));

                    Logger.info(log, String.format("modifying account for userId %s", uriNoScheme));
                    account.modify(accountConfig);
                    currentUserId = uriNoScheme;
                    lastPassword = authKey;
                    lastDisplayName = displayName;
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "refreshRegistration error", e);
            return false;
        }
        return true;
    }

    /**
     * UDP gets no transport parameter, SSL is written as tls and the rest as their lowercase
     * names, so TCP on 5060 gives sip:<domain>:5060;transport=tcp.
     */
    private String buildProxyUri(String domain, String port, TransportType type) {
        String proxyUri = String.format("sip:%s:%s", domain, port);
        if (type != TransportType.UDP) {
            String transportType = type.name().toLowerCase();
            if (type == TransportType.SSL) {
                transportType = TransportType.TLS.name().toLowerCase();
            }
            proxyUri += (";transport=" + transportType);
        }
        return proxyUri;
    }

    private Boolean unregisterAccount() throws Exception {
        Logger.info(log, "unregister() - hangupAllCalls");
        // All calls are hung up before unregistering; the unregistration reply then reaches
        // onRegState with zero expiration and is reported as NotRegistered.
        endpoint.hangupAllCalls();
        if (account != null) {
            try {
                account.setRegistration(false);
            } catch (Exception e) {
                Logger.warnWithThrowable(log, "unregister(): Error:", e);
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean initialize(Context ctx) {
        Logger.debug(log, "init");

        this.context = ctx;

        // The version string read here goes into the user agent and the X-Version headers.
        sdkVersion = ctx.getString(R.string.gradle_pelberen_sdk_version);

        // The maps are recreated on each call, so calling initialize again forgets every tracked
        // call and transport id.
        activeCalls = new ConcurrentHashMap<>();
        endedCalls = new ConcurrentHashMap<>();
        transportIds = new HashMap<>();
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // The executor is created only once per process, and creating the endpoint through it
        // makes its worker thread the mainThread; false means libCreate failed.
        return Boolean.TRUE.equals(executeOnSipThread(() -> createEndpoint()));
    }
}
