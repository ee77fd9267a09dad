/*
 * Connects JavaScript camera requests to native code through a named callback registry. execute
 * picks a handler for each action. takePicture reads positional arguments into CameraParameters
 * and sends them as CaptureAction. savePicture checks and rewrites its paths, uploads the image on
 * a background coroutine and posts the result as SaveReplyAction. Replies come back to two handler
 * objects registered at construction; each holds one JS callback context and turns the
 * CaptureReply into a resolved JSON object or a rejection, so a newer request of the same kind
 * replaces the context an older one was waiting on.
 */
package com.belrorix.android.apis.jsbridge.plugins

import android.app.Activity
import android.net.Uri
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.ImageHelper
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.camera.CameraDriver
import com.belrorix.android.apis.utils.resource.Resource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import java.net.URLEncoder

import webbridge.JsCallbackContext
import webbridge.Plugin

/**
 * Bridges the JavaScript camera actions (take, save, cleanup) to the native camera driver.
 */
class CameraPlugin(activity: Activity) : Plugin(activity) {
    /**
     * Filled positionally from the takePicture arguments and sent as the CaptureAction payload;
     * its fields match CamParam one to one.
     */
    internal class CameraParameters {
        var quality: Int = 0
        var destinationType: Int = 0
        var sourceType: Int = 0
        var targetWidth: Int = 0
        var targetHeight: Int = 0
        var encodingType: Int = 0
        var mediaType: Int = 0
        var allowEdit: Boolean = false
        var correctOrientation: Boolean = false
        var saveToPhotoAlbum: Boolean = false
        var popoverOptions: Int = 0
        var cameraDirection: Int = 0
        var urlPath: String? = null
        var id: Long = 0    // Client assigned request ID
        var origPath: String? = null     // Path to source document (if exists)
    }
    internal class SaveParameters {
        var urlPath: String? = null
    }

    /**
     * Each constant's ordinal is the index of its value in the JS argument array, so this order is
     * the wire order: quality is index 0, cameraDirection 11, urlPath 12, id 13 and origPath 14.
     * Inserting or reordering constants shifts every later index.
     */
    private enum class CamParam {
        quality,
        destinationType,
        sourceType,
        targetWidth,
        targetHeight,
        encodingType,
        mediaType,
        allowEdit,
        correctOrientation,
        saveToPhotoAlbum,
        popoverOptions,
        cameraDirection,

        urlPath,
        id,

        origPath
    }

    /**
     * Both reply handlers are created once and stay registered for the plugin's life, and each
     * keeps only the most recently set callback context.
     */
    private val cameraReplyCallback = CameraReplyHandler()
    private val saveReplyCallback = SaveReplyHandler()
    private val registrar : JsPluginRegister

    /**
     * Binds the reply handlers to the action names the native side calls back with. save and the
     * error paths repeat the same "JSPlugin" register lookup instead of using this field.
     */
    init {
        registrar = CallbackRegistry.instance.register(
            "JSPlugin",
            JsPluginRegister::class.java
        ) as JsPluginRegister
        registrar.register("SaveReplyAction", saveReplyCallback)
        registrar.register("CaptureReplyAction", cameraReplyCallback)
    }

    /**
     * Executes the request by handing it to the handler of the given action.
     *
     * Returns false if the action is unknown, true otherwise.
     *
     * @param action            The action to execute.
     * @param args              The exec() arguments.
     * @param callbackContext   The callback context from which we were invoked.
     */
    override fun execute(action: String, args: JSONArray, callbackContext: JsCallbackContext): Boolean {
        // An unknown action returns false straight out of the when, before any handler is built.
        val handler: ActionHandler = when (action) {
            "takePicture" -> TakePictureHandler(action, callbackContext)
            ("cleanup") -> CleanupHandler(action, callbackContext)
            "savePicture" -> SavePictureHandler(action, callbackContext, args)
            else -> return false
        }
        handler.handleAction(action, args, callbackContext)
        return true
    }

    // ==================== Reply handler ==================== //
    private inner class CameraReplyHandler : JsCallback {
        /**
         * Set by TakePictureHandler before each CaptureAction; while it is null, the safe calls
         * below drop the reply.
         */
        private var callbackContext: JsCallbackContext? = null

        fun setCallbackContext(callbackContext: JsCallbackContext): CameraReplyHandler {
            this.callbackContext = callbackContext
            return this
        }

        /**
         * Only the first vararg element is read, and anything that is not a CaptureReply makes
         * reply null, which falls through to reject(0). Success sends id, path, origPath, base64
         * and isSuccess, a cancel sends only isCancel, and every other outcome rejects with code
         * 0.
         */
        override fun jsCallback(requestName: String, vararg requestData: Any?) {
            val reply = if (requestData[0] is CameraDriver.CaptureReply) {
                requestData[0] as CameraDriver.CaptureReply
            } else null

            val filePath = reply?.filePath
            val base64Data = reply?.base64Data

            val resultJson = JSONObject()

            if (reply?.success == true) {
                resultJson.put("id", reply?.requestId)
                resultJson.put("path", filePath)
                resultJson.put("origPath", reply?.sourceUri)
                resultJson.put("base64", base64Data)
                resultJson.put("isSuccess", reply?.success)

                callbackContext?.resolve(resultJson)
            } else if (reply?.cancelled == true) {
                resultJson.put("isCancel", reply?.cancelled)

                callbackContext?.resolve(resultJson)
            } else {
                callbackContext?.reject(0)
            }
        }
    }

