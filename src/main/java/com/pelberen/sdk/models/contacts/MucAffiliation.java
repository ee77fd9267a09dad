/*
 * Affiliation levels for multi-user chat membership.
 */
package com.pelberen.sdk.models.contacts;

public enum MucAffiliation {
    owner,
    admin,
    member,
    outcast,
    none;

    /**
     * Matches the exact constant name, case-sensitive. A null or unknown string yields null rather
     * than none.
     */
    public static MucAffiliation fromString(String str) {
        for (MucAffiliation mucAffiliation : values())
            if (str != null && str.equals(mucAffiliation.name()))
                return mucAffiliation;
        return null;
    }

}
