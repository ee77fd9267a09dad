/*
 * Binds an existing layout whose LinearLayout root holds two ImageViews, the channel icon and the
 * indicator icon. Only bind is offered, so the caller must inflate the tree itself; bind finds
 * both children by id and throws NullPointerException naming the first one missing.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

public final class ChannelIndicatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView channelIconImageView;

  @NonNull
  public final ImageView channelIndicatorIconImageView;

  private ChannelIndicatorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView channelIconImageView,
      @NonNull ImageView channelIndicatorIconImageView) {
    this.rootView = rootView;
    this.channelIconImageView = channelIconImageView;
    this.channelIndicatorIconImageView = channelIndicatorIconImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelIndicatorBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it on the id that failed;
    // channelIconImageView is checked first and is the one reported if both are absent.
    missingId: {
      id = R.id.channelIconImageView;
      ImageView channelIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (channelIconImageView == null) {
        break missingId;
      }

      id = R.id.channelIndicatorIconImageView;
      ImageView channelIndicatorIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (channelIndicatorIconImageView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed in is not a LinearLayout.
      return new ChannelIndicatorBinding((LinearLayout) rootView, channelIconImageView,
          channelIndicatorIconImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
