/*
 * A User with no added state, so its contact type stays user.
 */
package com.pelberen.sdk.models.contacts;

public class Bot extends User {
}
