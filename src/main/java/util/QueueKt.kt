/*
 * Queue helpers: `trimTo` polls from the head until the size is at most `limit`, and `drain` polls
 * and handles items until the queue is empty.
 */
package util

import java.util.concurrent.ConcurrentLinkedQueue

fun <T> ConcurrentLinkedQueue<T>.trimTo(limit:Int) {
    while (size > limit) {
        poll()
    }
}

fun <T> ConcurrentLinkedQueue<T>.drain(handler:(T)->Unit) {
    while (true) {
        val item = poll() ?: break
        handler(item)
    }
}
