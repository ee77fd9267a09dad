/*
 * Loads a map page into the web view once the fragment view is ready. The address is built from an
 * org config entry, with the locale tag and the organisation id added as query parameters.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import android.net.Uri
import android.view.View
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.ui.screens.WebViewFragment
import com.belrorix.android.apis.utils.locale.Localisation

class MapPlaceholderFragment : WebViewFragment() {

    override fun onFragmentViewReady(fragmentView: View) {
        super.onFragmentViewReady(fragmentView)

        val config = ConfigurationStore.getInstance()
        val builder = Uri.Builder()
        // Org config entry 153 holds the base address of the map page.
        val mapsUrl = config.orgConfigs.get(CommonConsts.OrgConfigs.URL_MAP_PLACEHOLDER_FOR_PASSIVE)
        // encodedPath treats the config value as already encoded, while appendQueryParameter
        // encodes each value it adds.
        builder.encodedPath(mapsUrl)
        builder.appendQueryParameter("locale", Localisation.localeTag)
        builder.appendQueryParameter("orgid", config.orgId.toString())
        loadUrl(builder.build().toString())
    }
}
