package com.belrorix.android.apis.subsystems.searchableassets.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.arguments.ScreenArguments
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import testsupport.runAsOnAPhone
import testsupport.runUntil
import testsupport.signInToBackend

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PolicyQrCodeJobTest {

    @Test
    fun aScannedPolicyCodeOpensTheUsersPolicyAndActivatesItsTriggers() {
        val app = RuntimeEnvironment.getApplication()
        val backend = signInToBackend(app)
        runAsOnAPhone(app)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        // The asset search as the code scanner opens it, with the code of user 7's policy card.
        val search = AssetLookupSearchFragment().apply { arguments = ScreenArguments.QrCodeSearch("D1_3_7_pol-1_0").saveArgsInto(Bundle()) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, search).commitNow()

        // The user's policy tab, with what the server holds of the user and the policy.
        val policyName = { activity.findViewById<TextView>(R.id.assetLookupUserDetailsUserPolicyNameText)?.text?.toString() }
        runUntil(10_000) { policyName() == "Field responder" }
        assertEquals("Field responder", policyName())
        assertEquals("Ann Lee", activity.findViewById<TextView>(R.id.assetLookupContentTextName).text.toString())

        // The policy's triggers are activated at the server for that user.
        val activations = { backend.state.rows("triggerActivations") }
        runUntil(20_000) { activations().isNotEmpty() }
        assertEquals(listOf(7L to "pol-1"), activations().map { it["UserId"].asLong to it["PolicyId"].asString })
    }
}
