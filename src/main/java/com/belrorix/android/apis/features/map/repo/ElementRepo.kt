/*
 * Base for map element repos. It turns a fetch Resource into progress callbacks and, on success,
 * routes each diff item to the subclass's add, remove, update or check, which draw or erase map
 * shapes.
 */
package com.belrorix.android.apis.features.map.repo

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.belrorix.android.apis.features.map.model.BaseDiff
import com.belrorix.android.apis.features.map.model.Diff
import com.belrorix.android.apis.utils.resource.Resource

abstract class ElementRepo<T: BaseDiff>(val context: Context, val googleMap: GoogleMap,
                                        val progress: (Boolean, String?) -> Unit) {

    fun handle(t: T){
        when(t.diff){
            Diff.SUSTAIN -> check(t)
            Diff.NEW -> add(t)
            Diff.UPDATED -> update(t)
            Diff.REMOVE -> remove(t)
            else -> Unit
        }
    }

    /**
     * Reports progress true before handling the list and false after it, with no message; an empty
     * list still produces both calls.
     */
    private fun onFetchSuccess(deltaList: List<T>){
        progress(true, null)
        deltaList.forEach {dataDelta ->
                handle(dataDelta)
        }
        progress(false, null)
    }

    fun onFetch(elementResource: Resource<List<T>>) {
        when(elementResource.status) {
            Resource.Status.SUCCESS -> onFetchSuccess(elementResource.data)
            Resource.Status.ERROR -> progress(false, elementResource.message)
            Resource.Status.LOADING -> progress(true,  null)
            else -> Unit
        }
    }

    protected abstract fun add(t: T)
    protected abstract fun remove(t: T): Unit?

    protected open fun update(t: T){
        // Redraws the element from the new data, which works only if remove finds the same id that
        // add stored.
        remove(t)
        add(t)
    }
    protected abstract fun check(t: T)
}
