/*
 * Runs push-to-talk floor control for one SIP call. It places or answers the call through
 * SipService, exchanges PTT request, grant and off messages as DTMF or SIP INFO, and opens or
 * closes the outgoing transmitters to match. Inbound changes arrive as EventBus events (call
 * state, media state, DTMF, SIP INFO, RTCP stats, active speaker, account settings); they update
 * the shared Call and its PttState and are republished as PttStateEvent and CallTransmissionEvent.
 * Every timer runs on one shared HandlerThread, and PTT transitions are guarded by lock. Most
 * paths dereference settings and accountSettings, so their sticky events must arrive before the
 * handler is used.
 */
package app.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.pelberen.sdk.common.logging.Logger;
import com.pelberen.sdk.models.userProfile.AccountSettings;
import com.pelberen.sdk.models.ActiveSpeakerNotification;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.eventCollecting.EventCollectorData;
import com.pelberen.sdk.models.eventCollecting.EventCollectorReason;
import com.pelberen.sdk.models.eventCollecting.EventCollectorType;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallExtensionsMap;
import com.pelberen.sdk.models.sip.CallState;
import com.pelberen.sdk.models.sip.CallStateReason;
import com.pelberen.sdk.models.sip.CloseReason;
import com.pelberen.sdk.models.sip.MediaState;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.models.sip.PttMessage;
import com.pelberen.sdk.models.sip.PttType;
import com.pelberen.sdk.services.sip.events.ConnectionState;
import com.pelberen.sdk.services.voipService.CallHandlerType;

import app.eventcollector.EventCollectorMessage;

import app.util.EventBusManager;
import app.util.SipUriUtils;

import app.events.AccountChangedEvent;
import app.events.UserNameEvent;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import org.pjsip.pjsua2.RtcpStat;
import org.slf4j.LoggerFactory;

import app.sip.SipService;

import sipevents.ActiveSpeakerEvent;
import sipevents.CallMediaStateEvent;
import sipevents.PttStateEvent;
import sipevents.CallStateEvent;
import sipevents.ConnectionStateEvent;
import sipevents.DtmfReceivedEvent;
import sipevents.RtcpStatsEvent;
import sipevents.SipInfoEvent;
import sipevents.CallTransmissionEvent;

import app.core.SoundEvents;

/**
 * Subclasses implement createCall and may override createExtensions. The public open, close,
 * accept and finish methods drive the call from the UI side, while the onEvent subscribers drive
 * it from the network side. Both paths meet in the same Call object and the same PttState fields.
 */
public abstract class CallHandler {
	private static final org.slf4j.Logger log = LoggerFactory.getLogger("CallHandler");

	/**
	 * This field is static and every constructor reassigns it, so it always refers to the Handler
	 * made by the most recent instance. All instances share the timer thread's looper, so whatever
	 * is posted through it runs on that one thread.
	 */
	private static Handler timerHandler;
	/**
	 * This value is static, so every instance shares it, and checkRtcpStats overwrites it on each
	 * report. It allows 5 lost packets per report in video mode and 25 in audio mode before a
	 * report counts as poor.
	 */
	private static int rtcpLossThreshold = 25;
	/**
	 * The first constructor to run starts the thread. All four per-instance handlers post to its
	 * looper, so timer callbacks from every call are serialised on it.
	 */
	private static final HandlerThread timerThread = new HandlerThread("SdkCallHandlerTiemr-Thread");

	/**
	 * The listener is asked whenever the remote side wants the floor: on a PTT_Request or
	 * PTV_Request DTMF, or in acceptCall when the INVITE carries X-Ptt-Request or a real
	 * X-ACTIVE-SPEAKER-ID. Returning true makes the handler answer Granted, or X-Ptt-Response
	 * true, and start watching the remote speaker.
	 */
	public interface PttRequestListener {
		boolean acceptPttRequest(CallHandler callHandler, PttMessage pttRequest, int priority, boolean isFirstTransitition, boolean pttRestricted);
	}

	private boolean muted;
	private boolean videoMode;
	private boolean poorConnection;

	private CallHandlerType handlerType = CallHandlerType.REGULAR;

	private String remoteContact;
	/**
	 * Defaults to 1. It is taken from the X-Priority or X-Group-Priority header and replaced by
	 * the emergency priority in markEmergency. It is passed to the listener and carried in
	 * transmission events.
	 */
	private int priority = 1;
	/**
	 * Zero means not yet known. A header value in seconds becomes milliseconds plus a 2000 ms
	 * grace period; otherwise AccountChangedEvent fills it from settings. It is the base delay of
	 * the no-activity disconnect timer.
	 */
	private long sessionTimeoutMs = 0;
	private Runnable watchKeepAliveRunnable;
	private AccountSettings accountSettings;
	/**
	 * The value is echoed as X-WB-Call-ID when answering, rejecting or ending the call, but only
	 * when it is non-empty.
	 */
	private String wbCallIdField = "";
	/**
	 * An empty value means nobody remote is talking. While it is set, closeOutgoingMedia skips
	 * re-arming the no-activity timer and a media state change unmutes the call.
	 */
	private String activeSpeakerId;
	private String activeSpeaker;
	private int recordingType;
	protected boolean conference;
	private boolean videoTransmitting = false;
	/**
	 * Set for a call placed as a PTT call, or by openPtt before the call connects. On Connected it
	 * decides whether the handler opens media directly, reports busy, or sends the PTT request
	 * itself.
	 */
	private boolean pttRequested = false;
	private boolean pttVideo = false;
	/**
	 * Marks an openPtt that arrived before the call was connected. It lets the next openPtt skip
	 * the "already pending" early return, because the state was set to Pending without sending a
	 * request.
	 */
	private boolean pttPendingEarly = false;
	private boolean pttDeferred = false;

	/**
	 * For outgoing calls this is true when the answer carried X-Ptt-Response "true". For incoming
	 * calls it holds the listener's decision made in acceptCall. finishCallWithReason resets it.
	 */
	private boolean remotePttAccepted = false;
	/**
	 * Whether the remote answer carried an X-Ptt-Response header at all. This distinguishes a
	 * refusal from an older peer that never answers the question.
	 */
	private boolean hasPttResponse = false;
	
	private boolean dtmfSent = false;
	private boolean videoOutgoingOpened = false;
	
	/**
	 * The live retransmission loop. It re-posts itself after every send, and null means no loop is
	 * running.
	 */
	private Runnable dtmfRetransmissionRunnable;
	private boolean audioDtmfSent = false;

	public boolean isPttRestricted() {
		return pttRestricted;
	}

	/**
	 * When true, muteCall ignores mute requests and every transmission event reports the
	 * restriction.
	 */
	private boolean pttRestricted = false;
	private Runnable activeSpeakerRunnable;
	/**
	 * When false, opening and closing PTT only switches media without sending any signalling, and
	 * incoming DTMF for the call is swallowed with its delivery cancelled.
	 */
	private boolean pttManaged = true;

	/**
	 * Turning this off makes setNoActivityTimer a no-op. stopNoActivityTimer still removes a timer
	 * that was already armed.
	 */
	private boolean noActivityTimerEnabled = true;
	
	/**
	 * Holds the SIP INFO handle whose body matched the PTT-on value from settings. handlePtt
	 * clears it to null once a response to our request is handled.
	 */
	private String pttBody = "";
	private String pttTag = "";
	
	/**
	 * Delay before a newly placed outgoing call is dropped for inactivity. Later state changes
	 * replace it with the session-based timeout.
	 */
	private static final long NO_ACTIVITY_TIMEOUT = 12000L;
	private boolean emergency;
	
	/**
	 * The PTT state captured by the latest closePttWithReason. closeOutgoingMedia fires a None
	 * event only if that close found the PTT in a state other than None.
	 */
	private PttState lastPttState = PttState.None;

	protected String displayName = "";
	private Runnable openPttTimeoutRunnable;

	/**
	 * Holds the call id and the time at which Pending was last fired. It is used to report a
	 * PttPending event when the pending phase ended successfully after more than 2000 ms.
	 */
	private Pair<String, Long> pendingPttCall;
	protected String contactName;

	private SipService sipService;

	private Runnable pttKeepAliveRunnable;
	/**
	 * Set when the keep-alive timer starts and on every KeepAlive_Ack. Both the sending check and
	 * the watching check measure silence from this time.
	 */
	private Date lastKeepAliveTime;
	private Runnable pttStateRunnable;
	/**
	 * This lock guards PTT state transitions. It is separate from the monitor on this, which
	 * guards call state changes and sendDtmf; the two are never needed for the same purpose.
	 */
	private final Object lock = new Object();

	protected SettingsModel settings;

	private PttRequestListener pttListener;

	private int goodRtcpCount;
	private int poorRtcpCount;
	/**
	 * Cumulative loss counters from the previous RTCP report, so each report is judged by its
	 * increase rather than its total.
	 */
	private long lastRxLoss;
	private long lastTxLoss;

	protected Context context;
	protected Call call;
	/**
	 * Refreshed when the call connects and on every RTCP report for this call.
	 */
	private Date lastActivity = new Date();

	/**
	 * Defaults to DTMF. AccountChangedEvent replaces it from settings, and a webapp client on the
	 * far side switches it to SIP_INFO.
	 */
	private PttType pttType = PttType.DTMF;

	private long dtmfTimestamp;
	/**
	 * Together with lastDtmfTime this drops a repeat of the same message arriving within 300 ms,
	 * which is how retransmitted copies are absorbed.
	 */
	private PttMessage lastDtmfMessage = PttMessage.None;
	/**
	 * True until the first Active state or the first started transmission. It is passed to the
	 * listener and flagged once in a transmission event.
	 */
	private boolean firstTransmission = true;

	private final Handler keepAliveHandler;
	/**
	 * Carries the open-PTT timeout, the delayed release or close in pttStateRunnable, and
	 * activeSpeakerRunnable.
	 */
	private final Handler pttHandler;
	/**
	 * Zero until settings arrive. closePttWithReason shrinks it to the time already spent pending,
	 * and handlePtt restores the full setting once a response arrives.
	 */
	private long openPttTimeoutMs = 0;

	private long lastDtmfTime = 0;

	/**
	 * Timestamps for the Stats log lines; zero means no measurement is running.
	 */
	private long callSetupStartTime = 0;
	private long pttRequestTime = 0;
	private long pttOpenStartTime = 0;
	private long pttCloseTime = 0;
	private long lastPttEventTime = 0;

