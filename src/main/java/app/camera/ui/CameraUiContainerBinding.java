/*
 * Binds the camera_ui_container layout, a ConstraintLayout root, to a holder of its buttons.
 * inflate builds the tree and passes the root to bind, which looks up each button by id beneath it
 * and stores whatever it finds. The root is exposed both through getRoot and as contentLayout.
 * Each Alt field is filled from the same id as its partner, so both fields of a pair always
 * reference the same view or are both null.
 */
package app.camera.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrorix.android.camera.R;

public final class CameraUiContainerBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final ImageButton captureButton;

  @Nullable
  public final ImageButton captureButtonAlt;

  @NonNull
  public final ConstraintLayout contentLayout;

  @Nullable
  public final ImageButton photoViewButton;

  @Nullable
  public final ImageButton photoViewButtonAlt;

  @Nullable
  public final ImageButton switchButton;

  @Nullable
  public final ImageButton switchButtonAlt;

  private CameraUiContainerBinding(@NonNull ConstraintLayout rootView,
      @Nullable ImageButton captureButton, @Nullable ImageButton captureButtonAlt,
      @Nullable ImageButton switchButton, @Nullable ImageButton switchButtonAlt,
      @NonNull ConstraintLayout contentLayout, @Nullable ImageButton photoViewButton,
      @Nullable ImageButton photoViewButtonAlt) {
    this.rootView = rootView;
    this.captureButton = captureButton;
    this.captureButtonAlt = captureButtonAlt;
    this.switchButton = switchButton;
    this.switchButtonAlt = switchButtonAlt;
    this.contentLayout = contentLayout;
    this.photoViewButton = photoViewButton;
    this.photoViewButtonAlt = photoViewButtonAlt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraUiContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added by hand, so bind always receives the layout's
    // own root. A true attachToParent with a null parent fails with NullPointerException in
    // addView.
    View root = inflater.inflate(R.layout.camera_ui_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraUiContainerBinding bind(@NonNull View rootView) {
    // No view is required here; a missing one is left null.
    ImageButton captureButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.camera_capture_button);

    ImageButton captureButtonAlt = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.camera_capture_button);

    ImageButton switchButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.camera_switch_button);

    ImageButton switchButtonAlt = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.camera_switch_button);

    // The root cast throws ClassCastException if the layout's root is not a ConstraintLayout. The
    // same object becomes both rootView and contentLayout.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;

    ImageButton photoViewButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.photo_view_button);

    ImageButton photoViewButtonAlt = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.photo_view_button);

    // Arguments follow the constructor's order, with the switch pair before contentLayout, not the
    // order the fields are declared in.
    return new CameraUiContainerBinding((ConstraintLayout) rootView, captureButton,
        captureButtonAlt, switchButton, switchButtonAlt, contentLayout, photoViewButton,
        photoViewButtonAlt);
  }
}
