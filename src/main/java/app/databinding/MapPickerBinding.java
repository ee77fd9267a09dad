/*
 * Binds the map picker's ConstraintLayout root and its apply-coordinate button. bind finds the
 * button beneath the root and reuses the root itself as mapPickerRoot.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrorix.android.apis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MapPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton mapPickerApplyCoordinate;

  /**
   * The same object as the private root, so getRoot and this field return the same view.
   */
  @NonNull
  public final ConstraintLayout mapPickerRoot;

  private MapPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton mapPickerApplyCoordinate, @NonNull ConstraintLayout mapPickerRoot) {
    this.rootView = rootView;
    this.mapPickerApplyCoordinate = mapPickerApplyCoordinate;
    this.mapPickerRoot = mapPickerRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.mapPickerApplyCoordinate;
      ImageButton mapPickerApplyCoordinate = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (mapPickerApplyCoordinate == null) {
        break missingId;
      }

      // The root is not found as a child of itself, so it is assigned by cast, and no id check
      // comes before it.
      ConstraintLayout mapPickerRoot = (ConstraintLayout) rootView;

      return new MapPickerBinding((ConstraintLayout) rootView, mapPickerApplyCoordinate,
          mapPickerRoot);
    }
    // Reached only when the button lookup fails, so the message always names
    // mapPickerApplyCoordinate's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
