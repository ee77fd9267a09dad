/*
 * Maps SIP codec names to integer ids. get returns the id, toString returns the codec label, and
 * fromValue looks an id up again. Ids run from 0 to 11 with 3 unused, so fromValue(3) and any id
 * outside that range return null.
 */
package com.pelberen.sdk.services.sip.pj.models;

public enum Codecs {
    G729("G.729", 0),
    G711_A("PCMA/8000", 1),
    G711_U("PCMU/8000", 2),
    Speex_8000("Speex/8000", 4),
    Speex_16000("speex/16000", 5),
    Speex_32000("speex/32000", 6),
    GSM_8000("GSM/8000", 7),
    G722_16000("G722/16000", 8),
    iLBC_8000("iLBC/8000", 9),
    AMR_8000("AMR/8000", 10),
    AMR_WB("AMR-WB", 11);

    private String label;
    private int value;

    Codecs(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public int get() {
        return value;
    }

    public static Codecs fromValue(int value) {
        for(Codecs v : values()) {
            if(v.value == value) {
                return v;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return label;
    }
}
