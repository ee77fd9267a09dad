package wifimodel;

import java.util.Locale;

/**
 * Distance from a Wi-Fi signal, and the SSID and IP address as Android reports them, made
 * readable.
 */
public final class SignalDistance {

    private SignalDistance() {}

    /**
     * Metres to the access point by free-space path loss, from the frequency in MHz and the level
     * in dBm: 2412 MHz at -50 dBm gives about 3.1 m.
     */
    public static double calculateDistance(int frequencyMhz, int levelDbm) {
        double exponent = (27.55 - 20 * Math.log10(frequencyMhz) + Math.abs(levelDbm)) / 20.0;
        return Math.pow(10.0, exponent);
    }

    /** The SSID without the quotes Android puts around it. */
    public static String cleanSsid(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** An IPv4 address as WifiInfo gives it (lowest byte first) in dotted form. */
    public static String ipToString(int ip) {
        return String.format(Locale.ROOT, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }
}
