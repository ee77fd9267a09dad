/*
 * Inflates the bar_buttons_menu resource into the given menu, then prunes items with the shared
 * adjustMenuItems rules from BaseMenuController before returning true.
 */
package app.menu

import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.screens.navigators.Navigators

class BarButtonsMenu(
    hostingActivity: AppCompatActivity,
    navigators: Navigators
) : BaseMenuController(hostingActivity, navigators) {
    override fun inflateMenu(menu: Menu): Boolean {
        getHostingActivity().menuInflater.inflate(R.menu.bar_buttons_menu, menu)
        adjustMenuItems(menu)
        return true
    }
}
