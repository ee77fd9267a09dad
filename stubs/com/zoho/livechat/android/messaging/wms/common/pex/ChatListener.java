// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.messaging.wms.common.pex;

/** Hears the message channel: answers, errors and the connection's state. */
public interface ChatListener {
    void onResponse(ChatRequestBase request);

    void onError(ChatError error);

    void onConnected(ChatSession session);

    void onClosed(ChatSession session, boolean byServer);

    void onStateChanged(ChatSession session);

    void onRequestSent(ChatRequestBase request);
}
