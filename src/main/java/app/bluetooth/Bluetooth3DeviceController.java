/*
 * Builds a list of bonded classic Bluetooth accessories whose names match a fixed set, then tries
 * them one at a time. Each attempt opens an RFCOMM socket on a background thread, and a handler
 * task moves on to the next device after retryDelay unless a socket connects first. Once
 * connected, the same thread loops reading the socket and turns text messages or binary frames
 * into SOS, channel and PTT events on the event bus. connect() restarts the sequence from the
 * first device after tearing down any current connection. disconnect() ends the read loop, cancels
 * the pending retry and closes the socket. When the list runs out without a connection, the
 * listener's onReady() is called.
 */
package app.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.presence.SosEvent;

import com.pelberen.sdk.common.logging.Logger;
import com.pelberen.sdk.receivers.events.ExternalChannelChangedEvent;

import app.util.EventBusManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import ptt.PttEvent;

/**
 * Connects to bonded classic Bluetooth PTT accessories over an RFCOMM serial socket and forwards
 * their button events.
 */
public class Bluetooth3DeviceController {

    private final long bondTimeout = 20000;
    /**
     * Milliseconds each attempt gets before the next device is tried; the pending retry is
     * cancelled as soon as a socket connects.
     */
    private final long retryDelay = 10000;

    private static final org.slf4j.Logger log = LoggerFactory.getLogger("Bluetooth3DeviceController");

    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Thread connectThread;

    /**
     * True while the read thread should keep looping; disconnect() clears it, and the loop ends
     * after the current read returns or fails.
     */
    private boolean reading;
    private boolean connected;

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * controller, and retry steps run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * One shared instance, so removeCallbacks(connectNextTask) in the read thread and in
     * disconnect() cancels whichever retry is pending.
     */
    private Runnable connectNextTask = new Runnable() {
        @Override
        public void run() {
            tryNextDevice();
        }
    };
    private StateListener callback;
    private final Context context;
    /**
     * A single read fills at most 1024 bytes, so a longer burst arrives over several reads.
     */
    private byte[] readBuffer = new byte[1024];

    /**
     * Byte count of the latest read, or -1 at end of stream.
     */
    int lastReadCount;
    private List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Position of the next device to try; loadBondedDevices() resets it to 0.
     */
    private int deviceIndex = 0;


