// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.messaging.wms.common.pex;

/** The connection to the chat service's message channel. */
public class ChatSession {
}
