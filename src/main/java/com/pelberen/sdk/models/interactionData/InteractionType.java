/*
 * Maps each interaction type name to its payload class, returned as a reflect Type by get;
 * toString prints the constant name itself.
 */
package com.pelberen.sdk.models.interactionData;

import com.pelberen.sdk.models.XmppMessage;
import com.pelberen.sdk.models.chat.ChatMessage;

import java.lang.reflect.Type;

public enum  InteractionType {
    message(ChatMessage.class), action(ActionData.class),
    alarm(DialogData.class), open_contact(OpenContactData.class),
    splash(XmppMessage.class);

    private final Type value;

    InteractionType(Type value) {
        this.value = value;
    }

    /**
     * These are raw classes, for example ActionData without a type argument, so a value inside a
     * generic payload parses as untyped Gson data.
     */
    public Type get() {
        return value;
    }

    @Override
    public String toString() {
        return name();
    }
}
