/*
 * Keeps a shared registry of shutdown conditions. Each condition receives the circumstances and
 * votes with a Boolean. Calling register hooks the handler into lifecycle shutdown events, and
 * those events empty the registry.
 */
package app.shutdown

import android.os.Bundle
import com.belrorix.android.apis.lifecycle.LifeCycleRegistrar
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.utils.callbacks.SubscriberRegistry

class ShutdownHandler :
    SubscriberRegistry<(ShutdownCircumstances) -> Boolean>(),
        LifeCycleRegistrar.EventListener
{

    // True unless some registered condition returns false.
    fun allConditionsMet(circumstances: ShutdownCircumstances): Boolean = getSubscriberList().all {
        // all stops at the first condition that returns false, so later conditions are not
        // invoked.
        it.invoke(circumstances)
    }

    fun register() {
        LifeCycleShell.registrar.registerListener(this)
    }

    // Drops all registered conditions on shutdown.
    override fun onEvent(
        event: LifeCycleRegistrar.ShutdownEvents,
        bundle: Bundle,
        markDone: LifeCycleRegistrar.EventLatch
    ) {
        clearSubscribers()
        markDone.countDown()
    }

    companion object {
        /**
         * Created on the first access to instance; lazy synchronizes by default, so only one
         * instance is built.
         */
        private val instanceLazy: Lazy<ShutdownHandler> = lazy { ShutdownHandler() }

        val instance: ShutdownHandler
            get() = instanceLazy.value
    }
}
