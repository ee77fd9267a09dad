/*
 * Holds settled callback contexts in a thread-safe queue and lets page script pull them one at a
 * time. Each enqueue posts work to the main thread that evaluates a script asking the page, after
 * a 50 ms timer, to call jsBridge.dequeue(). The "JsBridgeContext" interface's dequeue returns the
 * next context as JSON, or an empty string when none remain.
 */
package webbridge

import android.webkit.JavascriptInterface
import com.belrorix.android.apis.utils.threading.JobManager
import java.util.concurrent.ConcurrentLinkedQueue

class BridgeContext(private val browser: BrowserWrapper) {
    private val callbackQueue = ConcurrentLinkedQueue<JsCallbackContext>()

    init {
        browser.addJavascriptInterface(DequeueInterface(), "JsBridgeContext")
    }

    fun clear() {
        callbackQueue.clear()
    }

    fun enqueue(callbackContext: JsCallbackContext) {
        callbackQueue.add(callbackContext)

        JobManager.postMain {
            scheduleDequeue()
        }
    }

    private fun scheduleDequeue() {
        try {
            // Each enqueue posts one script, but if earlier dequeues have already emptied the
            // queue, no script is evaluated.
            if (!callbackQueue.isEmpty()) {
                browser.evaluateJavascript("setTimeout(function() {jsBridge.dequeue();}, 50);")
            }
        } catch (e: Throwable) {
        }
    }

    private inner class DequeueInterface {
        @JavascriptInterface
        fun dequeue(): String = callbackQueue.poll()?.toJson() ?: ""
    }
}
