/*
 * Binds a policy section under a FrameLayout root: a header view switcher, a RecyclerView holding
 * the content, a progress bar and a title. There is only bind, so the layout is inflated elsewhere
 * and its root passed in. bind checks four ids in order, throws at the first one missing, and
 * otherwise builds an immutable binding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

public final class PolicySectionBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ViewSwitcher headerSwitcher;

    /**
     * Filled from the id policyContentContainer. The field name and the id name differ.
     */
    @NonNull
    public final RecyclerView contentList;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView sectionTitle;

    private PolicySectionBinding(@NonNull FrameLayout rootView,
            @NonNull ViewSwitcher headerSwitcher, @NonNull RecyclerView contentList,
            @NonNull ProgressBar progressBar, @NonNull TextView sectionTitle) {
        this.rootView = rootView;
        this.headerSwitcher = headerSwitcher;
        this.contentList = contentList;
        this.progressBar = progressBar;
        this.sectionTitle = sectionTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Throws directly after each failed lookup rather than breaking out of a labeled block, so the
     * message always names the id just searched. For example, if progressBar is absent, the header
     * switcher and content list are found, the third lookup throws, and sectionTitleTextView is
     * never searched.
     */
    @NonNull
    public static PolicySectionBinding bind(@NonNull View rootView) {
        // Reused for every lookup, so each throw reads the id that was last assigned.
        int id;

        id = R.id.headerViewSwitcher;
        ViewSwitcher headerSwitcher = ViewBindings.findChildViewById(rootView, id);
        if (headerSwitcher == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }

        id = R.id.policyContentContainer;
        RecyclerView contentList = ViewBindings.findChildViewById(rootView, id);
        if (contentList == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }

        id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }

        id = R.id.sectionTitleTextView;
        TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
        if (sectionTitle == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        // Reached only when all four lookups succeed. The FrameLayout cast here throws
        // ClassCastException for a root of any other type, but only after every child has been
        // found.
        return new PolicySectionBinding((FrameLayout) rootView, headerSwitcher, contentList,
                progressBar, sectionTitle);
    }
}
