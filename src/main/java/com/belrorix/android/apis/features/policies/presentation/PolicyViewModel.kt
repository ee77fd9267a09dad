/*
 * Exposes the user's policy and push notices as LiveData, fed by Runnable callbacks registered
 * with the injected PolicyRepo. As a lifecycle observer it registers its three listeners on
 * ON_START and removes the same instances on ON_DESTROY. userPolicy receives the repository's
 * latest policy on each change, while pushPolicyChanged turns true on a pushed change and false on
 * a pushed removal.
 */
package com.belrorix.android.apis.features.policies.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.belrorix.android.apis.features.policies.model.FullPolicy
import com.belrorix.android.apis.features.policies.repo.PolicyRepo
import com.belrorix.android.apis.utils.resource.Resource
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PolicyViewModel(application: Application) : AndroidViewModel(application),
    LifecycleObserver, KoinComponent {

    private val repository    : PolicyRepo by inject()
    val pushPolicyChanged = MutableLiveData<Boolean>()

    /**
     * Created on first read, seeded with repository.last(); a change callback arriving first also
     * creates it before replacing the value.
     */
    val userPolicy  : MutableLiveData<Resource<FullPolicy>> by lazy {
        MutableLiveData( Resource.success(repository.last()))
    }

    /**
     * Assigning value is a LiveData main-thread set, so the repository must run these callbacks on
     * the main thread.
     */
    private val policyChangedListener = Runnable {
        userPolicy.value = Resource.success(repository.last())
    }

    private val policyChangedPushListener = Runnable {
        pushPolicyChanged.value = true
    }

    private val policyRemovedPushListener = Runnable {
        pushPolicyChanged.value = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun initObservers() {
        repository.registerPushChanged(policyChangedPushListener)
        repository.registerPushRemoved(policyRemovedPushListener)
        repository.registerChange(policyChangedListener)
    }

    /**
     * Unregistering needs the same Runnable instances, which is why the listeners are fields and
     * not lambdas built per call.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun removeObservers() {
        repository.unregisterPushChanged(policyChangedPushListener)
        repository.unregisterPushRemoved(policyRemovedPushListener)
        repository.unregisterChange(policyChangedListener)
    }
}
