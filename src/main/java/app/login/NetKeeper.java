/*
 * Runs a background worker that sends a one-byte UDP packet at a fixed interval and, on a longer
 * cycle, pauses those pings for a sleep time, reporting itself disconnected during that pause.
 * Both jobs run as Runnables on one HandlerThread. The interval job pings and reposts itself,
 * while the switch job cancels everything queued and reposts both. startWithDelay and stop share
 * the object's monitor, and a changed setting always stops the old worker before a new one is
 * built.
 */
package app.login;

import android.os.Handler;
import android.os.HandlerThread;

import com.pelberen.sdk.models.NetKeeperSetting;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetKeeper {

    private static final Logger LOG = LoggerFactory.getLogger("NetKeeper");
    /** The pinged host and port are settings (system properties); runs here point them at this machine. */
    static final String HOST_PROPERTY = "netkeeper.host";
    static final String PORT_PROPERTY = "netkeeper.port";

    private NetKeeperSetting setting;
    private boolean running;
    /**
     * True from a switch until the next ping; isConnected reports its inverse.
     */
    private boolean switching;
    private HandlerThread handlerThread;
    private Handler handler;
    private Runnable intervalRunnable;
    private Runnable switchRunnable;
    /**
     * Built on the first ping and then reused, so the host is resolved once and the packet
     * survives stop.
     */
    private DatagramPacket pingPacket;

    private void initWorker() {
        this.handlerThread = new HandlerThread("HandlerThread");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
        this.intervalRunnable = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    // A ping ends any switch window.
                    switching = false;
                    pingNetwork();
                    try {
                        handler.postDelayed(intervalRunnable, TimeUnit.SECONDS.toMillis(setting.getNetKeeperInterval()));
                    } catch (Exception e) {
                        com.pelberen.sdk.common.logging.Logger.error(LOG, "Can't execute netKeeperIntervalRunnable: " + e.getMessage());
                    }
                }
            }
        };

        this.switchRunnable = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    try {
                        switching = true;
                        // Drops every pending post, including the next ping, so nothing pings
                        // during the sleep; only the two posts below remain.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(intervalRunnable, TimeUnit.SECONDS.toMillis(setting.getNetSwitchSleepTime()));

                        // Example: with interval 10, sleep 5, switch interval 60 and start delay
                        // 0, the switch runs at 60 s, the keeper reports disconnected until pings
                        // resume at 65 s, and the next switch runs at 125 s.
                        handler.postDelayed(switchRunnable, TimeUnit.SECONDS.toMillis(setting.getNetSwitchSleepTime() + setting.getNetSwitchInterval()));
                    } catch (Exception e) {
                        com.pelberen.sdk.common.logging.Logger.error(LOG, "Can't execute netSwitchIntervalRunnable: " + e.getMessage());
                    }
                }
            }
        };
    }

    private void pingNetwork() {
        try {
            if (pingPacket == null) {
                InetAddress host = InetAddress.getByName(System.getProperty(HOST_PROPERTY, "8.8.8.8"));
                byte[] data = new byte[]{1};
                // Integer.getInteger falls back to the default when the property is absent or not
                // an integer.
                this.pingPacket = new DatagramPacket(data, 1, host, Integer.getInteger(PORT_PROPERTY, 88));
            }
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(pingPacket);
            }
        } catch (Exception e) {
            com.pelberen.sdk.common.logging.Logger.error(LOG, "Can't pingNetwork: " + e.getMessage());
        }
    }

    public boolean isConnected() {
        // With no setting (none yet, or stopped) or the keeper disabled, this reports connected.
        if (setting == null) {
            return true;
        }

        if (setting.isNetKeeperEnabled()) {
            return !this.switching;
        } else {
            return true;
        }
    }

    public void start(NetKeeperSetting netKeeperSetting) {
        if (netKeeperSetting == null) {
            return;
        }

        long delayInMillis = netKeeperSetting.getStartDelayInSeconds() * 1000;
        startWithDelay(netKeeperSetting, delayInMillis);
    }

    public synchronized void startWithDelay(NetKeeperSetting netKeeperSetting, long startDelayMillis) {
        if (netKeeperSetting == null) {
            return;
        }

        // An identical setting is a no-op. Only a first or changed setting, or any after stop,
        // restarts the worker.
        if (setting == null || setting.isSettingChanged(netKeeperSetting)) {
            stop();
        } else {
            return;
        }

        setting = netKeeperSetting;

        setting.printData();

        // A disabled setting is still stored, but no worker is created, so isConnected returns
        // true.
        if (setting.isNetKeeperEnabled()) {
            // A new thread is made on each start, since stop quits the previous one.
            initWorker();

            // Set before posting, or the first run would do nothing.
            running = true;

            this.handler.postDelayed(this.intervalRunnable, startDelayMillis);
            this.handler.postDelayed(this.switchRunnable, startDelayMillis + TimeUnit.SECONDS.toMillis(setting.getNetSwitchInterval()));
        }
    }

    /**
     * The setting field is cleared, so a later start with an unchanged setting restarts the worker.
     */
    public synchronized void stop() {
        running = false;
        setting = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            // quit discards messages still queued, so no later ping or switch runs.
            handlerThread.quit();
        }

        switching = false;
        handlerThread = null;
        handler = null;
        intervalRunnable = null;
        switchRunnable = null;
    }
}
