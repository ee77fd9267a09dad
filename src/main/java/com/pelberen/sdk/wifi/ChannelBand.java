/*
 * Base for a WiFi band that holds its inclusive frequency range and its list of channel ranges.
 * Both are set once by the package-private constructor that the concrete bands call.
 */
package com.pelberen.sdk.wifi;

import androidx.core.util.Pair;

import java.util.List;

import wifimodel.Channel;

public abstract class ChannelBand {

    /**
     * Sentinel pair built from Channel.UNKNOWN at both ends.
     */
    public static final Pair<Channel, Channel> UNKNOWN =
            new Pair<>(Channel.UNKNOWN, Channel.UNKNOWN);
    private final Pair<Integer, Integer> frequencyRange;
    private final List<Pair<Channel, Channel>> channelRanges;

    ChannelBand(Pair<Integer, Integer> frequencyRange,
                List<Pair<Channel, Channel>> channelRanges){
        this.frequencyRange = frequencyRange;
        this.channelRanges = channelRanges;
    }

    /**
     * Both ends are inclusive: with 2400–2499, 2400 and 2499 match and 2500 does not.
     */
    public boolean contains(int frequencyMhz) {
        return frequencyMhz >= frequencyRange.first && frequencyMhz <= frequencyRange.second;
    }
}
