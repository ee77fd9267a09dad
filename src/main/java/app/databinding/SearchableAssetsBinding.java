/*
 * Binds the searchable assets layout. Its RelativeLayout root holds an action bar, a content
 * container with an avatar image and a name text, a menu with its button and container, and a tab
 * bar host with four TextView tabs. inflate builds R.layout.searchable_assets_framework and passes
 * its root to bind. bind resolves twelve ids beneath the root in order and throws on the first one
 * missing. The root is exposed twice: as the private rootView returned by getRoot, and as the
 * public rootContainer.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.belrorix.android.apis.R;

public final class SearchableAssetsBinding implements ViewBinding {
  /**
   * Private, and the same object as rootContainer; getRoot returns it typed as a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout assetLookupContentContainer;

  /**
   * An ImageView, even though its name contains Text.
   */
  @NonNull
  public final ImageView assetLookupContentTextAvatar;

  @NonNull
  public final TextView assetLookupContentTextName;

  @NonNull
  public final LinearLayout assetLookupMenu;

  @NonNull
  public final ImageButton assetLookupMenuButton;

  @NonNull
  public final FrameLayout assetLookupMenuContainer;

  /**
   * Not looked up by id; bind fills it with the root view itself, so it is identical to the view
   * that getRoot returns.
   */
  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final LinearLayout assetLookupTabBarHost;

  @NonNull
  public final TextView assetLookupTabDetails;

  @NonNull
  public final TextView assetLookupTabForms;

  @NonNull
  public final TextView assetLookupTabLog;

  @NonNull
  public final TextView assetLookupTabRelations;

  @NonNull
  public final RelativeLayout searchableAssetsActionBar;

  /**
   * Private, so bind is the only way to get an instance, and each argument has already passed a
   * null check or a cast.
   */
  private SearchableAssetsBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout assetLookupContentContainer,
      @NonNull ImageView assetLookupContentTextAvatar,
      @NonNull TextView assetLookupContentTextName, @NonNull LinearLayout assetLookupMenu,
      @NonNull ImageButton assetLookupMenuButton,
      @NonNull FrameLayout assetLookupMenuContainer, @NonNull RelativeLayout rootContainer,
      @NonNull LinearLayout assetLookupTabBarHost, @NonNull TextView assetLookupTabDetails,
      @NonNull TextView assetLookupTabForms, @NonNull TextView assetLookupTabLog,
      @NonNull TextView assetLookupTabRelations,
      @NonNull RelativeLayout searchableAssetsActionBar) {
    this.rootView = rootView;
    this.assetLookupContentContainer = assetLookupContentContainer;
    this.assetLookupContentTextAvatar = assetLookupContentTextAvatar;
    this.assetLookupContentTextName = assetLookupContentTextName;
    this.assetLookupMenu = assetLookupMenu;
    this.assetLookupMenuButton = assetLookupMenuButton;
    this.assetLookupMenuContainer = assetLookupMenuContainer;
    this.rootContainer = rootContainer;
    this.assetLookupTabBarHost = assetLookupTabBarHost;
    this.assetLookupTabDetails = assetLookupTabDetails;
    this.assetLookupTabForms = assetLookupTabForms;
    this.assetLookupTabLog = assetLookupTabLog;
    this.assetLookupTabRelations = assetLookupTabRelations;
    this.searchableAssetsActionBar = searchableAssetsActionBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates against parent for layout parameters but with attachment off. When attachToParent is
   * true, parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static SearchableAssetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater returning the layout's own root, which bind requires,
    // instead of parent.
    View root = inflater.inflate(R.layout.searchable_assets_framework, parent, false);
    if (attachToParent) {
      // Runs before bind, so a failed bind leaves the inflated view attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchableAssetsBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a failed lookup can report its name.
    int id;
    // A break from any check leads to the throw after this block. For example, if both
    // assetLookupMenu and assetLookupTabLog are absent, the error names assetLookupMenu, because
    // it is checked first and lookup stops there.
    missingId: {
      id = R.id.assetLookupContentContainer;
      // findChildViewById searches only below rootView, not the root itself, and casts the match
      // to the declared type without checking it.
      FrameLayout assetLookupContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (assetLookupContentContainer == null) {
        break missingId;
      }

      id = R.id.assetLookupContentTextAvatar;
      ImageView assetLookupContentTextAvatar = ViewBindings.findChildViewById(rootView, id);
      if (assetLookupContentTextAvatar == null) {
        break missingId;
      }

      id = R.id.assetLookupContentTextName;
      TextView assetLookupContentTextName = ViewBindings.findChildViewById(rootView, id);
      if (assetLookupContentTextName == null) {
        break missingId;
      }

      id = R.id.assetLookupMenu;
      LinearLayout assetLookupMenu = ViewBindings.findChildViewById(rootView, id);
      if (assetLookupMenu == null) {
        break missingId;
      }

      id = R.id.assetLookupMenuButton;
      ImageButton assetLookupMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (assetLookupMenuButton == null) {
        break missingId;
      }

      id = R.id.assetLookupMenuContainer;
      FrameLayout assetLookupMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (assetLookupMenuContainer == null) {
        break missingId;
      }

      // This cast sits between the lookups. A root that is not a RelativeLayout throws
      // ClassCastException here, after the first six views are found but before the tab bar views
      // are checked.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      id = R.id.assetLookupTabBarHost;
      LinearLayout assetLookupTabBarHost = ViewBindings.findChildViewById(rootView, id);
      if (assetLookupTabBarHost == null) {
        break missingId;
      }

      id = R.id.assetLookupTabDetails;
      TextView assetLookupTabDetails = ViewBindings.findChildViewById(rootView, id);
      if (assetLookupTabDetails == null) {
        break missingId;
      }

      id = R.id.assetLookupTabForms;
      TextView assetLookupTabForms = ViewBindings.findChildViewById(rootView, id);
      if (assetLookupTabForms == null) {
        break missingId;
      }

      id = R.id.assetLookupTabLog;
      TextView assetLookupTabLog = ViewBindings.findChildViewById(rootView, id);
      if (assetLookupTabLog == null) {
        break missingId;
      }

      id = R.id.assetLookupTabRelations;
      TextView assetLookupTabRelations = ViewBindings.findChildViewById(rootView, id);
      if (assetLookupTabRelations == null) {
        break missingId;
      }

      id = R.id.searchableAssetsActionBar;
      RelativeLayout searchableAssetsActionBar = ViewBindings.findChildViewById(rootView, id);
      if (searchableAssetsActionBar == null) {
        break missingId;
      }

      // Casts the same root a second time for the rootView field, so rootView and rootContainer
      // always refer to one object.
      return new SearchableAssetsBinding((RelativeLayout) rootView, assetLookupContentContainer,
          assetLookupContentTextAvatar, assetLookupContentTextName, assetLookupMenu,
          assetLookupMenuButton, assetLookupMenuContainer, rootContainer, assetLookupTabBarHost,
          assetLookupTabDetails, assetLookupTabForms, assetLookupTabLog, assetLookupTabRelations,
          searchableAssetsActionBar);
    }
    // Reached only through a break, so the message names the full resource name of one of the
    // twelve required ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
