/*
 * Outgoing interaction bundle whose package-private fields are set once by the constructor. Only
 * getters are public, so code outside the package cannot change the fields after construction.
 */
package com.pelberen.sdk.models.interactionData;

import com.pelberen.sdk.models.chat.ChatAttachment;

public class InteractToSend {
    /**
     * data is a plain String here, so a structured payload has to be serialized before it is
     * passed in.
     */
    String           data;
    String           body;

    String           contactId;
    ChatAttachment   attachment;

    public InteractToSend(String data, String body, String contactId, ChatAttachment attachment) {
        this.data = data;
        this.body = body;
        this.contactId = contactId;
        this.attachment = attachment;
    }

    public ChatAttachment getAttachment() {
        return attachment;
    }

    public String getBody() {
        return body;
    }

    public String getContactId() {
        return contactId;
    }

    public String getData() {
        return data;
    }

}