    // ==================== Sub-Handlers ==================== //
    private inner class CleanupHandler(action: String, callbackContext: JsCallbackContext) :
        ActionHandler(action, callbackContext) {
        /**
         * Nothing to do for cleanup, though execute still returns true for it.
         */
        override fun onAction(arguments: JSONArray?) {}
    }

    private inner class TakePictureHandler(action: String, callbackContext: JsCallbackContext) :
        ActionHandler(action, callbackContext) {

        override fun onAction(arguments: JSONArray?) {
            val args = arguments ?: JSONArray()

            val params = CameraParameters()
            // Values are read by CamParam ordinal. A missing or unconvertible entry falls back to
            // the given default, such as quality 50, sourceType 1 and a 1280 by 1920 target, or to
            // 0 and false where no default is given.
            params.quality = args.optInt(CamParam.quality.ordinal, 50)
            params.destinationType = args.optInt(CamParam.destinationType.ordinal)
            params.sourceType = args.optInt(CamParam.sourceType.ordinal, 1)
            params.targetWidth = args.optInt(CamParam.targetWidth.ordinal, 1280)
            params.targetHeight = args.optInt(CamParam.targetHeight.ordinal, 1920)
            params.encodingType = args.optInt(CamParam.encodingType.ordinal, 0)
            params.mediaType = args.optInt(CamParam.mediaType.ordinal)
            params.allowEdit = args.optBoolean(CamParam.allowEdit.ordinal)
            params.correctOrientation = args.optBoolean(CamParam.correctOrientation.ordinal)
            params.saveToPhotoAlbum = args.optBoolean(CamParam.saveToPhotoAlbum.ordinal)
            params.popoverOptions = args.optInt(CamParam.popoverOptions.ordinal)
            params.cameraDirection = args.optInt(CamParam.cameraDirection.ordinal)
            params.urlPath = args.optString(CamParam.urlPath.ordinal)
            params.id = args.optLong(CamParam.id.ordinal)
            params.origPath = args.optString(CamParam.origPath.ordinal)

            // Create a reply callback to get the path to the photo
            cameraReplyCallback.setCallbackContext(callbackContext)
            // The context is stored before dispatch, so a reply sent during the call still finds
            // it. keepContext runs only if the returned count is above zero, meaning some receiver
            // took CaptureAction.
            val numCalls = registrar.call("CaptureAction", params)

            if (numCalls > 0) {
                keepContext()
            }
        }
    }

