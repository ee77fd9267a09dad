/*
 * Collects the chat input row's views from a tree that is already inflated. There is no inflate
 * method, so this binding is built only by calling bind on an existing view, as
 * ChatFragmentBinding.bind does for its input container. bind checks the children in a fixed order
 * and constructs the object only when all are present.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

public final class ChatInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  /** Textfield to enter our chat message. */
  @NonNull
  public final EditText channelsSentChatMessageEditText;

  @NonNull
  public final ImageView channelsSentChatMessageImageView;

  /** The "push to talk" button. */
  public final ImageView pttButtonImageView;

  /**
   * Typed as a plain View, so any view class carrying this ID satisfies bind.
   */
  @NonNull
  public final View keyboardSpacer;

  private ChatInputBinding(@NonNull LinearLayout rootLayout,
      @NonNull EditText channelsSentChatMessageEditText,
      @NonNull ImageView channelsSentChatMessageImageView,
      @NonNull ImageView pttButtonImageView, @NonNull View keyboardSpacer) {
    this.rootLayout = rootLayout;
    this.channelsSentChatMessageEditText = channelsSentChatMessageEditText;
    this.channelsSentChatMessageImageView = channelsSentChatMessageImageView;
    this.pttButtonImageView = pttButtonImageView;
    this.keyboardSpacer = keyboardSpacer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ChatInputBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.channelsSentChatMessageEditText;
      EditText channelsSentChatMessageEditText = ViewBindings.findChildViewById(rootView, id);
      if (channelsSentChatMessageEditText == null) {
        break missingId;
      }

      id = R.id.channelsSentChatMessageImageView;
      ImageView channelsSentChatMessageImageView = ViewBindings.findChildViewById(rootView, id);
      if (channelsSentChatMessageImageView == null) {
        break missingId;
      }

      id = R.id.pttButtonImageView;
      ImageView pttButtonImageView = ViewBindings.findChildViewById(rootView, id);
      if (pttButtonImageView == null) {
        break missingId;
      }

      id = R.id.keyboardSpacer;
      View keyboardSpacer = ViewBindings.findChildViewById(rootView, id);
      if (keyboardSpacer == null) {
        break missingId;
      }

      // rootView must itself be a LinearLayout; the cast throws ClassCastException otherwise, even
      // when every child lookup succeeded.
      return new ChatInputBinding((LinearLayout) rootView, channelsSentChatMessageEditText,
          channelsSentChatMessageImageView, pttButtonImageView, keyboardSpacer);
    }
    // id holds the ID of the lookup that failed. For example, if only pttButtonImageView is
    // missing, the first two lookups pass and the message names pttButtonImageView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