	// no activity detector
	private final Handler activityDetectionHandler;
	/**
	 * Both runnables are created once per instance so that removeCallbacks can match the exact
	 * object that was posted.
	 */
	private final Runnable mediaRunnable;
	private final Runnable noActivityRunnable;

	/**
	 * Subscribes this instance to the GENERAL and SIP buses. finishCallWithReason is the only
	 * place that unsubscribes it.
	 */
	public CallHandler(Context aContext, PttRequestListener listener, SipService service, CallHandlerType callHandlerType) {
		handlerType = callHandlerType;
		sipService = service;
		context = aContext;
		pttListener = listener;
		EventBusManager.registerTypes(this, EventBusType.GENERAL, EventBusType.SIP);

		// the timer thread is shared by all handlers and started by the first one
		if (timerThread.getState() == Thread.State.NEW) {
			// getLooper blocks until the started thread has created its looper, so the handlers
			// created right after this line are valid.
			timerThread.start();
		}

		activityDetectionHandler = new Handler(timerThread.getLooper());
		timerHandler = new Handler(timerThread.getLooper());
		keepAliveHandler = new Handler(timerThread.getLooper());
		pttHandler = new Handler(timerThread.getLooper());
		mediaRunnable = () -> notifyMediaChanged();
		noActivityRunnable = () -> onNoActivityTimeout();
	}

	/**
	 * Passing a null call gives a handler for an outgoing call, which createOutgoingCall fills in
	 * later. A conference is keyed by remote contact and a one-to-one call by remote ID, and
	 * "_vid" is stripped from the contact name, so "alice_vid" becomes "alice".
	 */
	public CallHandler(Context context, PttRequestListener listener, SipService service, Call call, CallHandlerType callHandlerType) {
		this(context, listener, service, callHandlerType);
		this.call = call;
		if (call == null) {
			return;
		}

		Logger.debug(log, "New CallHandler callId " + call.getCallId());

		conference = call.isConference();
		remoteContact = conference ? call.getRemoteContact() : call.getRemoteID();
		if (remoteContact != null) {
			contactName = remoteContact.replace("_vid", "");
		}

		priority = parsePriority(call);
		int sessionTimeout = parseSessionDuration(call);
		if (sessionTimeout > -1) {
			// For example, X-Session-Duration 30 becomes 32000 ms.
			sessionTimeoutMs = TimeUnit.SECONDS.toMillis(sessionTimeout) + 2000;
		}

		activeSpeakerId = call.getHeaderExtensions().get("X-ACTIVE-SPEAKER-ID");
		activeSpeaker = call.getHeaderExtensions().get("X-ACTIVE-SPEAKER");
		wbCallIdField = getWbCallId(call);
		// The emergency flag is true only when X-Call-Mode is exactly "emergency".
		emergency = isEmergencyCall();
		call.setIsEmergency(emergency);

		// Web clients get PTT messages over SIP INFO
		if (pttType == PttType.DTMF && this.call.getClientVersion() != null &&
				TextUtils.equals(call.getClientVersion().getAgent().toLowerCase(), "webapp")) {
			// The agent is lowercased before comparison, so "WebApp" also selects SIP INFO.
			pttType = PttType.SIP_INFO;
		}
	}

	/**
	 * Used for an outgoing PTT call. pttRequested makes createOutgoingCall add X-Ptt-Request and
	 * start the call in the Pending state.
	 */
	public CallHandler(Context context, PttRequestListener listener, SipService service, Call call, boolean pttRequested, boolean pttVideo, CallHandlerType callHandlerType) {
		this(context, listener, service, call, callHandlerType);
		this.pttRequested = pttRequested;
		this.pttVideo = pttVideo;
	}

	/**
	 * Holds the call and stops the transmitters without reporting a PTT state change. With None
	 * passed in, the computed state can never be Error, so force has no effect on this path.
	 */
	private void resetPtt(boolean force) {
		closeOutgoingMedia(PttState.None, force);
	}

	/**
	 * The keep-alive timer stops even when the call is not Connected, in which case the method
	 * returns false and leaves media alone. Otherwise it holds the call, stops video (if the media
	 * is video) and then audio, and returns whether the stop calls succeeded. Error is kept only
	 * if the stop failed and the caller asked for Error; Busy and Interrupted always pass through.
	 */
	private boolean closeOutgoingMedia(PttState pttState, boolean force) {
		stopPttKeepAliveTimer();

		synchronized (this) {
			if (call.getCallState() != CallState.Connected) {
				return false;
			}
		}

		boolean transmitterStopped;
		PttState state = PttState.None;
		synchronized (lock) {
			sipService.setHold(call.getCallId(), true);
			transmitterStopped = true;
			if (call.getMediaType() == MediaType.Video) {
				Logger.debug(log, "closeOutgoingMedia() stopping video transmitter");
				transmitterStopped = startOutgoingMedia(MediaType.Video);
			}

			// Audio is stopped only when the video stop succeeded or was skipped, so a failed
			// video stop leaves audio running and the method returns false.
			if (transmitterStopped) {
				Logger.debug(log, "closeOutgoingMedia() stopping audio transmitter");
				transmitterStopped = startOutgoingMedia(MediaType.Audio);
			}

			if (!transmitterStopped && pttState == PttState.Error) {
				state = PttState.Error;
			}

			if (pttState == PttState.Busy) {
				state = PttState.Busy;
			} else if (pttState == PttState.Interrupted) {
				state = PttState.Interrupted;
			}

			// The no-activity timer is re-armed only when no remote speaker holds the floor, so a
			// talking remote keeps the call alive.
			if (TextUtils.isEmpty(activeSpeakerId)) {
				startNoActivityTimer();
			}
		}

		// An event fires when the previous close saw a live state, when the state is Error or
		// Busy, or when it is Interrupted while the call still shows a PTT state. A forced close
		// never reports Error. For example, resetPtt right after connect, with lastPttState None,
		// fires nothing.
		if ((lastPttState != PttState.None || state == PttState.Error || state == PttState.Busy ||
				state == PttState.Interrupted && call.getPttState() != PttState.None) && (state != PttState.Error || !force)) {
			call.setPttState(state);
			firePttState(call.getMediaType(), state, true);
		}

		if (pttManaged && settings.isReportStatistics()) {
			SoundEvents.onPttStateChanged(call, state);
		}

		return transmitterStopped;
	}

	private boolean isPttResponse(PttMessage msg) {
		return msg.equals(PttMessage.Granted) || msg.equals(PttMessage.PTT_Off_Ack) || msg.equals(PttMessage.Denied);
	}

	/**
	 * Returns true only for a Redirected call, which makes the caller cancel delivery to
	 * lower-priority subscribers. Every other state returns false after updating timers and PTT.
	 * On Connected, a video call's video transmitter is started before the new state is stored.
	 */
	private boolean handleCallStateChanged(CallStateEvent event) {
		Logger.debug(log, String.format("onCallStateChanged() call Id %s state %s ", call.getCallId(), event.getState()));
		if (call.getCallState() == CallState.Redirected) {
			return true;
		}

		if (event.getState() == CallState.Connected) {
			if (event.getCall().getMediaType() == MediaType.Video) {
				sipService.startTransmitter(call.getCallId(), MediaType.Video, true);
			}
		}

		call.setCallState(event.getState());

		if (settings.isReportStatistics()) {
			SoundEvents.onCallChanged(call);
		}

		// An outgoing call's Connecting event carries the answer headers. X-Ptt-Response "true"
		// means the remote accepted our request; the session duration, priority, client version
		// and telephone-event support are copied from the same event.
		if (event.getCall().isOutGoing() && event.getState() == CallState.Connecting) {
			hasPttResponse = event.getCall().getHeaderExtensions().containsKey("X-Ptt-Response");
			if (hasPttResponse) {
				String values = event.getCall().getHeaderExtensions().get("X-Ptt-Response");
				remotePttAccepted = TextUtils.equals(values, Boolean.TRUE.toString());
			}

			int callSessionDuration = parseSessionDuration(event.getCall());
			if (callSessionDuration > -1) {
				sessionTimeoutMs = TimeUnit.SECONDS.toMillis(callSessionDuration) + 2000;
			}

			priority = parsePriority(event.getCall());
			call.setClientVersion(event.getCall().getClientVersion());
			call.setSupportTelephoneEvent(event.getCall().getSupportTelephoneEvent());
			// Web clients get PTT messages over SIP INFO
			if (pttType == PttType.DTMF && call.getClientVersion() != null &&
					TextUtils.equals(call.getClientVersion().getAgent().toLowerCase(), "webapp")) {
				pttType = PttType.SIP_INFO;
			}
		} else if (event.getState() == CallState.Connected) {
			call.setStartTime(new Date());
			lastActivity = new Date();

			// If no PTT was requested, an outgoing call is reset to held and silent, and an
			// incoming call releases itself after 250 ms unless a PTT becomes Active or Pending
			// first. If PTT was requested, media opens at once when the remote already accepted;
			// otherwise the PTT request is sent now through openPtt.
			synchronized (lock) {
				if (!pttRequested) {
					if (call.isOutGoing()) {
						resetPtt(true);
					} else {
						scheduleReleaseIfIdle();
					}

					if (remotePttAccepted) {
						if (!event.getCall().isOutGoing()) {
							startWatchActiveSpeakerTimer();
							ActiveSpeakerNotification notification = new ActiveSpeakerNotification();
							notification.activeSpeaker = contactName;
							notification.mediaType = getPttMediaType();
							setActiveSpeaker(activeSpeakerId, getPttMediaType(), activeSpeaker);
						}
					} else if (!TextUtils.isEmpty(activeSpeakerId)) {
						startNoActivityTimer();
					}
				} else if (remotePttAccepted) {
					// This holds the current time, which is the end point of the interval measured
					// from pttRequestTime.
					long durationInMs = System.currentTimeMillis();
					Logger.info(log, String.format("Stats: %s openPTT time %s", contactName, formatDuration(pttRequestTime, durationInMs)));
					openOutgoingMedia(pttVideo, videoMode);
					stopNoActivityTimer();
				} else if (pttDeferred && hasPttResponse) {
					call.setPttState(PttState.Busy);
					firePttState(call.getMediaType(), PttState.Busy, true);
				} else {
					openPtt(videoMode, true, pttVideo);
				}
			}

			// muteCall only remembers the flag while the call is not connected, so the stored
			// value is applied now.
			if (muted) {
				muteCall(muted);
			}
		} else if (event.getState() == CallState.Disconnected) {
			Logger.debug(log, "onCallStateChanged : ################ Disconnected ##################");
			stopDtmfRetransmissionTimer();
			cancelPttStateRunnable();
			stopNoActivityTimer();

			// Declined maps to Busy, UserNotFound and Unavailable both map to Unavailable, and any
			// unlisted reason closes as Normal.
			CloseReason closeReason = CloseReason.Normal;
			switch (event.getReason()) {
				case Idle:
					closeReason = CloseReason.Idle;
					break;
				case Declined:
					closeReason = CloseReason.Busy;
					break;
				case UserNotFound:
				case Unavailable:
					closeReason = CloseReason.Unavailable;
					break;
				case Temporarily_Unavailable:
					closeReason = CloseReason.Temporarily_Unavailable;
					break;
				case DeclinedCallRejected:
					closeReason = CloseReason.Declined_call_rejected;
					break;
				default:
					closeReason = CloseReason.Normal;
			}

			finishCallWithReason(closeReason);
		}

		return false;
	}

