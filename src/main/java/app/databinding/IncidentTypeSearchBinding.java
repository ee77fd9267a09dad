/*
 * Binds the incident-type search header layout, a LinearLayout root holding eight required
 * children: three LinearLayout groups, two ImageViews and three TextViews. Only bind is offered,
 * taking a tree the caller has already inflated. bind looks the children up in a fixed order and
 * either returns a binding holding every one of them or throws NullPointerException naming the
 * first id not found, so a returned binding never has an absent field.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

public final class IncidentTypeSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout backViewGroup;

  @NonNull
  public final LinearLayout closeViewGroup;

  @NonNull
  public final ImageView incidentTypeCloseImageView;

  @NonNull
  public final ImageView incidentTypeImageView;

  @NonNull
  public final TextView incidentTypeValueTextView;

  @NonNull
  public final TextView locationTitleTextView;

  @NonNull
  public final LinearLayout searchBackContainer;

  @NonNull
  public final TextView templateTypeTextView;

  private IncidentTypeSearchBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout backViewGroup, @NonNull LinearLayout closeViewGroup,
      @NonNull ImageView incidentTypeCloseImageView, @NonNull ImageView incidentTypeImageView,
      @NonNull TextView incidentTypeValueTextView, @NonNull TextView locationTitleTextView,
      @NonNull LinearLayout searchBackContainer, @NonNull TextView templateTypeTextView) {
    this.rootView = rootView;
    this.backViewGroup = backViewGroup;
    this.closeViewGroup = closeViewGroup;
    this.incidentTypeCloseImageView = incidentTypeCloseImageView;
    this.incidentTypeImageView = incidentTypeImageView;
    this.incidentTypeValueTextView = incidentTypeValueTextView;
    this.locationTitleTextView = locationTitleTextView;
    this.searchBackContainer = searchBackContainer;
    this.templateTypeTextView = templateTypeTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncidentTypeSearchBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id and then looks it up; on null the break jumps to the throw with id still
    // pointing at that view. Because the checks run in declaration order, a layout missing both
    // closeViewGroup and templateTypeTextView reports closeViewGroup.
    missingId: {
      id = R.id.backViewGroup;
      // The declared type LinearLayout is checked at this assignment, so a view with this id of
      // another class raises ClassCastException rather than taking the break path.
      LinearLayout backViewGroup = ViewBindings.findChildViewById(rootView, id);
      if (backViewGroup == null) {
        break missingId;
      }

      id = R.id.closeViewGroup;
      LinearLayout closeViewGroup = ViewBindings.findChildViewById(rootView, id);
      if (closeViewGroup == null) {
        break missingId;
      }

      id = R.id.incidentTypeCloseImageView;
      ImageView incidentTypeCloseImageView = ViewBindings.findChildViewById(rootView, id);
      if (incidentTypeCloseImageView == null) {
        break missingId;
      }

      id = R.id.incidentTypeImageView;
      ImageView incidentTypeImageView = ViewBindings.findChildViewById(rootView, id);
      if (incidentTypeImageView == null) {
        break missingId;
      }

      id = R.id.incidentTypeValueTextView;
      TextView incidentTypeValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (incidentTypeValueTextView == null) {
        break missingId;
      }

      id = R.id.locationTitleTextView;
      TextView locationTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (locationTitleTextView == null) {
        break missingId;
      }

      id = R.id.searchBackContainer;
      LinearLayout searchBackContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBackContainer == null) {
        break missingId;
      }

      id = R.id.templateTypeTextView;
      TextView templateTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (templateTypeTextView == null) {
        break missingId;
      }

      // Only reached when all eight lookups returned non-null; the root must be a LinearLayout for
      // the cast to succeed.
      return new IncidentTypeSearchBinding((LinearLayout) rootView, backViewGroup, closeViewGroup,
          incidentTypeCloseImageView, incidentTypeImageView, incidentTypeValueTextView,
          locationTitleTextView, searchBackContainer, templateTypeTextView);
    }
    // getResourceName maps the failing numeric id to its resource name so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
