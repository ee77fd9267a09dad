/*
 * Runs under Robolectric with a plain Application and checks two things: that generated resource
 * ids equal fixed values, and that those ids resolve at runtime, a string through getString and a
 * layout through inflation.
 */
package ui

import android.app.Application
import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** aapt's R, the pinned ids of res/values/public.xml and the resource apk, as the app reads them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcePipelineTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun photoCacheFolderIsNamedByThePinnedAppNameString() {
        assertEquals(0x7f14007f, com.belrorix.android.camera.R.string.app_name)
        // Looks the string up by the literal id rather than the R field, then expects
        // getCacheDirectory's folder to carry exactly that name.
        assertEquals(context.getString(0x7f14007f), getCacheDirectory(context).name)
    }

    @Test
    fun pinnedLayoutInflatesFromRes() {
        assertEquals(0x7f0d001f, com.belrorix.android.apis.R.layout.activity_about)
        // Inflates with no parent view, so a non-null result shows the fixed id reaches a real
        // layout in the resources.
        assertNotNull(LayoutInflater.from(context).inflate(com.belrorix.android.apis.R.layout.activity_about, null))
    }
}
