package com.belrorix.android.apis.ui.screens.camera_subapp

import android.app.Application
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.belrorix.android.apis.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSensor

/**
 * Screens that need a photo (messages, asset forms, dynamic forms) push CameraFragment with an
 * output file and a quit listener; the capture button saves the picture there, the camera pops
 * itself off the back stack and the listener gets the file.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraFragmentTest {

    private fun startCamera(onQuit: (File?, Int) -> Unit, out: File? = null): Pair<FragmentActivity, CameraFragment> {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        shadowOf(sensors).addSensor(accelerometer)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val camera = CameraFragment().withOutputFile(out).withOnQuitListener(onQuit)
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, camera, "cameraFragment")
            .addToBackStack("cameraFragment")
            .commit()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to camera
    }

    private val sensors get() = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

    /** The camera the fragment's driver opened. */
    private fun openedCamera(fragment: CameraFragment): Camera {
        val driver = CameraFragment::class.java.getDeclaredField("cameraDriver").apply { isAccessible = true }.get(fragment)
        return PreviewCameraDriver::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(driver) as Camera
    }

    @Test
    fun captureSavesIntoTheRequestedFileAndClosesTheCamera() {
        val results = mutableListOf<File?>()
        val out = File(RuntimeEnvironment.getApplication().cacheDir, "shot.jpg").also { it.delete() }
        val (activity, camera) = startCamera({ file, _ -> results += file }, out)

        // The phone is held upright (gravity along y), so the shot needs no rotation.
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 9.8f, 0f)).build()
        )
        camera.requireView().findViewById<View>(R.id.miniCameraCapture).performClick()
        // The shadow camera supports auto focus: the picture is taken once focusing ends.
        val device = openedCamera(camera)
        assertTrue(shadowOf(device).hasRequestedAutoFocus())
        shadowOf(device).invokeAutoFocusCallback(true, device)
        shadowOf(Looper.getMainLooper()).idle()

        // Popping the camera stops it too; the caller still hears only the picture.
        assertEquals(listOf(out), results)
        assertTrue(out.exists())
        assertNull(activity.supportFragmentManager.findFragmentByTag("cameraFragment"))
    }

    @Test
    fun leavingWithoutAPictureReportsNoFile() {
        val results = mutableListOf<Pair<File?, Int>>()
        val (activity, _) = startCamera({ file, code -> results += file to code })

        activity.supportFragmentManager.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<Pair<File?, Int>>(null to -1), results)
    }

    @Test
    fun theFlashButtonWorksAgainWhenTheCameraComesBackFromTheBackStack() {
        val (activity, camera) = startCamera({ _, _ -> })

        // Another screen covers the camera, then goes back: the camera's view is made anew.
        activity.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, Fragment())
            .addToBackStack(null)
            .commit()
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()

        camera.requireView().findViewById<View>(R.id.miniCameraFlashButton).performClick()
        assertEquals("on", openedCamera(camera).parameters.flashMode)
    }
}
