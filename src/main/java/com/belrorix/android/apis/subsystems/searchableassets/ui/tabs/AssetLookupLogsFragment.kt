/*
 * Shows the activity log of one looked-up asset as a list inside a tab that sits in a parent
 * fragment. onViewCreated picks where the log comes from by the item's asset source. It can start
 * a user or policy log request through JobManager, copy the log actions straight from a details
 * item, or ask the shared AssetsViewModel for details. Every path ends in the model's shared
 * logLiveData, and the observer on it hands each emission to showLogItems. LogAdapter maps each
 * AssetLogItem to an incident, text or user row layout and binds times, icons and texts into it.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui.tabs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLogItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupModel
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupUserItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupUserPolicyItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetSource
import com.belrorix.android.apis.subsystems.searchableassets.presentation.AssetsViewModel
import com.belrorix.android.apis.subsystems.searchableassets.ui.AssetLookupArguments
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.threading.JobManager
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import app.http.headers.ifNull
import strings.ResourceStrings
import ui.units.DensityConverter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.properties.Delegates

/**
 * Reads its lookup items from the fragment arguments or saved state through the
 * AssetLookupArguments defaults. It renders whatever the model's logLiveData holds while the view
 * lifecycle is active.
 */
class AssetLookupLogsFragment : CustomArgsFragment(), AssetLookupArguments {
    /**
     * Scoped to the parent fragment, so the tab shares one view model with its parent. It must be
     * hosted inside a parent fragment, or requireParentFragment throws on first access.
     */
    private val viewModel: AssetsViewModel by viewModels(ownerProducer = { requireParentFragment() })

    companion object {
        // Asks the item data interface for the log of the item's userId. Nothing is returned here,
        // so any result has to reach the screen through the interface's own state, such as
        // logLiveData.
        private fun loadUserLogs(
                idi: AssetLookupModel.ItemDataInterface,
                item: AssetLookupUserItem
        ) {
            item.run {
                idi.getLogForUserId(userId)
            }
        }

        // Same request as loadUserLogs, but keyed by the userId of a user-policy item.
        private fun loadUserPolicyLogs(
                idi: AssetLookupModel.ItemDataInterface,
                item: AssetLookupUserPolicyItem
        ) {
            item.run {
                idi.getLogForUserId(userId)
            }
        }

        // Called each time the view model's details live data emits. A non-null details item
        // pushes its log actions into logLiveData, which the observer registered in onViewCreated
        // then draws.
        private fun onDetailsLoaded(
                fragment: AssetLookupLogsFragment,
                idi: AssetLookupModel.ItemDataInterface,
                item: AssetLookupDetailsItem?
        ) {
            if (item != null) {
                idi.logLiveData.value = item.assetLogActions
            } else {
                fragment.showNotImplemented()
            }
        }

        // A null emission is drawn as an empty array, so the list is hidden and the no-activity
        // placeholder is shown instead.
        private fun onLogItemsLoaded(
                fragment: AssetLookupLogsFragment,
                view: View,
                items: Array<AssetLogItem>?
        ) {
            fragment.showLogItems(view, items ?: emptyArray())
        }
    }

    /**
     * The explicit super<AssetLookupArguments> qualifier selects the interface's default
     * implementation for each of these four readers.
     */
    override fun getAssetDetailsItem(arguments: Bundle?, savedInstanceState: Bundle?): AssetLookupDetailsItem? {
        return super<AssetLookupArguments>.getAssetDetailsItem(arguments, savedInstanceState)
    }

    override fun getAssetLookupItem(arguments: Bundle?, savedInstanceState: Bundle?): AssetLookupItem? {
        return super<AssetLookupArguments>.getAssetLookupItem(arguments, savedInstanceState)
    }

    override fun getAssetUserItem(arguments: Bundle?, savedInstanceState: Bundle?): AssetLookupUserItem? {
        return super<AssetLookupArguments>.getAssetUserItem(arguments, savedInstanceState)
    }

