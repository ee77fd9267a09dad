/*
 * Binds an already inflated setup screen whose ConstraintLayout root holds ordinary widgets
 * alongside ConstraintLayout Group and Barrier helpers. bind casts the root once, then checks
 * fourteen children in a fixed order and stops at the first missing one. Only when all are present
 * does it construct the binding, passing the cast root both as the private root and as setupRoot.
 * There is no inflate method, so callers supply a view that is already inflated.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

/**
 * Binding for the on-call setup layout with its unit, mobility and
 * incident priority settings.
 */
public final class IncidentsSetupBinding implements ViewBinding {
  /**
   * Returned by getRoot; always the same object as setupRoot.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /** The root layout itself. */
  @NonNull
  public final ConstraintLayout setupRoot;

  @NonNull
  public final Spinner incidentsPrioriotySpinner;

  /**
   * A ConstraintLayout Group is a helper that references other views by ID and draws nothing
   * itself; bind still requires it under this ID.
   */
  @NonNull
  public final Group mobilitySetupBlock;

  @NonNull
  public final TextView mobilityTextCaption;

  /** Button to leave the current unit. */
  @NonNull
  public final ImageView onCallLeaveUnitButton;

  /**
   * The binding only exposes this container; nothing here adds children to it.
   */
  @NonNull
  public final FrameLayout onCallListFragmentContainer;

  @NonNull
  public final Spinner onCallMobilitySpinner;

  /**
   * Barrier is likewise a non-drawing ConstraintLayout helper, yet bind fails if it is absent.
   */
  @NonNull
  public final Barrier onCallTextsBarrier;

  @NonNull
  public final Barrier onCallTopBarrier;

  @NonNull
  public final Button onCallUnitBar;

  @NonNull
  public final TextView orHigherCaption;

  @NonNull
  public final Group priorityFilterSetupGroup;

  @NonNull
  public final TextView receiveNearbyIncidentsWithPriorityCaption;

  @NonNull
  public final Group unitSetupBlock;

  @NonNull
  public final TextView unitTextCaption;

