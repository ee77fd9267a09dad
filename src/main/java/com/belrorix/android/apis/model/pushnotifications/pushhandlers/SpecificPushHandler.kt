/*
 * Base class for the per-type push handlers. Each subclass implements handlePush and may call
 * callPushRegistrar to pass the payload, together with the handler's context, to the registrar.
 */
package com.belrorix.android.apis.model.pushnotifications.pushhandlers

import android.content.Context
import com.belrorix.android.apis.model.pushnotifications.PNGenPayload
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsRegistrar
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry

abstract class SpecificPushHandler(val context: Context) {
    /**
     * Obtained when the handler is constructed, by registering under a fixed key with
     * CallbackRegistry and casting the result to PushNotificationsRegistrar.
     */
    private val pushNotificationsRegistrar = CallbackRegistry.instance
        .register(
            "PushNotificationRegistrar",
            PushNotificationsRegistrar::class.java
        ) as PushNotificationsRegistrar

    protected fun callPushRegistrar(data: PNGenPayload) {
        pushNotificationsRegistrar.call(context, data)
    }

    abstract fun handlePush(data: PNGenPayload)
}
