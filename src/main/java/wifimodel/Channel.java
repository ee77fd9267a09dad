package wifimodel;

/**
 * A Wi-Fi channel number with its centre frequency in MHz.
 */
public class Channel {

    /** Stands for a frequency that matches no known channel. */
    public static final Channel UNKNOWN = new Channel(0, 0);

    private final int number;
    private final int frequencyMhz;

    public Channel(int number, int frequencyMhz) {
        this.number = number;
        this.frequencyMhz = frequencyMhz;
    }
}
