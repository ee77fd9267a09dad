/*
 * Binds a ConstraintLayout that shows an address text, a date text and an image for a source type.
 * Only bind exists. It finds the three children beneath the given root in order and throws a
 * NullPointerException naming the first missing id; otherwise it wraps all three together with the
 * root.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrorix.android.apis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The private constructor means every instance comes from bind with all three views found.
 */
public final class IntersectionTestLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView intersectionTestLocationAddress;

  @NonNull
  public final TextView intersectionTestLocationDate;

  @NonNull
  public final ImageView intersectionTestSourceType;

  private IntersectionTestLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView intersectionTestLocationAddress,
      @NonNull TextView intersectionTestLocationDate,
      @NonNull ImageView intersectionTestSourceType) {
    this.rootView = rootView;
    this.intersectionTestLocationAddress = intersectionTestLocationAddress;
    this.intersectionTestLocationDate = intersectionTestLocationDate;
    this.intersectionTestSourceType = intersectionTestSourceType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntersectionTestLocationBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup exit with id pointing at the missing view, so the
    // error message below can name it.
    missingId: {
      id = R.id.intersectionTestLocationAddress;
      TextView intersectionTestLocationAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (intersectionTestLocationAddress == null) {
        break missingId;
      }

      id = R.id.intersectionTestLocationDate;
      TextView intersectionTestLocationDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (intersectionTestLocationDate == null) {
        break missingId;
      }

      id = R.id.intersectionTestSourceType;
      ImageView intersectionTestSourceType = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (intersectionTestSourceType == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a different root type throws ClassCastException.
      return new IntersectionTestLocationBinding((ConstraintLayout) rootView,
          intersectionTestLocationAddress, intersectionTestLocationDate,
          intersectionTestSourceType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
