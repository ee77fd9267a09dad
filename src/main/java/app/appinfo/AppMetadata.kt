/*
 * Reads the app's manifest meta-data bundle once at construction and answers key lookups from it.
 */
package app.appinfo

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

class AppMetadata(context: Context?) {

    /**
     * A null context gives an empty Bundle, while a package without meta-data gives null, so every
     * lookup then returns null.
     */
    private val metaData: Bundle? =
        if (context != null)
            context.packageManager
                .getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
                .metaData
        else
            Bundle()

    fun getMetaValue(key: String): Any? =
        metaData?.get(key)

    /**
     * Missing or non-Boolean values, such as the string "true", yield false.
     */
    fun getMetaBoolean(key: String): Boolean =
        getMetaValue(key) as? Boolean
            ?: false

}
