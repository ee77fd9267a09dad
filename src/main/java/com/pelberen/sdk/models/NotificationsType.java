package com.pelberen.sdk.models;

/**
 * Which chat or PTT notifications the user gets. get() gives the number that the user settings
 * store.
 */
public enum NotificationsType {
    ALL(0);

    private final int value;

    NotificationsType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
