/*
 * Turns a collection of Message objects into rows for an Android list view, drawing either an
 * incoming or an outgoing layout depending on the current list mode. updateItems passes new data
 * to JobManager.runMain, where applyItems stores the whole set in filteredItems and the rows that
 * pass a kind predicate in items. Assigning messageKindFilter rebuilds items from filteredItems,
 * and assigning busy only forces a redraw. getView picks the incoming or outgoing builder; each
 * reuses a recycled view only when its mode tag matches, then fills in text, colors and
 * indicators. Avatars come from a bitmap cache keyed by resource id, or for incoming rows from an
 * image loader whose late result is applied only if the view still carries the same URL tag.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.bitmap.BitmapUtils
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.Message
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageKind
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageState
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode
import com.belrorix.android.apis.subsystems.messagesubsystem.model.MessagesModel
import com.belrorix.android.apis.utils.threading.JobManager
import ui.units.DensityConverter
import app.image.ImageLoader
import messageutils.ownResponse
import strings.localizedString
import app.http.headers.orDefault
import timeutils.TimeFormatter
import time.Clock.millisSince
import time.Clock.secondsUntil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Rows shown come only from items; getCount, getItem and getItemId never read filteredItems.
 */
class MessageListAdapter : BaseAdapter() {

    /**
     * Delegate behind busy; it redraws only when the value actually flips, so rows re-bind their
     * more-button state, and assigning the same value again does nothing.
     */
    private class BusyObserver(initialValue: Boolean, val adapter: MessageListAdapter) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (oldValue != newValue) {
                adapter.notifyDataSetChanged()
            }
        }
    }
    /**
     * Delegate behind messageKindFilter; every assignment posts a FilterRunnable through
     * JobManager.runMain with no equality check, so even re-assigning the same predicate rebuilds
     * the rows.
     */
    private class KindFilterObserver(initialValue: (AppMessageKind) -> Boolean, val adapter: MessageListAdapter): ObservableProperty<(AppMessageKind) -> Boolean> (initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: (AppMessageKind) -> Boolean, newValue: (AppMessageKind) -> Boolean) {
            JobManager.runMain(FilterRunnable(adapter, newValue))
        }
    }
    /**
     * Rebuilds items from filteredItems rather than from items, so a wider predicate can bring
     * back rows an earlier one hid; e.g. five stored messages with two passing leaves getCount at
     * 2.
     */
    private class FilterRunnable(val adapter: MessageListAdapter, val filter: (AppMessageKind) -> Boolean): Runnable {
        override fun run() {
            adapter.items.clear()
            adapter.items.addAll(adapter.filteredItems.filter {
                item ->  filter (AppMessageKind.fromMessageKind(item.kind))
            })
            // An exception thrown while notifying observers is dropped, and the rebuilt items stay
            // in place.
            try {
                adapter.notifyDataSetChanged()
            } catch (ex: Exception) {
                /* ignore */
            }
        }
    }

    companion object {
        /**
         * Default click listener, which does nothing until a caller assigns itemClickListener.
         */
        private fun ignoreItemClick (message: Message, view: View) {}

        /**
         * Default predicate, which accepts every kind.
         */
        private fun acceptAllKinds (m: AppMessageKind) = true

        /**
         * Replaces the whole data set: the full collection goes to filteredItems and the passing
         * subset to items. A null filter makes the elvis yield false for every message, so items
         * ends up empty while filteredItems keeps everything. The avatar cache is cleared only
         * when the mode changes, and listMode is set before notifying so getView binds with the
         * new mode.
         */
        private fun applyItems(adapter: MessageListAdapter, items: Collection<Message>, listType: MessagesListMode, filter: ((AppMessageKind) -> Boolean)?) {
            adapter.filteredItems.clear()
            adapter.filteredItems.addAll(items)
            adapter.items.clear()
            adapter.items.addAll(adapter.filteredItems.filter { m -> filter?.invoke(AppMessageKind.fromMessageKind(m.kind)) ?: false } )
            if (adapter.listMode != listType) {
                adapter.avatarCache.clear()
            }
            adapter.listMode = listType
            adapter.notifyDataSetChanged()
        }

        /**
         * Reads itemClickListener at click time, so replacing the listener also affects rows that
         * are already bound.
         */
        private fun onMoreButtonClick (adapter: MessageListAdapter, message: Message, view: View) {
            adapter.itemClickListener(message, view)
        }
        /**
         * Both checks are needed: a failed load gives a null bitmap, and a recycled row that was
         * re-tagged for another message fails the tag match, so the late bitmap is discarded
         * instead of showing on the wrong row.
         */
        private fun onAvatarLoaded(imageSwitcher: MessageListAdapter, imageView: ImageView, imageUrl: String, bitmap: Bitmap?) {
            if (bitmap != null && imageSwitcher.matchesTag(imageView, imageUrl)) {
                imageSwitcher.applyCircularAvatar(imageView, bitmap)
            }
        }

    }

    /**
     * Messages currently displayed, in the order they were supplied.
     */
    private val items              = ArrayList<Message>()
    /**
     * Every message from the last applyItems call, before kind filtering.
     */
    private val filteredItems      = ArrayList<Message>()
    /**
     * With NONE, or any mode other than INBOX and OUTBOX, getView returns a bare empty View.
     */
    private var listMode           = MessagesListMode.NONE
    /**
     * Circular avatars keyed by drawable resource id; key 0 holds the plain circle that
     * createOutgoingView builds.
     */
    private val avatarCache : SparseArray<Bitmap> = SparseArray()
    /**
     * Filled in lazily by getView and kept for later calls.
     */
    private var imageLoader: ImageLoader? = null
    /**
     * Loaded once by getView, then reused as the marker beside replied times and read counts.
     */
    private var backArrowDrawable: Drawable? = null

    private val busyProperty       = BusyObserver(false, this)
    var busy                 by busyProperty

    /**
     * Called with the tapped message and the more-button view.
     */
    var itemClickListener    : (m: Message, v: View) -> Unit = ::ignoreItemClick
    private val kindFilterProperty = KindFilterObserver(::acceptAllKinds, this)
    var messageKindFilter    by kindFilterProperty

    /**
     * Bounds are set to a 16 dp square because setCompoundDrawablesRelative draws a drawable using
     * the bounds already set on it.
     */
    private fun loadBackArrow(context: Context) : Drawable? {
        val image = ContextCompat.getDrawable(context, R.drawable.ic_dual_back_arrow)
        val iconSize = DensityConverter.convertDpToPx(context, 16)
        image?.setBounds(0, 0, iconSize, iconSize)
        return image
    }
    /**
     * Returns the existing loader if there is one, otherwise a new one; getView stores the result
     * so later calls reuse it.
     */
    private fun getOrCreateImageLoader(context: Context): ImageLoader {
        return imageLoader ?: ImageLoader(context, 512000)
    }
    /**
     * Decodes and pads the bitmap (4 dp) the first time a resource id is requested, then always
     * returns the cached copy.
     */
    private fun getAvatarBitmap(context: Context, resourceId: Int) : Bitmap {
        if (avatarCache.get(resourceId) == null) {
            val avatarPadding = DensityConverter.convertDpToPx(context, 4)
            avatarCache.put(resourceId,createAvatarBitmap(context, resourceId, avatarPadding))
        }
        return avatarCache.get(resourceId)
    }
    private fun createAvatarBitmap(context: Context, resource: Int, pad: Int) : Bitmap {
        // Load bitmap
        val ctr = BitmapUtils.decodeResource(context, resource)
        // Determine required center offset to center image in circular frame
        val offset = Math.max(ctr.getWidth(), ctr.getHeight()) - Math.min(ctr.getWidth(), ctr.getHeight())
        // For a 120×80 image the offset is 40, and since width exceeds height the center is (0,
        // 20), adding 20 to the vertical padding only.
        val center = if (ctr.getWidth() > ctr.getHeight()) Point(0,offset / 2) else Point(offset / 2, 0)
        // Create circular bitmap from image resource (preserving center)
        return BitmapUtils.createCircularBitmap(ctr, ContextCompat.getColor(context, R.color.white_four), context.getResources().getDimension(R.dimen.messageContactAvatarDiameter).toInt(), context.getResources().getDimension(R.dimen.messageListAvatarPadding).toInt() + center.x + pad, context.getResources().getDimension(R.dimen.messageListAvatarPadding).toInt() + center.y + pad)
    }

    /**
     * Draws the loaded bitmap into the ImageView as a circle on the white_four color, using the
     * contact avatar diameter and its X/Y padding dimensions.
     */
    private fun applyCircularAvatar(imageView: ImageView, bitmap: Bitmap): Unit {
        val context = imageView.context
        val color = ContextCompat.getColor(context, R.color.white_four)
        val diameter : Int = imageView.resources.getDimension(R.dimen.messageContactAvatarDiameter).toInt()
        val paddingX : Int = imageView.resources.getDimension(R.dimen.messageContactAvatarXPadding).toInt()
        val paddingY : Int = imageView.resources.getDimension(R.dimen.messageContactAvatarYPadding).toInt()
        BitmapUtils.setCircularImage(imageView, bitmap, color, diameter, paddingX, paddingY)
    }

    /**
     * The age in whole days comes from integer division, e.g. 90,000,000 ms ago gives 1 day and
     * the greyish color, and 3,600,000 ms gives 0 and brownish_grey.
     */
    private fun bindComposedTime(messageTimestampMs: Long, composedTime: TextView) {
        val context = composedTime.getContext()
        val agoMs = millisSince(messageTimestampMs)
        val days = agoMs / 86400000L
        when {
            messageTimestampMs < 31449600000L  -> { // timestamps within the first year after the epoch are treated as unknown
                composedTime.setText("---")
                composedTime.setTextColor(Color.argb(40,0,0,0))
            }
            // Both dated branches show the same formatted time; only the color tells today's
            // messages from older ones.
            days < 1L   /* less than a day */-> {
                composedTime.setText(TimeFormatter.formatTime(context, messageTimestampMs))
                composedTime.setTextColor(ContextCompat.getColor(context, R.color.brownish_grey))
            }
            else                  -> {
                composedTime.setText(TimeFormatter.formatTime(context, messageTimestampMs))
                composedTime.setTextColor(ContextCompat.getColor(context, R.color.greyish))
            }
        }
    }

    /**
     * Compares the stored tag with the URL by equality; any Throwable raised along the way counts
     * as no match.
     */
    private fun matchesTag(view: ImageView, imageUrl: String): Boolean {
        try {
            return view.getTag() == imageUrl
        }
        catch (ignored: Throwable) {
            return false
        }
    }

    override fun getCount(): Int = items.size
    override fun getItem(position: Int) : Message = items[position]
    override fun getItemId(position: Int) : Long {
        return getItem(position).id
    }

    /**
     * The row builders need an Activity to inflate layouts and resolve strings, so any other
     * context yields a null row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup) : View? {

        val context = parent.context

        val activity = context as? Activity
            ?: return null

        val item = getItem(position)

        // Loaded once on the first bind and reused by every later row.
        backArrowDrawable = backArrowDrawable ?: loadBackArrow(activity)
        imageLoader = getOrCreateImageLoader(activity)

        val view = when (listMode) {
            MessagesListMode.INBOX    -> createIncomingView(item, convertView, activity)
            MessagesListMode.OUTBOX   -> createOutgoingView(item, convertView, activity)
            else                      -> View(parent.context)
        }

        // Tagging the row with the mode lets the builders tell whether a recycled view belongs to
        // the other layout.
        view.setTag(R.string.messageTypeInternal, listMode)

        return view
    }

    /**
     * A recycled view is reused only when tagged INBOX; otherwise the incoming layout is inflated
     * fresh, so outbox rows are never rebound as inbox rows.
     */
    private fun createIncomingView(message: Message, v: View?, activity: Activity) : View {

        @SuppressLint("InflateParams")
        val view = when {
            v == null
            -> View.inflate(activity, R.layout.messages_incoming_list_line, null)
            v.getTag(R.string.messageTypeInternal) != MessagesListMode.INBOX
            -> View.inflate(activity, R.layout.messages_incoming_list_line, null)
            else
            -> v
        }

        val header = view.findViewById<TextView>(R.id.messageListIncomingText)
        header.text = orDefault(message.header, localizedString(activity, R.string.noSubjectMessageTitle))

        val moreButton = view.findViewById<ImageView>(R.id.messageLineMoreButton)
        // While busy the more button is disabled and dimmed to 30% alpha; the busy delegate
        // triggers the redraw that applies this.
        moreButton.setEnabled(!busy)
        moreButton.setAlpha(if (busy) 0.3f else 1.0f)
        moreButton.setOnClickListener {
            onMoreButtonClick(this, message, it)
        }

        val myResponse = message.findResponse(ConfigurationStore.getInstance().userId)

        // The header stays bold while the current user's response is in a state before replying.
        header.setTypeface(null, if (myResponse.getState().isBeforeUserReplied()) Typeface.BOLD else Typeface.NORMAL)


        val composedTime = view.findViewById<TextView>(R.id.messageListIncomingComposedTime)
        this.bindComposedTime(message.messageTimeStampMs, composedTime)

        val expiration = view.findViewById<TextView>(R.id.messageListIncomingExpirationText)
        val textColor: Int
        // The first true branch wins: a replied message shows when the reply happened, and any
        // other shows remaining validity.
        expiration.text = when(true) {
            (myResponse.getState() == MessageState.USER_REPLIED)
            -> {
                expiration.setCompoundDrawablesRelative(backArrowDrawable, null, null, null)
                // Formats the reply time in the default locale, e.g. "05/03 14:30", with the back
                // arrow drawn beside it.
                val format = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
                val repliedAt = format.format(Date(myResponse.statusTimeStampMs))
                textColor = ContextCompat.getColor(activity, R.color.brownish_grey)
                repliedAt
            }
            else
            -> {
                expiration.setCompoundDrawablesRelative(null, null, null, null)
                // Seconds left until validity ends; at least one day (e.g. 90,000 s gives
                // 90,000,000 ms) shows tealish, less (e.g. 3,600 s) light_red, and below zero the
                // expired text.
                val frozenLifeToGo = secondsUntil(message.validityTimeStampMs)
                textColor = ContextCompat.getColor(activity, if (1000L * frozenLifeToGo >= 86400000L) R.color.tealish else R.color.light_red)
                if (frozenLifeToGo < 0L) {
                    localizedString(activity, R.string.message_expired)
                } else {
                    localizedString(activity, R.string.dueInFormat, TimeFormatter.formatDuration(activity, frozenLifeToGo, localizedString(activity, R.string.message_expired)))
                }
            }
        }
        expiration.setTextColor(textColor)

        // Any nonzero priority shows the urgent indicator, including negative values.
        view.findViewById<View>(R.id.messageListIncomingIndicatorsUrgent).visibility = if (message.priority == 0) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.messageListIncomingIndicatorsAttach).visibility = if (message.attachments.size > 0) View.VISIBLE else View.GONE
        // The pin shows only when ownResponse returns a response marked pinned; a null result
        // hides it.
        view.findViewById<View>(R.id.messageListPinIndicator).visibility = if (ownResponse(message)?.isPinned == true) View.VISIBLE else View.GONE
        val jpegUrl = message.creatorPictureUrl
        val imageView = view.findViewById<ImageView>(R.id.messageListIncomingAvatar)
        // The placeholder and a null tag are set before any load, so a pending load for this
        // recycled view's previous URL no longer matches.
        imageView.setImageBitmap(getAvatarBitmap(activity, R.drawable.ic_message_contact_person))
        imageView.setTag(null)

        // A null or blank picture URL keeps the placeholder and starts no load.
        if (jpegUrl != null && !jpegUrl.isBlank()) {
            imageView.setTag(jpegUrl)
            imageLoader?.load(jpegUrl) {
                uri, bitmap ->
                onAvatarLoaded(this, imageView, uri, bitmap)
            }
        }

        return view
    }

    private fun createOutgoingView(message: Message, v: View?, activity: Activity) : View {
        val resources = activity.resources

        @SuppressLint("InflateParams")
        val view = when {
            v == null
                    -> View.inflate(activity, R.layout.messages_outgoing_list_line, null)
            // Same reuse rule as the incoming builder, but it requires the OUTBOX tag.
            v.getTag(R.string.messageTypeInternal) != MessagesListMode.OUTBOX
                    -> View.inflate(activity, R.layout.messages_outgoing_list_line, null)
            else
                    -> v
        }
        val header = view.findViewById<TextView>(R.id.messageListOutgoingText)
        header.text = orDefault(message.header, localizedString(activity, R.string.noSubjectMessageTitle))

        val readCount = MessagesModel.countUnread(message.responses)

        // The header is bold when countUnread reports more than zero responses.
        header.setTypeface(null, if (readCount > 0) Typeface.BOLD else Typeface.NORMAL)


        val sentTime = view.findViewById<TextView>(R.id.messageListOutgoingSentTime)
        this.bindComposedTime(message.messageTimeStampMs, sentTime)

        val totalReadCount = view.findViewById<TextView>(R.id.messageListOutgoingReadCount)
        val countUnreadResponses = MessagesModel.countUnread(message.responses)
        // The text is formatted from the countUnread result and recipientsCount; the back arrow
        // appears only when that count is positive.
        val readTracking = localizedString(activity, R.string.messages_read_of_recipients_format, countUnreadResponses, message.recipientsCount)
        totalReadCount.setText(readTracking)
        totalReadCount.setCompoundDrawablesRelative(if (countUnreadResponses > 0) backArrowDrawable else null, null, null, null)

        val imageView       = view.findViewById<ImageView>(R.id.messageListOutgoingAvatar)
        // A null kind is treated as NONE, which then goes through the same checks as any other
        // kind.
        val kind         = message.kind ?: MessageKind.NONE
        var bitmap       :Bitmap

        // Branches are tested in order, so the isMessage check takes precedence over the
        // MULTIPLE_CHOICE_QUESTION comparison.
        when {
            kind == MessageKind.OPEN_ENDED_QUESTION -> {
                bitmap = getAvatarBitmap(activity, R.drawable.ic_message_question_mark)
            }
            kind.isMessage -> {
                bitmap = getAvatarBitmap(activity, R.drawable.ic_message_megaphone)
            }
            kind == MessageKind.MULTIPLE_CHOICE_QUESTION -> {
                bitmap = getAvatarBitmap(activity, R.drawable.ic_message_multiple_choice)
            }
            else -> {
                // key 0 holds the plain circle used for all other kinds
                var cached = avatarCache.get(0)
                if (cached == null) {
                    cached = BitmapUtils.createCircleBitmap(resources.getDimension(R.dimen.messageContactAvatarDiameter).toInt(), resources.getDimension(R.dimen.messageContactAvatarDiameter).toInt(), ContextCompat.getColor(activity, R.color.white_four))
                    avatarCache.put(0, cached)
                }
                bitmap = cached
            }
        }
        imageView.setImageBitmap(bitmap)

        view.findViewById<View>(R.id.messageListOutgoingIndicatorsUrgent).visibility = if (message.priority == 0) View.GONE else View.VISIBLE
        // The attachment indicator shows when the list is non-empty; same rule as the incoming
        // row, written inversely.
        view.findViewById<View>(R.id.messageListOutgoingIndicatorsAttach).visibility = if (message.attachments.size <= 0) View.GONE else View.VISIBLE

        return view
    }

    /**
     * A null collection is ignored entirely, keeping the previous rows and list mode; otherwise
     * applyItems runs through JobManager.runMain rather than on the calling stack.
     */
    fun updateItems (items: Collection<Message>?, listType: MessagesListMode, filter: ((AppMessageKind) -> Boolean)?) {
        if (items == null) { return }
        JobManager.runMain { applyItems(this, items, listType, filter) }
    }
}
