// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.comm;

import com.zoho.livechat.android.messaging.wms.common.pex.ChatError;
import com.zoho.livechat.android.messaging.wms.common.pex.ChatRequestBase;
import com.zoho.livechat.android.messaging.wms.common.pex.PEXException;

/**
 * The chat service's message channel. No channel can be opened here: a request is refused with
 * a PEXException and its listener hears the error.
 */
public final class LiveChatAdapter {
    private LiveChatAdapter() {}

    public static void send(ChatRequestBase request) throws PEXException {
        if (request.getListener() != null) {
            request.getListener().onError(new ChatError(503, "No message channel"));
        }
        throw new PEXException("No message channel to send " + request.getType());
    }
}
