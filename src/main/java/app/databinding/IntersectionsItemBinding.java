/*
 * Binds a ConstraintLayout item with an address text and a dates text. bind finds both beneath the
 * given root, and a missing id ends binding with a NullPointerException naming it.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrorix.android.apis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IntersectionsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView intersectionsItemAddress;

  @NonNull
  public final TextView intersectionsItemDates;

  private IntersectionsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView intersectionsItemAddress, @NonNull TextView intersectionsItemDates) {
    this.rootView = rootView;
    this.intersectionsItemAddress = intersectionsItemAddress;
    this.intersectionsItemDates = intersectionsItemDates;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntersectionsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.intersectionsItemAddress;
      TextView intersectionsItemAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (intersectionsItemAddress == null) {
        break missingId;
      }

      // This is checked second, so if both texts are missing only intersectionsItemAddress is
      // named.
      id = R.id.intersectionsItemDates;
      TextView intersectionsItemDates = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (intersectionsItemDates == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root for the cast.
      return new IntersectionsItemBinding((ConstraintLayout) rootView, intersectionsItemAddress,
          intersectionsItemDates);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
