/*
 * Base fragment that sends navigation and other events to a weakly held listener, tracks whether
 * it is resumed and whether its state has been saved, and turns view height changes into keyboard
 * open/close callbacks. navigateToScreen packs a screen name and arguments into a Bundle and
 * passes it to callInteractionListener, which forwards it only while the listener can still be
 * reached. setCustomArgs sets the name and listener, and the name is also used to find and pop
 * back stack entries. A layout listener is added in onViewCreated and removed in onDestroyView.
 */
package com.belrorix.android.apis.ui.screens

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.belrorix.android.apis.ui.arguments.ScreenArguments
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import java.lang.ref.WeakReference
import kotlin.math.max
import strings.localizedString
import ui.units.DensityConverter

abstract class CustomArgsFragment : Fragment() {

    enum class EventKinds {
        PUSH,
    }

    var name: String = ""
        protected set

    protected var interactionListenerRef: WeakReference<FragmentEventListener>? = null

    /**
     * Returns true only when the weak reference still yields a listener. A null arguments bundle
     * is replaced with an empty one, so the listener never receives null. When the listener is
     * gone, the event is dropped and false is returned.
     */
    protected fun callInteractionListener(type: String, arguments: Bundle? = Bundle()): Boolean {
        val fragmentEventListener = interactionListenerRef?.get()

        fragmentEventListener?.let {
            it.onFragmentEvent(this, type, arguments ?: Bundle())
            return true
        }
        return false
    }

    /**
     * Returns false when there is no activity, because the null result of let is not equal to
     * false. Also returns false when the activity is destroyed or finishing, or when this
     * fragment's state has been saved since the last start or resume.
     */
    protected fun activityIsActive(): Boolean {
        return activity?.let { activity ->
            activity.isDestroyed || activity.isFinishing || instanceStateSaved
        } == false
    }

    protected var isActive: Boolean = false
        private set

    /**
     * Set by onSaveInstanceState and onStop, and cleared by onStart and onResume.
     */
    private var instanceStateSaved = false

    open fun isBackPressedSupport(): Boolean {
        return false
    }

    open fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Callback regarding keyboard state.
     *
     * @param isUp Keyboard visibility state
     */
    open fun onKeyboardChange(isUp: Boolean) {}

    open fun willReceiveEvent(eventKind: EventKinds, extraData: Any? = null): Boolean {
        return false
    }

    open val shouldRegenerate: Boolean = false

    /**
     * The screen name is stored under the ScreenNames class name as its key. When arguments is
     * null, the ARGUMENTS_KEY entry is put as null. Nothing happens if no listener can be reached.
     */
    fun navigateToScreen(screenName: ScreenNames, arguments: ScreenArguments? = null) {
        val data = Bundle()
        data.putString(ScreenNames::class.java.name, screenName.name)

        data.putBundle(ARGUMENTS_KEY, arguments?.saveArgsInto(Bundle()))
        callInteractionListener(NAVIGATE_TO_SCREEN_NAME, data)
    }

    open fun reApplyArguments(bundle: Bundle?) {}

    fun str(stringId: Int, vararg arguments: Any?) : String {
        return this.localizedString(stringId, *arguments)
    }

    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Detects the soft keyboard by comparing the view's current height with the largest height
     * seen so far.
     */
    private class KeyboardLayoutListener(
        private val view: View,
        private val keyboardListener: (Boolean) -> Unit
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        private var maxHeight: Int? = null
        private var lastKeyboardState: Boolean? = null
        private val threshold: Int = DensityConverter.convertDpToPx(view.context, 100)

        override fun onGlobalLayout() {
            if (view.height == 0) return // Ignore invalid state
            // Find max screen height with keyboard closed
            val maxHeight = maxOf(this.maxHeight ?: 0, view.height).also { this.maxHeight = it }

            // Example: with a max height of 2000 px and a threshold of 300 px (100 dp at 3x
            // density), a height of 1200 gives 800 > 300, so the keyboard counts as up. A height
            // of 1900 gives 100, so it counts as down.
            val keyboardState = maxHeight - view.height > threshold
            // Only changes are reported. The first valid layout always reports, because
            // lastKeyboardState starts as null.
            if (keyboardState != lastKeyboardState) {
                lastKeyboardState = keyboardState
                keyboardListener(keyboardState)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        globalLayoutListener = KeyboardLayoutListener(view) { keyboardState: Boolean ->
            onKeyboardChange(keyboardState)
        }

        view.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * The listener is removed before super.onDestroyView, while view still returns this fragment's
     * view.
     */
    override fun onDestroyView() {
        globalLayoutListener?.let { listener ->
            view?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    override fun onResume() {
        super.onResume()
        instanceStateSaved = false
        isActive = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        instanceStateSaved = true
    }

    override fun onStart() {
        super.onStart()
        instanceStateSaved = false
    }

    override fun onStop() {
        super.onStop()
        instanceStateSaved = true
    }

    /**
     * Returns this fragment for chaining. name is also the back stack entry name that
     * finishFragment pops and isPresentInBackStack searches for.
     */
    fun setCustomArgs(name: String, interactionListener: WeakReference<FragmentEventListener>?) = this.apply {
        this.name = name
        interactionListenerRef = interactionListener
    }

    /**
     * Pops every entry down to and including the most recent one called name. Does nothing when
     * there is no fragment manager.
     */
    fun finishFragment() {
        fragmentManager?.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    protected fun isPresentInBackStack(): Boolean {
        val fragmentManager = fragmentManager ?: return false
        fragmentManager.run {
            // Entries without a name are dropped by mapNotNull, so only named transactions are
            // compared.
            val fragmentTransactions = (0 until backStackEntryCount).mapNotNull {
                getBackStackEntryAt(it).name
            }

            return fragmentTransactions.contains(this@CustomArgsFragment.name)
        }
    }

    fun isInHierarchy(): Boolean {
        return view?.parent != null && view?.isAttachedToWindow == true
    }

    /**
     * Casts the host activity to AppCompatActivity and hides the support action bar if one exists.
     */
    fun hideActionBar() = (activity as AppCompatActivity).supportActionBar?.hide()

    protected fun isOnTop(): Boolean {
        val fragmentManager = fragmentManager ?: return false
        if (fragmentManager.backStackEntryCount == 0) return false
        // An empty back stack returns false before any entry is read. The index is clamped at 0.
        // The result is compared against tag, not name.
        val topFragmentTag = fragmentManager.getBackStackEntryAt(max(0, fragmentManager.backStackEntryCount - 1)).name
        return topFragmentTag == tag
    }

    open fun back() = false

    companion object {
        const val SELECT_DASH_ITEM = "SelectDashItem"
        const val NAVIGATE_TO_ABOUT_SCREEN = "NavigateToAboutScreen"
        const val NAVIGATE_TO_SCREEN_NAME = "NavigateToScreenName"
        const val ARGUMENTS_KEY = "arguments"
    }
}
