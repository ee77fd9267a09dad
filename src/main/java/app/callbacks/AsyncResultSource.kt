/*
 * Contract for a source that delivers ChangeEvent notifications to listeners, each registered with
 * its own Executor.
 */
package app.callbacks

import android.content.Context
import java.util.concurrent.Executor
import app.events.ChangeEvent
import app.listeners.Listener

interface AsyncResultSource {
    fun addListener(context: Context, executor: Executor, callback: Listener<ChangeEvent>)
    fun removeListener(callback: Listener<ChangeEvent>)
}