    override fun getAssetUserPolicyItem(arguments: Bundle?, savedInstanceState: Bundle?): AssetLookupUserPolicyItem? {
        return super<AssetLookupArguments>.getAssetUserPolicyItem(arguments, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.asset_lookup_logs_fragment, container, false)
    }

    /**
     * The order here matters: the source branch may set logLiveData before the observer is added.
     * LiveData still hands the latest value to a new observer once the view lifecycle is active,
     * so a value set by the details branch is not lost.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no attached activity there is no model to read from, so the view stays as inflated
        // and no observer is added.
        val idi = activity?.let { activity ->
            AssetLookupModel.get(activity).itemInterface
        } ?: return

        val item = getAssetLookupItem(arguments, savedInstanceState)
        // A null lookup item falls into the else branch, where item?.let does nothing, so no log
        // is requested. For example, an item whose source is Policy reads the policy item and
        // submits loadUserPolicyLogs as a JobManager job instead of calling it inline.
        when (item?.getAssetSource()) {
            AssetSource.User -> getAssetUserItem(arguments, savedInstanceState)?.let {
                JobManager.submit {
                    loadUserLogs(idi, it)
                }
            }

            AssetSource.Policy -> getAssetUserPolicyItem(arguments, savedInstanceState)?.let {
                JobManager.submit {
                    loadUserPolicyLogs(idi, it)
                }
            }

            // A details item already carries its log actions, so they are written to logLiveData
            // directly with no request.
            AssetSource.Details -> getAssetDetailsItem(arguments, savedInstanceState)?.let {
                it.assetLogActions.let {
                    idi.logLiveData.value = it
                }
            }

            else -> item?.let {
                // Any other source asks the view model for the asset's details. The result is
                // observed against the view lifecycle, so callbacks stop when the view is
                // destroyed.
                viewModel.getAssetDetailsByAssetId(it).observe(viewLifecycleOwner) { details ->
                    onDetailsLoaded(this, idi, details)
                }
            }
        }

        // The emitted array is spread into a fresh array before it is drawn, so the adapter does
        // not hold the array instance stored in the live data.
        idi.logLiveData.observe(viewLifecycleOwner) { items ->
            onLogItemsLoaded(this, view, items?.let { arrayOf<AssetLogItem>(*it) })
        }
    }

    private fun showNotImplemented() {
        TODO("Not yet implemented")
    }

    /**
     * Builds a new adapter and layout manager on every emission instead of updating the existing
     * ones.
     */
    private fun showLogItems(view: View, items: Array<AssetLogItem>) {
        val logsRecycleView = view.findViewById<RecyclerView>(R.id.assetLookupLogList)
        val logsPlaceholderView = view.findViewById<TextView>(R.id.assetLookupLogPlaceholder)
        val adapter = LogAdapter(view.context, items)

        // An empty list swaps the RecyclerView for the placeholder text. The non-empty branch
        // reverses both visibilities, so repeated emissions can flip back and forth.
        if (items.isEmpty()) {
            logsRecycleView.visibility = View.GONE
            logsPlaceholderView.visibility = View.VISIBLE
            logsPlaceholderView.text = ResourceStrings.getString(this, R.string.assetLookupLogNoActivityForAsset)
        } else {
            logsPlaceholderView.visibility = View.GONE
            logsRecycleView.visibility = View.VISIBLE
            logsRecycleView.setHasFixedSize(false)
            logsRecycleView.layoutManager = LinearLayoutManager(view.context)
            logsRecycleView.adapter = adapter
        }
    }

