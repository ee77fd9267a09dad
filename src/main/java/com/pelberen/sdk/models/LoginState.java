/*
 * Ten login states as bare constants, with None first and no codes.
 */
package com.pelberen.sdk.models;

public enum LoginState {
    None,
    InProgress,
    Failed,
    Expired,
    LoggedOut,
    OtpRequestSuccess,
    LoginSuccess,
    TryingInBackground,
    Refreshing,
    Ignoring
}
