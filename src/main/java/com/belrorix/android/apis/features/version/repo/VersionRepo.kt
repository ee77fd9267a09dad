/*
 * Fetches the supported version ranges from a server API through Retrofit and keeps the last entry
 * whose platform code matches Android. That entry is parsed into latest and lowest VersionNumber
 * values, and readiness is signalled through a LiveData flag. init must finish before either
 * version is read, since both are lateinit. toVersionNumber brings every parsed version to
 * versionNumberLength parts.
 */
package com.belrorix.android.apis.features.version.repo

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.version.api.VersionApi
import com.belrorix.android.apis.features.version.model.VersionItem
import com.belrorix.android.apis.features.version.model.VersionNumber
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.math.max

@SuppressLint("LogNotTimber")
class VersionRepo(val context: Context) : Repo {

    companion object{
        private const val PLATFORM_ANDROID = 8
        private const val LOG_TAG = "VersionRepo"
        private const val NORMALIZED_MIN_LENGTH = 4
    }

    /**
     * Built on first use; Retrofit needs a base URL that ends in '/', and the lenient Gson accepts
     * loosely formed JSON.
     */
    private val versionApi: VersionApi by lazy {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .baseUrl("${UriComposer().composeUrl()}/")
            .build()
            .create(VersionApi::class.java)
    }

    /**
     * Set only in init; reading either one before init finishes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var latestVersion: VersionNumber
        private set
    lateinit var lowestVersion: VersionNumber
        private set

    /**
     * Holds null until init posts true.
     */
    val isReadLiveData: MutableLiveData<Boolean?> = MutableLiveData()

    /**
     * Width used by toVersionNumber; it starts at 4 and init resets it.
     */
    private var versionNumberLength = NORMALIZED_MIN_LENGTH

    /**
     * Loads the supported version range for Android from the server,
     * falling back to a default version when none is listed.
     */
    override suspend fun init() {
        val supportedVersions = getSupportedVersion()
        // Takes the last matching entry in server order, so a later duplicate for the same
        // platform wins.
        val latestVersionDescription =
            supportedVersions.lastOrNull { it.mobileAppType == PLATFORM_ANDROID }

        if (null != latestVersionDescription) {
            latestVersion = toVersionNumber(latestVersionDescription.latestVersion)
            lowestVersion = toVersionNumber(latestVersionDescription.lowestVersion)
            // Both values above were parsed with the previous width; the new width applies only to
            // later toVersionNumber calls.
            versionNumberLength = max(latestVersion.length(), lowestVersion.length())
        } else {
            // Reached when the request failed or no Android entry exists; lowest is set equal to
            // latest.
            latestVersion = toVersionNumber("6.3.3.8")
            lowestVersion = latestVersion
            versionNumberLength = latestVersion.length()
        }
        // init runs on the lifecycle's thread (SetupSequence), so the value is posted to the main thread.
        isReadLiveData.postValue(true)
    }

    override suspend fun shutdown() {
    }

    private suspend fun getSupportedVersion(): List<VersionItem> {
        return try {
            val authorizationAttributes = HttpTransceiver.authorizationAttributes
            val orgId = ConfigurationStore.getInstance().orgId
            versionApi.getSupportedVersion(authorizationAttributes, orgId).items
        } catch (t: Throwable) {
            emptyList()
        }
    }

    /**
     * Parses a dotted version string; non-numeric parts become 0, and the result is
     * padded with zeros or truncated to the current version number length.
     */
    fun toVersionNumber(value: String): VersionNumber = VersionNumber(value.split(".")
        .map { it.toIntOrNull() ?: 0 }.toMutableList().also {
        // With width 4, "6.3" gives [6, 3], which is padded to [6, 3, 0, 0].
        if (it.size < versionNumberLength) {
            for (loop in it.size until versionNumberLength) {
                it.add(0)
            }
        } else {
            // Also taken when the sizes are equal; with width 4, "1.2.x.4.5" gives [1, 2, 0, 4].
            val shrinked = mutableListOf<Int>()
            for (loop in 0 until versionNumberLength) {
                shrinked.add(it[loop])
            }
            // Non-local return out of the inline also lambda, so the truncated copy is returned
            // instead of the untouched list.
            return VersionNumber(shrinked)
        }
    })
}
