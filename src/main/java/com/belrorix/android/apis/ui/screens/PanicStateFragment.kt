/*
 * Shows the screen for an SOS in progress and sends its button actions to the host through
 * callInteractionListener. On first creation it adds the chat as a child fragment. Cancelling
 * reads the organisation's SOS_CANCEL_REQUIREMENTS. Under NONE it aborts straight through
 * PanicModel; otherwise it opens CancelSosActivity with the requirements and reasons and waits for
 * its result. Both paths end in abortSuccess and an "ApprovedDismiss" event, and only when the
 * abort went through.
 */
package com.belrorix.android.apis.ui.screens

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.ui.CancelSosActivity
import com.belrorix.android.apis.model.panic.ui.CancelSosConfig
import kotlinx.coroutines.launch

/**
 * The screen while an SOS is on: the chat with the dispatcher, video controls, and cancelling the
 * SOS as the organisation requires (password, reason, both or neither).
 */
class PanicStateFragment : CustomArgsFragment() {

    /**
     * Registered as a field, so it exists before the fragment starts, as the result API requires.
     * Any result other than RESULT_OK, such as backing out, leaves the SOS on.
     */
    private val cancelSos = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A null model skips abortSuccess, but the dismiss event is still sent.
            PanicModel.getInstance(activity)?.abortSuccess()
            callInteractionListener("ApprovedDismiss", null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.panic_state_layout, container, false)
        // Only on first creation. After recreation the child fragment manager restores the chat
        // fragment itself, and adding it again would stack a second chat.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.panicStateChatContainer, LogChatFragment(), "LogChatFragment")
                .commit()
        }
        view.findViewById<View>(R.id.panicStateCancelButton).setOnClickListener { startCancelSos() }
        view.findViewById<View>(R.id.panicStateFlipCameraButton).setOnClickListener {
            callInteractionListener("FlipCamera", null)
        }
        // Each change of the toggle sends one event: on sends StartVideo and off sends StopVideo.
        view.findViewById<CompoundButton>(R.id.panicStateVideoToggle).setOnCheckedChangeListener { _, on ->
            callInteractionListener(if (on) "StartVideo" else "StopVideo", null)
        }
        return view
    }

    private fun startCancelSos() {
        val orgConfigs = ConfigurationStore.getInstance().orgConfigs
        // The cancel screen has nothing to ask under NONE: the SOS is cancelled at once.
        if (orgConfigs.get(CommonConsts.OrgConfigs.SOS_CANCEL_REQUIREMENTS) == CancelSosConfig.NONE.value) {
            lifecycleScope.launch {
                val model = PanicModel.getInstance(activity) ?: return@launch
                // A thrown error counts as failure, as does an unsuccessful answer. Then nothing
                // else happens and the SOS stays on.
                if (runCatching { model.abortSosWithoutPasswordOrReason().isSuccessful }.getOrDefault(false)) {
                    model.abortSuccess()
                    callInteractionListener("ApprovedDismiss", null)
                }
            }
            return
        }
        // Both values go to the cancel screen exactly as read from the store.
        val intent = Intent(requireContext(), CancelSosActivity::class.java)
            .putExtra(CancelSosActivity.EXTRA_CONFIG, orgConfigs.get(CommonConsts.OrgConfigs.SOS_CANCEL_REQUIREMENTS))
            .putExtra(CancelSosActivity.EXTRA_REASONS, orgConfigs.get(CommonConsts.OrgConfigs.SOS_CANCEL_REASONS))
        cancelSos.launch(intent)
    }
}
