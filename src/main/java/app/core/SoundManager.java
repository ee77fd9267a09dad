/*
 * Plays push-to-talk cue sounds, picks the audio output route (speaker, wired headset, earpiece or
 * Bluetooth SCO), sets the AudioManager mode and holds or drops audio focus. Cue requests go into
 * a shared queue that an AsyncTask drains. If Bluetooth is the route and SCO is not yet on, the
 * queue waits until scoStateReceiver sees SCO connect. Focus drives SCO: gaining focus starts it,
 * and losing focus schedules a delayed stop on a private HandlerThread. The package fields must be
 * filled before initialize(), and initialize() must run before any other call, since it creates
 * the handler, the queue and the focus request.
 */
package app.core;

import static android.media.AudioManager.MODE_IN_CALL;
import static android.media.AudioManager.MODE_IN_COMMUNICATION;
import static android.media.AudioManager.MODE_NORMAL;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.Pair;

import app.bluetooth.BluetoothManager;
import audioevents.AudioSourceChangedEvent;
import app.util.EventBusManager;
import com.pelberen.sdk.R;
import com.pelberen.sdk.common.logging.Logger;
import com.pelberen.sdk.http.RetrofitManager;
import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.services.timeFrameService.TimeFrameService;

import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.LoggerFactory;

public class SoundManager  {
    public SoundManager() {
    }

    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger("SoundManager");

    /**
     * When true, each vibrate() also calls vibrateAgain for a second pulse.
     */
    private boolean vibrateOnPtt = false;
    /**
     * When on, setAudioMode turns any MODE_IN_COMMUNICATION request into MODE_NORMAL.
     */
    private boolean soundBoost = false;
    /**
     * Current output route. It starts as SPEAKER and is reassigned only inside the
     * setAudioSourceTo* methods.
     */
    private AudioSource audioSource = AudioSource.SPEAKER;

    private MediaPlayer chatPlayer;
    private MediaPlayer errorPttPlayer;
    private MediaPlayer pttInPlayer;
    private MediaPlayer closePttPlayer;
    private MediaPlayer openPttPlayer;
    private MediaPlayer busyPttPlayer;

    private MediaPlayer interruptedPlayer;
    private MediaPlayer pendingPttPlayer;

    private ChatMessage chatMessage;
    /**
     * Set by requestAudioFocus, releaseAudioFocus and onAudioFocusChanged. While true,
     * requestAudioFocus does not ask the system again.
     */
    private boolean hasAudioFocus;

    /**
     * Package-visible so a subclass can fill them before initialize(), which reads all of them
     * except retrofitManager.
     */
    Context context;
    AudioManager audioManager;
    Vibrator vibrator;
    RetrofitManager retrofitManager;
    BluetoothManager bluetoothManager;
    SettingsStore settingsProvider;

    /**
     * Built only on API 26 and later, where it is used for both request and abandon; older
     * releases use focusChangeListener directly.
     */
    private AudioFocusRequest focusRequest = null;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    /**
     * Started in initialize(); its looper runs the SCO retry and the delayed SCO stop. A
     * HandlerThread can be started only once, so initialize() must not run twice.
     */
    private HandlerThread handlerThread = new HandlerThread("SdkSoundManager-Thread");
    private Handler handler;
    /**
     * Pairs of player and raw resource id. enqueueSound drops any earlier entry with the same id
     * before adding.
     */
    private ConcurrentLinkedQueue<Pair<MediaPlayer, Integer>> pendingSounds;
    /**
     * Reset to 0 by startBluetoothSco and raised after each failed SCO broadcast; retries stop
     * once it reaches 5.
     */
    private int scoRetryCount = 0;
    /**
     * True from startBluetoothSco until stopBluetoothSco runs or retries run out. The receiver
     * ignores broadcasts while it is false, and startBluetoothSco will not begin a second attempt
     * while it is true.
     */
    private boolean isOpeningSco = false;
    private boolean isScoConnecting = false;

    // Same instance for posting and removing, so a scheduled stop can be cancelled
    private final Runnable stopScoRunnable = this::stopBluetoothSco;

