/*
 * Signs in to the test backend, loads policy "pol-1" through the PolicyRepo that Koin provides,
 * then hosts PolicyFragment in a bare AppCompatActivity and waits for the policy's name to appear.
 */
package com.belrorix.android.apis.features.policies.ui

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.policies.repo.PolicyRepo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import testsupport.clearEventBuses
import testsupport.clearSingleton
import testsupport.signInToBackend
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PolicyJobTest {

    @After
    fun tearDown() {
        // Koin's global context, WorkManagerImpl's static sDefaultInstance and the event buses
        // live as long as the JVM, so each is cleared for the next test to start afresh.
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
        clearEventBuses()
    }

    @Test
    fun thePolicyScreenShowsTheUsersPolicyFromTheServer() {
        signInToBackend(RuntimeEnvironment.getApplication())
        // The main screen's start loads the user's policy (the id in the user's details).
        runBlocking { get<PolicyRepo>(PolicyRepo::class.java).get("pol-1") }

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow creates the fragment's view synchronously, so findViewById below finds it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PolicyFragment()).commitNow()
        val name = activity.findViewById<TextView>(R.id.policyNameTextView)
        // The name is filled asynchronously from the loaded policy, so an empty text means not yet
        // loaded.
        waitFor { name.text.isNotEmpty() }
        assertEquals("Field responder", name.text.toString())
    }
}
