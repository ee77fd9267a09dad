/*
 * Wraps an existing LinearLayout-rooted channel summary view in one object of final view
 * references, with its avatar area exposed as a nested ChannelIndicatorBinding. Only bind is
 * offered, so the caller must supply a view that already contains every required id. bind resolves
 * the ids in a fixed order and builds the binding once all of them are found, or it throws naming
 * the first id that is missing.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.belrorix.android.apis.R;

public final class ChannelInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Exposes the binding that ChannelIndicatorBinding.bind builds over the view with id
   * channelAvatarContainer, not that view itself.
   */
  @NonNull
  public final ChannelIndicatorBinding channelAvatarContainer;

  @NonNull
  public final TextView channelCreatorTextView;

  @NonNull
  public final TextView channelMembersCountTextView;

  @NonNull
  public final ImageView channelMembersImageView;

  @NonNull
  public final ImageView channelMuteNotificationsImageView;

  @NonNull
  public final ImageView channelMuteSpeakerImageView;

  @NonNull
  public final TextView channelNameTextView;

  @NonNull
  public final TextView channelTypeTextView;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private ChannelInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ChannelIndicatorBinding channelAvatarContainer,
      @NonNull TextView channelCreatorTextView,
      @NonNull TextView channelMembersCountTextView,
      @NonNull ImageView channelMembersImageView,
      @NonNull ImageView channelMuteNotificationsImageView,
      @NonNull ImageView channelMuteSpeakerImageView, @NonNull TextView channelNameTextView,
      @NonNull TextView channelTypeTextView) {
    this.rootView = rootView;
    this.channelAvatarContainer = channelAvatarContainer;
    this.channelCreatorTextView = channelCreatorTextView;
    this.channelMembersCountTextView = channelMembersCountTextView;
    this.channelMembersImageView = channelMembersImageView;
    this.channelMuteNotificationsImageView = channelMuteNotificationsImageView;
    this.channelMuteSpeakerImageView = channelMuteSpeakerImageView;
    this.channelNameTextView = channelNameTextView;
    this.channelTypeTextView = channelTypeTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelInfoBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a failed lookup can report its name.
    int id;
    // A break anywhere in this block jumps to the throw after it. If channelCreatorTextView and
    // channelTypeTextView were both absent, the message would name channelCreatorTextView, because
    // it is checked first and the break skips every later lookup.
    missingId: {
      id = R.id.channelAvatarContainer;
      View channelAvatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelAvatarContainer == null) {
        break missingId;
      }
      // The avatar binding is built as soon as its view is found and before the remaining views
      // are checked. Any exception from it therefore escapes ahead of a missing-id error for those
      // later views.
      ChannelIndicatorBinding binding_channelAvatarContainer = ChannelIndicatorBinding.bind(channelAvatarContainer);

      id = R.id.channelCreatorTextView;
      // Each lookup covers the whole subtree under rootView, including views inside the avatar
      // container. If an id is shared, whichever view the search reaches first is bound.
      TextView channelCreatorTextView = ViewBindings.findChildViewById(rootView, id);
      if (channelCreatorTextView == null) {
        break missingId;
      }

      id = R.id.channelMembersCountTextView;
      TextView channelMembersCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (channelMembersCountTextView == null) {
        break missingId;
      }

      id = R.id.channelMembersImageView;
      ImageView channelMembersImageView = ViewBindings.findChildViewById(rootView, id);
      if (channelMembersImageView == null) {
        break missingId;
      }

      id = R.id.channelMuteNotificationsImageView;
      ImageView channelMuteNotificationsImageView = ViewBindings.findChildViewById(rootView, id);
      if (channelMuteNotificationsImageView == null) {
        break missingId;
      }

      id = R.id.channelMuteSpeakerImageView;
      ImageView channelMuteSpeakerImageView = ViewBindings.findChildViewById(rootView, id);
      if (channelMuteSpeakerImageView == null) {
        break missingId;
      }

      id = R.id.channelNameTextView;
      TextView channelNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (channelNameTextView == null) {
        break missingId;
      }

      id = R.id.channelTypeTextView;
      TextView channelTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (channelTypeTextView == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after every lookup has succeeded. A root of another
      // type passes all the checks and then fails here with ClassCastException.
      return new ChannelInfoBinding((LinearLayout) rootView, binding_channelAvatarContainer,
          channelCreatorTextView, channelMembersCountTextView, channelMembersImageView,
          channelMuteNotificationsImageView, channelMuteSpeakerImageView, channelNameTextView,
          channelTypeTextView);
    }
    // The message is the fixed prefix followed by the full resource name that getResourceName
    // returns for the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
