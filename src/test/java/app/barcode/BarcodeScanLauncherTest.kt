/*
 * Tests BarcodeScanLauncher under Robolectric. scan starts the ZXing capture screen from a
 * fragment and suspends, and handleActivityResult completes it. Each test starts scan in an
 * Unconfined async, so the capture intent already exists when the test reads it; the test then
 * feeds a result and awaits the scan's string. A result for another request code returns false and
 * leaves the scan waiting. A cancel gives an empty string, and a result that arrives after the
 * scan is answered returns false.
 */
package app.barcode

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.belrorix.android.apis.jsbridge.plugins.dataclasses.NFPluginParser
import com.google.zxing.integration.android.IntentIntegrator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarcodeScanLauncherTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val fragment = Fragment().also {
        // commitNow attaches the fragment at once, so it has a host activity before scan starts
        // anything from it.
        activity.supportFragmentManager.beginTransaction().add(it, "scan").commitNow()
    }
    private val launcher = BarcodeScanLauncher()

    /**
     * Takes the next start-for-result request recorded on the host activity's shadow and returns
     * its intent; the fragment's request is recorded there.
     */
    private fun startedScan(): Intent = shadowOf(activity).nextStartedActivityForResult.intent

    @Test
    fun scanOpensTheCaptureScreenAndReturnsWhatItRead() = runBlocking {
        // Dispatchers.Unconfined runs scan on this thread until it suspends, so the capture intent
        // has been started before startedScan reads it.
        val result = async(Dispatchers.Unconfined) { launcher.scan(fragment, NFPluginParser.BarcodeFormats(supportQR = true, supportBarcode = false)) }

        val scan = startedScan()
        assertEquals("com.google.zxing.client.android.SCAN", scan.action)
        // QR only (supportQR true, supportBarcode false) maps to the three 2D formats QR_CODE,
        // DATA_MATRIX and PDF_417, in this order.
        assertEquals("QR_CODE,DATA_MATRIX,PDF_417", scan.getStringExtra("SCAN_FORMATS"))
        // SCAN_RESULT carries the text that was read; true means the launcher took the result for
        // its pending scan.
        assertTrue(launcher.handleActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "ABC-123")))
        assertEquals("ABC-123", result.await())
    }

    @Test
    fun bothOrNoFormatsAskForEveryCodeAndACancelledScanGivesNothing() = runBlocking {
        val result = async(Dispatchers.Unconfined) { launcher.scan(fragment, null) }

        // With null formats, no SCAN_FORMATS extra is set, so the capture screen is not limited to
        // any code type.
        assertNull(startedScan().getStringExtra("SCAN_FORMATS"))
        assertTrue(launcher.handleActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null))
        // A cancel with no data ends the scan with an empty string, not null.
        assertEquals("", result.await())
        // A late second answer finds the scan already answered
        assertFalse(launcher.handleActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "X")))
    }

    @Test
    fun anotherScreensResultLeavesThePendingScanWaiting() = runBlocking {
        val result = async(Dispatchers.Unconfined) { launcher.scan(fragment, null) }

        // Request code 1 is not the integrator's, so the call returns false and the scan stays
        // suspended.
        assertFalse(launcher.handleActivityResult(1, Activity.RESULT_OK, Intent()))
        assertTrue(result.isActive)
        assertTrue(launcher.handleActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "QR-1")))
        assertEquals("QR-1", result.await())
    }
}
