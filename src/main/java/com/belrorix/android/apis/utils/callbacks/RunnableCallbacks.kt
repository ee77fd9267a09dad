/*
 * Runs every still-referenced Runnable registered under the given key.
 */
package com.belrorix.android.apis.utils.callbacks

class RunnableCallbacks : WeakRegister<Runnable>(false) {
    fun call(key: String) {
        for (target in getCallees(key)) {
            target.run()
        }
    }
}
