// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.messaging.wms.common.pex;

/** What went wrong on the message channel. */
public class ChatError {
    private final int code;
    private final String message;

    public ChatError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
