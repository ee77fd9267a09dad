/*
 * A job that quits the given thread's Looper and then throws Exit.
 */
package com.belrorix.android.apis.utils.threading

internal class PoisonPill(private val looperThread: LooperThread) : () -> Unit {
  override fun invoke() {
    LooperThread.quitLooper(looperThread)
    throw LooperThread.Companion.Exit()
  }
}
