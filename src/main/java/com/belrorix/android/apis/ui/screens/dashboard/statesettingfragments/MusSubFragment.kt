/*
 * Base class for the duty-state screens. It offers a spinner toggle through an optional
 * BusyIndicator and a localized string helper. It also passes the parent's overlay callbacks down
 * to each child MusSubFragment when that child attaches.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.belrorix.android.apis.utils.threading.JobManager
import app.localization.LocalizedStrings

open class MusSubFragment : Fragment() {
    var name: String = this.javaClass.simpleName
    /**
     * Set true once the view is created or restored, and false again when instance state is saved.
     */
    private var fragmentTimingOkay = false
    /**
     * When null, busy() has no effect.
     */
    var indicator: BusyIndicator? = null
    val interaction = Interaction()

    open class Interaction {
        // Both callbacks default to no-ops until the host assigns real ones.
        var setOverlayFragment: (Fragment, String, Boolean) -> Unit = { _: Fragment, _: String, _: Boolean -> }
        var dismissOverlayFragment: () -> Unit = { }

        // Copies the callback references. Later reassignments on the source are not seen by this
        // copy.
        internal fun duplicate(interaction: Interaction) {
            setOverlayFragment = interaction.setOverlayFragment
            dismissOverlayFragment = interaction.dismissOverlayFragment
        }
    }

    interface BusyIndicator {
        fun spin(spin: Boolean)
    }

    /**
     * Posted to the main thread. The indicator is touched only while the fragment is visible at
     * the time the post runs.
     */
    protected fun busy(busy: Boolean) {
        JobManager.runMain {
            if (isVisible)
                indicator?.spin(busy)
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        // Only children that are MusSubFragments inherit the callbacks. Other fragments are
        // ignored.
        val f: MusSubFragment? = childFragment as? MusSubFragment

        f?.interaction?.duplicate(interaction)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        fragmentTimingOkay = false
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentTimingOkay = true
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        fragmentTimingOkay = true
    }

    fun str(id: Int, vararg arguments: Any): String {
        // A null result from the resolver becomes an empty string.
        return LocalizedStrings.resolveString(resources, id, *arguments).orEmpty()
    }
}
