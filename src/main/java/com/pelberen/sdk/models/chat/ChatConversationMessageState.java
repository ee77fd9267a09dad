/*
 * Message delivery states with integer codes, looked up by code through fromValue (null if
 * unknown) or by name through safeValueOf.
 */
package com.pelberen.sdk.models.chat;

import android.text.TextUtils;

public enum ChatConversationMessageState
{
    Created(0),
    Sending(1),
    Answered(2),
    Failed(3),
    DisplayNotificationFailed(4),
    DeliverNotificationFailed(5),
    Received(6),
    Displayed(7),
    /**
     * Code 10 is declared before codes 8 and 9, so ordinal and code differ for the last three
     * constants.
     */
    InProgress(10),
    Completed(8),
    WaitingForDelivery(9);

    private int value;

    ChatConversationMessageState(int val)
    {
        value = val;
    }

    public int get()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return name();
    }

    public static ChatConversationMessageState fromValue(int value)
    {
        for (ChatConversationMessageState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }

    /**
     * Maps the name Delivered to Received, and turns any name that valueOf rejects, null included,
     * into Created.
     */
    public static ChatConversationMessageState safeValueOf(String name)
    {
        if (TextUtils.equals(name, "Delivered")) {
            return Received;
        }
        try {
            return ChatConversationMessageState.valueOf(name);
        } catch (Exception e) {
            return Created;
        }
    }

}
