/*
 * Keeps boolean flags keyed by integer id in two separate preference stores, one for
 * configurations and one for permissions. Reads default to false, and shutdown clears both stores.
 */
package com.belrorix.android.apis.features.config

import android.content.Context
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.model.storage.SPrefs
import org.koin.core.component.KoinComponent

/**
 * Config Repo
 *
 * Store and retrieve user configurations and preferences
 */
class DataStoreRepo(val context: Context) : Repo, KoinComponent {

    /**
     * Stored Configurations
     */
    private val configPrefs = SPrefs(context, "DataStoreRepoConfigs")

    /**
     * The id is stored under its decimal string, so config 7 uses key "7"; any id not stored reads
     * as false.
     */
    fun getConfig(config: Int) = configPrefs.getBoolean(config.toString(), false)

    fun setConfig(config: Int, flagCheck: Boolean) {
        configPrefs[config.toString()] = flagCheck
    }

    /**
     * Stored Permissions
     */
    private val permissionsPrefs = SPrefs(context, "DataStoreRepoPermissions")

    /**
     * Permissions sit in their own store, so permission 7 and config 7 never overwrite each other.
     */
    fun getPermission(permission: Int) = permissionsPrefs.getBoolean(permission.toString(), false)

    fun setPermission(permission: Int, flagCheck: Boolean) {
        permissionsPrefs[permission.toString()] = flagCheck
    }

    /**
     * Needs no setup, because both stores are created with the object.
     */
    override suspend fun init() {
    }

    override suspend fun shutdown() {
        // Clear all configurations and permissions preferences
        configPrefs.clear()
        // After shutdown every getter reads false until flags are set again.
        permissionsPrefs.clear()
    }
}
