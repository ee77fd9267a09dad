/*
 * Sends one status update per requested status id for an incident and returns the last server
 * response, or the empty response when no ids are given. The Retrofit client is built lazily
 * against the composed base URL. Around each request the code updates the shared
 * CountDownPanicHandler singleton: it removes irrelevant incidents and queues this incident. After
 * the loop it marks the incident for SLA handling when its flag asks for it.
 */
package com.belrorix.android.apis.features.responder.repo

import android.content.Context
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.features.responder.api.ResponderApi
import com.belrorix.android.apis.features.responder.model.SetIncidentStatusRequest
import com.belrorix.android.apis.features.responder.model.SetIncidentStatusResponse
import com.belrorix.android.apis.jsbridge.event_handlers.countdown_panic.CountDownPanicHandler
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import org.koin.core.component.KoinComponent
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ResponderRepo(
    val context: Context
) : Repo, KoinComponent {

    /**
     * Built on first use, so the base URL is composed only when the first status update is sent.
     * The trailing slash is needed because Retrofit rejects base URLs that do not end in "/". The
     * lenient Gson also accepts slightly malformed JSON.
     */
    private val responderApi: ResponderApi by lazy {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .baseUrl(UriComposer().composeUrl() + "/")
            .build().create(ResponderApi::class.java)
    }

    override suspend fun init() {

    }

    suspend fun setIncidentStatus(
        incidentId: Long,
        statusIds: List<Int>,
        addressResult: AddressResult
    ): SetIncidentStatusResponse {
        // Each loop pass overwrites this, so only the response to the last status id is returned.
        var updatedIncidentStatus = SetIncidentStatusResponse.empty
        // Cleanup runs once before any request, so it still happens when statusIds is empty.
        CountDownPanicHandler.getInstance().removeIrrelevantIncidents(incidentId)
        statusIds.forEach {
            // If this call throws, the exception leaves the loop and the later status ids are
            // never sent.
            updatedIncidentStatus = responderApi.setIncidentStatus(
                authorization = HttpTransceiver.authorizationAttributes,
                org = ConfigurationStore.getInstance().orgId,
                setIncidentStatusRequest = SetIncidentStatusRequest(
                    incidentId,
                    ConfigurationStore.getInstance().userId,
                    it,
                    true,
                    5,
                    addressResult.latitude,
                    addressResult.longitude
                )
            )
            // Runs after every successful request, so the incident is added to queuedIncidents
            // once per status id.
            CountDownPanicHandler.getInstance().apply {
                removeIrrelevantIncidents(incidentId)
                queuedIncidents.add(incidentId)
            }
            // Short pause between consecutive status updates
            Thread.sleep(500L);
        }

        // A null lookup or a false activateSOSWhenSLADone flag leaves slaIncidents unchanged.
        CountDownPanicHandler.getInstance().apply {
            queryIncident(incidentId)?.let { it ->
                if (it.activateSOSWhenSLADone) slaIncidents.add(incidentId)
            }
        }

        return updatedIncidentStatus

    }

    override suspend fun shutdown() {

    }

    companion object {
        const val LOG_TAG = "ResponderRepo"
    }

}
