/*
 * Coordinates push-to-talk and voice/video SIP sessions. It keeps every live session in a map of
 * call handlers keyed by call id, and it tracks several contacts: the selected, reply, focus,
 * active-speaker, locked and emergency ones. A press from a key, latch or UI goes through
 * setExternalPtt to a background thread and then into startOpenPtt and createSession, which reuses
 * or dials a call and opens PTT. Events from the SIP and general buses (incoming call, call state,
 * media state, transmission, PTT state, account, presence, roster) feed back into the same map and
 * fields. Priority rules in acceptPttRequest, handleIncomingTransmission, onActiveSpeakerOn and
 * switchTransmission decide which side keeps the floor. initCallHandlers must run before any event
 * arrives, because it creates the map, registers on both buses and starts the PTT thread.
 */
package app.call;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelberen.sdk.R;
import com.pelberen.sdk.common.logging.Logger;
import com.pelberen.sdk.models.ActiveTransmission;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.ReplyMode;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.ContactType;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.PreArrangedGroup;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.eventCollecting.EventCollectorData;
import com.pelberen.sdk.models.eventCollecting.EventCollectorReason;
import com.pelberen.sdk.models.eventCollecting.EventCollectorType;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallState;
import com.pelberen.sdk.models.sip.CallStateReason;
import com.pelberen.sdk.models.sip.CloseReason;
import com.pelberen.sdk.models.sip.MediaState;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.models.sip.PttMessage;
import com.pelberen.sdk.models.sip.RecordingType;
import com.pelberen.sdk.models.sip.RegisterState;
import com.pelberen.sdk.models.userProfile.CallsMode;
import com.pelberen.sdk.services.contactsService.ContactsService;
import com.pelberen.sdk.services.xmpp.PresenceChange;

import app.util.EqualityUtils;
import app.util.EventBusManager;
import app.util.SipUriUtils;

import sdk.core.PelbeRenSdk;
import app.eventcollector.EventCollectorMessage;
import app.presence.ContactBatch;
import app.presence.ContactRoster;
import app.presence.IdSet;
import app.core.CameraController;
import app.core.SettingsStore;
import app.core.SoundManager;
import deviceevents.AirplaneModeEvent;
import ptt.PttEvent;
import app.events.AccountChangedEvent;
import app.events.ErrorEvent;
import app.login.NetworkMonitor;
import app.session.AccountHolder;
import app.session.FlagHolder;
import app.sip.SipService;
import sipevents.CallMediaStateEvent;
import sipevents.CallStateEvent;
import sipevents.CallTransmissionEvent;
import sipevents.IncomingCallEvent;
import sipevents.PttStateEvent;
import sipevents.RegisterStateEvent;
import sipevents.RestartingSipEvent;
import app.calllog.CallLogService;
import voipevents.InCommunicationEvent;
import voipevents.ContactTransmissionChangedEvent;
import voipevents.EmergencyCallStateEvent;
import voipevents.GroupCallDisconnectedEvent;
import voipevents.ReplyContactChangedEvent;
import voipevents.TimerTickEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.slf4j.LoggerFactory;

public class VoipService {
  private static final org.slf4j.Logger logger = LoggerFactory.getLogger("VoipService");
  /**
   * Guards only the read-modify-notify sequence in setReplyContact; every other field is read and
   * written without it.
   */
  private final Object lock = new Object();
  /**
   * The no-argument Handler binds to the looper of the thread that builds this object. It carries
   * the reset, return-to-default, emergency-retry, not-communicating and reply-default tasks, and
   * resetAll removes all of them at once.
   */
  private final Handler mainHandler = new Handler();
  /**
   * Holds only the max-PTT-time callback. clearPttLimit wipes every message on it, so anything
   * else posted here would be lost at the same time.
   */
  private final Handler timerHandler = new Handler();
  /**
   * Started once in initCallHandlers; its looper backs callHandlerThreadHandler, where press and
   * release work for the external key runs off the caller's thread.
   */
  private final HandlerThread pttThread = new HandlerThread("ExternalPttHandlerThread");
  /**
   * A single permit makes startCallWithLock and releaseAndEndPtt run one at a time, so a release
   * queued behind a press waits until the press has finished creating its session.
   */
  private final Semaphore pttSemaphore = new Semaphore(1);
  /**
   * The tasks are kept as fields so removeCallbacks can find the same instance before it is posted
   * again; a new lambda on each post would never match and would pile up.
   */
  private final Runnable resetPttTask = this::resetSelectedContact;
  private final Runnable returnToDefaultTask = this::returnToDefaultReplyContact;
  private final Runnable emergencyRetryTask = this::reconnectEmergencyCall;
  private final Runnable notifyNotCommunicatingTask = VoipService::notifyCommunicationEnded;
  /**
   * Collaborators used throughout. This class only reads these references and never assigns them.
   */
  PelbeRenSdk sessionData;
  SipService sipRegistry;
  CameraController videoRenderer;
  SoundManager pttSoundPlayer;
  CallLogService activeTransmissionManager;
  ContactsService contactsManager;
  SettingsStore userProfile;
  NetworkMonitor connectionManager;
  WindowManager windowManager;
  TelephonyManager telephonyManager;
  Context context;
  /**
   * Only cancelled and cleared in clearPttLimit; the running countdown is pttLimitTimer.
   */
  CountDownTimer pttMaxTimer;
  CountDownTimer pttLimitTimer = null;
  /**
   * The contact chosen for the next PTT. setExternalPtt prefers it over replyContactId, and
   * resetPttTask clears it when a timed selection expires.
   */
  private String selectedContactId;
  /**
   * The contact a press answers when nothing is selected. It changes only through setReplyContact,
   * which announces every accepted change, except in resetAll, which nulls it directly.
   */
  private String replyContactId;

  private long lastResetTime = 0;
  /**
   * Timestamp of the last open request, used for the 350 ms debounce in createSession.
   */
  private long lastOpenPttTime = 0;
  /**
   * True from an accepted open request until a release, close, error, busy or interrupt state
   * clears it. Most arbitration below treats it as "we are transmitting or about to".
   */
  private boolean pttActive = false;
  /**
   * Latch state for the external key. togglePtt flips it, and setExternalPtt sets it on every call
   * that passes its gates.
   */
  private boolean externalPttActive = false;
  /**
   * Set by an Error PTT state and cleared by Busy, Interrupted or Active. While set, resetSession,
   * releaseAllSessions and closeContact skip the close tone so it does not follow the error tone.
   */
  private boolean pttErrorPending = false;
  private boolean preferVideo = true;
  private boolean started;
  private boolean entireVoiceMuted = false;
  private boolean silentIncoming = false;
  private boolean focusModeApplied = false;
  private Timer rtcpTimer = null;
  private TextureView localTextureView = null;
  private TextureView remoteTextureView = null;
  private String remoteVideoContactId = "";
  private String remoteVideoCallId = "";
  /**
   * The contact currently heard and the priority it won with. A new request must beat
   * activePriority strictly, and every place that clears the speaker also resets the priority to
   * 0.
   */
  private String activeSpeakerId;
  private int activePriority;
  /**
   * While non-null, PttEvent presses are ignored, so a latched transmission is not pressed again.
   */
  private String lockedContactId = null;
  /**
   * Copied into each handler at creation, so a new tag only affects sessions created after
   * setPttTag.
   */
  private String pttTag = "";
  /**
   * Keyed by call id. Iteration is weakly consistent, so the hang-up loops can remove entries
   * while they iterate without a ConcurrentModificationException.
   */
  private ConcurrentHashMap<String, CallHandler> callHandlers;
  private String focusModeContactId;
  private boolean replyModeEnabled = true;
  private String emergencyContactId = null;
  private String emergencyContactName = null;
  /**
   * Call id of the last successful emergency dial. A Disconnected or Dropping event for this id
   * schedules a redial while the emergency lasts.
   */
  private String emergencyCallId = null;
  /**
   * The group whose maximum PTT time is being enforced; clearPttLimit drops the max-time callback
   * only for this contact.
   */
  private String pttLimitContactId = null;
  private boolean inEmergency;
  private Timer replyModeTimer = null;
  private SettingsModel settingsModel;
  /**
   * Set on the first successful emergency dial and reused on redials, so a reconnected emergency
   * call keeps the original start time.
   */
  private Date emergencyStartTime;
  /**
   * Posts onto pttThread; it stays null until initCallHandlers runs.
   */
  private Handler callHandlerThreadHandler;
  /**
   * Last screen flag from FlagHolder. isScreenLocked treats true as locked even when the power
   * manager reports an interactive state.
   */
  private boolean screenOff;
  /**
   * True while a timed selection is pending. The incoming-call handler rejects other contacts
   * until resetPttTask or an untimed selection clears it.
   */
  private boolean pendingReplyReset = false;
  /**
   * Each handler consults this listener when a remote side asks for the floor; true lets the
   * transmission in. The checks are ordered, so earlier rules win. Mute, focus and emergency come
   * first, then the priority comparisons, and acceptance last updates the active speaker through
   * onActiveSpeakerOn.
   */
  CallHandler.PttRequestListener callHandlerListener = new CallHandler.PttRequestListener() {
    @Override
    public boolean acceptPttRequest(CallHandler sender, PttMessage pttMessage, int priority, boolean wasXmppPresence, boolean isCurrentSessionMute) {
      // Outside single-call mode every request is accepted, and the speaker fields are not
      // touched.
      if (userProfile.getSettingsModel().getCallsMode() != CallsMode.SINGLE_CALL) {
        return true;
      }
      // The suffix is stripped so the audio and suffixed video sessions of one group compare as
      // the same contact.
      String currentContactId = sender.getContactName().replace("_vid", "");

      // reject PTT with single call if muted
      if (entireVoiceMuted) {
        return false;
      }

      // reject reply block
      if (!replyModeEnabled) {
        if (isFocusModeBlocking(currentContactId)) {
          if (!sender.isEmergency()) {
            return false;
          }
        }
      }

      //  reject PTT to contact that we cant reply
      if (!TextUtils.isEmpty(getEffectiveReplyContactId())) {
        // With an effective reply contact set and a sender other than the focus contact, only
        // one-to-one users may get through; an unknown contact is rejected as well.
        if (isFocusModeBlocking(currentContactId)) {
          Contact contact = contactsManager.getContact(currentContactId);
          if (!(contact instanceof User)) {
            return false;
          }
        }
      }

      // interrupt emergency with priority
      if (!sender.isEmergency() && inEmergency && !TextUtils.equals(currentContactId, emergencyContactId) && isEmergencyCallConnected()) {
        return false;
      }

      // interrupt non preArranged current speaker and reply with equal or lower priority
      if (pttActive && !TextUtils.equals(replyContactId, currentContactId) && activeSpeakerId != null && !TextUtils.equals(activeSpeakerId, currentContactId)) {
        return priority > userProfile.getAccountSettings().getPriority() && priority > activePriority;
      }

      // interrupt reply with equal or lower priority
      if (pttActive && !TextUtils.equals(replyContactId, currentContactId)) {
        // Only our own outgoing PTT stands in the way, so the request must beat our account
        // priority alone.
        return priority > userProfile.getAccountSettings().getPriority();
      }
      // interrupt for lower priority when active speaker exists
      if (activeSpeakerId != null && !TextUtils.equals(activeSpeakerId, currentContactId)) {
        // Equal priority loses, so the current speaker keeps the floor on a tie.
        return priority > activePriority;
      }

      // Looked up by the sender's full name, unlike currentContactId, which had the suffix
      // removed.
      Contact contact = contactsManager.getContact(sender.getContactName());

      // reject if contact muted
      if (contact != null && contact.isMutePtt()) {
        return false;
      }

      TransmissionType transmissionType = TransmissionType.Audio;
      if (pttMessage == PttMessage.PTV_Request) {
        transmissionType = TransmissionType.Video;
      }
      // accept
      if (contact != null && !contact.isMutePtt()) {
        // set active speaker
        String displayName = "";
        // Defaults to the contact itself; a non-empty speaker id reported by the handler replaces
        // it.
        String activeSpeakerId = currentContactId;
        if (!TextUtils.isEmpty(sender.getActiveSpeakerId())) {
          activeSpeakerId = sender.getActiveSpeakerId();
        }
        if (!TextUtils.isEmpty(sender.getActiveSpeaker())) {
          displayName = sender.getActiveSpeaker();
        }
        onActiveSpeakerOn(currentContactId, sender.getCall(), activeSpeakerId, displayName, priority, true, transmissionType, wasXmppPresence, isCurrentSessionMute);
      }
      // An unknown contact still gets true here, but no speaker state is updated for it.
      return true;
    }
  };

  /**
   * Runs when an incoming call arrives while our own call to the same remote is still Inviting.
   * Only one of the two may survive. When the media types differ, ours is replaced only if it is
   * video. When they match, the user-name ordering decides, and a non-positive result keeps ours
   * and leaves the other end to drop its call.
   */
  private void handleDuplicateCall(CallHandler duplicatedCallHandler, ContactType contactType, IncomingCallEvent event) {
    boolean replaceCalls = false;
    MediaType rangeMediaType = duplicatedCallHandler.getCall().getMediaType();
    MediaType eventMediaType = event.getCall().getMediaType();
    Logger.debug(logger, "handleDuplicateCall");
    if (rangeMediaType != eventMediaType) {
      if (rangeMediaType == MediaType.Video) {
        replaceCalls = true;
      }
    } else if (EqualityUtils.compare(userProfile.getAccountSettings().getUserName(), event.getCall().getRemoteID()) > 0) {
      replaceCalls = true;
      Logger.debug(logger, "handleDuplicateCall - replaceCalls");
    }
    if (!replaceCalls) {
      Logger.debug(logger, "handleDuplicateCall - we're counting that the remote side will end the call");
      return;
    }
    Call oldCall = duplicatedCallHandler.getCall();
    // Copying duration, display name and conference flag lets the answered call take over the old
    // call's timing and labels.
    event.getCall().setDuration(oldCall.getDuration());
    endDuplicateCall(duplicatedCallHandler);
    Logger.debug(logger, "handleDuplicateCall - Answer incoming call");
    event.getCall().setRemoteDisplayName(oldCall.getRemoteDisplayName());
    event.getCall().setConference(oldCall.isConference());
    CallHandler callHandler = createCallHandler(contactType, false, false, event.getCall());
    // Registered before acceptCall, so state events for the new call id find their handler.
    callHandlers.put(callHandler.getCall().getCallId(), callHandler);
    // The replacement inherits emergency handling when it reaches the emergency contact during an
    // emergency.
    boolean isEmergency = inEmergency && TextUtils.equals(callHandler.getContactName(), emergencyContactId);
    callHandler.acceptCall(getMediaType(event.getCall()), getRecordingType(), isEmergency);
  }

  /**
   * Marks the contact's active transmission as an emergency session. It reports the connected flag
   * only for a handler that is both emergency-marked and bound to the current emergency contact:
   * Connected gives true and any other state gives false.
   */
  private void notifyEmergencyState(CallHandler callHandler, CallState callState) {
    ActiveTransmission activeTransmission = activeTransmissionManager.getActiveTransmission(callHandler.getContactName());
    if (activeTransmission != null) {
      activeTransmission.setEmergencySession(true);
    }

    if (callHandler.isEmergency() && TextUtils.equals(callHandler.getContactName(), emergencyContactId)) {
      Logger.info(logger, String.format("emergency call to %s state: %s", callHandler.getContactName(), callState.toString()));
      boolean isEmergencyCallConnected = callState == CallState.Connected;
      String contactName = getEmergencyContactName();
      EventBusManager.get(EventBusType.SIP).post(new EmergencyCallStateEvent(emergencyContactId, contactName, isEmergencyCallConnected));
    }
  }

