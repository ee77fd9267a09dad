/*
 * Shows one asset's details as caption and value rows in two sections of the fragment layout, plus
 * an avatar image. onViewCreated takes the details either straight from the fragment arguments or
 * saved state, or by observing the parent fragment's view model, and hands each result to
 * bindDetails, which fans out to the row helpers. Fixed rows are cached by caption resource id, so
 * a later bind or the reverse-geocoding callback rewrites the same row instead of adding another.
 * Dynamic rows are tracked separately and replaced as a block on each bind. Values become web,
 * email, phone or maps links according to LinkifyKind.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui.tabs

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import ui.units.ActivityHelper
import app.bitmap.toRoundedDrawable
import app.phone.PhoneDialer
import strings.resourceString
import com.belrorix.android.apis.R
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetSource
import com.belrorix.android.apis.subsystems.searchableassets.presentation.AssetsViewModel
import com.belrorix.android.apis.subsystems.searchableassets.ui.AssetLookupArguments
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.threading.JobManager
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import geo.ReverseGeocoder
import java.util.regex.Matcher
import java.util.regex.Pattern

class AssetLookupDetailsFragment : CustomArgsFragment(), AssetLookupArguments {

    companion object

    /**
     * Maps the numeric type of a dynamic detail to a link style; only PHYSICAL_ADDRESS,
     * WEB_ADDRESS, EMAIL_ADDRESS and PHONE_NUMBER get links in the row helpers, and the other
     * constants fall to the else branch and show plain text.
     */
    private enum class LinkifyKind(val value: Int) {
        NONE(-1),
        PHYSICAL_ADDRESS(17),
        WEB_ADDRESS(21),
        EMAIL_ADDRESS(20),
        PHONE_NUMBER(15),
        PERSON(16),
        REPORT(18),
        GENERIC(19);

        companion object {
            /**
             * Scans every constant in turn; a value that matches none, such as 99, yields NONE, so
             * an unknown type shows plain text rather than failing.
             */
            fun fromValue(value: Int): LinkifyKind {
                for (o in values()) {
                    if (value == o.value) {
                        return o
                    }
                }
                return NONE
            }
        }
    }

    /**
     * value is the text shown in the row; projection is what a PHYSICAL_ADDRESS link searches for,
     * so a street can be shown while the link points at coordinates. When projection is null the
     * matched text is searched instead.
     */
    private data class LinkifiedLine(val value: String?, val projection: String?)

    /**
     * Scoped to the parent fragment, so this fragment shares the parent's instance and must be
     * hosted inside a fragment, since requireParentFragment throws otherwise. The lazy delegate
     * resolves it only on first read, in the non-argument branch of onViewCreated.
     */
    private val viewModel: AssetsViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * Keyed by caption string resource id, so a second bind with the same caption rewrites the
     * existing row in place instead of appending a duplicate.
     */
    private val inflatedLines = HashMap<Int, ViewGroup>()

    /**
     * Separator and rows added by the last addDynamicDetails call, removed before adding again.
     */
    private val dynamicDetailViews = ArrayList<View>()

    /**
     * Holds the avatar target while Picasso loads it, as Picasso keeps only a weak reference.
     */
    private var avatarTarget: Target? = null

    /**
     * Adds a line with linkification according to the provided type.
     */
    private fun addLinkifiedLine(
        layout: LinearLayout,
        titleId: Int,
        line: LinkifiedLine,
        kind: LinkifyKind,
    ) {
        val data = line.value
        // Null or blank values add no row, and a row already cached for this caption keeps its
        // earlier text.
        if (data.isNullOrBlank()) return

        // Checked before the lookup below so the row is cached and attached to the layout only on
        // first use.
        val isNewItem = inflatedLines[titleId] == null
        val lineView = inflatedLines[titleId] ?: (
                View.inflate(
                    layout.context,
                    R.layout.asset_lookup_details_line,
                    null
                ) as ViewGroup?
                ) ?: return
        if (isNewItem) {
            inflatedLines[titleId] = lineView
        }
        val captionView = lineView.findViewById<TextView>(R.id.assetLookupDetailsLineCaption)
        captionView.text = this@AssetLookupDetailsFragment.resourceString(titleId)
        val dataView = lineView.findViewById<TextView>(R.id.assetLookupDetailsLineData)
        dataView.text = data

        // Builds a maps search URL with the text as the query parameter; appendQueryParameter
        // percent-encodes it, so "52.1,4.3" becomes query=52.1%2C4.3.
        fun String.toMapsUri(): String {
            val uri = Uri.parse("https://www.google.com/maps/search/?api=1")
            return uri.buildUpon().appendQueryParameter("query", this).toString()
        }
        when (kind) {
            LinkifyKind.WEB_ADDRESS -> Linkify.addLinks(dataView, Linkify.WEB_URLS)
            LinkifyKind.EMAIL_ADDRESS -> Linkify.addLinks(dataView, Linkify.EMAIL_ADDRESSES)
            LinkifyKind.PHONE_NUMBER -> PhoneDialer.linkifyPhoneNumber(dataView)
            // The pattern matches the whole text and the match filter accepts it, so the value
            // becomes one link; the transform filter swaps in the projection when set. For
            // example, a row showing "12 Main St" with projection "52.1,4.3" opens a search for
            // the coordinates.
            LinkifyKind.PHYSICAL_ADDRESS -> Linkify.addLinks(
                dataView,
                Pattern.compile(".*"),
                "",
                { s: CharSequence, _: Int, _: Int -> true },
                { match: Matcher, url: String ->
                    val url = line.projection ?: url
                    url.toMapsUri()
                }
            )
            else -> {}
        }
        // A reused row is already a child of the layout, and adding a view that has a parent
        // throws IllegalStateException.
        if (isNewItem) {
            layout.addView(lineView)
        }
    }

    /**
     * Adds a line of text with the provided type of linkification.
     */
    private fun addLinkifiedText(
        layout: LinearLayout,
        titleId: Int,
        data: String?,
        kind: LinkifyKind = LinkifyKind.NONE
    ) {
        // Uses the shown text as its own projection, so address links search for exactly what is
        // displayed.
        addLinkifiedLine(layout, titleId, LinkifiedLine(data, data), kind)
    }

    /**
     * Adds a response line for each data item in the provided list
     */
    private fun addLinkifiedLines(
        layout: LinearLayout,
        titleId: Int,
        list: Array<out String>,
        kind: LinkifyKind
    ) {
        // All items share one row, one per line; an empty array joins to "" and so adds no row.
        val data = list.joinToString("\n")
        addLinkifiedText(layout, titleId, data, kind)
    }

    /**
     * Adds a row of text with the provided type of linkification.
     */
    private fun addRowLine(
        layout: LinearLayout,
        titleStr: String?,
        line: LinkifiedLine,
        kind: LinkifyKind
    ) {
        // Unlike addLinkifiedLine, rows here are never cached: the caption is a raw string and
        // every call appends a new row, so callers must remove old rows themselves, as
        // addDynamicDetails does.
        val data = line.value
        if (data.isNullOrBlank()) return

        val lineView = View.inflate(layout.context, R.layout.asset_lookup_details_line, null) as ViewGroup?
            ?: return
        val captionView = lineView.findViewById<TextView>(R.id.assetLookupDetailsLineCaption)
        captionView.text = titleStr
        val dataView = lineView.findViewById<TextView>(R.id.assetLookupDetailsLineData)
        dataView.text = data

        fun String.toMapsUri(): String {
            val uri = Uri.parse("https://www.google.com/maps/search/?api=1")
            return uri.buildUpon().appendQueryParameter("query", this).toString()
        }
        when (kind) {
            LinkifyKind.WEB_ADDRESS -> Linkify.addLinks(dataView, Linkify.WEB_URLS)
            LinkifyKind.EMAIL_ADDRESS -> Linkify.addLinks(dataView, Linkify.EMAIL_ADDRESSES)
            LinkifyKind.PHONE_NUMBER -> PhoneDialer.linkifyPhoneNumber(dataView)
            LinkifyKind.PHYSICAL_ADDRESS -> Linkify.addLinks(
                dataView,
                Pattern.compile(".*"),
                "",
                { s: CharSequence, _: Int, _: Int -> true },
                { match: Matcher, url: String ->
                    val url = line.projection ?: url
                    url.toMapsUri()
                }
            )
            else -> {}
        }

        layout.addView(lineView)
    }

    /**
     * Adds a separator and a row line for each dynamic detail of the asset
     */
    private fun addDynamicDetails(
        layout: LinearLayout,
        details: AssetLookupDetailsItem
    ) {
        // Removes the rows from the previous bind first, so a repeated observation replaces the
        // dynamic section rather than stacking a second copy.
        dynamicDetailViews.forEach { layout.removeView(it) }
        dynamicDetailViews.clear()
        // With null dynamicDetails the old rows are removed and nothing is added, not even the
        // separator; an empty list adds only the separator.
        details.dynamicDetails?.also { details ->
            val separator = View.inflate(
                layout.context,
                R.layout.asset_lookup_details_seperator,
                null
            )
            // Index where the separator lands; everything from here to the end after the loop is
            // this call's output. Example: with 5 children, the separator goes to index 5 and
            // three non-blank details to 6..8, so four views are recorded; details with blank
            // values add nothing and are not counted.
            val start = layout.childCount
            layout.addView(separator)

            for (detail in details) {
                addRowLine(
                    layout,
                    detail.key,
                    LinkifiedLine(detail.value, detail.value),
                    LinkifyKind.fromValue(detail.type)
                )
            }
            for (i in start until layout.childCount) {
                dynamicDetailViews.add(layout.getChildAt(i))
            }
        }
    }

    /**
     * Updates UI components of the fragment to show asset details.
     */
    private fun bindDetails(
        view: View,
        details: AssetLookupDetailsItem
    ) {
        val layout1 = view.findViewById<LinearLayout>(R.id.assetLookupDetailsSection1Container)
        val layout2 = view.findViewById<LinearLayout>(R.id.assetLookupDetailsSection2Container)

        addLinkifiedText(
            layout1,
            R.string.assetLookupFormCaptionAlias,
            details.assetAlias
        )

        var location: Location? = null
        // A location is built only when the flag is set and both coordinates are present;
        // otherwise there is no coordinate link and no geocoding.
        if (details.hasLocation && details.longitude != null && details.latitude != null) {
            location = Location("AssetLocation").apply {
                longitude = details.longitude!!
                latitude = details.latitude!!
            }
        }

        // Add strongly typed coordinates if coordinates available
        val coordinates = location?.run { "$latitude,$longitude" }
        // At this point coordinates reads "latitude,longitude", e.g. "52.1,4.3", and is null
        // without a location.
        var physicalAddressLineData: LinkifiedLine? = null

        // A street takes precedence and is shown at once, its link searching the coordinates when
        // known and the street otherwise. Without a street but with coordinates, the row is filled
        // later when reverse geocoding returns; with neither there is no location row.
        if (!details.street.isNullOrBlank()) {
            physicalAddressLineData = LinkifiedLine(details.street, coordinates ?: details.street)
        } else if (location != null && coordinates != null) {
            // Resolve the coordinates to an address, then update UI when result arrives
            ReverseGeocoder(requireActivity()).reverseGeocode(location) { address ->
                // Must run on UI thread when updating UI from background callback
                JobManager.runMain {
                    // An address with no lines (maxAddressLineIndex of -1) is treated like no
                    // result, so the row shows the raw coordinates; either way the link searches
                    // the coordinates.
                    val data = if (address != null && address.maxAddressLineIndex >= 0) {
                        // Show readable address
                        val formattedAddress = ReverseGeocoder.formatAddress(address, fallback = coordinates)
                        LinkifiedLine(formattedAddress, coordinates)
                    } else {
                        LinkifiedLine(coordinates, coordinates)
                    }

                    // Uses the same caption id as the street path, so the row is cached and a
                    // later bind updates it; it is appended at the end of layout1 when the
                    // callback runs.
                    addLinkifiedLine(
                        layout1,
                        R.string.assetLookupFormCaptionLocation,
                        data,
                        LinkifyKind.PHYSICAL_ADDRESS
                    )
                }
            }
        }

        if (physicalAddressLineData != null) {
            addLinkifiedLine(
                layout1,
                R.string.assetLookupFormCaptionLocation,
                physicalAddressLineData,
                LinkifyKind.PHYSICAL_ADDRESS
            )
        }

        addLinkifiedText(
            layout2,
            R.string.assetLookupFormCaptionComments,
            details.comment
        )

        addLinkifiedText(
            layout2,
            R.string.assetLookupFormCaptionUrl,
            details.s3Url,
            LinkifyKind.WEB_ADDRESS
        )

        addLinkifiedText(
            layout2,
            R.string.assetLookupFormCaptionVodUrl,
            details.vodUrl,
            LinkifyKind.WEB_ADDRESS
        )

        addLinkifiedText(
            layout2,
            R.string.assetLookupFormCaptionLiveUrl,
            details.liveUrl,
            LinkifyKind.WEB_ADDRESS
        )

        // Area code and number are joined with no separator, e.g. "030" and "1234567" give
        // "0301234567"; blank results are dropped and a null list becomes an empty array, which
        // adds no row.
        details.phones?.map { it.phoneAreaCode + it.phoneNumber }?.filter { it.isNotBlank() }
            ?.toTypedArray().orEmpty().run {
                addLinkifiedLines(
                    layout2,
                    R.string.assetLookupFormCaptionPhone,
                    this,
                    LinkifyKind.PHONE_NUMBER
                )
            }

        // Blank addresses are dropped and a null list yields no row; the rest share one row, one
        // per line.
        details.emails?.map { it.email }?.filter { it.isNotBlank() }
            ?.toTypedArray().orEmpty().run {
                addLinkifiedLines(
                    layout2,
                    R.string.assetLookupFormCaptionEmail,
                    this,
                    LinkifyKind.EMAIL_ADDRESS
                )
            }

        val imgView = view.findViewById<ImageView>(R.id.assetLookupDetailsAvatar)

        // Load the avatar image with Picasso
        if (!details.pictureUrl.isNullOrBlank()) {
            // The also block stores the target before the load can finish, and each bind with a
            // picture replaces the stored target. With no pictureUrl, Picasso is not called and
            // the image view keeps whatever the layout or an earlier bind set.
            Picasso.get().load(details.pictureUrl).into(object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    imgView?.setImageBitmap(bitmap)

                    // Open an enlarged version of the image when the
                    // user taps on it
                    imgView?.setOnClickListener {
                        // The dialog reuses the bitmap already loaded, scaled to fit, rather than
                        // fetching a larger copy.
                        val builder = AlertDialog.Builder(activity)

                        // 1. Instantiate an ImageView and set its properties
                        val imageView = ImageView(activity).apply {
                            // 2. Set up the layout parameters for the ImageView
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )

                            // 3. Adjust the scale type to ensure the content is fully visible
                            scaleType = ImageView.ScaleType.FIT_CENTER

                            // 4. Set a transparent background
                            setBackgroundColor(Color.TRANSPARENT)

                            // 5. Load the enlarged image into the ImageView
                            setImageBitmap(bitmap)
                        }

                        // 6. Configure the AlertDialog to display the ImageView without a title
                        builder.setView(imageView)

                        // Show the dialog and adjust its window properties
                        builder.show().window?.apply {
                            // Give the dialog window a transparent background
                            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        }
                    }
                }

                @SuppressLint("LongLogTag")
                override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                    // Show the default contact image as a rounded drawable; accessing
                    // resources throws IllegalStateException once the fragment is detached
                    try {
                        imgView?.setImageDrawable(
                            BitmapFactory
                                .decodeResource(resources, R.drawable.ic_message_contact_person)
                                ?.toRoundedDrawable(resources)
                        )
                        // Replaces any enlarge listener set by an earlier successful load, so
                        // tapping the fallback image does nothing.
                        imgView?.setOnClickListener {}
                    } catch (e: IllegalStateException) { }
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                }
            }.also { avatarTarget = it })
        }

        // Called last so dynamic rows stay after the fixed rows, even when a rebind appends a
        // newly non-blank fixed row: the old dynamic rows are then removed and the new ones
        // appended after it.
        addDynamicDetails(layout2, details)
    }

    private fun onDetailsMissing() {}

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Returning null without an attached activity means onViewCreated is not called and
        // nothing is bound.
        val activity = activity ?: return null

        ActivityHelper.hideKeyboard(activity)

        // Must run before the new layout is bound; stale entries would make addLinkifiedLine
        // update rows of the old view and never add them to the new one.
        inflatedLines.clear()
        return inflater.inflate(
            R.layout.asset_lookup_details_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a lookup item nothing is bound.
        val item = getAssetLookupItem(arguments, savedInstanceState) ?: return
        // Details and NearBy sources carry their details in the arguments or saved state and are
        // bound once, synchronously; other sources load them through the shared view model.
        when (item.getAssetSource()) {
            AssetSource.Details,
            AssetSource.NearBy -> {
                getAssetDetailsItem(arguments, savedInstanceState)?.also {
                    bindDetails(view, it)
                } ?: onDetailsMissing()
            }
            else -> {
                // Observed with the view lifecycle, so every emission while the view exists
                // rebinds, and the row caches make that an in-place update; a null emission goes
                // to onDetailsMissing.
                viewModel.getAssetDetailsByAssetId(item).observe(viewLifecycleOwner) {
                    it?.also { details ->
                        bindDetails(view, details)
                    } ?: onDetailsMissing()
                }
            }
        }
    }
}
