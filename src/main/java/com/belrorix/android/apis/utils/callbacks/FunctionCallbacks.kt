/*
 * Passes one value to every subscribed function.
 */
package com.belrorix.android.apis.utils.callbacks

/**
 * Call function(s) with dispatched parameter
 */
open class FunctionCallbacks<P> : SubscriberRegistry<((P) -> Unit)>() {
    /**
     * Notify all subscribers
     */
    open fun dispatch(param: P) {
        for (subscriber in getSubscriberList()) {
            // Exceptions from one subscriber are swallowed so the rest still receive the value.
            try {
                subscriber.invoke(param)
            } catch (ignored: java.lang.Exception) {
            }
        }
    }
}
