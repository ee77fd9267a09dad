/*
 * Builds a screen for reporting where and when one asset was seen. onCreateView inflates the
 * layout and launches setupView, which reads the current asset from the model's live data, shows
 * its name, and prefills the location from the device's best fix and the time with now. The time
 * picker and the address suggestions overwrite lastTime and lastAddress. onSaveClicked packs those
 * two values and the typed comment into an AssetDataLogReportItem and sends it through the model's
 * item interface, then re-fetches the asset before closing the screen.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui.menu

import android.graphics.drawable.Drawable
import android.location.Address
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetDataLogReportItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupListItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupModel
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupUserItem
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.exceptions.CaughtException

import app.address.AddressSuggestionAdapter
import app.datetime.DateTimePicker

import geo.AddressSummary
import geo.ReverseGeocoder
import geo.prettyCoordinates

import ui.units.ActivityHelper

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A fragment that lets you report the location and time of a single asset
 */
class AssetLookupReportFragment : CustomArgsFragment() {

    /**
     * Read only once, in setupView, so setDefaultAvatar has to be called before setup runs for the
     * image to show.
     */
    private var defaultAvatar : Drawable? = null

    // The user interface elements that the fragment manages
    private lateinit var holder : ViewHolder

    /**
     * Assigned in setupView before the asset checks, and used only there to reverse-geocode the
     * device location.
     */
    private lateinit var locationResolver : ReverseGeocoder

    // The last address picked (or automatically selected by the fragment)
    private var lastAddress : Address? = null

    // The last time picked (or automatically selected by the fragment)
    private var lastTime : Calendar? = null

    // The model for this fragment - the underlying state
    private val model : AssetLookupModel? by lazy {
        // Built on first access; requireContext throws if the fragment is not attached at that
        // moment.
        createModel()
    }

    // The asset that we are manipulating
    private val assetItem : AssetLookupDetailsItem? by lazy {
        // A snapshot of the live data value at first access, so later changes to that value are
        // not seen here.
        computeDetailsItem()
    }

    private val detailsItem : AssetLookupDetailsItem?
        get() = assetItem

    // Whether editing is allowed for this user
    private val canEditTime : Boolean by lazy {
        // Evaluated once on first read and then cached for the life of the fragment.
        canModifyTimeOrLocation()
    }

    private val isEditAllowed : Boolean
        get() = canEditTime

    // Create the model from the fragment's context
    private fun createModel() : AssetLookupModel? {
        return  AssetLookupModel.get(requireContext())
    }

    // Create the detailsItem from the model
    private fun computeDetailsItem() : AssetLookupDetailsItem? {
        // The safe cast gives null when the current value is a list or user item rather than a
        // details item.
        return model?.itemInterface?.assetLiveData?.value as? AssetLookupDetailsItem
    }

    private fun canModifyTimeOrLocation() : Boolean {
        return PermissionProfileResolver().isAllowedToModifyTimeOrLocationAssetLogUpdate()
    }

    fun setDefaultAvatar(drawable: Drawable?) {
        defaultAvatar = drawable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate layout
        val root = inflater.inflate(R.layout.asset_lookup_report_layout, container, false) as? ViewGroup
            ?: return null
        // The root is returned at once while setup runs in a coroutine, so the views are filled in
        // after onCreateView has returned; the Boolean result is ignored.
        launchUI {
            setupView(true, root)
        }
        return root
    }

    /**
     * INVISIBLE keeps the save button's space in the layout, and disabling it stops a second save
     * from starting while one is pending.
     */
    private fun busy(busy : Boolean) {
        holder.busySpinner.visibility = if(busy) View.VISIBLE else View.GONE
        holder.saveButton.visibility = if(busy) View.INVISIBLE else View.VISIBLE
        holder.saveButton.isEnabled = !busy
    }

    /**
     * Any early false return happens before holder and the listeners are assigned, leaving the
     * screen with its inflated defaults.
     */
    private suspend fun setupView(fileSetupSuccess: Boolean, root : ViewGroup) : Boolean {
        val activity = activity ?: return false

        if (!fileSetupSuccess) {
            return true
        }

        locationResolver = ReverseGeocoder(activity)

        // Fetch the current asset details
        val model = model ?: return false
        val itemInterface = model.itemInterface ?: return false
        val item = itemInterface.assetLiveData?.value as? AssetLookupItem ?: return false

        holder =
            ViewHolder(root)
        holder.avatarView.setImageDrawable(defaultAvatar)
        // An item of any other type ends setup with false, after holder has been created but
        // before the listeners are set.
        holder.nameView.text = when(item) {
            is AssetLookupDetailsItem -> item.displayName
            is AssetLookupListItem -> item.displayName
            is AssetLookupUserItem -> item.displayName
            else -> return false
        }

        // Resolve a default location

        // Fetch the device's best location off the main thread
        val loc = withContext(Dispatchers.Default) {
            val locationFacade = LocationFacade.get(activity)
            // Runs on the Default dispatcher so the main thread is not held up. A null result
            // leaves the location field empty and lastAddress null.
            locationFacade.bestLocation(3_000L)
        }

        // The reverseGeocode callback must run exactly once, because suspendCoroutine resumes this
        // coroutine only when it is called and throws on a second resume.
        if (null != loc) {

            // Fall back to an address built from the raw coordinates
            val locAddress = suspendCoroutine<Address?> { continuation ->
                locationResolver.reverseGeocode(
                    loc
                ) { address ->
                    continuation.resume(address)
                }
            } ?: Address(Locale.getDefault()).apply {
                // Copying the coordinates means a save still carries a position when geocoding
                // returns no address.
                latitude = loc.latitude
                longitude = loc.longitude
                setAddressLine(0, loc.prettyCoordinates())
            }

            // The field shows a summary, while lastAddress keeps the full Address that will be
            // sent.
            val summarizedAddress = AddressSummary(locAddress).format()
            holder.locationView.setText(summarizedAddress)
            lastAddress = locAddress
        }

        // Resolve a default time as 'now' in the local time zone
        val picker = DateTimePicker(activity)
        // A GregorianCalendar built with no arguments holds the current instant in the default
        // time zone and locale.
        val now = GregorianCalendar()
        lastTime = now
        holder.timeView.text = picker.formatDateTime(now)
        // The listener is attached even when editing is not allowed; onTimeClicked makes the
        // permission check.
        holder.timeView.setOnClickListener { view ->
            onTimeClicked(picker, view)
        }

        // Allow location edits only if the user may change them
        holder.locationView.isEnabled = isEditAllowed
        // With a threshold of 3, suggestions appear only after three characters have been typed.
        holder.locationView.threshold = 3
        holder.locationView.setAdapter(holder.addressAdapter)
        // Only picking a suggestion changes lastAddress. Text typed without picking one is not
        // sent, and the earlier address stays in place.
        holder.locationView.onItemClickListener =
            AdapterView.OnItemClickListener { view, tv, position, id ->
                onAddressSelected(
                    view,
                    tv,
                    position,
                    id
                )
            }

        // Listen for save
        holder.saveButton.setOnClickListener { view ->
            onSaveClicked(activity, view)
        }
        return true
    }

