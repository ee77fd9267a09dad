package com.pelberen.sdk.wifi;

import java.util.Arrays;
import java.util.List;

import wifimodel.Channel;

class Band2Ghz extends ChannelBand {
    private static final y3.e_2<Integer, Integer> FREQUENCY_RANGE = new y3.e_2<>(2400, 2499);

    /**
     * Channels 1–13 follow 2407 + 5 × channel (1 → 2412, 13 → 2472). Channel 14 at 2484 is off
     * that grid and has its own range.
     */
    private static final List<y3.e_2<Channel, Channel>> CHANNEL_RANGES =
            Arrays.asList(
                    new y3.e_2<>(new Channel(1, 2412), new Channel(13, 2472)),
                    new y3.e_2<>(new Channel(14, 2484), new Channel(14, 2484))
            );

    /**
     * Spans from the first range's start to the last range's end, so the list order matters.
     */
    private static final y3.e_2<Channel, Channel> FULL_RANGE =
            new y3.e_2<>(CHANNEL_RANGES.get(0).a,
                    CHANNEL_RANGES.get(CHANNEL_RANGES.size() - 1).b);

    Band2Ghz(){
        super(FREQUENCY_RANGE, CHANNEL_RANGES);
    }
}