  private void onPttPressed(CallHandler callHandler, MediaType mediaType, boolean preArrangedMixing) {
    // A press needs somewhere to go: either a selected contact or a non-empty reply contact.
    // Otherwise only an error tone plays and pttActive is not set.
    if (callHandler != null && (this.selectedContactId != null || !TextUtils.isEmpty(this.replyContactId))) {
      Logger.info(logger, String.format("onPttPressed() - contact %s, mediaType %s", callHandler.getContactName(), mediaType));
      pttActive = true;
      stopReturnTimer();
      // The pending tone plays only when request sounds are not cancelled and outgoing indication
      // is enabled.
      if (!userProfile.getSettingsModel().isCancelPttRequestSound()) {
        if (userProfile.getSettingsModel().isEnablePttSoundIndicationOnOut()) {
          pttSoundPlayer.playPending();
        }
      }
      if (callHandler.getCall() == null) {
        Logger.error(logger, String.format("onPttPressed() - contact %s, callHandler.getCall() is null", callHandler.getContactName()));
        // Posting an Error state reaches this class's own PttStateEvent subscriber, which plays
        // the error tone and clears pttActive and the lock.
        EventBusManager.get(EventBusType.SIP).post(new PttStateEvent(callHandler.getContactName(), PttState.Error, false, mediaType, null));
      } else {
        Logger.error(logger, "onPttPressed() - contact %s, calling openPtt");
        // This local shadows the preferVideo field; only the requested media type decides here.
        boolean preferVideo = mediaType == MediaType.Video;
        callHandler.openPtt(preferVideo, false, preArrangedMixing);
      }
    } else if (callHandler == null) {
      Logger.error(logger, "onPttPressed() - null callHandler");
      pttSoundPlayer.playError();
    } else {
      Logger.error(logger, String.format("onPttPressed() - selectedContactId %s, replyContactId %s", this.selectedContactId, this.replyContactId));
      pttSoundPlayer.playError();
    }
  }

  private void acceptSession(CallHandler callHandler, IncomingCallEvent event) {
    Logger.info(logger, callHandler.getContactName() + ": accept session");
    MediaType mediaType = getMediaType(event.getCall());
    // Emergency handling applies only while in emergency and only for the emergency contact's
    // call.
    boolean isEmergency = inEmergency && TextUtils.equals(callHandler.getContactName(), emergencyContactId);
    callHandler.acceptCall(mediaType, getRecordingType(), isEmergency);
  }

  private boolean isScreenLocked() {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // Either signal counts: a non-interactive device, or the last screen flag saying off.
    return !powerManager.isInteractive() || screenOff;
  }

  /**
   * Blocks every contact except the focus contact. Example: with focus "g1", "g2" is blocked and
   * "g1" is not; with no focus nothing is blocked.
   */
  private boolean isFocusModeBlocking(String contactId) {
    if (TextUtils.isEmpty(focusModeContactId)) {
      return false;
    }
    return !TextUtils.equals(focusModeContactId, contactId);
  }

  private void setCommunicating(boolean communicating) {
    // Every call first removes a pending "not communicating" notice. A false followed by true
    // within one second therefore sends only the true, which avoids flicker between back-to-back
    // sessions.
    mainHandler.removeCallbacks(notifyNotCommunicatingTask);
    if (communicating) {
      Logger.info(logger, "Notifying in communication true");
      EventBusManager.get(EventBusType.SIP).post(new InCommunicationEvent(true));
    } else {
      mainHandler.postDelayed(notifyNotCommunicatingTask, TimeUnit.SECONDS.toMillis(1));
    }
  }

  private void resetSelectedContact() {
    // Also ends the window in which the incoming-call handler rejects non-selected contacts.
    selectedContactId = null;
    pendingReplyReset = false;
  }

  private boolean isPresenceAtRisk(Presence presence) {
    return presence.isLoneWorker() || presence.isWorkingAtRisk() || presence.isEmergency();
  }

  private void onPttMaxTimeReached(String contactId) {
    // A stale max-time callback is ignored once PTT has stopped or the reply contact has changed.
    if (pttActive && TextUtils.equals(replyContactId, contactId)) {
      closeContact(contactId, CloseReason.Finish_Because_Max_Time);
    }
  }

  /**
   * Records the view and call id before checking the call, so the Connected and media-state
   * handlers can attach the same view later. The surface is attached only when the handler exists
   * and its call is Connected. The method returns true only when it attached.
   */
  private boolean setRemoteVideoSurface(String callId, TextureView remoteVideoView) {
    if (remoteVideoView == null) {
      return false;
    }
    if (!TextUtils.isEmpty(remoteVideoCallId)) {
      // When a different view or call replaces an earlier one, video is disabled on the requested
      // call before it is set up again.
      if (remoteTextureView != remoteVideoView || !TextUtils.equals(callId, remoteVideoCallId)) {
        setRemoteMediaType(callId, MediaType.Video);
      }
    }
    this.remoteTextureView = remoteVideoView;
    remoteVideoCallId = callId;
    CallHandler callHandler = callHandlers.get(callId);
    if (callHandler == null) {
      Logger.debug(logger, "setRemoteVideoSurface CallId " + callId + " does not exist");
      return false;
    }
    // We might be waiting for call connection.
    if (callHandler.getCall().getCallState() != CallState.Connected) {
      Logger.debug(logger, "setRemoteVideoSurface CallId " + callId + " state is " + callHandler.getCall().getCallState().name() + ", cannot attach the surface now");
      return false;
    }
    setRemoteMediaType(callId, MediaType.Video);
    Logger.debug(logger, "setRemoteVideoSurface attaching surface to call " + callId);
    sipRegistry.setRemoteView(callId, remoteVideoView);
    setCallMediaType(callId, MediaType.Video);
    return true;
  }

  /**
   * Opens or prepares a session to a contact. openPtt true means a real press; false means a
   * prepared session without transmitting. It debounces presses, evicts competing sessions, reuses
   * a live call or dials a new one, checks data, and then either opens PTT or reports an error.
   */
  private boolean createSession(String id, MediaType mediaType, boolean openPtt, boolean preArrangedMixing) {
    long startTime = System.currentTimeMillis();// Get the start time

    boolean result = false;
    if (TextUtils.isEmpty(id)) {
      Logger.debug(logger, "createSession() - contactId missing");
      pttSoundPlayer.playError();
      return false;
    }

    if (openPtt) {
      // Example: last press at t=1000 and this one at t=1200 gives 200 < 350, so it is ignored.
      // The stamp moves to 1200, so a press at t=1500 is ignored too, because each rejected press
      // restarts the window.
      long lastOpenPttSessionTime = System.currentTimeMillis() - lastOpenPttTime;
      if (lastOpenPttSessionTime < 350) {
        lastOpenPttTime = System.currentTimeMillis();
        Logger.info(logger, "createSession() - ignoring openPTT, too frequent (less then 350ms)");
        notifyPttState(id, null, PttState.None, false, inEmergency);
        return false;
      } else {
        lastOpenPttTime = System.currentTimeMillis();
        pttActive = true;
      }
    }
    // A muted contact gets no session; no error state is posted for it.
    Contact contact = contactsManager.getContact(id);
    if (contact != null && contact.isMutePtt()) {
      Logger.debug(logger, "createSession(), selected contactId " + selectedContactId + " is muted, aborting");
      return false;
    }
    if (openPtt) {
      // A real press interrupts a different current speaker, then hangs up every non-emergency
      // session whose contact name differs from this id.
      if (!TextUtils.isEmpty(activeSpeakerId)) {
        if (!TextUtils.equals(activeSpeakerId, id)) {
          closeContactWithReason(activeSpeakerId, CloseReason.Interrupted);
        }
      }
      Logger.debug(logger, "createSession(), hangup all sessions");
      hangupAllCallsExcept(id);
    } else if (!callHandlers.isEmpty()) {
      // A prepared session never disturbs an ongoing transmission. It only clears idle sessions.
      if (!TextUtils.isEmpty(activeSpeakerId)) {
        Logger.info(logger, "createSession() - ignoring prePTT, there is another session");
        return false;
      }
      Logger.debug(logger, "createSession(), hangup all sessions");
      hangupAllCallsExcept(id);
    }
    // For a selected pre-arranged group this switches the selection between the plain and suffixed
    // id to match the requested media.
    updatePreArrangedVideo(mediaType == MediaType.Video);
    // find existing calls for this contact (audio/video)
    Logger.debug(logger, "createSession() - searching");
    CallHandler callHandler = findCallHandler(id, mediaType);
    // create new session if there is no existing active call
    if (callHandler != null && callHandler.getCall() != null && (callHandler.getCall().getCallState() == CallState.Connected || callHandler.getCall().getCallState() == CallState.Inviting || callHandler.getCall().getCallState() == CallState.Connecting)) {
      Logger.info(logger, "createSession() - found existing call to " + id);
      result = true;
    } else {
      if (callHandler == null) {
        Logger.info(logger, "createSession() - creating new call to " + id);
      } else {
        Logger.info(logger, "createSession() - creating new call, old call state is " + callHandler.getCall().getCallState() + " creation " + callHandler.getCall().getStartTime().getTime());
      }
      // The first session announces "in communication" right away; the matching false comes later
      // from setCommunicating.
      if (callHandlers.size() == 0) {
        Logger.info(logger, "Notifying in communication true");
        EventBusManager.get(EventBusType.SIP).postAsync(new InCommunicationEvent(true));
      }
      boolean isEmergency = inEmergency && TextUtils.equals(id, emergencyContactId);
      callHandler = createCall(id, mediaType, openPtt, preArrangedMixing, isEmergency);
      result = callHandler != null;
    }
    // Audio focus is requested only when this contact's session is the only one in the map.
    if (result && callHandlers.size() == 1) {
      pttSoundPlayer.requestAudioFocus();
    }
    // validate mConnectionManager
    if (connectionManager != null) {
      // Without data the result is false even though a handler may have been created and put into
      // the map above.
      if (!connectionManager.getConnected()) {
        Logger.error(logger, "createSession() - no data connection");
        if (openPtt) {
          EventBusManager.get(EventBusType.GENERAL).postAsync(new ErrorEvent("Error: VoipService.createSession() no internet connection"));
        }
        result = false;
      }
    }
    if (openPtt) {
      // On failure the flags are undone and an Error state is posted, so the listeners and the
      // error tone stay in step with pttActive.
      if (!result) {
        Logger.error(logger, "createSession() - openPTT requested but no callHandler, notifying error");
        pttActive = false;
        setLockedContact(null);
        notifyPttState(id, null, PttState.Error, false, false);
      } else {
        long endTime = System.currentTimeMillis();// Get the end time
        long executionTime = endTime - startTime; // Calculate the execution time in milliseconds
        Log.d("TAG", "createSessionTime: " + executionTime);
        onPttPressed(callHandler, mediaType, preArrangedMixing);
      }
    }
    return result;
  }

  /**
   * Decides whether a newcomer takes the floor. The current holder is our own PTT target (its
   * conference priority, or our account priority for non-conference calls), else the active
   * speaker, else nobody at priority 0. Example: speaker at 3, newcomer at 3 is refused and sees
   * busy; newcomer at 4 interrupts the speaker, becomes the speaker and may become the reply
   * contact.
   */
  private boolean switchTransmission(String oldContactId, String newContactId, String activeSpeakerId, String displayName, int newPriority, boolean isIncomingTransmission, TransmissionType transmissionType, boolean wasXmppPresence, boolean isCurrentSessionMute) {
    boolean accept;
    String currentContactId;
    int currentPriority;
    if (pttActive) {
      currentContactId = replyContactId;
      CallHandler cHandler = findCallHandlerByRemoteId(currentContactId);
      if (cHandler == null) {
        currentPriority = 0;
      } else {
        if (cHandler.isConference()) {
          currentPriority = cHandler.getPriority();
        } else {
          currentPriority = userProfile.getAccountSettings().getPriority();
        }
      }
      // check if other active session hangup is required
    } else if (TextUtils.isEmpty(this.activeSpeakerId)) {
      currentContactId = "";
      currentPriority = 0;
    } else {
      currentPriority = this.activePriority;
      currentContactId = this.activeSpeakerId;
    }
    accept = newPriority > currentPriority;
    if (!accept) {
      // On refusal every other non-emergency session except the current holder is hung up, and the
      // newcomer is shown as busy.
      hangupAllCallsExcept(currentContactId);
      showBusyNotification(newContactId, activeSpeakerId, displayName, isIncomingTransmission, transmissionType, wasXmppPresence, isCurrentSessionMute);
    } else {
      // Captured before closing, so the Interrupted state goes out only if our own PTT was in
      // progress.
      boolean isPttRequestActive = pttActive;
      closeContactWithReason(currentContactId, CloseReason.Interrupted);
      if (isPttRequestActive) {
        notifyPttState(currentContactId, null, PttState.Interrupted, false, false);
      }
      this.setActiveSpeaker(newContactId);
      this.activePriority = newPriority;
      // After the switch every non-emergency session except the new speaker's is hung up.
      hangupAllCallsExcept(this.activeSpeakerId);

      if (TextUtils.isEmpty(this.selectedContactId)) {
        // An explicit selection keeps its place; otherwise a reply goes to whoever just took over.
        this.setReplyContact(this.activeSpeakerId);
      }
      // show interrupt notification
      showInterruptedNotification(this.activeSpeakerId, activeSpeakerId, displayName, isIncomingTransmission, transmissionType, wasXmppPresence, isCurrentSessionMute);
    }
    return accept;
  }

  /**
   * When the SIP layer no longer knows the call, the handler is dropped from the map and a
   * Disconnected state is posted on its behalf. The entry is removed first, so this class's own
   * CallStateEvent handler finds nothing and does no further cleanup. A true result tells endCall
   * to stop there.
   */
  private boolean removeDisconnectedCall(CallHandler callHandler) {
    if (sipRegistry.hasCall(callHandler.getCall().getCallId())) return false;
    callHandlers.remove(callHandler.getCall().getCallId());
    EventBusManager.get(EventBusType.SIP).post(new CallStateEvent(callHandler.getCall(), CallState.Disconnected, CallStateReason.None));
    return true;
  }

  /**
   * The focus contact wins over the default reply contact. With neither set the reply contact
   * stays as it is.
   */
  private void returnToDefaultReplyContact() {
    if (!TextUtils.isEmpty(getFocusModeContactId())) {
      setReplyContact(getFocusModeContactId());
    } else if (!TextUtils.isEmpty(settingsModel.getDefaultReplyContactId())) {
      setReplyContact(settingsModel.getDefaultReplyContactId());
    }
    Logger.debug(logger, "ReplyModeReturnToDefaultGroup timer, replyContactId = " + replyContactId);
  }

