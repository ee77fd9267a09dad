/*
 * Wraps the alternate dynamic form layout, whose LinearLayout root holds a close image, a
 * ViewSwitcher and a container of views, in typed fields that bind fills once. Both inflate
 * overloads build the layout and delegate to bind, which checks the three ids in order and throws
 * a NullPointerException naming the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrorix.android.apis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DynamicFormUuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeImageView;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  @NonNull
  public final LinearLayout viewsContainer;

  private DynamicFormUuBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeImageView,
      @NonNull ViewSwitcher viewSwitcher, @NonNull LinearLayout viewsContainer) {
    this.rootView = rootView;
    this.closeImageView = closeImageView;
    this.viewSwitcher = viewSwitcher;
    this.viewsContainer = viewsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DynamicFormUuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DynamicFormUuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens in the branch below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dynamic_form_layout_uu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DynamicFormUuBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup, control leaves the block with id set to that view's id, so the error
    // names it.
    missingId: {
      id = R.id.closeImageView;
      ImageView closeImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeImageView == null) {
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

      // The root cast throws ClassCastException unless the inflated root is a LinearLayout.
      return new DynamicFormUuBinding((LinearLayout) rootView, closeImageView, viewSwitcher,
          viewsContainer);
    }
    // The name comes from the same Resources as the view, so it matches the package that defined
    // the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
