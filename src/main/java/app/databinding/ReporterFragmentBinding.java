/*
 * Binds the reporter screen layout: a FrameLayout root with three FrameLayout containers, a
 * progress indicator, a ViewPager2 and an included bottom bar. inflate builds the tree and calls
 * bind, which checks each child in order; the bottom bar goes through
 * ReporterBottomBarBinding.bind, so the result nests a second binding whose own children are
 * checked too. Any missing view, here or inside the bottom bar, ends in a NullPointerException
 * naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.belrorix.android.apis.R;

public final class ReporterFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding rather than a view; its fields give direct access to the bottom bar's
   * children.
   */
  @NonNull
  public final ReporterBottomBarBinding bottomInclude;

  @NonNull
  public final FrameLayout breadcrumbContainer;

  @NonNull
  public final FrameLayout childFragmentLayout;

  @NonNull
  public final LinearProgressIndicator incidentTypeProgress;

  @NonNull
  public final FrameLayout progressContainer;

  @NonNull
  public final ViewPager2 reporterPager;

  private ReporterFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull ReporterBottomBarBinding bottomInclude,
      @NonNull FrameLayout breadcrumbContainer, @NonNull FrameLayout childFragmentLayout,
      @NonNull LinearProgressIndicator incidentTypeProgress,
      @NonNull FrameLayout progressContainer, @NonNull ViewPager2 reporterPager) {
    this.rootView = rootView;
    this.bottomInclude = bottomInclude;
    this.breadcrumbContainer = breadcrumbContainer;
    this.childFragmentLayout = childFragmentLayout;
    this.incidentTypeProgress = incidentTypeProgress;
    this.progressContainer = progressContainer;
    this.reporterPager = reporterPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReporterFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomInclude;
      // Found as a plain View because it is handed on to ReporterBottomBarBinding.bind, which
      // requires it to be a LinearLayout.
      View bottomInclude = ViewBindings.findChildViewById(rootView, id);
      if (bottomInclude == null) {
        break missingId;
      }
      // Runs before the remaining outer lookups; if the bottom bar lacks one of its own children,
      // that bind throws naming the inner id, and breadcrumbContainer and the rest are never
      // checked.
      ReporterBottomBarBinding binding_bottomInclude = ReporterBottomBarBinding.bind(bottomInclude);

      id = R.id.breadcrumbContainer;
      FrameLayout breadcrumbContainer = ViewBindings.findChildViewById(rootView, id);
      if (breadcrumbContainer == null) {
        break missingId;
      }

      id = R.id.childFragmentLayout;
      FrameLayout childFragmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (childFragmentLayout == null) {
        break missingId;
      }

      id = R.id.incidentTypeProgress;
      LinearProgressIndicator incidentTypeProgress = ViewBindings.findChildViewById(rootView, id);
      if (incidentTypeProgress == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      FrameLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.reporterPager;
      ViewPager2 reporterPager = ViewBindings.findChildViewById(rootView, id);
      if (reporterPager == null) {
        break missingId;
      }

      // The nested binding is passed instead of the raw included view; the root must be a
      // FrameLayout for the cast to succeed.
      return new ReporterFragmentBinding((FrameLayout) rootView, binding_bottomInclude,
          breadcrumbContainer, childFragmentLayout, incidentTypeProgress, progressContainer,
          reporterPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ReporterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; it must be non-null when attachToParent is true,
    // since addView is called on it next.
    View root = inflater.inflate(R.layout.reporter_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
