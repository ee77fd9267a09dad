/*
 * Gives typed access to the navigation menu's views: two text labels, a view-more label, and a
 * RecyclerView inside a FrameLayout container. Only bind is offered, because this layout is
 * reached as a child of another layout; FormNavigationBinding.bind calls it with the menu view it
 * has found. Lookups run in field order, and the first absent id ends the method with a
 * NullPointerException naming it.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.android.apis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The private constructor leaves bind as the only way in, so each instance has all five children
 * present.
 */
public final class DynamicNavigationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bottomTextView;

  @NonNull
  public final FrameLayout dynamicNavigationListContainer;

  @NonNull
  public final RecyclerView dynamicNavigationRecyclerView;

  @NonNull
  public final TextView sectionViewMoreTextView;

  @NonNull
  public final TextView topTextView;

  private DynamicNavigationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bottomTextView,
      @NonNull FrameLayout dynamicNavigationListContainer,
      @NonNull RecyclerView dynamicNavigationRecyclerView,
      @NonNull TextView sectionViewMoreTextView, @NonNull TextView topTextView) {
    this.rootView = rootView;
    this.bottomTextView = bottomTextView;
    this.dynamicNavigationListContainer = dynamicNavigationListContainer;
    this.dynamicNavigationRecyclerView = dynamicNavigationRecyclerView;
    this.sectionViewMoreTextView = sectionViewMoreTextView;
    this.topTextView = topTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DynamicNavigationBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup keeps the reported name matched to the view that failed. The
    // jump skips construction entirely, so no partial binding escapes.
    missingId: {
      id = R.id.bottomTextView;
      TextView bottomTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bottomTextView == null) {
        break missingId;
      }

      id = R.id.dynamicNavigationListContainer;
      // The container and the RecyclerView are checked separately, so each must carry its own id
      // in the layout.
      FrameLayout dynamicNavigationListContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (dynamicNavigationListContainer == null) {
        break missingId;
      }

      id = R.id.dynamicNavigationRecyclerView;
      RecyclerView dynamicNavigationRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (dynamicNavigationRecyclerView == null) {
        break missingId;
      }

      id = R.id.sectionViewMoreTextView;
      TextView sectionViewMoreTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sectionViewMoreTextView == null) {
        break missingId;
      }

      id = R.id.topTextView;
      TextView topTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (topTextView == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException.
      return new DynamicNavigationBinding((LinearLayout) rootView, bottomTextView,
          dynamicNavigationListContainer, dynamicNavigationRecyclerView, sectionViewMoreTextView,
          topTextView);
    }
    // getResourceName gives the package-qualified name, so the message points at the exact layout
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
