/*
 * Fans out incoming push payloads to callbacks held in a WeakRegister, all of them under the
 * single MESSAGE_TYPE key. registerPN and unregisterPN add and remove callbacks under that key,
 * and call picks the callback overload by payload type.
 */
package com.belrorix.android.apis.model.pushnotifications

import android.content.Context
import com.belrorix.android.apis.utils.callbacks.WeakRegister

class PushNotificationsRegistrar : WeakRegister<PushNotificationCallback>() {
    companion object {
        const val MESSAGE_TYPE = "GenericPn"
        const val VL_MESSAGE_TYPE = "VL Message"
    }

    fun call(context: Context, pnPayload: PNPayload?) {
        // PNData payloads also pass their operationId; a null payload or any other type reaches no
        // callback.
        when (pnPayload) {
            is PNData -> {
                for (cb in getCallees(MESSAGE_TYPE)) {
                    cb.onPush(context, pnPayload.operationId, pnPayload)
                }
            }
            is PNGenPayload -> {
                for (cb in getCallees(MESSAGE_TYPE)) {
                    cb.onPush(context, pnPayload)
                }
            }
            else -> {}
        }

    }

    fun registerPN(callback: PushNotificationCallback): PushNotificationCallback {
        register(MESSAGE_TYPE, callback)
        return callback
    }

    fun unregisterPN(callback: PushNotificationCallback) {
        unregister(MESSAGE_TYPE, callback)
    }
}
