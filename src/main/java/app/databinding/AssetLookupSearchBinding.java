/*
 * Gives typed access to the views of the asset_lookup_search layout: a search bar with its buttons
 * and spinner, a result list, a view switcher and near-me labels. The layout is inflated through
 * inflate, or an existing root is handed to bind. bind finds each required child by id in a fixed
 * order and throws, naming the first id it could not find. Fields are final and set once in the
 * private constructor, and getRoot returns the root that was bound.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

/**
 * Instances come only from bind, because the constructor is private. getRoot satisfies ViewBinding
 * for code that needs only the root.
 */
public final class AssetLookupSearchBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot. It holds the root passed to bind, cast to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout closeContainer;

    @NonNull
    public final ImageView closeImageView;

    @NonNull
    public final LinearLayout locationContainer;

    /**
     * A ConstraintLayout found by its own id below the root. It is therefore a different view from
     * rootView and rootLayout, even though the types match.
     */
    @NonNull
    public final ConstraintLayout searchBar;

    @NonNull
    public final ProgressBar searchSpinner;

    @NonNull
    public final SearchView searchView;

    @NonNull
    public final ImageButton searchAddButton;

    @NonNull
    public final ImageButton searchButton;

    @NonNull
    public final ListView searchList;

    /**
     * Refers to the same object as rootView, because bind casts the root instead of looking it up.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageButton scanQrButton;

    @NonNull
    public final ViewSwitcher viewSwitcher;

    @NonNull
    public final TextView nearMeTextView;

    @NonNull
    public final TextView nearMeTextViewInactive;

    /**
     * Only stores its arguments, since bind already rejected any null child. Many parameters share
     * a type (four ImageButton-or-layout pairs, two TextViews), so argument order must follow the
     * field pairing exactly: a swap compiles but wires the wrong views.
     */
    private AssetLookupSearchBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout closeContainer, @NonNull ImageView closeImageView,
            @NonNull LinearLayout locationContainer, @NonNull ConstraintLayout searchBar,
            @NonNull ProgressBar searchSpinner, @NonNull SearchView searchView,
            @NonNull ImageButton searchAddButton, @NonNull ImageButton searchButton,
            @NonNull ListView searchList, @NonNull ConstraintLayout rootLayout,
            @NonNull ImageButton scanQrButton, @NonNull ViewSwitcher viewSwitcher,
            @NonNull TextView nearMeTextView, @NonNull TextView nearMeTextViewInactive) {
        this.rootView = rootView;
        this.closeContainer = closeContainer;
        this.closeImageView = closeImageView;
        this.locationContainer = locationContainer;
        this.searchBar = searchBar;
        this.searchSpinner = searchSpinner;
        this.searchView = searchView;
        this.searchAddButton = searchAddButton;
        this.searchButton = searchButton;
        this.searchList = searchList;
        this.rootLayout = rootLayout;
        this.scanQrButton = scanQrButton;
        this.viewSwitcher = viewSwitcher;
        this.nearMeTextView = nearMeTextView;
        this.nearMeTextViewInactive = nearMeTextViewInactive;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without attaching, so the inflater uses parent only to create layout params and
     * returns the layout root itself, not parent. The root is added to parent here when
     * attachToParent is true, in which case parent must not be null, or addView throws
     * NullPointerException. This is the only inflate overload, so callers always choose a parent
     * and the attach flag.
     */
    @NonNull
    public static AssetLookupSearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.asset_lookup_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Runs thirteen lookups with ViewBindings.findChildViewById, which searches below rootView,
     * and breaks out at the first null. For example, if assetLookupDetailsSearchView is absent,
     * the first five lookups succeed, the sixth returns null, and id stays at that view's id, so
     * the seven later lookups never run and only the one missing view is reported.
     */
    @NonNull
    public static AssetLookupSearchBinding bind(@NonNull View rootView) {
        // On the first missing child view, breaks out with that view's id still held in id.
        int id;
        missingId: {
            id = R.id.assetLookupByLocationCloseContainer;
            LinearLayout closeContainer = ViewBindings.findChildViewById(rootView, id);
            if (closeContainer == null) {
                break missingId;
            }

            id = R.id.assetLookupByLocationCloseImageView;
            ImageView closeImageView = ViewBindings.findChildViewById(rootView, id);
            if (closeImageView == null) {
                break missingId;
            }

            id = R.id.assetLookupByLocationContainer;
            LinearLayout locationContainer = ViewBindings.findChildViewById(rootView, id);
            if (locationContainer == null) {
                break missingId;
            }

            id = R.id.assetLookupDetailsSearchBar;
            ConstraintLayout searchBar = ViewBindings.findChildViewById(rootView, id);
            if (searchBar == null) {
                break missingId;
            }

            id = R.id.assetLookupDetailsSearchSpinner;
            ProgressBar searchSpinner = ViewBindings.findChildViewById(rootView, id);
            if (searchSpinner == null) {
                break missingId;
            }

            id = R.id.assetLookupDetailsSearchView;
            SearchView searchView = ViewBindings.findChildViewById(rootView, id);
            if (searchView == null) {
                break missingId;
            }

            id = R.id.assetLookupSearchAddButton;
            ImageButton searchAddButton = ViewBindings.findChildViewById(rootView, id);
            if (searchAddButton == null) {
                break missingId;
            }

            id = R.id.assetLookupSearchButton;
            ImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
            if (searchButton == null) {
                break missingId;
            }

            id = R.id.assetLookupSearchList;
            ListView searchList = ViewBindings.findChildViewById(rootView, id);
            if (searchList == null) {
                break missingId;
            }

            // Casts the root instead of searching, so it needs no null check. A root that is not a
            // ConstraintLayout throws ClassCastException here, after nine lookups and before the
            // last four.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.assetLookupSearchScanQr;
            ImageButton scanQrButton = ViewBindings.findChildViewById(rootView, id);
            if (scanQrButton == null) {
                break missingId;
            }

            id = R.id.assetLookupViewSwitcher;
            ViewSwitcher viewSwitcher = ViewBindings.findChildViewById(rootView, id);
            if (viewSwitcher == null) {
                break missingId;
            }

            id = R.id.assetsNearMeTextView;
            TextView nearMeTextView = ViewBindings.findChildViewById(rootView, id);
            if (nearMeTextView == null) {
                break missingId;
            }

            id = R.id.assetsNearMeTextViewInactive;
            TextView nearMeTextViewInactive = ViewBindings.findChildViewById(rootView, id);
            if (nearMeTextViewInactive == null) {
                break missingId;
            }

            // Reached only when every lookup succeeds. The root is stored twice, as rootView and
            // as rootLayout.
            return new AssetLookupSearchBinding((ConstraintLayout) rootView, closeContainer,
                    closeImageView, locationContainer, searchBar, searchSpinner, searchView,
                    searchAddButton, searchButton, searchList, rootLayout, scanQrButton,
                    viewSwitcher, nearMeTextView, nearMeTextViewInactive);
        }
        // Reached only by a break, when id holds the failed lookup. getResourceName converts that
        // number into the full resource name so the message points at the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        // Fails with NullPointerException rather than returning null. A binding that exists
        // therefore always has every field filled.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
