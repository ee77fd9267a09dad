/*
 * Reasons held by a LoginResult beside its LoginState; None sits first, so its ordinal is 0, and
 * the constants carry no codes or labels of their own.
 */
package com.pelberen.sdk.models;

public enum LoginReason {
    None,
    TokenExpired,
    UpdateVersionRequired,
    UserNotExist,
    AuthenticationEmptyResult,
    Authentication,
    AuthenticationException,
    AuthenticationUnhandledCode,
    AuthenticationEmptyUserId,
    GetUserProfile,
    EmptyResult,
    UnknownResponseCode,
    WrongData,
    InappropriateLoginAutoMethod,
    InappropriateLoginSmsMethod,
    WaitingForNetwork,
    TokenRequired,
    FailedRefreshing,
    ServiceUnavailable,
    OAUthExceptionInvalidGrant,
    UnknownHostException
}
