/*
 * Wraps an already inflated debug list layout, exposing its children and also the root under a
 * second name. bind looks the three children up in order, and when one is missing the exception
 * message names the first one missing. Both root fields come from one cast of the view passed in.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

/**
 * Binding for the searchable debug list.
 */
public final class DebugListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ListView debugList;

  /** Search box filtering the debug list. */
  @NonNull
  public final EditText debugListSearchBox;

  @NonNull
  public final Button debugSearchTextClearButton;

  /**
   * Same object as the root returned by getRoot; bind assigns both from one cast.
   */
  @NonNull
  public final ConstraintLayout debugListRoot;

  private DebugListBinding(@NonNull ConstraintLayout rootLayout, @NonNull ListView debugList,
      @NonNull EditText debugListSearchBox, @NonNull Button debugSearchTextClearButton,
      @NonNull ConstraintLayout debugListRoot) {
    this.rootLayout = rootLayout;
    this.debugList = debugList;
    this.debugListSearchBox = debugListSearchBox;
    this.debugSearchTextClearButton = debugSearchTextClearButton;
    this.debugListRoot = debugListRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DebugListBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.debugList;
      ListView debugList = ViewBindings.findChildViewById(rootView, id);
      if (debugList == null) {
        break missingId;
      }

      id = R.id.debugListSearchBox;
      EditText debugListSearchBox = ViewBindings.findChildViewById(rootView, id);
      if (debugListSearchBox == null) {
        break missingId;
      }

      id = R.id.debugSearchTextClearButton;
      Button debugSearchTextClearButton = ViewBindings.findChildViewById(rootView, id);
      if (debugSearchTextClearButton == null) {
        break missingId;
      }

      // The root is cast directly instead of searched for by ID, since findChildViewById searches
      // only below the given view.
      ConstraintLayout debugListRoot = (ConstraintLayout) rootView;

      // Both root arguments receive the same cast view.
      return new DebugListBinding((ConstraintLayout) rootView, debugList, debugListSearchBox,
          debugSearchTextClearButton, debugListRoot);
    }
    // E.g. a layout lacking only debugSearchTextClearButton passes the first two checks and
    // reports that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
