/*
 * Holds typed references to the views of the dynamic form layout, found once so callers need no
 * repeated searches or casts. Both inflate overloads build the view tree and hand its root to
 * bind. bind finds each required child by id in a fixed order and throws on the first one that is
 * absent. The navigator child is wrapped by FormNavigationBinding.bind, which wraps its own menu
 * in turn, so one call here fills three levels of bindings. dynamicFormRoot and getRoot return the
 * same FrameLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.belrorix.android.apis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so bind is the only way to build an instance. Each field is final
 * and set once, with every required view present.
 */
public final class DynamicFormBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout cameraFragmentContainer;

  @NonNull
  public final LinearLayout closeContainer;

  @NonNull
  public final ImageView closeImageView;

  @NonNull
  public final RelativeLayout contentContainer;

  /**
   * This is the same object as rootView, because bind assigns it by casting the root rather than
   * by looking up a child.
   */
  @NonNull
  public final FrameLayout dynamicFormRoot;

  @NonNull
  public final LinearLayout dynamicFormLayout;

  /**
   * This holds the nested binding, not a View; its getRoot gives the navigator view itself.
   */
  @NonNull
  public final FormNavigationBinding dynamicFormNavigator;

  @NonNull
  public final RecyclerView dynamicRecordsRecyclerView;

  @NonNull
  public final LinearProgressIndicator incidentTypeProgress;

  @NonNull
  public final ImageView loadingIncidentTypeImageView;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final FrameLayout viewSwitcher;

  private DynamicFormBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout cameraFragmentContainer, @NonNull LinearLayout closeContainer,
      @NonNull ImageView closeImageView, @NonNull RelativeLayout contentContainer,
      @NonNull FrameLayout dynamicFormRoot, @NonNull LinearLayout dynamicFormLayout,
      @NonNull FormNavigationBinding dynamicFormNavigator,
      @NonNull RecyclerView dynamicRecordsRecyclerView,
      @NonNull LinearProgressIndicator incidentTypeProgress,
      @NonNull ImageView loadingIncidentTypeImageView, @NonNull RelativeLayout progressContainer,
      @NonNull FrameLayout viewSwitcher) {
    this.rootView = rootView;
    this.cameraFragmentContainer = cameraFragmentContainer;
    this.closeContainer = closeContainer;
    this.closeImageView = closeImageView;
    this.contentContainer = contentContainer;
    this.dynamicFormRoot = dynamicFormRoot;
    this.dynamicFormLayout = dynamicFormLayout;
    this.dynamicFormNavigator = dynamicFormNavigator;
    this.dynamicRecordsRecyclerView = dynamicRecordsRecyclerView;
    this.incidentTypeProgress = incidentTypeProgress;
    this.loadingIncidentTypeImageView = loadingIncidentTypeImageView;
    this.progressContainer = progressContainer;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached to one.
   */
  @NonNull
  public static DynamicFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DynamicFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from parent while
    // leaving attachment to the explicit addView below, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dynamic_form_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DynamicFormBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, with id still
    // holding the resource id of the view that was not found.
    missingId: {
      id = R.id.cameraFragmentContainerLayout;
      // findChildViewById searches only the views below rootView. The cast throws
      // ClassCastException if the layout gives this id a different widget type.
      FrameLayout cameraFragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (cameraFragmentContainer == null) {
        break missingId;
      }

      id = R.id.closeContainer;
      LinearLayout closeContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeContainer == null) {
        break missingId;
      }

      id = R.id.closeImageView;
      ImageView closeImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeImageView == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      RelativeLayout contentContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // The root is not searched as its own child, so it is taken from rootView directly; bind
      // therefore expects a FrameLayout root.
      FrameLayout dynamicFormRoot = (FrameLayout) rootView;

      id = R.id.dynamicFormLayout;
      LinearLayout dynamicFormLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dynamicFormLayout == null) {
        break missingId;
      }

      id = R.id.dynamicFormNavigator;
      View dynamicFormNavigator = ViewBindings.findChildViewById(rootView, id);
      if (dynamicFormNavigator == null) {
        break missingId;
      }
      // Binding the navigator here means a missing view inside it throws from
      // FormNavigationBinding.bind with its own id, before any later view in this method is
      // checked.
      FormNavigationBinding dynamicFormNavigatorBinding = FormNavigationBinding.bind(dynamicFormNavigator);

      id = R.id.dynamicRecordsRecyclerView;
      RecyclerView dynamicRecordsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (dynamicRecordsRecyclerView == null) {
        break missingId;
      }

      id = R.id.incidentTypeProgress;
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

      id = R.id.viewSwitcher;
      // Here viewSwitcher is a plain FrameLayout, unlike the ViewSwitcher widget bound under the
      // same id in DynamicFormUuBinding and DynamicStatusBinding, so the fields cannot be used
      // alike.
      FrameLayout viewSwitcher = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      return new DynamicFormBinding((FrameLayout) rootView, cameraFragmentContainer, closeContainer,
          closeImageView, contentContainer, dynamicFormRoot, dynamicFormLayout,
          dynamicFormNavigatorBinding, dynamicRecordsRecyclerView, incidentTypeProgress,
          loadingIncidentTypeImageView, progressContainer, viewSwitcher);
    }
    // Turns the numeric id into its full resource name, in the form package:id/entry, so the
    // message names the view. getResourceName itself throws Resources.NotFoundException for an
    // unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in check order is named, even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
