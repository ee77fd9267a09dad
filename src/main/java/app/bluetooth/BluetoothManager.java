/*
 * Coordinates three Bluetooth controllers with Android broadcasts and an A2DP profile proxy, and
 * reports adapter and device changes on the event bus. initialize must run first: it builds
 * headsetController, a2dpController and serverController, creates both broadcast receivers and
 * requests the A2DP proxy. start then registers the receivers and connects the controllers, and
 * stop unregisters and disconnects them. The receivers drive reconnects: the adapter turning on,
 * an ACL link, a headset connection or a bond each call connect on some of the controllers again.
 * connectedDevice tracks the last headset reported as connected, so isAudioConnected can exclude
 * hands-free, car audio and wearable headset devices.
 */
package app.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAssignedNumbers;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.core.SoundManager;
import app.events.BluetoothStateEvent;
import app.events.DeviceConnectionEvent;
import app.util.EventBusManager;

import java.util.List;

import org.slf4j.LoggerFactory;

public class BluetoothManager implements LeConnectionListener, StateListener {

    final static private org.slf4j.Logger log = LoggerFactory.getLogger("BluetoothManager");
    public static boolean debugMode = false;
    /**
     * Static so isA2dpPlaying works without an instance; it is null until the A2DP proxy connects
     * and is cleared again when the proxy disconnects.
     */
    private static BluetoothA2dp a2dpProfile;
    private Bluetooth3DeviceController a2dpController;
    private BluetoothServerController serverController;
    private BluetoothBroadcastReceiver connectionMonitor;
    Context context;
    SoundManager settings;
    private BluetoothLEController headsetController;
    /**
     * Starts false; when true, the STATE_OFF branch turns the adapter back on and resets the flag.
     */
    private boolean restoreAdapter = false;
    private BroadcastReceiver stateReceiver;
    /**
     * Last device reported connected through onHeadsetConnection; it is cleared only when a
     * disconnect arrives for the same address.
     */
    private BluetoothDevice connectedDevice;

    /**
     * Registers connectionMonitor for headset connection, bond, vendor headset and A2DP playing
     * events, and stateReceiver for adapter state and ACL links; both receivers are created in
     * initialize, so that must run first.
     */
    private void registerReceivers() {
        IntentFilter connectfilter = new IntentFilter();
        connectfilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        connectfilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        connectfilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        connectfilter.addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + "." + BluetoothAssignedNumbers.PLANTRONICS);
        connectfilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        context.registerReceiver(connectionMonitor, connectfilter);