    private fun onTimeClicked(picker: DateTimePicker, v : View) {
        // Without permission the tap is ignored and the prefilled time stays.
        if(isEditAllowed) {
            picker.pickDateTime { cal ->
                onDateSelected(picker, cal)
            }
        }
    }

    private fun onDateSelected(picker: DateTimePicker, cal : Calendar) {
        holder.timeView.text = picker.formatDateTime(cal)
        // The picked calendar replaces the default now and becomes the time that will be sent.
        lastTime = cal
    }

    private fun onAddressSelected(
        view: AdapterView<*>?,
        tv: View?,
        position: Int,
        id: Long
    ) {
        // The position indexes the adapter's current suggestion list. Its formatted text is shown
        // and its Address is stored.
        val selAddr = holder.addressAdapter.getItem(position)
        holder.locationView.setText(selAddr.format())
        lastAddress = selAddr.address
    }

    private fun onSaveClicked(activity:FragmentActivity, v : View) {
        busy(true)
        // All values are captured on the main thread before the coroutine starts, so edits made
        // after the tap do not change this report. A null address or time is passed on as null.
        val lastAddr = lastAddress
        val lastMillis = lastTime?.timeInMillis
        val comment = holder.descriptionView.text.toString()
        val update = AssetDataLogReportItem(lastAddr, lastMillis, comment)

        // Launched in lifecycleScope, so the work is cancelled if the fragment's lifecycle is
        // destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                // A null retcode, meaning there was no model or interface, falls into the else
                // branch and is reported as a failure.
                val retcode = model?.itemInterface?.reportAsset(detailsItem, update)
                if (retcode != null && retcode.isSuccess) {
                    // Re-download the details item to confirm the report
                    val newItem = model?.itemInterface?.getAssetDetailsForAssetId(
                        detailsItem?.assetId,
                        detailsItem?.assetExternalId
                    )

                    // Fail if the asset can no longer be fetched
                    if (newItem == null) {
                        // The fetched item is only tested for null; its contents are not used.
                        throw CaughtException("ReportFailure")
                    }

                } else {
                    // When the result carries an exception, that exception is wrapped instead of
                    // the generic failure message.
                    retcode?.exception?.let {
                        throw CaughtException(
                            it
                        )
                    }
                    throw CaughtException("ReportFailure")
                }
            } catch (ce : CaughtException) {
                // Only CaughtException is handled here; any other exception propagates out of the
                // coroutine.
                Toast.makeText(activity, R.string.connectionError, Toast.LENGTH_LONG).show()
                return@launch
            } finally {

                // Runs on both the success path and the error path, so the button comes back
                // before either toast appears.
                busy(false)
            }
            // Reached only when the report succeeded and the asset was fetched again.
            Toast.makeText(activity, R.string.sent_successfully, Toast.LENGTH_LONG).show()
            ActivityHelper.hideKeyboard(activity)
            // Closes this screen after the keyboard has been hidden.
            fragmentManager?.popBackStack()
        }
    }

    /**
     * Looks up every view once. The non-null assertions and casts throw if the layout lacks one of
     * these ids or uses a different view type.
     */
    private class ViewHolder(root: View) {
        val avatarView: ImageView = root.findViewById<View>(R.id.assetLookupReportAssetAvatar)!! as ImageView
        val nameView: TextView = root.findViewById<View>(R.id.assetLookupReportAssetName)!! as TextView
        val locationView: AutoCompleteTextView =
            root.findViewById<View>(R.id.assetLookupReportLocationName)!! as AutoCompleteTextView
        val timeView: TextView = root.findViewById<View>(R.id.assetLookupReportTimeName)!! as TextView
        val descriptionView: EditText =
            root.findViewById<View>(R.id.assetLookupReportDescription)!! as EditText
        val busySpinner: ProgressBar = root.findViewById<View>(R.id.assetLookupReportBusySpinner)!! as ProgressBar
        val saveButton: ImageButton = root.findViewById<View>(R.id.assetLookupReportSaveButton)!! as ImageButton

        /**
         * Created with the root's context and attached to locationView in setupView.
         */
        val addressAdapter: AddressSuggestionAdapter = AddressSuggestionAdapter(root.context)
    }
}
