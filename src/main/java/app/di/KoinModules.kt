/*
 * Builds the app's Koin dependency graph as four modules: networking, local data and repositories,
 * view models, and a WorkManager worker. getModules returns them as one list. Retrofit is the
 * shared hub: it is built once with OkHttp and kotlinx serialization, and the API interfaces are
 * created from it. Most repositories receive only the Android context that was registered when
 * Koin started. Definitions are resolved lazily by type when first requested, so each requested
 * type needs exactly one matching definition across the four modules.
 */
package app.di

import android.content.Context
import androidx.work.ListenableWorker
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.belrorix.android.apis.features.channels.repo.ChannelsRepo
import com.belrorix.android.apis.features.channels.repo.ChannelsRepoImpl
import com.belrorix.android.apis.features.config.DataStoreRepo
import com.belrorix.android.apis.features.dynamic.dao.FieldRecordDao
import com.belrorix.android.apis.features.dynamic.database.FieldRecordDatabase
import com.belrorix.android.apis.features.dynamic.repo.FieldRecordRepo
import com.belrorix.android.apis.features.dynamic.repo.FieldRecordRepoImpl
import com.belrorix.android.apis.features.dynamic_uu.dao.FieldRecordDeprecatedDao
import com.belrorix.android.apis.features.dynamic_uu.database.FieldRecordDeprecatedDatabase
import com.belrorix.android.apis.features.dynamic_uu.repo.FieldRecordDeprecatedRepo
import com.belrorix.android.apis.features.dynamic_uu.repo.FieldRecordDeprecatedRepoImpl
import com.belrorix.android.apis.features.geofence.repo.GeoFenceRepo
import com.belrorix.android.apis.features.geofence.repo.GeoFenceRepoImpl
import com.belrorix.android.apis.features.map.repo.SupervisorMapRepo
import com.belrorix.android.apis.features.navigation.NavigationDispatcher
import com.belrorix.android.apis.features.navigation.NavigationManager
import com.belrorix.android.apis.features.navigation.NavigationManagerImpl
import com.belrorix.android.apis.features.notification.api.PushNotificationApiDataSource
import com.belrorix.android.apis.features.notification.api.PushNotificationApiDataSourceImpl
import com.belrorix.android.apis.features.notification.repo.PushNotificationRepository
import com.belrorix.android.apis.features.notification.repo.PushNotificationRepositoryImpl
import com.belrorix.android.apis.features.notification.ui.NotificationViewModel
import com.belrorix.android.apis.features.permissions.repo.PermissionsRepo
import com.belrorix.android.apis.features.policies.repo.PolicyRepo
import com.belrorix.android.apis.features.policies.repo.PolicyRepoImpl
import com.belrorix.android.apis.features.proximity.repo.ProximityRepo
import com.belrorix.android.apis.features.proximity.repo.bluetooth.ProximityBluetoothRepo
import com.belrorix.android.apis.features.quota.repo.QuotaRepo
import com.belrorix.android.apis.features.sos.presentation.SosViewModel
import com.belrorix.android.apis.features.sos.repo.SosRepo
import com.belrorix.android.apis.features.triggers.repo.ActivateTriggersRepo
import com.belrorix.android.apis.features.updates.dao.UserUpdateDao
import com.belrorix.android.apis.features.updates.database.UserUpdateDatabase
import com.belrorix.android.apis.features.updates.repo.UserUpdateRepo
import com.belrorix.android.apis.features.updates.repo.UserUpdateRepoImpl
import com.belrorix.android.apis.features.userpushnotification.api.UserPushNotificationApi
import com.belrorix.android.apis.features.userpushnotification.repo.UserPushNotificationRepo
import com.belrorix.android.apis.features.version.repo.VersionRepo
import com.belrorix.android.apis.features.zoho.ZohoRepo
import com.belrorix.android.apis.model.configuration.ConfigurationStoreState
import com.belrorix.android.apis.model.dashboard.MapDataFetcher
import com.belrorix.android.apis.model.panic.repository.CancelSosApi
import com.belrorix.android.apis.model.panic.repository.CancelSosRepository
import com.belrorix.android.apis.model.panic.repository.CancelSosRepositoryImpl
import com.belrorix.android.apis.model.panic.ui.CancelSosConfig
import com.belrorix.android.apis.model.panic.ui.CancelSosViewModel
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.ui.screens.dashboard.repo.DashboardRepo
import com.belrorix.android.apis.ui.screens.main.MainViewModel
import firebase.AppFirebaseRepo
import app.location3.ContextualFlag
import appstate.AppStateRepository
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.workmanager.dsl.worker
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/*
 * Dependency injection setup built with Koin (a declarative library):
 * networking, data, view model and worker modules.
 * */
