package com.belrorix.android.apis.subsystems.searchableassets.ui

import android.os.Bundle
import com.belrorix.android.apis.ui.screens.CustomArgsFragment

open class AssetLookupOneTabFragment : CustomArgsFragment(), AssetLookupArguments {

    /**
     * Keeps the fragment arguments in the saved state so they can be restored later.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under "Arguments" next to the base state; a null arguments bundle is stored as
        // null.
        outState.putBundle("Arguments", arguments)
    }
}
