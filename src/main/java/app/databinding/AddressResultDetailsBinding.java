/*
 * Holds typed references to the views of a LinearLayout-rooted address search section, including a
 * nested IncidentTypeSearchBinding for its top header. There is no inflate method, so callers must
 * pass an already built view to bind. bind looks up each required id under that view in a fixed
 * order and then builds the binding, or it throws at the first id it cannot find. After
 * construction the binding only returns the stored references, and getRoot returns the same view
 * that was given to bind.
 */
package app.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.belrorix.android.apis.R;

public final class AddressResultDetailsBinding implements ViewBinding {
  /**
   * The same object as container, since both are taken from the view passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from the view with id addressResultDetailsImageView, not from an id that matches this
   * field's name.
   */
  @NonNull
  public final ImageButton addressResultImageButton;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final View anchorView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout searchAutoCompleteLayout;

  @NonNull
  public final AutoCompleteTextView searchAutoCompleteTextView;

  @NonNull
  public final ImageView searchClearImageView;

  @NonNull
  public final LinearLayout searchClearLayout;

  @NonNull
  public final LinearLayout searchViewGroup;

  /**
   * A nested binding built by IncidentTypeSearchBinding.bind over the view with id
   * topHeaderSection, rather than a plain view reference.
   */
  @NonNull
  public final IncidentTypeSearchBinding topHeaderSection;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already passed a
   * null check or a cast by the time it arrives here.
   */
  private AddressResultDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton addressResultImageButton, @NonNull LinearLayout detailsLayout,
      @NonNull View anchorView, @NonNull LinearLayout container,
      @NonNull LinearLayout searchAutoCompleteLayout,
      @NonNull AutoCompleteTextView searchAutoCompleteTextView,
      @NonNull ImageView searchClearImageView, @NonNull LinearLayout searchClearLayout,
      @NonNull LinearLayout searchViewGroup,
      @NonNull IncidentTypeSearchBinding topHeaderSection) {
    this.rootView = rootView;
    this.addressResultImageButton = addressResultImageButton;
    this.detailsLayout = detailsLayout;
    this.anchorView = anchorView;
    this.container = container;
    this.searchAutoCompleteLayout = searchAutoCompleteLayout;
    this.searchAutoCompleteTextView = searchAutoCompleteTextView;
    this.searchClearImageView = searchClearImageView;
    this.searchClearLayout = searchClearLayout;
    this.searchViewGroup = searchViewGroup;
    this.topHeaderSection = topHeaderSection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddressResultDetailsBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a failed lookup can report its name.
    int id;
    // Any break out of this labeled block skips the return and falls through to the throw below.
    // For example, if both the anchorView and searchClearLayout ids are absent, only anchorView is
    // reported, because lookup stops at the first miss.
    missingId: {
      id = R.id.addressResultDetailsImageView;
      // findChildViewById searches the views beneath rootView, not rootView itself, and returns
      // the match with an unchecked type. A view with this id but of another class therefore fails
      // with ClassCastException at this assignment, not with the missing-id message.
      ImageButton addressResultImageButton = ViewBindings.findChildViewById(rootView, id);
      if (addressResultImageButton == null) {
        break missingId;
      }

      id = R.id.addressResultDetailsLayout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.anchorView;
      View anchorView = ViewBindings.findChildViewById(rootView, id);
      if (anchorView == null) {
        break missingId;
      }

      // The root itself serves as the container, obtained by a cast instead of a lookup. The cast
      // throws ClassCastException if the view passed in is not a LinearLayout, and id is not
      // updated for it.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.searchAutoCompleteLayout;
      LinearLayout searchAutoCompleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchAutoCompleteLayout == null) {
        break missingId;
      }

      id = R.id.searchAutoCompleteTextView;
      AutoCompleteTextView searchAutoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (searchAutoCompleteTextView == null) {
        break missingId;
      }

      id = R.id.searchClearImageView;
      ImageView searchClearImageView = ViewBindings.findChildViewById(rootView, id);
      if (searchClearImageView == null) {
        break missingId;
      }

      id = R.id.searchClearLayout;
      LinearLayout searchClearLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchClearLayout == null) {
        break missingId;
      }

      id = R.id.searchViewGroup;
      LinearLayout searchViewGroup = ViewBindings.findChildViewById(rootView, id);
      if (searchViewGroup == null) {
        break missingId;
      }

      id = R.id.topHeaderSection;
      View topHeaderSection = ViewBindings.findChildViewById(rootView, id);
      if (topHeaderSection == null) {
        break missingId;
      }
      // The included header is bound before the constructor runs, so any exception thrown here
      // leaves bind with no result.
      IncidentTypeSearchBinding binding_topHeaderSection = IncidentTypeSearchBinding.bind(topHeaderSection);

      return new AddressResultDetailsBinding((LinearLayout) rootView, addressResultImageButton,
          detailsLayout, anchorView, container, searchAutoCompleteLayout, searchAutoCompleteTextView,
          searchClearImageView, searchClearLayout, searchViewGroup, binding_topHeaderSection);
    }
    // Turns the numeric id back into its full resource name so the message shows a readable
    // identifier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
