package app.barcode

import android.content.Intent
import androidx.fragment.app.Fragment
import com.belrorix.android.apis.jsbridge.plugins.dataclasses.NFPluginParser
import kotlinx.coroutines.CompletableDeferred
import com.google.zxing.integration.android.IntentIntegrator

class BarcodeScanLauncher {
    private var resultDeferred = CompletableDeferred<String>()

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val barcodeResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data) ?: return false
        val scanResult = barcodeResult.contents.orEmpty()
        // complete() returns true only for the first result; later results report false. A scan
        // without contents completes with an empty string; other request codes are not handled.
        return resultDeferred.complete(scanResult)
    }

    suspend fun scan(fragment: Fragment, barcodeFormats: NFPluginParser.BarcodeFormats?): String {
        val formats = barcodeFormats ?: NFPluginParser.BarcodeFormats()
        val codeTypes = when {
            // Both flags set, or neither, falls through to all code types.
            formats.supportBarcode && !formats.supportQR -> IntentIntegrator.ONE_D_CODE_TYPES
            !formats.supportBarcode && formats.supportQR -> listOf("QR_CODE", "DATA_MATRIX", "PDF_417")
            else -> IntentIntegrator.ALL_CODE_TYPES
        }
        return scanWithTypes(fragment, codeTypes)
    }

    suspend fun scanWithTypes(fragment: Fragment, codeTypes: Collection<String>? = IntentIntegrator.ALL_CODE_TYPES): String {
        // Reuse a pending scan's deferred, otherwise start a fresh one
        resultDeferred = if (resultDeferred.isActive) resultDeferred else CompletableDeferred()
        // The capture screen focuses automatically; ALL_CODE_TYPES (null) asks for every format.
        IntentIntegrator.forSupportFragment(fragment).apply {
            setDesiredBarcodeFormats(codeTypes)
            setBeepEnabled(true)
            initiateScan()
        }
        return resultDeferred.await()
    }
}
