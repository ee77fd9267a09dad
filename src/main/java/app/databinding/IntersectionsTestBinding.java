/*
 * View binding for the intersections test screen, whose root must be a ConstraintLayout, with
 * public final fields holding its guideline, the three buttons, list, mode radio group, two radio
 * buttons and busy spinner. Callers either inflate the layout through inflate or inflateAttached,
 * or wrap an already inflated view with bind; both paths end in bind. bind resolves every child id
 * before building the object, so a returned binding has all fields set and getRoot gives back the
 * same view that was bound.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

public final class IntersectionsTestBinding implements ViewBinding {

    /**
     * Fields are public and final; they are filled once by the private constructor and never
     * reassigned, so callers can hold references for the life of the binding.
     */
    @NonNull
    public final Button fakeAlmanacButton;

    @NonNull
    public final RecyclerView listContainer;

    @NonNull
    public final RadioButton displayLocationsRadio;

    @NonNull
    public final RadioButton intersectionsRadio;

    @NonNull
    public final Button refreshButton;

    @NonNull
    public final ProgressBar refreshBusy;

    @NonNull
    public final Button shareDatabaseButton;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final RadioGroup testModeGroup;

    /**
     * Private so the root is only reachable through getRoot, as the ViewBinding interface
     * requires.
     */
    @NonNull
    private final ConstraintLayout root;

    /**
     * Only called from bind after every lookup has succeeded, which is what lets all parameters be
     * non-null.
     */
    private IntersectionsTestBinding(@NonNull ConstraintLayout root,
                                     @NonNull Guideline guideline,
                                     @NonNull Button fakeAlmanacButton,
                                     @NonNull RecyclerView listContainer,
                                     @NonNull RadioGroup testModeGroup,
                                     @NonNull RadioButton displayLocationsRadio,
                                     @NonNull RadioButton intersectionsRadio,
                                     @NonNull Button refreshButton,
                                     @NonNull ProgressBar refreshBusy,
                                     @NonNull Button shareDatabaseButton) {
        this.root = root;
        this.guideline = guideline;
        this.fakeAlmanacButton = fakeAlmanacButton;
        this.listContainer = listContainer;
        this.testModeGroup = testModeGroup;
        this.displayLocationsRadio = displayLocationsRadio;
        this.intersectionsRadio = intersectionsRadio;
        this.refreshButton = refreshButton;
        this.refreshBusy = refreshBusy;
        this.shareDatabaseButton = shareDatabaseButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    @NonNull
    public static IntersectionsTestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater even when not attaching so that the root's layout
     * attributes are resolved against it; attaching is done afterwards with addView instead of by
     * the inflater.
     */
    @NonNull
    public static IntersectionsTestBinding inflateAttached(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent,
                                                          boolean attachToParent) {
        // attachToRoot is always false here so inflate returns the layout's own root rather than
        // the parent, which is what bind needs.
        View root = inflater.inflate(R.layout.intersections_test_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root is cast to ConstraintLayout, so binding any other view type fails with a
     * ClassCastException once all lookups succeed.
     */
    @NonNull
    public static IntersectionsTestBinding bind(@NonNull View rootView) {
        // viewId is reassigned before each lookup so that, if a lookup returns null, it still
        // holds the id that failed; for example a missing refresh button leaves it at
        // intersectionsTestRefresh for the message below.
        int viewId = R.id.guideline;
        // ViewBindings.findChildViewById searches below rootView, so the root itself is never
        // matched.
        Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, viewId);
        if (guideline != null) {
            viewId = R.id.intersectionsTestFakeAlmanacButton;
            Button fakeAlmanacButton = (Button) ViewBindings.findChildViewById(rootView, viewId);
            if (fakeAlmanacButton != null) {
                viewId = R.id.intersectionsTestListContainer;
                RecyclerView listContainer = (RecyclerView) ViewBindings.findChildViewById(rootView, viewId);
                if (listContainer != null) {
                    viewId = R.id.intersectionsTestMode;
                    RadioGroup testModeGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, viewId);
                    if (testModeGroup != null) {
                        viewId = R.id.intersectionsTestRBDisplayLocations;
                        RadioButton displayLocationsRadio = (RadioButton) ViewBindings.findChildViewById(rootView, viewId);
                        if (displayLocationsRadio != null) {
                            viewId = R.id.intersectionsTestRBIntersections;
                            RadioButton intersectionsRadio = (RadioButton) ViewBindings.findChildViewById(rootView, viewId);
                            if (intersectionsRadio != null) {
                                viewId = R.id.intersectionsTestRefresh;
                                Button refreshButton = (Button) ViewBindings.findChildViewById(rootView, viewId);
                                if (refreshButton != null) {
                                    viewId = R.id.intersectionsTestRefreshBusy;
                                    ProgressBar refreshBusy = (ProgressBar) ViewBindings.findChildViewById(rootView, viewId);
                                    if (refreshBusy != null) {
                                        viewId = R.id.intersectionsTestShareDatabase;
                                        Button shareDatabaseButton = (Button) ViewBindings.findChildViewById(rootView, viewId);
                                        if (shareDatabaseButton != null) {
                                            // Reached only when all nine lookups returned
                                            // non-null.
                                            return new IntersectionsTestBinding((ConstraintLayout) rootView,
                                                    guideline,
                                                    fakeAlmanacButton,
                                                    listContainer,
                                                    testModeGroup,
                                                    displayLocationsRadio,
                                                    intersectionsRadio,
                                                    refreshButton,
                                                    refreshBusy,
                                                    shareDatabaseButton);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any null lookup falls through to here; the message names the first missing id in lookup
        // order, not every missing one.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(viewId)));
    }

}
