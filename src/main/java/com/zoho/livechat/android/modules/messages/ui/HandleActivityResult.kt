/*
 * Handles activity results for the chat screen by request code. Code 0 hands a picked document to
 * ActivityResultHandler on the IO dispatcher. Code 1 finds the camera capture and scans it into
 * media storage. It then resizes the capture, checks its size and the chat state, and sends it.
 * Code 301 opens a file chooser whose result returns under code 0, and code 302 opens the camera
 * once permission is held. The camera path needs AppSettings.imageUri to be set before the
 * capture. It also reads refs that loadImageFile and resolveImageFile fill on the IO dispatcher
 * before the main-thread checks.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.utils.AppSettings
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.PermissionUtil
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import utils.StringUtils
import time.TimeUtil

/**
 * Unlisted request codes fall through and do nothing.
 */
internal suspend fun ChatFragment.handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
        0 -> {
            if (resultCode == Activity.RESULT_OK) {
                    // The intent is passed as it is, possibly null.
                    withContext(Dispatchers.IO) {
                        ActivityResultHandler(data)
                    }
            }
        }

        1 -> {
            // Without a stored image URI, there is no capture to locate, so the result is ignored.
            if (resultCode == Activity.RESULT_OK && StringUtils.isNotNull(AppSettings.imageUri)) {
                // Tells observers of the image URI that its content changed before the file is
                // read.
                activity?.contentResolver?.notifyChange(AppSettings.imageUri, null)
                val imageFile = withContext(Dispatchers.IO) {
                    loadImageFile()
                }
                // The scan result is ignored. When no image file was found, the scan is skipped.
                if (imageFile != null) {
                    MediaScannerConnection.scanFile(context, arrayOf(imageFile.absolutePath), null) { _, _ -> }
                }
                try {
                    // The path comes from the URI, not from the resolved file sent with it.
                    val filePath = MobilistenUtil.UriHelper.getFilePath(AppSettings.imageUri)
                    val currentTime = TimeUtil.getCurrentTime()
                    val fileName = imageFile?.name
                    // The refs let the IO block return the resolved file and its length. When
                    // nothing resolves, the size stays 0 and passes the limit check below.
                    val fileSize = Ref.LongRef()
                    val resolvedFile = Ref.ObjectRef<File?>()
                    withContext(Dispatchers.IO) {
                        resolveImageFile(resolvedFile, imageFile, fileName, currentTime, fileSize)
                    }
                    // Files of 50 MB or more are rejected
                    if (fileSize.element < 50000000L) {
                        // The chat is fetched again for each check. No chat, status 7 and status 6
                        // each show the share-file prompt in a different style, then clear input,
                        // refresh and stop before sending.
                        if (fetchChatOrCurrent() == null) {
                            val message = getString(R.string.livechat_messages_sharefile_ques)
                            showMessage(message, R.string.livechat_messages_sharefile_ques)
                            resetInput()
                            refreshUi()
                            return
                        } else if (fetchChatOrCurrent()?.status == 7) {
                            showErrorMessage(
                                getString(R.string.livechat_messages_sharefile_ques),
                                R.string.livechat_messages_sharefile_ques
                            )
                            resetInput()
                            refreshUi()
                            return
                        } else if (fetchChatOrCurrent()?.status == 6) {
                            val message = getString(R.string.livechat_messages_sharefile_ques)
                            showNoticeMessage(message, R.string.livechat_messages_sharefile_ques)
                            resetInput()
                            refreshUi()
                            return
                        }
                        refreshUi()
                        // currentTime is the same value used to name the resized file, so the
                        // message time matches that name.
                        sendFile(file = resolvedFile.element, filePath = filePath, fileSize = fileSize.element, fileName = fileName, messageTime = currentTime)
                    } else {
                        // The oversized file is removed from disk, and the toast uses the
                        // application manager's context.
                        resolvedFile.element?.delete()
                        val manager = ZohoLiveChat.getApplicationManager()
                        Toast.makeText(manager?.getContext(), R.string.mobilisten_file_upload_size_limit_exceeded, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    LiveChatUtil.log(e)
                }
            }
        }

        301 -> {
            if (StringUtils.isNotNull(activity)) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "*/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                try {
                    // The chooser is started with code 0, the code handled by the first branch.
                    activity?.startActivityForResult(
                        Intent.createChooser(intent, "Select a File to Upload"),
                        0
                    )
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(activity, "Please install a File Manager.", Toast.LENGTH_SHORT).show()
                }
            }
        }

        302 -> {
            // The camera opens only when permission is granted. When the system would not show a
            // rationale, as after a "don't ask again" denial, the denial goes to PermissionUtil.
            if (StringUtils.isNotNull(activity) && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                PermissionUtil.onPermissionDenied(Manifest.permission.CAMERA)
            }
        }
    }
}
