/*
 * Shows one thumbnail page per attachment of the current message, each page taking 0.3 of the
 * pager width. attachMessage creates the image loader if there is none and posts applyMessage to
 * the main thread through JobManager; applyMessage stores the message and notifies the pager,
 * which then destroys and rebuilds every page. instantiateItem inflates a page, registers it in
 * viewsByUri under the attachment's thumbnail URL and requests the image, and ThumbBitmapCallback
 * later updates every page registered under that URL. No image is requested while the loader is
 * null, such as before attachMessage or after releaseLoader.
 */
package app.attachments

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.image.ImageLoader
import app.regex.RegexUtils
import com.belrorix.android.apis.R
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.Message
import com.belrorix.android.apis.utils.threading.JobManager
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import util.getOrPut

class AttachmentPagerAdapter: PagerAdapter() {

  /**
   * Ties an attachment to its page view; the view is held weakly, and release drops both so a
   * destroyed page keeps nothing.
   */
  class ThumbItem(
    attachment: Message.Attachment?,
    view: View,
    private var position: Int
  ) {
    var attachment: Message.Attachment? = attachment
      private set
    private val viewRef =
      WeakReference(view)
    val view: View?
      get() = viewRef.get()

    fun release() {
      viewRef.clear()
      attachment = null
      position = -1
    }
  }

  /**
   * Several pages can share one thumbnail URL, so each key maps to a list, letting one bitmap
   * callback update all of them.
   */
  private val viewsByUri: ConcurrentHashMap<String, ArrayList<ThumbItem>> = ConcurrentHashMap()
  private fun newUriList(): ArrayList<ThumbItem> = ArrayList()

  private var currentMessage: Message? = null
  private var imageLoader: ImageLoader? = null
  private var onItemClick: (Message.Attachment) -> Unit = this::defaultClickHandler

  private fun onItemClicked(attachment: Message.Attachment, view: View) {
    onItemClick(attachment)
  }
  private fun defaultClickHandler(attachment: Message.Attachment) {}

  private fun applyMessage(message: Message?) {
    currentMessage = message
    this.notifyDataSetChanged()
  }

  override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
    // Remove from list...
    val thumbItem = item as? ThumbItem ?: return
    container.removeView(thumbItem.view)
    // Unregisters by thumbnail URL before release, because release nulls the attachment and the
    // key would be lost.
    thumbItem.attachment?.thumbnailUrl?.let { viewsByUri[it]?.remove(thumbItem) }
    thumbItem.release()
  }

  fun releaseLoader(): Unit {
    imageLoader?.shutdown()
    imageLoader = null
  }

  override fun instantiateItem(container: ViewGroup, position: Int): ThumbItem {
    val context = container.context
    val messageReaderAttachmentThumbnailLayoutId = R.layout.message_attachment_thumbnail
    val nonAttached: ViewGroup? = null
    val attachmentContainer = View.inflate(context, messageReaderAttachmentThumbnailLayoutId, nonAttached)
    val thumbImage = attachmentContainer.findViewById<View>(R.id.messageReaderAttachmentThumb) as ImageView
    container.addView(attachmentContainer)
    val attachment = currentMessage?.attachments?.get(position)
    val thumbItem = ThumbItem(attachment, attachmentContainer, position)
    if (attachment != null) {
      val key = attachment.thumbnailUrl
      if (!key.isNullOrEmpty()) {
        // Pages without a thumbnail URL are never registered and get no click listener or image
        // request.
        viewsByUri.getOrPut(key, this::newUriList).add(thumbItem)
        attachmentContainer.setOnClickListener { onItemClicked(attachment, it) };
        imageLoader?.let { loader ->
          val placeholderResource = iconForFileName(attachment.fileName ?: "")
          // A bitmap returned at once is shown directly; otherwise the file-type placeholder stays
          // until the callback delivers the bitmap or falls back to its own placeholder.
          val imgFromCache = loader.loadAsync(key, ThumbBitmapCallback(placeholderResource))
          if (imgFromCache != null) {
            thumbImage.setImageBitmap(imgFromCache)
          } else {
            thumbImage.setImageResource(placeholderResource)
          }
        }
      }
    }
    return thumbItem
  }

  override fun getCount(): Int {
    return currentMessage?.attachments?.size ?: 0
  }

  /**
   * POSITION_NONE makes notifyDataSetChanged in applyMessage destroy and recreate every page, so a
   * new message never shows stale thumbnails.
   */
  override fun getItemPosition(item: Any): Int {
    return PagerAdapter.POSITION_NONE
  }

  override fun getPageWidth(position: Int): Float {
    return .3f
  }

  override fun isViewFromObject(view: View, item: Any): Boolean {
    val thumbItem = item as? ThumbItem ?: return false
    return thumbItem.view === view
  }

  companion object {
    /**
     * Picks a drawable from the last extension, compared in lower case: "Report.DOCX" gives
     * "docx", which matches docx? and so word_thumb; a name without a dot gives other_thumb.
     */
    fun iconForFileName(fileName: String): Int = RegexUtils.extractFirstGroup(".*\\.(\\w+)", fileName.lowercase(Locale.getDefault()))?.let { extension ->
      when {
        extension.isEmpty()              -> R.drawable.other_thumb
        "xlsx?".toRegex().matches(extension) -> R.drawable.excel_thumb
        "docx?".toRegex().matches(extension) -> R.drawable.word_thumb
        "pdf".toRegex().matches(extension)  -> R.drawable.pdf_thumb
        "pptx?".toRegex().matches(extension) -> R.drawable.powerpoint_thumb
        else                             -> R.drawable.other_thumb
      }
    } ?: R.drawable.other_thumb
  }

  fun attachMessage(context: Context, message: Message): AttachmentPagerAdapter {
    imageLoader = if (imageLoader != null) imageLoader else ImageLoader(context, 512 * 1024)
    JobManager.runMain { applyMessage(message) }
    return this
  }

  fun setOnItemClick(handler: (Message.Attachment) -> Unit): Unit {
    onItemClick = handler
  }

  private inner class ThumbBitmapCallback(placeholderResource: Int): ImageLoader.BitmapCallback {
    /**
     * A non-positive resource id falls back to the question icon when no bitmap arrives.
     */
    private val placeholderRes = if (placeholderResource > 0)  placeholderResource else R.drawable.ic_message_question_icon
    override fun onBitmapReady(uri: String, bitmap: Bitmap?) {
      try {
        viewsByUri[uri]?.forEach { thumbItem ->
          val thumbImage = thumbItem.view?.findViewById<View>(R.id.messageReaderAttachmentThumb) as? ImageView
          if (bitmap != null) {
            thumbImage?.setImageBitmap(bitmap)
          } else {
            thumbImage?.setImageResource(placeholderRes)
          }
        }
      } catch (x: Exception) {}
    }
  }
}
