/*
 * Holds subscribers under generated string ids, so a caller keeps the id returned by addSubscriber
 * to remove that subscriber later.
 */
package com.belrorix.android.apis.utils.callbacks

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

abstract class SubscriberRegistry<T> {
    private val subscribers = ConcurrentHashMap<String, T?>()
    private val nextId = AtomicInteger(0)

    private fun generateSubscriberId(): String {
        // Ids count up from one, e.g. the first is "SUBSCRIBER#1"; the atomic counter keeps
        // concurrent adds from sharing an id.
        return "SUBSCRIBER#" + nextId.incrementAndGet()
    }

    fun clearSubscribers() {
        subscribers.clear()
    }

    protected open fun getSubscriberList(): List<T> {
        // Order follows the hash map, not the order of adding.
        return subscribers.map { it.value }
            .filterNotNull()
    }

    fun isEmpty(): Boolean {
        return subscribers.isEmpty()
    }

    fun addSubscriber(subscriber: T): String {
        val subscriberId = generateSubscriberId()
        subscribers[subscriberId] = subscriber
        return subscriberId
    }

    fun removeSubscriber(subscriberId: String?) {
        if (subscriberId == null) {
            return
        }

        subscribers.remove(subscriberId)
    }
}
