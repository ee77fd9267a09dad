/*
 * Adds or refreshes the CMS button in the dashboard toolbar once configuration is ready and the
 * permission profile allows it. On the UI coroutine it reuses the view cached in buttonsMap under
 * HubKeys.CMS or inflates one, then fills its label, icon and click handler and stores it back. A
 * tag check over the toolbar's views keeps repeated calls from adding the button twice.
 */
package com.belrorix.android.apis.ui.screens.dashboard.presentation

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.ui.screens.HubKeys
import com.belrorix.android.apis.ui.screens.dashboard.DashboardV2Fragment
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JMCoroutines
import com.squareup.picasso.Picasso

import java.util.EnumMap

import app.bitmap.isNotEmpty

import androidx.core.view.allViews

fun addCmsIfNeeded(fragment: DashboardV2Fragment, v: View?, buttonsMap: EnumMap<HubKeys, View?>) {
    launchUI {
        // Suspends until configuration is ready, so the permission check and CMS data below run
        // only after it.
        ConfigurationStore.getInstance().readyPromise.await()

        if (!PermissionProfileResolver.shouldHaveCms()) return@launchUI
        val toolbar = v?.findViewById<LinearLayout>(R.id.dashboardToolbar) ?: return@launchUI
        // Inflating with attachToRoot false leaves the adding to the tag check below.
        val b = buttonsMap[HubKeys.CMS] ?: LayoutInflater.from(toolbar.context).inflate(
            R.layout.dashboard_one_button,
            toolbar, false
        )
        b.apply {
            val (iconUrl, text) = PermissionProfileResolver.cmsData()
            findViewById<ImageView>(R.id.dashboardButtonImage).setImageResource(R.drawable.ic_icon_tutorial_library)
            findViewById<TextView>(R.id.dashboardButtonText).text = text
            tag = HubKeys.CMS
            // A blank URL keeps the bundled icon set just above.
            if (iconUrl.isNotBlank())
                JMCoroutines.withBlocking {
                    // A failed download gives null, so the bundled icon stays.
                    try { Picasso.get().load(iconUrl).get() } catch (e: Exception) { null }
                }?.apply {
                    // A downloaded but empty bitmap clears the image instead of keeping the
                    // bundled icon.
                    findViewById<ImageView>(R.id.dashboardButtonImage).setImageBitmap(
                        if (isNotEmpty) this else null
                    )
                }
            setOnClickListener { fragment.navigateTo(HubKeys.CMS, null) }
        }
        buttonsMap[HubKeys.CMS] = b
        if (toolbar.allViews.none { it.tag == HubKeys.CMS }) {
            // Width 0 with weight 1 and height -1 (match parent) lets the button share the toolbar
            // width by weight.
            toolbar.addView(b, LinearLayout.LayoutParams(0, -1, 1f).apply {
                marginEnd = fragment.resources.getDimension(R.dimen.dashboard_buttonGap).toInt()
            })
        }
    }
}
