/*
 * Inflates the menu_sos_reporter resource into the given menu, then removes items with the shared
 * adjustMenuItems rules before returning true.
 */
package app.menu

import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.screens.navigators.Navigators

class SosReporterMenu(
    hostingActivity: AppCompatActivity,
    navigators: Navigators
) : BaseMenuController(hostingActivity, navigators) {
    override fun inflateMenu(menu: Menu): Boolean {
        getHostingActivity().menuInflater.inflate(R.menu.menu_sos_reporter, menu)
        adjustMenuItems(menu)
        return true
    }
}
