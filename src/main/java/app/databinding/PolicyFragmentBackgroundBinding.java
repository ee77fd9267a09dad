/*
 * Binds the policy_fragment_background_layout, a LinearLayout root holding one required child
 * whose id is policyFragmentBackgroundView. Both inflate overloads end in bind, which throws if
 * that child is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

/**
 * ViewBinding for policy_fragment_background_layout.
 */
public final class PolicyFragmentBackgroundBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as plain View, so any view class with this id satisfies bind and no cast can fail for
     * it.
     */
    @NonNull
    public final View backgroundView;

    private PolicyFragmentBackgroundBinding(@NonNull LinearLayout rootView,
            @NonNull View backgroundView) {
        this.rootView = rootView;
        this.backgroundView = backgroundView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PolicyFragmentBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the caller must place the returned root.
        return inflate(inflater, null, false);
    }

    /**
     * Passes false to the inflater so the layout root is returned and parent serves only for
     * layout params. The root is then added here when attachToParent is true, which needs a
     * non-null parent.
     */
    @NonNull
    public static PolicyFragmentBackgroundBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.policy_fragment_background_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Makes one lookup and throws right away when it fails, without a labeled block. The
     * LinearLayout cast runs only after the child is found.
     */
    @NonNull
    public static PolicyFragmentBackgroundBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.policyFragmentBackgroundView;
        View backgroundView = ViewBindings.findChildViewById(rootView, id);
        if (backgroundView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return new PolicyFragmentBackgroundBinding((LinearLayout) rootView, backgroundView);
    }
}
