/*
 * Stores the current version code under PREV_VERSION and a fixed value under CredentialGeneration,
 * ignoring any exception.
 */
package app.appinfo

import android.content.Context
import com.belrorix.android.apis.model.storage.Prefs

object VersionPrefsWriter {

    fun saveVersion(context: Context) {

        // If the first write throws, the second is skipped; the stored code reflects whatever
        // AppInfo last loaded.
        try {

            Prefs.write(
                context,
                "PREV_VERSION",
                AppInfo.getVersionCode()
            )

            Prefs.write(
                context,
                "CredentialGeneration",
                3
            )

        } catch (e: Exception) {

        }

    }

}
