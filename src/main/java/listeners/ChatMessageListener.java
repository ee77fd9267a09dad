package listeners;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * Takes the visitor's reply that a chat card (input, selection, rating, location ...) produced:
 * the text shown, the card's type, the value sent and one extra value of the card.
 */
public interface ChatMessageListener {
    void onMessageAction(String message, Message.Type type, String value, String extra);
}
