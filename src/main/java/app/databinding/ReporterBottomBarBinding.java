/*
 * Binds the reporter bottom bar layout, a LinearLayout root holding navigation and livestream
 * ViewSwitchers, next and send-report TextViews, previous, call, start and stop livestream
 * ImageViews, a FrameLayout and a ProgressBar. Only bind is offered; callers holding an inflated
 * tree use it directly, and ReporterFragmentBinding.bind uses it for the included bottom bar. bind
 * looks the ten children up in a fixed order, fills rootContainer from the root itself, and throws
 * NullPointerException naming the first missing id.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

public final class ReporterBottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewSwitcher navigationViewSwitcher;

  @NonNull
  public final TextView nextTextView;

  @NonNull
  public final ImageView prevImageView;

  @NonNull
  public final ImageView reporterCallImageView;

  @NonNull
  public final FrameLayout reporterLiveStreamViewGroup;

  @NonNull
  public final ProgressBar reporterLivestreamProgressBar;

  @NonNull
  public final ViewSwitcher reporterLivestreamViewSwitcher;

  /**
   * Same object as the root returned by getRoot; bind assigns it from the root view with a cast
   * rather than by id.
   */
  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final ImageView reporterStartLiveStreamImageView;

  @NonNull
  public final ImageView reporterStopLiveStreamImageView;

  @NonNull
  public final TextView sendReportTextView;

  private ReporterBottomBarBinding(@NonNull LinearLayout rootView,
      @NonNull ViewSwitcher navigationViewSwitcher, @NonNull TextView nextTextView,
      @NonNull ImageView prevImageView, @NonNull ImageView reporterCallImageView,
      @NonNull FrameLayout reporterLiveStreamViewGroup,
      @NonNull ProgressBar reporterLivestreamProgressBar,
      @NonNull ViewSwitcher reporterLivestreamViewSwitcher, @NonNull LinearLayout rootContainer,
      @NonNull ImageView reporterStartLiveStreamImageView,
      @NonNull ImageView reporterStopLiveStreamImageView, @NonNull TextView sendReportTextView) {
    this.rootView = rootView;
    this.navigationViewSwitcher = navigationViewSwitcher;
    this.nextTextView = nextTextView;
    this.prevImageView = prevImageView;
    this.reporterCallImageView = reporterCallImageView;
    this.reporterLiveStreamViewGroup = reporterLiveStreamViewGroup;
    this.reporterLivestreamProgressBar = reporterLivestreamProgressBar;
    this.reporterLivestreamViewSwitcher = reporterLivestreamViewSwitcher;
    this.rootContainer = rootContainer;
    this.reporterStartLiveStreamImageView = reporterStartLiveStreamImageView;
    this.reporterStopLiveStreamImageView = reporterStopLiveStreamImageView;
    this.sendReportTextView = sendReportTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReporterBottomBarBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its lookup so a break carries the failing id to the throw; order
    // matters, e.g. with both reporterCallImageView and sendReportTextView missing, only
    // reporterCallImageView is reported.
    missingId: {
      id = R.id.navigationViewSwitcher;
      ViewSwitcher navigationViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (navigationViewSwitcher == null) {
        break missingId;
      }

      id = R.id.nextTextView;
      TextView nextTextView = ViewBindings.findChildViewById(rootView, id);
      if (nextTextView == null) {
        break missingId;
      }

      id = R.id.prevImageView;
      ImageView prevImageView = ViewBindings.findChildViewById(rootView, id);
      if (prevImageView == null) {
        break missingId;
      }

      id = R.id.reporterCallImageView;
      ImageView reporterCallImageView = ViewBindings.findChildViewById(rootView, id);
      if (reporterCallImageView == null) {
        break missingId;
      }

      id = R.id.reporterLiveStreamViewGroup;
      FrameLayout reporterLiveStreamViewGroup = ViewBindings.findChildViewById(rootView, id);
      if (reporterLiveStreamViewGroup == null) {
        break missingId;
      }

      id = R.id.reporterLivestreamProgressBar;
      ProgressBar reporterLivestreamProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (reporterLivestreamProgressBar == null) {
        break missingId;
      }

      id = R.id.reporterLivestreamViewSwitcher;
      ViewSwitcher reporterLivestreamViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (reporterLivestreamViewSwitcher == null) {
        break missingId;
      }

      // This cast sits between lookups but leaves id unchanged and never breaks; a root that is
      // not a LinearLayout throws ClassCastException here, before the last three lookups run.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = R.id.reporterStartLiveStreamImageView;
      ImageView reporterStartLiveStreamImageView = ViewBindings.findChildViewById(rootView, id);
      if (reporterStartLiveStreamImageView == null) {
        break missingId;
      }

      id = R.id.reporterStopLiveStreamImageView;
      ImageView reporterStopLiveStreamImageView = ViewBindings.findChildViewById(rootView, id);
      if (reporterStopLiveStreamImageView == null) {
        break missingId;
      }

      id = R.id.sendReportTextView;
      TextView sendReportTextView = ViewBindings.findChildViewById(rootView, id);
      if (sendReportTextView == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, where rootContainer comes after
      // reporterLivestreamViewSwitcher; every argument is non-null at this point.
      return new ReporterBottomBarBinding((LinearLayout) rootView, navigationViewSwitcher,
          nextTextView, prevImageView, reporterCallImageView, reporterLiveStreamViewGroup,
          reporterLivestreamProgressBar, reporterLivestreamViewSwitcher, rootContainer,
          reporterStartLiveStreamImageView, reporterStopLiveStreamImageView, sendReportTextView);
    }
    // getResourceName converts the failing id to its resource name; when bind was called from
    // ReporterFragmentBinding, this exception propagates out of that bind as well.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