    /**
     * Chooses one of three row kinds per item through getItemViewType and onCreateViewHolder, and
     * fills it in onBindViewHolder. Formatting and Picasso loading are shared across rows.
     */
    class LogAdapter(
        private val context: Context,
        data: Array<AssetLogItem>
    ) : RecyclerView.Adapter<LogAdapter.LogViewHolder>() {
        /**
         * The common view accessors let onBindViewHolder load avatars and hide blank texts without
         * knowing the concrete row type.
         */
        abstract class LogViewHolder(
            private val container: ViewGroup
        ) : RecyclerView.ViewHolder(container) {
            abstract fun getAvatarView(): ImageView?
            abstract fun getTextViews(): List<TextView>
        }

        /**
         * Plain action row: title, address, date and time, plus an avatar.
         */
        class TextViewHolder(
            container: ViewGroup
        ) : LogViewHolder(container) {
            private val avatarView: ImageView = container.findViewById(R.id.assetLookupLogItemAvatar)
            private val titleView: TextView = container.findViewById(R.id.assetLookupLogTextTitle)
            private val addressView: TextView = container.findViewById(R.id.assetLookupLogTextAddress)
            private val dateView: TextView = container.findViewById(R.id.assetLookupLogTextDate)
            private val timeView: TextView = container.findViewById(R.id.assetLookupLogTextTime)
            private val textViews = listOf(
                    titleView, addressView, dateView, timeView
            )

            override fun getAvatarView(): ImageView? {
                return avatarView
            }

            override fun getTextViews(): List<TextView> {
                return textViews
            }

            fun getAddressView(): TextView {
                return addressView
            }

            fun getDateView(): TextView {
                return dateView
            }

            fun getTimeView(): TextView {
                return timeView
            }

            fun getTitleView(): TextView {
                return titleView
            }
        }

        /**
         * Row for a user log action: caller line with category icon, event text, date and time.
         */
        class UserViewHolder(container: ViewGroup) : LogViewHolder(container) {
            /**
             * Never assigned in this class, so getAvatarView returns null and onBindViewHolder
             * skips avatar loading for user rows.
             */
            private var avatarView: ImageView? = null
            private val callerView: TextView = container.findViewById(R.id.assetLookupUserLogCaller)
            private val eventView: TextView = container.findViewById(R.id.assetLookupUserLogEventText)
            private val dateView: TextView = container.findViewById(R.id.assetLookupUserLogDate)
            private val timeView: TextView = container.findViewById(R.id.assetLookupUserLogTime)
            private val imageView: ImageView = container.findViewById(R.id.assetLookupUserLogImage)
            private val textViews: List<TextView> = listOf(callerView, eventView, dateView, timeView)

            override fun getAvatarView(): ImageView? {
                return avatarView
            }

            override fun getTextViews(): List<TextView> {
                return textViews
            }

            fun getCallerView(): TextView {
                return callerView
            }

            fun getImageView(): ImageView {
                return imageView
            }

            fun getEventView(): TextView {
                return eventView
            }

            fun getTimeView(): TextView {
                return timeView
            }

            fun getDate(): TextView {
                return dateView
            }
        }

        /**
         * Icon resource and caller title shown on a user row, built by createUserLineDesc.
         */
        private data class UserLogLineDesc (
                val iconResource: Int,
                val title: String
        )

        /**
         * Action row whose title carries a small icon loaded by Picasso, with an added description
         * line.
         */
        class IncidentViewHolder(
            container: ViewGroup
        ) : LogViewHolder(container) {
            private var iconDrawable: Drawable? = null
            /**
             * Holds the Target of the current icon load. Picasso keeps targets only weakly, so
             * this strong reference keeps the load alive. The binding code also compares against
             * it to drop callbacks from earlier binds.
             */
            var iconTarget: Target? = null

            private val avatarView: ImageView = container.findViewById(R.id.assetLookupLogItemAvatar)
            private val titleView: TextView = container.findViewById(R.id.assetLookupLogIncidentTitle)
            private val addressView: TextView = container.findViewById(R.id.assetLookupLogIncidentAddress)
            private val descriptionView: TextView = container.findViewById(R.id.assetLookupLogIncidentDescription)
            private val dateView: TextView = container.findViewById(R.id.assetLookupLogIncidentDate)
            private val timeView: TextView = container.findViewById(R.id.assetLookupLogIncidentTime)
            private val textViews: List<TextView> = listOf(
                    titleView, addressView, descriptionView, dateView, timeView
            )

            override fun getAvatarView(): ImageView? {
                return avatarView
            }

            override fun getTextViews(): List<TextView> {
                return textViews
            }

            fun getAddressView(): TextView {
                return addressView
            }

            fun getDateView(): TextView {
                return dateView
            }

            fun getDescriptionView(): TextView {
                return descriptionView
            }

            fun getTimeView(): TextView {
                return timeView
            }

            fun getTitleView(): TextView {
                return titleView
            }

            /**
             * setCompoundDrawablesRelative uses the drawable's bounds as they are, so a drawable
             * passed here needs bounds already set. Null removes the start icon.
             */
            fun setIconDrawable(drawable: Drawable?) {
                iconDrawable = drawable

                with (titleView) {
                    setCompoundDrawablesRelative(drawable, null, null, null)

                }
            }
        }

        companion object {
            /**
             * Exclusive upper bound: action type ids 1 to 7 use the incident layout.
             */
            const val ACTION_TYPE_LIMIT = 8
        }

        /**
         * Replacing the array redraws the whole list through notifyDataSetChanged.
         */
        var data: Array<AssetLogItem> by Delegates.observable(data) { _, _, _ ->
            notifyDataSetChanged()
        }

        /**
         * Both formats follow the device's default locale and time zone.
         */
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        private val dateFormat = SimpleDateFormat("dd/MM/yy", Locale.getDefault())

        /**
         * 20dp converted to pixels once, on first use, and used as the icon's width and height.
         */
        private val iconSize: Int by lazy {
            DensityConverter(context).dpToIntConverter(20)
        }

        private val picasso = Picasso.get()

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * Examples: actionTypeId 3 gives 0 (incident), 8 gives 1 (text) because until excludes the
         * limit, and 0 or a negative id also gives 1.
         */
        private fun getActionViewType(action: AssetLogItem.AssetLogAction): Int {
            return when (action.actionTypeId) {
                in (1 until ACTION_TYPE_LIMIT) -> 0
                else -> 1
            }
        }

        /**
         * Must match the 100 case in onCreateViewHolder, or user rows would be inflated with the
         * text layout.
         */
        private fun getUserViewType(): Int {
            return 100
        }
        /**
         * The when covers both AssetLogItem subtypes with no else branch, so it relies on
         * AssetLogItem being a sealed type.
         */
        override fun getItemViewType(position: Int): Int {
            val item = data[position]
            return when (item) {
                is AssetLogItem.AssetLogAction -> getActionViewType(item)
                is AssetLogItem.AssetUserLogAction -> getUserViewType()
            }
        }

        /**
         * Every view is set again on each bind, so a recycled row keeps none of the previous
         * item's text or images.
         */
        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
            val item = data[position]
            val time = when (item) {
                is AssetLogItem.AssetLogAction -> item.actionTime
                is AssetLogItem.AssetUserLogAction -> item.activityTime
            }
            // SimpleDateFormat.format treats a Long as epoch milliseconds. For example, 3600000 in
            // a UTC zone gives "01:00" and "01/01/70". A null time leaves both strings empty, and
            // their views are then hidden.
            val hhMM = when (time) {
                null -> ""
                else -> timeFormat.format(time.toLong()) ?: ""
            }
            val dd_Mm_yy = when (time) {
                null -> ""
                else -> dateFormat.format(time.toLong()) ?: ""
            }

            // A URL is kept only if it is non-empty and the holder has an avatar view, so user
            // rows never reach the Picasso load below.
            val iconUrl = when (item) {
                is AssetLogItem.AssetLogAction -> item.actionIconUrl
                is AssetLogItem.AssetUserLogAction-> item.iconUrl
            }?.let {
                it
                        .takeIf {
                            it.isNotEmpty() && holder.getAvatarView() != null
                        }
            }

            // Without a usable URL, any pending avatar request is cancelled and the image cleared.
            // This stops a recycled row from showing the last item's avatar.
            iconUrl?.let {
                picasso.load(it).into(holder.getAvatarView())
            } ?: holder.getAvatarView()?.let {
                picasso.cancelRequest(it)
                it.setImageDrawable(null)
            }

            // Each branch runs only when the item type matches the holder, checked by the safe
            // cast. A mismatch leaves the row's texts untouched.
            when (holder) {
                is IncidentViewHolder -> (item as? AssetLogItem.AssetLogAction)?.run {
                    holder.getTitleView().text = incidentKindDesc
                    // Clearing the target before the new load means a late bitmap from an earlier
                    // bind fails the identity check below and is dropped.
                    holder.iconTarget = null
                    holder.setIconDrawable(null)
                    if (!incidentKindIconUrl.isBlank()) {
                        picasso.load(incidentKindIconUrl)
                                .into(object : Target {
                                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) = Unit

                                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                        // Only the most recent load for this holder may set the
                                        // icon. A failed load leaves the icon cleared.
                                        if (holder.iconTarget === this) {
                                            holder.setIconDrawable(
                                                    bitmap?.let {
                                                        BitmapDrawable(holder.getTitleView().context.resources, it)
                                                                .apply {
                                                                    // Bounds are set here because setIconDrawable uses
                                                                    // the relative compound setter, which draws nothing
                                                                    // for a drawable without bounds.
                                                                    bounds = Rect(0, 0, iconSize, iconSize)
                                                                }
                                                    }
                                            )
                                        }
                                    }

                                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) = Unit
                                }.also { holder.iconTarget = it })
                    }

