/*
 * A FutureTask that is completed from outside. resolve or reject stores a value in the callable
 * and then runs the task, so get() returns that value. The atomic state lets only the first
 * resolve or reject take effect. isDone and isCancelled report that state rather than FutureTask's
 * own.
 */
package com.belrorix.android.apis.utils.threading

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicReference

class FuturePromise<T> constructor(private val callable: ResolvableCallable<T>) : FutureTask<T>(callable) {

  override fun isCancelled(): Boolean {
    return state.get() == State.CANCELLED
  }

  override fun isDone(): Boolean {
    return state.get() == State.DONE
  }

  fun reject(value: T) {
    if (state.compareAndSet(State.UNDETERMINED, State.CANCELLED)) {
      callable.setValue(value)
      run()
    }
    // run() has already completed the task at this point, so this cancel has no effect and get()
    // still returns the rejected value.
    cancel(false)
  }

  fun resolve(value: T): FuturePromise<T> {
    if (state.compareAndSet(State.UNDETERMINED, State.DONE)) {
      callable.setValue(value)
      run()
    }
    return this
  }

  fun get(onFail: T): T = try {
    get()
  } catch (t: Throwable) {
    t.printStackTrace()
    onFail
  }

  private val state: AtomicReference<State> = AtomicReference(State.UNDETERMINED)

  companion object {
    fun <T> create() = FuturePromise<T>(ResolvableCallable())
  }

  class ResolvableCallable<T>: Callable<T> {
    private var response: T? = null
    override fun call(): T {
      return this.response as T
    }
    fun setValue(response: T) {
      this.response = response
    }
  }

  enum class State {
    UNDETERMINED, CANCELLED, DONE
  }
}
