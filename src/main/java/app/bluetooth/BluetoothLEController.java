/*
 * Keeps a GATT connection to one bonded Bluetooth LE PTT button at a time and turns its
 * notifications into PttEvent posts. connect() lists the bonded LE-only devices whose names are
 * keys in the JSON device list. It then tries them in order with an autoConnect GATT client,
 * moving on after connectTimeout unless one reports connected. Once connected, services are
 * discovered, and the UUIDs configured for that device name are used to enable button
 * notifications. pttPressed tracks the held state, so a release is posted when the link drops or
 * disconnect() closes it. If no device connects, the listener's onLeConnectionFailed() is called.
 */
package app.bluetooth;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.pelberen.sdk.R;
import com.pelberen.sdk.common.logging.Logger;

import app.util.EventBusManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import ptt.PttEvent;

/**
 * Connects to bonded Bluetooth LE PTT buttons listed in the raw bluetooth_devices resource and
 * forwards their button presses as PTT events.
 */
public class BluetoothLEController {
    private static final org.slf4j.Logger log = LoggerFactory.getLogger("BluetoothLEController");

    //Time in milliseconds to wait for a connection before trying the next device
    private final long connectTimeout = 10000;
    /**
     * Field names in each device's JSON entry; their values are UUID strings passed to
     * UUID.fromString.
     */
    private final String serviceKey = "buttonService";
    private final String characteristicKey = "buttonCharacteristic";
    private final String descriptorKey = "buttonDescriptor";

    private BluetoothGatt gatt;
    private BluetoothGattCallback gattCallback;

    /**
     * Set only by initGattCallback(), which runs only when the constructor got an Application
     * context; until then connect() and disconnect() just log and return.
     */
    private boolean initialized;
    //Flag to set whether LE device is connected
    private boolean gattConnected;

    //Whether PTT is currently held, so a release can be sent when the device disconnects
    private boolean pttPressed;

    private JSONObject deviceList;
    private LeConnectionListener callback;

    private List<BluetoothDevice> devices = new ArrayList<>();
    private int deviceIndex = 0;

    /**
     * Bound to the looper of the thread that constructs the controller, so retry steps run on that
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable connectNextTask = new Runnable() {
        @Override
        public void run() {
            tryNextDevice();
        }
    };
    private Context context;

    public BluetoothLEController(Context context, LeConnectionListener callback) {
        // Any other context leaves context, callback and the GATT callback unset and initialized
        // false.
        if (!(context instanceof Application))
            return;

        this.context = context;
        this.callback = callback;

        initGattCallback();
    }


    private void connectToDevice(BluetoothDevice device) {
        if (device == null)
            return;

        //Close any previous GATT connection before connecting to a new device
        closeGatt();

        Logger.debug(log, "connectBluetoothDevice: connecting " + device.getName());

        //Set auto connection to true, then wait for callback when connected
        gatt = device.connectGatt(context, true, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * The field is nulled even if close() throws, so the next connectToDevice() starts with no
     * client.
     */
    private void closeGatt() {
        if (gatt != null) {
            try {
                gatt.close();
            } catch (Exception e) {
                //Swallow exceptions here
            }
        }

        gatt = null;
    }

    /**
     * Requires a device reported as LE-only, so dual-mode devices are not tried, and a name that
     * is a key in deviceList. If deviceList is null, the lookup throws, the catch logs it, and the
     * device is rejected.
     */
    private boolean isKnownDevice(BluetoothDevice device) {
        if (device == null)
            return false;

        if (device.getType() != BluetoothDevice.DEVICE_TYPE_LE)
            return false;

        String name = device.getName();
        if (name == null)
            return false;

        try {
            if (deviceList.optJSONObject(name) != null) {
                return true;
            }
        } catch (Exception exception) {
            Logger.debug(log, "Error opt device fron json list: " + exception.getMessage());
        }

        return false;
    }

