/*
 * Keeps device geofences in step with policy rules and reacts when the device crosses one. Entry
 * rules are fetched from a remote geofence service and exit rules come from the latest local
 * policy. Each usable rule becomes a fence spec plus a reaction, stored through GeoFenceDb and
 * registered with GeoFenceEngine under the stored record's uniqueId. Crossing intents pass through
 * a shared in/out snapshot and are then looked up by id to run notification, email, policy switch
 * and alert actions. init builds everything and registers for policy changes, a policy change
 * rebuilds only the exit rules, and shutdown removes the registrations and stored rules.
 */
package com.belrorix.android.apis.features.geofence.repo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.geofence.api.GeoFenceApi
import com.belrorix.android.apis.features.geofence.database.GeoFenceDb
import com.belrorix.android.apis.features.geofence.model.CrossReaction
import com.belrorix.android.apis.features.geofence.model.GeoFenceInOutStatus
import com.belrorix.android.apis.features.geofence.model.PolygonAlert
import com.belrorix.android.apis.features.geofence.util.GeoFenceEngine
import com.belrorix.android.apis.features.geofence.util.GeoFenceEngine.CrossingIndication
import com.belrorix.android.apis.features.policies.model.PolicyFullItem
import com.belrorix.android.apis.features.policies.repo.PolicyRepo
import com.belrorix.android.apis.features.proximity.location.DistancingApi
import com.belrorix.android.apis.features.proximity.location.DistancingNotifications
import com.belrorix.android.apis.features.proximity.model.EmailMsg
import com.belrorix.android.apis.features.proximity.repo.ProximityRepo
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.transport.HttpRc
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import app.http.headers.ifNull
import json.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import strings.ResourceStrings
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The context field is used for the permission check, string formatting, notifications, emails and
 * saving user details, while KoinComponent lets policyRepo be injected lazily.
 */
class GeoFenceRepoImpl(val context: Context) : GeoFenceRepo, KoinComponent {

