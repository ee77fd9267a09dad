package localization

import android.content.Context
import android.util.SparseArray

/** The localized text of the app's string resources, as last loaded, by resource id. */
object StringCache {
    @Volatile
    var strings = SparseArray<String>()
        private set

    @JvmStatic
    fun store(context: Context, localized: SparseArray<String>) {
        strings = localized.clone()
    }
}
