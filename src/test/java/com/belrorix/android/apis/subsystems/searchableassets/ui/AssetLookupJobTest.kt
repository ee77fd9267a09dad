/*
 * Drives the searchable-assets screens end to end in Robolectric against the backend that
 * signInToBackend prepares for the application. Each test builds a bare AppCompatActivity and adds
 * AssetLookupSearchFragment, or the QR scanner fragment, into android.R.id.content with commitNow.
 * It then clicks views by id and polls with waitFor until the asynchronous answer shows up in the
 * view tree. The scanner test hands the scanner's navigation Bundle to the search fragment by
 * hand, through a listener that only records it. The two camera tests share
 * openTheNewAssetFormsCamera, which registers a back camera and an accelerometer before the
 * activity is built.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.policies.ui.PolicyQrScannerFragment
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupTypeData
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.FragmentEventListener
import com.belrorix.android.apis.ui.screens.camera_subapp.CameraFragment
import com.belrorix.android.apis.ui.screens.camera_subapp.PreviewCameraDriver
import com.journeyapps.barcodescanner.CaptureActivity
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSensor
import testsupport.clearEventBuses
import testsupport.clearSingleton
import testsupport.signInToBackend
import testsupport.waitFor
import java.io.File
import java.lang.ref.WeakReference

/**
 * With the main looper paused, posted work does not run right after a click, so every result of a
 * click or a server call is checked by polling with waitFor, not by asserting at once.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AssetLookupJobTest {

    /**
     * Koin's global context, WorkManager's static default instance and the event buses outlive a
     * single test in the same JVM. They are reset after each test so that no test depends on the
     * order in which tests run. The WorkManager instance is cleared by reflection on its static
     * field.
     */
    @After
    fun tearDown() {
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
        clearEventBuses()
    }

    @Test
    fun aScannedCodeIsSearchedAtOnceAndTheAssetFoundOpensInItsTabs() {
        // Runs before any activity exists, so the screens find a signed-in user and a server to
        // call from their first lifecycle step.
        signInToBackend(RuntimeEnvironment.getApplication())
        // The system creates the manifest's providers when the app starts; Robolectric leaves that to a test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The main screen's listener, which the fragment holds weakly.
        val navigations = ArrayList<Bundle>()
        // Records each navigation the scanner raises. The arguments are forced non-null, so an
        // event without a Bundle fails the test with a NullPointerException.
        val mainScreen = object : FragmentEventListener {
            override fun onFragmentEvent(fragment: Fragment, type: String, arguments: Bundle?) { navigations += arguments!! }
        }
        // The listener is passed as a WeakReference, so the local mainScreen is what keeps it
        // reachable while the test runs.
        val scanner = PolicyQrScannerFragment().setCustomArgs("SCAN_CODE_SCREEN", WeakReference(mainScreen))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, scanner).commitNow()

        // The scanner screen opens the camera's scanner, which reads the seed hydrant's code.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The peek in the wait above leaves the intent queued. This call takes it off so that its
        // result can be delivered.
        val scan = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CaptureActivity::class.java.name, scan.component!!.className)
        // Returns RESULT_OK with the code in the SCAN_RESULT extra, as the capture activity would
        // after a scan. The scanner fragment is expected to answer by raising one navigation
        // event.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "HYD-0042"))
        waitFor { navigations.isNotEmpty() }

        // The main screen opens the asset search with the navigation's arguments: it searches the code at once.
        val search = AssetLookupSearchFragment().apply { arguments = navigations.single().getBundle(CustomArgsFragment.ARGUMENTS_KEY) }
        // The nested Bundle under CustomArgsFragment.ARGUMENTS_KEY is what the scanner passed on.
        // single() fails if the scanner navigated more than once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, search).commitNow()
        val list = search.requireView().findViewById<ListView>(R.id.assetLookupSearchList)
        // The adapter stays null until the search answers, which the safe call allows for. Exactly
        // one hit is expected for the scanned code.
        waitFor { list.adapter?.count == 1 }
        // The list's items are the assets' display names as strings.
        assertEquals("Pier hydrant", list.adapter.getItem(0))

        // The asset's screen: its name, and the details tab with what the server holds of it.
        list.performItemClick(null, 0, 0)
        // Waits for text from the details tab anywhere in the window, since the details arrive
        // from the server after the screen opens.
        waitFor { texts(activity.window.decorView).contains("Checked in March") }
        assertEquals("Pier hydrant", activity.findViewById<TextView>(R.id.assetLookupContentTextName).text.toString())

        // The log tab lists what was done with it.
        activity.findViewById<View>(R.id.assetLookupTabLog).performClick()
        // The log list exists only once its tab has been shown, hence the safe calls. A single log
        // entry is expected.
        waitFor { activity.findViewById<RecyclerView>(R.id.assetLookupLogList)?.adapter?.itemCount == 1 }
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.assetLookupLogList).adapter!!.itemCount)
    }

    @Test
    fun theSearchsAddButtonOpensTheNewAssetFormWithTheServersAssetTypes() {
        signInToBackend(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, AssetLookupSearchFragment()).commitNow()

        // Opens the new-asset form over the search.
        activity.findViewById<View>(R.id.assetLookupSearchAddButton).performClick()
        // Looked up afresh on each call, because the spinner is only in the view tree once the
        // form has been shown.
        val types = { activity.findViewById<Spinner>(R.id.assetLookupAddSpinnerData)?.adapter }
        // Two asset types are expected from the server.
        waitFor { types()?.count == 2 }
        // Each spinner item is an AssetLookupTypeData. The names are compared in the order the
        // adapter holds them.
        assertEquals(listOf("Hydrant", "Contact"), (0 until (types()?.count ?: 0)).map { (types()!!.getItem(it) as AssetLookupTypeData).assetTypeName })
        // The name caption shows that the form itself is on screen, not only its spinner.
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.assetLookupFormCaptionName)))
    }

    @Test
    fun nearMeListsTheAssetsThatHaveAPlace() {
        signInToBackend(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val search = AssetLookupSearchFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, search).commitNow()

        // The server answers every asset with a place; the list keeps those with non-zero coordinates,
        // the pier's western longitude too.
        activity.findViewById<View>(R.id.assetLookupByLocationContainer).performClick()
        val list = search.requireView().findViewById<ListView>(R.id.assetLookupSearchList)
        // A non-null adapter marks the end of the location search. Its items are compared in
        // order, and the count comes from the adapter itself.
        waitFor { list.adapter != null }
        assertEquals(listOf("Pier hydrant", "Square hydrant"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
    }

    @Test
    fun thePhotoFieldOpensTheCameraOverTheNewAssetForm() {
        signInToBackend(RuntimeEnvironment.getApplication())
        val activity = openTheNewAssetFormsCamera()
        // Fragment.isVisible is true only if the fragment is added, not hidden, and its view is
        // attached to the window and visible.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("CameraFragmentTag")!!.isVisible)
    }

    @Test
    fun aPhotoTakenForTheNewAssetIsSavedInTheAppsPictures() {
        val app = RuntimeEnvironment.getApplication()
        signInToBackend(app)
        val activity = openTheNewAssetFormsCamera()
        val camera = activity.supportFragmentManager.findFragmentByTag("CameraFragmentTag") as CameraFragment
        // The phone is held upright (gravity along y), so the shot needs no rotation.
        val sensors = app.getSystemService(SensorManager::class.java)
        // The event reaches only listeners registered on this SensorManager. The accelerometer
        // must have been added in openTheNewAssetFormsCamera, or getDefaultSensor would return
        // null.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), floatArrayOf(0f, 9.8f, 0f)).build())
        activity.findViewById<View>(R.id.miniCameraCapture).performClick()
        // The camera focuses, then takes the picture.
        val driver = CameraFragment::class.java.getDeclaredField("cameraDriver").apply { isAccessible = true }.get(camera)
        val device = PreviewCameraDriver::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(driver) as Camera
        // Reports a successful focus to the callback the driver registered.
        shadowOf(device).invokeAutoFocusCallback(true, device)
        // Runs the main-looper work that the capture posted, so the photo is written before the
        // folder is listed.
        shadowOf(Looper.getMainLooper()).idle()
        // listFiles returns null when the folder was never made. orEmpty turns that into a count
        // of 0 and a failed assertion rather than an exception.
        val photos = File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "Assets").listFiles().orEmpty()
        // Counts regular files only, so a subfolder cannot satisfy the check.
        assertEquals(1, photos.count { it.isFile })
    }

    /** The search's add button opens the new-asset form, and a tap on its photo field opens the camera. */
    private fun openTheNewAssetFormsCamera(): AppCompatActivity {
        // The phone's back camera and its accelerometer.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // The accelerometer is added to the shadow SensorManager before the activity is built.
        // Without it, the later sensor event in the photo test would have no sensor to come from.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, AssetLookupSearchFragment()).commitNow()
        activity.findViewById<View>(R.id.assetLookupSearchAddButton).performClick()
        // The form appears asynchronously after the click. Its image view is waited for before its
        // parent, the tappable photo field, is clicked.
        waitFor { activity.findViewById<View>(R.id.assetLookupAddAssetImage) != null }
        (activity.findViewById<View>(R.id.assetLookupAddAssetImage).parent as View).performClick()
        // The capture button marks the camera screen as shown. The activity is returned with that
        // screen in place for the caller's checks.
        waitFor { activity.findViewById<View>(R.id.miniCameraCapture) != null }
        return activity
    }

    /**
     * Collects the text of every TextView depth-first, in child order, and ignores other views.
     * Buttons and EditTexts are TextViews too, so their labels and contents are included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
