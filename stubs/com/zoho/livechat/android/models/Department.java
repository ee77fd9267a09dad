// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.models;

/** A department of the chat service. */
public class Department {
    private final String id;
    private final String name;
    private final boolean available;

    public Department(String id, String name, boolean available) {
        this.id = id;
        this.name = name;
        this.available = available;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Whether an operator of the department is online. */
    public boolean isAvailable() {
        return available;
    }
}
