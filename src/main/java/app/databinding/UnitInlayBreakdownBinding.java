/*
 * Binds an already inflated unit inlay layout to typed fields, including text and image views, a
 * button, a progress bar, a list, and ConstraintLayout guidelines and barriers. bind looks up
 * fifteen children by ID in a fixed order and aborts at the first missing one with an exception
 * that names it. It casts the root to ConstraintLayout only after every child was found. The
 * resulting object keeps these references unchanged, and getRoot returns the view that was passed
 * in.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

/**
 * Binding for the unit inlay: unit header with name and icon, join button,
 * busy bar and the unit breakdown list.
 */
public final class UnitInlayBreakdownBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView unitInlayBreakdown;

  @NonNull
  public final ProgressBar unitInlayBusyBar;

  @NonNull
  public final TextView unitInlayCantJoinText;

  @NonNull
  public final TextView unitInlayGRE;

  /**
   * Declared as a plain View, so bind accepts whatever view class the layout uses for this ID.
   */
  @NonNull
  public final View unitInlayHeaderBackgroundStripe;

  /**
   * A Barrier is a non-drawing ConstraintLayout helper; it must still exist under this ID for bind
   * to succeed.
   */
  public final Barrier unitInlayHeaderBottom;

  public final Barrier unitInlayJoinAreaBottom;

  @NonNull
  public final Button unitInlayJoinButton;

  /**
   * Guideline is also a non-drawing ConstraintLayout helper with no content of its own; it is held
   * here like the visible views.
   */
  @NonNull
  public final Guideline unitInlayLeftGuide;

  @NonNull
  public final TextView unitInlayMember;

  @NonNull
  public final Guideline unitInlayRightGuide;

  @NonNull
  public final TextView unitInlayTL;

  /**
   * This is a Guideline, not a Barrier, and bind looks it up with that type.
   */
  @NonNull
  public final Guideline unitInlayUnitDetailsBottom;

  @NonNull
  public final ImageView unitInlayUnitIcon;

  @NonNull
  public final TextView unitInlayUnitName;

  /**
   * Only bind calls this, with sixteen non-null references: the root and the fifteen children.
   */
  private UnitInlayBreakdownBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull RecyclerView unitInlayBreakdown, @NonNull ProgressBar unitInlayBusyBar,
      @NonNull TextView unitInlayCantJoinText, @NonNull TextView unitInlayGRE,
      @NonNull View unitInlayHeaderBackgroundStripe, @NonNull Barrier unitInlayHeaderBottom,
      @NonNull Barrier unitInlayJoinAreaBottom, @NonNull Button unitInlayJoinButton,
      @NonNull Guideline unitInlayLeftGuide, @NonNull TextView unitInlayMember,
      @NonNull Guideline unitInlayRightGuide, @NonNull TextView unitInlayTL,
      @NonNull Guideline unitInlayUnitDetailsBottom, @NonNull ImageView unitInlayUnitIcon,
      @NonNull TextView unitInlayUnitName) {
    this.rootLayout = rootLayout;
    this.unitInlayBreakdown = unitInlayBreakdown;
    this.unitInlayBusyBar = unitInlayBusyBar;
    this.unitInlayCantJoinText = unitInlayCantJoinText;
    this.unitInlayGRE = unitInlayGRE;
    this.unitInlayHeaderBackgroundStripe = unitInlayHeaderBackgroundStripe;
    this.unitInlayHeaderBottom = unitInlayHeaderBottom;
    this.unitInlayJoinAreaBottom = unitInlayJoinAreaBottom;
    this.unitInlayJoinButton = unitInlayJoinButton;
    this.unitInlayLeftGuide = unitInlayLeftGuide;
    this.unitInlayMember = unitInlayMember;
    this.unitInlayRightGuide = unitInlayRightGuide;
    this.unitInlayTL = unitInlayTL;
    this.unitInlayUnitDetailsBottom = unitInlayUnitDetailsBottom;
    this.unitInlayUnitIcon = unitInlayUnitIcon;
    this.unitInlayUnitName = unitInlayUnitName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Lookups run in field order; the first null stops them, so views later in the list are not
   * searched.
   */
  @NonNull
  public static UnitInlayBreakdownBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.unitInlayBreakdown;
      // findChildViewById searches the views beneath rootView, not rootView itself, which is why
      // the root is handled by a cast rather than by an ID.
      RecyclerView unitInlayBreakdown = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayBreakdown == null) {
        break missingId;
      }

      id = R.id.unitInlayBusyBar;
      ProgressBar unitInlayBusyBar = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayBusyBar == null) {
        break missingId;
      }

      id = R.id.unitInlayCantJoinText;
      TextView unitInlayCantJoinText = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayCantJoinText == null) {
        break missingId;
      }

      id = R.id.unitInlayGRE;
      TextView unitInlayGRE = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayGRE == null) {
        break missingId;
      }

      id = R.id.unitInlayHeaderBackgroundStripe;
      View unitInlayHeaderBackgroundStripe = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayHeaderBackgroundStripe == null) {
        break missingId;
      }

      id = R.id.unitInlayHeaderBottom;
      Barrier unitInlayHeaderBottom = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayHeaderBottom == null) {
        break missingId;
      }

      id = R.id.unitInlayJoinAreaBottom;
      Barrier unitInlayJoinAreaBottom = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayJoinAreaBottom == null) {
        break missingId;
      }

      id = R.id.unitInlayJoinButton;
      Button unitInlayJoinButton = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayJoinButton == null) {
        break missingId;
      }

      id = R.id.unitInlayLeftGuide;
      Guideline unitInlayLeftGuide = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayLeftGuide == null) {
        break missingId;
      }

      id = R.id.unitInlayMember;
      TextView unitInlayMember = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayMember == null) {
        break missingId;
      }

      id = R.id.unitInlayRightGuide;
      Guideline unitInlayRightGuide = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayRightGuide == null) {
        break missingId;
      }

      id = R.id.unitInlayTL;
      TextView unitInlayTL = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayTL == null) {
        break missingId;
      }

      id = R.id.unitInlayUnitDetailsBottom;
      Guideline unitInlayUnitDetailsBottom = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayUnitDetailsBottom == null) {
        break missingId;
      }

      id = R.id.unitInlayUnitIcon;
      ImageView unitInlayUnitIcon = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayUnitIcon == null) {
        break missingId;
      }

      id = R.id.unitInlayUnitName;
      TextView unitInlayUnitName = ViewBindings.findChildViewById(rootView, id);
      if (unitInlayUnitName == null) {
        break missingId;
      }

      // The cast comes last: a root that is not a ConstraintLayout throws ClassCastException only
      // after all fifteen lookups passed.
      return new UnitInlayBreakdownBinding((ConstraintLayout) rootView, unitInlayBreakdown,
          unitInlayBusyBar, unitInlayCantJoinText, unitInlayGRE, unitInlayHeaderBackgroundStripe,
          unitInlayHeaderBottom, unitInlayJoinAreaBottom, unitInlayJoinButton, unitInlayLeftGuide,
          unitInlayMember, unitInlayRightGuide, unitInlayTL, unitInlayUnitDetailsBottom,
          unitInlayUnitIcon, unitInlayUnitName);
    }
    // E.g. if unitInlayJoinButton and unitInlayUnitName are both missing, the seven earlier
    // lookups pass, the eighth fails, and the message names unitInlayJoinButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
