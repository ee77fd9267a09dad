/*
 * Binds the activity_debug_permission_setup layout: a search field, a permissions list, reset and
 * send buttons, and a bottom-bar guideline, all under a ConstraintLayout root. The layout is
 * created through either inflate overload, which both end in bind, or an existing root is bound
 * directly. bind looks up five ids in order and throws on the first one it cannot find. Every
 * field is set once in the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

public final class DebugPermissionSetupBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot. It is the root given to bind, cast to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from the id permissionScreenBottomBar. It is declared first among the fields but
     * passed last to the constructor.
     */
    @NonNull
    public final Guideline bottomBarGuideline;

    @NonNull
    public final EditText permissionSearch;

    @NonNull
    public final ListView permissionsList;

    @NonNull
    public final ImageButton permissionsResetButton;

    @NonNull
    public final ImageButton permissionsSendButton;

    /**
     * The parameter order differs from the field order, with bottomBarGuideline last. The two
     * ImageButton parameters are adjacent, so a swapped argument in bind would compile but bind
     * the reset and send buttons to each other's fields.
     */
    private DebugPermissionSetupBinding(@NonNull ConstraintLayout rootView,
            @NonNull EditText permissionSearch, @NonNull ListView permissionsList,
            @NonNull ImageButton permissionsResetButton, @NonNull ImageButton permissionsSendButton,
            @NonNull Guideline bottomBarGuideline) {
        this.rootView = rootView;
        this.permissionSearch = permissionSearch;
        this.permissionsList = permissionsList;
        this.permissionsResetButton = permissionsResetButton;
        this.permissionsSendButton = permissionsSendButton;
        this.bottomBarGuideline = bottomBarGuideline;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, leaving the caller to place the root.
     */
    @NonNull
    public static DebugPermissionSetupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes false to the inflater so the layout root, not parent, is returned, and parent serves
     * only for layout params. The root is then added here when attachToParent is true, which
     * requires a non-null parent, or addView throws NullPointerException.
     */
    @NonNull
    public static DebugPermissionSetupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_debug_permission_setup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches below the root for five ids and stops at the first null. For example, if
     * debugPermissionsResetButton is absent, two lookups succeed, the third fails, and the last
     * two are skipped. The ConstraintLayout cast happens only once all five are found.
     */
    @NonNull
    public static DebugPermissionSetupBinding bind(@NonNull View rootView) {
        // On the first missing child view, breaks out with that view's id still held in id.
        int id;
        missingId: {
            id = R.id.debugPermissionSearch;
            EditText permissionSearch = ViewBindings.findChildViewById(rootView, id);
            if (permissionSearch == null) {
                break missingId;
            }

            id = R.id.debugPermissionsList;
            ListView permissionsList = ViewBindings.findChildViewById(rootView, id);
            if (permissionsList == null) {
                break missingId;
            }

            id = R.id.debugPermissionsResetButton;
            ImageButton permissionsResetButton = ViewBindings.findChildViewById(rootView, id);
            if (permissionsResetButton == null) {
                break missingId;
            }

            id = R.id.debugPermissionsSendButton;
            ImageButton permissionsSendButton = ViewBindings.findChildViewById(rootView, id);
            if (permissionsSendButton == null) {
                break missingId;
            }

            id = R.id.permissionScreenBottomBar;
            Guideline bottomBarGuideline = ViewBindings.findChildViewById(rootView, id);
            if (bottomBarGuideline == null) {
                break missingId;
            }

            return new DebugPermissionSetupBinding((ConstraintLayout) rootView, permissionSearch,
                    permissionsList, permissionsResetButton, permissionsSendButton,
                    bottomBarGuideline);
        }
        // Reached only through a break. id still holds the failed lookup, and getResourceName
        // turns it into the full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
