package com.belrorix.android.camera.fragments

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import java.io.File

/**
 * The camera screen that the dynamic forms and the responder's CameraDriver embed: it takes one
 * photo through the device's camera app, saves it in the cache folder and hands its file uri back
 * on the activity's fragment manager under "cameraResults" / "cameraResultUri" (Uri.EMPTY when no
 * photo was taken, as the responder's back does). Embedded ("isFragment"), it then pops itself.
 */
class CameraFragment : Fragment() {
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        val uri = bitmap?.let { save(it) } ?: Uri.EMPTY
        requireActivity().supportFragmentManager.setFragmentResult("cameraResults", bundleOf("cameraResultUri" to uri))
        if (arguments?.getBoolean("isFragment") == true) parentFragmentManager.popBackStack() else requireActivity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) takePicture.launch(null)
    }

    private fun save(bitmap: Bitmap): Uri {
        val file = File(requireContext().cacheDir, "camera_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }
}
