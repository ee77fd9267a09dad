/*
 * Finds the captured image file from AppSettings.imageUri. From Android N it goes through
 * ImageUtils by file name; before that it uses the URI path, or returns null without one.
 */
package com.zoho.livechat.android.modules.messages.ui

import com.zoho.livechat.android.utils.AppSettings
import com.zoho.livechat.android.utils.ImageUtils
import java.io.File

internal fun loadImageFile(): File? {
    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        val imagePath = ImageUtils.getFileNameFromUri(AppSettings.imageUri)
        ImageUtils.getFileFromDisk(imagePath)
    } else {
        AppSettings.imageUri.path?.let { File(it) }
    }
}