    public Bluetooth3DeviceController(Context context, StateListener callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Only creates the socket here; the blocking connect runs on the thread started by
     * startReadThread(). If socket creation fails, the error is logged and the retry already
     * scheduled by tryNextDevice() still moves on to the next device.
     */
    private void connectToDevice(BluetoothDevice device) {
        try {
            // The well-known Serial Port Profile service UUID.
            UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

            socket = device.createRfcommSocketToServiceRecord(MY_UUID);

            startReadThread();

        } catch (Exception exception) {
            Logger.error(log, "connectBluetoothDevice error: " + exception.getMessage());
        }
    }

    /**
     * Called only on the main looper. The whole chunk from one read must equal a message exactly,
     * so two messages in one read, or a message split across reads, match no case and are dropped.
     * CH_UP maps to PREV and CH_DOWN to NEXT.
     */
    private void handleButtonMessage(String message) {
        //Checking for messages
        switch (message) {
            //SOS button
            case "SOS=R":
                EventBusManager.getDefault().post(new SosEvent());
                break;
            //Channel up button
            case "CH_UP=R":
                EventBusManager.getDefault().post(new ExternalChannelChangedEvent(ExternalChannelChangedEvent.Direction.PREV, false));
                break;
            //Channel down button
            case "CH_DOWN=R":
                EventBusManager.getDefault().post(new ExternalChannelChangedEvent(ExternalChannelChangedEvent.Direction.NEXT, false));
                break;
            case "+PTT=P":
                EventBusManager.getDefault().post(new PttEvent(true));
                break;
            case "+PTT=R":
                EventBusManager.getDefault().post(new PttEvent(false));
                break;
        }
    }

    /**
     * @return true if the socket was connected by this call
     */

    private boolean connectSocket() {
        try {

            // A socket that is already connected returns false, so the caller does not start a
            // second read loop on it.
            if (socket.isConnected())
                return false;

            // Blocks until the link is up or fails. A failure throws, is logged, and returns
            // false, which leaves the pending retry to try the next device.
            socket.connect();

            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            Logger.debug(log, "Bluetooth3DeviceController connectBluetooth success");
            return true;
        } catch (Exception exception) {
            Logger.error(log, "Bluetooth3DeviceController connectBluetooth error: " + exception.getMessage());

        }
        return false;
    }

    /**
     * Matches two exact names in any case, or any name that starts with BT_RSM_PTT after
     * upper-casing, so bt_rsm_ptt_2 also matches.
     */
    private boolean isKnownDevice(String name) {
        return name.equalsIgnoreCase("BTR-155Z")
                || name.equalsIgnoreCase("PhoPTT_Roger Cov")
                || name.toUpperCase().startsWith("BT_RSM_PTT");
    }

    /**
     * Rebuilds the list from scratch and restarts at index 0 on each call. Devices without a name
     * are skipped, because the name decides both whether a device is tried and how readMessages()
     * parses it. The list stays empty when there is no adapter or no bonded device.
     */
    private void loadBondedDevices() {
        Logger.debug(log, "initBondedBluetooth3Device()");

        deviceIndex = 0;
        devices.clear();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return;

        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        if (bondedDevices == null || bondedDevices.isEmpty())
            return;

        Iterator<BluetoothDevice> iterator = bondedDevices.iterator();

        while (iterator.hasNext()) {
            BluetoothDevice device = iterator.next();
            if (device == null)
                continue;

            String name = device.getName();
            if (name == null)
                continue;

            Logger.debug(log, "initBondedBluetooth3Device() - " + BluetoothDeviceUtils.describeDevice(device));

            if (isKnownDevice(name)) {
                Logger.debug(log, "Found bonded bluetooth 3 device: " + name);

                devices.add(device);
            }

        }
    }

    private void readMessages() {
        try {
            // With a null or unconnected socket the method does nothing, and the loop in
            // startReadThread() calls it again for as long as reading stays true.
            if (socket != null && socket.isConnected()) {
                connected = true;
                // Names starting with BT_RSM_PTT send text messages. Other known devices send a
                // binary frame. The choice is made from the name of the connected device.
                if (socket.getRemoteDevice().getName().toUpperCase().startsWith("BT_RSM_PTT")) {
                    try {

                        // Blocks until data arrives. At end of stream the count is -1, which makes
                        // the String constructor throw; that exception is not an IOException, so
                        // the outer catch disconnects.
                        lastReadCount = inputStream.read(readBuffer);
                        final String readMessage = new String(readBuffer, 0, lastReadCount);
                        Logger.debug(log, "Bluetooth3DeviceController readBluetoothMessages readMessage = " + readMessage);

                        // readMessage is built before posting, so the task keeps this read's text
                        // even after the buffer is reused by the next read.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handleButtonMessage(readMessage);
                            }
                        });
                    } catch (IOException e) {
                        Logger.error(log, "Bluetooth3DeviceController IOException error: " + e.getMessage());
                        // A failure after disconnect() cleared reading belongs to a socket it
                        // closed; a new connect() may already be using the fields.
                        if (reading)
                            disconnect();
                    }
                } else {
                    lastReadCount = inputStream.read(readBuffer);
                    // -1 means end of stream, which ends the connection.
                    if (lastReadCount < 0) {
                        disconnect();
                        return;
                    }
                    // The state byte sits at index 5, so at least 6 bytes are needed and shorter
                    // reads are ignored. For example, an 8-byte read with readBuffer[5] == 0x50
                    // posts PttEvent(true), and any other value there posts PttEvent(false). This
                    // post is made on the read thread.
                    if (lastReadCount <= 5)
                        return;
                    boolean isPressed = readBuffer[5] == 0x50;
                    Logger.debug(log, "Bluetooth3DeviceController readBluetoothMessages isPressed = " + isPressed);
                    EventBusManager.getDefault().post(new PttEvent(isPressed));
                }
            }
        } catch (Exception exception) {
            // Any other failure, such as a null remote device name or a failing stream in the
            // binary branch, is treated as a lost connection.
            Logger.error(log, "Bluetooth3DeviceController readBluetoothMessages error: " + exception.getMessage());

            //Not connected
            disconnect();
        }
    }

    /**
     * The thread connects first and only starts reading if this call made the connection; a failed
     * connect ends the thread and leaves the pending retry in place.
     */
    private void startReadThread() {
        connectThread = new Thread() {
            @Override
            public void run() {
                if (connectSocket()) {//Init
                    // Cancels the retry, so no further devices are tried and onReady() is not
                    // called while this device is connected.
                    handler.removeCallbacks(connectNextTask);

                    reading = true;

                    while (reading) {
                        readMessages();//Read
                    }
                }
            }
        };
        connectThread.start();
    }

    /**
     * Tries devices[deviceIndex] and schedules itself again after retryDelay. With two devices A
     * and B, A is tried at 0 s and B at 10 s; at 20 s the index equals the size and onReady() is
     * called, unless a socket connects first and removes the retry. An empty list calls onReady()
     * straight away.
     */
    private void tryNextDevice() {
        Logger.debug(log, "tryToConnectToNextBluetooth3Device");

        if (deviceIndex >= devices.size()) {
            Logger.debug(log, "Tried to connect to all devices in list");

            callback.onReady();
            return;
        }

        BluetoothDevice device = devices.get(deviceIndex);

        Logger.debug(log, "Trying to connect to " + device.getName());

        connectToDevice(device);

        deviceIndex++;

        handler.postDelayed(connectNextTask, retryDelay);
    }

    /**
     * Tears down any current connection first, so repeated calls restart from the first device.
     * Without BLUETOOTH_CONNECT on Android 12 and later it returns before loading devices, and the
     * listener is not called.
     */
    public void connect() {
        disconnect();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        loadBondedDevices();

        tryNextDevice();
    }

    /**
     * Each close is in its own try, so a failure on one still closes the rest. The stream fields
     * keep their closed objects until the next successful connectSocket() replaces them.
     */
    public void disconnect() {
        Logger.debug(log, "Bluetooth3DeviceController disconnect");

        handler.removeCallbacks(connectNextTask);

        try {
            if (inputStream != null)
                inputStream.close();
        } catch (Exception exception) {
            Logger.error(log, "Bluetooth3DeviceController disconnect, inputStream.close error: " + exception.getMessage());
        }

        try {
            if (outputStream != null)
                outputStream.close();
        } catch (Exception exception) {
            Logger.error(log, "Bluetooth3DeviceController disconnect, outputStream.close error: " + exception.getMessage());
        }

        try {
            if (socket != null)
                socket.close();
        } catch (Exception exception) {
            Logger.error(log, "Bluetooth3DeviceController disconnect, bluetoothSocket.close error: " + exception.getMessage());
        }

        connected = false;
        reading = false;

        socket = null;

        connectThread = null;
    }
}
