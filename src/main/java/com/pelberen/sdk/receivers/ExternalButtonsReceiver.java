/*
 * Turns hardware-button broadcasts from many device types into events on the app's event bus:
 * push-to-talk press and release, SOS, mute toggle, channel next and previous, sound-output and
 * volume control, map opening and device-settings events. onReceive compares the intent action
 * with fixed action lists and hands the intent to a matching handler, some of which read a key
 * code and press type from the extras. PTT, SOS and sound-toggle requests pass through debounce
 * helpers that share timestamp fields on this receiver instance, and mute keeps a flag there too.
 * allActions gathers every list in one place.
 */
package com.pelberen.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.view.KeyEvent;

import com.pelberen.sdk.receivers.events.ExternalChannelChangedEvent;
import com.pelberen.sdk.receivers.events.ExternalSoundControlEvent;

import deviceevents.SD7SettingsEvent;
import ptt.PttEvent;
import contactevents.OpenMapEvent;
import app.presence.SosEvent;

import app.util.Constants;
import app.util.EventBusManager;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application External Button receiver
 * This BroadcastReceiver is responsible to handle Key dispatch events from the Rugged devices
 */

public class ExternalButtonsReceiver extends BroadcastReceiver {

    /**
     * Passed to the logging wrapper in handleSoundControl.
     */
    private final static Logger logger = LoggerFactory.getLogger(ExternalButtonsReceiver.class.getSimpleName());

    /**
     * Checked before the PTT lists in onReceive, and its branch returns, so the SOS lists come
     * first for an action that matches.
     */
    private final static List<String> sosActions = asList("com.sonim.intent.action.SOS_KEY_DOWN",
                                                        "android.intent.action.SOS_BUTTON",
                                                        "android.intent.action.sos.down",
                                                        "android.intent.action.SOS.down",
                                                        "com.android.extKey.one.down",
                                                        "com.kodiak.intent.action.KEYCODE_SOS",
                                                        "com.ruggear.intent.action.SOS",
                                                        "unipro.hotkey.sos.down",
                                                        "com.motorolasolutions.intent.action.ACTION_BUTTON_SOS",
                                                        "com.ecom.intent.action.SOS_BUTTON_DOWN");

    /**
     * Each of these goes to pressPtt and is subject to its 550 ms window.
     */
    private final static List<String> pttDownActions = asList("android.intent.action.PTT.down",
                                                            "com.sonim.intent.action.PTT_KEY_DOWN",
                                                            "com.android.ptt.down",
                                                            "android.intent.action.PTT_PRESS",
                                                            "com.dfl.a9.camdown",
                                                            "com.android.action.PTT_DOWN",
                                                            "com.elbit.italk.active_button.down",
                                                            "com.bluebird.android.barcodeservice.KEY_PTT_PRESS",
                                                            "com.motorolasolutions.intent.action.ACTION_PTT_BUTTON_DOWN",
                                                            "unipro.hotkey.ptt.down",
                                                            "com.ecom.intent.action.PTT_BUTTON_DOWN");

    /**
     * Each of these goes to releasePtt and its 200 ms window.
     */
    private final static List<String> pttUpActions = asList(    "com.sonim.intent.action.PTT_KEY_UP",
                                                                "android.intent.action.PTT.up",
                                                                "com.android.ptt.up",
                                                                "android.intent.action.PTT_RELEASE",
                                                                "com.android.action.PTT_UP",
                                                                "com.dfl.a9.camup",
                                                                "com.elbit.italk.active_button.up",
                                                                "com.bluebird.android.barcodeservice.KEY_PTT_RELEASE",
                                                                "com.motorolasolutions.intent.action.ACTION_PTT_BUTTON_UP",
                                                                "unipro.hotkey.ptt.up",
                                                                "com.ecom.intent.action.PTT_BUTTON_UP");

    private final static List<String> mapActions = asList("android.intent.action.MAP.down");

