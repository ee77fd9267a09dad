package com.belrorix.android.apis.utils.callbacks

/**
 * The registrar of Runnables that CallbackRegistry hands out by name.
 */
typealias RunnableRegistrar = RunnableCallbacks
