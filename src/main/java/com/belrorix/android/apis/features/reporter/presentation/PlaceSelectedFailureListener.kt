/*
 * Resumes a suspended coroutine when a Play services task fails, delivering a successful Result
 * that holds an error Resource with the failure message and the address being resolved, so the
 * caller gets no exception.
 */
package com.belrorix.android.apis.features.reporter.presentation

import com.google.android.gms.tasks.OnFailureListener
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.utils.resource.Resource
import kotlin.coroutines.Continuation

/**
 * Listener for a failed task
 */
internal class PlaceSelectedFailureListener(
    private val cont: Continuation<Resource<AddressResult>>,
    private val addressResult: AddressResult
) : OnFailureListener {

    override fun onFailure(failure: Exception) {
        cont.resumeWith(Result.success(Resource.error(failure.message, addressResult)))
    }
}
