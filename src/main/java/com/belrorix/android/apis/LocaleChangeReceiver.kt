/*
 * Tells Sydalio to reload its locale settings when the system locale changes.
 */
package com.belrorix.android.apis

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.sydalio.android.Sydalio

class LocaleChangeReceiver: BroadcastReceiver() {
    companion object {}

    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast action is ignored.
        if (Intent.ACTION_LOCALE_CHANGED == intent.action) {
            Sydalio.updateLocaleSettings()
        }
    }
}