    public boolean getSoundBoost() {
        return soundBoost;
    }

    public void vibrateLong() {
        vibrate(900);
    }

    /**
     * All the play methods share one path. If the ringer is not normal, only a 60 ms vibration is
     * given. Otherwise the cue is queued and the queue starts at once, unless Bluetooth is the
     * route with SCO off; in that case scoStateReceiver plays the queue when SCO connects.
     */
    public void playBusy() {
        if (!isRingerNormal()) {
            vibrate(60);
            return;
        }

        if (busyPttPlayer == null) {
            busyPttPlayer = new MediaPlayer();
        }

        enqueueSound(busyPttPlayer, R.raw.ptt_busy_new);

        if (!isBluetoothScoMissing()) {
            playQueuedSounds();
        }
    }

    public void playClose() {
        if (!isRingerNormal()) {
            vibrate(60);
            return;
        }

        if (closePttPlayer == null) {
            closePttPlayer = new MediaPlayer();
        }

        enqueueSound(closePttPlayer, R.raw.close_ptt);

        if (!isBluetoothScoMissing()) {
            playQueuedSounds();
        }
    }

    public void playError() {
        if (!isRingerNormal()) {
            vibrate(60);
            return;
        }

        if (errorPttPlayer == null) {
            errorPttPlayer = new MediaPlayer();
        }

        enqueueSound(errorPttPlayer, R.raw.error_ptt);

        if (!isBluetoothScoMissing()) {
            playQueuedSounds();
        }
    }

    /**
     * Unlike the other cues, the incoming tone skips the ringer check, so it is queued even in
     * silent or vibrate mode.
     */
    public void playPttIn() {
        if (pttInPlayer == null) {
            pttInPlayer = new MediaPlayer();
        }

        enqueueSound(pttInPlayer, R.raw.ptt_in);

        if (!isBluetoothScoMissing()) {
            playQueuedSounds();
        }
    }

    public void playInterrupted() {
        if (!isRingerNormal()) {
            vibrate(60);
            return;
        }

        if (interruptedPlayer == null) {
            interruptedPlayer = new MediaPlayer();
        }

        enqueueSound(interruptedPlayer, R.raw.interrupted);

        if (!isBluetoothScoMissing()) {
            playQueuedSounds();
        }
    }

    public void playOpen() {
        if (!isRingerNormal()) {
            vibrate(60);
            return;
        }

        if (openPttPlayer == null) {
            openPttPlayer = new MediaPlayer();
        }

        enqueueSound(openPttPlayer, R.raw.open_ptt);

        if (!isBluetoothScoMissing()) {
            playQueuedSounds();
        }
    }

    /**
     * initPlayers does not create this player, so the first call creates it here. It is prepared
     * only when the queue plays it.
     */
    public void playPending() {
        if (!isRingerNormal()) {
            vibrate(60);
            return;
        }

        if (pendingPttPlayer == null) {
            pendingPttPlayer = new MediaPlayer();
        }

        enqueueSound(pendingPttPlayer, R.raw.pending_ptt);
        if (!isBluetoothScoMissing()) {
            playQueuedSounds();
        }
    }

    /**
     * The flag is cleared whatever the system answers. With a Bluetooth route, SCO is dropped at
     * once unless the keep-connected setting is on. A focus loss reported by the listener instead
     * waits 5 s through scheduleStopBluetoothSco.
     */
    public void releaseAudioFocus() {
        hasAudioFocus = false;
        if (Build.VERSION.SDK_INT < 26) {
            audioManager.abandonAudioFocus(focusChangeListener);
        } else {
            audioManager.abandonAudioFocusRequest(focusRequest);
        }

        if (audioSource == AudioSource.BLUETOOTH && !settingsProvider.getSettingsModel().isKeepBluetoothConnectedAfterIdlePeriod()) {
            stopBluetoothSco();
        }
    }

