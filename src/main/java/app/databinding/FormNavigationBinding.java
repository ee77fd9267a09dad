/*
 * Binds the form navigator: a FrameLayout root with open and close controls, a card inside a
 * container, a buffer view and a nested navigation menu. bind looks up each child beneath the root
 * in order. For the menu, it hands the found view to DynamicNavigationBinding.bind and stores the
 * nested binding instead of the raw view. DynamicFormBinding.bind calls this method with its
 * navigator child, so a failure here surfaces while the outer form is being bound. The first
 * missing id at either level ends binding with a NullPointerException naming it.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.belrorix.android.apis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * There are no inflate methods; this layout is only bound from an already inflated view, as
 * DynamicFormBinding does.
 */
public final class FormNavigationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as a plain View, so no cast is applied when it is found.
   */
  @NonNull
  public final View clipsBufferView;

  @NonNull
  public final FrameLayout formNavigationCardContainer;

  @NonNull
  public final CardView formNavigationCardView;

  /**
   * The nested binding for the menu; formNavigationMenu.getRoot() gives the menu's own
   * LinearLayout.
   */
  @NonNull
  public final DynamicNavigationBinding formNavigationMenu;

  @NonNull
  public final ImageView formNavigatorCloseImageView;

  @NonNull
  public final FrameLayout formNavigatorCloseView;

  @NonNull
  public final ImageView formNavigatorOpenImageView;

  @NonNull
  public final FrameLayout formNavigatorOpenView;

  private FormNavigationBinding(@NonNull FrameLayout rootView, @NonNull View clipsBufferView,
      @NonNull FrameLayout formNavigationCardContainer,
      @NonNull CardView formNavigationCardView,
      @NonNull DynamicNavigationBinding formNavigationMenu,
      @NonNull ImageView formNavigatorCloseImageView,
      @NonNull FrameLayout formNavigatorCloseView, @NonNull ImageView formNavigatorOpenImageView,
      @NonNull FrameLayout formNavigatorOpenView) {
    this.rootView = rootView;
    this.clipsBufferView = clipsBufferView;
    this.formNavigationCardContainer = formNavigationCardContainer;
    this.formNavigationCardView = formNavigationCardView;
    this.formNavigationMenu = formNavigationMenu;
    this.formNavigatorCloseImageView = formNavigatorCloseImageView;
    this.formNavigatorCloseView = formNavigatorCloseView;
    this.formNavigatorOpenImageView = formNavigatorOpenImageView;
    this.formNavigatorOpenView = formNavigatorOpenView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormNavigationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.clipsBufferView;
      // No cast here, so any widget type with this id is accepted.
      View clipsBufferView = ViewBindings.findChildViewById(rootView, id);
      if (clipsBufferView == null) {
        break missingId;
      }

      id = R.id.formNavigationCardContainer;
      FrameLayout formNavigationCardContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (formNavigationCardContainer == null) {
        break missingId;
      }

      id = R.id.formNavigationCardView;
      CardView formNavigationCardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (formNavigationCardView == null) {
        break missingId;
      }

      id = R.id.formNavigationMenu;
      // Only the presence of the menu view is checked here. Its own children are verified by the
      // nested bind call, which throws on its own first missing id.
      View formNavigationMenu = ViewBindings.findChildViewById(rootView, id);
      if (formNavigationMenu == null) {
        break missingId;
      }
      // This runs before the close and open views are checked, so a missing menu child is reported
      // ahead of them.
      DynamicNavigationBinding formNavigationMenuBinding = DynamicNavigationBinding.bind(formNavigationMenu);

      id = R.id.formNavigatorCloseImageView;
      ImageView formNavigatorCloseImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (formNavigatorCloseImageView == null) {
        break missingId;
      }

      id = R.id.formNavigatorCloseView;
      FrameLayout formNavigatorCloseView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (formNavigatorCloseView == null) {
        break missingId;
      }

      id = R.id.formNavigatorOpenImageView;
      ImageView formNavigatorOpenImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (formNavigatorOpenImageView == null) {
        break missingId;
      }

      id = R.id.formNavigatorOpenView;
      FrameLayout formNavigatorOpenView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (formNavigatorOpenView == null) {
        break missingId;
      }

      // rootView must be a FrameLayout for this cast to succeed.
      return new FormNavigationBinding((FrameLayout) rootView, clipsBufferView,
          formNavigationCardContainer, formNavigationCardView, formNavigationMenuBinding,
          formNavigatorCloseImageView, formNavigatorCloseView, formNavigatorOpenImageView,
          formNavigatorOpenView);
    }
    // The id reaching here is the one from this level; failures inside the menu have already
    // thrown from the nested bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
