/*
 * Handles system Bluetooth broadcasts. A bond change for a known PTT accessory is reported to the
 * listener, and a headset connection change is passed on together with its device. A2DP playback
 * sets or clears the BluetoothManager.debugMode flag, and a vendor-specific headset TALK event
 * becomes a PttEvent post. Known devices are the exact name BTR-155Z plus the keys of the LE
 * device list, which is loaded once in the constructor.
 */
package app.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelberen.sdk.common.logging.Logger;

import app.util.EventBusManager;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import app.core.SoundManager;

import ptt.PttEvent;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {
    private static final org.slf4j.Logger log = LoggerFactory.getLogger("BluetoothBroadcastReceiver");

    private ConnectionListener controller;
    /**
     * Null when the resource cannot be parsed or lacks a bluetoothLeList object.
     */
    private JSONObject deviceList;

    public BluetoothBroadcastReceiver(Context context, ConnectionListener controller, SoundManager soundManager) {
        this.controller = controller;
        this.deviceList = BluetoothLEController.loadDeviceList(context);
    }

    /**
     * Only a transition to BOND_BONDED acts; a missing state extra counts as BOND_NONE and is
     * ignored. Unnamed devices are skipped because matching is by name. BTR-155Z is compared
     * case-sensitively and checked before the list, so it is accepted even when deviceList is
     * null.
     */
    private void handleBondStateChanged(Intent intent) {
        switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)) {
            case BluetoothDevice.BOND_BONDED:
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null)
                    return;

                Logger.debug(log, "onBondStateChanged() - " + BluetoothDeviceUtils.describeDevice(device));

                String name = device.getName();
                if (name == null || name.isEmpty())
                    return;

                if (name.equals("BTR-155Z") || deviceList.optJSONObject(name) != null) {
                    Logger.debug(log, "ACTION_BOND_STATE_CHANGED: Device is bonded: " + name);
                    if (controller != null) {
                        controller.onDeviceBonded(true);
                    }
                }
                break;

            case BluetoothDevice.BOND_BONDING:
            case BluetoothDevice.BOND_NONE:
            default:
                break;
        }
    }


    private void handleConnectionStateChanged(Intent intent) {
        // A missing state extra is treated as disconnected.
        notifyHeadsetConnectionState(intent, intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
    }

    /**
     * A broadcast without a device is dropped before logging. Every state other than
     * STATE_CONNECTED, including connecting and disconnecting, is reported to the listener as not
     * connected.
     */
    private void notifyHeadsetConnectionState(Intent intent, int connectionState) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null)
            return;

        switch (connectionState) {
            case BluetoothProfile.STATE_CONNECTED:
                Logger.debug(log, "onConnectionStateChanged() - Bluetooth connected");
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                Logger.debug(log, "onConnectionStateChanged() - Bluetooth disconnected");
                break;
            default:
                Logger.debug(log, "onConnectionStateChanged() - Bluetooth state: " + connectionState);
        }

        controller.onHeadsetConnection(connectionState == BluetoothProfile.STATE_CONNECTED, device);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null)
            return;

        switch (action) {
            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                this.handleConnectionStateChanged(intent);
                break;

            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                handleBondStateChanged(intent);
                break;

            case BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED:
                // The flag is set only when playback starts and BluetoothManager.isA2dpPlaying()
                // also reports playing; any other state, including a missing extra, clears it.
                if (intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING) == BluetoothA2dp.STATE_PLAYING) {
                    Logger.debug(log, "A2DP start playing");
                    if (BluetoothManager.isA2dpPlaying()) {
                        BluetoothManager.debugMode = true;
                    }
                } else {
                    Logger.debug(log, "A2DP stop playing");
                    BluetoothManager.debugMode = false;
                }
                break;

            // Matched by its action string. At least two args are needed, and args[0] must be a
            // String equal to TALK in any case.
            case "android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT":
                if (intent.getExtras() == null) {
                    Logger.debug(log, "Empty ACTION_VENDOR_SPECIFIC_HEADSET_EVENT");
                    return;
                }

                Object[] args = (Object[]) intent.getExtras().get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
                if (args == null || args.length < 2) {
                    Logger.debug(log, "Invalid EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
                    return;
                }

                if (args[0] instanceof String) {
                    if (((String) args[0]).equalsIgnoreCase("TALK")) {
                        Logger.debug(log, "ACTION_VENDOR_SPECIFIC_HEADSET_EVENT Notifying External PTT event");

                        // args[1] must be an Integer for this cast, and any nonzero value means
                        // pressed: {"TALK", 1} posts PttEvent(true), and {"TALK", 0} posts
                        // PttEvent(false).
                        EventBusManager.getDefault().post(new PttEvent((int) args[1] == 0 ? false : true));
                    } else {
                        Logger.debug(log, "Ignorin ACTION_VENDOR_SPECIFIC_HEADSET_EVENT, Extra args are not for TALK");
                    }
                } else {
                    Logger.debug(log, "Ignorin ACTION_VENDOR_SPECIFIC_HEADSET_EVENT, Extra args are not for TALK");
                }
                break;
        }
    }

    /**
     * This receiver calls onDeviceBonded only with true.
     */
    public interface ConnectionListener {
        void onDeviceBonded(boolean isBonded);

        void onHeadsetConnection(boolean isConnected, BluetoothDevice device);
    }

}
