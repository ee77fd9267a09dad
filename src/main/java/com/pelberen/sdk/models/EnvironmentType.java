/*
 * Lists environments, each with an int code that can be turned back into the constant.
 */
package com.pelberen.sdk.models;

/**
 * Codes run 0 to 27 in declaration order, so each code now equals the ordinal; fromValue matches
 * the stored code, so a new constant needs its own unused code, since a duplicate would hide the
 * later constant.
 */
public enum EnvironmentType {
    AWS(0),
    TEST(1),
    DEV(2),
    PCL_PROD(3),
    HCT(4),
    INTEL(5),
    STAGE(6),
    AIRSYS(7),
    BLUE_WHITE(8),
    MPN_MOBILE(9),
    MPN_DEMO(10),
    VODAFONE_NEW_BERRY(11),
    VF_DUSSELDORF_LAB(12),
    VODAFONE_CENTRICA(13),
    VODAFON_EAVON_LAB(14),
    VODAFONE_MPN_DEMO(15),
    VODAFONE_STAGE(16),
    JOEY(17),
    BARASH(18),
    MICHAEL(19),
    PCL_STAGE(20),
    TEST_INTERNAL(21),
    DEMO_LAPTOP(22),
    MICROSOFT_5G_LAB(23),
    SYNCH_IL(24),
    ALSAHER(25),
    POLYGON(26),
    UH_NIMBUS(27);

    private int value;

    private EnvironmentType(int value) {
        this.value = value;
    }

    public int get() {
        return this.value;
    }

    /**
     * A code outside 0 to 27 returns null.
     */
    public static EnvironmentType fromValue(int value) {
        for (EnvironmentType environmentType : EnvironmentType.values()) {
            if (environmentType.value == value)
                return environmentType;
        }
        return null;
    }

    @Override
    public String toString() {
        return this.name();
    }
}
