/*
 * Helpers that find the device's local IPv4 address and map Android network information to the
 * app's NetworkType.
 */
package app.util;

import android.net.NetworkInfo;

import com.pelberen.sdk.models.NetworkType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtils {

    /**
     * Returns the first IPv4 address that is not loopback, in the order the interfaces and their
     * addresses are enumerated; IPv6 addresses are skipped, and "" is returned when none is found
     * or enumeration throws.
     */
    public static String getLocalIpAddress() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface netInterface = en.nextElement();

                Enumeration<InetAddress> enumIpAddr = netInterface.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return ip;
    }

    /**
     * Only null is checked; any non-null info maps to MOBILE_NETWORK_TYPE_MOBILE, whatever its
     * actual type.
     */
    public static NetworkType toNetworkType(NetworkInfo info) {
        if (info == null) {
            return NetworkType.NETWORK_TYPE_NONE;
        }

        return NetworkType.MOBILE_NETWORK_TYPE_MOBILE;
    }
}
