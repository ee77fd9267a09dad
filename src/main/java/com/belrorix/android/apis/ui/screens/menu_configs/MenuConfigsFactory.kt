/*
 * Maps a MenuType to a menu controller built with the hosting activity and Navigators.
 */
package com.belrorix.android.apis.ui.screens.menu_configs

import androidx.appcompat.app.AppCompatActivity
import app.menu.BarButtonsMenu
import app.menu.BaseMenuController
import app.menu.SosReporterMenu
import com.belrorix.android.apis.ui.screens.navigators.Navigators

object MenuConfigsFactory {
    enum class MenuType {
        SosReporter,
        Default
    }

    @JvmStatic
    fun createMenuConfig(
        type: MenuType,
        hostingActivity: AppCompatActivity,
        navigators: Navigators
    ): BaseMenuController {
        // Exhaustive over MenuType, so a new enum entry won't compile until it gets a branch here.
        return when (type) {
            MenuType.SosReporter -> SosReporterMenu(hostingActivity, navigators)
            MenuType.Default -> BarButtonsMenu(hostingActivity, navigators)
        }
    }
}
