/*
 * Binds the breadcrumb layout: a FrameLayout root holding a ChipGroup inside a
 * HorizontalScrollView tree. inflate creates the tree and calls bind, which finds both children by
 * id, chipGroup first, and throws NullPointerException naming the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.belrorix.android.apis.R;

public final class ReporterBreadcrumbBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final HorizontalScrollView chipsHorizontalScrollView;

  private ReporterBreadcrumbBinding(@NonNull FrameLayout rootView,
      @NonNull ChipGroup chipGroup, @NonNull HorizontalScrollView chipsHorizontalScrollView) {
    this.rootView = rootView;
    this.chipGroup = chipGroup;
    this.chipsHorizontalScrollView = chipsHorizontalScrollView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReporterBreadcrumbBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so the throw below reports the view that failed; if both are
    // absent, chipGroup is named.
    missingId: {
      id = R.id.chipGroup;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.chipsHorizontalScrollView;
      HorizontalScrollView chipsHorizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (chipsHorizontalScrollView == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new ReporterBreadcrumbBinding((FrameLayout) rootView, chipGroup,
          chipsHorizontalScrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ReporterBreadcrumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only lends layout params; when attachToParent is true parent
    // must be non-null, as addView is then called on it.
    View root = inflater.inflate(R.layout.reporter_breadcrumb_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
