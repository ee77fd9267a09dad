/*
 * Ties the chat repository to a lifecycle and reports chat failures through LiveData. A resume
 * event starts the repository if the visitor is not registered, and a destroy event shuts it down.
 * openChat posts a support-unavailable message when the repository reports failure.
 */
package com.belrorix.android.apis.features.zoho

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.belrorix.android.apis.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import strings.ResourceStrings

class ZohoViewModel(private val application: Application) : AndroidViewModel(application),
    LifecycleEventObserver, KoinComponent {

    private val zohoRepo : ZohoRepo by inject()

    /**
     * Work launched here runs on the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    private val errorMsgLiveData = MutableLiveData<String>("")

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY targets DESTROYED and only ON_RESUME targets RESUMED; all other events
        // are ignored.
        if (event.targetState == Lifecycle.State.DESTROYED) {
            coroutineScope.launch {
                zohoRepo.shutdown()
            }
        } else if (event.targetState == Lifecycle.State.RESUMED) {
            // Checked before launching; init checks the flag again itself.
            if (!zohoRepo.isVisitorSubscribed()) {
                coroutineScope.launch {
                    zohoRepo.init()
                }
            }
        }
    }

    fun openChat() = coroutineScope.launch {
        if (!zohoRepo.openChat()) {
            // The message is customerSupportNotAvailable formatted with the support email string,
            // and postValue delivers it asynchronously.
            errorMsgLiveData.postValue(
                ResourceStrings.get(application, R.string.customerSupportNotAvailable,
                    ResourceStrings.get(application, R.string.support_email)))
        }
    }

    /**
     * Sets the value at once, so it must be called on the main thread; the default empty string
     * clears the message, and the same LiveData is returned for observing.
     */
    fun showErrorDialog(errorMsg: String = "") : MutableLiveData<String> = errorMsgLiveData.apply { value = errorMsg }



}