  /**
   * Sixteen references, each set once; only bind calls this.
   */
  private IncidentsSetupBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout setupRoot, @NonNull Spinner incidentsPrioriotySpinner,
      @NonNull Group mobilitySetupBlock, @NonNull TextView mobilityTextCaption,
      @NonNull ImageView onCallLeaveUnitButton,
      @NonNull FrameLayout onCallListFragmentContainer, @NonNull Spinner onCallMobilitySpinner,
      @NonNull Barrier onCallTextsBarrier, @NonNull Barrier onCallTopBarrier,
      @NonNull Button onCallUnitBar, @NonNull TextView orHigherCaption,
      @NonNull Group priorityFilterSetupGroup,
      @NonNull TextView receiveNearbyIncidentsWithPriorityCaption, @NonNull Group unitSetupBlock,
      @NonNull TextView unitTextCaption) {
    this.rootLayout = rootLayout;
    this.setupRoot = setupRoot;
    this.incidentsPrioriotySpinner = incidentsPrioriotySpinner;
    this.mobilitySetupBlock = mobilitySetupBlock;
    this.mobilityTextCaption = mobilityTextCaption;
    this.onCallLeaveUnitButton = onCallLeaveUnitButton;
    this.onCallListFragmentContainer = onCallListFragmentContainer;
    this.onCallMobilitySpinner = onCallMobilitySpinner;
    this.onCallTextsBarrier = onCallTextsBarrier;
    this.onCallTopBarrier = onCallTopBarrier;
    this.onCallUnitBar = onCallUnitBar;
    this.orHigherCaption = orHigherCaption;
    this.priorityFilterSetupGroup = priorityFilterSetupGroup;
    this.receiveNearbyIncidentsWithPriorityCaption = receiveNearbyIncidentsWithPriorityCaption;
    this.unitSetupBlock = unitSetupBlock;
    this.unitTextCaption = unitTextCaption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Checks run top to bottom and the first null ends them, so later views are never searched once
   * an earlier one is missing.
   */
  @NonNull
  public static IncidentsSetupBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // Cast first, before any ID check, so a root that is not a ConstraintLayout throws
      // ClassCastException before any child lookup.
      ConstraintLayout setupRoot = (ConstraintLayout) rootView;

      id = R.id.incidentsPrioriotySpinner;
      Spinner incidentsPrioriotySpinner = ViewBindings.findChildViewById(rootView, id);
      if (incidentsPrioriotySpinner == null) {
        break missingId;
      }

      id = R.id.mobilitySetupBlock;
      Group mobilitySetupBlock = ViewBindings.findChildViewById(rootView, id);
      if (mobilitySetupBlock == null) {
        break missingId;
      }

      id = R.id.mobilityTextCaption;
      TextView mobilityTextCaption = ViewBindings.findChildViewById(rootView, id);
      if (mobilityTextCaption == null) {
        break missingId;
      }

      id = R.id.onCallLeaveUnitButton;
      ImageView onCallLeaveUnitButton = ViewBindings.findChildViewById(rootView, id);
      if (onCallLeaveUnitButton == null) {
        break missingId;
      }

      id = R.id.onCallListFragmentContainer;
      FrameLayout onCallListFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (onCallListFragmentContainer == null) {
        break missingId;
      }

      id = R.id.onCallMobilitySpinner;
      Spinner onCallMobilitySpinner = ViewBindings.findChildViewById(rootView, id);
      if (onCallMobilitySpinner == null) {
        break missingId;
      }

      id = R.id.onCallTextsBarrier;
      Barrier onCallTextsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (onCallTextsBarrier == null) {
        break missingId;
      }

      id = R.id.onCallTopBarrier;
      Barrier onCallTopBarrier = ViewBindings.findChildViewById(rootView, id);
      if (onCallTopBarrier == null) {
        break missingId;
      }

      id = R.id.onCallUnitBar;
      Button onCallUnitBar = ViewBindings.findChildViewById(rootView, id);
      if (onCallUnitBar == null) {
        break missingId;
      }

      id = R.id.orHigherCaption;
      TextView orHigherCaption = ViewBindings.findChildViewById(rootView, id);
      if (orHigherCaption == null) {
        break missingId;
      }

      id = R.id.priorityFilterSetupGroup;
      Group priorityFilterSetupGroup = ViewBindings.findChildViewById(rootView, id);
      if (priorityFilterSetupGroup == null) {
        break missingId;
      }

      id = R.id.receiveNearbyIncidentsWithPriorityCaption;
      TextView receiveNearbyIncidentsWithPriorityCaption = ViewBindings.findChildViewById(rootView, id);
      if (receiveNearbyIncidentsWithPriorityCaption == null) {
        break missingId;
      }

      id = R.id.unitSetupBlock;
      Group unitSetupBlock = ViewBindings.findChildViewById(rootView, id);
      if (unitSetupBlock == null) {
        break missingId;
      }

      id = R.id.unitTextCaption;
      TextView unitTextCaption = ViewBindings.findChildViewById(rootView, id);
      if (unitTextCaption == null) {
        break missingId;
      }

      // setupRoot is passed twice: once as the private root behind getRoot and once as the public
      // setupRoot field.
      return new IncidentsSetupBinding(setupRoot, setupRoot, incidentsPrioriotySpinner,
          mobilitySetupBlock, mobilityTextCaption, onCallLeaveUnitButton,
          onCallListFragmentContainer, onCallMobilitySpinner, onCallTextsBarrier, onCallTopBarrier,
          onCallUnitBar, orHigherCaption, priorityFilterSetupGroup,
          receiveNearbyIncidentsWithPriorityCaption, unitSetupBlock, unitTextCaption);
    }
    // id names the first missing view in the order above. For example, a layout missing both
    // orHigherCaption and unitTextCaption reports orHigherCaption, since it is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
