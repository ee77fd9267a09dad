package com.pelberen.sdk.wifi;

import java.util.List;

import wifimodel.Channel;

public abstract class ChannelBand {

    /**
     * Placeholder pair for frequencies that match no channel range.
     */
    public static final y3.e_2<Channel, Channel> UNKNOWN =
            new y3.e_2<>(Channel.UNKNOWN, Channel.UNKNOWN);
    private final y3.e_2<Integer, Integer> frequencyRange;
    private final List<y3.e_2<Channel, Channel>> channelRanges;

    ChannelBand(y3.e_2<Integer, Integer> frequencyRange,
                List<y3.e_2<Channel, Channel>> channelRanges){
        this.frequencyRange = frequencyRange;
        this.channelRanges = channelRanges;
    }

    /**
     * Both bounds are inclusive, so 2400 and 2499 both fall inside the 2.4 GHz band.
     */
    public boolean contains(int frequencyMhz) {
        return frequencyMhz >= frequencyRange.a && frequencyMhz <= frequencyRange.b;
    }
}