    private final static List<String> emptyActions = asList();

    /**
     * The key code inside the KeyEvent extra, not the action, decides between SOS and mute.
     */
    private final static List<String> keyEventActions = asList("android.intent.action.KEY_EVENT");

    /**
     * Volume direction comes from an int keycode extra; see handleSoundControl.
     */
    private final static List<String> bluebirdKeyEventActions = asList("com.bluebird.android.keyevent");

    /**
     * All three actions have the same effect, one TOGGLE event, whichever output the action names.
     */
    private final static List<String>  soundOutputActions = asList("com.pelberen.intent.android.SOUND_OUTPUT_EARPIECE_HANDSET",
                                                                "com.pelberen.intent.android.SOUND_OUTPUT_PRIVATE_HANDSET",
                                                                "com.pelberen.intent.android.SOUND_OUTPUT_BLUETOOTH_HANDSFREE");

    /**
     * Each match posts a NEXT channel event, except ACTION_BUTTON_NEXT on the device that pressPtt
     * also checks for.
     */
    private final static List<String> channelNextActions = asList("com.ruggear.intent.action.PTT.CHANNEL.next",
                                                                "com.kodiak.intent.action.ACTION_BUTTON_NEXT",
                                                                "android.intent.action.CHANNELUP.up",
                                                                "android.intent.action.CHANNELUP",
                                                                "android.intent.action.knob.right",
                                                                "com.android.extKey.two.up",
                                                                "com.dfl.knob",
                                                                "com.ecom.intent.action.RSM_EXT_A_DOWN",
                                                                "unipro.hotkey.help.down",
                                                                "unipro.hotkey.f6.down",
                                                                "com.talkpod.channel.right",
                                                                "android.intent.action.CHANNEL.next");


    private final static List<String> channelPrevActions = asList("com.ruggear.intent.action.PTT.CHANNEL.prev",
                                                                "com.kodiak.intent.action.ACTION_BUTTON_PREVIOUS",
                                                                "android.intent.action.CHANNELDOWN.up",
                                                                "android.intent.action.CHANNELDOWN",
                                                                "android.intent.action.knob.left",
                                                                "com.ecom.intent.action.RSM_EXT_B_DOWN",
                                                                "com.talkpod.channel.left",
                                                                "android.intent.action.CHANNEL.prev");

    /**
     * Carries int keycode and action extras instead of a KeyEvent; see handleKeycodeIntent.
     */
    private final static List<String> meigKeyActions = asList("com.meigsmart.meigkeyaccessibility.onkeyevent");

    /**
     * A parcelled KeyEvent whose auto-repeats are dropped in handleKeyEventParcel.
     */
    private final static List<String> symbolL2Actions = asList("com.symbol.button.L2");

    /**
     * The KeyEvent is read from the extras bundle, without the repeat filter used for
     * symbolL2Actions.
     */
    private final static List<String> criticalCommActions = asList("com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY");

    /**
     * Key code and press type arrive as separate int extras; see handleKnoxKey.
     */
    private final static List<String> knoxKeyActions = asList("com.samsung.android.knox.intent.action.HARD_KEY_REPORT");

    /**
     * These post the forced variant of the next-channel event.
     */
    private final static List<String> voiceActions = asList("com.android.extKey.voice.down",
                                                            "unipro.hotkey.f7.down",
                                                            "unipro.hotkey.p2.down");

    /**
     * Both actions forward the whole intent inside an SD7SettingsEvent.
     */
    private final static List<String> synchActions = asList("com.synch.intent_SETTINGS_MENU_OPERATION","com.synch.intent_KEYBOARD_INPUT");

