/*
 * Shows the related entities of one asset as a list grouped by entity type, inside a parent
 * fragment. The fragment shares AssetsViewModel through its parent fragment's ViewModelStore and
 * observes the details for the asset passed in. Each update is flattened into header and data
 * cells and handed to a new RelationAdapter. The adapter uses each cell's layout resource as its
 * view type, so onCreateViewHolder maps that id back to a Type to choose the holder. Data holders
 * turn report, address, email and phone values into tappable links, and a placeholder text
 * replaces the list when there are no cells.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui.tabs

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.text.HtmlCompat
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belrorix.android.apis.R
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetEntity
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetEntityType
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import com.belrorix.android.apis.subsystems.searchableassets.presentation.AssetsViewModel
import com.belrorix.android.apis.subsystems.searchableassets.ui.AssetLookupArguments
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import java.util.regex.Pattern
import kotlin.properties.Delegates
import strings.ResourceStrings

class AssetLookupRelationsFragment : CustomArgsFragment(), AssetLookupArguments {
    /**
     * Resolved only on first read, which happens when viewModel is first used in onViewCreated,
     * after the fragment is attached. requireParentFragment throws if there is no parent. NONE
     * skips locking, so this must only be read from one thread.
     */
    private val parentOwner = lazy(LazyThreadSafetyMode.NONE) {
        requireParentFragment()
    }
    /**
     * Using the parent's store gives this fragment the same AssetsViewModel instance as anything
     * else scoped to that parent. Extras and factory come from the parent when it supplies
     * defaults; otherwise it falls back to empty extras and this fragment's own factory.
     */
    private val viewModelLazy = createViewModelLazy(AssetsViewModel::class, { parentOwner.value.viewModelStore }, {
        (parentOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }, {
        (parentOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: defaultViewModelProviderFactory
    })
    /**
     * The model is created on the first read of this property.
     */
    private val viewModel: AssetsViewModel get() = viewModelLazy.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.asset_lookup_relations_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lookup item comes from either the fragment arguments or the saved state, both passed
        // through.
        val relation = getAssetLookupItem(arguments, savedInstanceState)
        // Observing with viewLifecycleOwner ties the subscription to the view, so it ends when the
        // view is destroyed and is registered again for each new view. Each emission rebuilds and
        // rebinds the whole list.
        viewModel
            .getAssetDetailsByAssetId(relation)
            .observe(viewLifecycleOwner) {
                onAssetDetailsChanged(view, it)
            }
    }

    private fun onAssetDetailsChanged(view: View, item: AssetLookupDetailsItem?) {
        // A null emission leaves the current list or placeholder unchanged.
        if (item != null) {
            val cellData = buildRelationCells(item)
            bindRelations(view, cellData)
        }
    }

    /**
     * groupBy keeps keys in order of first appearance, so each type gets one header followed by
     * one data cell per entity. For example, entities with type ids 3, null, 3 give groups 3 ->
     * [a, c] and 1 -> [b], producing Header(a), Data(a), Data(c), Header(b), Data(b). Null
     * assetEntities yields an empty list.
     */
    private fun buildRelationCells(item: AssetLookupDetailsItem): List<RelationCell> {
        // entities without a type id are grouped under type 1
        val relationByType = item.assetEntities?.groupBy { it.assetEntityTypeId ?: 1 }
        val content = mutableListOf<RelationCell>()
        relationByType?.keys?.forEach { type ->
            val typeData = relationByType[type]
            // The header takes its entity type and icon from the first entry of the group only.
            typeData?.firstOrNull()?.let { firstEntryForType ->
                val entityType = AssetEntity.getAssetEntityType(firstEntryForType)
                content.add(RelationCell.RelationHeader(entityType, firstEntryForType.iconUrl))
                typeData.forEach { relationEntry ->
                    val name = relationEntry.name
                    if (name.isNullOrBlank()) {
                    }
                    // When value is null, the name is used instead; this value is later the link
                    // target.
                    val value = relationEntry.value ?: relationEntry.name
                    val entityType = AssetEntity.getAssetEntityType(relationEntry)
                    content.add(RelationCell.RelationData(entityType, relationEntry.name, value))
                }
            }
        }
        return content
    }

    private fun bindRelations(view: View, cellData: List<RelationCell>) {
        val relationsList = view.findViewById<RecyclerView>(R.id.assetLookupRelationsList)
        val relationsPlaceholder = view.findViewById<TextView>(R.id.assetLookupRelationsPlaceholder)
        // A new adapter is built on every emission and replaces the previous one, rather than
        // being updated through its data setter.
        val adapter = RelationAdapter(view.context, cellData)
        if (cellData.isEmpty()) {
            relationsList.visibility = View.GONE
            relationsPlaceholder.visibility = View.VISIBLE
            relationsPlaceholder.text = ResourceStrings.getFragmentString(this, R.string.assetLookupNoRelationsForAsset)
        } else {
            relationsPlaceholder.visibility = View.GONE
            relationsList.visibility = View.VISIBLE
            // The layout manager is reassigned on every non-empty update.
            relationsList.setHasFixedSize(false)
            relationsList.layoutManager = LinearLayoutManager(view.context)
            relationsList.adapter = adapter
        }
    }

    /**
     * Each cell carries its Type, which fixes the layout it is drawn with.
     */
    sealed class RelationCell(val type: Type) {
        /**
         * layoutRes also serves as the adapter's view type id, so two entries must never share a
         * layout.
         */
        enum class Type(@LayoutRes val layoutRes: Int) {
            Header(R.layout.asset_lookup_relations_header),
            Data(R.layout.asset_lookup_relations_data)
            ;

            companion object {
                /**
                 * This is a linear scan. It returns null for an unknown id, and onCreateViewHolder
                 * turns that into an EmptyViewHolder.
                 */
                fun fromLayoutRes(@LayoutRes layoutRes: Int): Type? = values().firstOrNull { it.layoutRes == layoutRes }
            }
        }

        data class RelationHeader(
            val assetType: AssetEntityType,
            val iconUrl: String?
        ) : RelationCell(Type.Header)

        data class RelationData(
            val assetType: AssetEntityType,
            val name: String?,
            val value: String?
        ) : RelationCell(Type.Data)
    }

    class RelationAdapter(
        private val context: Context,
        data: List<RelationCell>
    ): RecyclerView.Adapter<RelationAdapter.RelationViewHolder>() {

        /**
         * Assigning a new list redraws every row. The constructor's initial value does not trigger
         * the callback.
         */
        var data: List<RelationCell> by Delegates.observable(data) { _, _, _ ->
            notifyDataSetChanged()
        }

        sealed class RelationViewHolder(val view: View): RecyclerView.ViewHolder(view) {
            abstract fun bind(cellData: RelationCell)

            class HeaderViewHolder(view: View): RelationViewHolder(view) {
                override fun bind(cellData: RelationCell) {
                    // This cast holds because getItemViewType and onCreateViewHolder pair header
                    // cells with this holder. Any other cell type would throw.
                    cellData as RelationCell.RelationHeader
                    val header = view.findViewById<TextView>(R.id.assetLookupRelationHeaderTextView)
                    header.text = ResourceStrings.getString(view.context, cellData.assetType.stringRes)
                    val iconUrl = cellData.iconUrl
                    // A null or blank URL skips loading, and the image view is left untouched.
                    if (!iconUrl.isNullOrBlank()) {
                        Glide
                            .with(view.context)
                            .load(cellData.iconUrl)
                            .into(
                                view.findViewById<ImageView>(R.id.assetLookupRelationHeaderImageView)
                            )
                    }
                }
            }

            class EmptyViewHolder(view: View): RelationViewHolder(view) {
                override fun bind(cellData: RelationCell) { }
            }

            class DataViewHolder(view: View): RelationViewHolder(view) {
                override fun bind(cellData: RelationCell) {
                    with(view) {
                        cellData as RelationCell.RelationData
                        val header = view.findViewById<TextView>(R.id.assetLookupRelationLineData)
                        // The name is set first. The branches below then add link spans over it,
                        // or replace it entirely for email and phone.
                        header.text = cellData.name
                        when (cellData.assetType) {
                            AssetEntityType.Report -> {
                                cellData.value?.let { reportUri ->
                                    val pattern = Pattern.compile(".*")
                                    Linkify.addLinks(
                                        header, pattern, "",
                                        ::acceptReportMatch,
                                    ) { _, reportName ->
                                        reportUri
                                    }
                                }
                            }
                            AssetEntityType.Address -> {
                                // This uses the same whole-text link as for reports, but points to
                                // the address value.
                                cellData.value?.let { address ->
                                    Linkify.addLinks(
                                        header, Pattern.compile(".*"), "",
                                        ::acceptAddressMatch,
                                    ) { _, addressName ->
                                        address
                                    }
                                }
                            }
                            AssetEntityType.Email -> {
                                cellData.value?.let { email ->
                                    header.movementMethod = LinkMovementMethod.getInstance()
                                    header.text = HtmlCompat.fromHtml("<a href=\"mailto:${TextUtils.htmlEncode(email)}\">${TextUtils.htmlEncode(cellData.name.toString())}</a>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                                }
                            }
                            AssetEntityType.Phone -> {
                                cellData.value?.let { telephone ->
                                    header.movementMethod = LinkMovementMethod.getInstance()
                                    // This builds the same anchor as for email, using the tel:
                                    // scheme with the telephone value.
                                    header.text = HtmlCompat.fromHtml("<a href=\"tel:${TextUtils.htmlEncode(telephone)}\">${TextUtils.htmlEncode(cellData.name.toString())}</a>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                                }
                            }
                            else -> Unit
                        }
                    }
                }

                /**
                 * The match filter accepts every match of the pattern.
                 */
                private fun acceptReportMatch(s: CharSequence, start: Int, end: Int): Boolean {
                    return true
                }

                /**
                 * The match filter accepts every match, as for reports.
                 */
                private fun acceptAddressMatch(s: CharSequence, start: Int, end: Int): Boolean {
                    return true
                }
            }
        }

        /**
         * viewType is the layout id returned by getItemViewType, not an ordinal.
         */
        override fun onCreateViewHolder(parent: ViewGroup, @LayoutRes viewType: Int): RelationViewHolder {
            val typeAsRelationType = RelationCell.Type.fromLayoutRes(viewType)
            return when (typeAsRelationType) {
                RelationCell.Type.Header -> {
                    val v = LayoutInflater.from(context).inflate(RelationCell.Type.Header.layoutRes, parent, false)
                    RelationViewHolder.HeaderViewHolder(view = v)
                }
                RelationCell.Type.Data -> {
                    val v = LayoutInflater.from(context).inflate(RelationCell.Type.Data.layoutRes, parent, false)
                    RelationViewHolder.DataViewHolder(view = v)
                }
                else -> RelationViewHolder.EmptyViewHolder(parent)
            }
        }

        override fun getItemViewType(position: Int): Int  {
            // The view type is the cell's layout resource, which onCreateViewHolder decodes again.
            return data[position].type.layoutRes
        }

        override fun getItemCount() = data.size

        override fun onBindViewHolder(holder: RelationViewHolder, position: Int) {
            // Each holder casts the cell to its own subtype, relying on the view type chosen
            // above.
            holder.bind(data[position])
        }
    }
}