	/**
	 * Callers pass (pttVideo, videoMode) into (deferredStart, isVideo). Video starts when the
	 * media is video and either isVideo is set or the call is a conference, and audio starts after
	 * it. If audio fails, video is stopped again. On success the call is unheld and the state
	 * becomes Locked (deferredStart set, or already Locked) or Active. A failure reports Error
	 * without a transmission change.
	 */
	private boolean openOutgoingMedia(boolean deferredStart, boolean isVideo) {
		if (call.getCallState() != CallState.Connected) {
			return false;
		}

		PttState state = PttState.Error;
		boolean transmitterStarted = false;
		synchronized (lock) {
			transmitterStarted = true;
			if (call.getMediaType() == MediaType.Video && (isVideo || call.isConference())) {
				transmitterStarted = sipService.startTransmitter(call.getCallId(), MediaType.Video, true);
			}

			if (transmitterStarted) {
				transmitterStarted = sipService.startTransmitter(call.getCallId(), MediaType.Audio, true);

				if (!transmitterStarted) {
					startOutgoingMedia(MediaType.Video);
				}
			}

			dtmfSent = true;
			if (isVideo) {
				videoOutgoingOpened = true;
			}

			if (transmitterStarted) {
				sipService.setHold(call.getCallId(), false);

				if (!deferredStart) {
					if (call.getPttState() != PttState.Locked) {
						if (call.getPttState() != PttState.Locked) {
							state = PttState.Active;
							call.setPttState(state);
						}
					} else {
						state = PttState.Locked;
						call.setPttState(state);
					}
				} else {
					state = PttState.Locked;
					call.setPttState(state);
				}

				// Keep-alives are only exchanged on one-to-one calls. Conferences rely on the
				// active-speaker and no-activity timers instead.
				if (!call.isConference()) {
					startPttKeepAliveTimer();
				}
			}
		}

		firePttState((!isVideo) ? MediaType.Audio : MediaType.Video, state, state != PttState.Error);

		if (pttManaged && settings.isReportStatistics()) {
			SoundEvents.onPttStateChanged(call, state);
		}

		return transmitterStarted;
	}

	/**
	 * X-Priority wins whenever it is present, even if it does not parse. For example, X-Priority
	 * "abc" with X-Group-Priority "5" yields 1, because the group header is then never read.
	 */
	private int parsePriority(Call call) {
		if (call.getHeaderExtensions().containsKey("X-Priority")) {
			try {
				return Integer.valueOf(call.getHeaderExtensions().get("X-Priority"));
			} catch (Exception exception) {
				Logger.debug(log, "failed to parse X-Group-Priority header, priority is set to 1");
			}
		} else if (call.getHeaderExtensions().containsKey("X-Group-Priority")) {
			try {
				return Integer.valueOf(call.getHeaderExtensions().get("X-Group-Priority"));
			} catch (Exception exception) {
				Logger.debug(log, "failed to parse X-Group-Priority header, priority is set to 1");
			}
		}

		return 1;
	}

	/**
	 * Returns -1 when the header is absent or not an integer. A null value becomes "", which fails
	 * to parse and so also yields -1.
	 */
	private int parseSessionDuration(Call call) {
		if (call.getHeaderExtensions().containsKey("X-Session-Duration")) {
			try {
				String value = call.getHeaderExtensions().get("X-Session-Duration");
				if (value == null) {
					value = "";
				}

				return Integer.parseInt(value);
			} catch (Exception exception) {
				Logger.debug(log, "failed to parse X-Session-Duration header");
			}
		}

		return -1;
	}

	private void stopDtmfRetransmissionTimer() {
		if (dtmfRetransmissionRunnable == null) return;
		Logger.debug(log, "stopDtmfRetransmissionTimer()");

		if (dtmfRetransmissionRunnable != null) {
			timerHandler.removeCallbacks(dtmfRetransmissionRunnable);
		}

		dtmfRetransmissionRunnable = null;
	}

	private void stopPttOpenTimer() {
		if (activeSpeakerRunnable != null) {
			pttHandler.removeCallbacks(activeSpeakerRunnable);
		}
	}

	private void stopOpenPttTimeout() {
		pttHandler.removeCallbacks(openPttTimeoutRunnable);
		openPttTimeoutRunnable = null;
	}

	private void stopNoActivityTimer() {
		Logger.debug(log, "stopNoActivityDisconnectionTimer() - call Id " + call.getCallId());
		activityDetectionHandler.removeCallbacks(noActivityRunnable);
	}

	private boolean closeOutgoing() {
		return closeOutgoingMedia(PttState.None, false);
	}

	private void stopPttKeepAliveTimer() {
		if (pttKeepAliveRunnable == null) {
			return;
		}

		Logger.debug(log, "stopPttKeepAliveTimer()");

		if (pttKeepAliveRunnable != null) {
			timerHandler.removeCallbacks(pttKeepAliveRunnable);
		}

		pttKeepAliveRunnable = null;
	}

	private void stopWatchKeepAliveTimer() {
		if (watchKeepAliveRunnable == null) {
			return;
		}
		Logger.debug(log, "stopPttKeepAliveTimer()");

		if (watchKeepAliveRunnable != null) {
			timerHandler.removeCallbacks(watchKeepAliveRunnable);
		}

		watchKeepAliveRunnable = null;
	}

	/**
	 * Returns "" when there are no header extensions, and null when the header itself is absent.
	 * Every caller tests the result with TextUtils.isEmpty, so both mean no id.
	 */
	private String getWbCallId(Call call) {
		if (call.getHeaderExtensions() == null) {
			return "";
		}
		return call.getHeaderExtensions().get("X-WB-Call-ID");
	}

	/**
	 * Any earlier delayed action is replaced. After 250 ms releaseIfIdle resets the PTT unless it
	 * became Active or Pending, which gives a request arriving right after connect time to take
	 * effect.
	 */
	private void scheduleReleaseIfIdle() {
		if (pttStateRunnable != null) {
			pttHandler.removeCallbacks(pttStateRunnable);
		}

		pttStateRunnable = () -> releaseIfIdle();
		pttHandler.postDelayed(pttStateRunnable, 250);
	}

	private boolean isEmergencyCall() {
		if (call.getHeaderExtensions().containsKey("X-Call-Mode")) {
			try {
				return TextUtils.equals("emergency", call.getHeaderExtensions().get("X-Call-Mode"));
			} catch (Exception exception) {
				Logger.debug(log, "failed to parse X-Call-Mode header, call-mode is set to false");
			}
		}

		return false;
	}

	private void releaseIfIdle() {
		synchronized (lock) {
			if (call.getPttState() == PttState.Active || call.getPttState() == PttState.Pending) {
				return;
			}

			resetPtt(true);
		}
	}

	private void finishWithBusy() {
		finishCallWithReason(CloseReason.Busy);
	}

	/**
	 * The result is seconds and milliseconds with zero padding, so 1234 ms becomes "01.234" and
	 * 65000 ms becomes "65.000".
	 */
	private String formatDuration(long start, long end) {
		long time = end - start;
		return String.format(Locale.getDefault(), "%02d.%03d", time / 1000, time % 1000);
	}

	private void cancelPttStateRunnable() {
		if (pttStateRunnable != null) {
			pttHandler.removeCallbacks(pttStateRunnable);
		}
	}

	/**
	 * Reports a transmission stop of the current media type for the current active speaker.
	 */
	private void notifyMediaChanged() {
		fireTransmissionChange(call.getMediaType(), false, activeSpeakerId, null);
	}

	/**
	 * Re-arming replaces any pending expiry, so only the latest delay counts. The expiry runs
	 * onNoActivityTimeout on the timer thread and drops the call.
	 */
	private void setNoActivityTimer(long delay) {
		if (!noActivityTimerEnabled) {
			return;
		}

		Logger.debug(log, String.format(Locale.getDefault(), "setNoActivityDisconnectionTimer() - contact %s callId %s to %d ms", contactName, call != null ? call.getCallId() : "-1", delay));
		activityDetectionHandler.removeCallbacks(noActivityRunnable);
		activityDetectionHandler.postDelayed(noActivityRunnable, delay);
	}

	private void onNoActivityTimeout() {
		Logger.debug(log, "No activity timeout callId = " + call.getCallId());

		// Report an open or pending PTT as failed before dropping the call
		if (call != null && (call.getPttState() == PttState.Active || call.getPttState() == PttState.Pending)) {
			fireCallPttStateChangedEvent(call.getMediaType(), PttState.Error, call.getPttState() == PttState.Active, CallStateReason.TimeOut);
		}

		dropCall();
	}

	private void forceClosePtt(PttState pttState) {
		closeOutgoingMedia(pttState, true);
	}

	private void onOpenPttTimeout() {
		onDtmfTimeout();
	}

	/**
	 * Replaces any earlier delayed action. None is announced at once, with Finish_Because_Max_Time
	 * as the reason only for that close reason. The transmitters are force-stopped 500 ms later,
	 * which falls after the first OFF retransmission that closePttWithReason starts at 250 ms.
	 */
	private void scheduleMediaClose(PttState state, CloseReason closeReason) {
		if (pttStateRunnable != null) {
			pttHandler.removeCallbacks(pttStateRunnable);
		}

		CallStateReason reason = closeReason == CloseReason.Finish_Because_Max_Time ? CallStateReason.Finish_Because_Max_Time : null;
		fireCallPttStateChangedEvent(call.getMediaType(), PttState.None, true, reason);

		pttStateRunnable = () -> forceClosePtt(state);
		pttHandler.postDelayed(pttStateRunnable, 500);
	}

