/*
 * Tracks the promise of one bridge call. The first resolve or reject moves the state away from
 * PENDING and stores its PromiseResult, and any later settle is ignored. Until resume is called,
 * settling only records the result, so PluginManager.exec can return it directly. After resume,
 * settling also hands the context to onSuspendedFinish, which PluginManager uses to enqueue it for
 * the page. toJson reports the message, the state flags and callbackId.
 */
package webbridge

import com.belrorix.android.apis.jsbridge.PromiseState.DISCARDED
import com.belrorix.android.apis.jsbridge.PromiseState.PENDING
import com.belrorix.android.apis.jsbridge.PromiseState.REJECTED
import com.belrorix.android.apis.jsbridge.PromiseState.RESOLVED
import com.belrorix.android.apis.utils.threading.Stopwatch
import org.json.JSONException
import org.json.JSONObject
import util.drain
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference

class JsCallbackContext(private val callbackId: String,
                        private val onSuspendedFinish: (JsCallbackContext) -> Unit) {
    companion object {
        private const val TAG = "JsBridgeCallback"
    }

    private var result: PromiseResult? = null

    private val pendingTasks = ConcurrentLinkedQueue<Runnable>()
    private val state = AtomicReference(PENDING)
    private var suspended = true
    private val stopwatch = Stopwatch()

    val message get() = result?.message

    private fun settle(result: PromiseResult) {
        // compareAndSet lets only the first settle win; for example, resolve("a") followed by
        // reject(1) leaves RESOLVED with message "a".
        if (state.compareAndSet(PENDING, result.status)) {
            this.result = result;
            if (!suspended) {
                onSuspendedFinish(this)
            }
            pendingTasks.drain { it.run() }
        }
    }

    private fun isDiscarded() = state.get() == DISCARDED

    fun resume() {
        suspended = false
    }

    fun reject(code: Int) = settle(PromiseResult(REJECTED, code))
    fun reject(message: String) = settle(PromiseResult(REJECTED, message))
    fun reject(message: JSONObject) = settle(PromiseResult(REJECTED, message))

    /**
     * Any state other than PENDING counts as finished, DISCARDED included.
     */
    fun isFinished() = state.get() != PENDING
    fun isSuccess() = state.get() == RESOLVED

    fun resolve() = settle(PromiseResult(RESOLVED))
    fun resolve(code: Int) = settle(PromiseResult(RESOLVED, code))
    fun resolve(message: String) = settle(PromiseResult(RESOLVED, message))
    fun resolve(message: JSONObject) = settle(PromiseResult(RESOLVED, message))

    fun toJson(): String {
        val json = JSONObject()
        try {
            // With org.json, putting a null value removes the key, so an unsettled or status-only
            // result produces JSON without "message".
            json.put("message", message)
            json.put("finished", isFinished())
            json.put("isSuccess", isSuccess())
            json.put("isDiscarded", isDiscarded())
            json.put("messageKey", callbackId)
        } catch (e: JSONException) {
        }
        return json.toString()
    }

}
