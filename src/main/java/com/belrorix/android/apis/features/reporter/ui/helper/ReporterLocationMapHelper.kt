/*
 * Builds the location step's detail inputs from the detail list for the location's type, fills
 * them from the AddressResult, and writes them back when the user is done. showMoreDetails sets
 * details, and onNextNavigation writes only what details holds. So with the section never opened,
 * or cleared by updateMoreDetails, nothing is written. Input i always belongs to details[i], and
 * that pairing is how values are matched when they are written back. Choice details keep their
 * value in the InfoData's selected field, and text details keep theirs in the EditText.
 */
package com.belrorix.android.apis.features.reporter.ui.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import app.databinding.ReporterLocationBinding
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.features.reporter.model.InfoData
import com.belrorix.android.apis.features.reporter.model.InputType
import com.belrorix.android.apis.features.reporter.presentation.ReporterViewModel
import com.belrorix.android.apis.features.reporter.utils.AddressInfo
import com.belrorix.android.apis.features.reporter.utils.PoiInfo
import com.belrorix.android.apis.features.reporter.utils.RoadInfo
import com.belrorix.android.apis.features.reporter.utils.getInfoMap
import strings.resolveString

/**
 * The location step's details section: the extra fields the organization asks for with each kind
 * of location (entrance and floor of an address, room of a POI, direction on a road ...), one
 * input each, written into the incident location when the user moves on.
 */
