/*
 * Collects the views of the reporter location layout under a FrameLayout root. These include map
 * container and loading image views, two progress views and their container, several title texts,
 * a done text, the fixed address container, and two nested bindings: ComponentsInputBinding for
 * detailsSection and AddressResultDetailsBinding for headerSection. inflate builds
 * R.layout.reporter_location_fragment_layout and delegates to bind. bind checks each id in order,
 * binds each nested section as soon as its view is found, and throws naming the first id that is
 * absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.belrorix.android.apis.R;

public final class ReporterLocationBinding implements ViewBinding {
  /**
   * Private, and the same FrameLayout that was passed to bind, returned by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout changeLocationProgress;

  /**
   * Exposes the binding built by ComponentsInputBinding.bind over the view with id detailsSection,
   * not the bare view.
   */
  @NonNull
  public final ComponentsInputBinding detailsSection;

  @NonNull
  public final TextView fixeAddressTitleTextView;

  @NonNull
  public final TextView fixeLocationTitleTextView;

  /**
   * AddressResultDetailsBinding.bind casts its argument to LinearLayout, so the view with id
   * headerSection must be a LinearLayout that itself contains every id that bind requires.
   */
  @NonNull
  public final AddressResultDetailsBinding headerSection;

  @NonNull
  public final LinearLayout incidentHeaderLayout;

  @NonNull
  public final ImageView loadingMapImageView;

  /**
   * A Material LinearProgressIndicator, found under the id locationProgress.
   */
  @NonNull
  public final LinearProgressIndicator locationProgress;

  @NonNull
  public final TextView locationTitleTextView;

  @NonNull
  public final FrameLayout mapContainerLayout;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final ImageView reporterCenterMapImageView;

  @NonNull
  public final LinearLayout reporterFixedAddressContainer;

  @NonNull
  public final TextView reporterLocationDoneTextView;

  /**
   * Private, so instances exist only once bind has found every view and built both nested
   * bindings.
   */
  private ReporterLocationBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout changeLocationProgress, @NonNull ComponentsInputBinding detailsSection,
      @NonNull TextView fixeAddressTitleTextView, @NonNull TextView fixeLocationTitleTextView,
      @NonNull AddressResultDetailsBinding headerSection,
      @NonNull LinearLayout incidentHeaderLayout, @NonNull ImageView loadingMapImageView,
      @NonNull LinearProgressIndicator locationProgress, @NonNull TextView locationTitleTextView,
      @NonNull FrameLayout mapContainerLayout, @NonNull LinearLayout parentLayout,
      @NonNull RelativeLayout progressContainer, @NonNull ImageView reporterCenterMapImageView,
      @NonNull LinearLayout reporterFixedAddressContainer,
      @NonNull TextView reporterLocationDoneTextView) {
    this.rootView = rootView;
    this.changeLocationProgress = changeLocationProgress;
    this.detailsSection = detailsSection;
    this.fixeAddressTitleTextView = fixeAddressTitleTextView;
    this.fixeLocationTitleTextView = fixeLocationTitleTextView;
    this.headerSection = headerSection;
    this.incidentHeaderLayout = incidentHeaderLayout;
    this.loadingMapImageView = loadingMapImageView;
    this.locationProgress = locationProgress;
    this.locationTitleTextView = locationTitleTextView;
    this.mapContainerLayout = mapContainerLayout;
    this.parentLayout = parentLayout;
    this.progressContainer = progressContainer;
    this.reporterCenterMapImageView = reporterCenterMapImageView;
    this.reporterFixedAddressContainer = reporterFixedAddressContainer;
    this.reporterLocationDoneTextView = reporterLocationDoneTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates against parent for layout parameters but never lets the inflater attach. When
   * attachToParent is true, parent must be non-null, because addView is then called on it
   * directly.
   */
  @NonNull
  public static ReporterLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false passed here, the inflater returns the layout's own root, which bind needs,
    // instead of parent.
    View root = inflater.inflate(R.layout.reporter_location_fragment_layout, parent, false);
    if (attachToParent) {
      // Runs before bind, so if bind throws, the inflated view is left attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReporterLocationBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a failed lookup can report its name.
    int id;
    // A break from any check jumps to the throw after this block. For example, if the
    // detailsSection view is missing, the message names detailsSection, and headerSection and
    // every later id are never looked up.
    missingId: {
      id = R.id.changeLocationProgress;
      FrameLayout changeLocationProgress = ViewBindings.findChildViewById(rootView, id);
      if (changeLocationProgress == null) {
        break missingId;
      }

      id = R.id.detailsSection;
      View detailsSection = ViewBindings.findChildViewById(rootView, id);
      if (detailsSection == null) {
        break missingId;
      }
      // Runs before fixeAddressTitleTextView and the later views are checked, so any exception
      // from the nested bind leaves this method before those ids are examined.
      ComponentsInputBinding binding_detailsSection = ComponentsInputBinding.bind(detailsSection);

      id = R.id.fixeAddressTitleTextView;
      TextView fixeAddressTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (fixeAddressTitleTextView == null) {
        break missingId;
      }

      id = R.id.fixeLocationTitleTextView;
      TextView fixeLocationTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (fixeLocationTitleTextView == null) {
        break missingId;
      }

      id = R.id.headerSection;
      View headerSection = ViewBindings.findChildViewById(rootView, id);
      if (headerSection == null) {
        break missingId;
      }
      // A missing id inside the header section, such as anchorView, is reported by
      // AddressResultDetailsBinding.bind with its own message, before incidentHeaderLayout or any
      // later view here is looked up.
      AddressResultDetailsBinding binding_headerSection = AddressResultDetailsBinding.bind(headerSection);

      id = R.id.incidentHeaderLayout;
      // Lookups from here on still search the whole subtree, including both nested sections, so if
      // an id appears more than once, whichever view the search reaches first is bound.
      LinearLayout incidentHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (incidentHeaderLayout == null) {
        break missingId;
      }

      id = R.id.loadingMapImageView;
      ImageView loadingMapImageView = ViewBindings.findChildViewById(rootView, id);
      if (loadingMapImageView == null) {
        break missingId;
      }

      id = R.id.locationProgress;
      LinearProgressIndicator locationProgress = ViewBindings.findChildViewById(rootView, id);
      if (locationProgress == null) {
        break missingId;
      }

      id = R.id.locationTitleTextView;
      TextView locationTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (locationTitleTextView == null) {
        break missingId;
      }

      id = R.id.mapContainerLayout;
      FrameLayout mapContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapContainerLayout == null) {
        break missingId;
      }

      id = R.id.parentLayout;
      LinearLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentLayout == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      RelativeLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.reporterCenterMapImageView;
      ImageView reporterCenterMapImageView = ViewBindings.findChildViewById(rootView, id);
      if (reporterCenterMapImageView == null) {
        break missingId;
      }

      id = R.id.reporterFixedAddressContainer;
      LinearLayout reporterFixedAddressContainer = ViewBindings.findChildViewById(rootView, id);
      if (reporterFixedAddressContainer == null) {
        break missingId;
      }

      id = R.id.reporterLocationDoneTextView;
      TextView reporterLocationDoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (reporterLocationDoneTextView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after every lookup and both nested binds have
      // succeeded. A root of another type fails here with ClassCastException.
      return new ReporterLocationBinding((FrameLayout) rootView, changeLocationProgress,
          binding_detailsSection, fixeAddressTitleTextView, fixeLocationTitleTextView,
          binding_headerSection, incidentHeaderLayout, loadingMapImageView, locationProgress,
          locationTitleTextView, mapContainerLayout, parentLayout, progressContainer,
          reporterCenterMapImageView, reporterFixedAddressContainer, reporterLocationDoneTextView);
    }
    // The message carries the full resource name of the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
