package wifimodel;

/**
 * The Wi-Fi network the device is associated with: SSID, BSSID, IPv4 address and link speed in
 * Mbps. EMPTY stands for no association.
 */
public class ConnectionInfo {

    public static final ConnectionInfo EMPTY = new ConnectionInfo("", "", "", 0);

    private final String ssid;
    private final String bssid;
    private final String ipAddress;
    private final int linkSpeed;

    public ConnectionInfo(String ssid, String bssid, String ipAddress, int linkSpeed) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.ipAddress = ipAddress;
        this.linkSpeed = linkSpeed;
    }
}
