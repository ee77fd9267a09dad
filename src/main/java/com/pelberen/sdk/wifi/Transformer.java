/*
 * Converts averaged scan entries and the current WifiInfo into model objects for a ScanState. For
 * each entry it reads the channel width and first center frequency from ScanResult fields by
 * reflection and derives a center frequency. It then wraps these, with the entry's averaged level,
 * in ChannelInfo and WifiAccessPoint. Reflection failures fall back to the primary frequency and a
 * 20 MHz width.
 */
package com.pelberen.sdk.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import app.util.EnumUtils;

import wifimodel.ChannelInfo;
import wifimodel.ConnectionInfo;
import wifimodel.ScanState;
import wifimodel.SignalDistance;
import wifimodel.WifiAccessPoint;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class Transformer {

    /**
     * A centerFreq0 of 0 means no center was reported, so the primary frequency is used. At 40
     * MHz, a reported center at least half the width away from the primary is replaced by the
     * midpoint of the two. Any exception also yields the primary frequency.
     */
    public int centerFrequency(ScanResult scan, WiFiWidth channelWidth) {
        try {
            int scanCenter = readField(scan, ScanField.centerFreq0);

            if (scanCenter == 0) {
                scanCenter = scan.frequency;
            } else if (isCenterOffset(scan, channelWidth, scanCenter)) {
                // In that case, primary 5180 and reported 5220 give (5220 + 5180) / 2 = 5200.
                scanCenter = (scanCenter + scan.frequency) / 2;
            }

            return scanCenter;
        } catch (Exception e) {
            return scan.frequency;
        }
    }

    /**
     * Uses the enum constant's name as the declared field name on the scan's runtime class and
     * casts the value to Integer, so a missing or non-integer field throws.
     */
    public int readField(ScanResult scan, ScanField centerFreq0) throws NoSuchFieldException, IllegalAccessException {
        return (Integer) scan.getClass().
                getDeclaredField(centerFreq0.name()).get(scan);
    }

    public WiFiWidth channelWidth(ScanResult scan) {
        try {
            // Passes the raw width value to EnumUtils.enumAt with MHZ_20 as the fallback argument;
            // a reflection failure also yields MHZ_20.
            return EnumUtils.enumAt(WiFiWidth.class, readField(scan, ScanField.channelWidth), WiFiWidth.MHZ_20);
        } catch (Exception e) {
            return WiFiWidth.MHZ_20;
        }
    }

    public boolean isCenterOffset(ScanResult scan, WiFiWidth channelWidth, int scanCenter) {
        return (WiFiWidth.MHZ_40.equals(channelWidth) &&
                Math.abs(scan.frequency - scanCenter) >= WiFiWidth.MHZ_40.halfWidthMhz());
    }

    public List<WifiAccessPoint> toAccessPoints(List<ScanEntry> scanHistory) {
        return new ArrayList<>(CollectionUtils.collect(scanHistory, new AccessPointTransformer()));
    }

    public ScanState scanState(List<ScanEntry> scanHistory, WifiInfo connectionInfo) {
        List<WifiAccessPoint> accessPoints = toAccessPoints(scanHistory);
        ConnectionInfo connection = connectionInfo(connectionInfo);
        return new ScanState(accessPoints, connection);
    }

    public ConnectionInfo connectionInfo(WifiInfo connectionInfo) {
        // A network id of -1 means no configured network is connected; this is treated like a null
        // WifiInfo and gives ConnectionInfo.EMPTY.
        if (connectionInfo == null || connectionInfo.getNetworkId() == -1) {
            return ConnectionInfo.EMPTY;
        }

        return new ConnectionInfo(SignalDistance.cleanSsid(connectionInfo.getSSID()), connectionInfo.getBSSID(),
                SignalDistance.ipToString(connectionInfo.getIpAddress()), connectionInfo.getLinkSpeed());
    }

    /**
     * Constant names must match the ScanResult field names exactly, because readField looks them
     * up by name().
     */
    enum ScanField {
        centerFreq0, channelWidth
    }

    private class AccessPointTransformer implements org.apache.commons.collections4.Transformer<ScanEntry, WifiAccessPoint> {
        @Override
        public WifiAccessPoint transform(ScanEntry scan) {
            ScanResult sr = scan.getResult();
            WiFiWidth width = channelWidth(sr);
            int centerFreq = centerFrequency(sr, width);
            // Uses the entry's averaged level, not the raw level in the ScanResult.
            ChannelInfo channel = new ChannelInfo(sr.frequency, centerFreq, width, scan.getLevel());

            return new WifiAccessPoint(sr.SSID, sr.BSSID, channel);
        }
    }
}