    /**
     * Anonymous ArrayList holding each of the sixteen lists in the order added. Static fields
     * initialise in textual order, so this must stay below every list it reads; placed above one,
     * addAll would receive null and class initialisation would fail.
     */
    public final static List<String> allActions = new ArrayList<String>(){{
        addAll(getSosActions());
        addAll(pttDownActions);
        addAll(pttUpActions);
        addAll(emptyActions);
        addAll(keyEventActions);
        addAll(bluebirdKeyEventActions);
        addAll(soundOutputActions);
        addAll(channelNextActions);
        addAll(channelPrevActions);
        addAll(meigKeyActions);
        addAll(criticalCommActions);
        addAll(symbolL2Actions);
        addAll(knoxKeyActions);
        addAll(mapActions);
        addAll(voiceActions);
        addAll(synchActions);
    }};

    /**
     * Each receiver instance keeps its own flag and timestamps; nothing here is shared between
     * instances.
     */
    private boolean muted = false;
    /**
     * Wall-clock milliseconds; zero means no event yet, so the first press or release always
     * passes its window.
     */
    private long lastPttDownTime = 0;
    private long lastPttUpTime = 0;
    private long lastSosTime = 0;

    private long lastSoundToggleTime = 0;
    /**
     * Sliding 550 ms debounce: a press within 550 ms of the previous one is dropped but still
     * moves lastPttDownTime forward, so a burst passes only after a pause. Presses at 0, 300, 800
     * and 1400 ms post at 0, drop at 300 and 800 (gaps 300 and 500), and post at 1400 (gap 600).
     */
    private void pressPtt(){
        if (System.currentTimeMillis() - lastPttDownTime < 550) {
            lastPttDownTime = System.currentTimeMillis();
            return;
        }
        // Only when Constants.empty equals this string, ignoring case, a press arriving while the
        // last press is newer than the last release becomes a release, so one button alternates
        // talk and stop. It returns before updating lastPttDownTime, and the release makes
        // lastPttUpTime newer, so the next press posts normally.
        if( Constants.empty.equalsIgnoreCase("qualcomm toronto_sd7")) {
            if (lastPttDownTime > lastPttUpTime) {
                releasePtt();
                return;
            }
        }
        lastPttDownTime = System.currentTimeMillis();
        EventBusManager.getDefault().post(new PttEvent(true));
    }
    /**
     * Fixed 200 ms window: unlike pressPtt, a dropped release leaves lastPttUpTime alone. Releases
     * at 0, 150 and 250 ms post, drop, then post, since 250 minus 0 reaches 200.
     */
    private void releasePtt(){
        if (System.currentTimeMillis() - lastPttUpTime < 200) {
            return;
        }
        lastPttUpTime = System.currentTimeMillis();
        EventBusManager.getDefault().post(new PttEvent(false));
    }
    /**
     * Same sliding scheme as pressPtt with a 200 ms window, so SOS broadcasts less than 200 ms
     * apart collapse into one event until they pause.
     */
    private void triggerSos(){
        if (System.currentTimeMillis() - lastSosTime < 200) {
            lastSosTime = System.currentTimeMillis();
            return;
        }
        lastSosTime = System.currentTimeMillis();
        EventBusManager.getDefault().post(new SosEvent());
    }

    /**
     * Flips muted and posts the new value in a PttEvent: the first call posts true, the next
     * false, alternating per instance.
     */
    private void toggleMute(){
        muted = !muted;
        EventBusManager.getDefault().post(new PttEvent(muted));
    }

    private void toggleMuteAction(){
        toggleMute();
    }

    /**
     * Fixed 400 ms window like releasePtt; a dropped toggle does not move lastSoundToggleTime.
     */
    private void toggleSoundControl(){
        if (System.currentTimeMillis() - lastSoundToggleTime < 400) return;
        lastSoundToggleTime = System.currentTimeMillis();
        EventBusManager.getDefault().post(new ExternalSoundControlEvent(ExternalSoundControlEvent.Direction.TOGGLE));
    }

    /**
     * Package-visible accessor returning the list itself, not a copy; allActions reads the SOS
     * actions through it.
     */
    static List getSosActions(){
        return sosActions;
    }

