/*
 * Shows a user's profile from ConfigurationStore as text lines, section headers and item rows.
 * When PermissionProfileResolver allows disabling equipment, it also lets roles and equipment be
 * toggled and sent back. onCreateView renders the cached details first, then refreshes them
 * through UserDetailsFetcher and renders again if the refresh reports success. Each toggleable row
 * registers a CheckboxDiffState in checkStates under itemKey, and back() consults these to warn
 * before leaving with unsaved toggles. sendUpdate posts the edited lists as JSON off the main
 * thread, stores them on success and resets the diff states, while busy() drives the spinner and
 * send button.
 */
package com.belrorix.android.apis.ui.screens

import com.sydalio.android.ViewHooks
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.configuration.fetchers.UserDetailsFetcher
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.locale.Localisation
import app.image.ImageLoader
import json.JsonObjectBuilder
import strings.ResourceStrings
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileFragment : CustomArgsFragment() {
    // Tracks whether a checkbox differs from the state it was shown with
    data class CheckboxDiffState(private val originalState: Boolean) {
        private var currentState: Boolean = originalState
        fun hasChanged(): Boolean = currentState != originalState
        fun revert() { currentState = originalState }
        fun setCurrent(state: Boolean) { currentState = state }
    }

    data class ViewHolder(val spinner: ProgressBar, val send: Button)
    /**
     * Stays null until populateProfile first runs, so busy() does nothing before then.
     */
    private var holder: ViewHolder? = null
    /**
     * Recomputed on every populateProfile call, so a permission change is picked up when the
     * profile is rendered again.
     */
    private var editable: Boolean = false
    /**
     * Keyed by itemKey, so two items with the same key share one entry and only the later one is
     * tracked.
     */
    private val checkStates: MutableMap<String, CheckboxDiffState> = HashMap()
    private lateinit var imageCache: ImageLoader
    private var executor: ExecutorService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with shutdown in onDestroy, so the pool lives as long as the fragment.
        this.executor = Executors.newFixedThreadPool(10)
    }

    private fun addHeader(parent: ViewGroup, stringId: Int) {
        val view: View = View.inflate(activity, R.layout.profile_text_header, null)
        val text: TextView = view.findViewById(R.id.profileHeaderTextView)
        text.text = ResourceStrings.getString(this, stringId)
        parent.addView(view)
    }

    private fun addLine(parent: ViewGroup, stringId: Int, value: String) {
        val view: View = View.inflate(activity, R.layout.profile_text_line, null)
        val text: TextView = view.findViewById(R.id.profileLineTextView)
        // Renders as the localized label, a colon and the value, for example "Login: jdoe".
        text.text = "${ResourceStrings.getString(this, stringId)}: $value"
        parent.addView(view)
    }

    private fun addCheckboxItems(parent: ViewGroup, items: Array<out UserDetails.ProfileItem>) {
        for (item in items) {
            val view: View = View.inflate(parent.context, R.layout.profile_list_cell, null)
            val checkBox: CheckBox = view.findViewById(R.id.profileListCellCheckbox)
            // A checked box means the item is active, which is why the stored flag is inverted
            // here and in the listener.
            checkBox.isChecked = !item.inactive
            checkBox.isEnabled = editable

            val key = itemKey(item)
            // Snapshots the state as first shown, before the listener below is attached, so
            // setting isChecked above does not count as a change.
            val diff = CheckboxDiffState(checkBox.isChecked)
            checkStates[key] = diff

            checkBox.setOnCheckedChangeListener { _, isChecked ->
                item.inactive = !isChecked
                diff.setCurrent(isChecked)
            }

            val image: ImageView = view.findViewById(R.id.profileListCellIcon)
            val iconUrl = item.iconUrl
            // Rows with a null or blank icon URL skip the load and keep the layout's default
            // image.
            if (!iconUrl.isNullOrBlank()) {
                imageCache.load(iconUrl) { _, bmp ->
                    if (bmp != null) {
                        image.setImageBitmap(bmp)
                        image.alpha = 1.0f
                    }
                }
            }

            val text: TextView = view.findViewById(R.id.profileListCellText)
            text.text = item.caption
            parent.addView(view)
        }
    }

    private fun addIconItems(parent: ViewGroup, items: Array<out UserDetails.ProfileItem>) {
        for (item in items) {
            val view: View = View.inflate(activity, R.layout.one_profile_cell, null)

            // Unlike the checkbox rows, the URL is passed on without a blank check.
            imageCache.load(item.iconUrl) { _, bmp ->
                if (bmp != null) {
                    val image = view.findViewById<ImageView>(R.id.profileCellImage)
                    image.alpha = 1.0f
                    image.setImageBitmap(bmp)
                }
            }

            val text: TextView = view.findViewById(R.id.profileCellText)
            text.text = item.caption
            parent.addView(view)
        }
    }

    /**
     * An item with id 7, caption Driver and runtime class named Title yields "7:Driver-Title", so
     * the class name separates roles from equipment that share an id and caption.
     */
    private fun itemKey(item: UserDetails.ProfileItem): String =
        "${item.id}:${item.caption}-${item.javaClass.simpleName}"

    private fun busy(busy: Boolean) {
        holder?.let { h ->
            h.spinner.visibility = if (busy) View.VISIBLE else View.GONE
            h.send.isEnabled = !busy
        }
    }

    private fun getLocalizedString(theId: Int): CharSequence =
        ViewHooks.getText(this, theId)

    @SuppressLint("ALInternalPluginDetector")
    override fun back(): Boolean {
        if (hasUnsavedChanges()) {
            AlertDialog.Builder(activity)
                .setTitle(getLocalizedString(R.string.unsavedChangesWarning))
                .setMessage(getLocalizedString(R.string.reallyWantToQuit))
                .setPositiveButton(getLocalizedString(android.R.string.yes)) { di, i -> onConfirmLeave(di, i) }
                .setNegativeButton(getLocalizedString(android.R.string.no)) { di, i -> onCancelLeave(di, i) }
                .show()
            return true
        }
        return super.back()
    }

    private fun onConfirmLeave(dialogInterface: DialogInterface, i: Int) {
        // Pops the back stack directly rather than calling super.back(), so the unsaved-changes
        // check is not repeated.
        fragmentManager?.popBackStack()
    }

    /**
     * The dialog closes itself on a button press, so cancelling only needs to leave the fragment
     * where it is.
     */
    private fun onCancelLeave(dialogInterface: DialogInterface, i: Int) {
    }

    private fun hasUnsavedChanges(): Boolean {
        // A read-only profile never reports changes, even if checkStates still holds entries from
        // an earlier editable render.
        if (!editable) return false
        return checkStates.values.any { it.hasChanged() }
    }

    private fun populateProfile(parent: View) {
        val container = parent.findViewById<LinearLayout>(R.id.profile_list_parent)
        // Clearing both the rows and the diff states lets a second render after a refresh start
        // over without duplicated rows or stale change flags.
        container.removeAllViews()
        checkStates.clear()

        val userDetails = ConfigurationStore.getInstance().userDetails
        editable = PermissionProfileResolver().isAllowedToDisableEquipment()

        addLine(container, R.string.userName,
            Localisation.formatName(userDetails.firstName, userDetails.lastName))
        addLine(container, R.string.loginName, userDetails.userName)
        addLine(container, R.string.organisationName, userDetails.organizationName)

        addHeader(container, R.string.groups)
        addIconItems(container, userDetails.departments)

        addHeader(container, R.string.roles)
        // Roles and equipment get checkboxes only when editable; groups are always shown as plain
        // icon rows.
        if (editable)
            addCheckboxItems(container, userDetails.titles)
        else
            addIconItems(container, userDetails.titles)

        addHeader(container, R.string.equipment)
        if (editable)
            addCheckboxItems(container, userDetails.equipments)
        else
            addIconItems(container, userDetails.equipments)

        val spinner = parent.findViewById<ProgressBar>(R.id.profileBusySpinner)
        val sendButton = parent.findViewById<Button>(R.id.profileAckButton)
        holder = ViewHolder(spinner, sendButton)
        // Captures this render's userDetails, so a later render replaces the listener with the
        // newer object.
        sendButton.setOnClickListener { sendUpdate(it, userDetails) }

        if (editable) {
            sendButton.visibility = View.VISIBLE
            sendButton.isEnabled = true
        } else {
            sendButton.visibility = View.GONE
            sendButton.isEnabled = false
            // Makes the bottom padding equal to the top padding when the send button is hidden.
            container.setPadding(
                container.paddingLeft,
                container.paddingTop,
                container.paddingRight,
                container.paddingTop
            )
        }
    }

    private fun sendUpdate(view: View, details: UserDetails) {
        val config = ConfigurationStore.getInstance()
        // Both toggleable lists are sent in full, not only the changed items.
        val requestBodyJson = JsonObjectBuilder()
            .putString("UserId", config.userId.toString())
            .putNumber("UpdatePolicy", 1)
            .putBuilder("User", JsonObjectBuilder()
                    .putString("OrganizationId", config.orgId.toString())
                    .putString("UserId", config.userId.toString())
                    .putSerializables("EquipmentList", details.equipments)
                    .putSerializables("TitleList", details.titles)
                )

        // Disables the send button until the request finishes, which blocks a second concurrent
        // post.
        busy(true)

        lifecycleScope.launch(Dispatchers.IO) {
            val reqData = HttpTransceiver().post(
                UriComposer.upsertUserUrl(),
                requestBodyJson.toString()
            )
            if (reqData.isSuccess) {
                // Stored details and diff states are updated on the main thread, the same thread
                // the checkbox listeners use.
                lifecycleScope.launch(Dispatchers.Main) {
                    config.userDetails.titles = details.titles
                    config.userDetails.equipments = details.equipments
                    config.setUserDetails(view.context, details, true)
                    // After a successful save, hasUnsavedChanges reports false even though
                    // originalState still holds the value first shown.
                    checkStates.values.forEach { it.revert() }
                }
            }
            // Views may only be touched on the main thread
            withContext(Dispatchers.Main) {
                busy(false)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without an attached activity no view is created, and super.onCreateView is not called.
        val activity = activity ?: return null
        super.onCreateView(inflater, container, savedInstanceState)

        // Must be assigned before populateProfile, because the row builders use this lateinit
        // property and would throw if it were uninitialized.
        imageCache = ImageLoader(activity, 131072, "ProfileIcons")

        val parent = inflater.inflate(R.layout.fragment_profile, container, false)
        // The first render uses whatever details are already cached, so the screen fills before
        // the network refresh completes.
        populateProfile(parent)

        busy(true)
        lifecycleScope.launch(Dispatchers.Main) {
            val refreshed = UserDetailsFetcher().refreshUserDetails(activity)
            busy(false)
            // A refresh that reports false keeps the first render and its checkbox states.
            if (refreshed)
                populateProfile(parent)
        }

        busy(false)
        return parent
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets already submitted tasks finish but accepts no new ones.
        executor?.shutdown()
    }
}
