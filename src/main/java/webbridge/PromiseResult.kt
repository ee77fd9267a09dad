/*
 * Holds a promise status and its message as a string. JSON values use their text form, integers
 * their decimal digits and byte arrays Base64; the status-only constructor leaves the message
 * null.
 */
package webbridge

import android.util.Base64
import com.belrorix.android.apis.jsbridge.PromiseState
import org.json.JSONArray
import org.json.JSONObject

class PromiseResult {

    var status: PromiseState = PromiseState.PENDING
        private set
    var message: String? = null
        private set

    constructor(status: PromiseState, message: JSONObject) {
        setResult(status, message.toString())
    }

    constructor(status: PromiseState, message: JSONArray) {
        setResult(status, message.toString())
    }

    constructor(status: PromiseState, message: String) {
        setResult(status, message)
    }

    constructor(status: PromiseState, message: ByteArray) {
        // NO_WRAP keeps the encoded message on one line; for example, bytes 0x00 0x01 become
        // "AAE=".
        setResult(status, Base64.encodeToString(message, Base64.NO_WRAP))
    }

    constructor(status: PromiseState, message: Int) {
        setResult(status, message.toString())
    }

    constructor(status: PromiseState) {
        setResult(status, null)
    }

    private fun setResult(status: PromiseState, message: String?) {
        this.status = status
        this.message = message
    }
}
