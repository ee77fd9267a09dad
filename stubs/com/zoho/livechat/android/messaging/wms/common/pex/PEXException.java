// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.messaging.wms.common.pex;

/** A request could not be handed to the chat service's message channel. */
public class PEXException extends Exception {
    public PEXException(String message) {
        super(message);
    }
}
