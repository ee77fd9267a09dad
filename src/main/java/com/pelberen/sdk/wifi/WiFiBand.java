/*
 * Names the two supported bands, each with a display label and a ChannelBand created once when the
 * enum initialises.
 */
package com.pelberen.sdk.wifi;

public enum WiFiBand {

    GHZ2("2.4 GHz", new Band2Ghz()),
    GHZ5("5 GHz", new Band5Ghz());

    private final String label;
    private final ChannelBand band;

    WiFiBand(String label, ChannelBand band){
        this.label = label;
        this.band = band;
    }

    public ChannelBand getBand() {
        return band;
    }
}