fun getModules(): List<Module> = allModules

/**
 * Registers the network singletons, so every get<Retrofit>() in this file receives the same
 * Retrofit instance and the same OkHttp client.
 */
private fun Module.buildSupportModule() {

    single<Retrofit> {
        // Connect, read and write timeouts are each 15 seconds. The logging interceptor is
        // attached but its level is NONE, so it logs nothing until that level is raised.
        val okClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            }).build()

        // Base URL is resolved by UriComposer
        val appBaseUrl = UriComposer().composeUrl() + "/"

        // Used as the media type for request bodies that the converter factory writes.
        val contentType = "application/json".toMediaType()

        // isLenient accepts relaxed JSON syntax. ignoreUnknownKeys skips server fields that the
        // models lack. coerceInputValues replaces a null or unknown enum value with the property
        // default. With explicitNulls off, null properties are left out when encoding, and a
        // missing nullable field decodes as null.
        val jsonDefaults = Json {
            isLenient = true
            ignoreUnknownKeys = true
            coerceInputValues = true
            explicitNulls = false
        }

        // Retrofit rejects a base URL whose path does not end in a slash, which is why one is
        // appended to the composed URL above.
        Retrofit.Builder()
            .baseUrl(appBaseUrl)
            .addConverterFactory(jsonDefaults.asConverterFactory(contentType))
            .client(okClient)
            .build()
    }

    single<NavigationManager> { NavigationManagerImpl() }
    // Its constructor argument is resolved by type from this graph, so the type it expects must
    // have exactly one definition.
    single { NavigationDispatcher(get()) }
}

/**
 * Registers the API interfaces, the Gson instance, the databases with their DAOs, and the feature
 * repositories, all as singletons.
 */
private fun Module.buildDataModule() {

    // API Layer
    single<UserPushNotificationApi> { get<Retrofit>().create(UserPushNotificationApi::class.java) }
    // The argument of each Impl here is resolved by its constructor parameter type, so adding a
    // second definition of that type would make resolution ambiguous.
    single<PushNotificationApiDataSource> { PushNotificationApiDataSourceImpl(get()) }

    // Repository Layer
    single<PushNotificationRepository> { PushNotificationRepositoryImpl(get()) }

    // GSON
    single<Gson> { buildGson() }

    // Local databases, DAOs and record repositories
    single<UserUpdateDatabase> { UserUpdateDatabase.getInstance(androidContext()) }
    // Each database comes from its own getInstance call with the application context, and because
    // the definition is single, that call runs once per Koin start.
    single<FieldRecordDatabase> { FieldRecordDatabase.getInstance(androidContext()) }
    single<FieldRecordDeprecatedDatabase> {
        FieldRecordDeprecatedDatabase.getInstance(
            androidContext()
        )
    }
    // The DAOs are taken from the database singletons above, so each DAO is created once and stays
    // tied to one database instance.
    single { get<UserUpdateDatabase>().userUpdateDao() }
    single { get<FieldRecordDatabase>().fieldRecordDao() }
    single { get<FieldRecordDeprecatedDatabase>().fieldRecordDeprecatedDao() }
    // These repositories receive only the context, not the DAO definitions above. Because the
    // definition is typed, it can be resolved only as the interface; asking Koin for
    // UserUpdateRepoImpl would fail.
    single<UserUpdateRepo> { buildUserUpdateRepo(androidContext()) }
    single<FieldRecordRepo> { buildFieldRecordRepo(androidContext()) }
    single<FieldRecordDeprecatedRepo> { buildFieldRecordDeprecatedRepo(androidContext()) }

    single<PolicyRepo> { buildPolicyRepo(androidContext()) }

    single<ProximityBluetoothRepo> { buildProximityBluetoothRepo(androidContext()) }

    single<GeoFenceRepo> { buildGeoFenceRepo(androidContext()) }

    single<ProximityRepo> { ProximityRepo(androidContext()) }

    single<ActivateTriggersRepo> { ActivateTriggersRepo(androidContext()) }
    single<DashboardRepo> { DashboardRepo(androidContext()) }

    // An untyped single is registered under the concrete class itself, so callers must request
    // PermissionsRepo exactly.
    single { PermissionsRepo(androidContext()) }
    single<VersionRepo> { VersionRepo(androidContext()) }

    single<SupervisorMapRepo> { SupervisorMapRepo(androidContext()) }

    single<UserPushNotificationRepo> { UserPushNotificationRepo(androidContext()) }

    single<NotificationsWrapper> { NotificationsWrapper(androidContext()) }

    single { ContextualFlag(androidContext()) }

    single<ConfigurationStoreState> { ConfigurationStoreState() }

    single { AppFirebaseRepo(androidContext()) }

    single<QuotaRepo> { QuotaRepo(androidContext()) }

    single<SosRepo> { SosRepo(androidContext()) }

    single { DataStoreRepo(androidContext()) }

    single<ChannelsRepo> { buildChannelsRepo(androidContext()) }
    // androidApplication() fails if the context registered when Koin started is not an
    // Application, unlike the androidContext() calls around it.
    single { ZohoRepo(androidApplication()) }
    single { AppStateRepository(androidContext()) }
    single { MapDataFetcher(androidContext()) }

    // Created from the same Retrofit instance, so it shares its base URL, timeouts and JSON rules.
    single<CancelSosApi> { get<Retrofit>().create(CancelSosApi::class.java) }
    single<CancelSosRepository> { CancelSosRepositoryImpl(get()) }

}

