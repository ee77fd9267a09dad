/*
 * Binds a layout of six EditText fields under a LinearLayout root. Only bind exists, so the caller
 * inflates the tree; bind finds component1 through component6 in order and throws
 * NullPointerException naming the first one missing. The root is exposed twice, through getRoot
 * and as rootContainer, and both refer to the same view object.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

public final class ComponentsInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText component1EditText;

  @NonNull
  public final EditText component2EditText;

  @NonNull
  public final EditText component3EditText;

  @NonNull
  public final EditText component4EditText;

  @NonNull
  public final EditText component5EditText;

  @NonNull
  public final EditText component6EditText;

  /**
   * Not looked up by id: bind fills it with the root view itself, so it is always the object
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout rootContainer;

  private ComponentsInputBinding(@NonNull LinearLayout rootView,
      @NonNull EditText component1EditText, @NonNull EditText component2EditText,
      @NonNull EditText component3EditText, @NonNull EditText component4EditText,
      @NonNull EditText component5EditText, @NonNull EditText component6EditText,
      @NonNull LinearLayout rootContainer) {
    this.rootView = rootView;
    this.component1EditText = component1EditText;
    this.component2EditText = component2EditText;
    this.component3EditText = component3EditText;
    this.component4EditText = component4EditText;
    this.component5EditText = component5EditText;
    this.component6EditText = component6EditText;
    this.rootContainer = rootContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentsInputBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break leaves it on the failing field; if only
    // component4EditText is missing, components 1 to 3 succeed and the message names
    // component4EditText.
    missingId: {
      id = R.id.component1EditText;
      EditText component1EditText = ViewBindings.findChildViewById(rootView, id);
      if (component1EditText == null) {
        break missingId;
      }

      id = R.id.component2EditText;
      EditText component2EditText = ViewBindings.findChildViewById(rootView, id);
      if (component2EditText == null) {
        break missingId;
      }

      id = R.id.component3EditText;
      EditText component3EditText = ViewBindings.findChildViewById(rootView, id);
      if (component3EditText == null) {
        break missingId;
      }

      id = R.id.component4EditText;
      EditText component4EditText = ViewBindings.findChildViewById(rootView, id);
      if (component4EditText == null) {
        break missingId;
      }

      id = R.id.component5EditText;
      EditText component5EditText = ViewBindings.findChildViewById(rootView, id);
      if (component5EditText == null) {
        break missingId;
      }

      id = R.id.component6EditText;
      EditText component6EditText = ViewBindings.findChildViewById(rootView, id);
      if (component6EditText == null) {
        break missingId;
      }

      // A cast, not a lookup, so this step never takes the break path; it throws
      // ClassCastException instead if the root is not a LinearLayout.
      LinearLayout rootContainer = (LinearLayout) rootView;

      return new ComponentsInputBinding((LinearLayout) rootView, component1EditText,
          component2EditText, component3EditText, component4EditText, component5EditText,
          component6EditText, rootContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
