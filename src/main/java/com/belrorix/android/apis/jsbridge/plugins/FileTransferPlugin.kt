/*
 * Handles the "upload" bridge action by sending a local file to a remote address inside a
 * JobManager job. A new UploadFileHandler is built for each call. It reads positional arguments by
 * enum ordinal, runs a CordovaishFileTransfer upload and settles the JS callback from the returned
 * HttpRetcode. Any other action returns false.
 */
package com.belrorix.android.apis.jsbridge.plugins

import android.app.Activity
import com.belrorix.android.apis.jsbridge.plugins.cordova_ish.CordovaishFileTransfer
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.utils.threading.JobManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import webbridge.JsCallbackContext
import webbridge.Plugin

class FileTransferPlugin(activity: Activity) : Plugin(activity) {
    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray, callbackContext: JsCallbackContext): Boolean {
        // Only "upload" is handled; every other name yields false without touching the callback.
        return when (action) {
            "upload" -> {
                UploadFileHandler(action, callbackContext).handleAction(action, args, callbackContext)
                true
            }
            else -> false
        }
    }

    private class UploadFileHandler(action: String, callbackContext: JsCallbackContext) :
            ActionHandler(action, callbackContext) {

        override fun onAction(arguments: JSONArray?) {
            arguments ?: return

            // params
            val fileUri: String = arguments.optString(BridgeParams.fileUri.ordinal)
            // Each value is read at its enum's ordinal, so the JS side must pass them in that
            // order; org.json's optString gives an empty string, not null, for a missing index.
            val uploadUri: String? = arguments.optString(BridgeParams.uploadUri.ordinal)
            val fileName: String? = arguments.optString(BridgeParams.fileName.ordinal)
            val httpMethod: String? = arguments.optString(BridgeParams.httpMethod.ordinal)
            val params: JSONObject? = arguments.optJSONObject(BridgeParams.params.ordinal)
            val mimeType: String? = arguments.optString(BridgeParams.mimeType.ordinal)
            val headers: JSONObject? = arguments.optJSONObject(BridgeParams.headers.ordinal)

            keepContext()
            JobManager.submit {
                try {
                    val retcode: HttpRetcode = CordovaishFileTransfer().uploadFile(
                            fileUri, uploadUri, CordovaishFileTransfer.RequestParams(
                            null, fileName, mimeType, params, false, false, headers, httpMethod
                    ))
                    // A failed retcode and a thrown exception both end in the same "Upload fails"
                    // rejection; success resolves with the response data, or with an empty string
                    // when it is null.
                    if (retcode.isSuccess) {
                        callbackContext.resolve(retcode.data ?: "")
                    } else {
                        callbackContext.reject("Upload fails")
                    }
                } catch (e : Exception) {
                    callbackContext.reject("Upload fails")
                }
            }
        }

        /**
         * Entry order sets each argument's index: fileUri is 0, fileName is 3, mimeType is 5 and
         * headers is 8, so reordering entries changes which argument is read.
         */
        private enum class BridgeParams {
            fileUri,
            uploadUri,
            fileKey,
            fileName,
            httpMethod,
            mimeType,
            params,
            chunkedMode,
            headers,
        }
    }
}
