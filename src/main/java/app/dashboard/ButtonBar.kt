/*
 * Declares what a dashboard button bar reports for each HubKeys entry (visibility, colour and
 * built views) and whether it is empty. It also holds a shared helper that recolours a button
 * layout from quota state, reading only through this interface.
 */
package app.dashboard

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.screens.HubKeys
import java.util.EnumMap

interface ButtonBar {
    fun isVisible(key: HubKeys): Boolean

    fun getButtonColor(key: HubKeys): Int?

    fun getButtonViews(): LiveData<EnumMap<HubKeys, View?>>

    fun isBarEmpty(): Boolean

    object ButtonBarHelper {
        /**
         * Enables or disables the layout, then chooses its background. When enabled, it uses the
         * REPORT colour if REPORT is visible, leaving the background unchanged if that colour is
         * null, and dashButtonsBg otherwise. When disabled, the background is greyish.
         */
        fun applyQuotaState(bar: ButtonBar, context: Context, dashboardButtonLayout: View, enabled: Boolean) {
            dashboardButtonLayout.setEnabled(enabled)

            if (enabled) {
                if (bar.isVisible(HubKeys.REPORT)) {
                    val colour: Int? = bar.getButtonColor(HubKeys.REPORT)
                    if (colour != null) {
                        dashboardButtonLayout.setBackgroundColor(colour)
                    }
                } else {
                    dashboardButtonLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.dashButtonsBg))
                }
            } else {
                dashboardButtonLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.greyish))
            }
        }

        fun resetButtons(bar: ButtonBar) {
        }
    }
}
