/*
 * Watches incidents the user is heading to and reports them as arrived once a location fix falls
 * within a configured radius of the incident. Incident change events from the registrar read the
 * user's own status and create or refresh a per-incident guard, arming it for en-route or
 * acknowledged statuses; each location update then runs checkProximity against every guard. Guards
 * live in a map that is loaded from preferences as JSON at construction and saved after guard
 * changes and successful reports. A guard moves IDLE → ARMED → BEING_REPORTED → ALREADY_REPORTED
 * by compare-and-set, and drops back to ARMED when a report fails.
 */
package com.belrorix.android.apis.model.systemstate

import android.content.Context
import android.location.Location
import com.belrorix.android.apis.features.reporter.model.ReportType
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.location.LocationGuardDescriptor
import com.belrorix.android.apis.model.location.OnLocationListener
import com.belrorix.android.apis.model.mission.IncidentChangeRegistrar
import com.belrorix.android.apis.model.mission.IncidentStateActions
import com.belrorix.android.apis.model.mission.Query3CachedFetcher
import com.belrorix.android.apis.model.mission.Query3ForIncident
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.ui.screens.ResponderFragment
import time.Clock
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import json.JsonObjectBuilder
import json.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class AutoOnSceneEngine private constructor(context: Context) {
	var responderFragment: ResponderFragment? = null
	companion object {
		private var instance: AutoOnSceneEngine? = null

		/**
		 * Keyed by incident id; an entry of SELF_DISPATCH lets checkProximity arm an IDLE guard
		 * once the user is in range, after which the entry is removed.
		 */
		val reportedIncidents = ConcurrentHashMap<Long, ReportType>()
		/**
		 * User statuses for which handleStatusChange arms an IDLE guard.
		 */
		private val potentialStatusesForAutoOnScene = setOf(CommonConsts.StatusesInServer.ON_WAY_TO_EVENT, CommonConsts.StatusesInServer.ON_WAY_TO_EVENT_MANUAL, CommonConsts.StatusesInServer.ACKNOWLEDGE_EVENT)
		/**
		 * User statuses for which handleStatusChange stops before creating or refreshing a guard.
		 */
		private val noGo = setOf(20, 200, 201, 210, 250, 251, 252, 253, 300, 301, 310, 311)

		private const val LOG_TAG = "AutoOnScene"
		private const val AUTO_ON_SCENE_ENGINE_DATA = "AutoOnSceneEngineData"

		/**
		 * Clears guards only in memory, because save is not called, so a later getInstance reloads
		 * the persisted guards from preferences.
		 */
		@Synchronized
		fun destroy(autoOnSceneEngine: AutoOnSceneEngine) {
			if (instance != null) {
				autoOnSceneEngine.incidentGuardMap.clear()
				IncidentChangeRegistrar.remove(autoOnSceneEngine.onIncidentChangeListener)
				LocationFacade.unregisterForLocationUpdates(autoOnSceneEngine.geoListener)
			}
			instance = null
		}

		@JvmStatic
		@Synchronized
		fun getInstance(context: Context): AutoOnSceneEngine {
			if (instance == null) {
				instance = AutoOnSceneEngine(context)
			}
			return instance!!
		}
	}

	/**
	 * Holds the application context weakly; when it is gone, getContext returns null and proximity
	 * checks do nothing.
	 */
	private val contextRef = WeakReference<Context>(context.applicationContext)

	private val incidentGuardMap = ConcurrentHashMap<Long, Request>()
	private val onIncidentChangeListener: OnIncidentChangeListener
	private val gpsFacade: LocationFacade
	private val geoListener: LocationListener

	init {
		// Runs before the listeners are registered, so persisted guards exist before the first
		// event can arrive.
		load(context)

		onIncidentChangeListener = OnIncidentChangeListener()
		gpsFacade = LocationFacade.get(context)
		geoListener = LocationListener()
		gpsFacade.registerForLocationUpdates(geoListener)

		IncidentChangeRegistrar.register(onIncidentChangeListener)
	}

	/**
	 * lastTrialTs is not written by toJson, so a reloaded guard starts again at -1.
	 */
	private class Request : LocationGuardDescriptor {
		constructor(centrePoint: Location, radiusMeters: Long, incident: Long) : super(
			centrePoint,
			radiusMeters.toFloat()
		) {
			this.incident = incident
		}

		constructor(jsonParser: JsonParser) : super() {
			fromJson(jsonParser)
		}

		var incident: Long = 0L
		var lastTrialTs = -1L

		override fun fromJson(jsonParser: JsonParser): LocationGuardDescriptor {
			super.fromJson(jsonParser)
			// A missing key yields -1.
			incident = jsonParser.getLong("incident", -1L)
			return this
		}

		override fun toJson(): JSONObject {
			return try {
				super.toJson().put("incident", incident)
			} catch (e: JSONException) {
				// An empty object is stored instead, so this guard reloads without its centre,
				// radius or incident.
				JSONObject()
			}
		}

		override fun toString(): String {
			return "Request(incident=$incident, state=$state)"
		}

	}

	/**
	 * Example: with a 100 m guard, a fix 80 m from the centre goes on to the state checks, while a
	 * fix 150 m away returns.
	 */
	private fun checkProximity(requestForIncident: Request, aboutLocation: Location?) {
		val context = getContext() ?: return
		aboutLocation ?: return

		// The distance test and the report run inside the runnable posted for this incident, not
		// on the caller's thread.
		IncidentStateActions.threadFor(requestForIncident.incident).post {
			requestForIncident.location ?: return@post
			if (requestForIncident.location!!.distanceTo(
					aboutLocation
				) > requestForIncident.alertProximity
			) return@post

			// This arms a guard that status changes left IDLE, and the entry is consumed.
			if (reportedIncidents.containsKey(requestForIncident.incident)) {
				if (reportedIncidents[requestForIncident.incident] == ReportType.SELF_DISPATCH) {
					requestForIncident.state.compareAndSet(
						LocationGuardDescriptor.State.IDLE,
						LocationGuardDescriptor.State.ARMED
					)
					reportedIncidents.remove(requestForIncident.incident)    // Not needed anymore.
				}
			}

			// Only the caller that wins this compare-and-set reports; a concurrent fix sees
			// BEING_REPORTED and skips.
			if (requestForIncident.state.compareAndSet(
					LocationGuardDescriptor.State.ARMED,
					LocationGuardDescriptor.State.BEING_REPORTED
				)
			) {
				requestForIncident.lastTrialTs = Clock.now()
				try {
					val minAlertRadius = ConfigurationStore.getInstance().orgConfigs.get(CommonConsts.OrgConfigs.RADIUS_FOR_ON_SCENE_REPORT)?.toLongOrNull() ?: 0L

					if (minAlertRadius > 0L) {
						val status =
							IncidentStateActions
								.reportStateSync(context,
									requestForIncident.incident,
									CommonConsts.StatusesInServer.ARRIVED_TO_EVENT)
						// On failure the guard returns to ARMED, so the next fix in range retries
						// the report.
						if (status.isSuccess) {
							requestForIncident.state.compareAndSet(
								LocationGuardDescriptor.State.BEING_REPORTED,
								LocationGuardDescriptor.State.ALREADY_REPORTED
							)
							responderFragment?.refreshIncident()
							save()
						} else {
							requestForIncident.state.compareAndSet(
								LocationGuardDescriptor.State.BEING_REPORTED,
								LocationGuardDescriptor.State.ARMED
							)
						}
					}
				} catch (_: Exception) {
					// An exception from the report also re-arms the guard for a retry.
					requestForIncident.state.compareAndSet(
						LocationGuardDescriptor.State.BEING_REPORTED,
						LocationGuardDescriptor.State.ARMED
					)
				}
			}
		}
	}

	private fun getAgeSec(request: Request): Long {
		return Clock.elapsedSince(request.lastTrialTs)
	}

	private fun getContext(): Context? {
		return contextRef.get()
	}

	/**
	 * Keys are incident ids as strings, and a non-numeric key maps to -1. When nothing is stored,
	 * the map is left as it is.
	 */
	private fun load(context: Context) {
		JsonParser(Prefs.read(context, AUTO_ON_SCENE_ENGINE_DATA, "")).let { map ->
			if (!map.isEmpty()) {
				incidentGuardMap.clear()
				incidentGuardMap.putAll(
					map.getKeys().map {
						(it.toLongOrNull() ?: -1L) to Request(
							map.getParser(it)
						)
					})
			}
		}
	}

	// Guards are deliberately kept in the map.
	fun removeGeoGuardForIncident(incident: Long): AutoOnSceneEngine {
		return this
	}

	private fun save() {
		val context = getContext()
		// Writes every guard under its incident id string, which is the format load reads back.
		incidentGuardMap.entries.fold(JsonObjectBuilder()) { builder, (key, value) ->
			builder.putObject(key.toString(), value.toJson())
		}.apply {
			Prefs.write(context, AUTO_ON_SCENE_ENGINE_DATA, this.toString())
		}
	}

	/**
	 * For a positive radius, putIfAbsent returns null when a new guard is inserted, and the map
	 * lookup then fetches it. It returns the existing guard when there is one, and that guard is
	 * updated in place with the new centre and radius while keeping its state. An immediate check
	 * then runs against the best known location. Example: a radius of "150" gives a 150 m guard,
	 * while "0" changes no guard but still saves.
	 */
	fun setGeoGuardForIncident(
		incident: Long,
		centrePoint: Location
	): AutoOnSceneEngine {
		if (incident <= 0) return this

		// A missing or non-numeric radius leaves any existing guard unchanged and skips save.
		val minAlertRadius = ConfigurationStore.getInstance().orgConfigs.get(CommonConsts.OrgConfigs.RADIUS_FOR_ON_SCENE_REPORT)?.toLongOrNull() ?: return this

		if (minAlertRadius > 0L) {
			val request = incidentGuardMap.putIfAbsent(
				incident, Request(
					centrePoint,
					minAlertRadius,
					incident
				)
			)?.apply {
				this.location = centrePoint
				this.alertProximity = minAlertRadius.toFloat()
				this.incident = incident
			} ?: incidentGuardMap[incident]!!
			val context = getContext()
			if (context != null) {
				checkProximity(
					request,
					LocationFacade.get(context).bestLocation()
				)
			}
		} else {
			removeGeoGuardForIncident(incident)
		}
		save()
		return this
	}

	/**
	 * onLocationReported is ignored; only onLocation drives proximity checks.
	 */
	private inner class LocationListener : OnLocationListener {
		override fun onLocationReported(location: Location) {
		}

		override fun onLocation(location: Location) {
			incidentGuardMap.values.forEach { requestForIncident ->
				checkProximity(requestForIncident, location)
			}
		}
	}

	inner class OnIncidentChangeListener : IncidentChangeRegistrar.OnIncidentChangeListener {
		private fun isDoneOrClosed(statusId: Int): Boolean {
			// Example: 250 counts as done or closed, while 199 does not.
			return statusId >= 200
		}

		private fun isOnScene(statusId: Int): Boolean {
			return statusId == CommonConsts.StatusesInServer.ARRIVED_TO_EVENT ||
					statusId == CommonConsts.StatusesInServer.ARRIVED_TO_EVENT_MANUAL
		}

		/**
		 * When cached incident data exists, the passed status is replaced by the user's own status
		 * there. Without data, the passed status is used and only an existing guard is updated. An
		 * incident whose location is invalid gets no new or refreshed guard.
		 */
		fun handleStatusChange(incidentId: Long, statusId: Int) {
			var statusId = statusId
			val config = ConfigurationStore.getInstance()
			val incident = Query3CachedFetcher.instance.queryIncidentData(incidentId)
			if (incident != null) {
				val userInIncident = incident.userInIncidentFor(config.userId) ?: return
				statusId = userInIncident.userStatus

				// Covers a negative status, a closed incident, a removed user and any noGo status.
				if (statusId < 0 || incident.isClosed || incident.isUserRemoved(userInIncident.userStatus) || noGo.contains(
						userInIncident.userStatus
					)
				) {
					removeGeoGuardForIncident(incidentId)
					return
				}

				with(incident) {
					if (Query3ForIncident.locationIsValid(this)) {
						Location("Incident").also { location ->
							location.longitude = this.longitude
							location.latitude = this.latitude
							location.time = Clock.nowMillis()
							setGeoGuardForIncident(incidentId, location)
						}
					}
				}
			}

			val request = incidentGuardMap[incidentId] ?: return

			val isPotentialForAutoOnScene = potentialStatusesForAutoOnScene.contains(statusId)
			val context = getContext()
			// Prefers a facade that allows retrospective timestamps and falls back to gpsFacade
			// when the context is gone.
			val facade = context?.let {
				LocationFacade.get(it).allowRetrospectiveTimeStamps(true)
			} ?: gpsFacade
			val location = facade.bestLocation()
			if (location == null) {
				// This call does not wait for a fix; a later onLocation runs the check once a fix
				// arrives.
				gpsFacade.triggerLocationReadoutWithoutSending()
			}

			if (isPotentialForAutoOnScene) {
				// Arms only from IDLE, so a guard already reported or being reported keeps its
				// state.
				request.state.compareAndSet(
					LocationGuardDescriptor.State.IDLE,
					LocationGuardDescriptor.State.ARMED
				)
			} else {
				if (isOnScene(statusId)) {
					request.state.set(LocationGuardDescriptor.State.ALREADY_REPORTED)
				} else {
					// Any status that is neither en route nor on scene disarms the guard.
					request.state.set(LocationGuardDescriptor.State.IDLE)
				}

				if (isDoneOrClosed(statusId)) {
					removeGeoGuardForIncident(incidentId)
				}
			}

			if ((isPotentialForAutoOnScene && null != location)
				&& LocationGuardDescriptor.State.ARMED == request.state.get()
			) { // Only trigger for active statuses.
				checkProximity(request, location)
			}
		}

		override fun onIncidentChange(
			eventType: IncidentChangeRegistrar.Event,
			incidentId: Long,
			statusId: Int
		) {
			// A missing, non-numeric or non-positive radius makes the engine ignore all incident
			// events.
			val minAlertRadius = ConfigurationStore.getInstance().orgConfigs.get(CommonConsts.OrgConfigs.RADIUS_FOR_ON_SCENE_REPORT)?.toFloatOrNull() ?: 0.0f

			if (minAlertRadius <= 0) {
				return
			}

			// Runs on the IO dispatcher because the cached incident query and the report happen
			// inside handleStatusChange.
			GlobalScope.launch(Dispatchers.IO) {
				when (eventType) {
					IncidentChangeRegistrar.Event.NATIVE_INCIDENT_CHANGE -> {
						handleStatusChange(incidentId, statusId)
					}
					IncidentChangeRegistrar.Event.NATIVE_INCIDENT_CLOSE -> {
						removeGeoGuardForIncident(incidentId)
					}
				}
			}
		}
	}
}
