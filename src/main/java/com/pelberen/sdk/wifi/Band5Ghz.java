package com.pelberen.sdk.wifi;

import java.util.Arrays;
import java.util.List;

import wifimodel.Channel;

public class Band5Ghz extends ChannelBand {
    /**
     * Channel frequencies follow 5000 + 5 × channel, e.g. 36 → 5180 and 165 → 5825.
     */
    public static final y3.e_2<Channel, Channel> CHANNELS_36_64 =
            new y3.e_2<>(new Channel(36, 5180), new Channel(64, 5320));
    public static final y3.e_2<Channel, Channel> CHANNELS_100_144 =
            new y3.e_2<>(new Channel(100, 5500), new Channel(144, 5720));
    public static final y3.e_2<Channel, Channel> CHANNELS_149_165 =
            new y3.e_2<>(new Channel(149, 5745), new Channel(165, 5825));
    public static final List<y3.e_2<Channel, Channel>> CHANNEL_RANGES = Arrays.asList(
            CHANNELS_36_64,
            CHANNELS_100_144,
            CHANNELS_149_165
    );
    /**
     * The accepted span, 4900–5899 inclusive, is wider than the listed channels.
     */
    private static final y3.e_2<Integer, Integer> FREQUENCY_RANGE =
            new y3.e_2<>(4900, 5899);

    Band5Ghz() {
        super(FREQUENCY_RANGE, CHANNEL_RANGES);
    }
}
