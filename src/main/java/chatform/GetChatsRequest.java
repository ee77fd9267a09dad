/*
 * Submits a GetChats request through the live-chat library's LiveChatAdapter, with this object
 * registered as the request's listener. Every callback of the listener interface has an empty body
 * here, so replies, errors and session state changes reach this object and cause no action.
 */
package chatform;

import com.zoho.livechat.android.comm.LiveChatAdapter;
import com.zoho.livechat.android.messaging.wms.common.pex.PEXException;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.Hashtable;

import com.zoho.livechat.android.messaging.wms.common.pex.ChatError;
import com.zoho.livechat.android.messaging.wms.common.pex.ChatListener;
import com.zoho.livechat.android.messaging.wms.common.pex.ChatRequestBase;
import com.zoho.livechat.android.messaging.wms.common.pex.ChatSession;
import com.zoho.livechat.android.messaging.wms.common.pex.PexRequest;
import com.zoho.livechat.android.messaging.wms.common.pex.RequestType;

public class GetChatsRequest implements ChatListener {
    public GetChatsRequest() {
    }

    /**
     * Sends one GetChats request carrying chids exactly as given, with this object as the
     * request's listener.
     */
    public void requestChats(String chids) {
        // The only parameter, under key "chids", is the caller's string unchanged; the raw
        // Hashtable is what PexRequest takes.
        Hashtable params = new Hashtable();
        params.put("chids", chids);
        ChatRequestBase chatRequestBase = new PexRequest(RequestType.GetChats, params);
        // Set before sending, so every callback for this request reaches this object.
        chatRequestBase.setListener(this);
        try {
            LiveChatAdapter.send(
                    chatRequestBase);
        } catch (PEXException e) {
            // A failure to submit is only logged; the caller gets no error.
            LiveChatUtil.log("" + e);
        }
    }

    @Override
    public void onResponse(ChatRequestBase chatRequestBase) {

    }

    @Override
    public void onError(ChatError chatError) {

    }

    @Override
    public void onConnected(ChatSession chatSession) {

    }

    @Override
    public void onClosed(ChatSession chatSession, boolean b) {

    }

    @Override
    public void onStateChanged(ChatSession chatSession) {

    }

    @Override
    public void onRequestSent(ChatRequestBase chatRequestBase) {

    }
}