    /**
     * Returns early while focus is held, so repeated calls do not stack system requests. Once
     * focus is held with a Bluetooth route, SCO is started so cues can reach the headset.
     */
    public void requestAudioFocus() {
        Logger.info(LOG, "requestAudioFocus");
        if (hasAudioFocus) {
            return;
        }

        // 6 is the Bluetooth SCO stream
        int streamType = getAudioSource() == AudioSource.BLUETOOTH ? 6 : AudioManager.STREAM_MUSIC;

        // The stream type is used only below API 26. From 26 on, the prebuilt focusRequest carries
        // its own attributes and AUDIOFOCUS_GAIN_TRANSIENT.
        int focusStatus;
        if (Build.VERSION.SDK_INT < 26)
            focusStatus = audioManager.requestAudioFocus(focusChangeListener, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        else {
            focusStatus = audioManager.requestAudioFocus(focusRequest);
        }

        // A delayed result matches neither branch and leaves the flag as it was, which is false
        // here because of the early return.
        if (focusStatus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = true;
        } else if (focusStatus == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            hasAudioFocus = false;
        }

        if (hasAudioFocus && audioSource == AudioSource.BLUETOOTH) {
            startBluetoothSco();
        }
    }

    /**
     * Picks the mode for talking (true) or idle (false). Nothing changes when
     * BluetoothManager.debugMode is set, unless ignoreBluetoothAudio is true. Communication mode
     * is also never entered while the system reports MODE_IN_CALL.
     */
    public void setCommunicationMode(boolean isCommunicationMode, boolean ignoreBluetoothAudio) {
        if (audioManager == null) {
            Logger.error(LOG, "setAudioManagerCommunicationMode(): audioManager is null");
            return;
        }

        Logger.info(LOG, "setAudioManagerCommunicationMode(): isCommunicationMode " + isCommunicationMode);
        if (!ignoreBluetoothAudio && BluetoothManager.debugMode) {
            Logger.info(LOG, "setAudioManagerCommunicationMode(): A2DP stream is active, doing nothing");
            return;
        }

        if (isCommunicationMode && isCellularCallActive())
        {
            Logger.info(LOG, "setAudioManagerCommunicationMode(%s): cellular call is active, doing nothing");
            return;
        }

        if (isCommunicationMode) {
            // CAT S41 devices on Android O or later and sound boost both get MODE_NORMAL;
            // Bluetooth and every other case get MODE_IN_COMMUNICATION.
            if (Build.DEVICE.equalsIgnoreCase("CatS41") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.info(LOG, "setAudioManagerCommunicationMode(): in communication, this is CAT S41, setting MODE_NORMAL");
                setAudioMode(AudioManager.MODE_NORMAL);
            } else if (getSoundBoost()) {
                Logger.info(LOG, "setAudioManagerCommunicationMode(): sound boost is on, setting MODE_NORMAL");
                setAudioMode(AudioManager.MODE_NORMAL);
            } else if (getAudioSource() == AudioSource.BLUETOOTH) {
                Logger.info(LOG, "setAudioManagerCommunicationMode(): audio source is bluetooth, setting MODE_IN_COMMUNICATION");
                setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                Logger.info(LOG, "setAudioManagerCommunicationMode(): in communication, setting MODE_IN_COMMUNICATION");
                setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } else {
            // The mode is left unchanged while the chat player is playing and either a Bluetooth
            // headset is connected but not the route, or a wired headset is plugged in with the
            // speaker as the route.
            if (chatPlayer != null && chatPlayer.isPlaying() && ((bluetoothManager.isHeadsetConnected() && getAudioSource() != AudioSource.BLUETOOTH) || (isWiredHeadsetOn() && audioSource == AudioSource.SPEAKER))) {
                Logger.info(LOG, "setAudioManagerCommunicationMode(): chat player work, No change is made");
            } else {
                Logger.info(LOG, "setAudioManagerCommunicationMode(): not in communication, setting MODE_NORMAL");
                setAudioMode(AudioManager.MODE_NORMAL);
            }
        }
    }

    /**
     * A null audioManager makes this a no-op. The switch only logs, apart from the sound-boost
     * rewrite.
     */
    public void setAudioMode(int mode) {
        if (audioManager == null) {
            return;
        }

        switch (mode) {
            case MODE_IN_COMMUNICATION:
                Logger.debug(LOG, "setAudioMode MODE_IN_COMMUNICATION");


                // With boost on, setAudioMode(MODE_IN_COMMUNICATION) ends up calling
                // setMode(MODE_NORMAL).
                if (soundBoost) {
                    Logger.debug(LOG, "sound boost is on, MODE_NORMAL will be set instead");
                    mode = MODE_NORMAL;
                }
                break;
            case MODE_NORMAL:
                Logger.debug(LOG, "setAudioMode MODE_NORMAL");
                break;

            case MODE_IN_CALL:
                Logger.debug(LOG, "setAudioMode MODE_IN_CALL");
                break;

            default:
                Logger.debug(LOG, "setAudioMode " + mode);
                break;
        }

        // Skips setMode when the system already reports the target mode.
        if (mode == audioManager.getMode()) {
            return;
        }
        audioManager.setMode(mode);
    }

    public void setAudioSource(AudioSource source) {
        applyAudioSource(source, true);
    }

    /**
     * A null source is ignored. When saveSource is true, the route is stored through
     * TimeFrameService before switching.
     */
    public void applyAudioSource(AudioSource source, boolean saveSource) {
        if (source == null) {
            return;
        }

        if (saveSource) {
            TimeFrameService.Companion.saveLastAudioSource(source, context);
        }

        // The local copy keeps the earlier focus state because releaseAudioFocus clears the field.
        // It decides both the mode updates below and whether focus is requested again.
        boolean hasAudioFocus = this.hasAudioFocus;
        if (hasAudioFocus) {
            releaseAudioFocus();
        }

        // By this point the field is false, so setAudioSourceToSpeaker's own focus branch is not
        // taken and the SPEAKER case sets the mode here instead. Bluetooth always gets MODE_NORMAL
        // from its own setter.
        switch (source) {
            case SPEAKER:
                setAudioSourceToSpeaker();
                if (hasAudioFocus) {
                    setAudioMode(MODE_IN_COMMUNICATION);
                }
                break;
            case HEADPHONES:
                setAudioSourceToHeadset(hasAudioFocus);
                break;
            case BLUETOOTH:
                setAudioSourceToBluetooth();
                break;
            case EARPIECE:
                setAudioSourceToEarpiece(hasAudioFocus);
                break;
        }

        // Requesting focus again with a Bluetooth route also starts SCO inside requestAudioFocus.
        if (hasAudioFocus) {
            requestAudioFocus();
        }

        // After the switch, chat playback with a Bluetooth headset connected but not chosen forces
        // communication mode.
        boolean isChatPlayerPlaying = chatPlayer != null && chatMessage != null && chatMessage.isPlaying;
        if (isChatPlayerPlaying && bluetoothManager.isHeadsetConnected() && getAudioSource() != AudioSource.BLUETOOTH) {
            setAudioMode(MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Preference order is Bluetooth headset, then wired headset, then earpiece; the speaker is
     * never picked here.
     */
    public void switchToDefaultSource(boolean saveSource) {
        AudioSource audioSource = AudioSource.EARPIECE;
        if (bluetoothManager.isHeadsetConnected()) {
            audioSource = AudioSource.BLUETOOTH;
        } else if (isWiredHeadsetOn()) {
            audioSource = AudioSource.HEADPHONES;
        }

        applyAudioSource(audioSource, saveSource);
    }

    public void setSoundBoost(boolean soundBoost) {
        this.soundBoost = soundBoost;
    }

    /**
     * Returns at once when SCO is not needed, meaning the route is not Bluetooth or SCO is already
     * on.
     */
    public void startBluetoothSco() {
        Logger.info(LOG, "startBluetoothSco");

        if (!isBluetoothScoMissing()) {
            Logger.info(LOG, "no need to start bluetooth sco");
            return;
        }

        // Cancelling a pending delayed stop first means regaining focus within the 5 s window
        // keeps the link alive, even when an attempt is already open.
        handler.removeCallbacks(stopScoRunnable);

        if (isOpeningSco)  {
            Logger.info(LOG, "startBluetoothSco isOpeningSco == true. return");
            return;
        }

        // Unregistering first keeps the receiver from being registered twice. The exception thrown
        // when it was not registered is ignored.
        try {
            context.unregisterReceiver(scoStateReceiver);
        } catch (Exception ignored) {
        }

        context.registerReceiver(scoStateReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));

        // The flag and the retry counter are set before starting, so the receiver treats the
        // broadcasts that follow as part of this attempt.
        isOpeningSco = true;
        scoRetryCount = 0;
        audioManager.stopBluetoothSco();
        audioManager.startBluetoothSco();
    }

    /**
     * isOpeningSco is cleared even when SCO is already off, so later broadcasts are ignored and a
     * new start is allowed. The AudioManager is touched only when SCO reports on.
     */
    public void stopBluetoothSco() {
        boolean current = audioManager.isBluetoothScoOn();
        Logger.info(LOG, "stopBluetoothSco() current audioManager.bluetoothSco is " + current);

        isOpeningSco = false;

        if (current) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    /**
     * Silent mode suppresses vibration; vibrate ringer mode still lets it through.
     */
    public void vibrate(long duration) {
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }

        vibrator.vibrate(duration);

        if (vibrateOnPtt) {
            vibrateAgain(duration);
        }
    }

    /**
     * The base version repeats at once; the Android subclass posts the repeat with a delay.
     */
    protected void vibrateAgain(final long duration) {
        if (vibrateOnPtt) {
            vibrate(duration);
        }
    }

    /**
     * Music is adjusted while music is playing. Otherwise the voice-call stream is used in call or
     * communication mode, the ring stream in ringtone mode, and music in any other mode.
     * FLAG_SHOW_UI shows the system volume panel.
     */
    public void adjustMediaVolume(boolean isVolumeUp) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean isMusicActive = audioManager.isMusicActive();

        int stream = AudioManager.STREAM_MUSIC;
        if (!isMusicActive) {
            if (audioManager.getMode() == AudioManager.MODE_IN_CALL || audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                stream = AudioManager.STREAM_VOICE_CALL;
            } else if (audioManager.getMode() == AudioManager.MODE_RINGTONE) {
                stream = AudioManager.STREAM_RING;

            } else {
                stream = AudioManager.STREAM_MUSIC;
            }
        }

        int direction = isVolumeUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;

        audioManager.adjustStreamVolume(stream, direction, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Players are prepared first, which needs context, settingsProvider and audioManager. The
     * focus listener is made before anything can request focus. Handler and queue follow, and SCO
     * left on from before is switched off.
     */
    protected void initialize() {
        initPlayers();
        initAudioFocus();

        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        pendingSounds = new ConcurrentLinkedQueue<>();

        resetScoOnStart();
    }

    /**
     * Turns the speakerphone off, then moves to the default route and saves that choice.
     */
    public void onCellularStart() {
        Logger.info(LOG, String.format("changeAudioSourceOnCellularStart"));

        audioManager.setSpeakerphoneOn(false);
        switchToDefaultSource(true);
    }

    /**
     * AUDIOFOCUS_LOSS clears the flag, and any code not listed also leaves it false. With a
     * Bluetooth route, a permanent loss then schedules the SCO stop 5 s later, while a transient
     * loss keeps SCO running.
     */
    private void onAudioFocusChanged(int focusChange) {
        boolean hasAudioFocus = false;

        // Transient losses keep the focus flag set
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                hasAudioFocus = false;
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                hasAudioFocus = true;
                break;
        }

        this.hasAudioFocus = hasAudioFocus;

        Logger.info(LOG, "focusState:" + focusChange);

        if (audioSource == AudioSource.BLUETOOTH) {
            if (this.hasAudioFocus) {
                startBluetoothSco();
            } else {
                scheduleStopBluetoothSco();
            }
        }
    }

    /**
     * Returns the stored level for the current route; any route not listed uses the speaker level.
     */
    public int getLevelForSource() {
        switch (getAudioSource()) {
            case HEADPHONES:
                return settingsProvider.getSettingsModel().getHeadphonesLevel();
            case BLUETOOTH:
                return settingsProvider.getSettingsModel().getBluetoothLevel();
            case EARPIECE:
                return settingsProvider.getSettingsModel().getEarpieceLevel();
            case SPEAKER:
            default:
                return settingsProvider.getSettingsModel().getSpeakerLevel();
        }
    }

    public AudioSource getAudioSource() {
        return audioSource;
    }

    public boolean isWiredHeadsetOn() {
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Gives the maximum that pairs with getLevelForSource in computeMediaVolume: the SCO stream
     * for Bluetooth and the voice-call stream for every other route.
     */
    public int getMaxVolume() {
        switch (getAudioSource()) {
            case BLUETOOTH:
                // 6 is the Bluetooth SCO stream
                return audioManager.getStreamMaxVolume(6);
            case HEADPHONES:
            case EARPIECE:
            case SPEAKER:
            default:
                return audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        }
    }

    /**
     * Treats system MODE_IN_CALL as a cellular call; a null audioManager counts as no call.
     */
    public boolean isCellularCallActive() {
        if (audioManager == null) {
            return false;
        }

        return audioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * Acts only while isOpeningSco is true, and first cancels any queued retry so at most one is
     * pending. CONNECTED turns SCO routing on and drains the queued cues. CONNECTING just waits.
     * Any other state, including -1 when the extra is missing, counts as a failure.
     */
    BroadcastReceiver scoStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            boolean bluetoothScoOn = audioManager.isBluetoothScoOn();
            Logger.debug(LOG, String.format("scoReceiver state=%s, bluetoothScoOn=%s", state, bluetoothScoOn));

            if (!isOpeningSco) {
                Logger.debug(LOG, "scoReceiver not trying to open sco, ignoring");
                isScoConnecting = false;
                return;
            }

            handler.removeCallbacks(retryScoRunnable);

            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) { /* sco connected */
                Logger.info(LOG,"scoReceiver success!");
                isScoConnecting = false;
                audioManager.setBluetoothScoOn(true);
                playQueuedSounds();
            } else if (AudioManager.SCO_AUDIO_STATE_CONNECTING == state) { /* sco connecting */
                Logger.error(LOG,"scoReceiver sco is connecting");
                isScoConnecting = true;
            } else { /* connection failed */
                // With the adapter off, it stops without a retry and leaves the counter unchanged.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    isScoConnecting = false;
                    return;
                }

                // Retries run 1 s apart. Failures one to five find the count at 0 to 4 and post a
                // retry. The sixth finds 5, gives up and clears isOpeningSco, so one attempt gets
                // at most five retries.
                if (scoRetryCount < 5) {
                    Logger.error(LOG, String.format(Locale.getDefault(), "scoReceiver failed (%d), tying again", scoRetryCount));
                    handler.postDelayed(retryScoRunnable, 1000);
                    isScoConnecting = true;
                } else {
                    isScoConnecting = false;
                    isOpeningSco = false;
                    Logger.error(LOG, String.format(Locale.getDefault(), "scoReceiver failed (%d), giving up", scoRetryCount));
                }

                scoRetryCount++;
            }
        }
    };

    /**
     * Kept in a field so removeCallbacks can match the same instance that was posted.
     */
    private Runnable retryScoRunnable = this::retryScoConnect;

    private void retryScoConnect() {
        restartSco();
    }

    /**
     * True only for a Bluetooth route with SCO off; for any other route, cues play at once.
     */
    private boolean isBluetoothScoMissing() {
        return audioSource == AudioSource.BLUETOOTH && !audioManager.isBluetoothScoOn();
    }

    /**
     * Holds the last task started. cancel(false) does not interrupt a running drain, and the
     * default serial executor starts the new task only after it finishes. poll gives each queued
     * cue to just one task.
     */
    private AsyncTask playTask = null;

    /**
     * An empty queue starts no task.
     */
    private void playQueuedSounds() {
        if (pendingSounds.size() == 0) {
            return;
        }

        if (playTask != null) {
            playTask.cancel(false);
        }

        playTask = new PlayQueueTask();
        playTask.execute(pendingSounds);
    }

    /**
     * Each cue is prepared again right before start, so its volume follows the current settings.
     * Starts are spaced 250 ms apart without waiting for playback to end, and an interrupt only
     * skips the rest of that pause.
     */
    private class PlayQueueTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            Pair<MediaPlayer, Integer> pair;
            while ((pair = pendingSounds.poll()) != null) {
                MediaPlayer mediaPlayer = pair.first;
                int rawId = pair.second;
                Logger.debug(LOG, "playing resource " + rawId);
                prepareSound(mediaPlayer, pair.second);
                mediaPlayer.start();
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * reset() returns the player to idle so it can take a new source after earlier use.
     * Voice-communication speech attributes send the cue along the same path as the call audio.
     * Any failure is logged and leaves the player unprepared.
     */
    private void prepareSound(MediaPlayer mediaPlayer, int rawResId) {
        if (mediaPlayer == null) {
            return;
        }

        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());

            // try-with-resources closes the descriptor after setDataSource.
            try (
                    AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(rawResId);
            ) {
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            }

            mediaPlayer.prepare();

            float mediaVolume = computeMediaVolume();
            Logger.debug(LOG, "mediaVolume: mediaVolume = " + mediaVolume);

            mediaPlayer.setVolume(mediaVolume, mediaVolume);
        } catch (Exception e) {
            Logger.error(LOG, "prepareMediaSoundsVolume error: " + e);
        }
    }

    /**
     * Switches off SCO routing left over from before this instance started.
     */
    private void resetScoOnStart() {
        Logger.info(LOG, "resetSco when app starts");
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }

    /**
     * Used by retries; the receiver registration, isOpeningSco and the counter stay as they are.
     */
    private void restartSco() {
        Logger.error(LOG, "restartSco() starting SCO");
        audioManager.stopBluetoothSco();
        audioManager.startBluetoothSco();
    }

    /**
     * SCO is not started here; requestAudioFocus starts it once focus is held. The mode is always
     * MODE_NORMAL for this route.
     */
    private void setAudioSourceToBluetooth() {
        Logger.info(LOG, "setAudioSourceToBluetooth()");
        audioSource = AudioSource.BLUETOOTH;
        setAudioMode(AudioManager.MODE_NORMAL);

        EventBusManager.getDefault().post(new AudioSourceChangedEvent());
    }

    /**
     * Drops SCO and turns off the speaker and wired-headset flags, leaving the earpiece as the
     * voice path. The mode changes only when the caller says focus was held.
     */
    private void setAudioSourceToEarpiece(boolean updateCommunicationMode) {
        Logger.info(LOG, "setAudioSourceToEarPiece()");

        if (audioSource == AudioSource.BLUETOOTH) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setSpeakerphoneOn(false);
        }

        stopBluetoothSco();
        audioSource = AudioSource.EARPIECE;
        audioManager.setWiredHeadsetOn(false);

        if (updateCommunicationMode) {
            setAudioMode(MODE_IN_COMMUNICATION);
        }

        EventBusManager.getDefault().post(new AudioSourceChangedEvent());
    }

