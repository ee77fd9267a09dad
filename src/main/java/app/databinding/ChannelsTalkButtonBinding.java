/*
 * Gives typed access to the views of the channels talk button layout. These are the ptt button
 * with its ripple background and containers, the two mute buttons, and the active channel, active
 * contact, channel name and incoming transmission views. inflate builds
 * R.layout.channels_talk_button_layout and hands its root to bind, which finds fifteen views by id
 * beneath that root and fails on the first missing one. The root must be a LinearLayout. Callers
 * that already hold an inflated view can call bind directly and skip inflate.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.skyfishjy.library.RippleBackground;
import com.belrorix.android.apis.R;

public final class ChannelsTalkButtonBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView activeChannelImageView;

  @NonNull
  public final TextView activeChannelTextView;

  @NonNull
  public final ImageView activeContactImageView;

  @NonNull
  public final TextView activeContactTextView;

  @NonNull
  public final TextView channelMembersCountTextView;

  @NonNull
  public final ImageView channelNameImageView;

  @NonNull
  public final TextView channelNameTextView;

  @NonNull
  public final LinearLayout incomingTransmissionContainer;

  @NonNull
  public final LinearLayout pttBottomChannelInfoContainer;

  @NonNull
  public final RelativeLayout pttButtonContainer;

  @NonNull
  public final FrameLayout pttButtonOverlappingContainer;

  /**
   * Typed as the imported ripple background view class, so the lookup in bind casts the found view
   * to that class.
   */
  @NonNull
  public final RippleBackground pttButtonRippleBackground;

  @NonNull
  public final ImageButton pttImageButton;

  @NonNull
  public final ImageButton pttMuteNotificationsImageButton;

  @NonNull
  public final ImageButton pttMuteSpeakerImageButton;

  /**
   * Private, so bind is the only source of instances, and each argument has already passed its
   * null check.
   */
  private ChannelsTalkButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView activeChannelImageView, @NonNull TextView activeChannelTextView,
      @NonNull ImageView activeContactImageView, @NonNull TextView activeContactTextView,
      @NonNull TextView channelMembersCountTextView, @NonNull ImageView channelNameImageView,
      @NonNull TextView channelNameTextView, @NonNull LinearLayout incomingTransmissionContainer,
      @NonNull LinearLayout pttBottomChannelInfoContainer,
      @NonNull RelativeLayout pttButtonContainer,
      @NonNull FrameLayout pttButtonOverlappingContainer,
      @NonNull RippleBackground pttButtonRippleBackground, @NonNull ImageButton pttImageButton,
      @NonNull ImageButton pttMuteNotificationsImageButton,
      @NonNull ImageButton pttMuteSpeakerImageButton) {
    this.rootView = rootView;
    this.activeChannelImageView = activeChannelImageView;
    this.activeChannelTextView = activeChannelTextView;
    this.activeContactImageView = activeContactImageView;
    this.activeContactTextView = activeContactTextView;
    this.channelMembersCountTextView = channelMembersCountTextView;
    this.channelNameImageView = channelNameImageView;
    this.channelNameTextView = channelNameTextView;
    this.incomingTransmissionContainer = incomingTransmissionContainer;
    this.pttBottomChannelInfoContainer = pttBottomChannelInfoContainer;
    this.pttButtonContainer = pttButtonContainer;
    this.pttButtonOverlappingContainer = pttButtonOverlappingContainer;
    this.pttButtonRippleBackground = pttButtonRippleBackground;
    this.pttImageButton = pttImageButton;
    this.pttMuteNotificationsImageButton = pttMuteNotificationsImageButton;
    this.pttMuteSpeakerImageButton = pttMuteSpeakerImageButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates against parent so the layout root gets layout parameters suited to that parent, but
   * never lets the inflater attach it. When attachToParent is true, parent must be non-null,
   * because parent.addView is called on it directly.
   */
  @NonNull
  public static ChannelsTalkButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater returning the layout's own root, which is what bind needs.
    // Passing true would return parent instead.
    View root = inflater.inflate(R.layout.channels_talk_button_layout, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so if bind then throws, the view stays attached to
      // parent with no binding returned.
      parent.addView(root);
    }
    // The root returned from inflation goes straight into the same checks that an external caller
    // of bind gets.
    return bind(root);
  }

  @NonNull
  public static ChannelsTalkButtonBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a failed lookup can report its name.
    int id;
    // A break from any check lands on the throw after this block. For example, with both
    // pttButtonContainer and pttImageButton absent, the error names pttButtonContainer, because it
    // is checked earlier and lookup stops there.
    missingId: {
      id = R.id.activeChannelImageView;
      // findChildViewById searches below rootView only, never the root itself, and casts the match
      // to the declared type without checking it.
      ImageView activeChannelImageView = ViewBindings.findChildViewById(rootView, id);
      if (activeChannelImageView == null) {
        break missingId;
      }

      id = R.id.activeChannelTextView;
      TextView activeChannelTextView = ViewBindings.findChildViewById(rootView, id);
      if (activeChannelTextView == null) {
        break missingId;
      }

      id = R.id.activeContactImageView;
      ImageView activeContactImageView = ViewBindings.findChildViewById(rootView, id);
      if (activeContactImageView == null) {
        break missingId;
      }

      id = R.id.activeContactTextView;
      TextView activeContactTextView = ViewBindings.findChildViewById(rootView, id);
      if (activeContactTextView == null) {
        break missingId;
      }

      id = R.id.channelMembersCountTextView;
      TextView channelMembersCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (channelMembersCountTextView == null) {
        break missingId;
      }

      id = R.id.channelNameImageView;
      ImageView channelNameImageView = ViewBindings.findChildViewById(rootView, id);
      if (channelNameImageView == null) {
        break missingId;
      }

      id = R.id.channelNameTextView;
      TextView channelNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (channelNameTextView == null) {
        break missingId;
      }

      id = R.id.incomingTransmissionContainer;
      LinearLayout incomingTransmissionContainer = ViewBindings.findChildViewById(rootView, id);
      if (incomingTransmissionContainer == null) {
        break missingId;
      }

      id = R.id.pttBottomChannelInfoContainer;
      LinearLayout pttBottomChannelInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (pttBottomChannelInfoContainer == null) {
        break missingId;
      }

      id = R.id.pttButtonContainer;
      RelativeLayout pttButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (pttButtonContainer == null) {
        break missingId;
      }

      id = R.id.pttButtonOverlappingContainer;
      FrameLayout pttButtonOverlappingContainer = ViewBindings.findChildViewById(rootView, id);
      if (pttButtonOverlappingContainer == null) {
        break missingId;
      }

      id = R.id.pttButtonRippleBackground;
      // If the view with this id is not an instance of the ripple background class, this
      // assignment throws ClassCastException instead of taking the missing-id path.
      RippleBackground pttButtonRippleBackground = ViewBindings.findChildViewById(rootView, id);
      if (pttButtonRippleBackground == null) {
        break missingId;
      }

      id = R.id.pttImageButton;
      ImageButton pttImageButton = ViewBindings.findChildViewById(rootView, id);
      if (pttImageButton == null) {
        break missingId;
      }

      id = R.id.pttMuteNotificationsImageButton;
      ImageButton pttMuteNotificationsImageButton = ViewBindings.findChildViewById(rootView, id);
      if (pttMuteNotificationsImageButton == null) {
        break missingId;
      }

      id = R.id.pttMuteSpeakerImageButton;
      ImageButton pttMuteSpeakerImageButton = ViewBindings.findChildViewById(rootView, id);
      if (pttMuteSpeakerImageButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all fifteen lookups have succeeded. A root of
      // another type fails here with ClassCastException, not with the missing-view message.
      return new ChannelsTalkButtonBinding((LinearLayout) rootView, activeChannelImageView,
          activeChannelTextView, activeContactImageView, activeContactTextView,
          channelMembersCountTextView, channelNameImageView, channelNameTextView,
          incomingTransmissionContainer, pttBottomChannelInfoContainer, pttButtonContainer,
          pttButtonOverlappingContainer, pttButtonRippleBackground, pttImageButton,
          pttMuteNotificationsImageButton, pttMuteSpeakerImageButton);
    }
    // Reached only through a break, so the message always names one of the fifteen required ids,
    // using the full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
