package wifimodel;

import com.pelberen.sdk.wifi.WiFiWidth;

/**
 * Where an access point transmits: its primary and centre frequencies in MHz, the channel width,
 * and the signal level in dBm it was heard at.
 */
public class ChannelInfo {

    private final int primaryFrequency;
    private final int centerFrequency;
    private final WiFiWidth width;
    private final int level;

    public ChannelInfo(int primaryFrequency, int centerFrequency, WiFiWidth width, int level) {
        this.primaryFrequency = primaryFrequency;
        this.centerFrequency = centerFrequency;
        this.width = width;
        this.level = level;
    }

    public int getFrequency() {
        return primaryFrequency;
    }

    public int getLevel() {
        return level;
    }
}
