/*
 * Binds the small camera layout: a RelativeLayout root with a capture FloatingActionButton, flash
 * and switch-camera ImageButtons, an overlay ImageView and a PreviewCameraView. Only bind exists,
 * so the caller supplies an inflated tree. bind finds the five children by id in a fixed order and
 * throws NullPointerException naming the first missing one, so a returned binding always holds all
 * five.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrorix.android.apis.R;
import com.belrorix.android.apis.ui.screens.camera_subapp.PreviewCameraView;

public final class MiniCameraBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton miniCameraCapture;

  @NonNull
  public final ImageButton miniCameraFlashButton;

  @NonNull
  public final ImageView miniCameraOverlayFrame;

  @NonNull
  public final ImageButton miniSwitchCameraButton;

  @NonNull
  public final PreviewCameraView previewCameraView;

  private MiniCameraBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton miniCameraCapture,
      @NonNull ImageButton miniCameraFlashButton, @NonNull ImageView miniCameraOverlayFrame,
      @NonNull ImageButton miniSwitchCameraButton, @NonNull PreviewCameraView previewCameraView) {
    this.rootView = rootView;
    this.miniCameraCapture = miniCameraCapture;
    this.miniCameraFlashButton = miniCameraFlashButton;
    this.miniCameraOverlayFrame = miniCameraOverlayFrame;
    this.miniSwitchCameraButton = miniSwitchCameraButton;
    this.previewCameraView = previewCameraView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniCameraBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup; any break jumps to the throw with id naming that view, e.g.
    // miniCameraFlashButton when the capture button was found but the flash button was not.
    missingId: {
      id = R.id.miniCameraCapture;
      FloatingActionButton miniCameraCapture = ViewBindings.findChildViewById(rootView, id);
      if (miniCameraCapture == null) {
        break missingId;
      }

      id = R.id.miniCameraFlashButton;
      ImageButton miniCameraFlashButton = ViewBindings.findChildViewById(rootView, id);
      if (miniCameraFlashButton == null) {
        break missingId;
      }

      id = R.id.miniCameraOverlayFrame;
      ImageView miniCameraOverlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (miniCameraOverlayFrame == null) {
        break missingId;
      }

      id = R.id.miniSwitchCameraButton;
      ImageButton miniSwitchCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (miniSwitchCameraButton == null) {
        break missingId;
      }

      id = R.id.previewCameraView;
      // The lookup takes its type from the PreviewCameraView declared here; a view with this id of
      // a different class fails with ClassCastException at this assignment.
      PreviewCameraView previewCameraView = ViewBindings.findChildViewById(rootView, id);
      if (previewCameraView == null) {
        break missingId;
      }

      // The root cast needs a RelativeLayout; any other root type throws ClassCastException.
      return new MiniCameraBinding((RelativeLayout) rootView, miniCameraCapture,
          miniCameraFlashButton, miniCameraOverlayFrame, miniSwitchCameraButton, previewCameraView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
