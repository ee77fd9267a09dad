/*
 * Builds the single event collector on the first request and fills each of its collaborator fields
 * from the app's singletons, using the application context. Only then does it start the collector.
 * Later calls return the same object.
 */
package com.pelberen.sdk.services.eventCollecting

import android.content.Context
import app.core.AppSettingsStore
import app.location2.LocationServiceImpl
import app.login.AppDeviceMetaProvider
import app.login.PresenceService
import app.network2.HttpSdkManager
import com.pelberen.sdk.services.contactsService.ContactsServiceImpl

/**
 * The process-wide event collector, wired to the app services and started when first built.
 */
class EventCollectingServiceImpl private constructor() : EventCollectingService() {
    companion object {
        private var instance: EventCollectingServiceImpl? = null

        fun getInstance(context: Context): EventCollectingServiceImpl {
            // instance is set before the wiring below, so a collaborator that calls getInstance
            // during the build gets this object instead of building a second one.
            return instance ?: EventCollectingServiceImpl().also { service ->
                instance = service
                val appContext = context.applicationContext
                service.context = appContext
                service.retrofitManager = HttpSdkManager.getInstance(appContext)
                service.contactsService = ContactsServiceImpl.getInstance(appContext)
                service.settingsProvider = AppSettingsStore.getInstance(appContext)
                service.pelbeRenPresenceService = PresenceService.getInstance(appContext)
                service.loginServiceUtils = AppDeviceMetaProvider.getInstance(appContext)
                service.locationService = LocationServiceImpl.getInstance(appContext)
                // start runs only after every field above has been set.
                service.start()
            }
        }
    }
}
