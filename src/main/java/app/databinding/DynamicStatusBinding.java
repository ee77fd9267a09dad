/*
 * Binds the status screen layout: a FrameLayout root holding a scroll view, a ViewSwitcher with
 * its container, a progress area with a bar and text, a no-updates label and a close button. The
 * only inflate overload takes a parent and an attach flag, inflates detached, optionally adds the
 * root, then passes it to bind. bind checks ten ids in a fixed order and throws a
 * NullPointerException naming the first that is absent, so it never returns a partial binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrorix.android.apis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Callers read views from the final public fields, while getRoot exposes the private root.
 */
public final class DynamicStatusBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar dynamicStatusProgressBar;

  @NonNull
  public final TextView noUserUpdatesTextView;

  @NonNull
  public final LinearLayout progressInfo;

  @NonNull
  public final TextView progressTextView;

  @NonNull
  public final RelativeLayout progressView;

  /**
   * Its resource id is written with underscores, rounded_rect_off, and the field uses the
   * camel-cased form of that name.
   */
  @NonNull
  public final RelativeLayout roundedRectOff;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageButton statusUpdateScreenClose;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  @NonNull
  public final LinearLayout viewsContainer;

  private DynamicStatusBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar dynamicStatusProgressBar, @NonNull TextView noUserUpdatesTextView,
      @NonNull LinearLayout progressInfo, @NonNull TextView progressTextView,
      @NonNull RelativeLayout progressView, @NonNull RelativeLayout roundedRectOff,
      @NonNull ScrollView scrollView, @NonNull ImageButton statusUpdateScreenClose,
      @NonNull ViewSwitcher viewSwitcher, @NonNull LinearLayout viewsContainer) {
    this.rootView = rootView;
    this.dynamicStatusProgressBar = dynamicStatusProgressBar;
    this.noUserUpdatesTextView = noUserUpdatesTextView;
    this.progressInfo = progressInfo;
    this.progressTextView = progressTextView;
    this.progressView = progressView;
    this.roundedRectOff = roundedRectOff;
    this.scrollView = scrollView;
    this.statusUpdateScreenClose = statusUpdateScreenClose;
    this.viewSwitcher = viewSwitcher;
    this.viewsContainer = viewsContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * There is no one-argument overload here, so callers who need a detached root pass a null parent
   * with false.
   */
  @NonNull
  public static DynamicStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the root manually keeps a single return path through
    // bind. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dynamic_status_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DynamicStatusBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out with id already set, so the order of these checks decides
    // which missing view is reported.
    missingId: {
      id = R.id.dynamicStatusProgressBar;
      ProgressBar dynamicStatusProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (dynamicStatusProgressBar == null) {
        break missingId;
      }

      id = R.id.noUserUpdatesTextView;
      TextView noUserUpdatesTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noUserUpdatesTextView == null) {
        break missingId;
      }

      id = R.id.progressInfo;
      LinearLayout progressInfo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressInfo == null) {
        break missingId;
      }

      id = R.id.progressTextView;
      TextView progressTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (progressTextView == null) {
        break missingId;
      }

      id = R.id.progressView;
      RelativeLayout progressView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.rounded_rect_off;
      RelativeLayout roundedRectOff = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (roundedRectOff == null) {
        break missingId;
      }

      id = R.id.scrollView;
      // The cast requires the platform ScrollView or a subclass of it under this id.
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.statusUpdateScreenClose;
      ImageButton statusUpdateScreenClose = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (statusUpdateScreenClose == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewSwitcher viewSwitcher = (ViewSwitcher) ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      id = R.id.viewsContainer;
      LinearLayout viewsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewsContainer == null) {
        break missingId;
      }

      // The root cast needs a FrameLayout; any other root type throws ClassCastException before a
      // binding exists.
      return new DynamicStatusBinding((FrameLayout) rootView, dynamicStatusProgressBar,
          noUserUpdatesTextView, progressInfo, progressTextView, progressView, roundedRectOff,
          scrollView, statusUpdateScreenClose, viewSwitcher, viewsContainer);
    }
    // Every break happens after id was assigned from R.id, so id here always refers to a declared
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
