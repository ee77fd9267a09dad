package com.belrorix.android.apis.utils.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * App-wide scope of the main thread: a failing job does not cancel the others.
 */
private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/**
 * Runs the block on the main thread, after the current message: callers may touch views in it.
 */
fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = uiScope.launch(block = block)

fun Job.cancelJob() = cancel()
