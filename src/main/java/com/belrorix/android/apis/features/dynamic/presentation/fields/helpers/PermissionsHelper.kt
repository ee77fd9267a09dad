/*
 * Gates the form's camera-capture and gallery-pick actions on runtime permissions. Callers use
 * hasCameraPermissions or hasMediaPermissions: when access is already held they return true;
 * otherwise they start a request through the shared DynamicFormActivityResultLauncher and return
 * false. The request callback checks the grant again and then does one of three things: runs the
 * capture or pick on DynamicFieldCaptureImage, shows a dialog that asks again while the system
 * still allows a rationale, or sends the user to the app settings page. The set of media
 * permissions depends on the device API level, so it is rebuilt each time it is read.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields.helpers

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldCaptureImage
import strings.ResourceStrings

class PermissionsHelper(
    private val context: Context,
    private val resultLauncher: DynamicFormActivityResultLauncher,
    private val dynamicFieldCaptureImage: DynamicFieldCaptureImage
) {
    /**
     * Rebuilt on every read from the running API level. API 34 and above asks for images, video
     * and user-selected visual media. API 33 asks for images and video. Older versions ask only
     * for external storage read. For example, on API 33 the array has two entries and never
     * contains READ_EXTERNAL_STORAGE.
     */
    private val mediaPermissions: Array<String>
        get() {
            // Storage Permissions
            val readExternalStorage = Manifest.permission.READ_EXTERNAL_STORAGE
            val readMediaImages: String
            val readMediaVideo: String
            val readMediaVisualUserSelected: String

            val listOfMediaPermission = mutableListOf<String>()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) // For Android 14
            {
                readMediaImages = Manifest.permission.READ_MEDIA_IMAGES
                readMediaVideo = Manifest.permission.READ_MEDIA_VIDEO
                readMediaVisualUserSelected = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED

                listOfMediaPermission.add(readMediaImages)
                listOfMediaPermission.add(readMediaVideo)
                listOfMediaPermission.add(readMediaVisualUserSelected)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // For Android 13
            {
                readMediaImages = Manifest.permission.READ_MEDIA_IMAGES
                readMediaVideo = Manifest.permission.READ_MEDIA_VIDEO

                listOfMediaPermission.add(readMediaImages)
                listOfMediaPermission.add(readMediaVideo)
            } else {
                listOfMediaPermission.add(readExternalStorage)
            }

            return listOfMediaPermission.toTypedArray<String>()
        }


    /**
     * Callback for the multi-permission request. It ignores the Boolean values in the map and asks
     * the system for the current grant of each key, so the decision reflects the state when the
     * callback runs. The map's keys are still used to choose which permissions to test.
     */
    private fun onGalleryPermissionResult(permissions: Map<String, @JvmSuppressWildcards Boolean>, view: View) {
        val isAllPermissionGranted: Boolean = permissions.keys.all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        // Every requested key must be granted, or user-selected media access on API 34+; any
        // other partial grant falls through to the dialogs.
        if (isAllPermissionGranted || hasUserSelectedMediaAccess())
            dynamicFieldCaptureImage.executePickImage(view)
        else {
            // The rationale dialog is chosen only when every requested key reports that a
            // rationale applies. If any key returns false, for instance after a permanent denial,
            // the settings dialog below is used instead.
            val shouldShow = permissions.keys.all { permission ->
                ActivityCompat.shouldShowRequestPermissionRationale(resultLauncher.activity, permission)
            }

            if (shouldShow) {
                // The positive button asks again for a fresh mediaPermissions array rather than
                // the map's keys. It passes the original map into the re-run callback, so the next
                // check tests the same keys as this one.
                AlertDialog.Builder(context)
                    .setTitle(
                        ResourceStrings.getString(
                            context,
                            R.string.mediaPermissionProminentTitle
                        )
                    )
                    .setMessage(
                        ResourceStrings.getString(
                            context,
                            R.string.formGalleryPermissionProminentMessage
                        )
                    )
                    .setPositiveButton(
                        ResourceStrings.getString(
                            context,
                            R.string.fixIt
                        )
                    ) { _, _ ->
                        val launchPermissions = mediaPermissions

                        // Re-evaluates the originally requested permissions once the new request completes
                        resultLauncher.launch(
                            multiplePermissionAction = { _ -> onGalleryPermissionResult(permissions, view) },
                            permissions = launchPermissions
                        )
                    }
                    .setNegativeButton(
                        ResourceStrings.getString(context, R.string.cancel)
                    ) { _, _ -> }
                    .create()
                    .show()
            } else {
                // With no rationale available, a new request may be denied without showing a
                // prompt. The positive button therefore opens the app details screen, where the
                // user can grant access by hand.
                AlertDialog.Builder(context)
                    .setTitle(
                        ResourceStrings.getString(
                            context,
                            R.string.mediaPermissionProminentTitle
                        )
                    )
                    .setMessage(
                        ResourceStrings.getString(
                            context,
                            R.string.formGalleryPermissionProminentMessage
                        )
                    )
                    .setPositiveButton(
                        ResourceStrings.getString(
                            context,
                            R.string.fixIt
                        )
                    ) { _, _ ->
                        openAppSettings()
                    }
                    .setNegativeButton(
                        ResourceStrings.getString(context, R.string.cancel)
                    ) { _, _ -> }
                    .create()
                    .show()
            }
        }
    }

    /**
     * Opens the system details page for the package named in the Uri. The flags start it in a new,
     * cleared task. The launcher callback is empty because nothing is read back from settings; a
     * changed grant is only noticed the next time one of the has-permission methods runs.
     */
    private fun openAppSettings() {
        val intent = Intent()

        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.fromParts("package", "com.belrorix.android.apis", null)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        resultLauncher.launch({ _: ActivityResult -> }, intent)
    }

    /**
     * Single-permission version of onGalleryPermissionResult. It ignores the Boolean from the
     * launcher and checks CAMERA directly. It then captures, asks again with a rationale, or
     * points to settings.
     */
    private fun onCameraPermissionResult(view: View) {
        val isCameraGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

        if (isCameraGranted)
            dynamicFieldCaptureImage.executeCaptureImage(view)
        else {
            val shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(resultLauncher.activity, Manifest.permission.CAMERA)
            if (shouldShow) {
                // Asking again from this dialog sends the result back into this same method.
                // Repeated denials therefore keep cycling through the dialogs until the user
                // grants, cancels, or the rationale stops applying.
                AlertDialog.Builder(context)
                    .setTitle(
                        ResourceStrings.getString(
                            context,
                            R.string.cameraPermissionProminentTitle
                        )
                    )
                    .setMessage(
                        ResourceStrings.getString(
                            context,
                            R.string.formCameraPermissionProminentMessage
                        )
                    )
                    .setPositiveButton(
                        ResourceStrings.getString(
                            context,
                            R.string.fixIt
                        )
                    ) { _, _ ->
                        resultLauncher.launch(
                            { _: Boolean -> onCameraPermissionResult(view) },
                            Manifest.permission.CAMERA
                        )
                    }
                    .setNegativeButton(
                        ResourceStrings.getString(context, R.string.cancel)
                    ) { _, _ -> }
                    .create()
                    .show()
            } else {
                AlertDialog.Builder(context)
                    .setTitle(
                        ResourceStrings.getString(
                            context,
                            R.string.cameraPermissionProminentTitle
                        )
                    )
                    .setMessage(
                        ResourceStrings.getString(
                            context,
                            R.string.formCameraPermissionProminentMessage
                        )
                    )
                    .setPositiveButton(
                        ResourceStrings.getString(
                            context,
                            R.string.fixIt
                        )
                    ) { _, _ ->
                        openAppSettings()
                    }
                    .setNegativeButton(
                        ResourceStrings.getString(context, R.string.cancel)
                    ) { _, _ -> }
                    .create()
                    .show()
            }
        }
    }

    /**
     * Returns true only when CAMERA is already granted. Otherwise it starts the request and
     * returns false at once. The capture then happens later in onCameraPermissionResult, so a
     * false result means the caller should not start capture itself.
     */
    internal fun hasCameraPermissions(view: View): Boolean {
        val isCameraGranted =
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

        if (!isCameraGranted) {
            resultLauncher.launch(
                { _: Boolean -> onCameraPermissionResult(view) },
                Manifest.permission.CAMERA
            )
            return false
        }
        return true
    }

    /**
     * True only on API 34 and above when the user has granted access to selected photos and
     * videos. On older versions it is always false, so only the full permission set counts there.
     */
    private fun hasUserSelectedMediaAccess(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            ) == PackageManager.PERMISSION_GRANTED

    /**
     * Same contract as hasCameraPermissions. All media permissions for this API level must be
     * granted, or user-selected media access on API 34+, otherwise the whole set is requested
     * and false is returned.
     */
    fun hasMediaPermissions(view: View): Boolean {
        // True when at least one media permission is still missing
        val isMediaGranted = mediaPermissions.any { permission ->
            ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
        }

        // Partial access on API 34 and above is treated as enough, so a user who chose specific
        // items is not asked again. Example: images and video are denied but user-selected access
        // is granted; the condition is false and the method returns true. The request result goes
        // to onGalleryPermissionResult, which runs the pick once access is given.
        if (isMediaGranted && !hasUserSelectedMediaAccess()) {
            resultLauncher.launch(
                multiplePermissionAction = { permissions -> onGalleryPermissionResult(permissions, view) },
                permissions = mediaPermissions
            )
            return false
        }
        return true
    }
}