  /**
   * Runs when a contact's transmission ends. In single-call mode a non-speaking contact is unmuted
   * unless it is muted, blocked or under global mute. The current speaker is unmuted, cleared and
   * has its priority reset. Either mode may then start the return-to-default timer when we are
   * idle with no selection.
   */
  private void onActiveSpeakerOff(String contactId) {
    Logger.debug(logger, "onActiveSpeakerOff, contactId = " + contactId + ", activeSpeakerId = " + activeSpeakerId);
    String cleanId = contactId == null ? contactId : contactId.replace("_vid", "");
    Contact contact = contactsManager.getContact(cleanId);
    // Unknown contacts are ignored, so no speaker state changes for them.
    if (contact == null) return;
    if (settingsModel.getCallsMode() == CallsMode.SINGLE_CALL) {
      if (!TextUtils.equals(contactId, activeSpeakerId)) {
        boolean isContactMuted = isContactMuted(contactId);
        boolean focusModeBlocking = isFocusModeBlocking(contactId);
        if (!isContactMuted && !focusModeBlocking && !entireVoiceMuted) {
          muteActiveTransmissions(contactId, false, false);
        }
      } else {
        // check if current speaker is muted
        if (!isContactMuted(contactId) && !entireVoiceMuted) {
          muteActiveTransmissions(contactId, false, false);
        }
        setActiveSpeaker(null);
        this.activeSpeakerId = null;
        this.activePriority = 0;
        // start set default reply contact timer
        if (!pttActive && selectedContactId == null) {
          // The timer starts in the return reply mode, or for a group while radio mode is on.
          if (settingsModel.getReplyMode() == ReplyMode.RETURN_AFTER_7_SECONDS || (contact instanceof Group && settingsModel.isRadioMode())) {
            startReturnToDefaultTimer();
          }
        }
      }
    } else {
      // Outside single-call mode only the speaker fields are reset; no mute state is changed.
      if (TextUtils.equals(contactId, activeSpeakerId)) {
        setActiveSpeaker(null);
        this.activePriority = 0;
        // start set default reply contact timer
        if (!pttActive && selectedContactId == null) {
          if (settingsModel.getReplyMode() == ReplyMode.RETURN_AFTER_7_SECONDS || (contact instanceof Group && settingsModel.isRadioMode())) {
            startReturnToDefaultTimer();
          }
        }
      }
    }

  }

  /**
   * Finds another handler, with a different call id, for the same remote. Non-conference calls
   * match on remote id. Conference calls match on remote contact and the adjusted media type, so a
   * group's audio and suffixed video sessions are not duplicates of each other. If several match,
   * the last one iterated wins.
   */
  private CallHandler findDuplicateCall(Call call) {
    CallHandler duplicatedCallHandler = null;
    String remoteId = call.getRemoteID();
    String remoteContact = call.getRemoteContact();
    for (CallHandler callHandler : callHandlers.values()) {
      if (callHandler.getCall().getCallId().equals(call.getCallId()))
        continue;
      if (!callHandler.getCall().isConference() && TextUtils.equals(callHandler.getCall().getRemoteID(), remoteId)) {
        duplicatedCallHandler = callHandler;
      }
      if (callHandler.getCall().isConference()) {
        MediaType rangeMediaType = getMediaType(call);
        if (TextUtils.equals(callHandler.getCall().getRemoteContact(), remoteContact) && callHandler.getCall().getMediaType() == rangeMediaType) {
          duplicatedCallHandler = callHandler;
        }
      }
    }
    return duplicatedCallHandler;
  }

  /**
   * Runs from the retry task; once the emergency has ended, a queued retry does nothing.
   */
  private void reconnectEmergencyCall() {
    if (!inEmergency) return;
    initEmergencyCall();
  }

  private CallHandler findCallHandler(String contactId, MediaType mediaType) {
    CallHandler callHandler = getCallHandler(contactId, mediaType);
    // For a one-to-one user an existing video call also serves an audio request, so no second call
    // is dialed.
    if (callHandler == null && (mediaType == MediaType.Audio) && contactsManager.getContact(contactId) instanceof User) {
      // check if video call to contact exist for audio request
      callHandler = getCallHandler(contactId, MediaType.Video);
    }
    return callHandler;
  }

  private void onGroupCallDisconnected(String contactId) {
    if (contactsManager.getContact(contactId) instanceof Group) {
      // Only the disconnect of the group we would reply to is announced.
      if (contactId.equals(replyContactId)) {
        EventBusManager.get(EventBusType.SIP).post(new GroupCallDisconnectedEvent());
      }
    }
  }

  /**
   * Ends normal calls first, then emergency-marked ones, in both media, for contacts removed from
   * the roster.
   */
  private void endAllCallsFor(String contactId) {
    if (TextUtils.isEmpty(contactId)) {
      return;
    }
    hangupContact(contactId, false);
    hangupContact(contactId, true);
  }

  private static void notifyCommunicationEnded() {
    Logger.info(logger, "Notifying in communication false");
    EventBusManager.get(EventBusType.SIP).post(new InCommunicationEvent(false));
  }

  private void sendTimerTick(String contactId, int tick) {
    EventBusManager.get(EventBusType.SIP).post(new TimerTickEvent(contactId, tick));
  }

  /**
   * Camera contacts and unknown ids are ignored with no event. An empty id clears the reply
   * contact. Every accepted change posts ReplyContactChangedEvent, even when the value is the
   * same.
   */
  private void setReplyContact(String contactId) {
    synchronized (lock) {
      if (!TextUtils.isEmpty(contactId)) {
        Contact contact = contactsManager.getContact(contactId);
        if (contact != null && contact.getType() != ContactType.camera) {
          replyContactId = contactId;
        } else {
          return;
        }
      } else {
        replyContactId = null;
      }
      notifyReplyContactChanged();
    }
  }

  /**
   * Ends one call for a contact and media type. The emergency flag must match exactly, so a normal
   * hang-up cannot end an emergency call that the lookup also returned. When the map empties, the
   * session state and RTCP checks are torn down.
   */
  private void endCall(String contactId, MediaType mediaType, boolean isEmergencyContact) {
    Logger.debug(logger, "endCall() mCallHandlersMap size = " + callHandlers.size());
    CallHandler existingCallHandler = getExistingCallHandler(contactId, mediaType, isEmergencyContact);
    if (existingCallHandler == null) {
      return;
    }
    if (existingCallHandler.isEmergency() != isEmergencyContact) {
      return;
    }

    // A handler whose call the SIP layer has already forgotten is only cleaned out of the map, and
    // dropCall is not invoked.
    if (removeDisconnectedCall(existingCallHandler)) return;

    existingCallHandler.dropCall();
    // Dropping is posted here right after dropCall, so listeners learn of it before the removal
    // below.
    EventBusManager.get(EventBusType.SIP).post(new CallStateEvent(existingCallHandler.getCall(), CallState.Dropping, CallStateReason.None));
    if (existingCallHandler.getCall() != null) {
      callHandlers.remove(existingCallHandler.getCall().getCallId());
    }
    // The last session leaving triggers the delayed "not communicating" notice, closes any PTT and
    // stops the RTCP checks.
    if (callHandlers.isEmpty()) {
      setCommunicating(false);
      resetSession();
      stopRtcpTimer();
    }
  }

  private void showInterruptedNotification(String contactId, String activeContactId, String displayName, boolean isIncoming, TransmissionType mediaType, boolean wasXmppPresence, boolean muted) {
    if (!TextUtils.equals(selectedContactId, contactId)) {
      Logger.debug(logger, "showMutedSpeakerNotification, contactId = " + contactId);
    }

    // Plain Audio and Video become their interrupted variants; any other type passes through
    // unchanged.
    if (mediaType == TransmissionType.Audio) {
      mediaType = TransmissionType.InterruptedAudio;
    } else if (mediaType == TransmissionType.Video) {
      mediaType = TransmissionType.InterruptedVideo;
    }

    notifyContactTransmissionChanged(contactId, activeContactId, displayName, isIncoming, mediaType, wasXmppPresence, muted);
  }

  private void releaseAndEndPtt() {
    // Runs on pttThread. If the wait is interrupted, the release is dropped without resetting the
    // session.
    try {
      pttSemaphore.acquire();
    } catch (InterruptedException e) {
      return;
    }
    resetSession();
    pttSemaphore.release();
  }

  private void startCallWithLock(String contactId, boolean openPtt) {
    try {
      pttSemaphore.acquire();
    } catch (InterruptedException e) {
      return;
    }
    // The contact is locked only when opening succeeded and the press came from a locked, latching
    // request.
    boolean opened = startOpenPtt(contactId, MediaType.Audio, false);
    if (opened && openPtt) {
      setLockedContact(contactId);
    }
    pttSemaphore.release();
  }

  /**
   * Applies a maximum PTT time to group transmissions only. It needs an organization profile. The
   * group's own time wins when non-zero, otherwise the organization time is used. Example: group 0
   * and organization 30 gives 30 s; group 10 gives 10 s. Both a max-time callback and a visible
   * countdown are started, and either one closes the PTT.
   */
  private void startPttTimer(String contactId) {
    // Clears any earlier limit first, so only one countdown runs at a time.
    clearPttLimit(contactId);
    Contact contact = contactsManager.getContact(contactId);
    if (contact instanceof Group) {
      if (contact.getPttTime() != 0 || sessionData.getOrganizationProfile() == null || sessionData.getOrganizationProfile().getPttTime().longValue() != 0L) {
        if (sessionData.getOrganizationProfile() != null) {
          int pttTime = 0;
          if (contact.getPttTime() != 0) {
            pttTime = contact.getPttTime();
          } else {
            pttTime = sessionData.getOrganizationProfile().getPttTime().intValue();
          }
          this.pttLimitContactId = contactId;
          timerHandler.postDelayed(() -> onPttMaxTimeReached(contactId), TimeUnit.SECONDS.toMillis(pttTime));
          startPttLimitTimer(contactId, pttTime);
        }
      }
    }
  }

  /**
   * Single-call gate for a new incoming session; true means the call was rejected and the caller
   * must stop. A session counts as transmitting when its handler names a speaker or the invite
   * carried an X-Ptt-Request header. When we are idle it is let in. When we are busy elsewhere, a
   * session that is not transmitting is rejected with 600, and a transmitting one must win
   * switchTransmission.
   */
  private boolean handleIncomingTransmission(CallHandler callHandler) {
    boolean hasActiveSpeaker = !TextUtils.isEmpty(activeSpeakerId);
    boolean hasActiveTransmission = !TextUtils.isEmpty(callHandler.getActiveSpeaker()) || callHandler.getCall().getHeaderExtensions().get("X-Ptt-Request") != null;
    String contactId = callHandler.getContactName();

    // no active speaker and no pending ptt for other contact
    if (!hasActiveSpeaker && !pttActive) {
      Logger.info(logger, contactId + ": handleTransmissionChange incoming session, no active speaker or active PTT, incoming transmission: " + hasActiveTransmission);
      if (hasActiveTransmission) {
        Logger.info(logger, contactId + ": handleTransmissionChange hangup other sessions");
        // A session that arrives already transmitting while we are idle clears all other
        // non-emergency sessions.
        hangupAllCallsExcept(callHandler.getContactName());
      }
      return false;
    }

    boolean interruptIncoming = false;
    // current contact ptt is active and there is a ptt to different contact
    if (pttActive && !TextUtils.equals(replyContactId, contactId)) {
      interruptIncoming = true;
      Logger.info(logger, contactId + ": handleTransmissionChange incoming session while active PTT to: " + replyContactId);
    }
    // current transmission is occurring and there is new transmission to different contact
    else if (hasActiveSpeaker && !TextUtils.equals(activeSpeakerId, callHandler.getContactName())) {
      interruptIncoming = true;
      Logger.info(logger, contactId + ": handleTransmissionChange incoming session while active speaker is: " + activeSpeakerId);
    }
    // Busy only with the same contact, so there is nothing to arbitrate.
    if (!interruptIncoming) {
      return false;
    } else if (!hasActiveTransmission) {
      Logger.info(logger, contactId + ": handleTransmissionChange incoming session has no active transmission, rejecting it");
      callHandler.rejectWithCode(600);
      return true;
    } else {
      Logger.info(logger, contactId + ": handleTransmissionChange incoming session has active transmission, check priority");
      TransmissionType transmissionType = callHandler.getPttMediaType() == MediaType.Video ? TransmissionType.Video : TransmissionType.Audio;
      boolean accept = switchTransmission(activeSpeakerId, callHandler.getContactName(), callHandler.getActiveSpeakerId(), callHandler.getActiveSpeaker(), callHandler.getPriority(), true, transmissionType, true, false);
      if (!accept) {
        Logger.info(logger, contactId + ": handleTransmissionChange incoming session priority is lower, rejecting it");
        callHandler.rejectWithCode(600);
        return true;
      }
      Logger.info(logger, contactId + ": handleTransmissionChange incoming session priority is higher, continue execution");
    }
    // Reached only when the newcomer won on priority; switchTransmission has already moved the
    // speaker to it.
    return false;
  }

  /**
   * Collects every handler for a contact, in both media. Non-conference calls need an exact remote
   * id match, while conference calls ignore the suffix on both sides.
   */
  private List<CallHandler> findCallsByContact(String id) {
    List<CallHandler> calls = new ArrayList<CallHandler>();
    for (CallHandler callHandler : callHandlers.values()) {
      if (!callHandler.getCall().isConference() && TextUtils.equals(callHandler.getCall().getRemoteID(), id)) {
        calls.add(callHandler);
      } else if (callHandler.getCall() != null) {
        if (callHandler.getCall().isConference() && callHandler.getCall().getRemoteContact() != null && id != null) {
          String remoteIdFixed = callHandler.getCall().getRemoteContact().replace("_vid", "");
          String idFixed = id.replace("_vid", "");
          if (TextUtils.equals(remoteIdFixed, idFixed)) {
            calls.add(callHandler);
          }
        }
      }
    }
    return calls;
  }

  /**
   * Finds a handler by contact and media type. Emergency matching is one-sided: an emergency
   * request skips non-emergency handlers, but a normal request may still return an emergency
   * handler. If several match, the last one iterated wins.
   */
  private CallHandler getExistingCallHandler(String contactId, MediaType mediaType, boolean isEmergencyContact) {
    CallHandler callHandler = null;
    if (callHandlers.values().size() == 0) {
      Logger.trace(logger, "getExistingCallHandlerByMediaType() - empty map");
    }

    for (CallHandler item : callHandlers.values()) {
      if (item.getCall().getMediaType() != mediaType || (isEmergencyContact && !item.isEmergency())) {
        Logger.trace(logger, String.format("getExistingCallHandlerByMediaType() - skipping %s %s mediaType is different", item.getCall().getCallId(), item.getContactName()));
        continue;
      }

      if (!item.getCall().isConference() && TextUtils.equals(item.getCall().getRemoteID(), contactId)) {
        Logger.trace(logger, String.format("getExistingCallHandlerByMediaType() - found non conference call %s %s ", item.getCall().getCallId(), item.getContactName()));
        callHandler = item;
      } else if (item.getCall() != null) {
        if (item.getCall().isConference() && item.getCall().getRemoteContact() != null && contactId != null) {
          String remoteIdFixed = item.getCall().getRemoteContact().replace("_vid", "");
          String idFixed = contactId.replace("_vid", "");
          if (TextUtils.equals(remoteIdFixed, idFixed)) {
            Logger.trace(logger, String.format("getExistingCallHandlerByMediaType() - found conference call %s %s ", item.getCall().getCallId(), item.getContactName()));
            callHandler = item;
          }
        }
      }
    }
    if (callHandler == null) {
      Logger.trace(logger, "getExistingCallHandlerByMediaType() - no CallHandler was found");
    }
    return callHandler;
  }

  /**
   * Applies the default reply contact only when no focus contact overrides it.
   */
  private void resetReplyContactIfDefault() {
    if (!TextUtils.isEmpty(settingsModel.getDefaultReplyContactId()) && TextUtils.isEmpty(focusModeContactId)) {
      setReplyContact(settingsModel.getDefaultReplyContactId());
    }
  }

  private void resetEmergency() {
    // Cleared before the calls are dropped, so the retry task and the disconnect handler no longer
    // redial.
    inEmergency = false;
    emergencyStartTime = null;
    if (TextUtils.isEmpty(emergencyContactId)) return;
    CallHandler audioCall = getExistingCallHandler(emergencyContactId, MediaType.Audio, true);
    CallHandler videoCall = getExistingCallHandler(emergencyContactId, MediaType.Video, true);
    if (audioCall != null) {
      audioCall.dropCall();
    }
    if (videoCall != null) {
      videoCall.dropCall();
    }

    // The default reply contact is restored only when the settings' get7SecondsWindow flag is
    // false.
    if (!TextUtils.isEmpty(settingsModel.getDefaultReplyContactId()) && !settingsModel.get7SecondsWindow()) {
      setReplyContact(settingsModel.getDefaultReplyContactId());
    }
  }

