/*
 * Holds the debug error screen's views under a ConstraintLayout root. The one-argument inflate
 * forwards to the three-argument one with no parent and no attaching. That method inflates the
 * layout and passes its root to bind, which resolves each child by ID. The binding is constructed
 * only when all children are found; otherwise bind throws with the missing view's name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

/**
 * Binding for the debug error activity layout.
 */
public final class DebugErrorActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView debugErrorActivityRecycler;

  @NonNull
  public final TextView debugErrorHeaderText;

  @NonNull
  public final TextView debugErrorTitleText;

  private DebugErrorActivityBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull RecyclerView debugErrorActivityRecycler, @NonNull TextView debugErrorHeaderText,
      @NonNull TextView debugErrorTitleText) {
    this.rootLayout = rootLayout;
    this.debugErrorActivityRecycler = debugErrorActivityRecycler;
    this.debugErrorHeaderText = debugErrorHeaderText;
    this.debugErrorTitleText = debugErrorTitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DebugErrorActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the root is neither attached nor given layout parameters by a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugErrorActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit addView below, so the same inflated root reaches bind
    // whether or not it was attached.
    View root = inflater.inflate(R.layout.debug_activity_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugErrorActivityBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.debugErrorActivityRecycler;
      RecyclerView debugErrorActivityRecycler = ViewBindings.findChildViewById(rootView, id);
      if (debugErrorActivityRecycler == null) {
        break missingId;
      }

      id = R.id.debugErrorHeaderText;
      TextView debugErrorHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (debugErrorHeaderText == null) {
        break missingId;
      }

      id = R.id.debugErrorTitleText;
      TextView debugErrorTitleText = ViewBindings.findChildViewById(rootView, id);
      if (debugErrorTitleText == null) {
        break missingId;
      }

      // Cast after all lookups; a root of another type throws ClassCastException.
      return new DebugErrorActivityBinding((ConstraintLayout) rootView, debugErrorActivityRecycler,
          debugErrorHeaderText, debugErrorTitleText);
    }
    // id names the first of the three lookups that returned null; e.g. if only debugErrorTitleText
    // is absent, the other two pass and its name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
