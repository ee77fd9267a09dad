package com.pelberen.sdk.models.sip;

/**
 * Lists the reasons for a registration result. Codes are readable only through fromValue, since
 * there is no getter.
 */
public enum RegisterReason {
    None(0),
    Refresh(1),
    ServerNotConfigured(2),
    ServerRejected(3),
    NoReply(4),
    AuthFailed(5),
    NetworkError(6),
    InternalError(7),
    Unknown(8),
    BadGateway(9);

    private int intValue;

    RegisterReason(int value) {
        this.intValue = value;
    }

    /**
     * Returns null for any code outside 0 to 9.
     */
    public static RegisterReason fromValue(int value) {
        for (RegisterReason state : RegisterReason.values()) {
            if (state.intValue == value) {
                return state;
            }
        }
        return null;
    }

    public String toString() {
        return name();
    }

}
