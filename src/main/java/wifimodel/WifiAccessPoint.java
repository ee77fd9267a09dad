package wifimodel;

/**
 * One access point seen in a Wi-Fi scan: its network name, its MAC address and its channel with
 * the signal level.
 */
public class WifiAccessPoint {

    private final String ssid;
    private final String bssid;
    private final ChannelInfo signal;

    public WifiAccessPoint(String ssid, String bssid, ChannelInfo signal) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.signal = signal;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public ChannelInfo getSignal() {
        return signal;
    }
}
