/*
 * Shows an instructions web page whose address comes from the organisation config, and removes
 * itself when there is nothing to load or the user dismisses it. The invoking Mode arrives in the
 * arguments under InvokedBy, as written by Mode.toBundle. That Mode sets the triggeredBy query
 * value and decides whether the dismiss button is shown. Dismissing stores
 * should_show_instructions_screen as false and takes the fragment off the back stack; destroying
 * the view notifies the listener and releases the web controller.
 */
package com.belrorix.android.apis.ui.screens

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.FragmentManager

import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.storage.Prefs
import webbridge.BrowserWrapper

import java.util.Locale

class SosInstructionsFragment : CustomArgsFragment() {
    private var webController: BrowserWrapper? = null

    private fun buildUrl(mode: Mode): String? {
        val config = ConfigurationStore.getInstance()
        // Returns null when INSTRUCTIONS_SCREEN_URL is missing or blank.
        val baseUrl = config.orgConfigs[CommonConsts.OrgConfigs.INSTRUCTIONS_SCREEN_URL]?.takeIf(String::isNotBlank) ?: return null
        val url = Uri.parse(baseUrl).buildUpon()

        // Lower-casing with Locale.ROOT keeps the language code independent of the device locale's
        // case rules.
        url.appendQueryParameter("lang", Locale.getDefault().language.lowercase(Locale.ROOT))
        url.appendQueryParameter("device", "android")
        url.appendQueryParameter("orgId", "${config.orgId}")
        url.appendQueryParameter("userId", "${config.userId}")

        // Mode.Cms sends triggeredBy=dashboard, and None maps to none.
        val triggeredBy = when (mode) {
            Mode.Intro -> "intro"
            Mode.Menu -> "menu"
            Mode.Cms -> "dashboard"
            else -> "none"
        }
        url.appendQueryParameter("triggeredBy", triggeredBy)
        url.appendQueryParameter("accessToken", config.serverDetails.accessToken)

        return url.build().toString()
    }

    private fun dismiss() {
        Prefs.write(activity, "should_show_instructions_screen", false)
        // Pops up to and including the back-stack entry named by name, then also removes this
        // fragment directly.
        fragmentManager?.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
    }

    enum class Mode {
        Intro, Menu, Cms, None;
        companion object {
            fun fromString(str: String): Mode? {
                // valueOf matches constant names exactly, so menu or any unknown string gives
                // null.
                return try { valueOf(str) } catch (e: Exception) { null }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val parentActivity = activity ?: return null
        val root = inflater.inflate(R.layout.sos_instructions_view, container, false)
        // Missing or unrecognised arguments fall back to Mode.None.
        val mode = arguments?.getString("InvokedBy", "")?.let { Mode.fromString(it) } ?: Mode.None

        root.findViewById<Button>(R.id.sosInstructionDismissButton).apply {
            // Cms mode hides the dismiss button, but back still dismisses through back().
            visibility = if (mode == Mode.Cms) View.GONE else View.VISIBLE
            setOnClickListener { dismiss() }
        }
        webController = WebViewFactory.createController(parentActivity, root.findViewById(R.id.sosInstructionWebView))
        // Without a URL or a web controller there is nothing to show
        buildUrl(mode)?.let { url -> webController?.loadUrl(url) } ?: dismiss()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (interactionListenerRef?.get() as FragmentEventListener?)?.onFragmentEvent(this, "TutorialDies", Bundle())
        // Destroying and clearing the controller ties its lifetime to this view.
        webController?.destroy()
        webController = null
    }

    /**
     * Always reports the back press as handled, after dismissing.
     */
    override fun back(): Boolean = true.also { dismiss() }

    companion object {
        fun Mode.toBundle(): Bundle = Bundle().apply { putString("InvokedBy", name) }
    }
}
