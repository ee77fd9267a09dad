/*
 * Runs unit code against a LoopbackHttps server after signing in to that server's address. The
 * tests cover fetching units and falling back to the cache on a server error, the API version
 * check, inserting entries into a spinner adapter, and UnitInlayViewModel's join check. The server
 * and the stored configuration are torn down after each test.
 */
package com.belrorix.android.apis.model.units

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.belrorix.android.apis.model.configuration.ApiCompat
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.Versions
import com.belrorix.android.apis.model.configuration.datastructs.GeneralData
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.mobile_user_state.UnitEntry
import com.belrorix.android.apis.model.transport.LoopbackHttps
import com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments.UnitInlayViewModel
import com.belrorix.android.apis.ui.utils.spinner.ObjectSpinnerAdapter
import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnitsRepositoryTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and its own
     * trusted certificate.
     */
    private val https = LoopbackHttps()

    @After
    fun tearDown() {
        https.close()
        ConfigurationStore.wipeOut(context)
    }

    @Test
    fun unitsComeFromTheServerAndThenFromTheCacheWhenTheServerFails() {
        signIn(context, "https://${https.server.hostName}:${https.server.port}")
        // Two responses are queued in order: the first call gets the unit list and the second gets
        // a 500.
        https.server.enqueue(MockResponse().setBody(
            """{"Units":[{"UnitID":41,"UnitUserID":5,"UnitName":"Engine 4","UnitActiveUsersCount":2,"IsEnabled":true}]}"""))
        https.server.enqueue(MockResponse().setResponseCode(500))
        val repository = UnitsRepository(context)

        val seen = mutableListOf<List<UnitEntry>>()
        // refreshUnits returns the list and also passes it to the callback, which is called once
        // for a fresh load.
        val fresh = repository.refreshUnits(context) { seen += it }
        assertEquals(listOf("Engine 4"), fresh?.map { it.name })
        assertEquals(1, seen.size)
        val path = https.server.takeRequest().path!!
        // The query path carries two ids, both 3 with this sign-in, followed by the picker profile
        // as a parameter.
        assertTrue(path, path.endsWith("/Units/DynamicQuery/json/3/3?Profile=UnitsForMobileUnitPicker"))

        seen.clear()
        // The 500 makes the repository answer from the list cached by the first call, and the
        // callback receives that same list once.
        val cached = repository.refreshUnits(context) { seen += it }
        assertEquals(41L, cached?.single()?.unitId)
        assertEquals(listOf(cached), seen)
    }

    @Test
    fun aServerOfANewerMajorVersionMeetsAMinimumWithAHigherMinorPart() {
        // Only the ApiVersion entry of the general configuration is set, and the check against
        // Versions.API5_6 must pass with it.
        ConfigurationStore.restoreAndGet(context).generalCfg = GeneralData().fromJson(JSONArray("""[{"Key":"ApiVersion","Value":"2.0"}]"""))
        assertTrue(ApiCompat().compatible(Versions.API5_6))
    }

    @Test
    fun entriesInsertedIntoAPickersListShowInThePicker() {
        val picker = object : ObjectSpinnerAdapter<String>(context) {
            override fun getMainCaption(item: String) = item
        }
        picker.setDataSet(listOf("Engine 4"))
        // insert places the new entries ahead of the existing ones, so the inserted unit is listed
        // first.
        picker.insert(listOf("Engine 1"))
        assertEquals(listOf("Engine 1", "Engine 4"), (0 until picker.count).map { picker.getItem(it) })
    }

    @Test
    fun aUnitWithAsManyUsersAsItsMaximumIsFullForAUserWithItsSkill() {
        signIn(context, "https://${https.server.hostName}:${https.server.port}") {
            // The user gets title id 3, which matches the ObjectId of the unit type's member entry
            // below.
            titles = arrayOf(UserDetails.Title().apply { id = 3 })
        }
        // That member allows at most 2 users and the unit already has two active users, so the
        // unit is full for this user.
        https.server.enqueue(MockResponse().setBody(
            """{"Units":[{"UnitID":41,"UnitUserID":5,"UnitName":"Engine 4","UnitActiveUsersCount":2,"IsEnabled":true,
            "UnitType":{"UnitTypeIconUrl":"","Members":[{"ObjectType":1,"IconUrl":"","ObjectId":3,"ObjectName":"Driver","Minimum":1,"Maximum":2}]},
            "UnitActiveUsers":[{"UserId":21},{"UserId":22}]}]}"""))
        val viewModel = UnitInlayViewModel(context, 41)

        viewModel.loadUnitInlay()
        val deadline = System.currentTimeMillis() + 5000
        // Pumps the main looper by hand under a five-second deadline until the LiveData holds a
        // value, since the load completes asynchronously.
        while (viewModel.unitInlay.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(UnitInlayViewModel.CanJoinResolution.UNIT_IS_FULL, viewModel.canJoin(viewModel.unitInlay.value))
    }
}
