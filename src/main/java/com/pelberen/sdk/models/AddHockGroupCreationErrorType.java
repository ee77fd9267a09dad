/*
 * Reasons a failed AddHockGroupCreationResponse can carry in its errorType.
 */
package com.pelberen.sdk.models;

public enum AddHockGroupCreationErrorType {
    groupAlreadyExist,
    noVideoLicenses,
    userForbidden,
    onlyOneContactSelected
}
