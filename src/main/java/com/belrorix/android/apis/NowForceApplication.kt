/*
 * Sets up the application process at start: Firebase and Crashlytics, the Koin container, a weekly
 * cleanup of cached Maps files, the app initializers, Sydalio localization and a receiver for
 * "nowforce.sos". It also observes the process lifecycle. Going to the background sets
 * stateTracker.enabled to true. Coming to the foreground sets it to false and clears notifications
 * once the configuration store reports READY. It also acts as the provider of the CameraX and
 * WorkManager configuration, and it rebuilds the cached strings when translations load.
 */
package com.belrorix.android.apis

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import android.util.SparseArray
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration as WorkConfiguration
import appinit.AppInitializer
import camerasetup.CameraSetup
import com.sydalio.android.Sydalio
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.belrorix.android.apis.features.common.newRegisterReceiver
import com.belrorix.android.apis.features.userpushnotification.repo.UserPushNotificationRepo
import com.belrorix.android.apis.model.configuration.ConfigurationStoreState
import com.belrorix.android.apis.model.debug.DebugPrivileges
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.utils.threading.JobManager
import app.di.getModules
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import localization.LanguageResources
import localization.StringCache
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import app.location3.ContextualFlag
import time.Clock
import translations.TranslationsListener

class NowForceApplication : Application(),
                            TranslationsListener,
                            LifecycleObserver,
                            KoinComponent,
                            CameraXConfig.Provider,
                            WorkConfiguration.Provider {


    /**
     * The injected properties are resolved lazily, so they must not be read before initKoin has
     * run in onCreate.
     */
    private val stateTracker: ContextualFlag by inject()
    private val notificationsWrapper: NotificationsWrapper by inject()


    /**
     * On API 24 and above this uses the first locale of the resource configuration. Below that it
     * falls back to the JVM default locale.
     */
    private fun getCurrentLocale(context: Context): Locale? {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            getPrimaryLocale(context.resources.configuration)
        }else{
            getDefaultLocale()
        }
    }

    private val userPushRepo: UserPushNotificationRepo by inject()
    private val configStore: ConfigurationStoreState by inject()
    /**
     * Registered in onCreate for the "nowforce.sos" action and unregistered in onTerminate.
     */
    private val sosReceiver: SOSFlickReceiver = SOSFlickReceiver()

    override fun onTerminate() {
        // unregisterReceiver throws if the receiver is not registered. That exception is swallowed
        // so that termination still reaches super.
        try { unregisterReceiver(sosReceiver) } catch (e: RuntimeException) { }
        super.onTerminate()
    }

    @TargetApi(24)
    private fun getPrimaryLocale(configuration: Configuration): Locale? {
        return configuration.locales.get(0)
    }

    private fun getDefaultLocale(): Locale? {
        return Locale.getDefault()
    }

    /**
     * Cancels the notifications currently shown and also clears the stored push records in the
     * repository.
     */
    private fun clearNotifications() {
        notificationsWrapper.cancelAll()
        userPushRepo.clearAllPushNotification()

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        stateTracker.enabled = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        stateTracker.enabled = false
        // If the configuration is not READY yet, clearing waits for the first READY value.
        if (configStore.stateLiveData.value == ConfigurationStoreState.State.READY)
        {
            clearNotifications()
        }
        else {
            // self destroy when it is done
            configStore.stateLiveData.observe(ProcessLifecycleOwner.get()) {
                if (it == ConfigurationStoreState.State.READY) {
                    // Removing the observers after the first READY makes the clear run once per
                    // foregrounding. It removes every observer on stateLiveData that is owned by
                    // ProcessLifecycleOwner, not only this one.
                    configStore.stateLiveData.removeObservers(ProcessLifecycleOwner.get())
                    clearNotifications()
                }
            }
        }
    }

    private fun initKoin() {
        startKoin {
            androidLogger(Level.ERROR)
            // declare used Android context
            androidContext(this@NowForceApplication)
            // declare modules
            modules(getModules())
            // Registers Koin's WorkManager factory, so workers can be created through the Koin
            // container.
            workManagerFactory()
        }
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Koin must start before anything resolves an injected property, such as the lifecycle
        // callbacks registered below.
        initKoin()

        // drops cached Google Maps data files, at most once a week
        patchGoogleMapsFault()

        AppInitializer.init(this)
        com.belrorix.android.apis.utils.logcat.Log.init(this)

        DebugPrivileges.instance.init(this)

        // SydaLio init
        Sydalio.init(this)
        // The language is first set to null. refreshLocalization below then replaces it with the
        // languages accepted for the current locale.
        Sydalio.setLanguage(null)
        Sydalio.update(this)

        refreshLocalization()

        // The lifecycle observer is added only after Koin and Sydalio are set up, because its
        // callbacks read injected properties.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this@NowForceApplication)
        newRegisterReceiver(sosReceiver, IntentFilter("nowforce.sos"))
    }

    private fun refreshLocalization() {
        // The locale is passed as its toString form, such as "en_US". A null locale becomes the
        // text "null".
        val localState = LanguageResources.from(getCurrentLocale(this).toString())
        Sydalio.setLanguage(localState.acceptedLanguages())
        Sydalio.update(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // This re-applies the language whenever the configuration changes, which includes a change
        // of locale.
        refreshLocalization()
    }

    @SuppressLint("ALInternalPluginDetector")
    override fun onTranslationsLoaded(isDebuggable: Boolean) {
        // caches the localized text of every string resource
        JobManager.submit {
            val strings = SparseArray<String>()
            // Reflection lists every field of R.string, and each field's static int value is a
            // string resource id. A field that cannot be read is skipped.
            for (field in R.string::class.java.fields) {
                try {
                    val id = field.getInt(R.string::class.java)
                    strings.put(id, com.sydalio.android.ViewHooks.getText(this@NowForceApplication, id))
                } catch (e: IllegalAccessException) {
                }
            }
            // The whole id-to-text map is stored in one call, after the loop finishes, on the
            // JobManager job.
            StringCache.store(this@NowForceApplication, strings)
        }

    }
    
    override fun getCameraXConfig(): CameraXConfig {
        // CameraSetup.prepare runs before CameraX receives its configuration.
        CameraSetup.prepare(this)
        return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
                .setMinimumLoggingLevel(Log.ERROR)
                .build()
    }


    override val workManagerConfiguration: WorkConfiguration
        get() = WorkConfiguration.Builder()
                .setMinimumLoggingLevel(Log.ERROR)
                .build()

    private fun patchGoogleMapsFault() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val sp = getSharedPreferences("google_bug_154855417",Context.MODE_PRIVATE)

                // "fixedAt" defaults to -1 when no cleanup has been recorded yet.
                val fixedAt = Clock.elapsedSince(sp.getLong("fixedAt", -1))

                // 24000L * 3600 equals 86,400,000 ms, which is one day. Times 7 gives 604,800,000
                // ms, so the cleanup runs once a week at most.
                if (fixedAt > 24000L * 3600 * 7) {
                    // disable cache:
                    val zoomTablesFile = File(filesDir, "ZoomTables.data")
                    val clientParametersFile = File(filesDir, "SavedClientParameters.data.cs")
                    val serverParametersFile = File(filesDir, "DATA_ServerControlledParametersManager.data.v1.$packageName")

                    // File.delete returns false instead of throwing when a file is missing, so
                    // absent files do not abort the cleanup.
                    zoomTablesFile.delete()
                    clientParametersFile.delete()
                    serverParametersFile.delete()
                    // commit writes synchronously, which is acceptable on this IO coroutine. The
                    // new timestamp holds the next cleanup off for a week.
                    sp.edit().putLong("fixedAt", Clock.currentTimeMillis()).commit()
                }
            } catch (t: Exception) {
                // Any failure is dropped so that the background cleanup cannot crash startup.
                t.toString()
            }
        }
    }

    companion object {
    }
}
