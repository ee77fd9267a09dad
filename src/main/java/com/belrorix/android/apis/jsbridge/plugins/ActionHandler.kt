package com.belrorix.android.apis.jsbridge.plugins

import webbridge.JsCallbackContext

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONArray
import org.json.JSONException

/** Abstract base class for implementing action handlers. */
abstract class ActionHandler
constructor(
  /** Action string handled by this [ActionHandler]. */
  val action: String,
  /**
   * [JsCallbackContext] object representing the associated callback handle that this action handler
   * should respond to.
   */
  val callbackContext: JsCallbackContext
) {

  companion object {
    private const val LOG_TAG = "ActionHandler"
  }

  /**
   * Invoked when an associated action request is received from the JavaScript layer.
   * @param arguments Arguments supplied with this action from the JS layer.
   */
  @Throws(JSONException::class)
  protected abstract fun onAction(arguments: JSONArray?)

  /** Set to {@code true} if the action should call resolve automatically */
  private var autoFinalise: Boolean = true

  /** Lock used for synchronising access to shared resources. */
  protected var lock: AtomicBoolean

  /**
   * Prevent the [ActionHandler] automatically finalising the [Promise]. This must be called from
   * [onAction] in any [ActionHandler] subclass that will resolve/reject the promise asynchronously.
   */
  protected fun keepContext() {
    // This is never set back to true, so once it is called, this instance skips auto-resolving on
    // every later handleAction call too.
    autoFinalise = false
  }

  /**
   * Handles an action request by passing its arguments to [onAction].
   * @param action NOT USED
   * @param array Arguments to pass to method
   * @param callbackContext Handle for sending a response to the JavaScript layer.
   */
  @Throws(JSONException::class)
  fun handleAction(
    action: String,
    array: JSONArray?,
    callbackContext: JsCallbackContext,
  ) {
    if (array != null) {
      array.toString()
    }

    onAction(array)

    // This is only reached if onAction returns normally. A thrown JSONException propagates and
    // leaves the promise unresolved here.
    if (autoFinalise) {
      // Skips contexts that onAction already resolved or rejected synchronously, so no second
      // result is sent.
      if (!callbackContext.isFinished()) {
        callbackContext.resolve()
      }
    }
  }

  init {
    lock = AtomicBoolean(false)
  }
}