	/**
	 * Sends one KeepAlive per interval. For a peer of version 5.6.1 or later, silence since the
	 * last ack longer than the timeout ends the PTT as a network error; an incoming call gets 2000
	 * ms more. For example, with a 6000 ms timeout an incoming call tolerates 8000 ms.
	 */
	private void sendPttKeepAlive() {
		sendDtmf(call.getCallId(), PttMessage.KeepAlive);

		if (lastKeepAliveTime != null && !call.getClientVersion().isVersionOlderThan(5, 6, 1)) {
			long keepAliveTimeout = call.isOutGoing() ? settings.getPttKeepAliveTimeout() : settings.getPttKeepAliveTimeout() + 2000;
			long delta = new Date().getTime() - lastKeepAliveTime.getTime();
			if (delta > keepAliveTimeout) {
				Logger.warn(log, "PttKeepAliveTimer(): ptt keep alive timeout, notifying network error");
				stopPttKeepAliveTimer();
				onDtmfTimeout();
			}
		}

		timerHandler.postDelayed(pttKeepAliveRunnable, settings.getPttKeepAliveInterval());
	}

	private void reportEvent(EventCollectorType eventCollectorType, EventCollectorReason reason) {
		EventCollectorData data = EventCollectorData.Companion.eventDataFactory(eventCollectorType, reason, contactName);
		EventBusManager.get(EventBusType.GENERAL).post(new EventCollectorMessage(data));
	}

	/**
	 * This is the receiving side's watch loop. If lastKeepAliveTime is more than 10500 ms old, the
	 * transmission is reported as stopped, watching ends, and the no-activity timer is armed with
	 * the session timeout minus 10500 ms, so 32000 gives 21500. The check repeats every 3000 ms
	 * for DTMF and every 5000 ms for SIP INFO.
	 */
	private void checkPttKeepAlive() {
		synchronized (lock) {
			if (lastKeepAliveTime == null) {
				return;
			}

			long delta = new Date().getTime() - lastKeepAliveTime.getTime();
			if (delta > 1000 * 10 + 500) {
				long pttTimeout = sessionTimeoutMs - (1000 * 10 + 500);
				Logger.debug(log, "WatchPttKeepAliveTimer - PTT keep alive timeout, setting no activity timer to " + pttTimeout);
				fireTransmissionChange(MediaType.None, false, "", null);
				stopWatchKeepAliveTimer();
				setNoActivityTimer(pttTimeout);
			}
		}

		long interval = pttType == PttType.DTMF ? 3000 : 5000;
		timerHandler.postDelayed(watchKeepAliveRunnable, interval);
	}

	/**
	 * Timers stop even when the call is null or already disconnected. Video calls are also hung up
	 * before endCall.
	 */
	private void endCall(Call call) {
		stopPttKeepAliveTimer();
		stopDtmfRetransmissionTimer();
		cancelPttStateRunnable();

		if (call == null) {
			Logger.warn(log, "endCall(): null call");
			return;
		}

		Logger.warn(log, "endCall(): call " + call.getCallId());

		if (call.getCallState() == CallState.Disconnected) {
			Logger.warn(log, "endCall(): call " + call.getCallId() + " is already in disconnected state");
			return;
		}

		if (call.getCallId() != null) {
			if (call.getMediaType() == MediaType.Video) {
				sipService.hangUp(call.getCallId());
			}

			// The extensions map stays null unless there is a whiteboard call id to echo.
			CallExtensionsMap callExtensionsMap = null;
			if (!TextUtils.isEmpty(wbCallIdField)) {
				callExtensionsMap = new CallExtensionsMap();
				callExtensionsMap.put("X-WB-Call-ID", wbCallIdField);
			}

			sipService.endCall(call.getCallId(), callExtensionsMap);
		}
	}

	/**
	 * Used when the PTT is not Active. The call is held and muted, and OFF, Busy or Interrupted is
	 * sent once without retransmission before the delayed close is scheduled. Any reason other
	 * than Normal also re-arms the no-activity timer.
	 */
	private void closeMedia(CloseReason closeReason) {
		stopDtmfRetransmissionTimer();
		sipService.setHold(call.getCallId(), true);
		sipService.setMuted(call.getCallId(), true);

		PttMessage dtmfMessage = PttMessage.OFF;
		PttState pttState = PttState.None;
		switch (closeReason) {
			case Busy:
				dtmfMessage = PttMessage.Busy;
				pttState = PttState.Busy;
				break;
			case Interrupted:
				dtmfMessage = PttMessage.Interrupted;
				pttState = PttState.Interrupted;
				break;
			default:
				dtmfMessage = PttMessage.OFF;
				pttState = PttState.None;
		}

		if (closeReason != CloseReason.Normal) {
			startNoActivityTimer();
		}

		stopOpenPttTimeout();

		Logger.debug(log, String.format("closeMedia() - Call %s sending %s DTMF to remote", call.getCallId(), dtmfMessage));
		sendDtmf(call.getCallId(), dtmfMessage);

		scheduleMediaClose(pttState, closeReason);
	}

	private void firePttState(MediaType mediaType, PttState pttState, boolean fireTransmissionChange) {
		fireCallPttStateChangedEvent(mediaType, pttState, fireTransmissionChange, null);
	}

	/**
	 * closePtt leaves the state at None, which is then overwritten with Error and reported without
	 * a transmission change. The no-activity timer is armed, and a NetworkError CallStateEvent
	 * with KeepAlive_Timeout is posted.
	 */
	private void onDtmfTimeout() {
		Logger.debug(log, String.format("onDtmfTimeout() - Call %s closing PTT", call.getCallId()));

		closePtt();
		call.setPttState(PttState.Error);
		firePttState(call.getMediaType(), PttState.Error, false);
		startNoActivityTimer();
		onKeepAliveTimeout();
	}

	/**
	 * A Pending state records the time. The next state for the same call clears that record,
	 * reporting PttPending only if the pending phase lasted more than 2000 ms and did not end in
	 * Error or Busy. For example, Pending then Active 2500 ms later is reported, while Active
	 * after 1500 ms is not.
	 */
	private void fireCallPttStateChangedEvent(MediaType mediaType, PttState pttState, boolean fireTransmissionChange, CallStateReason reason) {
		Logger.debug(log, String.format("fireCallPttStateChangedEvent() - callId %s, contactId %s, state %s, fireTransmissionChange %s", call.getCallId(), contactName, pttState, fireTransmissionChange));

		if (pttState == PttState.Pending) {
			pendingPttCall = new Pair<>(call.getCallId(), System.currentTimeMillis());
		} else if (pendingPttCall != null && pendingPttCall.first.equals(call.getCallId())) {
			if (pttState != PttState.Error && pttState != PttState.Busy) {
				long totalPendingTime = pendingPttCall.second;
				if (totalPendingTime < System.currentTimeMillis() - 2000) {
					reportEvent(EventCollectorType.PttPending, EventCollectorReason.Unknown);
				}
			}

			pendingPttCall = null;
		}

		EventBusManager.get(EventBusType.SIP).post(new PttStateEvent(contactName, pttState, emergency, mediaType, reason));

		// the transmission event carries the flag as it was before this state change
		boolean firstTransmission = this.firstTransmission;
		if (pttState == PttState.Active) {
			this.firstTransmission = false;
		}

		if (!fireTransmissionChange) {
			return;
		}

		TransmissionType type = TransmissionType.None;
		if (pttState == PttState.Active) {
			type = mediaType == MediaType.Video ? TransmissionType.Video : TransmissionType.Audio;
		} else if (pttState == PttState.Busy) {
			type = mediaType == MediaType.Video ? TransmissionType.BusyVideo : TransmissionType.BusyAudio;
		} else if (pttState == PttState.Interrupted) {
			type =
					mediaType == MediaType.Video ? TransmissionType.StoppedInterruptedVideo : TransmissionType.StoppedInterruptedAudio;
		} else if (pttState == PttState.Idle) {
			type = mediaType == MediaType.Video ? TransmissionType.IdleVideo : TransmissionType.IdleAudio;
		}

		// Only states that map to no transmission type (Pending, None, Error, Locked and others)
		// carry the media type as the default transmitted type.
		MediaType defaultTransmittedType = type == TransmissionType.None ? mediaType : null;
		EventBusManager.get(EventBusType.SIP).post(new CallTransmissionEvent(call, null, null, 0, false,
				type, firstTransmission, pttRestricted, defaultTransmittedType));
	}

	/**
	 * Posting this event re-enters onEvent(CallStateEvent) for this same call.
	 */
	private void onKeepAliveTimeout() {
		call.setCallState(CallState.NetworkError);
		EventBusManager.get(EventBusType.SIP).post(new CallStateEvent(call, CallState.NetworkError, CallStateReason.KeepAlive_Timeout));
	}

	/**
	 * videoTransmitting is true only for a video start. The first-transmission flag goes out true
	 * at most once, on the first active start. The speaker is passed through SipUriUtils.stripUri
	 * before it is published.
	 */
	private void fireTransmissionChange(MediaType mediaType, boolean transmissionStart, String activeSpeaker, String activeDisplayName) {
		if (transmissionStart && mediaType == MediaType.Video) {
			videoTransmitting = true;
		} else {
			videoTransmitting = false;
		}

		TransmissionType type = TransmissionType.None;
		if (transmissionStart) {
			type = mediaType == MediaType.Video ? TransmissionType.Video : TransmissionType.Audio;
		}

		activeSpeaker = SipUriUtils.stripUri(activeSpeaker, true, true);
		boolean firstTransmission = false;
		if (this.firstTransmission && transmissionStart && TransmissionType.isActive(type)) {
			this.firstTransmission = false;
			firstTransmission = true;
		}

		EventBusManager.get(EventBusType.SIP).post(new CallTransmissionEvent(call, activeSpeaker, activeDisplayName, priority, true, type, firstTransmission, pttRestricted, null));
	}

	/**
	 * A PTT or PTV request stops repeating as soon as the state leaves Pending. The loop re-posts
	 * itself every timeout, except that OFF is sent only once to peers older than 5.6.1. For
	 * example, openPtt repeats the request every 150 ms, and a close repeats OFF every 1000 ms
	 * after the first send at 250 ms.
	 */
	private void sendDtmfRetransmission(final PttMessage pttMessage, final long timeout) {
		synchronized (lock) {
			if ((pttMessage == PttMessage.PTT_Request || pttMessage == PttMessage.PTV_Request) &&
					call.getPttState() != PttState.Pending) {
				Logger.debug(log, String.format("startDtmfRetransmissionTimer ignoring %s, ptt state is %s", pttMessage, call.getPttState().name()));
				return;
			}
		}

		sendDtmf(call.getCallId(), pttMessage);
		if (pttMessage != PttMessage.OFF || !call.getClientVersion().isVersionOlderThan(5, 6, 1)) {
			timerHandler.postDelayed(dtmfRetransmissionRunnable, timeout);
		}
	}

