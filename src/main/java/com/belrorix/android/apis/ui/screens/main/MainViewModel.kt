/*
 * Exposes the repository's badge count flow and, on request, asks the repository for the user's
 * push notification count in a coroutine cancelled when the model is cleared.
 */
package com.belrorix.android.apis.ui.screens.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrorix.android.apis.features.notification.repo.PushNotificationRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class MainViewModel(private val repository: PushNotificationRepository) : ViewModel() {
    val badgeCount: Flow<Int> = repository.badgeCount

    fun getNotifications() {
        viewModelScope.launch {
            repository.getCountUserPushNotification()
        }
    }
}
