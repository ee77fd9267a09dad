/*
 * Result of an AddHock group creation. Which constructor is used decides the outcome: a success
 * with a group id, or a failure with an error type and message.
 */
package com.pelberen.sdk.models;

public class AddHockGroupCreationResponse {

    private boolean result;
    private String groupId;
    private AddHockGroupCreationErrorType errorType;
    private String errorMessage;

    /**
     * errorType and errorMessage stay null with this constructor.
     */
    public AddHockGroupCreationResponse(boolean result, String groupId) {
        this.result = result;
        this.groupId = groupId;
    }

    /**
     * groupId stays null here, and errorType has no setter, so it is fixed once the object is
     * built.
     */
    public AddHockGroupCreationResponse(boolean result, AddHockGroupCreationErrorType errorType, String errorMessage) {
        this.result = result;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public AddHockGroupCreationErrorType getErrorType() {
        return errorType;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean getResult() {
        return result;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

}