    private val policyRepo by inject<PolicyRepo>()
    /**
     * The database and the engine must stay paired: engine registrations use the uniqueId that
     * putRule returns, and crossings are resolved back through getById.
     */
    private val geoFenceDatabase = GeoFenceDb(context)
    private val geoFenceEngine = GeoFenceEngine(context)
    /**
     * The snapshot starts disabled; onGeoFenceIntent keeps only the crossings for which
     * compareAndSet returns true.
     */
    private val geoFencingSnapshot = GeoFenceInOutStatus(enabled = false)
    /**
     * The client is built lazily on the first fetch or alert, with lenient Gson. A slash is
     * appended to the composed base URL because Retrofit rejects base URLs that do not end in one.
     */
    private val geoFenceApi: GeoFenceApi by lazy {
        Retrofit
            .Builder()
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .setLenient()
                        .create()
                )
            )
            .baseUrl(
                UriComposer()
                    .composeUrl(emptyArray()) + "/"
            )
            .build()
            .create(GeoFenceApi::class.java)
    }

    companion object {
        const val LOG_TAG = "GeoFenceRepo"
    }

    /**
     * The listener runs on every policy change and rebuilds only the exit rules, in GlobalScope on
     * the Default dispatcher. The rebuild is not tied to a caller's lifetime, and shutdown does
     * not cancel one that is already running.
     */
    private val policyChangedListener = Runnable {
        policyRepo.last()
        GlobalScope.launch(Dispatchers.Default) {
            buildExitRules()
        }
    }

    /**
     * Without fine location permission, init returns before anything is restored or built, and the
     * policy listener stays unregistered.
     */
    override suspend fun init() {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        )
            return
        // The state is restored first so that stored rules from earlier runs are known. The
        // removed rules are then handed to the engine, which unregisters stale fences before the
        // new ones are built.
        geoFenceDatabase.restore()
        geoFenceEngine.clear(geoFenceDatabase.clearRules(GeoFenceDb.Type.Exit))
        geoFenceEngine.clear(geoFenceDatabase.clearRules(GeoFenceDb.Type.Entry))
        geoFenceDatabase.clear()
        // Entry rules are built before exit rules, and the listener is registered last, after
        // init's own exit rebuild.
        buildEntryRules()
        buildExitRules()
        policyRepo.registerChange(policyChangedListener)
    }

    /**
     * Intent handling runs on the IO dispatcher so the caller is not blocked. The context
     * parameter is not used; handling uses the repo's own context.
     */
    override fun onGeoFenceIntent(context: Context, intent: Intent) {
        GlobalScope.launch(Dispatchers.IO) {
            geoFenceEngine.fromIntent(intent)
                .filter {
                    geoFencingSnapshot.compareAndSet(it)
                }
                .forEach {
                    handleGeoFenceCrossing(it)
                }
        }
    }

    /**
     * The listener is removed first, so later policy changes stop adding exit rules while both
     * rule types are cleared from the engine and the database.
     */
    override suspend fun shutdown() {
        policyRepo.unregisterChange(policyChangedListener)
        geoFenceEngine.clear(geoFenceDatabase.clearRules(GeoFenceDb.Type.Exit))
        geoFenceEngine.clear(geoFenceDatabase.clearRules(GeoFenceDb.Type.Entry))
        geoFenceDatabase.clear()
    }

    /**
     * Crossings with a null or empty id, None crossings, and ids unknown to the database are
     * ignored. Otherwise, the message resource is chosen by crossing type and formatted with the
     * reaction name. The enabled actions then run independently in a fixed order: prompt, email,
     * policy switch, alert.
     */
    private suspend fun handleGeoFenceCrossing(crossing: CrossingIndication) {
        if (crossing.id.isNullOrEmpty())
            return
        if (crossing is CrossingIndication.None)
            return
        val geoFence =
            geoFenceDatabase.getById(crossing.id)
                ?: return
        val resourceId = when (crossing) {
            is CrossingIndication.Enter -> R.string.geoFenceEntryMessage
            is CrossingIndication.Exit -> R.string.geoFenceExitMessage
            is CrossingIndication.Dwell -> R.string.geoFenceDwellMessage
            else -> return
        }
        val notificationMessage = ResourceStrings.getFormatted(
            context,
            resourceId, geoFence.reaction.name
        )
        // The flags combine freely. For example, promptUser and sendAlert both true gives a
        // notification and also an alert.
        val action = geoFence.reaction.geofenceCrossingActions
        if (action.promptUser) {
            // The notification is posted on the Main dispatcher.
            withContext(Dispatchers.Main) {
                DistancingNotifications().notifyOnOutOfGeoFence(context, notificationMessage)
            }
        }
        if (action.emailOrSendUser) {
            val emailSubject = "GeoFence event"
            // The boolean from sendEmail is ignored; a user without an email simply gets nothing.
            sendEmail(emailSubject, notificationMessage)
        }
        if (action.changePolicy) {
            // When changePolicy is set but switchToPolicyId is null, no switch happens.
            action.switchToPolicyId?.let { policyId ->
                switchPolicy(policyId)
            }
        }
        if (action.sendAlert) {
            // This local exception lets a missing polygon id skip the alert through the same catch
            // that swallows network failures.
            class PolygonAddressUndefined : Exception()
            try {
                geoFenceApi.alert(
                    authorization = HttpTransceiver.authorizationAttributes,
                    org = ConfigurationStore.getInstance().orgId,
                    alert = geoFence.geoFenceFenceSpec.let { geoFenceFenceSpec ->
                        if (geoFenceFenceSpec.polygonId == null)
                            throw PolygonAddressUndefined()
                        // Enter sends an in-alert, and both Exit and Dwell fall to the out-alert
                        // branch. For example, a Dwell crossing reports the fence as left.
                        when (crossing) {
                            is CrossingIndication.Enter -> PolygonAlert.buildInAlert(
                                geoFenceFenceSpec.isPrimary, geoFenceFenceSpec.polygonId
                            )
                            else -> PolygonAlert.buildOutAlert(
                                geoFenceFenceSpec.isPrimary, geoFenceFenceSpec.polygonId
                            )
                        }
                    }
                )
            } catch (ignore: Throwable) {
                // A failed or skipped alert does not stop the crossing handling
            }
        }
    }

    /**
     * The method returns false without sending when the user's email is null or empty, and true
     * once the message has been handed to ProximityRepo.
     */
    private fun sendEmail(subject: String, content: String): Boolean {
        val userDetails = ConfigurationStore.getInstance().userDetails
        if (userDetails.email.isNullOrEmpty())
            return false
        ProximityRepo(context).sendEmail(
            EmailMsg(
                userId = userDetails.userId,
                address = userDetails.email ?: "Undefined email",
                subject = subject,
                body = content
            )
        )
        return true
    }

    /**
     * The policy is first reported to policyRepo, whose result is unused, and then upserted on the
     * server. On success, the response JSON is parsed into UserDetails and saved only if isValid
     * holds. It returns false on HTTP failure or for invalid details.
     */
    private suspend fun switchPolicy(policyId: String): Boolean =
        policyRepo.onReportedPolicyFromPush(policyId).let {
            when (val response = DistancingApi.upsertNewPolicy(policyId = policyId)) {
                is HttpRc.Success -> UserDetails()
                    .fromJson(JsonParser(response.data).getJsonObject())
                    .takeIf { it.isValid() }
                    ?.let { ConfigurationStore.getInstance().setUserDetails(context, it, true) } != null
                is HttpRc.Failure -> false
            }
        }

    /**
     * Old exit rules are cleared from both the database and the engine. Each exit rule of the
     * latest policy, watching Leaving only, is then stored under the policy id and its list index.
     * A rule that yields no spec or no valid actions is skipped, but indexes are not shifted: if
     * rule 0 is dropped, rule 1 is still stored with index 1.
     */
    private suspend fun buildExitRules() {
        geoFenceDatabase
            .clearRules(GeoFenceDb.Type.Exit)
            .apply {
                geoFenceEngine.clear(this)
            }
        policyRepo
            .last()
            .getAsNullOrPolicy()
            .let { policy ->
                policy
                    ?.rules
                    ?.exitRules
                    .also { rules ->
                        if (policy != null && rules != null)
                            rules.forEachIndexed { index, rule ->
                                createGeoFenceSpec(
                                    index, rule,
                                    listOf(
                                        GeoFenceEngine.GeoFenceEvent.Leaving,
                                    )
                                )?.let { geoFenceFenceSpec ->
                                    createGeoFenceCrossingActions(rule.geofenceCrossingActions)
                                        ?.let { actions ->
                                            CrossReaction.ExitRule(
                                                geoFenceFenceSpec.name,
                                                actions
                                            )
                                        }
                                        ?.let {
                                            geoFenceDatabase.putRule(
                                                policyId = policy.id,
                                                index = index,
                                                geoFenceFenceSpec = geoFenceFenceSpec,
                                                reaction = it
                                            )
                                        }
                                        ?.also {
                                            // The engine fence is keyed by the stored record's
                                            // uniqueId, so a later crossing id resolves through
                                            // getById.
                                            geoFenceEngine.addPoi(it.uniqueId, it.geoFenceFenceSpec)
                                        }
                                }
                            }
                    }
            }
        // The database is saved even when no policy or no exit rules exist, which persists the
        // cleared state.
        geoFenceDatabase.save()
    }

    /**
     * This method does not clear entry rules itself; init does that beforehand. Any exception
     * stops the remaining rules, while rules stored before it stay registered. Nothing is saved
     * here; the save at the end of buildExitRules, which init runs next, persists them.
     */
    private suspend fun buildEntryRules() {
        try {
            geoFenceApi.get(
                authorization = HttpTransceiver.authorizationAttributes,
                org = ConfigurationStore.getInstance().orgId
            ).also { response ->
                response
                    .policies
                    ?.forEach { apiPolicy ->
                        apiPolicy
                            .rules
                            ?.entryRules
                            ?.forEachIndexed { index, rule ->
                                createGeoFenceSpec(
                                    index, rule,
                                    listOf(
                                        GeoFenceEngine.GeoFenceEvent.Entrance,
                                    )
                                )?.let { geoFenceFenceSpec ->
                                    createGeoFenceCrossingActions(rule.geofenceCrossingActions)
                                        ?.let { actions ->
                                            CrossReaction.EntryRule(
                                                geoFenceFenceSpec.name,
                                                actions
                                            )
                                        }
                                        ?.let {
                                            // The index counts within each policy's entryRules
                                            // list, so different policies reuse the same indexes
                                            // and putRule also receives the policy id.
                                            geoFenceDatabase.putRule(
                                                apiPolicy.id,
                                                index,
                                                geoFenceFenceSpec = geoFenceFenceSpec,
                                                reaction = it
                                            )
                                        }
                                        ?.also {
                                            geoFenceEngine.addPoi(it.uniqueId, it.geoFenceFenceSpec)
                                        }
                                }
                            }
                    }
            }
        } catch (e: Throwable) {
            // Entry rules are left unbuilt when fetching or registering them fails
        }
    }

    /**
     * The caller drops the rule whenever this returns null, which happens when the chosen action
     * set fails isValid.
     */
    private fun createGeoFenceCrossingActions(
        actions: PolicyFullItem.GeofenceCrossingActions?
    ): PolicyFullItem.GeofenceCrossingActions? =
        // Missing or empty crossing actions fall back to the empty set
        (if ((actions == null) || actions.noAction())
            PolicyFullItem.GeofenceCrossingActions.empty
        else actions)
            .takeIf {
                it.isValid()
            }

    /**
     * The rule's address is turned into an engine spec watching the given events. address.ifNull
     * supplies the fence name, with undefined_<index> as its fallback.
     */
    private fun createGeoFenceSpec(
        index: Int,
        rule: PolicyFullItem.Rules.Rule,
        events: List<GeoFenceEngine.GeoFenceEvent>
    ): GeoFenceEngine.GeoFenceSpec? =
        (rule.ruleAddress
            .let {
                // A primary address on an invalid rule is replaced by the user's stored primary
                // location, keeping the rule's radius. Its polygonId becomes null, so a sendAlert
                // action on this fence is always skipped.
                if (it.isPrimary && !rule.isValid()) {
                    ConfigurationStore.getInstance().userDetails.let { userDetails ->
                        PolicyFullItem.Rules.RuleAddress(
                            lat = userDetails.primaryLatitude,
                            lon = userDetails.primaryLongitude,
                            address = userDetails.primaryAddress,
                            isPrimary = true,
                            radius = it.radius,
                            polygonId = null
                        )
                    }
                } else it
            })
            .takeIf {
                it.isValid()
            }
            ?.run {
                val name = address.ifNull("undefined_$index")
                // Even after isValid passes, a missing latitude, longitude or radius drops the
                // rule by returning null.
                val latitude = lat ?: return@run null
                val longitude = lon ?: return@run null
                val fenceRadius = radius ?: return@run null
                GeoFenceEngine.GeoFenceSpec(
                    name = name,
                    lat = latitude,
                    lon = longitude,
                    radius = fenceRadius,
                    events = events,
                    isPrimary = isPrimary,
                    polygonId = polygonId,
                )
            }
}
