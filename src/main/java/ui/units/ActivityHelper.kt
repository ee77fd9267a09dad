package ui.units

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/**
 * Keyboard and screen chores of an activity's window. A null activity (a fragment already
 * detached) is ignored.
 */
object ActivityHelper {

    /** Hides the soft keyboard of whatever view of the activity holds the focus. */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        val window = activity?.window ?: return
        val view = window.currentFocus ?: window.decorView
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Focuses the view and shows the soft keyboard for it. */
    @JvmStatic
    fun showKeyboard(view: View?) {
        view ?: return
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Keeps the screen on while the activity shows; releaseScreen ends it. */
    @JvmStatic
    fun keepScreenOn(activity: Activity?) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @JvmStatic
    fun releaseScreen(activity: Activity?) {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
