/*
 * Three int codes for login failures, compile-time constants inlined into callers.
 */
package com.pelberen.sdk.models;

public class LoginError {
    public static final int USER_DOES_NOT_EXIST = 404;
    public static final int BAD_REQUEST = 400;
    public static final int UPDATE_VERSION_REQUIRED = 426;
}
