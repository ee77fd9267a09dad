/*
 * Runs the image through ImageUtils.checkImageDimension under a name built from fileName and
 * messageTime, and returns that file and its length through the refs.
 */
package com.zoho.livechat.android.modules.messages.ui

import com.zoho.livechat.android.utils.ImageUtils
import java.io.File
import kotlin.jvm.internal.Ref

internal fun resolveImageFile(
    resolvedFile: Ref.ObjectRef<File?>,
    baseFile: File?,
    fileName: String?,
    messageTime: Long,
    fileSize: Ref.LongRef,
) {
    resolvedFile.element = ImageUtils.checkImageDimension(baseFile, ImageUtils.getFileName(fileName, messageTime))
    fileSize.element = resolvedFile.element?.length() ?: 0L
}
