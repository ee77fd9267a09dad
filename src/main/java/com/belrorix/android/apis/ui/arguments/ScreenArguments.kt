/*
 * Screen argument types that serialize themselves into a Bundle under one key and are read back
 * with loadArgs.
 */
package com.belrorix.android.apis.ui.arguments

import android.os.Bundle
import java.io.Serializable

sealed class ScreenArguments : Serializable {
    companion object {
        /**
         * Returns null when args is null or nothing is stored under key; the caller casts to the
         * expected subclass.
         */
        fun loadArgs(args: Bundle?, key: String = "ScreenArguments"): Serializable? {
            return args?.getSerializable(key)
        }
    }

    fun saveArgsInto(bundle: Bundle, key: String = "ScreenArguments"): Bundle {
        // Store the data in the bundle.
        bundle.putSerializable(key, this)
        return bundle
    }

    data class AssetSearch(val searchString: String) : ScreenArguments()

    data class ResponderIncident(val incidentId: Long, val channelType: String) : ScreenArguments()

    data class QrCodeSearch(val searchString: String) : ScreenArguments()
}
