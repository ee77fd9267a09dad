/*
 * Dispatches each event to registered JsCallback items, passing a null event name on as an empty
 * string.
 */
package com.belrorix.android.apis.jsbridge.plugins

import com.belrorix.android.apis.utils.callbacks.EventCallbacks

class JsPluginRegister : EventCallbacks<JsCallback>() {
    override fun callItem(item: JsCallback, eventName: String?, vararg parameters: Any?) {
        item.jsCallback(eventName.orEmpty(), *parameters)
    }
}
