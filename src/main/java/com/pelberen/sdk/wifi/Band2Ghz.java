/*
 * Defines the 2.4 GHz band as 2400–2499 MHz inclusive, with channels 1–13 at 2412–2472 MHz and
 * channel 14 at 2484 MHz.
 */
package com.pelberen.sdk.wifi;

import androidx.core.util.Pair;

import java.util.Arrays;
import java.util.List;

import wifimodel.Channel;

class Band2Ghz extends ChannelBand {
    private static final Pair<Integer, Integer> FREQUENCY_RANGE = new Pair<>(2400, 2499);

    /**
     * Channels 1–13 sit 5 MHz apart (2407 + 5 × n, so channel 6 is 2437). Channel 14 breaks that
     * spacing, so it forms its own single-channel range.
     */
    private static final List<Pair<Channel, Channel>> CHANNEL_RANGES =
            Arrays.asList(
                    new Pair<>(new Channel(1, 2412), new Channel(13, 2472)),
                    new Pair<>(new Channel(14, 2484), new Channel(14, 2484))
            );

    /**
     * Spans from the first range's start to the last range's end, channel 1 to channel 14.
     */
    private static final Pair<Channel, Channel> FULL_RANGE =
            new Pair<>(CHANNEL_RANGES.get(0).first,
                    CHANNEL_RANGES.get(CHANNEL_RANGES.size() - 1).second);

    Band2Ghz(){
        super(FREQUENCY_RANGE, CHANNEL_RANGES);
    }
}
