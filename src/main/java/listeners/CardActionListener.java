package listeners;

import android.widget.ImageView;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.io.File;

/**
 * What the chat card holders report back to the chat screen: taps on cards, images, files and
 * videos, a chosen card action, a long press, a request for older messages or for the log.
 */
public interface CardActionListener {

    void onCardClick(Message message);

    void onCardClicked(Message message, int position);

    void onImageClick(Message message);

    void onImageClick(Message message, int position);

    void onImageClick(ImageView imageView, Message message);

    void onImageClicked(Message message);

    void onFileClick(File file);

    void onVideoClick(File file);

    void onMessageAction(String message, Message.Type type, String value, String visibility);

    void onMessageLongClick(Message message);

    void onLoadMore(Message message);

    void onRequestLog();
}
