/*
 * Pairs a contact with its multi-user chat affiliation, using two public fields with no checks.
 */
package com.pelberen.sdk.models.contacts;

public class GroupContact {
    public Contact contact;
    public MucAffiliation mucAffiliation;
}
