/*
 * Sets how much a permission matters. NOT_REQUIRED permissions are skipped by PermissionValue's
 * grant queries.
 */
package com.belrorix.android.apis.features.permissions.model

@Suppress("unused")
enum class PermissionStatus {
    MANDATORY,
    RECOMMENDED,
    NOT_REQUIRED
}
