package appinit

import android.content.Context
import app.appinfo.AppInfo

/**
 * What the app reads from the start of its process and must load first.
 */
object AppInitializer {
    fun init(context: Context) {
        // AppInfo's version name and code stay empty until its package info is read.
        AppInfo.refreshPackageInfo(context)
    }
}
