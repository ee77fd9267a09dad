/*
 * Base for map picker fragments. Subclasses report a chosen coordinate through onCoordinate, which
 * does nothing until a caller assigns it, and ContinuationResumer resumes a waiting coroutine at
 * most once.
 */
package com.belrorix.android.apis.ui.buildingblocks.mappicker

import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import kotlin.coroutines.Continuation

open class AbstractMapPicker : Fragment() {
    var onCoordinate: (LatLng?) -> Unit = ::ignoreCoordinate


    companion object {
        private fun ignoreCoordinate(rc: LatLng?) {
        }

        class ContinuationResumer<T>(continuation : Continuation<T>) {
            private var continuation: Continuation<T>? = continuation

            fun resume(v: T): Unit? = continuation?.let {
                it.resumeWith(Result.success(v))
                continuation = null
            }
        }
    }
}
