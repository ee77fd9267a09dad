// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.listeners;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/** What a chat card's dialog (calendar, time slot) picked, to be sent as the visitor's reply. */
public interface DialogActionListener {
    void onDialogAction(String action, Message.Type type, String localUUID, String visibilityString);
}
