/*
 * Three constant names with no attached codes or labels.
 */
package com.pelberen.sdk.models;

public enum DefaultContactType {
    last_contact,
    default_contact,
    exclusive_contact
}
