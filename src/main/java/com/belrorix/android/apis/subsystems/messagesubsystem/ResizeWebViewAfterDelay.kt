/*
 * After a 100 ms coroutine delay, gives the web view match-parent width and wrap-content height.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.webkit.WebView
import android.widget.FrameLayout
import kotlinx.coroutines.delay

suspend fun resizeWebViewAfterDelay(view: WebView) {
	delay(100)
	view.layoutParams = FrameLayout.LayoutParams(-1, -2)
}
