/*
 * Binds an already inflated unit picker layout. bind finds three children by ID and also exposes
 * the root through its own field. Construction happens only after all three lookups succeed.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

/**
 * Binding for the unit picker: a searchable unit list with a busy indicator.
 */
public final class UnitListPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  /** Busy indicator. */
  @NonNull
  public final ProgressBar unitListPickerBusy;

  /** List of the units to pick from. */
  @NonNull
  public final RecyclerView unitPickerList;

  /** The root layout itself. */
  @NonNull
  public final ConstraintLayout unitPickerRoot;

  /** Search box to filter the unit list. */
  @NonNull
  public final EditText unitPickerSearchBox;

  /**
   * rootLayout and unitPickerRoot always receive the same view from bind.
   */
  private UnitListPickerBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ProgressBar unitListPickerBusy, @NonNull RecyclerView unitPickerList,
      @NonNull ConstraintLayout unitPickerRoot, @NonNull EditText unitPickerSearchBox) {
    this.rootLayout = rootLayout;
    this.unitListPickerBusy = unitListPickerBusy;
    this.unitPickerList = unitPickerList;
    this.unitPickerRoot = unitPickerRoot;
    this.unitPickerSearchBox = unitPickerSearchBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static UnitListPickerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.unitListPickerBusy;
      ProgressBar unitListPickerBusy = ViewBindings.findChildViewById(rootView, id);
      if (unitListPickerBusy == null) {
        break missingId;
      }

      id = R.id.unitPickerList;
      RecyclerView unitPickerList = ViewBindings.findChildViewById(rootView, id);
      if (unitPickerList == null) {
        break missingId;
      }

      // Taken between two lookups by casting, not by ID. A root that is not a ConstraintLayout
      // throws ClassCastException here, before the search box is checked.
      ConstraintLayout unitPickerRoot = (ConstraintLayout) rootView;

      id = R.id.unitPickerSearchBox;
      EditText unitPickerSearchBox = ViewBindings.findChildViewById(rootView, id);
      if (unitPickerSearchBox == null) {
        break missingId;
      }

      // The cast root is passed as the private root behind getRoot and, through unitPickerRoot, as
      // the public field.
      return new UnitListPickerBinding((ConstraintLayout) rootView, unitListPickerBusy,
          unitPickerList, unitPickerRoot, unitPickerSearchBox);
    }
    // E.g. with only the search box missing, the cast and the first two lookups succeed and the
    // message names unitPickerSearchBox.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
