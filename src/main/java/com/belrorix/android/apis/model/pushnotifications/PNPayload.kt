/*
 * Sealed marker shared by the PTT and generic push payloads.
 */
package com.belrorix.android.apis.model.pushnotifications

sealed interface PNPayload
