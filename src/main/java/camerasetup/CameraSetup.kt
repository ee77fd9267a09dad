package camerasetup

import android.content.Context
import java.io.File

/**
 * Readies the camera before CameraX starts: the folder its captures are written to.
 */
object CameraSetup {
    fun prepare(context: Context): File =
        File(context.filesDir, "camera").apply { mkdirs() }
}
