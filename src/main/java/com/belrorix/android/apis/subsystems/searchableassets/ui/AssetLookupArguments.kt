/*
 * Reads a Serializable stored under one shared key and casts it to the requested model type. It
 * looks in the fragment arguments first and falls back to the saved state. Every getter uses the
 * same key, so a bundle holds one item, and the caller must ask for the type that was stored. A
 * null result passes through the cast, but a stored object of a different type throws
 * ClassCastException.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui

import android.os.Bundle
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupListItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupUserItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupUserPolicyItem

interface AssetLookupArguments {
    companion object {
        /**
         * AssetLookupTabHandler writes each tab's lookup item under this key.
         */
        const val LOOKUP_KEY = "AssetLookupItem"
    }

    fun getAssetLookupItem(arguments: Bundle?, savedState: Bundle?) : AssetLookupItem? {
        // For example, with null arguments and a saved state that holds an item under the key, the
        // saved item is returned. If both bundles miss, the result is null.
        return (arguments?.getSerializable(LOOKUP_KEY) ?:savedState?.getSerializable(LOOKUP_KEY)) as AssetLookupItem?
    }

    fun getAssetUserItem(arguments: Bundle?, savedState: Bundle?) : AssetLookupUserItem? {
        return (arguments?.getSerializable(LOOKUP_KEY) ?:savedState?.getSerializable(LOOKUP_KEY)) as AssetLookupUserItem?
    }

    fun getAssetUserPolicyItem(arguments: Bundle?, savedState: Bundle?) : AssetLookupUserPolicyItem? {
        return (arguments?.getSerializable(LOOKUP_KEY) ?:savedState?.getSerializable(LOOKUP_KEY)) as AssetLookupUserPolicyItem?
    }

    fun getAssetDetailsItem(arguments: Bundle?, savedState: Bundle?) : AssetLookupDetailsItem? {
        return (arguments?.getSerializable(LOOKUP_KEY) ?:savedState?.getSerializable(LOOKUP_KEY)) as AssetLookupDetailsItem?
    }

    fun getAssetListItem(arguments: Bundle?, savedState: Bundle?) : AssetLookupListItem? {
        return (arguments?.getSerializable(LOOKUP_KEY) ?:savedState?.getSerializable(LOOKUP_KEY)) as AssetLookupListItem?
    }

    /**
     * Returns null when there is no arguments bundle, and nothing is stored in that case.
     */
    fun setAssetLookupItem(arguments: Bundle?, item: AssetLookupItem): Unit? {
        return arguments?.putSerializable(LOOKUP_KEY, item)
    }

}
