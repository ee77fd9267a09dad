/*
 * Gets the JsPluginRegister through CallbackRegistry under "JSPlugin" and registers one callback
 * that records every request it hears. It then calls by a matching name, by an unregistered name,
 * and by the first name again after unregistering. Only the first call may be heard, and call()
 * reports how many callbacks it reached.
 */
package com.belrorix.android.apis.jsbridge

import android.app.Application
import com.belrorix.android.apis.jsbridge.plugins.JsCallback
import com.belrorix.android.apis.jsbridge.plugins.JsPluginRegister
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The bridge's requests reach the screen's callbacks by name, with their arguments. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JsPluginRegisterTest {

    @Test
    fun aBridgeRequestReachesTheCallbackRegisteredUnderItsName() {
        val register = CallbackRegistry.instance.register("JSPlugin", JsPluginRegister::class.java) as JsPluginRegister
        val heard = mutableListOf<Pair<String, List<Any?>>>()
        val callback = object : JsCallback {
            override fun jsCallback(requestName: String, vararg requestData: Any?) {
                heard += requestName to requestData.toList()
            }
        }
        register.register("setIncidentUserStatus", callback)

        // Returns the number of callbacks reached, here 1.
        val reached = register.call("setIncidentUserStatus", 42L, 110)
        // Nothing is registered under this name, so the callback must not hear it.
        register.call("switchToScreen", "dashboard")
        register.unregister("setIncidentUserStatus", callback)
        // After unregister this call must not be heard, which leaves exactly one entry in heard.
        register.call("setIncidentUserStatus", 1L, 1)

        assertEquals(1, reached)
        // The vararg is compared as a list with its boxed types kept: Long 42 and Int 110.
        assertEquals(listOf("setIncidentUserStatus" to listOf<Any?>(42L, 110)), heard)
    }
}