                    holder.getAddressView().text = street
                    holder.getDescriptionView().text = actionDescription
                    holder.getTimeView().text = hhMM
                    holder.getDateView().text = dd_Mm_yy
                }

                is TextViewHolder -> (item as? AssetLogItem.AssetLogAction)?.run {
                    holder.getTitleView().text = comments
                    holder.getAddressView().text = street
                    holder.getTimeView().text = hhMM
                    holder.getDateView().text = dd_Mm_yy
                }

                is UserViewHolder -> (item as? AssetLogItem.AssetUserLogAction)?.run {
                    holder.getEventView().text = formatUserAction(this)
                    // These bind the same activityTime as hhMM and dd_Mm_yy above, wrapped in a
                    // Date, with empty text when it is null.
                    holder.getDate().text = activityTime?.let { dateFormat.format(Date(it.toLong())) } ?: ""
                    holder.getTimeView().text = activityTime?.let { timeFormat.format(Date(it.toLong())) } ?: ""
                    createUserLineDesc(this).run {
                        holder.getCallerView().text = this.title
                        holder.getImageView().setImageResource(this.iconResource)
                    }
                }
            }

            // Hides each text view whose text is blank so empty fields take no space. For example,
            // a user action of an unmapped type gets "" from formatUserAction and loses its event
            // line.
            holder.getTextViews().forEach {
                it.visibility = when (it.text.let { it != null && !it.isBlank() }) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }

            }
        }

        /**
         * Groups activity types into caller categories. For example, type 7 gives the status icon
         * and status title, while type 1 matches no group and gets the else branch's system icon.
         */
        private fun createUserLineDesc(action: AssetLogItem.AssetUserLogAction): UserLogLineDesc {
            return when (action.userActivityType) {
                2, 3, 7 -> {
                    UserLogLineDesc(
                            R.drawable.log_icon_status,
                            ResourceStrings.getString(context, R.string.userLogEventCategoryUserStatus)
                    )
                }

                4, 5, 8, 9 -> {
                    UserLogLineDesc(
                            R.drawable.log_icon_system,
                            ResourceStrings.getString(context, R.string.userLogEventCategorySystem)
                    )
                }

                6, 10, 11, 12 -> {
                    UserLogLineDesc(
                            R.drawable.log_icon_update,
                            ResourceStrings.getString(context, R.string.userLogEventCategoryUserUpdate)
                    )
                }

                13, 14, 15, 16 -> {
                    UserLogLineDesc(
                            R.drawable.log_icon_unit,
                            ResourceStrings.getString(context, R.string.userLogEventCategoryUnit)
                    )
                }

                17 -> {
                    UserLogLineDesc(
                            R.drawable.log_icon_messaging,
                            ResourceStrings.getString(context, R.string.userLogEventCategoryMessaging)
                    )
                }

                else -> {
                    /* unexpected code comes back as if it was system */
                    //  as a result try to at the least provide some descriptive info here
                    UserLogLineDesc(
                        R.drawable.log_icon_system,
                        ifNull(action.updatorDisplayName, ResourceStrings.getString(context, R.string.userLogEventCategorySystem))
                    )
                }
            }
        }

        /**
         * Types 6, 7, 14 and 17 pass statusDesc as a format argument to their string. Types
         * outside 1 to 17 give an empty string.
         */
        private fun formatUserAction(action: AssetLogItem.AssetUserLogAction): String {
            return when (action.userActivityType) {
                1 -> {
                    ResourceStrings.getString(context, R.string.userLogEventUserDateCreated)
                }

                2 -> {
                    ResourceStrings.getString(context, R.string.userLogEventLastLoginDate)
                }

                3 -> {
                    ResourceStrings.getString(context, R.string.userLogEventLastLogoutDate)
                }

                4 -> {
                    ResourceStrings.getString(context, R.string.userLogEventPasswordUpdateTime)
                }

                5 -> {
                    ResourceStrings.getString(context, R.string.userLogEventLastVersionUpDateTime)
                }

                6 -> {
                    ResourceStrings.getString(context, R.string.userLogEventDynamicStatus, action.statusDesc)
                }

                7 -> {
                    ResourceStrings.getString(context, R.string.userLogEventAvailabilityStatus, action.statusDesc)
                }

                8 -> {
                    ResourceStrings.getString(context, R.string.userLogEventUserDisabled)
                }

                9 -> {
                    ResourceStrings.getString(context, R.string.userLogEventUserEnabled)
                }

                10 -> {
                    ResourceStrings.getString(context, R.string.userLogEventAddedAsContact)
                }

                11 -> {
                    ResourceStrings.getString(context, R.string.userLogEventLastDispatcherLoginDate)
                }

                12 -> {
                    ResourceStrings.getString(context, R.string.userLogEventLastDispatcherLogoutDate)
                }

                13 -> {
                    ResourceStrings.getString(context, R.string.userLogEventUnitIncidents)
                }

                14 -> {
                    ResourceStrings.getString(context, R.string.userLogEventUnitStatuses, action.statusDesc)
                }

                15 -> {
                    ResourceStrings.getString(context, R.string.userLogEventUnitMemberAdded)
                }

                16 -> {
                    ResourceStrings.getString(context, R.string.userLogEventUnitMemberRemoved)
                }

                17 -> {
                    ResourceStrings.getString(context, R.string.userLogEventUserActivityType, action.statusDesc)
                }

                else -> ""
            }
        }

        /**
         * View type 1 and any unknown type both inflate the text layout and get a TextViewHolder,
         * the same fallback used in the holder choice below.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
            val layoutId = when (viewType) {
                0 -> R.layout.asset_lookup_log_incident_type

                1 -> R.layout.asset_lookup_log_text_type

                100 -> R.layout.asset_lookup_log_user_type

                else -> R.layout.asset_lookup_log_text_type
            }

            return LayoutInflater.from(parent.context).inflate(layoutId, parent, false).let {
                // The holders take a ViewGroup, so each row layout's root must be a ViewGroup, or
                // this cast throws.
                it as ViewGroup
                when (viewType) {
                    0 -> IncidentViewHolder(it)

                    100 -> UserViewHolder(it)

                    else -> TextViewHolder(it)
                }
            }
        }
    }
}