  /**
   * The max-time callback and pttMaxTimer are cleared only for the contact being limited. The
   * countdown is cancelled for any contact, so ending any PTT stops the visible timer.
   */
  private void clearPttLimit(String contactId) {
    if (TextUtils.equals(contactId, pttLimitContactId)) {
      if (pttMaxTimer != null) {
        pttMaxTimer.cancel();
        pttMaxTimer = null;
      }
      // The null token removes every callback and message on timerHandler, not only the max-time
      // one.
      timerHandler.removeCallbacksAndMessages(null);
      pttLimitContactId = null;
    }

    if (pttLimitTimer != null) {
      pttLimitTimer.cancel();
      pttLimitTimer = null;
    }
  }

  private void setCallMediaType(String callId, MediaType mediaType) {
    CallHandler callHandler = callHandlers.get(callId);
    if (callHandler == null) return;
    callHandler.enableMedia(mediaType);
  }

  /**
   * Posts the contact looked up by the stripped id. The event carries null when there is no reply
   * contact or the id is unknown.
   */
  private void notifyReplyContactChanged() {
    String contactId = replyContactId;

    if (contactId != null) {
      contactId = contactId.replace("_vid", "");
    }
    EventBusManager.get(EventBusType.SIP).post(new ReplyContactChangedEvent(contactsManager.getContact(contactId)));
  }

  private void showBusyNotification(String contactId, String activeContactId, String displayName, boolean isIncoming, TransmissionType mediaType, boolean wasXmppPresence, boolean muted) {
    if (!TextUtils.equals(selectedContactId, contactId)) {
      Logger.debug(logger, "showMutedSpeakerNotification, contactId = " + contactId);
    }

    // Plain Audio and Video become their busy variants; other types pass through unchanged.
    if (mediaType == TransmissionType.Audio) {
      mediaType = TransmissionType.BusyAudio;
    } else if (mediaType == TransmissionType.Video) {
      mediaType = TransmissionType.BusyVideo;
    }

    notifyContactTransmissionChanged(contactId, activeContactId, displayName, isIncoming, mediaType, wasXmppPresence, muted);
  }

  /**
   * Applies the global mute to one call. Under global mute the call is muted; otherwise it is
   * unmuted unless the contact itself is muted. Any exception is logged and swallowed, so a bad
   * call cannot break event delivery.
   */
  private void muteCellularCall(String callId) {
    try {
      CallHandler callHandler = callHandlers.get(callId);
      if (callHandler == null || callHandler.getCall() == null) {
        return;
      }
      // interrupter cellular call
      if (entireVoiceMuted) {
        callHandler.muteCall(true);
      } else {
        // Conference calls are named by remote contact and others by remote id; the suffix is then
        // removed.
        String contactId = callHandler.getCall().isConference() ? callHandler.getCall().getRemoteContact() : callHandler.getCall().getRemoteID();
        contactId = contactId.replace("_vid", "");
        if (!isContactMuted(contactId)) {
          callHandler.muteCall(false);
        }
      }
    } catch (Exception ex) {
      Logger.error(logger, "toggleAllCallsMuteCellularCall error: " + ex.getMessage());
    }
  }

  private void onPttReleased() {
    pttActive = false;
    setLockedContact(null);

    Logger.debug(logger, "onPttReleased, replyContactId = " + replyContactId);

    // The return timer starts only when we were answering by reply, with no explicit selection and
    // nobody else speaking.
    if (replyContactId != null && selectedContactId == null && activeSpeakerId == null) {
      if (settingsModel.getReplyMode() == ReplyMode.RETURN_AFTER_7_SECONDS) {
        startReturnToDefaultTimer();
      }
    }
  }

  private void startRtcpTimer() {
    // Idempotent: a running timer is kept. The first check runs after 2 s and then every 2 s, and
    // only when the setting is enabled.
    if (rtcpTimer == null) {
      if (settingsModel.isEnabledRtcpTimeOut()) {
        rtcpTimer = new Timer();
        rtcpTimer.schedule(new RtcpTimeoutTask(), 2000, 2000);
      }
    }
  }

  private void startReturnToDefaultTimer() {
    Logger.debug(logger, "startSetRplyContactToDefaultGroupTimer");
    // check if returning to default group
    if (settingsModel != null && (settingsModel.getReplyMode() == ReplyMode.RETURN_AFTER_7_SECONDS || settingsModel.isRadioMode())) {
      // validate default group is available
      if (!TextUtils.isEmpty(settingsModel.getDefaultReplyContactId()) || !TextUtils.isEmpty(getFocusModeContactId())) {
        stopReturnTimer();
        mainHandler.postDelayed(returnToDefaultTask, settingsModel.getReplyModeReturnToDefaultGroupTimeout());
      }
    }
  }

  /**
   * Vibrates every 2 s while an incoming transmission plays on a locked screen. The Timer thread
   * only posts each tick to a Handler bound to the calling thread's looper, so the vibration and
   * field changes run there. The first tick that finds the screen unlocked cancels the timer.
   */
  private void startVibrationTimer() {
    if (replyModeTimer == null) {
      Handler handler = new Handler();
      replyModeTimer = new Timer();
      TimerTask timerTask = new TimerTask() {
        private void tick() {
          pttSoundPlayer.vibrateLong();
          if (!isScreenLocked() && replyModeTimer != null) {
            replyModeTimer.cancel();
            replyModeTimer = null;
          }
        }

        @Override
        public void run() {
          handler.post(() -> tick());
        }
      };

      replyModeTimer.schedule(timerTask, 0, 2000);
    }
  }

  /**
   * Maps a failure to a reporting reason. No data on the phone gives NoReception. With data, a SIP
   * layer that is not registered gives SipDisconnected. Otherwise the call reason is grouped into
   * unavailable, busy, timeout or unknown, and a null reason counts as unknown.
   */
  private EventCollectorReason getEventCollectorReason(CallStateReason callStateReason) {
    if ((connectionManager.getConnected() && connectionManager.getCurrentData().isConnected())) {
      // We know nothing is wrong on the Phone side
      if (sipRegistry.getRegisterState() != RegisterState.Registered) {
        return EventCollectorReason.SipDisconnected;
      }
      if (callStateReason != null) {
        switch (callStateReason) {
          case Temporarily_Unavailable:
          case Unavailable:
          case UserNotFound:
          case Idle:
            return EventCollectorReason.DestinationUnavailable;
          case Busy_Here:
          case Busy:
          case Declined:
            return EventCollectorReason.DestinationBusy;
          case TimeOut:
            return EventCollectorReason.TimeOut;
          default:
            return EventCollectorReason.Unknown;
        }
      } else {
        return EventCollectorReason.Unknown;
      }
    } else {
      // no data connection on the phone side
      return EventCollectorReason.NoReception;
    }
  }

  /**
   * Builds a bit mask. Record is set when the account asks for PTT recording or the last presence
   * is lone worker, at risk or emergency. Playback is added independently. Example: both set gives
   * None|Record|Playback, and neither gives None.
   */
  private int getRecordingType() {
    int recordingType = RecordingType.None.get();

    // check if we need to record the call
    if (sessionData.getAccount() != null && sessionData.getAccount().getAccountSettings().isRecordPtt()) {
      recordingType |= RecordingType.Record.get();
    } else if (isPresenceAtRisk(sessionData.getLastPresence())) {
      recordingType |= RecordingType.Record.get();
    }

    // check if we need to playback call
    if (sessionData.getAccount() != null && sessionData.getAccount().getAccountSettings().isPlayback()) {
      recordingType |= RecordingType.Playback.get();
    }
    return recordingType;
  }

  private MediaType getMediaType(Call call) {
    if (call == null) return MediaType.None;
    MediaType mediaType = call.getMediaType();
    // A video call to a pre-arranged contact whose remote contact lacks the suffix is treated as
    // audio. Example: "g1" gives Audio and "g1_vid" stays Video.
    if (mediaType == MediaType.Video && !call.getRemoteContact().contains("_vid")) {
      Contact remoteContact = contactsManager.getContact(call.getRemoteContact());
      if (remoteContact != null && remoteContact.getType() == ContactType.preArranged && call.getMediaType() == MediaType.Video) {
        mediaType = MediaType.Audio;
      }
    }
    return mediaType;
  }

  /**
   * Exact id match with no suffix stripping; if several match, the last one iterated wins.
   */
  private CallHandler findCallHandlerByRemoteId(String remoteId) {
    CallHandler callHandler = null;
    for (CallHandler ch : callHandlers.values()) {
      if (!ch.getCall().isConference() && TextUtils.equals(ch.getCall().getRemoteID(), remoteId)) {
        callHandler = ch;
      }
      if (ch.getCall().isConference() && TextUtils.equals(ch.getCall().getRemoteContact(), remoteId)) {
        callHandler = ch;
      }
    }
    return callHandler;
  }

  private void setRemoteMediaType(String callId, MediaType mediaType) {
    CallHandler callHandler = callHandlers.get(callId);
    if (callHandler == null) return;
    callHandler.disableMedia(mediaType);
  }

  private CallHandler createCallHandler(ContactType contactType, boolean preArrangedVideo, boolean preArrangedAudio, Call call) {
    // A null type falls back to none, which yields the regular one-to-one handler.
    if (contactType == null) {
      contactType = ContactType.none;
    }
    CallHandler callHandler;
    switch (contactType) {
      case camera:
        callHandler = new PreArrangedConferenceHandler(context, callHandlerListener, sipRegistry, call, preArrangedVideo, preArrangedAudio);
        break;
      case task:
      case preArranged:
        callHandler = new ConferenceCallHandler(context, callHandlerListener, sipRegistry, call, preArrangedVideo, preArrangedAudio);
        break;
      default:
        callHandler = new RegularCallHandler(context, callHandlerListener, sipRegistry, call, preArrangedVideo, preArrangedAudio);
        break;
    }
    callHandler.setPttTag(pttTag);
    return callHandler;
  }

  private CallHandler getCallHandler(String contactId, MediaType mediaType) {
    return getExistingCallHandler(contactId, mediaType, false);
  }

  /**
   * A softer sweep used while a reply contact is in effect. It keeps emergency calls, calls to
   * one-to-one users and the named contact. Others are ended with finishCall instead of a busy
   * rejection, and the locked contact is left alone.
   */
  private void hangupOtherCalls(String contactId) {
    // find and close other sessions
    for (CallHandler callHandler : callHandlers.values()) {
      String key = callHandler.getCall().getCallId();
      Contact contact = contactsManager.getContact(callHandler.getContactName());
      if (!callHandler.isEmergency() && !(contact instanceof User) && !TextUtils.equals(callHandler.getContactName(), contactId)) {
        // notify transmission ended
        if (TextUtils.equals(this.activeSpeakerId, callHandler.getContactName())) {
          String activeId = this.activeSpeakerId;
          onActiveSpeakerOff(activeId);
          notifyContactTransmissionChanged(activeId, activeId, "", true, TransmissionType.None, false, false);
        }
        callHandler.finishCall();
        // remove corresponding handler
        callHandlers.remove(key);
      }
    }
  }

  /**
   * Dials a new call after checking data and SIP registration; each failure posts an ErrorEvent
   * and returns null. The third and fourth arguments are passed on as the handler's two
   * pre-arranged flags. A handler whose call could not be created is returned but not registered.
   */
  private CallHandler createCall(String id, MediaType mediaType, boolean preferVideo, boolean preArrangedAudio, boolean isEmergencyContact) {
    String remoteId = id;
    // validate mConnectionManager
    if (!connectionManager.getConnected()) {
      Logger.error(logger, String.format("call() - error calling to %s, no data connection", id));
      EventBusManager.get(EventBusType.GENERAL).postAsync(new ErrorEvent(String.format("Error: VoipService.call() - error calling to %s, no data connection", id)));
      return null;
    }
    // ensure sip is registered before attempting to call
    if (sipRegistry.getRegisterState() != RegisterState.Registered) {
      Logger.error(logger, String.format("call() - error calling to %s, sip registration state is %s", id, sipRegistry.getRegisterState()));
      EventBusManager.get(EventBusType.GENERAL).postAsync(new ErrorEvent(String.format("Error: VoipService.call() -  - error calling to %s, sip registration state is %s", id, sipRegistry.getRegisterState())));
      return null;
    }

    Logger.debug(logger, "call: id = " + id);
    Logger.debug(logger, "call: mCallHandlersMap size = " + callHandlers.size());

    ContactType contactType = ContactType.none;
    String contactId = id.replace("_vid", "");
    Contact contact = contactsManager.getContact(contactId);

    if (contact != null) {
      contactType = contact.getType();
      // A video call to a pre-arranged group targets the suffixed id, so its audio and video
      // sessions stay distinct calls.
      boolean mediaTypeAdjusted = mediaType == MediaType.Video && (contact instanceof PreArrangedGroup);
      if (mediaTypeAdjusted) {
        remoteId = contactId + "_vid";
        contactId = remoteId;
      }
    }

    CallHandler callHandler = createCallHandler(contactType, preferVideo, preArrangedAudio, null);
    Call call = callHandler.createCall(remoteId, contactId, mediaType, getRecordingType(), isEmergencyContact);
    if (call != null) {
      // Registered before the remote fields are set, so the map already holds the call when the
      // fields change.
      callHandlers.put(call.getCallId(), callHandler);
      call.setRemoteID(remoteId);
      // The remote contact keeps the id exactly as requested, while the remote id may carry the
      // added suffix.
      call.setRemoteContact(id);
      if (contact != null) {
        call.setRemoteDisplayName(contact.getDisplayName());
        boolean ignoreMuted = isEmergencyContact && TextUtils.equals(contactId, emergencyContactId);
        // A muted contact starts muted, except for the emergency call to the emergency contact.
        if (contact.isMutePtt() && !ignoreMuted) {
          callHandler.muteCall(true);
        }
      }
    }
    return callHandler;
  }

  /**
   * Enters emergency and dials the emergency contact. The flag is set before setSelectedContact,
   * which cancels PTT to other contacts. For a group contact that call returns before selecting
   * anything, so setEmergency selects the group itself, and no call is dialed here. A failed or
   * already-ended dial schedules another try in 3 s.
   */
  private synchronized boolean initEmergencyCall() {
    inEmergency = true;
    setSelectedContact(emergencyContactId, true, 0);
    if (TextUtils.isEmpty(emergencyContactId)) return false;
    if (contactsManager.getContact(emergencyContactId) instanceof Group) return true;
    Logger.info(logger, String.format("emergency call to %s try initialize", emergencyContactId));
    CallHandler ch = createCall(emergencyContactId, MediaType.Audio, true, true, true);
    if (ch == null || ch.getCall() == null || ch.getCall().getCallState() == CallState.Disconnected || ch.getCall().getCallState() == CallState.Dropping) {
      scheduleEmergencyInit();
      return false;
    }
    // When the emergency call is the only session, "in communication" is announced at once.
    if (callHandlers.size() == 1) {
      setCommunicating(true);
    }
    emergencyCallId = ch.getCall().getCallId();

    if (emergencyStartTime == null) {
      emergencyStartTime = new Date();
    } else {
      ch.getCall().setStartTime(emergencyStartTime);
    }

    Logger.info(logger, String.format("emergency call to %s was initialize call state %s", emergencyContactId, ch.getCall().getCallState()));
    return true;
  }

  private synchronized void scheduleEmergencyRetry(int after) {
    // Removing first keeps at most one retry pending; a delay of 0 retries on the next loop pass.
    mainHandler.removeCallbacks(emergencyRetryTask);
    mainHandler.postDelayed(emergencyRetryTask, after);
  }

