/*
 * Attachment transfer states, each tied to a fixed integer through get. fromValue maps an integer
 * back by scanning all values and returns null when none matches, for example for 6.
 */
package com.pelberen.sdk.models.chat;

/**
 * Chat attachment state supported values
 **/
public enum ChatAttachmentState
{

    Unknown(0),
    Created(1),
    Failed(2),
    UploadInProgress(3),
    DownloadInProgress(4),
    Completed(5);

    private final int value;

    private ChatAttachmentState(int value)
    {
        this.value = value;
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

    public static ChatAttachmentState fromValue(int value)
    {
        for (ChatAttachmentState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }
}
