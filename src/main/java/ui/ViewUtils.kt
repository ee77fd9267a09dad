/*
 * View and dialog helpers: padding a view clear of the display cutout, showing a dialog in
 * immersive fullscreen, and faking a button press with a visible pressed state.
 */
package ui

import android.view.DisplayCutout
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog

/**
 * Apply padding from the display cutout, such as the window notch on the top of the screen.
 */
fun View.applyDisplayCutoutPadding() {
    // Pads at once from the current insets, which are null while the view is detached, then
    // repeats on every later insets dispatch; each pass overwrites all four padding sides.
    applyCutoutPadding(this, rootWindowInsets?.displayCutout)
    setOnApplyWindowInsetsListener { listenerView, insets -> onApplyInsets(this, listenerView, insets) }
}

private fun applyCutoutPadding(view: View, displayCutout: DisplayCutout?) {
    displayCutout?.let { d ->
        val left = d.safeInsetLeft
        val top = d.safeInsetTop
        val halfHMargin = d.safeInsetRight
        val halfVMargin = d.safeInsetBottom
        view.setPadding(left, top, halfHMargin, halfVMargin)
    }
}

private fun onApplyInsets(parentView: View, listenerView: View, insets: WindowInsets) = insets.apply {
    parentView.let { view -> applyCutoutPadding(view, displayCutout) }
}

@Suppress("DEPRECATION")
fun AlertDialog.enterFullscreen() {
    val window = window
    // The dialog is shown while unfocusable so the hidden-system-UI flags take effect before it
    // gains focus; clearing the flag after show lets it take input.
    window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    @Suppress("MagicNumber")
    window?.decorView?.systemUiVisibility = (
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LOW_PROFILE
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
    show()
    window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
}

fun ImageButton.simulateClick(delay: Long = 50) {
    performClick()
    isPressed = true
    invalidate()
    // The pressed look lasts delay milliseconds, after the click listener has already run
    // synchronously.
    postDelayed({ resetButtonState() }, delay)
}

private fun ImageButton.resetButtonState() {
    invalidate()
    isPressed = false
}
