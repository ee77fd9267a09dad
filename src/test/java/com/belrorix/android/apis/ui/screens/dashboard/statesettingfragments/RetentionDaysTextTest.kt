package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import com.belrorix.android.apis.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import strings.ResourceStrings

/** The toolbar's location tab shows the policy's retention days as the location model gives them (a text). */
@RunWith(RobolectricTestRunner::class)
class RetentionDaysTextTest {
    @Test
    fun retentionDaysReadAsTheModelGivesThem() {
        assertEquals("30 days", ResourceStrings.getString(RuntimeEnvironment.getApplication(), R.string.sDaysFormat, "30"))
    }
}