  private void reportEvent(EventCollectorType eventType, EventCollectorReason reason, String contactId) {
    EventCollectorData eventData = EventCollectorData.Companion.eventDataFactory(eventType, reason, contactId);
    EventBusManager.get(EventBusType.GENERAL).post(new EventCollectorMessage(eventData));
  }

  /**
   * Closes PTT on every call not addressed to this exact id. The comparison keeps the suffix, so
   * "g1" and "g1_vid" count as different contacts here.
   */
  private void cancelOtherCalls(String contactId) {
    for (CallHandler callHandler : callHandlers.values()) {
      if (!callHandler.getCall().isConference() && !TextUtils.equals(callHandler.getCall().getRemoteID(), contactId)) {
        callHandler.closePtt();
      }
      if (callHandler.getCall().isConference() && !TextUtils.equals(callHandler.getCall().getRemoteContact(), contactId)) {
        callHandler.closePtt();
      }
    }
  }

  private void stopRtcpTimer() {
    if (rtcpTimer == null) {
      return;
    }
    rtcpTimer.cancel();
    rtcpTimer = null;
  }

  private void startPttLimitTimer(String contactId, int pttLimit) {
    // Ticks every second. Each tick shows the whole seconds left plus one, so 2500 ms shows 3 and
    // 999 ms shows 1. onFinish sends 1 and closes the contact's PTT.
    pttLimitTimer = new CountDownTimer(pttLimit * 1000, 1000) {

      @Override
      public void onFinish() {
        sendTimerTick(contactId, 1);
        Logger.info(logger, String.format("Close ptt to user %s because ptt limited timeout", contactId));
        closeContact(contactId, CloseReason.Finish_Because_Max_Time);
      }

      @Override
      public void onTick(long millisUntilFinished) {
        sendTimerTick(contactId, (int) (millisUntilFinished / 1000) + 1);
      }
    };
    pttLimitTimer.start();
  }

  private void hangupAllCalls() {
    // An empty name matches no normal contact, so every non-emergency session is hung up.
    hangupAllCallsExcept("");
  }

  /**
   * Always posts a PttStateEvent, which this class's own subscriber also handles. When manualClose
   * is set and a call is given, it also posts a transmission event: Active maps to Audio or Video,
   * Busy to a busy variant, anything else to None.
   */
  private void notifyPttState(String contactId, Call call, PttState pttState, boolean manualClose, boolean isEmergencyCall) {
    EventBusManager.get(EventBusType.SIP).post(new PttStateEvent(contactId, pttState, isEmergencyCall, call != null ? call.getMediaType() : MediaType.None, null));

    if (manualClose && call != null) {
      TransmissionType transmission = TransmissionType.None;
      if (pttState == PttState.Active) {
        transmission = call.getMediaType() == MediaType.Video ? TransmissionType.Video : TransmissionType.Audio;
      } else if (pttState == PttState.Busy) {
        transmission = call.getMediaType() == MediaType.Video ? TransmissionType.BusyVideo : TransmissionType.BusyAudio;
      }
      EventBusManager.get(EventBusType.SIP).post(new CallTransmissionEvent(call, null, null, 0, false, transmission, false, false, null));
    }
  }

  /**
   * Rejects as busy every non-emergency session whose contact name differs exactly from the given
   * id. A speaking session is first turned off and reported as ended. Emergency calls always
   * survive. An empty map afterwards clears the locked contact.
   */
  private void hangupAllCallsExcept(String contactId) {
    Logger.info(logger, String.format("hangupAllSessions() except %s", contactId));
    for (CallHandler callHandler : callHandlers.values()) {
      String key = callHandler.getCall().getCallId();
      boolean emergency = callHandler.isEmergency();
      if (!emergency && !TextUtils.equals(callHandler.getContactName(), contactId)) {
        // notify transmission ended
        if (TextUtils.equals(this.activeSpeakerId, callHandler.getContactName())) {
          String activeId = this.activeSpeakerId;
          onActiveSpeakerOff(activeId);
          notifyContactTransmissionChanged(activeId, activeId, "", true, TransmissionType.None, false, false);
        }
        callHandler.rejectBusy();
        callHandlers.remove(key);
      }
    }
    if (callHandlers.isEmpty()) {
      setLockedContact(null);
    }
  }

  private void scheduleReplyDefault() {
    // This lambda is not kept, so only resetAll's full clear can cancel it. The delay lets the
    // sticky account and contact events settle first.
    mainHandler.postDelayed(() -> resetReplyContactIfDefault(), 700);
  }

  /**
   * Decides how an incoming transmission is treated, in order: global mute, contact mute,
   * multi-call mode, emergency, focus blocking, then four single-call cases. Those cases are idle
   * or the same speaker, another speaker, our target speaking, and a speaker inside our reply
   * session. It is synchronized on the same monitor as the incoming-call block and
   * initEmergencyCall.
   */
  private synchronized void onActiveSpeakerOn(String fullContactId, Call call, String activeSpeakerId, String activeSpeaker, int newPriority, boolean isIncoming, TransmissionType mediaType, boolean wasXPresence, boolean isCurrentSessionMute) {
    Logger.debug(logger, "onActiveSpeakerOn, contactId = " + fullContactId + ", activeSpeakerId = " + this.activeSpeakerId);

    if (TextUtils.isEmpty(fullContactId)) return;
    String cleanId = fullContactId.replace("_vid", "");
    Contact contact = contactsManager.getContact(cleanId);
    if (contact == null) return;

    // we're in a muted state.
    if (entireVoiceMuted) {
      // Under global mute the session is muted and shown as busy; no speaker state changes.
      muteContact(cleanId, true);
      showBusyNotification(cleanId, activeSpeakerId, activeSpeaker, isIncoming, mediaType, wasXPresence, isCurrentSessionMute);
      return;
    }

    if (contact.isMutePtt()) {
      muteContact(cleanId, true);
      // A muted contact that was the speaker loses the floor so others can be heard.
      if (TextUtils.equals(cleanId, this.activeSpeakerId)) {
        setActiveSpeaker(null);
        this.activePriority = 0;
      }
      return;
    }

    stopReturnTimer();

    // In multi-call mode several sessions play together. The speaker and reply contact move only
    // when nothing is explicitly selected, but the notification is always sent.
    if (settingsModel.getCallsMode() != CallsMode.SINGLE_CALL) {
      if (TextUtils.isEmpty(selectedContactId)) {
        setActiveSpeaker(cleanId);
        this.activePriority = newPriority;
        setReplyContact(this.activeSpeakerId);
      }
      notifyContactTransmissionChanged(cleanId, activeSpeakerId, activeSpeaker, isIncoming, mediaType, wasXPresence, isCurrentSessionMute);
      return;
    }

    //  else we're in single mode.

    boolean isEmergencyCall = call != null && call.isEmergency();
    // Interrupt for incoming emergency
    if (inEmergency && !isEmergencyCall && isEmergencyActive() && !TextUtils.equals(emergencyContactId, cleanId)) {
      muteContact(cleanId, true);
      showBusyNotification(cleanId, activeSpeakerId, activeSpeaker, isIncoming, mediaType, wasXPresence, isCurrentSessionMute);
      return;
    }

    // ignore interrupting focus
    boolean canReply = !TextUtils.isEmpty(focusModeContactId) && !TextUtils.equals(cleanId, getFocusModeContactId()) && TextUtils.isEmpty(getEffectiveReplyContactId()) ? false : true;
    if (!canReply) {
      if (!isEmergencyCall && !inEmergency) {
        muteContact(cleanId, true);
        showBusyNotification(cleanId, activeSpeakerId, activeSpeaker, isIncoming, mediaType, wasXPresence, isCurrentSessionMute);
        return;
      }
    }

    // Accept if no ptt and no active speaker or active speaker same as speaker
    if (!pttActive && (TextUtils.isEmpty(this.activeSpeakerId) || TextUtils.equals(this.activeSpeakerId, cleanId))) {
      setActiveSpeaker(cleanId);
      activePriority = newPriority;
      hangupAllCallsExcept(this.activeSpeakerId);
      // check manual mute
      if (!isContactMuted(cleanId) && !entireVoiceMuted) {
        muteContact(this.activeSpeakerId, false);
      }
      if (TextUtils.isEmpty(selectedContactId)) {
        setReplyContact(this.activeSpeakerId);
      }
      notifyContactTransmissionChanged(cleanId, activeSpeakerId, activeSpeaker, isIncoming, mediaType, wasXPresence, isCurrentSessionMute);
    }
    // if no pending ptt and there is an active speaker to other contact
    else if (!pttActive && this.activeSpeakerId != null && !TextUtils.equals(this.activeSpeakerId, cleanId)) {
      switchTransmission(this.activeSpeakerId, cleanId, activeSpeakerId, activeSpeaker, newPriority, isIncoming, mediaType, wasXPresence, isCurrentSessionMute);
    }
    // accept if in pending ptt and pending ptt contact same as incoming speaker id
    else if (pttActive && TextUtils.equals(replyContactId, cleanId)) {
      Contact existingSpeaker = null;
      if (this.activeSpeakerId != null) {
        existingSpeaker = contactsManager.getContact(this.activeSpeakerId.replace("_vid", ""));
      }
      if (existingSpeaker != null && !(existingSpeaker instanceof Group) && !TextUtils.equals(this.activeSpeakerId, cleanId)) {
        closeContactWithReason(this.activeSpeakerId, CloseReason.Busy);
      }
      setActiveSpeaker(cleanId);
      activePriority = newPriority;
      // check manual mute
      if (!isContactMuted(cleanId)) {
        muteContact(this.activeSpeakerId, false);
      }

      notifyContactTransmissionChanged(cleanId, activeSpeakerId, activeSpeaker, isIncoming, mediaType, wasXPresence, isCurrentSessionMute);
    } else if (pttActive && TextUtils.equals(replyContactId, SipUriUtils.stripUri(activeSpeakerId, true, true))) {
      muteContact(replyContactId, true);

      setActiveSpeaker(cleanId);
      activePriority = newPriority;
      // check manual mute
      if (!isContactMuted(cleanId)) {
        muteContact(this.activeSpeakerId, false);
      }
      if (TextUtils.isEmpty(selectedContactId)) {
        setReplyContact(this.activeSpeakerId);
      }

      notifyContactTransmissionChanged(cleanId, activeSpeakerId, activeSpeaker, isIncoming, mediaType, wasXPresence, isCurrentSessionMute);
    }
    // handle incoming activity during pending ptt to different contact
    else if (pttActive && !TextUtils.equals(replyContactId, cleanId)) {
      switchTransmission(replyContactId, cleanId, activeSpeakerId, activeSpeaker, newPriority, isIncoming, mediaType, wasXPresence, isCurrentSessionMute);
    }
  }

  /**
   * Closes PTT or media on both the video and audio handlers of a contact, then reports its
   * transmission as ended. The mute flag in that report comes from the audio handler's PTT
   * restriction.
   */
  private void closeContactWithReason(String fullContactId, CloseReason closeReason) {
    Logger.debug(logger, "forceCloseContact, contactId: " + fullContactId + " reason: " + closeReason.name());
    CallHandler videoCallHandler = getCallHandler(fullContactId, MediaType.Video);
    if (videoCallHandler != null) {
      videoCallHandler.closePttOrMedia(closeReason);
    }

    CallHandler audioCallHandler = getCallHandler(fullContactId, MediaType.Audio);
    if (audioCallHandler != null) {
      audioCallHandler.closePttOrMedia(closeReason);
    }

    boolean isBusyOutMode = audioCallHandler != null ? audioCallHandler.isPttRestricted() : false;

    notifyContactTransmissionChanged(fullContactId, null, null, true, TransmissionType.None, false, isBusyOutMode);
  }

  private void scheduleEmergencyInit() {
    scheduleEmergencyRetry(3000);
  }

  /**
   * Central point for transmission notices. It drops repeats, plays incoming tones and vibration,
   * runs or stops the locked-screen vibration loop, plays the end tone, and posts
   * ContactTransmissionChangedEvent. A display name from the contact list replaces the one passed
   * in.
   */
  private void notifyContactTransmissionChanged(String fullContactId, String fullActiveContactId, String displayNameParam, boolean isIncoming, TransmissionType mediaType, boolean isFirstActivityInSession, boolean isCurrentSessionMute) {
    Logger.info(logger, String.format("ContactTransmissionChanged: contact %s, Talking %s, isIncoming %s, MediaType %s", fullContactId, fullActiveContactId, isIncoming, mediaType));

    ActiveTransmission transmission = activeTransmissionManager.getActiveTransmission(fullContactId);
    String displayName = displayNameParam;
    Contact contact = contactsManager.getContact(fullActiveContactId);
    if (contact != null) {
      displayName = contact.getDisplayName();
    }

    // check if duplicate event and ignore
    if (transmission != null && isIncoming && displayName != null && fullActiveContactId != null) {
      if (TextUtils.equals(fullActiveContactId, transmission.getActiveContactId()) && TextUtils.equals(displayName, transmission.getActiveContactDisplayName()) && (mediaType == transmission.getIncomingTransmissionType() || (TransmissionType.isActiveAudio(mediaType) && TransmissionType.isActiveAudio(transmission.getIncomingTransmissionType())) || (TransmissionType.isActiveVideo(mediaType) && TransmissionType.isActiveVideo(transmission.getIncomingTransmissionType())))) {
        return;
      }
    }

    // notify event received
    if (isIncoming && !entireVoiceMuted && TransmissionType.isActive(mediaType)) {
      // send if setting enabled, not initial activity and not a muted end
      if (userProfile.getSettingsModel().isEnablePttSoundIndicationOnIncoming() && !isCurrentSessionMute) {
        pttSoundPlayer.playPttIn();
      }
      if (userProfile.getSettingsModel().isEnablePttVibrationIndicationOnIncoming()) {
        // send if first activity in the session and not a muted end
        if (isFirstActivityInSession && !isCurrentSessionMute) {
          pttSoundPlayer.vibrateLong();
        }
      }
    }

    // The loop starts only for plain Audio or Video on a locked screen. Busy and interrupted
    // variants instead fall to the branch that stops it.
    if (userProfile.getSettingsModel().isPttVibrateDuringIncomingPtt() && isIncoming && (mediaType == TransmissionType.Audio || mediaType == TransmissionType.Video) && isScreenLocked()) {
      startVibrationTimer();
    } else if (TransmissionType.isAudio(mediaType) || TransmissionType.isVideo(mediaType) || mediaType == TransmissionType.None) {
      if (replyModeTimer != null) {
        replyModeTimer.cancel();
        replyModeTimer = null;
      }
    }
    boolean notifyOnEnd = false;
    // The end tone plays only when the incoming transmission that just ended was plain Audio.
    if (isIncoming && mediaType == TransmissionType.None) {
      if (transmission != null && transmission.getIncomingTransmissionType() != null) {
        if (transmission.getIncomingTransmissionType() == TransmissionType.Audio) {
          notifyOnEnd = true;
        }
      }
    }
    if (notifyOnEnd) {
      if (userProfile.getSettingsModel().isNotifyOnPttIncomingEndEnabled()) {
        pttSoundPlayer.playClose();

      }
    }

    if (displayName == null) {
      displayName = "";
    }
    Logger.info(logger, String.format("ContactTransmissionChanged: notifying transmission for contact %s, activeContactId %s, displayName %s, isIncoming %s, transmissionType %s, isFirstActivityInSession %s, isCurrentSessionMute %s", fullContactId, fullActiveContactId, displayName, isIncoming, mediaType, isFirstActivityInSession, isCurrentSessionMute));

    EventBusManager.get(EventBusType.SIP).post(new ContactTransmissionChangedEvent(fullContactId, fullActiveContactId, displayName, isIncoming, mediaType, isCurrentSessionMute));
  }

