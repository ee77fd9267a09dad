/*
 * Resolves user-facing strings by trying Sydalio translations first, with an organization-suffixed
 * key tried before the plain key. It then tries ViewHooks and finally a cache of preloaded
 * strings. A weakly held context supplies resources when callers pass none. initialize must run
 * first, or context-free lookups return "---" and the cache stays empty.
 */
package app.localization

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.util.SparseArray
import com.sydalio.android.Sydalio
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import java.lang.ref.WeakReference

object LocalizedStrings {
    /**
     * Held weakly so this singleton does not keep the context alive. Once that context is
     * collected, lookups without a context lose their resources.
     */
    private var contextRef = WeakReference<Context?>(null)

    @SuppressLint("UseSparseArrays")
    private var cache = SparseArray<String>()

    /**
     * Replaces the whole cache object rather than merging it. The caller's SparseArray is kept,
     * not copied.
     */
    fun initialize(context: Context, cache: SparseArray<String>) {
        this.cache = cache
        contextRef = WeakReference(context)
    }

    // Tries the organization-specific key first, then the plain key; falls back to the local cache on failure.
    @SuppressLint("ALInternalPluginDetector")
    fun resolveString(resources: Resources?, id: Int, vararg objects: Any?): String? {
        var ret: String? = null
        try {
            if (resources != null) {
                val name = resources.getResourceEntryName(id)
                ret = Sydalio.translate(
                    name + "_" + ConfigurationStore.getInstance().orgId,
                    *objects
                )
                if (ret == null) {
                    ret = Sydalio.translate(name, *objects)
                }
                if (ret != null) return ret
            }
            // Reached when resources are null or neither translation exists. A null from this call
            // is returned as is, not replaced with "---".
            ret = ViewHooks.getFormattedText(null, id, *objects)
        } catch (ignored: Exception) {
            // Only reached when a step above throws. The cache holds raw strings, so arguments are
            // applied here.
            ret = cache[id]
            if (ret != null) {
                if (objects.size > 0) {
                    try {
                        // If formatting fails, the unformatted cached string is returned.
                        ret = ret.format(*objects)
                    } catch (ignored2: Exception) {}
                }
            } else {
                if (resources != null) {
                    val tmp = ViewHooks.getFormattedText(resources, id, *objects)
                    if (tmp != null) return tmp
                }
                // Placeholder returned when no source yields text.
                ret = "---"
            }
        }
        return ret
    }

    fun getString(context: Context?, id: Int, vararg objects: Any?): String? {
        var resources = context?.resources
        if (resources == null) {
            // Falls back to the context stored by initialize when the caller passes none.
            resources = contextRef.get()?.resources
        }
        return resolveString(resources, id, *objects)
    }

    /**
     * Uses str as the translation key, so an untranslated key comes back unchanged. For example,
     * "title" with no translation returns "title".
     */
    fun getStringWithArg(str: String, arg: String): String {
        var getString: String?

        try {
            getString = Sydalio.translate(str + "_" + ConfigurationStore.getInstance().orgId, arg)
            if (getString == null) {
                getString = Sydalio.translate(str, arg) ?: str
            }

        } catch (ignored: Exception) {
            getString = str
        }

        return getString ?: str
    }

    fun getStringFromContextRef(id: Int, vararg arguments: Any?): String? {
        // Returns the placeholder before any lookup when the stored context is gone.
        val context = contextRef.get() ?: return "---"
        return getString(context, id, *arguments)
    }
}
