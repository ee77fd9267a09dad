package com.belrorix.android.apis.features

/**
 * Common base for repositories
 */
interface Repo {
    /** Initialize */
    suspend fun init()

    /** Shut down */
    suspend fun shutdown()
}