    /**
     * Same steps as the earpiece route, but with the wired-headset flag set on.
     */
    private void setAudioSourceToHeadset(boolean updateCommunicationMode) {
        Logger.info(LOG, "setAudioSourceToHeadset()");
        audioManager.setSpeakerphoneOn(false);
        audioSource = AudioSource.HEADPHONES;

        audioManager.setWiredHeadsetOn(true);
        stopBluetoothSco();
        if (updateCommunicationMode) {
            setAudioMode(MODE_IN_COMMUNICATION);
        }

        EventBusManager.getDefault().post(new AudioSourceChangedEvent());
    }

    /**
     * The field test below reads false when called from applyAudioSource, because focus was
     * released just before. audioSource was just set to SPEAKER, so in the chat branch only the
     * wired-headset test counts.
     */
    private void setAudioSourceToSpeaker() {
        Logger.info(LOG, "setAudioSourceToSpeaker()");
        stopBluetoothSco();

        this.audioSource = AudioSource.SPEAKER;
        audioManager.setSpeakerphoneOn(true);

        if (hasAudioFocus) {
            setAudioMode(MODE_IN_COMMUNICATION);
        } else {
            if (chatPlayer != null && chatMessage != null && chatMessage.isPlaying) {
                if (isWiredHeadsetOn() && audioSource == AudioSource.SPEAKER) {
                    setAudioMode(MODE_IN_COMMUNICATION);
                }
            }
        }

        EventBusManager.getDefault().post(new AudioSourceChangedEvent());
    }

