// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android;

/** A department of the chat service and whether an operator is online in it. */
public class DepartmentEntry {
    public final String id;
    public final String name;
    public final boolean available;

    public DepartmentEntry(String id, String name, boolean available) {
        this.id = id;
        this.name = name;
        this.available = available;
    }
}
