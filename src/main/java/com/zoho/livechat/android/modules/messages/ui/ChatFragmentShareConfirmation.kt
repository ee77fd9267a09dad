/*
 * Writes the stream to a file named from the title and message time, then loads a drawable from
 * that file; the drawable is null when no file comes back.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.graphics.drawable.Drawable

import com.zoho.livechat.android.utils.ImageUtils

import java.io.File
import java.io.InputStream

internal fun ImageShare(
  stream: InputStream,
  title: String,
  messageTime: Long
): android.util.Pair<File?, Drawable?> {
  val bitmapFile = ImageUtils.writeImageToFile(stream, ImageUtils.getFileName(title, messageTime))
  val drawable = (if (bitmapFile != null && bitmapFile.absolutePath != null) Drawable.createFromPath(bitmapFile.absolutePath) else null)
  return android.util.Pair(bitmapFile, drawable)
}
