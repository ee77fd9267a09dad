package wifiscan;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * What the Wi-Fi locator reads from the platform: whether Wi-Fi is on, the last scan and the
 * current connection.
 */
public class WifiScanSource {

    private final WifiManager wifiManager;

    public WifiScanSource(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public boolean isEnabled() {
        return wifiManager.isWifiEnabled();
    }

    @SuppressLint("MissingPermission")
    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }
}
