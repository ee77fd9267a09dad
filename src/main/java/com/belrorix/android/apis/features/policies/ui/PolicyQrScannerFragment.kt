/*
 * Opens a barcode scanner once, when the fragment first resumes, sends a non-blank scanned value
 * to the asset lookup screen as a QR code search, and then closes itself. Activity results are
 * forwarded to the BarcodeScanLauncher, whose scan call inside launchUI yields the scanned text.
 */
package com.belrorix.android.apis.features.policies.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.barcode.BarcodeScanLauncher
import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.arguments.ScreenArguments
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.belrorix.android.apis.utils.coroutines.launchUI

class PolicyQrScannerFragment: CustomArgsFragment() {
    val scanner by lazy { BarcodeScanLauncher() }
    /**
     * Cleared before the first scan so a later ON_RESUME, such as the one after the scanner
     * activity returns, does not start a second scan.
     */
    private var shouldScan = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        scanner.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.barcode_scanner_layout, container, false)

        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun scan() {
                if (shouldScan) {
                    shouldScan = false
                    launchUI {
                        scanner.scan(this@PolicyQrScannerFragment, null).takeIf { it.isNotBlank() }?.let {
                            navigateToScreen(ScreenNames.EXPLICIT_ASSET_LOOKUP_SEARCH, ScreenArguments.QrCodeSearch(it))
                        }
                        // Runs whether or not a value was read, so a blank result just closes the
                        // fragment.
                        finishFragment()
                    }
                }
            }
        })

        return view
    }
}
