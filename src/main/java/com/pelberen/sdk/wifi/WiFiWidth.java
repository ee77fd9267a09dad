package com.pelberen.sdk.wifi;

/**
 * Channel widths in the order of ScanResult.CHANNEL_WIDTH_* (0 = 20 MHz ... 4 = 80+80 MHz), so a
 * scan's channelWidth value indexes this enum.
 */
public enum WiFiWidth {
    MHZ_20(20),
    MHZ_40(40),
    MHZ_80(80),
    MHZ_160(160),
    MHZ_80_PLUS(80);

    private final int widthMhz;

    WiFiWidth(int widthMhz) {
        this.widthMhz = widthMhz;
    }

    public int halfWidthMhz() {
        return widthMhz / 2;
    }
}