    /**
     * Silent and vibrate ringer modes both count as not normal, which turns cues into a 60 ms
     * vibration.
     */
    private boolean isRingerNormal() {
        if (audioManager == null) {
            return false;
        }

        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Posts the stop 5 s later unless the keep-connected setting is on. startBluetoothSco removes
     * it if focus comes back first.
     */
    private void scheduleStopBluetoothSco() {
        Logger.info(LOG, "stopBTScoDelayed() called");

        if (!settingsProvider.getSettingsModel().isKeepBluetoothConnectedAfterIdlePeriod()) {
            handler.postDelayed(stopScoRunnable, 5000);
        }
    }

    /**
     * Removing first makes a repeated cue move to the tail. For example, [open, busy] followed by
     * playOpen gives [busy, open].
     */
    private void enqueueSound(MediaPlayer mediaPlayer, int resId) {
        removeQueuedSound(resId);
        pendingSounds.add(new Pair<>(mediaPlayer, resId));
    }

    /**
     * The concurrent queue's iterator is weakly consistent, so removing during the loop does not
     * throw. p.second is unboxed for the comparison.
     */
    private void removeQueuedSound(int resId) {
        for (Pair<MediaPlayer, Integer> p : pendingSounds) {
            if (p.second == resId) {
                pendingSounds.remove(p);
            }
        }
    }

    /**
     * Example: gain 80, level 10, max 15 gives 10 / 15 × 0.8 ≈ 0.533, and subtracting 0.1 gives
     * about 0.433. Results of 0.1 or less are returned unchanged. The float cast keeps the
     * division from being integer division.
     */
    private float computeMediaVolume() {
        float gainVolume = settingsProvider.getSettingsModel().getGainVolume();
        float percentGainVolume = gainVolume / 100f;

        float mediaVolume = (float) getLevelForSource() / getMaxVolume() * percentGainVolume;
        if (mediaVolume > 0.1f) {
            mediaVolume -= 0.1f;
        }

        return mediaVolume;
    }

    /**
     * The listener is built on every API level, but the request object only from API 26 on.
     */
    private void initAudioFocus() {
        focusChangeListener = this::onAudioFocusChanged;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();

            focusRequest = AudioFocusHelper.createFocusRequestBuilder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setAudioAttributes(audioAttributes).setOnAudioFocusChangeListener(focusChangeListener).build();
        }
    }

    /**
     * Prepares players at startup with the current volume; the queue prepares them again before
     * each play.
     */
    private void initPlayers() {
        errorPttPlayer = new MediaPlayer();
        closePttPlayer = new MediaPlayer();
        openPttPlayer = new MediaPlayer();
        busyPttPlayer = new MediaPlayer();
        interruptedPlayer = new MediaPlayer();
        pttInPlayer = new MediaPlayer();
        prepareSound(errorPttPlayer, R.raw.error_ptt);
        prepareSound(closePttPlayer, R.raw.close_ptt);
        prepareSound(openPttPlayer, R.raw.open_ptt);
        prepareSound(busyPttPlayer, R.raw.ptt_busy_new);
        prepareSound(interruptedPlayer, R.raw.ptt_busy_new);
        prepareSound(pttInPlayer, R.raw.ptt_in);
    }
}
