/*
 * Shows a fixed on-duty settings layout. It is inflated without being attached to the container
 * and nothing else is wired to it.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belrorix.android.apis.R

class OnDutySettingsFragment : MusSubFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.curtain_on_duty_settings_layout, container, false)
}