	/**
	 * The active-speaker watch is stopped first so that it cannot arm a second expiry. An incoming
	 * call gets 2000 ms more, so a 30000 ms session becomes 32000 ms.
	 */
	private void startNoActivityTimer() {
		stopWatchKeepAliveTimer();
		long timeout = sessionTimeoutMs;
		if (call != null && !call.isOutGoing()) {
			timeout += 2000;
		}

		setNoActivityTimer(timeout);
	}

	/**
	 * Any running loop is replaced. The first send happens after startDelay, and the loop
	 * continues until a response or stopDtmfRetransmissionTimer ends it.
	 */
	private void startDtmfRetransmissionTimer(final PttMessage pttMessage, final long timeout, long startDelay) {
		Logger.debug(log, "startDtmfRetransmissionTimer()");

		if (dtmfRetransmissionRunnable != null) {
			timerHandler.removeCallbacks(dtmfRetransmissionRunnable);
		}

		dtmfRetransmissionRunnable = () -> sendDtmfRetransmission(pttMessage, timeout);

		timerHandler.postDelayed(dtmfRetransmissionRunnable, startDelay);
	}

	/**
	 * On expiry this takes the onDtmfTimeout path: the PTT closes, the state becomes Error, and
	 * the call is reported as a network error.
	 */
	private void startOpenPttTimeout() {
		if (openPttTimeoutRunnable != null) {
			pttHandler.removeCallbacks(openPttTimeoutRunnable);
		}

		openPttTimeoutRunnable = () -> onOpenPttTimeout();
		Logger.warn(log, String.format("startOpenPttTimeout() - call Id %s, setting open ptt timeout to %s", call.getCallId(), openPttTimeoutMs));
		pttHandler.postDelayed(openPttTimeoutRunnable, openPttTimeoutMs);
	}

	/**
	 * A non-empty speaker stops the no-activity timer. On a pre-arranged conference, a speaker
	 * other than our own user marks our pending or active PTT as Interrupted. An empty speaker
	 * stops the watch and arms the no-activity timer unless our own PTT is Active or Pending.
	 * Either way a transmission start or stop is published.
	 */
	private void setActiveSpeaker(final String activeSpeaker, MediaType mediaType, String displayName) {
		boolean speakerStarted = !TextUtils.isEmpty(activeSpeaker);
		synchronized (lock) {
			if (speakerStarted) {
				stopNoActivityTimer();
				activeSpeakerId = activeSpeaker;
				if (handlerType == CallHandlerType.PRE_ARRANGED &&
						!TextUtils.equals(activeSpeaker, accountSettings.getUserName())) {
					if (conference && (call.getPttState() == PttState.Pending || call.getPttState() == PttState.Active)) {
						firePttState(call.getMediaType(), PttState.Interrupted, true);
					}
				}
			} else {
				stopWatchKeepAliveTimer();
				if (!(call.getPttState() == PttState.Active || call.getPttState() == PttState.Pending)) {
					startNoActivityTimer();
				}

				activeSpeakerId = "";
			}
		}

		fireTransmissionChange(mediaType == null ? call.getMediaType() : mediaType, speakerStarted, activeSpeakerId, displayName);
	}

	/**
	 * A keep-alive timeout of 0 disables the timer, and a call while the timer is already running
	 * does nothing. lastKeepAliveTime is reset so that the first check measures from the start
	 * rather than from an older ack.
	 */
	@SuppressLint("DefaultLocale")
	private void startPttKeepAliveTimer() {
		Logger.debug(log, "startPttKeepAliveTimer()");

		if (settings.getPttKeepAliveTimeout() == 0) {
			return;
		}

		if (pttKeepAliveRunnable != null) {
			return;
		}

		Logger.debug(log, String.format("startPttKeepAliveTimer() interval %d timeout %d", settings.getPttKeepAliveInterval(), settings.getPttKeepAliveTimeout()));
		pttKeepAliveRunnable = () -> sendPttKeepAlive();

		lastKeepAliveTime = new Date();
		timerHandler.postDelayed(pttKeepAliveRunnable, settings.getPttKeepAliveInterval());
	}

