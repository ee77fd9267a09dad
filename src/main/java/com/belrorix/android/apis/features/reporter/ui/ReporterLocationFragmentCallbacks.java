package com.belrorix.android.apis.features.reporter.ui;

import androidx.fragment.app.FragmentManager;

/**
 * Back stack listener that notifies {@link ReporterLocationFragment} of back stack changes.
 */
public final class ReporterLocationFragmentCallbacks implements FragmentManager.OnBackStackChangedListener {
    /**
     * Called on every push or pop. It forwards to a static hook, so no fragment instance is held.
     */
    @Override
    public final void onBackStackChanged() {
        ReporterLocationFragment.onLocationErrorNoOp();
    }
}
