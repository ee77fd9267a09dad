/*
 * Gathers the views of the chat fragment layout into one immutable object, so callers reach them
 * as fields instead of repeated lookups. inflate builds the view tree from the layout, optionally
 * adds it to a parent, and hands the root to bind. bind looks up each required child by ID, hands
 * the input area to ChatInputBinding.bind and the channel area to ChannelInfoBinding.bind, and
 * only then constructs the object. A binding either holds every view or is never created.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

/**
 * Binding for the chat fragment layout: member list, chat message list,
 * chat text input and channel container.
 */
public final class ChatFragmentBinding implements ViewBinding {
  /**
   * Reached only through getRoot; it is the view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootLayout;

  /** List of the channel's members. */
  public final RecyclerView channelMembersRecyclerView;

  /** Container of the chat group's channel. */
  @NonNull
  public final ChannelInfoBinding chatGroupChannelContainer;

  public final ViewSwitcher chatMembersViewSwitcher;

  /** List of the chat messages. */
  @NonNull
  public final RecyclerView chatMessagesRecyclerView;

  /** Input area for entering a new chat message. */
  @NonNull
  public final ChatInputBinding chatTextInputContainer;

  /**
   * Looked up separately from noMessagesYetTextView, so a layout that lacks either one makes bind
   * throw.
   */
  public final LinearLayout noMessagesYetContainer;

  @NonNull
  public final TextView noMessagesYetTextView;

  /**
   * Only bind calls this, after every lookup succeeded, so no argument is null when it runs.
   */
  private ChatFragmentBinding(@NonNull LinearLayout rootLayout,
      @NonNull RecyclerView channelMembersRecyclerView,
      @NonNull ChannelInfoBinding chatGroupChannelContainer,
      @NonNull ViewSwitcher chatMembersViewSwitcher,
      @NonNull RecyclerView chatMessagesRecyclerView,
      @NonNull ChatInputBinding chatTextInputContainer,
      @NonNull LinearLayout noMessagesYetContainer,
      @NonNull TextView noMessagesYetTextView) {
    this.rootLayout = rootLayout;
    this.channelMembersRecyclerView = channelMembersRecyclerView;
    this.chatGroupChannelContainer = chatGroupChannelContainer;
    this.chatMembersViewSwitcher = chatMembersViewSwitcher;
    this.chatMessagesRecyclerView = chatMessagesRecyclerView;
    this.chatTextInputContainer = chatTextInputContainer;
    this.noMessagesYetContainer = noMessagesYetContainer;
    this.noMessagesYetTextView = noMessagesYetTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ChatFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with parent but not attached, which lets the parent supply layout
    // parameters. When attachToParent is true the root is added explicitly below, so the same root
    // is returned either way.
    View root = inflater.inflate(R.layout.chat_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.channelMembersRecyclerView;
      RecyclerView channelMembersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (channelMembersRecyclerView == null) {
        break missingId;
      }

      id = R.id.chatGroupChannelContainer;
      View chatGroupChannelContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatGroupChannelContainer == null) {
        break missingId;
      }
      // The nested binding is built right after its container is found. A missing child inside the
      // channel area therefore throws from ChannelInfoBinding.bind before the later views here are
      // checked.
      ChannelInfoBinding binding_chatGroupChannelContainer = ChannelInfoBinding.bind(chatGroupChannelContainer);

      id = R.id.chatMembersViewSwitcher;
      ViewSwitcher chatMembersViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (chatMembersViewSwitcher == null) {
        break missingId;
      }

      id = R.id.chatMessagesRecyclerView;
      RecyclerView chatMessagesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (chatMessagesRecyclerView == null) {
        break missingId;
      }

      id = R.id.chatTextInputContainer;
      View chatTextInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatTextInputContainer == null) {
        break missingId;
      }
      // Same for the input area: if keyboardSpacer inside it and noMessagesYetTextView here are
      // both missing, the exception names keyboardSpacer, since ChatInputBinding.bind runs first.
      ChatInputBinding binding_chatTextInputContainer = ChatInputBinding.bind(chatTextInputContainer);

      id = R.id.noMessagesYetContainer;
      LinearLayout noMessagesYetContainer = ViewBindings.findChildViewById(rootView, id);
      if (noMessagesYetContainer == null) {
        break missingId;
      }

      id = R.id.noMessagesYetTextView;
      TextView noMessagesYetTextView = ViewBindings.findChildViewById(rootView, id);
      if (noMessagesYetTextView == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root that is not a LinearLayout throws
      // ClassCastException here, after all children were found.
      return new ChatFragmentBinding((LinearLayout) rootView, channelMembersRecyclerView,
          binding_chatGroupChannelContainer, chatMembersViewSwitcher, chatMessagesRecyclerView,
          binding_chatTextInputContainer, noMessagesYetContainer, noMessagesYetTextView);
    }
    // Reached only through a break. id then holds the first lookup that returned null, and
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