class ReporterLocationMapHelper(
    private val context: Context,
    private val binding: ReporterLocationBinding,
    private val viewModel: ReporterViewModel,
    private val onDone: () -> Unit
) {
    /**
     * Index i pairs with inputs[i]; when empty, onNextNavigation writes nothing.
     */
    private var details: List<InfoData> = emptyList()

    /**
     * Read from the binding on each access; its six inputs cap how many details can be shown.
     */
    private val inputs: List<EditText>
        get() = with(binding.detailsSection) {
            listOf(component1EditText, component2EditText, component3EditText, component4EditText, component5EditText, component6EditText)
        }

    fun init() {
        // The section starts hidden, so details stays empty until showMoreDetails runs.
        hideMoreDetails()
        // The values are written into the incident location before onDone, so the caller sees the
        // updated location.
        binding.reporterLocationDoneTextView.setOnClickListener {
            onNextNavigation()
            onDone()
        }
    }

    /**
     * True when either fine or coarse location is granted. It checks the context passed in, not
     * the field.
     */
    fun hasForegroundPermissions(context: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /** One input per detail the location's kind has; choice details switch value on each tap. */
    fun showMoreDetails(addressResult: AddressResult) {
        // Details beyond the sixth are dropped. A type with no detail list gives an empty list,
        // which hides every input.
        details = getInfoMap(addressResult.type).orEmpty().take(inputs.size)
        inputs.forEachIndexed { index, input ->
            val info = details.getOrNull(index)
            input.visibility = if (info == null) View.GONE else View.VISIBLE
            if (info == null) return@forEachIndexed
            input.hint = context.resolveString(info.typeData.stringRes)
            // The initial text comes from the location's current value for this detail's code.
            val value = read(addressResult, info.code)
            // NONE marks a choice detail. The stored value picks the option whose result matches
            // it, and no match leaves it unselected with empty text.
            if (info.inputType == InputType.NONE) {
                info.selected = info.typeData.values.firstOrNull { it.result == value }
                input.isFocusable = false
                input.setText(info.selected?.let { context.resolveString(it.stringRes) }.orEmpty())
                input.setOnClickListener {
                    val values = info.typeData.values
                    // Each tap steps to the next option and wraps around. With three options, the
                    // third goes back to the first. With nothing selected, indexOf gives -1, so
                    // the first tap picks the first option.
                    info.selected = values[(values.indexOf(info.selected) + 1) % values.size]
                    input.setText(context.resolveString(info.selected!!.stringRes))
                }
            } else {
                // The same EditText may have been a choice input for an earlier location, so
                // focusability and the click listener are reset here.
                input.isFocusable = true
                input.isFocusableInTouchMode = true
                input.setOnClickListener(null)
                input.inputType = if (info.inputType == InputType.NUMBER) android.text.InputType.TYPE_CLASS_NUMBER
                else android.text.InputType.TYPE_CLASS_TEXT
                input.setText(value.orEmpty())
            }
        }
        binding.detailsSection.root.visibility = View.VISIBLE
    }

    fun hideMoreDetails() {
        binding.detailsSection.root.visibility = View.GONE
    }

    /** A new location while the section is open shows that location's details instead. */
    fun updateMoreDetails(addressResult: AddressResult) {
        // While the section is hidden, details is cleared so that the old location's details
        // aren't written onto the new one.
        if (binding.detailsSection.root.visibility == View.VISIBLE) showMoreDetails(addressResult)
        else details = emptyList()
    }

    /** Writes what the user entered into the incident location. */
    fun onNextNavigation() {
        // The location object is changed in place and then passed back through
        // setIncidentLocation.
        val location = viewModel.incidentLocation
        // An empty text input writes null, which clears that field on the location.
        details.forEachIndexed { index, info ->
            val value = if (info.inputType == InputType.NONE) info.selected?.result
            else inputs[index].text?.toString()?.takeIf { it.isNotEmpty() }
            write(location, info.code, value)
        }
        viewModel.setIncidentLocation(location)
    }

    /**
     * Any type other than POI or Road is read as an address. A code its type doesn't know reads as
     * null.
     */
    private fun read(location: AddressResult, code: Int): String? = when (location.type) {
        AddressResult.Type.POI -> when (code) {
            PoiInfo.Building.code -> location.building
            PoiInfo.Floor.code -> location.floor
            PoiInfo.Room.code -> location.room
            PoiInfo.Comments.code -> location.comment
            else -> null
        }
        AddressResult.Type.Road -> when (code) {
            RoadInfo.Direction.code -> location.roadDirection
            RoadInfo.Comments.code -> location.comment
            RoadInfo.CloseTo.code -> location.intersectionKM
            // The Boolean becomes "true" or "false" here, and write parses it back with toBoolean,
            // under which any text other than "true" (in any case) becomes false.
            RoadInfo.BeforeAfter.code -> location.intersectionBefore?.toString()
            RoadInfo.Extra.code -> location.intersectionNumber
            else -> null
        }
        else -> when (code) {
            AddressInfo.Entrance.code -> location.entrance
            AddressInfo.Floor.code -> location.floor
            AddressInfo.Apartment.code -> location.apartment
            AddressInfo.Name.code -> location.name
            AddressInfo.Comments.code -> location.comment
            else -> null
        }
    }

    /**
     * Mirrors read code for code; a code its type doesn't know is ignored.
     */
    private fun write(location: AddressResult, code: Int, value: String?) {
        when (location.type) {
            AddressResult.Type.POI -> when (code) {
                PoiInfo.Building.code -> location.building = value
                PoiInfo.Floor.code -> location.floor = value
                PoiInfo.Room.code -> location.room = value
                PoiInfo.Comments.code -> location.comment = value
            }
            AddressResult.Type.Road -> when (code) {
                RoadInfo.Direction.code -> location.roadDirection = value
                RoadInfo.Comments.code -> location.comment = value
                RoadInfo.CloseTo.code -> location.intersectionKM = value
                RoadInfo.BeforeAfter.code -> location.intersectionBefore = value?.toBoolean()
                RoadInfo.Extra.code -> location.intersectionNumber = value
            }
            else -> when (code) {
                AddressInfo.Entrance.code -> location.entrance = value
                AddressInfo.Floor.code -> location.floor = value
                AddressInfo.Apartment.code -> location.apartment = value
                AddressInfo.Name.code -> location.name = value
                AddressInfo.Comments.code -> location.comment = value
            }
        }
    }
}