    // Saves (uploads) the picture given by JS and replies through SaveReplyAction
    inner class SavePictureHandler(action: String, callbackContext: JsCallbackContext, args: JSONArray) :
        ActionHandler(action, callbackContext) {

        /**
         * Uploads the image at uriPath on Dispatchers.IO and posts the outcome, tagged with id, as
         * SaveReplyAction on the main thread. Both scopes reuse the activity's lifecycleScope
         * context, so the work is cancelled with that lifecycle. Any Throwable from the upload
         * becomes an error Resource built from the exception message.
         */
        fun save(
            activity: AppCompatActivity,
            uriPath: String,
            origPath: String?,
            id: Long
        ) {
            val register = CallbackRegistry.instance.register(
                "JSPlugin",
                JsPluginRegister::class.java
            ) as JsPluginRegister

            val cameraResult = CameraDriver.CaptureReply()
            cameraResult.requestId = id

            val scopeMainThread = CoroutineScope(activity.lifecycleScope.coroutineContext + Dispatchers.Main)
            CoroutineScope(activity.lifecycleScope.coroutineContext + Dispatchers.IO).launch {
                val resource = try {
                    ImageHelper.uploadBase64Api(activity, uriPath.let { Uri.parse(it) }, origPath?.let { Uri.parse(it) }, false)
                } catch (exc: Throwable) {
                    Resource.error(exc.message, exc.message).apply { exc.printStackTrace() }
                }

                scopeMainThread.launch {
                    // On success the uploaded data becomes the reply's file, and origPath is
                    // echoed back as sourceUri so SaveReplyHandler can return it as origPath.
                    if (resource.status == Resource.Status.SUCCESS) {
                        cameraResult.setFileAndSuccess(resource.data, true)
                        cameraResult.sourceUri = origPath

                        register.call("SaveReplyAction", cameraResult)
                    } else {
                        cameraResult.success == false

                        register.call("SaveReplyAction", cameraResult)
                    }
                }
            }
        }

        override fun onAction(arguments: JSONArray?) {
            val args = arguments ?: JSONArray()

            // urlPath and id are read with hard casts, so a missing index, a non-String path or a
            // non-Int id throws here instead of producing a reply. origPath is optional and
            // becomes null if it is not a String.
            val uriToFile = args.get(CamParam.urlPath.ordinal) as String
            val requestId = args.get(CamParam.id.ordinal) as Int
            var googlePath: String? = args.opt(CamParam.origPath.ordinal) as? String

            // An empty path is logged to Crashlytics and answered with a failed CaptureReply,
            // which SaveReplyHandler turns into reject(0). The context is stored and kept before
            // the call so that the rejection reaches this request.
            if (TextUtils.isEmpty(uriToFile)) {
                val e_msg_tag = "Error: SavePictureHandler.save(${requestId.toLong()}): uriPath is empty!!"
                FirebaseCrashlytics.getInstance().log(e_msg_tag)
                FirebaseCrashlytics.getInstance().recordException(Exception(e_msg_tag))

                val registrar = CallbackRegistry.instance.register(
                    "JSPlugin",
                    JsPluginRegister::class.java
                ) as JsPluginRegister

                val replyInfo = CameraDriver.CaptureReply()
                replyInfo.success = false

                saveReplyCallback.setCallbackContext(callbackContext)
                keepContext()
                registrar.call("SaveReplyAction", replyInfo)

                return
            }

            // Convert media path
            if (TextUtils.isEmpty(googlePath)) {
                googlePath = null
            } else {
                // Safely parse google path: encode the content URI, then restore its path separators
                try {
                    if (googlePath != null &&
                            googlePath.startsWith("content://com.google.android.apps.photos.contentprovider")) {
                        val fileURIIndex = googlePath.indexOf("content:")
                        val beforeURI = googlePath.substring(0, fileURIIndex)
                        val startingAtURI = googlePath.substring(fileURIIndex)
                        googlePath =
                            (beforeURI + URLEncoder.encode(startingAtURI, Charsets.UTF_8.name()))
                        googlePath =
                            googlePath.replace("%2FORIGINAL%2FNONE%2Fimage", "/ORIGINAL/NONE/image")
                        // The first %2F comes right after the encoded scheme, so replacing from
                        // there restores every slash. The example becomes
                        // content%3A//com.google.android.apps.photos.contentprovider/1/a%252Fb,
                        // with only the colon and characters such as % left encoded.
                        val googleURIIndex = googlePath.indexOf("%2F")
                        val googleBeforeURI = googlePath.substring(0, googleURIIndex)
                        val googleStartingAtURI =
                            googlePath.substring(googleURIIndex, googlePath.length)
                        googlePath =
                            googleBeforeURI + googleStartingAtURI.replace("%2F", "/")
                    }
                } catch (e: Throwable) {
                    // Any failure while rewriting is logged and answered with a failed
                    // SaveReplyAction, and save is not started.
                    val e_msg_tag = "Error: SavePictureHandler.save(${requestId.toLong()}): failed to decode Google Path: $googlePath"
                    FirebaseCrashlytics.getInstance().log(e_msg_tag)
                    FirebaseCrashlytics.getInstance().recordException(Exception(e_msg_tag))

                    val registrar = CallbackRegistry.instance.register(
                        "JSPlugin",
                        JsPluginRegister::class.java
                    ) as JsPluginRegister

                    val replyInfo = CameraDriver.CaptureReply()
                    replyInfo.success = false

                    registrar.call("SaveReplyAction", replyInfo)

                    return
                }
            }

            // save returns once the upload is launched. The context is then stored and kept open
            // to receive the SaveReplyAction that the coroutine posts when the upload ends.
            this.save(activity as AppCompatActivity, uriToFile, googlePath, requestId.toLong())

            // Create a reply callback to get the path to the photo
            saveReplyCallback.setCallbackContext(callbackContext)

            keepContext()
        }
    }

    private inner class SaveReplyHandler : JsCallback {
        private var callbackContext: JsCallbackContext? = null

        fun setCallbackContext(callbackContext: JsCallbackContext): SaveReplyHandler {
            this.callbackContext = callbackContext
            return this
        }

        /**
         * Works like CameraReplyHandler but has no base64 field and no cancel case. Only success
         * == true resolves, with id, path, origPath and isSuccess; a failed, missing or
         * non-CaptureReply first argument rejects with 0.
         */
        override fun jsCallback(requestName: String, vararg requestData: Any?) {
            val reply = if (requestData[0] is CameraDriver.CaptureReply) {
                requestData[0] as CameraDriver.CaptureReply
            } else null

            val filePath = reply?.filePath

            if (reply?.success == true) {
                val resultJson = JSONObject()
                resultJson.put("id", reply?.requestId)
                resultJson.put("path", filePath)
                resultJson.put("origPath", reply?.sourceUri)
                resultJson.put("isSuccess", reply?.success)

                callbackContext?.resolve(resultJson)
            } else {

                callbackContext?.reject(0)
            }
        }
    }

}