    /**
     * Order matters. Synch actions post and then continue through the checks. The SOS, PTT,
     * key-event, meig, critical-communication, symbol, knox and map branches return after
     * handling, while the Bluebird, sound-output, channel and voice branches fall through, so an
     * action placed in more than one of those lists would run each matching handler. A null action
     * matches no list, because contains on these lists returns false for null.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (synchActions.contains(action)){
            SD7SettingsEvent deviceSearchCallback = new SD7SettingsEvent(intent);
            EventBusManager.getDefault().post(deviceSearchCallback);
        }

        if (sosActions.contains(action)) {
            // With a KeyEvent extra, only ACTION_DOWN raises SOS and the matching up is ignored;
            // without the extra every broadcast counts, and triggerSos's window absorbs repeats.
            if(intent.hasExtra("android.intent.extra.KEY_EVENT")) {
                KeyEvent keyEvent = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return;
            }
            triggerSos();
            return;
        }

        if (pttDownActions.contains(action)) {
            // press PTT
            pressPtt();
            return;
        }

        if (pttUpActions.contains(action)){
            // release PTT
            releasePtt();
            return;
        }

        if (emptyActions.contains(action)){
            toggleMuteAction();
            return;
        }

        if (keyEventActions.contains(action)) {
            // SOS or toggle mute, depending on the key code
            handleKeyCode(intent);
            return;
        }

        if (bluebirdKeyEventActions.contains(action)) {
            // handle sound control on Bluebird devices
            handleSoundControl(intent);
        }

        if ( soundOutputActions.contains(action)){
            // toggle sound output
            toggleSoundControl();
        }

        if (channelNextActions.contains(action)){
            // should go to next channel
            nextChannel(action);
        }

        if (channelPrevActions.contains(action)){
            // should go to prev channel
            prevChannel(action);
        }

        if (voiceActions.contains(action)){
            forceNextChannel();
        }

        if (meigKeyActions.contains(action)) {
            handleKeycodeIntent(intent);
            return;
        }

        if (criticalCommActions.contains(action)) {
            handleKeyEventExtra(intent);
            return;
        }

        if (symbolL2Actions.contains(action)) {
            handleKeyEventParcel(intent);
            return;
        }

        if (knoxKeyActions.contains(action)) {
            handleKnoxKey(intent);
            return;
        }

        if (mapActions.contains(action)) {
            sendMapEvent();
            return;
        }
    }

    /**
     * Both extras default to -1, so a missing extra matches no case. For keycode 132 only type 0
     * raises SOS; for 142 type 0 presses and type 1 releases; any other keycode or type is
     * ignored.
     */
    private void handleKeycodeIntent(Intent intent) {
        int type = intent.getIntExtra("action", -1);
        int keycode = intent.getIntExtra("keycode", -1);

        switch (keycode) {
            case 132: // sos

                if(type == 0) {
                    triggerSos();
                }

                break;

            case 142:  // ptt

                if(type == 0) {
                    pressPtt();

                }else if(type == 1) {
                    releasePtt();

                }

                break;
        }
    }
    private void nextChannel(String action) {
      // On the device matched by Constants.empty, only ACTION_BUTTON_NEXT is dropped and the other
      // next actions still post. The event carries false as its second argument, where
      // forceNextChannel passes true.
      if( Constants.empty.equalsIgnoreCase("qualcomm toronto_sd7")) {
        if (action.equals("com.kodiak.intent.action.ACTION_BUTTON_NEXT")) return;
      }
      EventBusManager.getDefault().post(new ExternalChannelChangedEvent(ExternalChannelChangedEvent.Direction.NEXT, false));
    }

