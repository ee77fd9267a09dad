package com.belrorix.android.apis.ui.screens.navigators

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Navigators reads the top back-stack entry's name and turns it into a screen with valueOf only
 * after containsName said yes: the guard must accept exactly the names valueOf accepts.
 */
class ScreenNamesTest {

    @Test
    fun containsNameGuardsValueOfExactly() {
        ScreenNames.entries.forEach { screen ->
            assertTrue(screen.name, ScreenNames.containsName(screen.name))
            assertEquals(screen, ScreenNames.valueOf(screen.name))
        }
        // Fragment tags that are not screen names, a different case, and no name at all.
        listOf("PanicFragmentTag", "dashboard", "DASHBOARD ", "", null).forEach { tag ->
            assertFalse("$tag", ScreenNames.containsName(tag))
        }
    }
}
