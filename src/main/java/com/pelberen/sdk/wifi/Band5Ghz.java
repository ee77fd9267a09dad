/*
 * Defines the 5 GHz band as 4900–5899 MHz inclusive, with three channel ranges that each pair a
 * first and last channel.
 */
package com.pelberen.sdk.wifi;

import androidx.core.util.Pair;

import java.util.Arrays;
import java.util.List;

import wifimodel.Channel;

public class Band5Ghz extends ChannelBand {
    /**
     * Channel frequencies follow 5000 + 5 × n, so channel 36 is 5180 and channel 64 is 5320; the
     * same rule gives every endpoint below.
     */
    public static final Pair<Channel, Channel> CHANNELS_36_64 =
            new Pair<>(new Channel(36, 5180), new Channel(64, 5320));
    public static final Pair<Channel, Channel> CHANNELS_100_144 =
            new Pair<>(new Channel(100, 5500), new Channel(144, 5720));
    public static final Pair<Channel, Channel> CHANNELS_149_165 =
            new Pair<>(new Channel(149, 5745), new Channel(165, 5825));
    public static final List<Pair<Channel, Channel>> CHANNEL_RANGES = Arrays.asList(
            CHANNELS_36_64,
            CHANNELS_100_144,
            CHANNELS_149_165
    );
    /**
     * This range is wider than the listed channels, so contains accepts frequencies such as 4920
     * that fall outside all three ranges.
     */
    private static final Pair<Integer, Integer> FREQUENCY_RANGE =
            new Pair<>(4900, 5899);

    Band5Ghz() {
        super(FREQUENCY_RANGE, CHANNEL_RANGES);
    }
}
