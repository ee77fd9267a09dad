/*
 * Keeps per-module debug flags in a JSON object, with one nested object of booleans per module
 * name. The object is persisted as a string in Prefs under the class's simple name. init loads it
 * using the application context. isVerbose then looks up a module; the first time a module is
 * seen, it adds that module with every flag set to false and writes the whole object back.
 */
package com.belrorix.android.apis.model.debug

import android.content.Context
import com.belrorix.android.apis.model.storage.Prefs
import java.lang.ref.WeakReference
import org.json.JSONObject

class DebugPrivileges private constructor() {
    enum class Attribute {
        VERBOSE
    }

    companion object {
        val instance: DebugPrivileges by lazy {
            DebugPrivileges()
        }

        @JvmStatic
        fun isVerbose(moduleName: String): Boolean {
            return instance.checkAttribute(moduleName, Attribute.VERBOSE)
        }
    }

    private var contextRef: WeakReference<Context?> = WeakReference(null)
    private var debugAttributes = JSONObject()

    private fun checkAttribute(moduleName: String, attribute: Attribute): Boolean {
        var moduleAttributes = debugAttributes.optJSONObject(moduleName) ?: JSONObject()

        // Only the VERBOSE key marks a module as already set up. A module missing it gets every
        // Attribute value set to false.
        if (!moduleAttributes.has("VERBOSE")) {
            Attribute.values().forEach { attributeType ->
                moduleAttributes.put(attributeType.name, false)
            }
            debugAttributes.put(moduleName, moduleAttributes)
            write()
        }

        return moduleAttributes.optBoolean(attribute.name, false)
    }

    private fun write() {
        // Before init, or once the context has been collected, changes stay in memory only.
        val context = contextRef.get() ?: return
        Prefs.write(context, DebugPrivileges::class.java.simpleName, debugAttributes.toString())
    }

    fun init(context: Context) {
        contextRef = WeakReference(context.applicationContext)
        @Suppress("SwallowedException")
        debugAttributes = try {
            val json = contextRef.get()?.let {
                Prefs.read(it, DebugPrivileges::class.java.simpleName, "")
            }
            // Missing or unparsable stored data falls back to an empty object, so every module
            // reads as not verbose.
            JSONObject(json ?: "{}")
        } catch (e: Exception) {
            JSONObject()
        }
    }


}
