/*
 * Hosts the Compose cancel-SOS screen. It reads from intent extras which fields to ask for and the
 * list of reasons, and hands both to a Koin-created CancelSosViewModel. The screen calls back to
 * close, or to finish with RESULT_OK, which is how the launching screen learns the SOS was
 * cancelled.
 */
package com.belrorix.android.apis.model.panic.ui

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class CancelSosActivity : ComponentActivity() {

    companion object {
        const val EXTRA_CONFIG = "config"
        const val EXTRA_REASONS = "reasons"
    }

    /**
     * Both the base context and each inflated view pass through ViewHooks before the default
     * handling.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(com.sydalio.android.ViewHooks.wrapContext(newBase))
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        com.sydalio.android.ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val configValue = intent.getStringExtra(EXTRA_CONFIG)
        val reasonsString = intent.getStringExtra(EXTRA_REASONS) ?: ""

        // A missing config extra maps to PASSWORD, while any value other than "0" to "3" throws
        // when the view model is first created.
        val viewModel: CancelSosViewModel by viewModel {
            parametersOf(
                CancelSosConfig.fromString(configValue),
                reasonsString
            )
        }

        setContent {
            CancelSosScreen(
                viewModel = viewModel,
                onClose = { onClose() },
                onSuccess = { onSuccess() }
            )
        }
    }

    /**
     * Closing leaves the result unset, so the caller receives the default RESULT_CANCELED.
     */
    private fun onClose() {
        this@CancelSosActivity.finish()
    }

    private fun onSuccess() {
        setResult(RESULT_OK)
        this@CancelSosActivity.finish()
    }
}
