/*
 * Binds the fragment_camera layout to a holder of its ConstraintLayout root and the required
 * PreviewView with id view_finder. inflate builds the tree unattached, adds it to the parent when
 * asked, and hands the root to bind, which throws rather than return a holder without the preview.
 */
package app.camera.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrorix.android.camera.R;

public final class FragmentCameraBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final PreviewView viewFinder;

  private FragmentCameraBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout layout,
      @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.layout = layout;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    missingId: {
      // Casting the root first means a root of the wrong type throws ClassCastException before the
      // preview lookup runs.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.view_finder;
      PreviewView viewFinder = (PreviewView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      return new FragmentCameraBinding((ConstraintLayout) rootView, layout, viewFinder);
    }
    // Turns the numeric id left by the block into its resource name, so the message names the
    // absent view, for example view_finder's full resource name when that child is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
