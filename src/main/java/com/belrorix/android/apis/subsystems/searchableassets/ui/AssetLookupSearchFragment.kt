package com.belrorix.android.apis.subsystems.searchableassets.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.databinding.AssetLookupSearchBinding
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.qr.QrCodeFormat
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupKind
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupListItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupModel
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupUserItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetSource
import com.belrorix.android.apis.subsystems.searchableassets.util.SearchInterface
import com.belrorix.android.apis.ui.arguments.ScreenArguments
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JMCoroutines

/**
 * The entry of the asset lookup: searches assets by text (typed, scanned or handed over by its caller) or
 * near the user, lists them, and opens
 * the chosen one in the asset screens (details, forms, log, relations), or the new-asset form.
 */
class AssetLookupSearchFragment : CustomArgsFragment() {

    private var binding: AssetLookupSearchBinding? = null
    private var results: List<AssetLookupItem> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = AssetLookupSearchBinding.inflate(inflater, container, false)
        binding = b
        // The asset screens open over this one, in its root.
        b.root.id = R.id.assetLookupScreenAncestor
        b.searchList.setOnItemClickListener { _, _, position, _ -> results.getOrNull(position)?.let(::openAsset) }
        b.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                search { it.search(SearchInterface.SearchTerms(query), 0 until SearchInterface.DEFAULT_ITEM_COUNT) }
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean = false
        })
        b.searchButton.setOnClickListener {
            search { it.search(SearchInterface.SearchTerms(b.searchView.query.toString()), 0 until SearchInterface.DEFAULT_ITEM_COUNT) }
        }
        b.locationContainer.setOnClickListener {
            search { it.searchNearby(0 until SearchInterface.DEFAULT_ITEM_COUNT, false) }
        }
        // The new-asset form builds its fields for the kind its "Type" argument names: an object, whose type the server lists.
        b.searchAddButton.setOnClickListener {
            open(AssetLookupAddAssetFragment().apply { arguments = Bundle().apply { putInt("Type", AssetLookupKind.OBJECT.toInt()) } }, "ASSET_LOOKUP_ADD")
        }
        b.closeContainer.setOnClickListener { finishFragment() }
        b.scanQrButton.setOnClickListener { navigateToScreen(ScreenNames.SCAN_CODE_SCREEN) }
        // The code scanner passes the code it read, the map an asset's key: the screen searches it at once.
        when (val args = ScreenArguments.loadArgs(arguments)) {
            // A user's policy code opens that user's policy; any other code is searched as text.
            is ScreenArguments.QrCodeSearch -> when (val code = QrCodeFormat.parse(args.searchString)) {
                is QrCodeFormat.PolicyQr -> { openPolicy(code.userId); null }
                else -> args.searchString
            }
            is ScreenArguments.AssetSearch -> args.searchString
            else -> null
        }?.let { b.searchView.setQuery(it, true) }
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun search(query: (SearchInterface) -> SearchInterface.SearchResults) {
        val context = context ?: return
        val searchInterface = AssetLookupModel.get(context).search
        binding?.searchSpinner?.visibility = View.VISIBLE
        launchUI {
            val found = JMCoroutines.withBlocking { query(searchInterface) }
            val b = binding ?: return@launchUI
            b.searchSpinner.visibility = View.GONE
            results = found.results
            b.searchList.adapter = ArrayAdapter(b.root.context, R.layout.asset_lookup_search_line, R.id.assetLookupSearchLineName,
                found.results.map {
                    // A search finds assets and users, near me finds assets with their details: each by its name.
                    when (it) {
                        is AssetLookupListItem -> it.displayName
                        is AssetLookupUserItem -> it.displayName
                        is AssetLookupDetailsItem -> it.displayName.orEmpty()
                        else -> it.assetId.toString()
                    }
                }.ifEmpty { listOf(getString(R.string.searchNoResults)) })
        }
    }

    private fun openAsset(item: AssetLookupItem) {
        // The asset's screens (its report, the web pages' bridge) read the open asset's details from the model.
        val model = AssetLookupModel.get(requireContext()).itemInterface
        launchUI {
            JMCoroutines.withBlocking { model.getAssetDetailsForAssetId(item.assetId, item.assetExternalId) }
            if (binding == null) return@launchUI
            val fragment = AssetLookupFrameworkFragment()
            fragment.arguments = Bundle().apply { putSerializable(AssetLookupArguments.LOOKUP_KEY, item) }
            open(fragment, "ASSET_LOOKUP_TABS")
        }
    }

    private fun openPolicy(userId: Long) {
        // The user's policy as the server holds it: the screens show its name, and its tab, which reads the
        // model's asset, activates the policy's triggers.
        val model = AssetLookupModel.get(requireContext()).itemInterface
        launchUI {
            val item = model.obtainAssetLookupDataForUser(userId).apply { setAssetSource(AssetSource.Policy) }
            if (binding == null) return@launchUI
            val fragment = AssetLookupFrameworkFragment()
            fragment.arguments = Bundle().apply { putSerializable(AssetLookupArguments.LOOKUP_KEY, item) }
            open(fragment, "ASSET_LOOKUP_TABS")
        }
    }

    private fun open(fragment: Fragment, name: String) {
        parentFragmentManager.beginTransaction()
            .add(R.id.assetLookupScreenAncestor, fragment, name)
            .addToBackStack(name)
            .commit()
    }
}
