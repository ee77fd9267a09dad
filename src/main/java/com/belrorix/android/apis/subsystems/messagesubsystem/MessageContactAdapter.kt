/*
 * A filterable list adapter that shows message contacts with an avatar, a label and an optional
 * delete button. Filtering asks the search listener for candidates and keeps those whose value
 * contains the query, ignoring case. It then swaps the results into the shared contacts list on
 * the main thread. updateContacts replaces that same list directly. Each row starts an
 * asynchronous avatar load and keeps its callback in the image view's tag, so a recycled row
 * cancels the earlier request before loading again.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.bitmap.BitmapUtils
import app.image.ImageLoader
import com.belrorix.android.apis.R
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageContactDescriptor
import com.belrorix.android.apis.utils.threading.JobManager
import java.util.concurrent.ConcurrentHashMap

class MessageContactAdapter(
		private val context: Context) : BaseAdapter(),
										Filterable {
	interface ContactSearchListener {
		fun searchContacts(query: String): List<MessageContactDescriptor>
	}

	/**
	 * Called with the row's contact when its delete button is clicked; by default it does nothing.
	 */
	var onContactSelected: (MessageContactDescriptor) -> Unit = {}

	inner class ContactFilter : Filter() {

		private fun publishContacts(filterResults: FilterResults) {
			// A value that is not a list leaves the current contacts untouched, and elements that
			// are not descriptors are dropped.
			val receivedContacts = filterResults.values as? List<*> ?: return
			val messageContactDescriptors = ArrayList<MessageContactDescriptor>()

			receivedContacts.forEach {
				(it as? MessageContactDescriptor)?.also(messageContactDescriptors::add)
			}

			contacts.clear()
			contacts.addAll(messageContactDescriptors)
			notifyDataSetChanged()
		}

		override fun performFiltering(charSequence: CharSequence?): FilterResults {
			// A null query produces an empty result instead of the full list.
			val query = charSequence?.toString() ?: return FilterResults().apply {
				count = 0
				values = emptyList<MessageContactDescriptor>()
			}
			val filteredContacts =
					dataRequestListener?.searchContacts(query)?.filter {
						it.value.contains(query, ignoreCase = true)
					}
							?: emptyList()

			return FilterResults().apply {
				count = filteredContacts.size
				values = filteredContacts
			}
		}

		override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
			// The list is changed through JobManager.runMain, so contacts is only modified on the
			// main thread.
			JobManager.runMain { publishContacts(filterResults) }
		}
	}

	/**
	 * Read by getCount, getItem and getView, and replaced as a whole by publishContacts and
	 * updateContacts.
	 */
	private val contacts = ArrayList<MessageContactDescriptor>()
	private val imageLoader = ImageLoader(context, 1048576).setTargetSize(
			context.resources.getDimension(R.dimen.maxAvatarSize).toInt())
	private var dataRequestListener: ContactSearchListener? = null

	private var showDeleteButton = true
	private var verbose = false

	private val filter = ContactFilter()

	fun setVerbose(verbose: Boolean): MessageContactAdapter {
		this.verbose = verbose
		return this
	}
	
	private fun setCircularAvatar(imageView: ImageView, avatar: Bitmap?) {

		// A null bitmap leaves the image view showing whatever it had before.
		if (avatar != null) {
			val resources = context.resources

			val maxSizePixels: Int =
					resources.getDimension(R.dimen.messageContactAvatarDiameter).toInt()
			val borderColor = ContextCompat.getColor(context, R.color.white_four)

			// The avatar is cut to a circle the size of the contact avatar diameter and framed
			// with the border colour and the x and y padding.
			val maskBitmap = BitmapUtils.createCircleBitmap(
					maxSizePixels, maxSizePixels, Color.WHITE)

			val modifiedBitmap = BitmapUtils.maskBitmap(avatar, borderColor,
					resources.getDimension(R.dimen.messageContactAvatarXPadding).toInt(),
					resources.getDimension(R.dimen.messageContactAvatarYPadding).toInt(),
					maskBitmap)
			imageView.setImageBitmap(modifiedBitmap)
		}
	}

	fun setShowDeleteButton(showDeleteButton: Boolean): MessageContactAdapter {
		this.showDeleteButton = showDeleteButton
		return this
	}

	fun cancelAvatarLoads() {
		imageLoader.shutdown()
	}

	override fun getCount(): Int {
		return contacts.size
	}

	override fun getFilter(): Filter {
		return filter
	}

	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	private val avatarIndices = ConcurrentHashMap<String, Int>()

	override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
		// A row layout is inflated only when no recycled view is given, choosing the verbose or
		// the compact layout.
		val requiredView = convertView ?: View.inflate(context, if (verbose) {
			R.layout.message_contacts_verbose_line_layout
		} else {
			R.layout.message_contacts_line_layout
		}, null)

		val imageView = requiredView.findViewById<ImageView>(R.id.messageContactListAvatar)

		// The tag holds the CallbackHolder from this view's previous bind. Cancelling it stops an
		// older load from drawing another contact's avatar into this row.
		val oldCallback = imageView.tag

		if (oldCallback != null) {
			imageLoader.cancelRequest(oldCallback as ImageLoader.CallbackHolder)
		}

		val messageContact = getItem(position)

		// Restored to visible because a recycled row may have been hidden by the fallback branch
		// below.
		imageView.visibility = View.VISIBLE

		// A row without a picture URL shows a person icon for USER, a group icon for GROUP, and
		// otherwise hides the image while keeping its space.
		if (messageContact.pictureUrl.isNotEmpty()) {

			val index = avatarIndices.size
			avatarIndices.putIfAbsent(messageContact.pictureUrl, index)

			val callback = object : ImageLoader.BitmapCallback {
				override fun onBitmapReady(uri: String, avatar: Bitmap?) {

					setCircularAvatar(imageView, avatar)

				}
			}

			// Stored so that the next bind of this view can cancel this request.
			imageView.tag = ImageLoader.CallbackHolder(callback)

			imageLoader.loadAsync(messageContact.pictureUrl, callback)

		} else {
			if (messageContact.type == MessageContactDescriptor.Type.USER) {
				imageView.setImageResource(R.drawable.ic_message_contact_person)

			} else if (messageContact.type == MessageContactDescriptor.Type.GROUP) {
				imageView.setImageResource(R.drawable.ic_message_contact_group)

			} else {
				imageView.visibility = View.INVISIBLE
			}
		}

		val contactTextView = requiredView.findViewById<TextView>(R.id.messageContactListName)

		// Verbose rows always show the value. Compact rows prefer a non-empty name for USER
		// contacts, so a user named "Ann" shows "Ann" in compact mode but its value in verbose
		// mode.
		contactTextView.text = when {
			verbose -> messageContact.value
			messageContact.type == MessageContactDescriptor.Type.USER && messageContact.name.isNotEmpty() -> messageContact.name
			else -> messageContact.value
		}

		val actionView = requiredView.findViewById<View>(R.id.messageContactListDeleteUserButton)

		// GONE takes the hidden button out of the layout. The click listener is attached only when
		// the button is shown.
		actionView.visibility = if (showDeleteButton) {
			View.VISIBLE
		} else {
			View.GONE
		}
		if (showDeleteButton) {
			actionView.setOnClickListener {
				onContactSelected.invoke(messageContact)
			}
		}

		return requiredView
	}

	override fun getItem(position: Int): MessageContactDescriptor = contacts[position]

	/**
	 * The replacement is posted to the main thread; a later filter publish overwrites it.
	 */
	fun updateContacts(data: Collection<MessageContactDescriptor>) {
		JobManager.runMain {
			contacts.clear()
			contacts.addAll(data)
			notifyDataSetChanged()
		}
	}

	fun setDataRequestListener(dataRequestListener: ContactSearchListener): MessageContactAdapter {
		this.dataRequestListener = dataRequestListener
		return this
	}

	companion object
}