  private boolean isContactMuted(String fullContactId) {
    Contact contact = null;
    if (!TextUtils.isEmpty(fullContactId)) contact = contactsManager.getContact(fullContactId.replace("_vid", ""));
    return contact != null && contact.isMutePtt();
  }

  /**
   * Ends audio first, then video, for the same emergency flag.
   */
  private void hangupContact(String contactId, boolean isEmergencyContact) {
    endCall(contactId, MediaType.Audio, isEmergencyContact);
    endCall(contactId, MediaType.Video, isEmergencyContact);
  }

  /**
   * Runs for contacts reported as changed. Each one is dropped from the selection, focus, reply
   * and speaker roles, and its calls are ended. The list is raw, so non-contact entries are
   * skipped.
   */
  private void updateContactsChanged(List list) {
    for (Object object : list) {
      if (!(object instanceof Contact)) continue;
      Contact contact = (Contact) object;
      if (TextUtils.equals(contact.getId(), this.selectedContactId)) {
        this.selectedContactId = null;
      }
      // Focus is cleared before the reply check below, so a contact that was both focus and reply
      // falls back to the default reply contact.
      if (TextUtils.equals(contact.getId(), this.focusModeContactId)) {
        this.focusModeContactId = null;
        notifyReplyContactChanged();
      }
      if (TextUtils.equals(contact.getId(), this.replyContactId)) {
        // check non default selection
        if (!TextUtils.isEmpty(focusModeContactId)) {
          setReplyContact(focusModeContactId);
        } else if (!TextUtils.isEmpty(settingsModel.getDefaultReplyContactId())) {
          setReplyContact(settingsModel.getDefaultReplyContactId());
        } else {
          setReplyContact(null);
        }
      }
      if (TextUtils.equals(contact.getId(), this.activeSpeakerId)) {
        setActiveSpeaker(null);
        this.activePriority = 0;
      }
      // check for ongoing calls
      endAllCallsFor(contact.getId());
    }
  }

  public String getEmergencyContactName() {
    // The contact list's current name is preferred; the name stored from the account is only a
    // fallback.
    if (emergencyContactId == null) return null;
    Contact emergencyContact = contactsManager.getContact(emergencyContactId);
    if (emergencyContact != null) return emergencyContact.getDisplayName();
    return emergencyContactName;
  }

  public boolean isEmergencyCallConnected() {
    CallHandler callHandler = getExistingCallHandler(emergencyContactId, MediaType.Audio, true);
    if (callHandler == null || callHandler.getCall() == null) return false;
    return callHandler.getCall().getCallState() == CallState.Connected;
  }

  public boolean hasActiveSpeaker() {
    return !TextUtils.isEmpty(activeSpeakerId);
  }

  public synchronized void markStarted() {
    if (started) return;
    started = true;
  }

  public boolean isEmergencyActive() {
    // A group emergency contact always counts as active because no call is dialed for it;
    // otherwise a connected emergency audio call is required.
    if (contactsManager.getContact(emergencyContactId) instanceof Group) {
      return true;
    }
    CallHandler callHandler = getExistingCallHandler(emergencyContactId, MediaType.Audio, true);
    if (callHandler != null) {
      return callHandler.getCall().getCallState() == CallState.Connected;
    }
    return false;
  }

  public boolean isInEmergency() {
    return inEmergency;
  }

  public boolean isPttActive() {
    return pttActive;
  }

  /**
   * Must run before any event reaches this object, since most handlers dereference the map. A
   * second call replaces the map with an empty one and reuses the thread already started.
   */
  void initCallHandlers() {
    // initialize call handlers
    callHandlers = new ConcurrentHashMap<String, CallHandler>();
    // register to events
    EventBusManager.registerTypes(this, EventBusType.GENERAL, EventBusType.SIP);
    // init external ptt thread handler
    if (pttThread.getState() == Thread.State.NEW) pttThread.start();
    callHandlerThreadHandler = new Handler(pttThread.getLooper());
  }

  public void muteContact(String fullContactId, boolean muted) {
    // mute contact
    muteActiveTransmissions(fullContactId, muted, true);
  }

  /**
   * Mutes or unmutes both media for a contact. During an emergency the emergency contact is never
   * muted. Muting with notify drops it as speaker, and muting also rejects as busy. Global mute
   * makes this a no-op after that step. An emergency handler can be unmuted but not muted.
   */
  public void muteActiveTransmissions(String contactId, boolean isMuted, Boolean notify) {
    Logger.debug(logger, String.format("muteActiveTransmissions %s %s", contactId, isMuted));

    if (isMuted && inEmergency) {
      if (TextUtils.equals(contactId, emergencyContactId)) {
        return;
      }
    }

    // check for notification
    if (notify && isMuted && TextUtils.equals(activeSpeakerId, contactId)) {
      setActiveSpeaker(null);
    }

    if (entireVoiceMuted) {
      Logger.debug(logger, "muteActiveTransmissions ignoring, entire voice is muted");
      return;
    }

    CallHandler videoCallHandler = getCallHandler(contactId, MediaType.Video);
    if (videoCallHandler != null) {
      if (!isMuted || !videoCallHandler.isEmergency()) {
        videoCallHandler.muteCall(isMuted);
        if (isMuted) {
          videoCallHandler.rejectBusy();
        }
      }
    }
    CallHandler audioCallHandler = getCallHandler(contactId, MediaType.Audio);
    if (audioCallHandler != null) {
      if (!isMuted || !audioCallHandler.isEmergency()) {
        audioCallHandler.muteCall(isMuted);
        if (isMuted) {
          audioCallHandler.rejectBusy();
        }
      }
    }
    // update active talking
    if (notify && !isMuted && TextUtils.isEmpty(activeSpeakerId)) {
      if (audioCallHandler != null || videoCallHandler != null) {
        setActiveSpeaker(contactId);
      }
    }
  }

  public boolean startOpenPtt(String contactId, MediaType mediaType, boolean preArrangedMixing) {
    return createSession(contactId, mediaType, true, preArrangedMixing);
  }

  /**
   * Closes PTT on every session without removing any. A snapshot is iterated, so handlers that
   * leave the map meanwhile are still closed. The close tone plays only when some call had PTT
   * Active or Pending and no error is pending.
   */
  public void resetSession() {
    lastResetTime = System.currentTimeMillis();
    externalPttActive = false;
    pttActive = false;
    setLockedContact(null);
    boolean pttWasActive = false;
    List<CallHandler> callHandlers = new ArrayList<CallHandler>(this.callHandlers.values());
    if (callHandlers.size() == 0) return;
    for (CallHandler callHandler : callHandlers) {
      if (callHandler.getCall() != null) {
        if (callHandler.getCall().getPttState() == PttState.Active || callHandler.getCall().getPttState() == PttState.Pending) {
          pttWasActive = true;
        }
      }
      callHandler.closePtt();
    }
    if (!pttErrorPending && pttWasActive) {
      pttSoundPlayer.playClose();
    }
  }

  /**
   * Returns whether every handler closed its PTT. With no handlers the result is true, and the
   * close tone still plays unless an error is pending.
   */
  public boolean releaseAllSessions() {
    pttActive = false;
    if (!TextUtils.isEmpty(lockedContactId)) {
      setLockedContact(null);
      externalPttActive = false;
    }
    boolean pttClosed = true;
    for (CallHandler callHandler : callHandlers.values()) {
      pttClosed &= callHandler.closePtt();
    }
    if (pttClosed && !pttErrorPending) {
      pttSoundPlayer.playClose();
    }
    return pttClosed;
  }

  public boolean closeContact(String contactId, CloseReason closeReason) {
    // Stopping the contact we transmit to also ends our PTT flag and any lock.
    if (TextUtils.equals(contactId, replyContactId)) {
      pttActive = false;
      if (!TextUtils.isEmpty(lockedContactId)) {
        setLockedContact(null);
        externalPttActive = false;
      }
    }
    List<CallHandler> cHandlers = findCallsByContact(contactId);
    // A contact with no session returns false, and no tone plays.
    if (cHandlers.size() == 0) return false;
    boolean pttClosed = true;
    for (CallHandler callHandler : cHandlers) {
      // Emergency marking is removed before closing, so handlers treat the close as a normal one.
      callHandler.clearEmergency();
      pttClosed &= callHandler.closePttWithReason(closeReason);
    }
    if (pttClosed && !pttErrorPending) {
      if (userProfile.getSettingsModel().isEnablePttSoundIndicationOnOut()) {
        pttSoundPlayer.playClose();
      }
    }
    return pttClosed;
  }

  /**
   * Muting rejects the contact's live sessions as busy, while unmuting leaves them alone. In both
   * cases the active transmission's muted flag is updated.
   */
  public void setContactMuted(String contactId, boolean isMuted) {
    CallHandler audioCallHandler = getCallHandler(contactId, MediaType.Audio);
    if (audioCallHandler != null) {
      // reject existing remote
      if (isMuted) audioCallHandler.rejectBusy();
    }
    CallHandler videoCallHandler = getCallHandler(contactId, MediaType.Video);
    if (videoCallHandler != null) {
      // reject existing remote
      if (isMuted) videoCallHandler.rejectBusy();
    }
    if (activeTransmissionManager.getActiveTransmission(contactId) != null) {
      activeTransmissionManager.getActiveTransmission(contactId).setIsCurrentTransmissionMuted(isMuted);
    }
  }

  /**
   * Stores the view, even null, then picks its use. While we transmit video to the reply contact,
   * the view goes to that call and the camera preview is disconnected. Otherwise the preview
   * starts if the camera is not already connected.
   */
  public boolean setLocalVideoSurface(TextureView localTextureView) {
    this.localTextureView = localTextureView;
    if (localTextureView == null) return false;

    boolean startCamera = true;
    ActiveTransmission trans = activeTransmissionManager.getActiveTransmission(replyContactId);
    if (pttActive && trans != null && trans.getOutgoingTransmissionType() == TransmissionType.Video) {
      CallHandler videoCallHandler = getCallHandler(replyContactId, MediaType.Video);
      if (videoCallHandler != null) {
        videoRenderer.disconnectCamera();
        sipRegistry.setLocalView(videoCallHandler.getCall().getCallId(), this.localTextureView);
        startCamera = false;
      }
    }

    // Start camera if not present.
    if (startCamera && !videoRenderer.isConnected()) {
      // Start local video
      videoRenderer.start(localTextureView, preferVideo);
    }
    return true;
  }

  public void setActiveSpeaker(String contactId) {
    this.activeSpeakerId = contactId;
  }

  public void setPttTag(String pttTag) {
    this.pttTag = pttTag;
  }

  public void setEmergency(boolean emergency) {
    // Repeating the current value does nothing, so presence updates can call this freely.
    if (emergency == inEmergency) return;
    inEmergency = emergency;
    if (emergency) {
      // Entering emergency closes any PTT and hangs up normal calls to the emergency contact, so
      // the emergency call starts fresh.
      resetSession();
      hangupContact(emergencyContactId, false);
      if (contactsManager.getContact(emergencyContactId) instanceof Group) {
        // Set directly because setSelectedContact returns early for a group while in emergency.
        selectedContactId = emergencyContactId;
        setReplyContact(selectedContactId);
      }
      initEmergencyCall();
    } else {
      // Leaving a group emergency clears the selection it forced; a focus contact becomes the
      // reply contact again before the emergency calls are dropped.
      if (contactsManager.getContact(emergencyContactId) instanceof Group) {
        selectedContactId = null;
        pendingReplyReset = false;
      }
      if (!TextUtils.isEmpty(focusModeContactId)) {
        setReplyContact(focusModeContactId);
      }
      resetEmergency();
    }
  }

