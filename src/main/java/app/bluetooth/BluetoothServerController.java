/*
 * Runs a Bluetooth RFCOMM server that accepts one client, turns its text commands into PTT events
 * on the event bus and answers each command with a fixed acknowledgement. startListening opens the
 * server socket and starts a thread running runServerLoop. disconnect clears running and closes
 * the socket, which makes a blocked accept fail. running is shared between the caller's thread and
 * the loop thread, and connect always disconnects first so that startListening sees running as
 * false and opens a new socket.
 */
package app.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import ptt.PttEvent;
import app.util.EventBusManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BluetoothServerController {

    private BluetoothAdapter adapter;
    private BluetoothServerSocket serverSocket;
    private boolean running = false;
    private Context context;

    public BluetoothServerController(Context context) {
        this.context = context;
        // Listening starts as soon as the controller is built, before any connect call.
        startListening();
    }

    private void startListening() {
        // When already running, the call only clears the flag and opens nothing, so the loop stops
        // after its next read; connect avoids this by calling disconnect first.
        if (running) {
            running = false;
            return;
        }
        adapter = BluetoothAdapter.getDefaultAdapter();
        if ((BluetoothAdapter.getDefaultAdapter() != null)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                BluetoothServerSocket tmpsocket = null;
                try {
                    // If listening throws, tmpsocket stays null; the thread still starts and
                    // running becomes true, but runServerLoop returns at once because it has no
                    // server socket.
                    tmpsocket = adapter.listenUsingRfcommWithServiceRecord("KodiakPoCApplication", UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                } catch (IOException e) {

                }

                serverSocket = tmpsocket;
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        runServerLoop();
                    }
                };
                thread.start();
                running = true;
            }
        }
    }

    // accepts a single client and answers its PTT messages until it disconnects or listening stops
    private void runServerLoop() {
        BluetoothSocket sock = null;
        // Works on a local copy, so a later connect that replaces serverSocket does not change
        // which socket this thread closes.
        BluetoothServerSocket server = serverSocket;
        try {
            if (server != null) {
                // Blocks until a client connects; each loop serves only that one client.
                sock = server.accept();

                InputStream in = sock.getInputStream();
                // Each read takes up to 1024 bytes and is decoded with the platform charset; one
                // read is treated as one message and matched by its prefix.
                byte[] buffer = new byte[1024];
                int bytes;

                // running is checked only between reads, so clearing it stops the loop once the
                // current read returns.
                while (running) {
                    bytes = in.read(buffer);
                    // End of stream or a disabled adapter ends the loop; a message with any other
                    // prefix gets no reply.
                    if ((bytes != -1) && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        String str = new String(buffer, 0, bytes);
                        // For example, a read of "ET=102;..." posts PttEvent(true) and replies
                        // "EA=102;VI=2;SI=1;SC=0;", which echoes the command number.
                        if (str.startsWith("ET=100")) {
                            Log.d("BluetoothServerSocketController", "received initial msg ");
                            String sendString = "EA=100;VI=2;SI=1;AT=3;SC=0;";
                            sock.getOutputStream().write(sendString.getBytes());
                            sock.getOutputStream().flush();
                        } else if (str.startsWith("ET=102")) {
                            EventBusManager.getDefault().post(new PttEvent(true));
                            Log.d("BluetoothServerSocketController", "PTT DOWN");
                            String sendString = "EA=102;VI=2;SI=1;SC=0;";
                            sock.getOutputStream().write(sendString.getBytes());
                            sock.getOutputStream().flush();
                        } else if (str.startsWith("ET=103")) {
                            EventBusManager.getDefault().post(new PttEvent(false));
                            Log.d("BluetoothServerSocketController", "PTT UP");
                            String sendString = "EA=103;VI=2;SI=1;SC=0;";
                            sock.getOutputStream().write(sendString.getBytes());
                            sock.getOutputStream().flush();
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes both the client and server sockets, whether the loop ended normally or
            // through an exception.
            try {
                if (sock != null) {
                    sock.close();
                }
                if (server != null) {
                    server.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void connect() {
        disconnect();
        startListening();
        Log.d("BluetoothServerSocketController", "connect");
    }

    /**
     * Closing the server socket makes a pending accept throw, so the loop goes through its catch
     * and finally blocks.
     */
    public void disconnect() {
        Log.d("BluetoothServerSocketController", "disconnect");
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
