/*
 * Shows a chat's images in a swipeable full-screen pager, with a toolbar giving the sender name, a
 * date and time subtitle, and share and download actions. onViewCreated takes the activity-scoped
 * view model, finds the pager and toolbar, and posts setupViews. setupViews reads the arguments,
 * asks the view model to load the chat's images, and collects its image flow into the adapter.
 * Each selected page copies its image's id, name, time and file into fields that the toolbar and
 * menu handlers read. onResume and onPause pair the receiver registration with hiding and
 * restoring the host activity's toolbar and system bars.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.zoho.livechat.android.R
import com.zoho.livechat.android.WindowUtils
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.ImagePager
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.utils.MobilistenUtil
import adapters.ImageViewerAdapter
import images.ImageLoader
import utils.StringUtils
import utils.SystemUiUtils
import utils.ToolbarUtils
import models.ImageMessage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ImageViewerFragment : BaseFragment() {
    private lateinit var imagePager: ImagePager
    private lateinit var adapter: ImageViewerAdapter
    private lateinit var viewModel: ImageViewerViewModel
    /**
     * The fields from here to file describe the image on screen: arguments seed them, and page
     * selection overwrites them.
     */
    private var chatId = ""
    private var messageId = ""
    private var displayName: String? = ""
    private var fileName = ""
    private var messageTime: Long = 0
    private var mimeType = ""
    private lateinit var toolbar: Toolbar
    private var systemUiReceiver: BroadcastReceiver? = null
    /**
     * Set just before a storage permission request so the pause caused by the permission dialog
     * does not restore the host chrome. onResume clears it.
     */
    private var downloadRequested = false
    /**
     * Registered at construction because activity result callers must be registered before the
     * fragment is created. The callback goes to onPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        onPermissionResult(isGranted)
    }

    private var file: File? = null


    private inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        /**
         * Reads the image at the page index from the flow's current value and copies its fields
         * into the fragment's state. The subtitle then follows the same date-and-time format used
         * at setup.
         */
        override fun onPageSelected(i: Int) {
            val images = viewModel.images.value
            if (i > images.size) return

            val image = viewModel.images.value[i] ?: return
            messageId = image.imageId
            fileName = image.fileName ?: ""
            messageTime = image.time
            mimeType = MimeTypeMap.getFileExtensionFromUrl(fileName)
            file = image.file

            updateUI(image.displayName, getDisplayDate(messageTime) + ", " + StringUtils.formatTime(messageTime))
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    // Toggles the toolbar and the system UI on each broadcast
    private fun createSystemUiReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // INVISIBLE rather than GONE keeps the toolbar's layout space, so the pager does
                // not resize on each toggle.
                toolbar.visibility = if (toolbar.visibility == View.VISIBLE) {
                    SystemUiUtils.setSystemUiVisible(activity, false)
                    View.INVISIBLE
                } else {
                    SystemUiUtils.setSystemUiVisible(activity, true)
                    View.VISIBLE
                }
            }
        }
    }

    /**
     * Mutates and returns the same calendar, zeroing the time fields to give local midnight of its
     * day.
     */
    private fun startOfDay(calendar: Calendar): Calendar {
        calendar.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar
    }

    private fun updateUI(title: String?, subtitle: String) {
        toolbar.title = title
        ToolbarUtils.setSubtitle(toolbar, subtitle)
    }

    /**
     * Selects the first image whose id matches, without animation, and records its file. With no
     * match the pager stays where it is. Callers pass the messageId field, which page selection
     * updates, so a new emission keeps the page currently shown rather than the one first opened.
     */
    private fun setupImagePager(images: List<ImageMessage>, messageId: String) {

        images.forEachIndexed { index, imageMessage ->
            if (imageMessage.imageId == messageId) {
                file = imageMessage.file
                imagePager.setCurrentItem(index, false)
                return
            }
        }
    }


    /**
     * Compares against local midnight today and yesterday with a strict greater-than. If it is
     * 10:00 now, a message at 08:00 gives the today string and one at 23:00 the previous day gives
     * the yesterday string. Anything at or before yesterday's midnight is formatted by formatDate.
     * The result is null if no resources are found.
     */
    fun getDisplayDate(messageTime: Long): String? {
        val todayStart = startOfDay(Calendar.getInstance())
        val yesterdayCal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val yesterdayStart = startOfDay(yesterdayCal)

        // getResources throws when the fragment is detached; runCatching turns that into null, and
        // the application's resources are used instead.
        val context = runCatching { getResources() }.getOrNull()

        return when {
            messageTime > todayStart.timeInMillis ->
                (context ?: MobilistenInitProvider.getApplication()?.resources)?.getString(R.string.livechat_day_today)

            messageTime > yesterdayStart.timeInMillis ->
                (context ?: MobilistenInitProvider.getApplication()?.resources)?.getString(R.string.livechat_day_yesterday)

            else -> formatDate(messageTime)
        }
    }

    /**
     * Each format call resets the formatter's internal calendar, so formatting now and then the
     * message time lets the two years be read from it in turn. A message from the same year shows
     * as month and day; one from another year also shows a two-digit year.
     */
    private fun formatDate(time: Long): String {
        val yearFormat = SimpleDateFormat("yyyy", Locale.getDefault())
        yearFormat.format(System.currentTimeMillis())
        val currentYear = yearFormat.calendar.get(Calendar.YEAR)
        yearFormat.format(time)
        return if (currentYear == yearFormat.calendar.get(Calendar.YEAR)) {
            SimpleDateFormat("MMM dd", Locale.getDefault()).format(time)
        } else {
            SimpleDateFormat("MMM dd, yy", Locale.getDefault()).format(time)
        }
    }

    /**
     * Runs after the toolbar is laid out, posted from onViewCreated.
     */
    private fun setupViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity?.window?.let { window ->
                activity?.window?.attributes?.let {
                    WindowUtils.setLayoutInDisplayCutoutMode(
                        it,
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    )
                }
                window.attributes = activity?.window?.attributes
            }

            // The top of the visible display frame is used as the toolbar's top margin, so the
            // toolbar sits below the status bar area in the edge-to-edge window.
            val contentRect = Rect()
            activity?.window?.decorView?.getWindowVisibleDisplayFrame(contentRect)
            (toolbar.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = contentRect.top
            }.let {
                toolbar.layoutParams = it
            }
        }

        if (context != null) {
            toolbar.navigationIcon = ResourcesCompat.getDrawable(
                requireContext().resources,
                R.drawable.salesiq_vector_navigation_back,
                context?.theme
            )
        }
        toolbar.setNavigationOnClickListener { view -> onNavigationClick(view) }
        toolbar.inflateMenu(R.menu.siq_menu_chat_imagepreview)
        // Tints the overflow icon white to show against the black pager background.
        toolbar.overflowIcon?.setColorFilter(
            PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        )

        toolbar.setOnMenuItemClickListener { item -> onMenuItemClick(item) }
        arguments?.let {
            chatId = it.getString("chat_id") ?: ""
            messageId = it.getString("message_id") ?: ""
            displayName = it.getString("display_name")
            fileName = it.getString("file_name") ?: ""
            messageTime = it.getLong("time")
            // Uses the text after the first dot, so "photo.jpg" looks up "jpg". A name with no dot
            // passes the whole name, because indexOf returns -1. Unknown types become an empty
            // string.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.indexOf(".") + 1)) ?: ""
        }

        viewModel.loadImages(chatId)
        // The adapter starts empty; the collector below fills it as the view model emits.
        val images = emptyList<ImageMessage>()
        adapter = ImageViewerAdapter(requireActivity(), images)
        imagePager.adapter = adapter
        lifecycleScope.launch {
            // collectLatest drops work for a superseded list. Each list replaces the adapter's
            // data before the pager is positioned, because setCurrentItem needs the new item
            // count.
            viewModel.images.collectLatest { images ->
                adapter.updateImages(images)
                adapter.notifyDataSetChanged()
                setupImagePager(images, messageId)
            }

        }

        // The initial title comes from the arguments, before any page is selected.
        updateUI(displayName, getDisplayDate(messageTime) + ", " + StringUtils.formatTime(messageTime))

        imagePager.addOnPageChangeListener(PageChangeListener())
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    /**
     * Acts on the pager's current item. The extension runs from the first dot and includes it, so
     * "photo.jpg" gives ".jpg", and a name with no dot is passed whole.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        val images: List<ImageMessage> = viewModel.images.value

        val index = imagePager.currentItem
        val imageMessage = images[index]
        val file = imageMessage.file
        var extension: String = fileName
        if (fileName.contains(".")) {
            extension = fileName.substring(fileName.indexOf("."))
        }

        if (item.itemId == R.id.share_image) {
            ImageLoader.shareFile(requireContext(), extension, null, file)
        } else {
            if (item.itemId == R.id.download_image) {
                // From Android Q on, the download goes ahead without a permission check. Earlier
                // versions need WRITE_EXTERNAL_STORAGE, and if it is not yet granted the download
                // waits for onPermissionResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ImageLoader.downloadFile(requireContext(), null, this.fileName, file)
                } else {
                    if(PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        downloadRequested = true
                        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }else{
                        ImageLoader.downloadFile(requireContext(), null, this.fileName, file)
                    }
                }
            }
        }
        // Returns false for every item, including share and download.
        return false
    }

    /**
     * Downloads the file held by the fragment's file field, which is the image last selected or
     * the one the pager was positioned on. A denial only shows a toast.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            ImageLoader.downloadFile(requireContext(), null, this.fileName, file)
        }else{
            MobilistenUtil.showToast(resources.getString(R.string.livechat_permission_storagedenied), Toast.LENGTH_SHORT)
        }
    }

    /**
     * Returns false when there is no activity or nothing to pop.
     */
    override fun onBackPressed(): Boolean {
        return activity?.supportFragmentManager?.popBackStackImmediate() ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false)
    }

    /**
     * Resets the cutout mode to default, undoing the short-edges mode set in onViewCreated and
     * setupViews.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity?.window?.let { w ->
                activity?.window?.attributes?.let {
                    WindowUtils.setLayoutInDisplayCutoutMode(it, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT)
                }
                w.attributes = activity?.window?.attributes
            }
        }
    }

    /**
     * The non-null assertion relies on onViewCreated having created the receiver before the first
     * pause.
     */
    override fun onPause() {
        super.onPause()
        if (activity != null) {
            val localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
            localBroadcastManager.unregisterReceiver(systemUiReceiver!!)
            // Skipped while a storage permission request is pending, so the viewer stays
            // full-screen behind the permission dialog.
            if(!downloadRequested) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                }
                (activity as? ChatActivity)?.setToolbarVisibility(View.VISIBLE)
                SystemUiUtils.setSystemUiVisible(activity, true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared on every resume, so a later pause restores the host chrome again.
        downloadRequested= false
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
            (activity as? ChatActivity)?.setToolbarVisibility(View.GONE)
            // Listens only for the given action on the local broadcast manager. Each broadcast
            // flips toolbar and system UI visibility.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(systemUiReceiver!!, IntentFilter("201"))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the view model and its image flow outlive this fragment's
        // view.
        viewModel = ViewModelProvider(requireActivity())[ImageViewerViewModel::class.java]
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity?.window?.let { w ->
                activity?.window?.attributes?.let {
                    WindowUtils.setLayoutInDisplayCutoutMode(
                        it,
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    )
                }
                w.attributes = activity?.window?.attributes
            }
        }
        // Created once per fragment instance, so the same object is registered in onResume and
        // unregistered in onPause.
        if (systemUiReceiver == null) {
            systemUiReceiver = createSystemUiReceiver()
        }
        imagePager = view.findViewById(R.id.siq_imagepager)
        // -0x1000000 is the ARGB int 0xFF000000, opaque black.
        imagePager.setBackgroundColor(-0x1000000)
        if (activity != null) {
            (activity as? ChatActivity)?.setToolbarVisibility(View.GONE)
        }

        toolbar = view.findViewById<Toolbar>(R.id.siq_chatimagesview_toolbar)
        // Posted so setupViews reads the toolbar's layout params and the window frame only after
        // layout.
        toolbar.post { setupViews() }
    }
}