/**
 * Each viewModel definition creates a new instance per ViewModel owner rather than one shared
 * singleton.
 */
private fun Module.buildViewModelModule() {

    viewModel { SosViewModel(androidApplication(), get<SosRepo>()) }

    viewModel { NotificationViewModel(get<PushNotificationRepository>()) }
    viewModel { MainViewModel(get<PushNotificationRepository>()) }
    // The parameters are destructured by position: the caller must pass a CancelSosConfig first
    // and a String second, or creation fails.
    viewModel { (sosConfig: CancelSosConfig, reasonsString: String) ->
        CancelSosViewModel(
            repository = get(),
            config = sosConfig,
            reasonsString = reasonsString
        )
    }
}

/**
 * This definition takes effect only when WorkManager creates its workers through Koin's worker
 * factory. That factory supplies the WorkerParameters that the third get() resolves.
 */
private fun Module.buildWorkerModule() {
    // Worker
    worker {
        // The context and the API are resolved from the graph. The API is the Retrofit-created
        // singleton defined at the top of the data module.
        UserPushNotificationRepo.PushNotificationWorker(
            context = get(),
            userPushNotificationApi = get(),
            workerParams = get()
        )
    } bind ListenableWorker::class
}

/**
 * These builders return the interface type, so the typed definitions above register only the
 * interface.
 */
private fun buildUserUpdateRepo(context: Context): UserUpdateRepo = UserUpdateRepoImpl(context)

private fun buildFieldRecordRepo(context: Context): FieldRecordRepo = FieldRecordRepoImpl(context)

private fun buildFieldRecordDeprecatedRepo(context: Context): FieldRecordDeprecatedRepo =
    FieldRecordDeprecatedRepoImpl(context)

private fun buildPolicyRepo(context: Context): PolicyRepo = PolicyRepoImpl(context)

private fun buildProximityBluetoothRepo(context: Context): ProximityBluetoothRepo =
    ProximityBluetoothRepo(context)

private fun buildGeoFenceRepo(context: Context): GeoFenceRepo = GeoFenceRepoImpl(context)

private fun buildChannelsRepo(context: Context): ChannelsRepo = ChannelsRepoImpl(context)

/**
 * The IDENTITY policy keeps JSON names equal to the field names. This Gson instance is separate
 * from the kotlinx Json that Retrofit uses.
 */
private fun buildGson(): Gson =
    GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create()

/**
 * Each module block only calls the matching builder above, so its definitions live in exactly one
 * module.
 */
private val networkModule = module { buildSupportModule() }

private val dataModule = module { buildDataModule() }

private val viewModelModule = module { buildViewModelModule() }

private val workerModule = module { buildWorkerModule() }

/**
 * Top-level properties initialize in declaration order, so this list must stay below the four
 * module values, or it would capture nulls.
 */
private val allModules = listOf(networkModule, dataModule, viewModelModule, workerModule)
