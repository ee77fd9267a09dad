/*
 * Binds the policy_card_user_status_content_layout views under a FrameLayout root: a progress bar
 * with its info and text, a no-updates text, a view switcher and a views container. Callers
 * inflate through the three-argument inflate, which ends in bind, or pass an existing root to
 * bind. bind finds seven child ids in order, builds the immutable binding only if all are present,
 * and otherwise throws, naming the first id it did not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

/**
 * ViewBinding for policy_card_user_status_content_layout.
 */
public final class PolicyCardUserStatusContentBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It holds the root given to bind, cast to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar statusProgressBar;

  @NonNull
  public final TextView noUserUpdatesText;

  @NonNull
  public final LinearLayout progressInfo;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  @NonNull
  public final LinearLayout viewsContainer;

  /**
   * Only assigns its arguments, since bind has checked each one for null. Three LinearLayout
   * parameters and two TextViews sit side by side, so the argument order in bind must match
   * exactly; a swap still compiles.
   */
  private PolicyCardUserStatusContentBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar statusProgressBar, @NonNull TextView noUserUpdatesText,
      @NonNull LinearLayout progressInfo, @NonNull LinearLayout progressLayout,
      @NonNull TextView progressText, @NonNull ViewSwitcher viewSwitcher,
      @NonNull LinearLayout viewsContainer) {
    this.rootView = rootView;
    this.statusProgressBar = statusProgressBar;
    this.noUserUpdatesText = noUserUpdatesText;
    this.progressInfo = progressInfo;
    this.progressLayout = progressLayout;
    this.progressText = progressText;
    this.viewSwitcher = viewSwitcher;
    this.viewsContainer = viewsContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate overload. Inflating with attachToRoot false makes the inflater return the
   * layout root and use parent only for layout params. The root is added to parent here when
   * asked, and parent must then be non-null, or addView throws NullPointerException.
   */
  @NonNull
  public static PolicyCardUserStatusContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.policy_card_user_status_content_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up seven ids below rootView with ViewBindings.findChildViewById and breaks at the first
   * null. For example, if progressTextView is absent, four lookups succeed, the fifth fails, and
   * viewSwitcher and viewsContainer are never searched. Because the FrameLayout cast runs only in
   * the final return, a root of another type throws ClassCastException only after all seven are
   * found.
   */
  @NonNull
  public static PolicyCardUserStatusContentBinding bind(@NonNull View rootView) {
    // On the first missing child view, breaks out with that view's id still held in id.
    int id;
    missingId: {
      id = R.id.dynamicStatusProgressBar;
      ProgressBar statusProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (statusProgressBar == null) {
        break missingId;
      }

      id = R.id.noUserUpdatesTextView;
      TextView noUserUpdatesText = ViewBindings.findChildViewById(rootView, id);
      if (noUserUpdatesText == null) {
        break missingId;
      }

      id = R.id.progressInfo;
      LinearLayout progressInfo = ViewBindings.findChildViewById(rootView, id);
      if (progressInfo == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progressTextView;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewSwitcher viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      id = R.id.viewsContainer;
      LinearLayout viewsContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewsContainer == null) {
        break missingId;
      }

      return new PolicyCardUserStatusContentBinding((FrameLayout) rootView, statusProgressBar,
          noUserUpdatesText, progressInfo, progressLayout, progressText, viewSwitcher,
          viewsContainer);
    }
    // Reached only through a break, with id holding the lookup that failed. getResourceName gives
    // its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so every binding has all seven views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
