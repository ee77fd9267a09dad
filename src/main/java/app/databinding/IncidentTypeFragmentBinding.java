/*
 * Binds the incident type picker layout. Its LinearLayout root holds a close group and image, a
 * container with a text field and a list, a progress area with an indicator and a loading image,
 * and a text label. The one inflate overload inflates without attaching, adds the root to the
 * parent only when asked, and returns bind's result. bind resolves nine children in order, casting
 * each to its widget type, and throws a NullPointerException naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.belrorix.android.apis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Only bind builds instances; the private constructor stores the found views unchanged.
 */
public final class IncidentTypeFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout closeViewGroup;

  @NonNull
  public final ImageView incidentTypeCloseImageView;

  @NonNull
  public final LinearLayout incidentTypeContainer;

  @NonNull
  public final EditText incidentTypeEditText;

  @NonNull
  public final ListView incidentTypeListView;

  /**
   * LinearProgressIndicator comes from the Material Components library, so this layout depends on
   * it.
   */
  @NonNull
  public final LinearProgressIndicator incidentTypeProgress;

  @NonNull
  public final ImageView loadingIncidentTypeImageView;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final TextView selectIncidentTypeTextView;

  private IncidentTypeFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout closeViewGroup, @NonNull ImageView incidentTypeCloseImageView,
      @NonNull LinearLayout incidentTypeContainer, @NonNull EditText incidentTypeEditText,
      @NonNull ListView incidentTypeListView,
      @NonNull LinearProgressIndicator incidentTypeProgress,
      @NonNull ImageView loadingIncidentTypeImageView, @NonNull RelativeLayout progressContainer,
      @NonNull TextView selectIncidentTypeTextView) {
    this.rootView = rootView;
    this.closeViewGroup = closeViewGroup;
    this.incidentTypeCloseImageView = incidentTypeCloseImageView;
    this.incidentTypeContainer = incidentTypeContainer;
    this.incidentTypeEditText = incidentTypeEditText;
    this.incidentTypeListView = incidentTypeListView;
    this.incidentTypeProgress = incidentTypeProgress;
    this.loadingIncidentTypeImageView = loadingIncidentTypeImageView;
    this.progressContainer = progressContainer;
    this.selectIncidentTypeTextView = selectIncidentTypeTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncidentTypeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false applies the parent's layout params to the root without
    // adding it. The explicit addView below attaches it, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.incident_type_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncidentTypeFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a null result jumps past the constructor call with that
    // id intact.
    missingId: {
      id = R.id.closeViewGroup;
      LinearLayout closeViewGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeViewGroup == null) {
        break missingId;
      }

      id = R.id.incidentTypeCloseImageView;
      ImageView incidentTypeCloseImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (incidentTypeCloseImageView == null) {
        break missingId;
      }

      id = R.id.incidentTypeContainer;
      LinearLayout incidentTypeContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (incidentTypeContainer == null) {
        break missingId;
      }

      id = R.id.incidentTypeEditText;
      // The cast also accepts subclasses of EditText, since a Java cast succeeds for any subtype.
      EditText incidentTypeEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (incidentTypeEditText == null) {
        break missingId;
      }

      id = R.id.incidentTypeListView;
      ListView incidentTypeListView = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (incidentTypeListView == null) {
        break missingId;
      }

      id = R.id.incidentTypeProgress;
      // DynamicFormBinding binds the same id names, but each binding searches only beneath its own
      // root, so their fields point into separate view trees.
      LinearProgressIndicator incidentTypeProgress = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (incidentTypeProgress == null) {
        break missingId;
      }

      id = R.id.loadingIncidentTypeImageView;
      ImageView loadingIncidentTypeImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (loadingIncidentTypeImageView == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      RelativeLayout progressContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.selectIncidentTypeTextView;
      TextView selectIncidentTypeTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (selectIncidentTypeTextView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new IncidentTypeFragmentBinding((LinearLayout) rootView, closeViewGroup,
          incidentTypeCloseImageView, incidentTypeContainer, incidentTypeEditText,
          incidentTypeListView, incidentTypeProgress, loadingIncidentTypeImageView,
          progressContainer, selectIncidentTypeTextView);
    }
    // The id is resolved through the view's own Resources, so the name matches the app that
    // declared it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
