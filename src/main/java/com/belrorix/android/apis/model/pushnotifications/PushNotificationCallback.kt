/*
 * Receives pushes either as an Int code with PNData or as PNGenPayload.
 */
package com.belrorix.android.apis.model.pushnotifications

import android.content.Context

interface PushNotificationCallback {
    fun onPush(context: Context, mmisCode: Int, pnData: PNData)

    fun onPush(context: Context, pnGenPayload: PNGenPayload)
}