	/**
	 * In DTMF mode the message goes through sipService.transferCall and success is its boolean
	 * result. Otherwise it goes through sipService.getCallHeader and a non-empty result counts as
	 * sent. Failures are only logged and never retried here; only the retransmission loop repeats
	 * messages.
	 */
	private synchronized void sendDtmf(final String callId, PttMessage dtmf) {
		Logger.debug(log, "sendDTMF() callId " + callId + " dtmf : " + dtmf);

		if (pttType == PttType.DTMF) {
			dtmfSent = true;
			if (sipService.transferCall(callId, dtmf.toDtmf())) {
				Logger.info(log, String.format("sendDTMF() sent rtp dtmf %s for call %s", dtmf.toDtmf(), callId));
			} else {
				Logger.error(log, String.format("sendDTMF() failed to send dtmf %s for call %s", dtmf.toDtmf(), callId));
			}
		} else {
			if(!TextUtils.isEmpty(sipService.getCallHeader(callId, dtmf.toDtmf()))) {
				Logger.info(log, String.format("sendDTMF() sent info dtmf %s for call %s", dtmf.toDtmf(), callId));
			} else {
				Logger.error(log, String.format("sendDTMF() failed to send dtmf %s for call %s", dtmf.toDtmf(), callId));
			}
		}
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Depends on settings having arrived, because the emergency priority is read from them.
	 */
	public void markEmergency() {
		emergency = true;
		priority = settings.getEmergencyCallPriority();
	}

	/**
	 * This latch ensures that only one POOR_CONNECTION event is posted until checkRtcpStats sees
	 * enough good reports to clear it.
	 */
	public void onPoorConnection() {
		if (poorConnection) {
			return;
		}

		poorConnection = true;

		EventBusManager.get(EventBusType.SIP).postStickyAsync(new ConnectionStateEvent(ConnectionState.POOR_CONNECTION));
		reportEvent(EventCollectorType.PoorConnection, EventCollectorReason.Unknown);

		Logger.error(log, "RTCP connection state: ***********POOR connection***********");
	}

	/** The PTT tag the server gave this user (PttTagEvent); set on every handler VoipService makes. */
	public void setPttTag(String pttTag) {
		this.pttTag = pttTag;
	}

	public void setNoActivityTimerEnabled(boolean enabled) {
		noActivityTimerEnabled = enabled;
	}
	
	public void enableMedia(MediaType mediaType) {
		sipService.stopReceiver(call.getCallId(), mediaType);
	}

	public void acceptIncomingCall(int recordingType) {
		acceptCall(call.getMediaType(), recordingType, false);
	}

	public void disableMedia(MediaType mediaType) {
		sipService.startReceiver(call.getCallId(), mediaType);
	}

	/**
	 * Does nothing unless the call is Incoming. X-Ptt-Request asks for the floor, with "ptv" in
	 * any case meaning video. Otherwise, an X-ACTIVE-SPEAKER-ID other than "nil" or "null" means
	 * the remote is already speaking, with video calls mapping to PTV. The listener's decision
	 * goes back as X-Ptt-Response. Answering audio-only downgrades a video call's media type.
	 */
	@SuppressLint("DefaultLocale")
	public void acceptCall(MediaType type, int recordingType, boolean isEmerengcy) {
		if (call.getCallState() != CallState.Incoming) {
			return;
		}

		this.recordingType = recordingType;

		videoMode = type == MediaType.Video;
		int priorityValue = accountSettings.getPriority();
		if (isEmerengcy) {
			priorityValue = settings.getEmergencyCallPriority();
		}

		CallExtensionsMap callExtensionsMap = new CallExtensionsMap();
		callExtensionsMap.put("X-DisplayName", String.valueOf(accountSettings.getDisplayName()));
		callExtensionsMap.put("X-Priority", String.valueOf(priorityValue));

		if (recordingType != 0) {
			callExtensionsMap.put("Call-Info", String.format("recording_type=%d", recordingType));
		}
		if (!TextUtils.isEmpty(wbCallIdField)) {
			callExtensionsMap.put("X-WB-Call-ID", wbCallIdField);
		}

		PttMessage request = PttMessage.PTT_Request;
		String activeSpeakerId = contactName;
		boolean sendResponse = false;
		if (call.getHeaderExtensions().get("X-Ptt-Request") != null) {
			if (TextUtils.equals(call.getHeaderExtensions().get("X-Ptt-Request").toLowerCase(), "ptv")) {
				request = PttMessage.PTV_Request;
			}
			sendResponse = true;
		} else if (call.getHeaderExtensions().get("X-ACTIVE-SPEAKER-ID") != null &&
				!call.getHeaderExtensions().get("X-ACTIVE-SPEAKER-ID").equals("nil") &&
				!call.getHeaderExtensions().get("X-ACTIVE-SPEAKER-ID").equals("null")) {
			sendResponse = true;
			activeSpeakerId = call.getHeaderExtensions().get("X-ACTIVE-SPEAKER-ID");
			if (call.getMediaType() == MediaType.Video) {
				request = PttMessage.PTV_Request;
			}
		}

		if (sendResponse) {
			// The call's parsed priority is passed to the listener, not the account or emergency
			// value placed in X-Priority.
			remotePttAccepted = pttListener.acceptPttRequest(this, request, priority, firstTransmission, pttRestricted);
			Logger.debug(log, String.format("acceptCall(): call %s from %s initial request for %s, %s", call.getCallId(), contactName, call.getHeaderExtensions().get("X-Ptt-Request"), remotePttAccepted ? "accepted" : "rejected"));

			callExtensionsMap.put("X-Ptt-Response", String.valueOf(remotePttAccepted));
			if (remotePttAccepted) {
				this.activeSpeakerId = activeSpeakerId;
				firstTransmission = false;
				stopNoActivityTimer();
				startWatchActiveSpeakerTimer();
			} else {
				// A refused remote speaker is still announced as transmitting under the contact's
				// name.
				fireTransmissionChange(type, true, contactName, null);
			}
		}

		if (!sipService.answerCall(call.getCallId(), type == MediaType.Audio, callExtensionsMap)) {
			return;
		}

		if (type == MediaType.Audio && call.getMediaType() == MediaType.Video) {
			call.setMediaType(MediaType.Audio);
		}
	}

	/**
	 * Conferences are not watched. The first check runs immediately and then re-posts itself.
	 */
	private void startWatchActiveSpeakerTimer() {
		if (conference) {
			return;
		}
		Logger.debug(log, "startWatchActiveSpeakerTimer()");

		if (watchKeepAliveRunnable != null) {
			timerHandler.removeCallbacks(watchKeepAliveRunnable);
		}
		watchKeepAliveRunnable = () -> checkPttKeepAlive();
		timerHandler.postDelayed(watchKeepAliveRunnable, 0);
	}

	/**
	 * Clears the sent flags and calls sipService.stopTransmitter for this call and type.
	 * closeOutgoingMedia treats the result as whether that transmitter stopped.
	 */
	public boolean startOutgoingMedia(MediaType mediaType) {
		dtmfSent = false;
		audioDtmfSent = false;
		if (mediaType == MediaType.Video) {
			videoOutgoingOpened = false;
		}

		return sipService.stopTransmitter(call.getCallId(), mediaType);
	}

	public void clearEmergency() {
		emergency = false;
	}

	/**
	 * An Active PTT gets the full close with a retransmitted signal. Any other state gets
	 * closeMedia, which sends its signal only once.
	 */
	public void closePttOrMedia(CloseReason closeReason) {
		if(getCall().getPttState() == PttState.Active){
			closePttWithReason(closeReason);
		}else{
			closeMedia(closeReason);
		}
	}

	public boolean closePtt() {
		emergency = false;
		return closePttWithReason(CloseReason.Normal);
	}

	/**
	 * The call is held even when there is nothing to close. A pending close stores the time
	 * already spent waiting, capped at the setting, so pending for 1500 ms with a 5000 ms limit
	 * gives 1500. The state is cleared under lock. A call that is no longer connected is dropped.
	 * The method returns true only when a close signal was actually scheduled, or for an unmanaged
	 * call that held a live PTT.
	 */
	public boolean closePttWithReason(CloseReason closeReason) {
		PttMessage dtmfMessage = PttMessage.OFF;
		PttState pttState = PttState.None;
		PttState currentPttState;

		synchronized (lock) {
			sipService.setHold(call.getCallId(), true);

			if (call.getPttState() == PttState.None) {
				return false;
			}

			if (call.getPttState() == PttState.Pending) {
				openPttTimeoutMs = new Date().getTime() - pttOpenStartTime;
				if (openPttTimeoutMs > settings.getPttOnTimeout()) {
					openPttTimeoutMs = settings.getPttOnTimeout();
				}

				Logger.warn(log, String.format("stopDtmfTimeout() - contact %s, open ptt remaining timeout %s", contactName, openPttTimeoutMs));
			}

			stopDtmfRetransmissionTimer();

			switch (closeReason) {
				case Normal:
					dtmfMessage = PttMessage.OFF;
					pttState = PttState.None;
					break;
				case Busy:
					dtmfMessage = PttMessage.Busy;
					pttState = PttState.Busy;
					break;
				case Idle:
					dtmfMessage = PttMessage.OFF;
					pttState = PttState.Idle;
					break;
				case Interrupted:
					dtmfMessage = PttMessage.Interrupted;
					pttState = PttState.Interrupted;
					break;
				case Finish_Because_Max_Time:
					dtmfMessage = PttMessage.OFF;
					pttState = PttState.None;
					break;
			}

			pttCloseTime = System.currentTimeMillis();

			pttPendingEarly = false;
			pttRequested = false;
			currentPttState = call.getPttState();
			lastPttState = currentPttState;

			call.setPttState(PttState.None);
		}

		// A close that finds the call disconnected drops it. The previous state is reported only
		// if a PTT was really open or waiting.
		if (call.getCallState() != CallState.Connected) {
			sipService.setHold(call.getCallId(), true);
			dropCall();

			if (currentPttState == PttState.Active || currentPttState == PttState.Pending) {
				firePttState(call.getMediaType(), pttState, true);
			}

			return false;
		}

		if (closeReason != CloseReason.Normal && closeReason != CloseReason.Finish_Because_Max_Time) {
			startNoActivityTimer();
		}

		// An unmanaged audio call stops its transmitters at once, while an unmanaged video call
		// uses the delayed close. No DTMF is sent on either path.
		if (!pttManaged) {
			Logger.debug(log, String.format("ClosePTT() - Call %s no ptt management, just close the media", call.getCallId()));
			if (call.getMediaType() != MediaType.Video) {
				if (!closeOutgoing()) {
					return false;
				}
			} else {
				scheduleMediaClose(pttState, closeReason);
			}

			return currentPttState != PttState.None && currentPttState != PttState.Error;
		}

		// A normal close of a PTT that was never pending, active or locked sends no signal and
		// only schedules the media close as a precaution.
		if ((closeReason == CloseReason.Normal || closeReason == CloseReason.Finish_Because_Max_Time) && currentPttState != PttState.Pending && currentPttState != PttState.Active &&
				currentPttState != PttState.Locked) {
			Logger.debug(log, String.format("ClosePTT() - Call %s no need to close really, close media just in case", call.getCallId()));
			scheduleMediaClose(pttState, closeReason);

			return false;
		}

		stopOpenPttTimeout();

		Logger.debug(log, String.format("ClosePTT() - Call %s sending %s DTMF to remote", call.getCallId(), dtmfMessage));

		// The first signal goes out after 250 ms and repeats every 1000 ms until PTT_Off_Ack or
		// another response stops the loop.
		startDtmfRetransmissionTimer(dtmfMessage, 1000, 250);
		scheduleMediaClose(pttState, closeReason);

		return true;
	}

	/**
	 * Dropping is set under the monitor on this before endCall runs, so openPtt treats the call as
	 * unusable from that point.
	 */
	public void dropCall() {
		synchronized (this) {
			call.setCallState(CallState.Dropping);
		}

		endCall(call);
	}

	public void finishCall() {
		finishCallWithReason(CloseReason.Normal);
	}

	/**
	 * An Incoming call is rejected with 603. Any other call reports Error if our PTT was
	 * requested, then closes the PTT and drops the call. Afterwards the handler is unsubscribed
	 * from all buses and its timers are cleared, so it receives no further events.
	 */
	public void finishCallWithReason(CloseReason closeReason) {
		stopPttKeepAliveTimer();
		stopWatchKeepAliveTimer();
		stopDtmfRetransmissionTimer();
		cancelPttStateRunnable();

		Logger.warn(log, "finish call " + call.getCallId() + " state " + call.getCallState());
		if (call.getCallState() == CallState.Incoming) {
			rejectCall();
		} else {
			if (pttRequested) {
				boolean fireTransmissionChange = call != null && (call.getPttState() == PttState.Busy || call.getPttState() == PttState.Active);
				firePttState(call.getMediaType(), PttState.Error, fireTransmissionChange);
			}

			closePtt();
			dropCall();
		}

		EventBusManager.unregisterAll(this);
		keepAliveHandler.removeCallbacks(mediaRunnable);
		activityDetectionHandler.removeCallbacks(noActivityRunnable);
		pttHandler.removeCallbacks(openPttTimeoutRunnable);

		activeSpeakerId = "";
		remotePttAccepted = false;
	}

	/**
	 * The Busy signal is sent first, and the call is finished 200 ms later on the main looper.
	 */
	public void rejectBusy() {
		sendDtmf(call.getCallId(), PttMessage.Busy);

		new Handler(Looper.getMainLooper()).postDelayed(() -> finishWithBusy(), 200);
	}

	public Call getCall() {
		return call;
	}

	public String getContactName() {
		return contactName;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Returns an empty map here; subclasses may override it to add headers per call.
	 */
	protected CallExtensionsMap createExtensions(String callId) {
		return new CallExtensionsMap();
	}

	public boolean isConference() {
		return conference;
	}

	public boolean isEmergency() {
		return emergency;
	}

	public String getActiveSpeakerId() {
		return activeSpeakerId;
	}

	public String getActiveSpeaker() {
		return activeSpeaker;
	}

	public abstract Call createCall(String destination, String headersAsJsonString, MediaType mediaType, int recordingType, boolean emergency);

	public Date getLastActivity() {
		return lastActivity;
	}

	/**
	 * Settings arrive only here and are needed by most paths. The PTT type is taken while the
	 * handler has no call yet, then changes only when the setting itself changes, so a per-call
	 * webapp SIP INFO choice survives. Timeouts from headers take precedence; the session default
	 * has no 2000 ms grace, so 30 s becomes 30000 ms.
	 */
	@Subscribe(sticky = true)
	public void onEvent(AccountChangedEvent event) {
		settings = event.getNewSettings();
		if (call == null || !event.getOldSettings().getPttType().equals(event.getNewSettings().getPttType())) {
			pttType = settings.getPttType();
		}
		if (openPttTimeoutMs == 0) {
			openPttTimeoutMs = settings.getPttOnTimeout();
		}

		if (sessionTimeoutMs == 0) {
			sessionTimeoutMs = TimeUnit.SECONDS.toMillis(settings.getSessionTimeout());
		}
	}

	/**
	 * Returns null when no account settings have arrived, when the destination is our own user, or
	 * when placeCall fails. The caller's extensions map is modified in place. A PTT call adds
	 * X-Ptt-Request "PTV" or "PTT" and starts Pending; the call is held and the 12 s no-activity
	 * timer is armed until a later state replaces it.
	 */
	@SuppressLint("DefaultLocale")
	protected Call createOutgoingCall(String contactId, MediaType mediaType, int recordingType, boolean isConference, boolean doEmergency, CallExtensionsMap aExtensions, CallExtensionsMap contactPropertiesMap) {
		if (accountSettings == null) {
			return null;
		}

		if (contactId.equals(accountSettings.getUserName())) {
			return null;
		}

		this.remoteContact = contactId;
		this.recordingType = recordingType;

		CallExtensionsMap extensionsMap = aExtensions;
		if (extensionsMap == null) {
			extensionsMap = new CallExtensionsMap();
		}

		if (recordingType != 0) {
			extensionsMap.put("Call-Info", String.format("recording_type=%d", recordingType));
		}

		if (!doEmergency) {
			extensionsMap.put("X-Priority", String.valueOf(accountSettings.getPriority()));
		} else {
			extensionsMap.put("X-Priority", String.valueOf(settings.getEmergencyCallPriority()));
			extensionsMap.put("X-Call-Mode", "emergency");
			emergency = true;
		}

		callSetupStartTime = System.currentTimeMillis();

		if (pttRequested) {
			pttRequestTime = callSetupStartTime;
			extensionsMap.put("X-Ptt-Request", mediaType == MediaType.Video ? "PTV" : "PTT");
		}
		
		Call call;
		synchronized (lock) {
			call = sipService.placeCall(contactId, mediaType, isConference, extensionsMap, contactPropertiesMap);
			if (call == null) {
				return null;
			}
			call.setCallState(CallState.Inviting);
			if (pttRequested) {
				call.setPttState(PttState.Pending);
			}
		}

		sipService.setHold(call.getCallId(), true);

		call.setStartTime(new Date());
		if (mediaType == MediaType.Video) {
			videoMode = true;
		} else {
			videoMode = false;
		}

		if (settings.isReportStatistics()) {
			SoundEvents.onCallChanged(call);
		}

		setNoActivityTimer(NO_ACTIVITY_TIMEOUT);
		return call;
	}

	/**
	 * The flag is stored even when the call is not connected or PTT is restricted. The Connected
	 * handler re-applies it, and Call.setMute follows only a successful SIP change.
	 */
	public void muteCall(boolean mute) {
		this.muted = mute;
		if (this.call.getCallState() != CallState.Connected || pttRestricted) {
			Logger.debug(log, String.format("muteCall(%s) %s callId %s, call is not connected, state: %s", mute, contactName, call.getCallId(), call.getCallState()));
			return;
		}

		boolean result = sipService.setMuted(call.getCallId(), mute);
		if (result) {
			call.setMute(mute);
		}

		Logger.debug(log, String.format("muteCall(%s) %S callId %s, result: %s", mute, contactName, call.getCallId(), result));

	}

	/**
	 * Before Connected, a live call is marked Pending and the request is deferred to the Connected
	 * handler. A reopen within 200 ms of the last close is refused with a None event. An unmanaged
	 * call opens media directly. Pending or Active short-circuits. Otherwise the request is sent,
	 * repeated every 150 ms over DTMF or sent once over SIP INFO, and the open timeout starts.
	 */
	public boolean openPtt(boolean withVideo, boolean noresetPttState, boolean isTwoCall) {
		Logger.debug(log, String.format("openPtt to %s callId %s isVideoMode %s", contactName, call.getCallId(), withVideo));

		synchronized (lock) {
			if (call.getCallState() != CallState.Connected) {
				if (call.getCallState() != CallState.Dropping && call.getCallState() != CallState.Disconnected) {
					call.setPttState(PttState.Pending);
					stopDtmfRetransmissionTimer();
					cancelPttStateRunnable();
					videoMode = withVideo;
					pttPendingEarly = true;
					pttRequested = true;
					pttVideo = isTwoCall;

					firePttState(withVideo ? MediaType.Video : MediaType.Audio, PttState.Pending, false);
					Logger.debug(log, "openPtt - early PTT waiting for call establishment");
				} else {
					Logger.debug(log, "openPtt - invalid call state " + (call.getCallState() != null ? call.getCallState().name() : ""));
				}

				return false;
			}
		}

		if (System.currentTimeMillis() - pttCloseTime < 200) {
			Logger.debug(log, "openPtt - ignoring because too fast (hysteresis)");
			firePttState(call.getMediaType(), PttState.None, false);
			return false;
		}

		pttRequested = false;
		videoMode = withVideo;
		pttVideo = isTwoCall;

		if (!pttManaged) {
			Logger.debug(log, "openPtt - call is not PTT managed, opening media");
			pttPendingEarly = false;
			boolean result = openOutgoingMedia(pttVideo, videoMode);
			stopNoActivityTimer();
			return result;
		}

		stopDtmfRetransmissionTimer();
		cancelPttStateRunnable();

		if (!pttPendingEarly) {
			// noresetPttState lets the Connected handler resend the request even though the state
			// already shows Pending.
			if (call.getPttState() == PttState.Pending && !noresetPttState) {
				Logger.debug(log, "openPTT ptt is already pending");
				return true;
			}
		}

		if (call.getPttState() == PttState.Active) {
			Logger.debug(log, "openPTT ptt is already active");
			return true;
		}

		pttOpenStartTime = System.currentTimeMillis();
		synchronized (lock) {
			stopPttOpenTimer();
		}
		call.setPttState(PttState.Pending);

		pttPendingEarly = false;

		PttMessage dtmfMessage = withVideo ? PttMessage.PTV_Request : PttMessage.PTT_Request;

		// An audio PTT on a video call downgrades the call's media type before the request is
		// sent.
		if (!withVideo && call.getMediaType() == MediaType.Video) {
			call.setMediaType(MediaType.Audio);
		}

		if (pttType == PttType.DTMF) {
			startDtmfRetransmissionTimer(dtmfMessage, 150, 0);
		} else {
			sendDtmf(call.getCallId(), dtmfMessage);
		}

		startOpenPttTimeout();
		firePttState(call.getMediaType(), PttState.Pending, false);
		stopNoActivityTimer();

		return true;
	}

	public void rejectCall() {
		rejectWithCode(603);
	}

	/**
	 * Does nothing unless the call is Incoming. When the remote asked for PTT in the INVITE, the
	 * decision is echoed as X-Ptt-Response together with the rejection code.
	 */
	public void rejectWithCode(int code) {
		if (call.getCallState() != CallState.Incoming) {
			return;
		}

		CallExtensionsMap extensionsMap = new CallExtensionsMap();
		if (!TextUtils.isEmpty(wbCallIdField)) {
			extensionsMap.put("X-WB-Call-ID", wbCallIdField);
		}

		if (!TextUtils.isEmpty(call.getHeaderExtensions().get("X-Ptt-Request"))) {
			extensionsMap.put("X-Ptt-Response", String.valueOf(remotePttAccepted));
		}

		sipService.updateCall(call.getCallId(), extensionsMap, code);
	}

	/**
	 * A sticky subscriber, so the latest account settings reach a handler created after they were
	 * posted.
	 */
	@Subscribe(sticky = true)
	public void onEvent(UserNameEvent event) {
		accountSettings = event.getAccountSettings();
	}

	/**
	 * Priority 10 makes this run before default-priority subscribers, so a Redirected call can
	 * cancel further delivery. Only events for this call id are handled. A Disconnected or
	 * Dropping event during an active or pending PTT reports Busy for declined or busy reasons,
	 * and for a conference "Temporarily Unavailable" reason, and Error for anything else.
	 */
	@Subscribe(priority = 10)
	public void onEvent(CallStateEvent event) {
		Logger.debug(log, String.format("CallStateChangedEvent contact %s, call %s, state %s", this.contactName, event.getCall().getCallId(), event.getState()));
		boolean processedCall = false;
		if (!(event.getCall() == null || this.call == null || this.call.getCallId() == null)) {
			if (this.call.sameCallId(event.getCall())) {
				this.call.setCallState(event.getState());
				if (event.getState() == CallState.Connected && this.callSetupStartTime > 0) {
					Logger.info(log, String.format("Stats: %s call setup time %s", this.contactName, formatDuration(this.callSetupStartTime, System.currentTimeMillis())));
					this.callSetupStartTime = 0;
				}
				// An event call without a duration is filled from the local call, so later
				// subscribers see the start time and direction.
				if (event.getCall().getDuration() == 0) {
					event.getCall().setDuration(this.call.getDuration());
					event.getCall().setStartTime(this.call.getStartTime());
					event.getCall().setOutGoing(this.call.isOutGoing());
				}
				synchronized (this.lock) {
					if (event.getState() == CallState.Disconnected || event.getState() == CallState.Dropping) {
						if (this.call.getPttState() == PttState.Active || this.call.getPttState() == PttState.Pending) {
							PttState newState = PttState.Error;
							if (TextUtils.equals(event.getCall().getReason(), "Temporarily Unavailable") && this.conference) {
								newState = PttState.Busy;
							} else if (event.getReason() == CallStateReason.Declined || event.getReason() == CallStateReason.Busy || event.getReason() == CallStateReason.Busy_Here || event.getReason() == CallStateReason.Silent || event.getReason() == CallStateReason.DeclinedCallRejected) {
								newState = PttState.Busy;
							}
							// The transmission change is also reported for Busy or for an Active
							// PTT, and not for a merely pending one that failed.
							boolean keepFiring = newState == PttState.Busy || this.call.getPttState() == PttState.Active;
							this.call.setPttState(newState);
							fireCallPttStateChangedEvent(this.call.getMediaType(), newState, keepFiring, event.getReason());
							this.pttRequested = false;
							this.pttVideo = false;
						}
					}
				}
				event.getCall().setRemoteDisplayName(this.call.getRemoteDisplayName());
				event.getCall().setRemoteID(this.call.getRemoteID());
				processedCall = handleCallStateChanged(event);
			}
			if (processedCall) {
				EventBusManager.get(EventBusType.SIP).cancelEventDelivery(event);
			}
		}
	}

	/**
	 * The call is unheld only while our PTT is Active or Locked, and it is unmuted while a remote
	 * speaker is set. VideoPaused still counts as video media.
	 */
	@Subscribe(priority = 10)
	public void onEvent(CallMediaStateEvent event) {
		if (this.call != null && this.call.sameCallId(event.getCallId())) {
			this.call.setMediaState(event.getMediaState());
			if (event.getMediaState() != null) {
				boolean hold;
				if (this.call.getPttState() == PttState.Active || this.call.getPttState() == PttState.Locked) {
					hold = false;
				} else {
					hold = true;
				}
				this.sipService.setHold(this.call.getCallId(), hold);
				if (!TextUtils.isEmpty(this.activeSpeakerId)) {
					this.sipService.setMuted(this.call.getCallId(), false);
				}
				if (this.call.getMediaState() == MediaState.Video || this.call.getMediaState() == MediaState.VideoPaused) {
					this.call.setMediaType(MediaType.Video);
				} else if (this.call.getMediaState() == MediaState.Audio) {
					this.call.setMediaType(MediaType.Audio);
				}
			}
		}
	}

	/**
	 * Any RTCP report for this call counts as activity, and its loss counters feed the
	 * connection-quality check.
	 */
	@Subscribe
	public void onEvent(RtcpStatsEvent event) {
		if (this.call != null && this.call.sameCallId(event.getCallId())) {
			this.lastActivity = new Date();
			checkRtcpStats(event.getStreamStat().getRtcp());
		}
	}

	/**
	 * Loss is judged per report by its increase. With audio's threshold of 25, a receive loss
	 * rising from 100 to 130 counts as poor. The third poor report since the last recovery raises
	 * POOR_CONNECTION; these need not be consecutive. Once poor, five consecutive good reports
	 * clear it, because any poor report resets the good count.
	 */
	private void checkRtcpStats(RtcpStat rtcpStat) {
		Logger.error(log, "RTCP connection state: lastRX delta: " + (rtcpStat.getRxStat().getLoss() - lastRxLoss) + " current loss: " + rtcpStat.getRxStat().getLoss() + " lastRxLoss: " + lastRxLoss);
		Logger.error(log, "RTCP connection state: lastTX delta: " + (rtcpStat.getTxStat().getLoss() - lastTxLoss) + " current loss: " + rtcpStat.getTxStat().getLoss() + " lastTxLoss: " + lastTxLoss);

		if (videoMode) {
			rtcpLossThreshold = 5;
		} else {
			rtcpLossThreshold = 25;
		}

		if (rtcpStat.getRxStat().getLoss() - lastRxLoss > rtcpLossThreshold || rtcpStat.getTxStat().getLoss() - lastTxLoss > rtcpLossThreshold) {
			goodRtcpCount = 0;
			poorRtcpCount++;

			if (poorRtcpCount >= 3 && !poorConnection) {
				onPoorConnection();
			}

		} else {
			if (poorConnection) {
				goodRtcpCount++;
			}

			if (goodRtcpCount > 4) {
				poorConnection = false;

				goodRtcpCount = 0;
				poorRtcpCount = 0;

				EventBusManager.get(EventBusType.SIP).postStickyAsync(new ConnectionStateEvent(ConnectionState.GOOD_CONNECTION));
				reportEvent(EventCollectorType.GoodConnection, EventCollectorReason.Unknown);

				Logger.debug(log, "RTCP connection state: ***********GOOD connection***********");
			}
		}

		lastRxLoss = rtcpStat.getRxStat().getLoss();
		lastTxLoss = rtcpStat.getTxStat().getLoss();
	}

	/**
	 * Messages are classified as responses (Granted, Denied, PTT_Off_Ack, Busy), stop requests
	 * (Busy, Interrupted) or floor requests (PTT, PTV). Keep-alives are handled at once. A stale
	 * PTT_Off_Ack during an open or pending PTT is ignored, and so is a repeat within 300 ms.
	 * Requests are answered Granted or Denied from the listener. Every message except a response
	 * then updates the active speaker: a request names the contact, anything else clears it.
	 */
	@Subscribe(priority = 10)
	public void onEvent(DtmfReceivedEvent event) {
		if (this.call != null && this.call.sameCallId(event.callId)) {
			if (!this.pttManaged) {
				EventBusManager.get(EventBusType.SIP).cancelEventDelivery(event);
				return;
			}
			PttMessage ptm = PttMessage.fromValue(event.dtmf);
			Logger.debug(log, String.format("CallDtmfEvent: callId %s, %s (dtmf %s) ", event.callId, ptm.name(), event.dtmf));
			MediaType mt = MediaType.None;
			boolean pttRequest;
			boolean stopRequest;
			boolean responseMessage;
			switch (ptm) {
				case Denied:
				case Granted:
				case PTT_Off_Ack:
					pttRequest = false;
					stopRequest = false;
					responseMessage = true;
					break;
				case Busy:
					pttRequest = false;
					stopRequest = true;
					responseMessage = true;
					break;
				case Interrupted:
					Logger.error(log, "DTMF Interrupted");
					pttRequest = false;
					stopRequest = true;
					responseMessage = false;
					break;
				case KeepAlive:
					sendDtmf(this.call.getCallId(), PttMessage.KeepAlive_Ack);
					return;
				case KeepAlive_Ack:
					this.lastKeepAliveTime = new Date();
					return;
				case PTT_Request:
					mt = MediaType.Audio;
					pttRequest = true;
					stopRequest = false;
					responseMessage = false;
					break;
				case PTV_Request:
					mt = MediaType.Video;
					pttRequest = true;
					stopRequest = false;
					responseMessage = false;
					break;
				default:
					pttRequest = false;
					stopRequest = false;
					responseMessage = false;
					break;
			}
			synchronized (this.lock) {
				if (ptm == PttMessage.PTT_Off_Ack && PttState.isActiveOrPending(this.call.getPttState())) {
					Logger.debug(log, String.format("CallDtmfEvent: ignoring callId %s, %s (dtmf %s) - irrelevant", event.callId, ptm.name(), event.dtmf));
					return;
				}
			}
			if (this.lastDtmfMessage == ptm && System.currentTimeMillis() - this.lastDtmfTime <= 300) {
				Logger.debug(log, String.format("CallDtmfEvent: ignoring callId %s, %s (dtmf %s) - retransmission", event.callId, ptm.name(), event.dtmf));
				return;
			}
			this.lastDtmfTime = System.currentTimeMillis();
			this.lastDtmfMessage = ptm;
			boolean accepted;
			if (!pttRequest && !stopRequest) {
				synchronized (this.lock) {
					if (isPttResponse(ptm)) {
						// A Granted that arrives while not pending does not end the retransmission
						// loop, so a request sent at call start keeps repeating.
						if (ptm.equals(PttMessage.Granted) && this.call.getPttState() != PttState.Pending) {
							Logger.debug(log, "CallDtmfEvent - got granted (C) when user is not on pending (when start call) - leaving the retransmission timer");
						} else {
							stopDtmfRetransmissionTimer();
						}
					}
					if (ptm == PttMessage.Denied) {
						stopPttOpenTimer();
						// After a Denied, the audio transmitter is stopped only if our PTT is no
						// longer waiting or open.
						if (this.call.getPttState() != PttState.Pending && this.call.getPttState() != PttState.Active) {
							startOutgoingMedia(MediaType.Audio);
						}
					}
				}
				if (ptm == PttMessage.OFF) {
					sendDtmf(this.call.getCallId(), PttMessage.PTT_Off_Ack);
				}
				accepted = true;
			} else {
				if (pttRequest) {
					accepted = this.pttListener.acceptPttRequest(this, ptm, this.priority, this.firstTransmission, this.pttRestricted);
				} else {
					accepted = false;
				}
				synchronized (this.lock) {
					if (pttRequest) {
						cancelPttStateRunnable();
						sendDtmf(this.call.getCallId(), accepted ? PttMessage.Granted : PttMessage.Denied);
					}
					if (accepted) {
						startWatchActiveSpeakerTimer();
					}
				}
			}
			handlePtt(event.callId, pttRequest || stopRequest, ptm, accepted);
			if (!responseMessage) {
				setActiveSpeaker(pttRequest ? this.contactName : "", mt, "");
			}
		}
	}

	/**
	 * Records the INFO handle when a text/plain body equals the PTT-on value from settings. Events
	 * arriving before settings are ignored.
	 */
	@Subscribe
	@SuppressLint("DefaultLocale")
	public void onEvent(SipInfoEvent event) {
		if (this.call != null && this.call.sameCallId(event.callId)) {
			Logger.debug(log, String.format("CallInfoEvent: callId %s, Handle %s, contentType %s, body %s", new Object[]{event.callId, event.handle, event.contentType, event.body}));
			if (this.settings != null) {
				synchronized (this.lock) {
					if (TextUtils.equals(event.contentType, "text/plain")) {
						if (TextUtils.equals(event.body, this.settings.getPttOn())) {
							this.pttBody = event.handle;
						}
					}
				}
			}
		}
	}

	/**
	 * The incoming flag means a request or stop message from the remote. Among those, only Busy or
	 * Interrupted act, and only when they close our Active PTT. Anything else applies only while
	 * our PTT is Pending: Granted or OFF opens media, Denied closes with Busy, and other messages
	 * close with None. A pre-arranged Granted also clears the active speaker.
	 */
	private void handlePtt(String callId, boolean incoming, PttMessage pttMessage, boolean accepted) {
		if (this.call == null || !this.call.sameCallId(callId)) {
			return;
		}
		Logger.debug(log, String.format("handlePTT: callId %s, %s, ptt %s, accepted %s ", new Object[]{callId, incoming ? "Incoming" : "Outgoing", pttMessage.toString(), Boolean.valueOf(accepted)}));
		stopOpenPttTimeout();
		synchronized (this.lock) {
			if (this.call.getPttState() == PttState.None) {
				return;
			}
			PttState pttState = PttState.None;
			boolean closeRequest = false;
			switch (pttMessage) {
				case Denied:
				case Busy:
					pttState = PttState.Busy;
					closeRequest = true;
					break;
				case Interrupted:
					pttState = PttState.Interrupted;
					closeRequest = true;
					break;
				default:
					break;
			}
			if (incoming) {
				if (this.call.getPttState() == PttState.Active && closeRequest) {
					closeOutgoingMedia(pttState, false);
					this.pttRequested = false;
					startNoActivityTimer();
				}
				return;
			}
			if (this.call.getPttState() != PttState.Pending) {
				return;
			}
			this.openPttTimeoutMs = this.settings.getPttOnTimeout();
			this.pttBody = null;
			if (pttMessage != PttMessage.Granted && pttMessage != PttMessage.OFF) {
				closeOutgoingMedia(pttState, false);
			} else {
				long pttResponseTime = System.currentTimeMillis();
				Logger.info(log, String.format("Stats1: %s openPTT time %s", this.contactName, formatDuration(this.pttOpenStartTime, pttResponseTime)));
				if (this.pttRequestTime > 0) {
					Logger.info(log, String.format("Stats: %s total time: %s (includes delay before sending PTT)", this.contactName, formatDuration(this.pttRequestTime, pttResponseTime)));
					this.pttRequestTime = 0;
				}
				openOutgoingMedia(this.pttVideo, this.videoMode);
				if (this.handlerType == CallHandlerType.PRE_ARRANGED && pttMessage == PttMessage.Granted) {
					setActiveSpeaker("", this.videoMode ? MediaType.Video : MediaType.Audio, "");
				}
			}
		}
	}

	/**
	 * A null notification is ignored. Otherwise the speaker, media type and display name go to
	 * setActiveSpeaker, where an empty speaker means the floor was released.
	 */
	@Subscribe
	public void onEvent(ActiveSpeakerEvent event) {
		if (this.call != null && this.call.sameCallId(event.callId)) {
			if (event.notification == null) {
				return;
			}
			Logger.debug(log, "Got active speaker " + event.notification.activeSpeaker);
			setActiveSpeaker(event.notification.activeSpeaker, event.notification.mediaType, event.notification.displayName);
		}
	}

	/**
	 * Video is used if either the handler's video mode is on or the call's media is video.
	 */
	public MediaType getPttMediaType() {
		return (this.videoMode || this.call.getMediaType() == MediaType.Video) ? MediaType.Video : MediaType.Audio;
	}
}