    private void initGattCallback() {
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Logger.debug(log, "onConnectionStateChange: Status: " + status);

                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        Logger.debug(log, "onConnectionStateChange: state: STATE_CONNECTED");
                        // Cancelling the retry stops the device chain here, so no later device is
                        // tried and onLeConnectionFailed() is not called.
                        handler.removeCallbacks(connectNextTask);

                        // Notifications are enabled later, in onServicesDiscovered.
                        gatt.discoverServices();

                        gattConnected = true;
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Logger.debug(log, "onConnectionStateChange: state: STATE_DISCONNECTED");
                        // A release is posted only when a press was seen on a connected link, so a
                        // held button does not stay pressed after the link drops.
                        if (gattConnected && pttPressed) {
                            Logger.debug(log, "Sending: PTT released");
                            pttPressed = false;
                            EventBusManager.getDefault().post(new PttEvent(false));
                        }
                        gattConnected = false;
                        break;
                    default:
                        Logger.debug(log, "onConnectionStateChange: state: STATE_NOT_AVAILABLE");
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Looks up this device's settings by name. A missing service or characteristic key
                // yields an empty string, which UUID.fromString rejects, and the catch logs the
                // error. A service or characteristic the device lacks ends setup without a log.
                try {
                    String device_name = gatt.getDevice().getName();
                    JSONObject deviceSettings = deviceList.optJSONObject(device_name);
                    if (deviceSettings == null)
                        return;

                    BluetoothGattService btnService = gatt.getService(UUID.fromString(deviceSettings.optString(serviceKey, "")));
                    if (btnService == null)
                        return;

                    BluetoothGattCharacteristic btnCharacteristic = btnService.getCharacteristic(UUID.fromString(deviceSettings.optString(characteristicKey, "")));
                    if (btnCharacteristic == null)
                        return;

                    // Enables delivery to this client locally; the descriptor write below asks the
                    // device itself to send notifications.
                    gatt.setCharacteristicNotification(btnCharacteristic, true);

                    String descriptorKey = deviceSettings.optString(BluetoothLEController.this.descriptorKey, "");
                    // With no descriptor key configured, ENABLE_NOTIFICATION_VALUE is written to
                    // every descriptor of the characteristic; otherwise it is written only to the
                    // configured one, and nothing is written if that descriptor is absent.
                    if (descriptorKey.isEmpty()) {
                        for (BluetoothGattDescriptor descriptor : btnCharacteristic.getDescriptors()) {
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            }
                        }
                    } else {
                        BluetoothGattDescriptor descriptor = btnCharacteristic.getDescriptor(UUID.fromString(descriptorKey));
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                    }
                } catch (Exception exception) {
                    Logger.error(log, "onServicesDiscovered error: " + exception.getMessage());
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Only the first byte matters: 1 posts a press and any other value posts a
                // release, so [0x01] means pressed and [0x00] means released. pttPressed follows
                // each post so that a later disconnect can send the release.
                super.onCharacteristicChanged(gatt, characteristic);

                byte value = characteristic.getValue()[0];
                if (value == 1) {
                    Logger.debug(log, "onCharacteristicChanged: PTT pressed");
                    pttPressed = true;
                    EventBusManager.getDefault().post(new PttEvent(true));
                } else {
                    Logger.debug(log, "onCharacteristicChanged: PTT released");
                    pttPressed = false;
                    EventBusManager.getDefault().post(new PttEvent(false));
                }
            }
        };


        // initialized becomes true even if loading failed and deviceList is null; isKnownDevice()
        // then rejects every device, and the list stays empty.
        deviceList = loadDeviceList(context);
        initialized = true;
    }

    /**
     * Rebuilds the list and resets the index on every call. Without an adapter, or without
     * BLUETOOTH_CONNECT on Android 12 and later, the list stays empty, so tryNextDevice() reports
     * onLeConnectionFailed() at once.
     */
    private void loadBondedDevices() {
        Logger.debug(log, "initBondedBluetoothLeDevice");

        deviceIndex = 0;
        devices.clear();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (isKnownDevice(device)) {
                Logger.debug(log, "Found bonded bluetooth le device: " + device.getName());

                devices.add(device);
            }
        }
    }

    /**
     * With two devices A and B, A is tried at 0 s, and B at 10 s after A's client is closed. At 20
     * s the index equals the size and onLeConnectionFailed() is called, unless a STATE_CONNECTED
     * callback cancels the retry first.
     */
    private void tryNextDevice() {
        Logger.debug(log, "tryToConnectToNextBluetoothLeDevice");

        if (deviceIndex >= devices.size()) {
            Logger.debug(log, "Tried to connect to all devices in list");

            callback.onLeConnectionFailed();
            return;
        }

        BluetoothDevice device = devices.get(deviceIndex);

        Logger.debug(log, "Trying to connect to " + device.getName());

        connectToDevice(device);

        deviceIndex++;

        handler.postDelayed(connectNextTask, connectTimeout);
    }


    /**
     * Reads the raw resource line by line, joins the lines without separators, and returns its
     * bluetoothLeList object. Returns null if that key is missing or not an object, or if the text
     * fails to parse; a read error partway leaves only the text read so far to parse. The
     * broadcast receiver also loads the list through this static method.
     */
    public static JSONObject loadDeviceList(Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.bluetooth_devices);
        Writer writer = new StringWriter();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                writer.write(line);
                line = reader.readLine();
            }
        } catch (Exception exception) {
            Logger.error(log, "Error reading json file: " + exception.getMessage());
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception exception) {
                Logger.error(log, "Error closing input stream: " + exception.getMessage());
            }
        }

        try {
            return new JSONObject(writer.toString()).optJSONObject("bluetoothLeList");
        } catch (Exception exception) {
            Logger.error(log, "Error parsing json file: " + exception.getMessage());
        }

        return null;
    }

    public void connect() {
        Logger.debug(log, "connect");

        if (!initialized) {
            Logger.debug(log, "Can't connect, not initialized");
            return;
        }

        // A retry still pending from an earlier connect() would run a second chain beside this one.
        handler.removeCallbacks(connectNextTask);
        // Any current GATT client is closed by connectToDevice() when the first listed device is
        // tried.
        loadBondedDevices();

        tryNextDevice();
    }

    public void disconnect() {
        Logger.debug(log, "disconnect");

        if (!initialized) {
            Logger.debug(log, "Can't disconnect, not initialized");
            return;
        }

        // Cancels any pending retry and closes the GATT client. The device list and retry position
        // are kept until the next connect().
        handler.removeCallbacks(connectNextTask);
        closeGatt();

        // Closing suppresses the disconnect callback, so send the release here if PTT is held.
        if (pttPressed) {
            Logger.debug(log, "Sending: PTT released");
            pttPressed = false;
            EventBusManager.getDefault().post(new PttEvent(false));
        }
        gattConnected = false;
    }
}
