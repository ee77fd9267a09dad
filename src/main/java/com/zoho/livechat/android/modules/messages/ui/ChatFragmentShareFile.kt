/*
 * Prepares a picked file or stream for upload and hands it to the chat view model. A missing file
 * is first written from the stream. Images get their dimensions from a bounds-only decode, and
 * audio or video get a duration read through MediaMetadataRetriever. The message is sent only when
 * the fragment's chat has a valid chid, visitorid and rchatid. Large files first trigger a reopen
 * message on the main thread.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.UploadFileType
import com.zoho.livechat.android.utils.ImageUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import time.TimeUtil

import utils.StringUtils

import java.io.File
import java.io.InputStream

internal suspend fun shareFile(
  file: File?,
  currentTime: Long?,
  stream: InputStream?,
  title: String,
  fileSize: Long,
  fileType: String?,
  fragment: ChatFragment,
  isVoiceNote: Boolean,
) {
  var selectedFile = file
  var dimension: Message.Attachment.Dimension? = null
  // A null current time falls back to now, and the same value names the written file and becomes
  // the sent time.
  val messageTime = currentTime ?: TimeUtil.getCurrentTime()
  if (selectedFile == null) {
    if (StringUtils.isValid(stream)) {
      selectedFile = ImageUtils.writeImageToFile(stream!!, ImageUtils.getFileName(title, messageTime))
    }
  }
  if (StringUtils.isValid(selectedFile)) {
    val bitmapFile: File = selectedFile!!
    // Dimensions are read only for files up to 50,000,000 bytes.
    if (fileSize <= 50000000) {
      if (fileType != null && fileType.contains("image")) {
        // Only the image bounds are decoded to get its dimensions
        val options: BitmapFactory.Options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        options.inInputShareable = false
        options.inPurgeable = true
        options.inPreferredConfig = Bitmap.Config.ALPHA_8
        options.inDither = true
        BitmapFactory.decodeFile(bitmapFile.absolutePath, options)
        dimension = ImageUtils.getDimensions(options.outWidth, options.outHeight)
      }
    }
    // Holds the duration in milliseconds, or -1 when the file is not audio or video, there is no
    // context, or the metadata is missing or not a number.
    var size: Long = -1
    var seconds: String? = null
    if ((fileType != null) && (fileType.contains("video") || fileType.contains("audio"))) {
      if (StringUtils.isValid(fragment.getContext())) {
        val metaRetriever: MediaMetadataRetriever = MediaMetadataRetriever()
        metaRetriever.setDataSource(fragment.getContext(), Uri.fromFile(bitmapFile))
        val preview = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        size = preview?.toLongOrNull() ?: -1L
        if (size != -1L) {
          // Example: 125000 ms gives 125 seconds, which is 2 minutes and 5 seconds left over,
          // formatted as "02:05". Minutes are not wrapped into hours, so 3725000 ms gives "62:05".
          val secondsValue = size / 1000
          val minutes = (secondsValue / 60)
          val leftSeconds = (secondsValue % 60).toInt()
          val start = if (minutes < 10) "0" else ""
          seconds = start + minutes + ":" + (if (leftSeconds < 10) "0" else "") + leftSeconds
        }
      }
    }
    if (StringUtils.isValid(fragment.chat?.chid) && StringUtils.isValid(fragment.chat?.visitorid) && StringUtils.isValid(fragment.chat?.rchatid)) {
      val viewModel = fragment.viewModel
      val convID: String? = fragment.chat?.convID
      val chid: String = fragment.chat?.chid!!
      val visitorid: String = fragment.chat?.visitorid!!
      // Files of this size or larger are flagged as large files
      val isLargeFile = fileSize >= 50000000
      // The first matching substring decides the type, so a type string containing both "image"
      // and "video" becomes Image.
      val messageType: Message.Type = when {
        fileType != null && fileType.contains("image") -> Message.Type.Image
        fileType != null && fileType.contains("video") -> Message.Type.Video
        fileType != null && fileType.contains("audio") -> Message.Type.Audio
        else -> Message.Type.File
      }
      val sentTime = messageTime.toString()
      val attachment = Message.Attachment(
        type = fileType,
        fileSize = fileSize,
        name = title,
        url = bitmapFile.absolutePath,
        dimension = dimension,
        redirect = fileType
      )
      val extras = Message.Extras(
        bitmapFile.absolutePath,
        bitmapFile.name,
        fileSize,
        size,
        seconds,
        if (isVoiceNote) UploadFileType.VoiceNote else UploadFileType.Attachment
      )
      // The reopen message runs on the main thread and finishes before the upload request is made.
      if (isLargeFile) {
        withContext(Dispatchers.Main) {
          fragment.sendReopenMessage()
        }
      }
      viewModel.sendMessage(convID, chid, visitorid, null, messageType, sentTime, attachment, extras, file = bitmapFile, isLargeFile = isLargeFile)
    }
  }
}
