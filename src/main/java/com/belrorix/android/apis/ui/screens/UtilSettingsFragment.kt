/*
 * Shows a settings screen with a single switch for the permanent notification. The switch starts
 * from the stored PermanentNotificationSettings value. Each toggle saves the new value and then
 * starts ShellService with its nop action.
 */
package com.belrorix.android.apis.ui.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import androidx.fragment.app.FragmentActivity
import com.belrorix.android.apis.R
import com.belrorix.android.apis.lifecycle.ShellService
import notificationprefs.PermanentNotificationSettings

class UtilSettingsFragment : CustomArgsFragment() {

    private fun onToggleChanged(context: FragmentActivity, view: CompoundButton, checked: Boolean) {
        PermanentNotificationSettings.setEnabled(view.context, checked)
        ShellService.startWithExtras(context, ShellService.nopAction)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns no view when the fragment is not attached to an activity.
        val context = activity ?: return null
        return inflater.inflate(R.layout.settings_util_layout, container, false).also {
            it.findViewById<Switch>(R.id.settingsTogglePermanentNotification).apply {
                // Set before the listener is attached, so setting the initial value does not call
                // onToggleChanged.
                isChecked = PermanentNotificationSettings.isEnabled(context)
                setOnCheckedChangeListener { view, isChecked -> onToggleChanged(context, view, isChecked) }
            }
        }
    }
}