        IntentFilter connect2filter = new IntentFilter();
        connect2filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        connect2filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        context.registerReceiver(stateReceiver, connect2filter);
    }


    /**
     * Needs a prior registerReceivers, because Android throws IllegalArgumentException when asked
     * to unregister a receiver that is not registered.
     */
    private void unregisterReceivers() {
        context.unregisterReceiver(connectionMonitor);
        context.unregisterReceiver(stateReceiver);
    }


    /**
     * Returns true as soon as any connected A2DP device is playing, and false when no device is
     * connected or the proxy is not yet bound, as it is right after initialize and before
     * onServiceConnected runs.
     */
    public static  boolean isA2dpPlaying(){
        if(a2dpProfile == null)
        {
            return false;
        }
        List<BluetoothDevice> devices = a2dpProfile.getConnectedDevices();
        for (BluetoothDevice bluetoothDevice : devices) {
            if(a2dpProfile.isA2dpPlaying(bluetoothDevice))
            {
                return  true;
            }
        }
        return false;
    }

    @Override
    public void onLeConnectionFailed() {
        com.pelberen.sdk.common.logging.Logger.debug(log, "onFailedToConnectToAllBluetoothLeDevices");
    }


    @Override
    public void onReady() {
    }

    /**
     * Call only after initialize, since the receivers and all three controllers are created there.
     */
    public void start() {

        registerReceivers();
        serverController.connect();
        a2dpController.connect();
        headsetController.connect();
    }


    /**
     * Call only after start, because unregisterReceivers expects both receivers to be registered.
     */
    public void stop() {
        unregisterReceivers();
        a2dpController.disconnect();
        headsetController.disconnect();
        serverController.disconnect();
    }

    /**
     * Creates fresh controllers and receivers on each call and resets connectedDevice; the A2DP
     * proxy arrives later through mProfileListener.
     */
    public synchronized void initialize() {
        com.pelberen.sdk.common.logging.Logger.debug(log, "initialize");

        connectedDevice = null;

        // The manager passes itself as the listener for LE connection failures and readiness.
        headsetController = new BluetoothLEController(context, this);
        a2dpController = new Bluetooth3DeviceController(context, this);
        serverController = new BluetoothServerController(context);

        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    // An ACL link to any device reconnects only the a2dp controller, not the other
                    // two.
                    if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                        com.pelberen.sdk.common.logging.Logger.debug(log, "STATE_ON");
                        a2dpController.connect();
                    } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        // A missing extra reads as BluetoothAdapter.ERROR, which matches no case
                        // and is ignored.
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        switch (state) {
                            // With the adapter off, all three controllers are disconnected; the
                            // STATE_ON case connects them again.
                            case BluetoothAdapter.STATE_OFF:
                                com.pelberen.sdk.common.logging.Logger.debug(log, "STATE_OFF");
                                a2dpController.disconnect();
                                headsetController.disconnect();
                                serverController.disconnect();

                                if (restoreAdapter) {
                                    if (BluetoothAdapter.getDefaultAdapter() != null) {
                                        BluetoothAdapter.getDefaultAdapter().enable();
                                        restoreAdapter = false;
                                    }
                                }

                                break;
                            // The transitional states only post BluetoothStateEvent, true while
                            // turning on and false while turning off; the actual connects and
                            // disconnects wait for STATE_ON and STATE_OFF.
                            case BluetoothAdapter.STATE_TURNING_ON:
                                com.pelberen.sdk.common.logging.Logger.debug(log, "STATE_TURNING_ON");
                                EventBusManager.getDefault().post(new BluetoothStateEvent(true));
                                break;
                            case BluetoothAdapter.STATE_ON:
                                com.pelberen.sdk.common.logging.Logger.debug(log, "STATE_ON");
                                a2dpController.connect();
                                headsetController.connect();
                                serverController.connect();
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                com.pelberen.sdk.common.logging.Logger.debug(log, "STATE_TURNING_OFF");
                                EventBusManager.getDefault().post(new BluetoothStateEvent(false));
                                break;
                        }
                    }
                }
            }
        };


        connectionMonitor = new BluetoothBroadcastReceiver(context, new BluetoothBroadcastReceiver.ConnectionListener() {

            @Override
            public void onHeadsetConnection(boolean connected, BluetoothDevice bluetoothDevice) {
                com.pelberen.sdk.common.logging.Logger.debug(log, "onDeviceConnectionStateChanged: isConnected " + connected + " bluetoothDevice name " +  bluetoothDevice.getName());
                // A connect records the device and reconnects the a2dp and server controllers, but
                // not the headset controller.
                if (connected) {
                    connectedDevice = bluetoothDevice;
                    a2dpController.connect();
                    serverController.connect();
                } else {
                    // Compares by address, so a disconnect from another device keeps the recorded
                    // one: with A connected, a disconnect from B leaves connectedDevice as A.
                    if (connectedDevice != null && TextUtils.equals(connectedDevice.getAddress(), bluetoothDevice.getAddress())) {
                        connectedDevice = null;
                    }
                }
                // Posted for both connects and disconnects, after connectedDevice has been
                // updated.
                EventBusManager.getDefault().post(new DeviceConnectionEvent(connected, bluetoothDevice));
            }

            @Override
            public void onDeviceBonded(boolean isConnected) {
                com.pelberen.sdk.common.logging.Logger.debug(log, "onNewBluetoothDevice isConnected " + isConnected);
                // Only a bond reported as connected triggers reconnects, of the a2dp and headset
                // controllers.
                if (isConnected) {
                    a2dpController.connect();
                    headsetController.connect();
                }
            }
        }, settings);

        BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                com.pelberen.sdk.common.logging.Logger.debug(log, "onServiceConnected profile: " + profile);

                // Only the A2DP proxy is stored; any other profile is only logged.
                if (profile == BluetoothProfile.A2DP) {
                    a2dpProfile = (BluetoothA2dp) proxy;
                    // The playing state is logged only on API level S and above with
                    // BLUETOOTH_CONNECT granted; otherwise nothing is logged here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        com.pelberen.sdk.common.logging.Logger.debug(log, "isA2dpActive " + isA2dpPlaying());
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                // The playing state is read before a2dpProfile is cleared below, so it still uses
                // the proxy that is going away.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    com.pelberen.sdk.common.logging.Logger.debug(log, "onServiceDisconnected profile: " + profile + "isA2dpActive " + isA2dpPlaying());
                } else {
                    com.pelberen.sdk.common.logging.Logger.debug(log, "onServiceDisconnected profile: " + profile);
                }

                if (profile == BluetoothProfile.A2DP) {
                    a2dpProfile = null;
                }
            }
        };

        // getProfileProxy binds asynchronously, so a2dpProfile stays null until onServiceConnected
        // runs; with no default adapter no proxy is requested at all.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, mProfileListener, BluetoothProfile.A2DP);
        }

    }

    /**
     * Returns false on API level S and above without BLUETOOTH_CONNECT, and when there is no
     * adapter or it is off; otherwise it is true only while the headset profile is
     * STATE_CONNECTED.
     */
    public boolean isHeadsetConnected() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter bluetoothadapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothadapter != null && bluetoothadapter.isEnabled()) {
                int state = bluetoothadapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                return state == BluetoothHeadset.STATE_CONNECTED;
            }
        }
        return false;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothadapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothadapter != null && bluetoothadapter.isEnabled();
    }


    /**
     * Like isHeadsetConnected, but with no permission check, and it reports false while
     * connectedDevice is a hands-free, car audio or wearable headset device, even if the headset
     * profile is connected.
     */
    public boolean isAudioConnected() {
        BluetoothAdapter bluetoothadapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothadapter != null && bluetoothadapter.isEnabled()) {

            // A null connectedDevice passes this check, since isAudioVideoDevice returns false for
            // null.
            if (isAudioVideoDevice(connectedDevice)) {
                return false;
            }

            int state = bluetoothadapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            return state == BluetoothHeadset.STATE_CONNECTED;
        }

        return false;
    }

    /**
     * Matches the full device class against three constants; a null device never counts as
     * audio-video.
     */
    public boolean isAudioVideoDevice(BluetoothDevice bluetoothdevice) {
        if (bluetoothdevice == null) {
            return false;
        }
        int deviceClass = BluetoothDeviceUtils.getDeviceClass(bluetoothdevice);
        return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET;
    }

}