    private void prevChannel(String action) {
      // Mirrors nextChannel: on that device only ACTION_BUTTON_PREVIOUS is dropped.
      if( Constants.empty.equalsIgnoreCase("qualcomm toronto_sd7")) {
          if (action.equals("com.kodiak.intent.action.ACTION_BUTTON_PREVIOUS")) return;
        }
        EventBusManager.getDefault().post(new ExternalChannelChangedEvent(ExternalChannelChangedEvent.Direction.PREV, false));
    }

    /**
     * Report type 1 is the press and 2 the release: keycode 1079 raises SOS on type 1 only, and
     * keycode 1015 presses on 1 and releases on 2. Missing extras read -1 and match nothing.
     */
    private void handleKnoxKey(Intent intent) {
        int keycode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_CODE", -1);
        int type = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE", -1);

        switch (keycode) {
            case 1079: // sos

                if(type == 1) {
                    triggerSos();
                }
                break;

            case 1015:  // ptt

                if(type == 1) {
                    pressPtt();
                }else if(type == 2){
                    releasePtt();
                }
                break;
        }
    }
    /**
     * Drops downs with a repeat count above zero, so holding the key sends one press; the first
     * down presses, the up releases, and any other action code or a missing KeyEvent is ignored.
     */
    private void handleKeyEventParcel(Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
        if(keyEvent == null) return;
        int action = keyEvent.getAction();
        int repeatCount  = keyEvent.getRepeatCount();
        if(repeatCount != 0) return;

        if (action == KeyEvent.ACTION_DOWN) {
            pressPtt();
        } else if (action == KeyEvent.ACTION_UP){
            releasePtt();
        }
    }
    /**
     * Reads the KeyEvent from the extras bundle and has no repeat check, so held-key repeats reach
     * pressPtt, whose sliding 550 ms window drops them while they arrive less than 550 ms apart.
     */
    private void handleKeyEventExtra(Intent intent) {
        BaseBundle bundle = intent.getExtras();
        if(bundle != null && bundle.containsKey("android.intent.extra.KEY_EVENT")) {
            KeyEvent keyEvent = (KeyEvent) bundle.get("android.intent.extra.KEY_EVENT");
            if(keyEvent == null) return;
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                pressPtt();
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP){
                releasePtt();
            }
        }
    }
    /**
     * Only codes 284 and 286 act, and the KeyEvent's action is not read, so any broadcast carrying
     * either code counts; a missing KeyEvent or any other code does nothing.
     */
    private void handleKeyCode(Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
        if (keyEvent == null) return;
        int keyCode = keyEvent.getKeyCode();
        switch (keyCode) {
            case 284:
                triggerSos();
                break;

            case 286:
                toggleMute();
                break;
        }
    }

    private void handleSoundControl(Intent intent) {
        // Logs the keycode extra before it is checked; -1 here means the extra was absent.
        com.pelberen.sdk.common.logging.Logger.info(logger, "soundControlAction " + intent.getIntExtra("keycode", -1) );

        int keyCode = intent.getIntExtra("keycode", -1);

        // A missing keycode maps to nothing; 291 posts MINUS, 292 posts PLUS, and any other code
        // is ignored.
        if( keyCode == -1 ) return;

        switch(keyCode) {

            case 291:
                EventBusManager.getDefault().post(new ExternalSoundControlEvent(ExternalSoundControlEvent.Direction.MINUS));
                break;

            case 292:
                EventBusManager.getDefault().post(new ExternalSoundControlEvent(ExternalSoundControlEvent.Direction.PLUS));
                break;
        }

    }

    /**
     * Posts a fresh OpenMapEvent carrying nothing from the intent.
     */
    private void sendMapEvent() {
        OpenMapEvent mapEvent = new OpenMapEvent();
        EventBusManager.getDefault().post(mapEvent);
    }

    /**
     * Posts NEXT with true as the second argument and skips the device check in nextChannel;
     * reached only from voiceActions.
     */
    private void forceNextChannel() {
      EventBusManager.getDefault().post(new ExternalChannelChangedEvent(ExternalChannelChangedEvent.Direction.NEXT, true));
    }

}
