// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.messaging.wms.common.pex;

import java.util.Hashtable;

/** A request over the chat service's message channel, and who hears its answer. */
public abstract class ChatRequestBase {
    private final RequestType type;
    private final Hashtable params;
    private ChatListener listener;

    protected ChatRequestBase(RequestType type, Hashtable params) {
        this.type = type;
        this.params = params;
    }

    public RequestType getType() {
        return type;
    }

    public Hashtable getParams() {
        return params;
    }

    public void setListener(ChatListener chatListener) {
        listener = chatListener;
    }

    public ChatListener getListener() {
        return listener;
    }
}
