/*
 * Shows a clickable banner only while the injected UserUpdateRepo reports a pending user status,
 * and opens the policy screen when tapped. Inflation, message text and visibility are all set once
 * in the constructor.
 */
package com.belrorix.android.apis.features.policies.ui

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.updates.repo.UserUpdateRepo
import com.belrorix.android.apis.ui.screens.IntentFactory
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import strings.ResourceStrings

class CustomPendingPolicyView(context: Context, attrs: AttributeSet) : LinearLayout(context,
    attrs), KoinComponent {
    private val userUpdateRepo: UserUpdateRepo by inject()

    init {
        LayoutInflater.from(context).inflate(R.layout.pending_policy_view_layout, this)
        findViewById<TextView>(R.id.pendingPolicyStatusUpdateMessageTextView)?.text = ResourceStrings.fromContext(context, R.string.healthStatusUpdateMessage)
        // Visibility is decided once at construction, so a later change to pendingUserStatus does
        // not show or hide a view that already exists.
        visibility = if (userUpdateRepo.pendingUserStatus == null) GONE else VISIBLE

        setOnClickListener {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context is not an
            // Activity.
            context.startActivity(IntentFactory.createScreenIntent(context, ScreenNames.POLICY_SCREEN, 0L, true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