  /**
   * Handles the external key. In order, it ignores presses during a one-to-one emergency, fails
   * without data, and blocks transmission during an off-hook cellular call. A release is handled
   * here and finished on pttThread. A press resolves its target from the selection, then the reply
   * contact, and posts the work to pttThread.
   */
  public void setExternalPtt(boolean pressed, boolean isPttLocked) {
    if (inEmergency) {
      if (contactsManager.getContact(emergencyContactId) instanceof User) {
        // do nothing in case we're in a private emergency call
        return;
      }
    }

    if (connectionManager != null) {
      if (!connectionManager.getConnected()) {
        // Without data a press reports Error and a release reports None.
        notifyPttState(null, null, pressed ? PttState.Error : PttState.None, false, false);
        return;
      }
    }

    // FOR ANDROID VERSION < 10 USE setting (ALLOW/FORBID), FOR 10 and HIGHER always FORBID
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !settingsModel.isPttDuringCellularCall()) && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
      pttSoundPlayer.playError();
      Toast.makeText(context, context.getString(R.string.transmitted_during_cellular), Toast.LENGTH_SHORT).show();
      return;
    }

    // Set for releases as well as presses; togglePtt corrects it afterwards when no PTT remains
    // active.
    externalPttActive = true;

    if (pressed) {
      String selectedContact = this.selectedContactId;
      if (selectedContact == null) selectedContact = replyContactId;
      if (TextUtils.isEmpty(selectedContact)) {
        pttSoundPlayer.playError();
        notifyPttState(null, null, PttState.Error, false, false);
        return;
      }
      String contactId = selectedContact.replace("_vid", "");

      Contact contact = contactsManager.getContact(contactId);
      if (isPttLocked) {
        // A locked press is ignored for a contact that does not allow PTT locking.
        if (contact != null && !contact.isEnabledPttLocking()) {
          return;
        }
      }

      if (contact != null) {
        // Muted contacts, read-only groups and contacts with satellite permission are ignored
        // without an error state.
        if (contact.isMutePtt() || contactsManager.isReadOnlyGroup(contact) || contactsManager.isSatellitePermission(contact.getPermission())) {
          Logger.debug(logger, "setExternalPttPressed, selected contactId " + this.selectedContactId + " is muted, aborting");
          return;
        }
      }

      boolean finalIsPttLocked = isPttLocked;
      callHandlerThreadHandler.post(() -> startCallWithLock(contactId, finalIsPttLocked));
    } else {
      // Listeners hear None at once, while the session reset waits its turn on pttThread behind
      // any press in progress.
      onPttReleased();
      notifyPttState(null, null, PttState.None, true, false);
      callHandlerThreadHandler.post(() -> releaseAndEndPtt());
    }
  }

  public boolean isExternalPttLatched() {
    // When the latch is set, this releases it through togglePtt and returns that result; otherwise
    // it returns false with no effect.
    if (externalPttActive) return togglePtt();
    return false;
  }

  public void setEntireVoiceMute(boolean isMuted, boolean isSilent) {
    // The silent flag is stored even when the mute state does not change, so it always reflects
    // the latest call.
    this.silentIncoming = isSilent;
    if (isMuted == this.entireVoiceMuted) {
      return;
    }
    this.entireVoiceMuted = isMuted;
    if (isMuted) {
      // Muting hangs up every non-emergency session; unmuting only clears the flag, and later
      // sessions are heard again.
      hangupAllCalls();
    }
  }

  /**
   * Keeps a pre-arranged group selection in step with the media: "g1" becomes "g1_vid" when video
   * is wanted, and the reverse when it is not. Other PTT is cleared only while the external latch
   * is off.
   */
  public void updatePreArrangedVideo(boolean wantVideo) {
    String contactId = selectedContactId;
    if (contactId == null) return;
    contactId = contactId.replace("_vid", "");
    Contact contact = contactsManager.getContact(contactId);
    if (contact instanceof PreArrangedGroup) {
      if (wantVideo) {
        if (!selectedContactId.contains("_vid")) {
          setSelectedContact(selectedContactId + "_vid", externalPttActive == false, 0);
        }
      } else {
        if (selectedContactId.contains("_vid")) {
          setSelectedContact(selectedContactId.replace("_vid", ""), externalPttActive == false, 0);
        }
      }
    }
  }

  @Subscribe(priority = 1)
  public void onEvent(IncomingCallEvent event) {
    Logger.debug(logger, "incomingCall");
    EventBusManager.get(EventBusType.SIP).cancelEventDelivery(event);
    synchronized (this) {
      String remoteId = "";

      // A duplicate whose call the SIP layer no longer knows is finished and forgotten, so the new
      // call is treated as a fresh one.
      CallHandler duplicatedCallHandler = findDuplicateCall(event.getCall());
      if (duplicatedCallHandler != null) {
        Call call = duplicatedCallHandler.getCall();
        if (call != null) {
          if (!sipRegistry.hasCall(call.getCallId())) {
            duplicatedCallHandler.finishCall();
            callHandlers.remove(duplicatedCallHandler.getCall().getCallId());
            duplicatedCallHandler = null;
          }
        }
      }

      boolean group = false;
      // A remote id equal to this fixed value marks a conference; the contact then comes from the
      // remote contact field and is handled as pre-arranged.
      if (TextUtils.equals(event.getCall().getRemoteID(), "mod_sofia")) {
        event.getCall().setConference(true);
        group = true;
      }
      String remoteContact;
      if (group) {
        remoteContact = event.getCall().getRemoteContact();
      } else {
        remoteContact = event.getCall().getRemoteID();
      }
      if (remoteContact != null) {
        remoteId = remoteContact.replace("_vid", "");
      }

      ContactType contactType = ContactType.none;
      Contact contact = contactsManager.getContact(remoteId);
      if (contact != null) {
        contactType = contact.getType();
        if (group) {
          contactType = ContactType.preArranged;
        }
      }
      // A handler is built even for calls that will be rejected, because the rejection goes
      // through it.
      CallHandler callHandler = createCallHandler(contactType, false, false, event.getCall());
      // make sure contact is trusted
      if (contact == null) {
        callHandler.rejectCall();
        EventBusManager.get(EventBusType.GENERAL).postAsync(new ErrorEvent("incoming call from unknown contact " + remoteId));
        return;
      }

      // check if we're in muted state
      if (this.entireVoiceMuted) {
        // Silent mode rejects with the silent reason code instead of 600. A PTT request is still
        // shown as busy.
        callHandler.rejectWithCode(this.silentIncoming ? CallStateReason.Silent.get() : 600);
        if (event.getCall().getHeaderExtensions().containsKey("X-Ptt-Request")) {
          String currentSpeakerDisplayName = contact.getDisplayName();
          notifyContactTransmissionChanged(remoteId, remoteId, currentSpeakerDisplayName, true, TransmissionType.BusyAudio, false, true);
        }
        return;
      }

      // check if pending reply was cancelled
      if (pendingReplyReset && !TextUtils.equals(selectedContactId, remoteId)) {
        callHandler.rejectCall();
        return;
      }

      if (inEmergency && emergencyContactId != null) {
        if (!TextUtils.equals(emergencyContactId, remoteId)) {
          callHandler.rejectCall();
          if (event.getCall().getHeaderExtensions().containsKey("X-Ptt-Request")) {
            String currentSpeakerDisplayName = contact.getDisplayName();
            notifyContactTransmissionChanged(remoteId, remoteId, currentSpeakerDisplayName, true, TransmissionType.BusyAudio, false, true);
          }
          return;
        }
      }

      boolean canReply = !TextUtils.isEmpty(focusModeContactId) && !TextUtils.equals(getFocusModeContactId(), remoteId) && TextUtils.isEmpty(getEffectiveReplyContactId()) ? false : true;
      if ((!canReply && (!event.getCall().isEmergency()))) {
        callHandler.rejectCall();
        if (event.getCall().getHeaderExtensions().containsKey("X-Ptt-Request")) {
          TransmissionType transmissionType = TransmissionType.BusyAudio;
          boolean duplicateVideo = event.getCall() != null && event.getCall().getMediaType() == MediaType.Video;
          if (duplicateVideo) {
            transmissionType = TransmissionType.BusyVideo;
          }
          String currentSpeakerDisplayName = contact.getDisplayName();
          notifyContactTransmissionChanged(remoteId, remoteId, currentSpeakerDisplayName, true, transmissionType, false, true);
        }
        return;
      }

      // When the reply contact's priority is at least the caller's, calls from groups are dropped
      // but one-to-one users still get through. Example: reply priority 5 and a group at 5 is
      // rejected.
      if (!TextUtils.isEmpty(getEffectiveReplyContactId()) && !TextUtils.equals(getEffectiveReplyContactId(), remoteId) && contactsManager.getContact(getEffectiveReplyContactId()).getPriority() >= callHandler.getPriority()) {
        if (contact instanceof Group) {
          // ignore non relevant activity.
          callHandler.rejectCall();
          return;
        }
      }
      // verify contact is not muted
      if (contact.isMutePtt() && (duplicatedCallHandler == null || !duplicatedCallHandler.isEmergency())) {
        callHandler.rejectCall();
        EventBusManager.get(EventBusType.GENERAL).postAsync(new ErrorEvent("incoming call from muted contact " + remoteId));
        if (event.getCall().getHeaderExtensions().containsKey("X-Ptt-Request")) {
          TransmissionType transmissionType = TransmissionType.BusyAudio;
          boolean duplicateVideo = event.getCall() != null && event.getCall().getMediaType() == MediaType.Video;
          if (duplicateVideo) {
            transmissionType = TransmissionType.BusyVideo;
          }
          String currentSpeakerDisplayName = contact.getDisplayName();
          notifyContactTransmissionChanged(remoteId, remoteId, currentSpeakerDisplayName, true, transmissionType, false, true);
        }
        return;
      }

      // single priority mode check
      if (settingsModel.getCallsMode() == CallsMode.SINGLE_CALL) {
        if (handleIncomingTransmission(callHandler)) {
          return;
        }
      }

      // add incoming call if doesnt exist
      if (duplicatedCallHandler == null) {
        Logger.debug(logger, "IncomingCallEvent: Regular Call, event.RemoteID = " + event.getCall().getRemoteID());
        Logger.debug(logger, "IncomingCallEvent: Regular Call, event.MediaType = " + event.getCall().getMediaType());
        callHandlers.put(event.getCall().getCallId(), callHandler);
        acceptSession(callHandler, event);
        // The first session in the map announces "in communication".
        if (callHandlers.size() == 1) {
          setCommunicating(true);
        }
      } else {
        // A duplicate that is already ending marks this invite as a late retry, so it is rejected.
        if (duplicatedCallHandler.getCall().getCallState() == CallState.Dropping || duplicatedCallHandler.getCall().getCallState() == CallState.Disconnected) {
          // its an old call queued ignore.
          callHandler.rejectCall();
          return;
        }
        // Both sides are inviting at once, so handleDuplicateCall picks the survivor.
        if (duplicatedCallHandler.getCall().getCallState() == CallState.Inviting) {
          // we need to take a decision we are still in the middle of inviting
          handleDuplicateCall(duplicatedCallHandler, contactType, event);
          return;
        }
        // Voip call is running we need to take actions
        if (duplicatedCallHandler.getCall().getMediaType() == MediaType.Audio && event.getCall().getMediaType() == MediaType.Video) {
          callHandlers.put(event.getCall().getCallId(), callHandler);
          callHandler.acceptIncomingCall(getRecordingType());

          boolean isPendingPtt = duplicatedCallHandler.getCall().getPttState() == PttState.Active || duplicatedCallHandler.getCall().getPttState() == PttState.Pending;
          // keep the audio call while its ptt is pending on a non conference, non emergency call
          boolean keepAudioCall = !group && !callHandler.isEmergency() && duplicatedCallHandler.getCall() != null && isPendingPtt;

          if (!keepAudioCall) {
            if (isPendingPtt) {
              notifyPttState(duplicatedCallHandler.getContactName(), duplicatedCallHandler.getCall(), PttState.Error, duplicatedCallHandler.getCall().getPttState() == PttState.Active, duplicatedCallHandler.isEmergency());
            }
            duplicatedCallHandler.dropCall();
          }
        } else {
          // The new call takes over the old one's duration, name and emergency marking; any PTT on
          // the old call is reported failed before it is dropped.
          event.getCall().setDuration(duplicatedCallHandler.getCall().getDuration());
          event.getCall().setRemoteDisplayName(duplicatedCallHandler.getCall().getRemoteDisplayName());
          if (inEmergency && TextUtils.equals(duplicatedCallHandler.getContactName(), emergencyContactId)) {
            callHandler.markEmergency();
            duplicatedCallHandler.clearEmergency();
          }
          callHandlers.put(callHandler.getCall().getCallId(), callHandler);
          callHandler.acceptIncomingCall(getRecordingType());
          if (duplicatedCallHandler.getCall() != null && (duplicatedCallHandler.getCall().getPttState() == PttState.Active || duplicatedCallHandler.getCall().getPttState() == PttState.Pending)) {
            notifyPttState(duplicatedCallHandler.getContactName(), duplicatedCallHandler.getCall(), PttState.Error, duplicatedCallHandler.getCall().getPttState() == PttState.Active, duplicatedCallHandler.isEmergency());
          }
          duplicatedCallHandler.dropCall();
        }
      }
    }
  }


  /**
   * Locking the contact we are transmitting to reports Locked for its audio call, and for its
   * video call only while video PTT is active. A null clears the lock without any event.
   */
  public void setLockedContact(String contactId) {
    this.lockedContactId = contactId;
    if (contactId != null) {
      if (pttActive && TextUtils.equals(replyContactId, contactId)) {
        CallHandler audioHandler = getCallHandler(contactId, MediaType.Audio);
        if (audioHandler != null) {
          notifyPttState(contactId, audioHandler.getCall(), PttState.Locked, false, false);
        }
        CallHandler videoHandler = getCallHandler(contactId, MediaType.Video);
        if (videoHandler != null && videoHandler.call.getPttState() == PttState.Active) {
          notifyPttState(contactId, videoHandler.getCall(), PttState.Locked, false, false);
        }
      }
    }
  }

  /**
   * Sets the selected contact for the next ptt and updates the reply contact.
   *
   * @param newContactId   contact to select
   * @param clearPrevious  close ptt on calls to other contacts
   * @param resetTimeoutMs time after which the selection is cleared, 0 to keep it
   */
  public void setSelectedContact(String newContactId, boolean clearPrevious, int resetTimeoutMs) {

    // Done before the emergency check, so other contacts' PTT closes even when the selection
    // itself is refused.
    if (clearPrevious) {
      cancelOtherCalls(newContactId);
    }

    if (inEmergency) {
      if (contactsManager.getContact(emergencyContactId) instanceof Group) {
        return;
      }
    }
    // reset previous reply if necessary
    mainHandler.removeCallbacks(resetPttTask);
    // set selected contact to allow initiation of new ptt
    selectedContactId = newContactId;
    // A timed selection blocks other incoming callers until it expires, and in the return reply
    // mode it also restarts the return timer.
    if (resetTimeoutMs > 0) {
      pendingReplyReset = true;
      mainHandler.postDelayed(resetPttTask, resetTimeoutMs);

      if (settingsModel != null && settingsModel.getReplyMode() == ReplyMode.RETURN_AFTER_7_SECONDS) {
        startReturnToDefaultTimer();
      }
    } else {
      pendingReplyReset = false;
    }
    // fast fix for single mode interruption when focus contact is apply
    if (!TextUtils.isEmpty(focusModeContactId) && !TextUtils.equals(focusModeContactId, newContactId) && (TextUtils.isEmpty(getEffectiveReplyContactId()) || !(contactsManager.getContact(newContactId) instanceof User))) {
      return;
    }
    // update reply contact
    setReplyContact(selectedContactId);
  }

  public void endDuplicateCall(CallHandler callHandler) {
    Logger.debug(logger, "handleDuplicateCall - End myCall (outgoing call)");
    callHandler.dropCall();
  }

  public void stopReturnTimer() {
    Logger.debug(logger, "stopSetRplyContactToDefaultGroupTimer");
    mainHandler.removeCallbacks(returnToDefaultTask);
  }

  /**
   * Flips the latch and drives setExternalPtt as a locked press or release. The press itself runs
   * later on pttThread, so pttActive may not reflect it yet. After a release, the flag is cleared
   * when no PTT is active right after the call.
   */
  public boolean togglePtt() {
    if (inEmergency) return false;
    // XOR flips the latch; a press here starts a locked PTT and a release ends it.
    externalPttActive ^= true;
    boolean pressed = externalPttActive;
    setExternalPtt(pressed, true);
    if (!pressed && !pttActive) {
      externalPttActive = false;
    }
    // True means the latch is now off. Example: off to on presses and returns false; on to off
    // releases and returns true.
    return !externalPttActive;
  }

  /**
   * Clears the contact roles and emergency flag, cancels every mainHandler task and stops the SIP
   * layer. The handler map, timers and PTT limit are left as they are.
   */
  public void resetAll() {
    pendingReplyReset = false;
    selectedContactId = null;
    replyContactId = null;
    setActiveSpeaker(null);
    activePriority = 0;
    focusModeContactId = null;
    replyModeEnabled = true;
    inEmergency = false;
    mainHandler.removeCallbacksAndMessages(null);
    sipRegistry.stop();
  }

  public void setFocusModeContact(String contactId) {
    // A null or empty id just clears focus; existing sessions and the reply contact are left
    // alone.
    focusModeContactId = contactId;
    if (TextUtils.isEmpty(focusModeContactId)) {
      return;
    }

    // Without an effective reply contact every other non-emergency session is rejected; with one,
    // calls to users survive through hangupOtherCalls.
    boolean endRegularCalls = TextUtils.isEmpty(getEffectiveReplyContactId());
    if (endRegularCalls) {
      hangupAllCallsExcept(focusModeContactId);
    } else {
      hangupOtherCalls(focusModeContactId);
    }

    // Focus becomes the reply contact only when nothing is selected and nobody is speaking.
    if (TextUtils.isEmpty(selectedContactId) && TextUtils.isEmpty(activeSpeakerId)) {
      setReplyContact(focusModeContactId);
    }

  }

  public void onXmppPresence(PresenceChange p) {
    // Emergency follows presence in both directions; setEmergency ignores a repeated value.
    if (p.oldPresence.isEmergency() && !p.newPresence.isEmergency() && inEmergency) {
      setEmergency(false);
    } else if (p.newPresence.isEmergency() && !inEmergency) {
      setEmergency(true);
    }
    // Do-not-disturb or away hangs up every non-emergency session.
    if (p.newPresence.isDND() || p.newPresence.isAway()) {
      hangupAllCalls();
    }
  }

  public String getFocusModeContactId() {
    return focusModeContactId;
  }

  /**
   * True only when the update ended an emergency; starting one still returns false.
   */
  public boolean onPresenceUpdate(UserPelbeRenPresenceUpdate event) {
    boolean handled = false;
    if (event.getOldPelbeRenPresence().isEmergency() && !event.getNewPelbeRenPresence().isEmergency() && inEmergency) {
      setEmergency(false);
      handled = true;
    } else if (event.getNewPelbeRenPresence().isEmergency() && !inEmergency) {
      setEmergency(true);
    }
    return handled;
  }

  public String getEffectiveReplyContactId() {
    // During an emergency with a known contact there is no reply contact; otherwise it is the
    // focus contact while reply mode is enabled.
    if (inEmergency && !TextUtils.isEmpty(emergencyContactId)) return null;
    if (replyModeEnabled) return focusModeContactId;
    return null;
  }

  @Subscribe(priority = 9)
  public void onEvent(CallStateEvent event) {
    if (event.getCall() != null) {
      if (event.getCall().getCallState() == CallState.Connected) {
        // Global mute is applied to any newly connected call, even one not in the map.
        if (entireVoiceMuted) {
          muteCellularCall(event.getCall().getCallId());
        }
      }
    }
    if (event.getCall() == null || TextUtils.isEmpty(event.getCall().getCallId())) return;
    CallHandler callHandler = callHandlers.get(event.getCall().getCallId());
    if (callHandler == null) return;

    if (callHandler.isEmergency()) {
      notifyEmergencyState(callHandler, event.getState());
    }

    // The event's call copy takes the handler's conference flag so later subscribers see it.
    event.getCall().setConference(callHandler.getCall().isConference());
    String contactId = callHandler.getContactName().replace("_vid", "");
    Call call = callHandler.getCall();
    // update call isConference flag although this is not best practice
    event.getCall().setConference(call.isConference());

    if (event.getState() == CallState.Connected) {
      // check if contact is muted
      if (isContactMuted(contactId)) {
        // Contacts muted in the list stay silent on reconnect.
        muteActiveTransmissions(contactId, true, true);
      }
      // enable RTCP timer
      startRtcpTimer();
      // attach the remote video surface once the video call is connected
      if (event.getCall().getMediaType() == MediaType.Video && remoteTextureView != null) {
        if (TextUtils.equals(callHandler.getContactName().replace("_vid", ""), remoteVideoContactId)) {
          Logger.debug(logger, "CallStateChangedEvent connected - calling setRemoteVideoSurface");
          setRemoteVideoSurface(call.getCallId(), remoteTextureView);
        }
      }
    } else if (event.getState() == CallState.NetworkError) {
      Logger.warn(logger, String.format("CallStateChangedEvent %s call NetworkError - ending the call", contactId));
      // A network error is turned into a drop, and the resulting Dropping event does the cleanup.
      callHandler.dropCall();
    } else if (event.getState() == CallState.Disconnected || event.getState() == CallState.Dropping) {
      // contains checks values, so this runs only while the handler is still registered.
      if (callHandlers.contains(callHandler)) {
        // The ended notice is skipped when the other media session of the same contact still has a
        // speaker.
        CallHandler otherCallHandler = getCallHandler(contactId, callHandler.getPttMediaType() == MediaType.Audio ? MediaType.Video : MediaType.Audio);
        if (otherCallHandler == null || TextUtils.isEmpty(otherCallHandler.getActiveSpeakerId())) {
          notifyContactTransmissionChanged(contactId, contactId, "", true, TransmissionType.None, false, false);
          onActiveSpeakerOff(contactId);
        }
        callHandlers.remove(event.getCall().getCallId());
      }
      // Removing the last session sends the delayed notice, closes PTT and stops the RTCP checks.
      if (callHandlers.isEmpty()) {
        setCommunicating(false);
        resetSession();
        stopRtcpTimer();
      }
      Logger.debug(logger, "CallStateChangedEvent disconnected");
      onGroupCallDisconnected(contactId);

      // Only the tracked emergency call is redialed, 3 s later, and only while the emergency
      // lasts.
      if (inEmergency && TextUtils.equals(emergencyCallId, callHandler.getCall().getCallId())) {
        scheduleEmergencyInit();
        Logger.info(logger, String.format("emergency call to %s will be initialize in 3000 milliseconds", emergencyContactId));
      }
    }
  }

  @Subscribe(priority = 9)
  public void onEvent(CallMediaStateEvent event) {
    Logger.debug(logger, "CallMediaStateChangedEvent: MediaType = " + event.getCall().getMediaType().name());
    CallHandler callHandler = callHandlers.get(event.getCall().getCallId());
    if (callHandler == null) return;
    event.getCall().setConference(callHandler.getCall().isConference());
    // The remote view is reattached when video starts on the shown contact's call.
    if (event.getMediaState() == MediaState.Video && remoteTextureView != null) {
      String contactId = event.getCall().getRemoteID();
      String contactIdTrimmed = contactId.replace("_vid", "");
      if (TextUtils.equals(contactIdTrimmed, remoteVideoContactId)) {
        setRemoteVideoSurface(event.getCall().getCallId(), remoteTextureView);
      }
    }
  }

  @Subscribe
  public void onEvent(PttEvent event) {
    // in case of locked, no need to press again to unlock
    if (this.lockedContactId != null) return;
    setExternalPtt(event.pressed, false);
  }

  @Subscribe(priority = 10)
  public void onEvent(PttStateEvent event) {
    if (event.state == PttState.Error) {
      // The error tone is skipped for an emergency call to the emergency contact.
      if (!event.emergency || !TextUtils.equals(event.contactId, emergencyContactId)) {
        pttSoundPlayer.playError();
      }
      pttErrorPending = true;
      pttActive = false;
      setLockedContact(null);
      clearPttLimit(event.contactId);
      reportEvent(EventCollectorType.PttFailure, getEventCollectorReason(event.reason), event.contactId);
    } else if (event.state == PttState.Busy) {
      pttSoundPlayer.playBusy();
      pttErrorPending = false;
      pttActive = false;
      setLockedContact(null);
      clearPttLimit(event.contactId);
      reportEvent(EventCollectorType.PttBusy, EventCollectorReason.DestinationBusy, event.contactId);
    } else if (event.state == PttState.Interrupted) {
      pttSoundPlayer.playInterrupted();
      pttErrorPending = false;
      pttActive = false;
      setLockedContact(null);
      clearPttLimit(event.contactId);
    } else if (event.state == PttState.Active) {
      // close last active speaker when new session from another contact
      if (settingsModel.getCallsMode() == CallsMode.SINGLE_CALL) {
        // In single-call mode a new outgoing PTT removes the previous speaker. A one-to-one
        // speaker is closed as interrupted, while a group speaker is only muted.
        if (this.activeSpeakerId != null && !TextUtils.equals(this.activeSpeakerId, event.contactId)) {

          if (!isContactMuted(this.activeSpeakerId)) {
            muteActiveTransmissions(event.contactId, false, true);
          }

          if (!TextUtils.isEmpty(this.activeSpeakerId)) {
            Contact c = contactsManager.getContact(this.activeSpeakerId.replace("_vid", ""));
            if (c != null) {
              if (!(c instanceof Group)) {
                closeContactWithReason(this.activeSpeakerId, CloseReason.Interrupted);
              } else {
                muteActiveTransmissions(this.activeSpeakerId, true, true);
              }
            }
          }
          setActiveSpeaker(null);
          this.activePriority = 0;
        }
      }
      if (event.state == PttState.Locked) {
        lockedContactId = event.contactId;
      }
      if (userProfile.getSettingsModel().isEnablePttSoundIndicationOnOut()) {
        pttSoundPlayer.playOpen();
      }
      pttErrorPending = false;
      // The group's maximum PTT time starts when the PTT actually goes active.
      startPttTimer(event.contactId);
    } else if (event.state != PttState.Locked) {
      clearPttLimit(event.contactId);
    }
    if (event.state == PttState.Busy || event.state == PttState.Error || event.state == PttState.None) {
      // An ended or failed PTT starts the return timer under the same idle conditions as a
      // release.
      if (replyContactId != null && selectedContactId == null && activeSpeakerId == null) {
        if (settingsModel.getReplyMode() == ReplyMode.RETURN_AFTER_7_SECONDS) {
          startReturnToDefaultTimer();
        }
      }
    }
  }

  @Subscribe(sticky = true)
  public void onEvent(AccountChangedEvent event) {
    settingsModel = event.getNewSettings();
    // start return to default group if enabled
    if (!event.getOldSettings().get7SecondsWindow() && event.getNewSettings().get7SecondsWindow()) {
      startReturnToDefaultTimer();
    }
    if (event.getOldSettings().isEnabledRtcpTimeOut() != event.getNewSettings().isEnabledRtcpTimeOut()) {
      // RTCP checks start only if a session exists; disabling stops them.
      if (event.getNewSettings().isEnabledRtcpTimeOut() && callHandlers.size() > 0) {
        startRtcpTimer();
      } else {
        stopRtcpTimer();
      }
    }
    scheduleReplyDefault();
    // When the default reply contact is removed and was in use, the reply contact is cleared
    // unless a focus contact takes over.
    if (!TextUtils.isEmpty(replyContactId) && TextUtils.equals(replyContactId, event.getOldSettings().getDefaultReplyContactId()) && TextUtils.isEmpty(event.getNewSettings().getDefaultReplyContactId())) {
      if (TextUtils.isEmpty(event.getNewSettings().getFocusModeContactId())) {
        setReplyContact(null);
      }
    }
  }

  @Subscribe(priority = 9)
  public void onEvent(AirplaneModeEvent e) {
    if (!e.enabled) return;
    // Guards against airplane events that arrive before initCallHandlers.
    if (callHandlers == null) return;
    hangupAllCalls();
  }

  @Subscribe
  public void onEvent(RestartingSipEvent e) {
    Logger.info(logger, "RestartingSipEvent received");
    hangupAllCalls();
    // Any session that survives the restart is no longer announced as communicating.
    setCommunicating(false);
  }

  @Subscribe
  public void onEvent(CallTransmissionEvent event) {
    String activeContactId = event.getActiveContactId();
    String cleanId = SipUriUtils.stripUri(activeContactId, true, true);

    Contact selfUserContact = contactsManager.getSelfUser();
    // Our own voice reported back by a conference is ignored.
    if (selfUserContact != null && TextUtils.equals(selfUserContact.getId(), cleanId)) {
      return;
    }
    // The contact comes from the call, not the speaker id, so member speech in a group counts
    // under the group.
    activeContactId = event.getCall().isConference() ? event.getCall().getRemoteContact() : event.getCall().getRemoteID();
    // remove video suffix to avoid duplicate video and audio sessions
    activeContactId = activeContactId.replace("_vid", "");

    if (event.isIncoming()) {
      // mute incoming sessions when entire voice is muted
      if (entireVoiceMuted) {
        muteContact(activeContactId, true);
      }

      // incoming transmission
      if (event.getTransmissionType() != TransmissionType.None) {
        // Incoming speech switches audio into communication mode, taking our own PTT into account.
        pttSoundPlayer.setCommunicationMode(true, pttActive);
        onActiveSpeakerOn(activeContactId, event.getCall(), event.getActiveContactId(), event.getActiveDisplayName(), event.getPriority(), true, event.getTransmissionType(), event.isFirstActivity(), event.isSessionMute());
      }
      // incoming transmission end
      else {
        onActiveSpeakerOff(activeContactId);
        notifyContactTransmissionChanged(activeContactId, event.getActiveContactId(), event.getActiveDisplayName(), true, event.getTransmissionType(), false, event.isSessionMute());
      }
    } else {
      // release local video after PTT ended
      if (event.getCall() != null) {
        // When our video transmission starts, the camera preview gives the view to the call.
        if (event.getTransmissionType() == TransmissionType.Video) {
          videoRenderer.disconnectCamera();
          sipRegistry.setLocalView(event.getCall().getCallId(), localTextureView);
        } else if (event.getTransmissionType() == TransmissionType.None) {
          // When a video PTT ends, the video call is released and the preview is restarted with
          // the stored view.
          if (event.getMediaType() == MediaType.Video) {
            sipRegistry.releaseCall(event.getCall().getCallId());
          }
          setLocalVideoSurface(localTextureView);
        }
      }

      // outgoing transmission
      notifyContactTransmissionChanged(activeContactId, event.getActiveContactId(), event.getActiveDisplayName(), false, event.getTransmissionType(), false, event.isSessionMute());
    }
  }

  @Subscribe(sticky = true)
  public void onEvent(RegisterStateEvent event) {
    // Sticky, so the latest registration state arrives on registration. Termination ends the
    // current speaker and the emergency calls and reports the emergency call as disconnected.
    if (event.state == RegisterState.Terminated) {
      // notify transmission ended
      if (!TextUtils.isEmpty(activeSpeakerId)) {
        onActiveSpeakerOff(activeSpeakerId);
      }
      // end emergency contact calls
      if (inEmergency && !TextUtils.isEmpty(emergencyContactId)) {
        hangupContact(emergencyContactId, true);
        String emergencyDisplayName = getEmergencyContactName();
        EventBusManager.get(EventBusType.SIP).post(new EmergencyCallStateEvent(emergencyContactId, emergencyDisplayName, false));
      }
    }
    // notify listeners
    notifyReplyContactChanged();

    // When registration comes back during an emergency, a redial is queued at once.
    if (sipRegistry.getRegisterState() == RegisterState.Registered && inEmergency) {
      scheduleEmergencyRetry(0);
    }
  }

  @Subscribe
  public void onEvent(IdSet event) {
    if (TextUtils.isEmpty(replyContactId)) return;
    for (String id : event.ids) {
      // Exact id match; the first match refreshes the reply contact and stops the loop.
      if (TextUtils.isEmpty(id) || !TextUtils.equals(replyContactId, id)) continue;
      // update reply session contact if contact data changed
      notifyReplyContactChanged();
      break;
    }
  }

  @Subscribe
  public void onEvent(ContactRoster event) {
    // With no selection and no reply contact there is nothing to update.
    if (TextUtils.isEmpty(selectedContactId) && TextUtils.isEmpty(replyContactId)) return;
    updateContactsChanged(event.groups);
    updateContactsChanged(event.users);
  }

  @Subscribe
  public void onEvent(ContactBatch event) {
    // Only the first batch applies the focus contact from settings; later batches just refresh the
    // reply contact.
    if (!focusModeApplied) {
      focusModeApplied = true;
      if (settingsModel != null) {
        if (!TextUtils.isEmpty(settingsModel.getFocusModeContactId())) {
          setFocusModeContact(settingsModel.getFocusModeContactId());
        } else {
          scheduleReplyDefault();
        }
      }
    }
    // update reply contact if present
    notifyReplyContactChanged();
  }

  @Subscribe
  public void onEvent(AccountHolder account) {
    String newId = null;
    String oldId = emergencyContactId;
    // The emergency contact is taken from the account, or cleared when the account has none.
    if (account.getAccount() != null && account.getAccount().getEmergencyContact() != null && !TextUtils.isEmpty(account.getAccount().getEmergencyContact().getId())) {
      newId = account.getAccount().getEmergencyContact().getId();
      this.emergencyContactId = newId;
      this.emergencyContactName = account.getAccount().getEmergencyContact().getDisplayName();
    } else {
      this.emergencyContactId = null;
      this.emergencyContactName = null;
    }
    // update emergency contact in case of ongoing session
    if (inEmergency && !TextUtils.equals(oldId, newId)) {
      if (!TextUtils.isEmpty(oldId)) {
        hangupContact(oldId, true);
      }
      if (!TextUtils.isEmpty(newId)) {
        initEmergencyCall();
      }
    }
  }

  @Subscribe
  public void onEvent(FlagHolder screenState) {
    if (screenState == null)
      return;

    // check if screen is turned off
    screenOff = !screenState.getFlag();
  }

  /**
   * Runs on the Timer's own thread every 2 s. A connected call whose last activity is older than
   * the RTCP timeout is ended. Example: timeout 10000 ms and last activity 12 s ago ends the call.
   * Calls with no recorded activity are skipped.
   */
  class RtcpTimeoutTask extends TimerTask {

    @Override
    public synchronized void run() {
      for (CallHandler callHandler : callHandlers.values()) {
        if (callHandler.getCall().getCallState() != CallState.Connected) {
          continue;
        }
        // get last call activity
        Date lastActivity = callHandler.getLastActivity();
        if (lastActivity == null) {
          continue;
        }
        // validate activity within normal range
        long currentTime = new Date().getTime();
        if (currentTime - lastActivity.getTime() > settingsModel.getRtcpTimeOut()) {
          Logger.info(logger, String.format("CallsRtcpTimer - timeout for call %s with contact %s", callHandler.getCall().getCallId(), callHandler.getContactName()));
          endCall(callHandler.getContactName(), callHandler.getPttMediaType(), callHandler.isEmergency());
        }
      }
    }
  }
}
