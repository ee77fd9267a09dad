package com.belrorix.android.camera.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.belrorix.android.apis.R
import java.io.File
import ui.newImageFile
import com.belrorix.android.apis.ui.screens.camera_subapp.CameraFragment as CameraScreen

/**
 * The camera of the form and responder flows. Its host adds it (arguments "isFragment" = true,
 * tag and back stack name "cameraFragment"); it shows the app's camera screen inside itself and
 * hands the photo back on the activity's fragment manager under "cameraResults", as
 * "cameraResultUri" (null when no photo was taken), then takes itself off the back stack.
 */
class CameraFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.cameraFragmentContainerLayout }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) return
        val photo = newImageFile(requireContext())
        val screen = CameraScreen()
            .withOutputFile(photo)
            .withOnQuitListener { file, _ -> deliver(file) }
        childFragmentManager.beginTransaction()
            .add(R.id.cameraFragmentContainerLayout, screen, "cameraScreen")
            .addToBackStack("cameraScreen")
            .commit()
    }

    private fun deliver(file: File?) {
        val activity = activity ?: return
        val uri = file?.takeIf { it.exists() }?.let { Uri.fromFile(it) }
        activity.supportFragmentManager.setFragmentResult("cameraResults", bundleOf("cameraResultUri" to uri))
        if (isAdded) parentFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
