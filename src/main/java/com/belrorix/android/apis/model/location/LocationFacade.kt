package com.belrorix.android.apis.model.location

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import app.date.IsoDateUtils
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.LocationPolicyData
import com.belrorix.android.apis.model.location.locationdrivers.beacons.BeaconsDriver
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.utils.threading.SimpleMainPromise
import time.Clock
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * An easy entry point to allow location access
 */
class LocationFacade
/**
 * Use get(). Each call builds a new facade with its own override rules, so setters on one facade
 * don't affect another.
 */
private constructor(context: Context)
{
	companion object {
		private const val LOG_TAG = "GpsFacade"

		/**
		 * Initialises the location engine once; until then LocationFacade has no policy manager to work with.
		 * @param context the context used to build the location engine
		 */
		fun init(context: Context) {
			LocationEngineKeeper.getInstance().initIfNotAlreadyInitialised(context)
		}

		fun shutdown(context: Context) {
			LocationEngineKeeper.shutdown(context)
		}

		@JvmStatic
		operator fun get(context: Context): LocationFacade {
			return LocationFacade(context)
		}

		/**
		 * Use it to receive a callback promise when LocationFacade is ready to use
		 * @return a SimpleMainPromise that will be resolved once the location engine
		 * has been initialised
		 */
		fun initPromise(): SimpleMainPromise {
			return LocationEngineKeeper.getInitPromise()
		}

		/**
		 * Indicates whether the Location services are on or off.
		 *
		 * @param context current context.
		 * @return true if location services are on.
		 */
		fun isLocationOn(context: Context?): Boolean {
			                  // The context must be non-null. Location counts as on if either the
			                  // GPS or the network provider is enabled.
			                  val locationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
					return  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
							|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
		}

		/**
		 * Resets the beacons subsystem if it is scanning, switching it to a high scan rate.
		 */
		fun resetBeacons(context: Context) {
			LocationEngineKeeper.createIfNeededAndAllowed(context)
					?.resetBeaconsIfScanning(context, BeaconsDriver.ScanRate.HIGH)
		}

		fun reportNewLocation(context: Context, location: Location?, isRealLocation: Boolean, forceReport: Boolean = false) {
			LocationEngineKeeper.createIfNeededAndAllowed(context)
					?.reportLocation(location,
							LocationPolicyOverrideRules(false, forceReport), isRealLocation)
		}

		fun reportNewBeaconResult(context: Context, intent: Intent) {
			LocationEngineKeeper.createIfNeededAndAllowed(context)
					?.reportReadout(intent)
		}

		fun checkAllLocationPermissions(context: Context?): Boolean {
			if (context == null)
				return false

			// Returns false before the engine is initialised, since there is no policy manager to
			// check the GPS permission.
			return (isLocationOn(context)
									&& LocationEngineKeeper.getInstance().locationPolicyManager?.checkGpsPermission(context) == true)
		}

		/**
		 * Unregister the location listener.
		 */
		fun unregisterForLocationUpdates(listener: OnLocationListener?) {
			if (listener==null)
				return

			try {
				LocationEngineKeeper.getInstance().locationPolicyManager?.unregister(listener)
			} catch (e: Exception) {
				// Ignored
			}
		}
	}

	private val contextRef: WeakReference<Context>
	private var policyManager: LocationPolicyManager? = null
	private val policyOverrideRules: LocationPolicyOverrideRules


	init {
		policyManager = LocationEngineKeeper.getInstance().locationPolicyManager
		contextRef = WeakReference(context.applicationContext)
		policyOverrideRules = LocationPolicyOverrideRules(false, false)
		if (!LifeCycleShell.isLogoutActive) {
			SystemState.getInstance().initIfNeeded(context)
		}
		// If the engine isn't ready yet, a callback is queued so this facade picks up the manager
		// when initialisation drains the registrar.
		if (policyManager == null) {
			LocationEngineKeeper.getInstance().initRegistrar.add { decorated -> policyManager = decorated }
		}
	}


	/**
	 * @return the best location held by the policy manager, or null if the location engine is not ready.
	 */
	fun bestLocation(timeoutMs: Long = 0L): Location? {
		return policyManager?.getBestLocation(policyOverrideRules.isForceCurrentLocation, timeoutMs,
				policyOverrideRules.ignoreTimeStampThreshold)
	}

	/**
	 * Request a fresh location readout. For synchronous methods the timeout must be provided.
	 * If no readout arrives within the timeout specified (in ms), then the current best location is returned.
	 *
	 * warning: this blocks, so call it from a background thread
	 */
	fun blockingRequestLocation(timeoutMs: Long): Location? {
		// Falls back to the best location with a zero timeout when no readout arrives or the
		// manager is missing.
		policyManager?.waitForSingleLocation(timeoutMs)?.let { return it }
		return bestLocation()
	}

	fun checkAndRepairLocation(activityForResolution: Activity): List<LocationCommonTypes.LocationIssue> {
		val policyManager = this.policyManager
		// Permissions are checked first. With location off or permission missing, the driver is
		// never asked and an empty list is returned.
		if (!checkAllLocationPermissions(activityForResolution))
			return emptyList<LocationCommonTypes.LocationIssue>()

		return policyManager?.checkAndRepairTheDriver(activityForResolution) ?: emptyList<LocationCommonTypes.LocationIssue>()
	}

	val fixedLocation: FixedLocation? get() {
		return policyManager?.fixedLocation
	}

	/**
	 * Returns information on the parsed policy
	 * @return the policy, or null if unknown.
	 */
	val policyData: LocationPolicyData.Item? get() {
		return policyManager?.getPolicy()
	}

	/**
	 *
	 * @return the statistics. By precondition will be not null.
	 */
	fun getStatistics(): LocationStatistics {
		// Before initialisation a fresh, empty LocationStatistics is returned, so callers never
		// see null.
		return policyManager?.statistics
				?: LocationStatistics()
	}

	fun isFixedLocation(): Boolean {
		return policyManager?.isFixedLocation()
				?: false
	}

	/**
	 * Provides a summarised information on the health of the Location subsystem
	 * Will consider current status of permissions, last time a good location was received.
	 * @return true if the location health status is green.
	 */
	fun isLocationHealthy(): Boolean {
		val context = contextRef.get()


		// The location date is the later of the last successful send and the user's last stored
		// location time.
		val userLastWrite = IsoDateUtils.parseIsoMillis(
				ConfigurationStore.getInstance()
						.userDetails
						.lastLocationDateTime
		)
		val locationDate = max(getStatistics().lastSuccessfulSendTime,
								userLastWrite)

		val policyData = this.policyData
		// Example: rateSec 3600 gives 3,960,000 ms (66 min), which exceeds the 30-minute floor.
		// rateSec 600 gives 660,000 ms, so the 1,800,000 ms floor wins.
		val timeoutSeconds = if (policyData != null) {
			(1.1 * policyData.rateSec * 1000).toLong() // 110% of the policy rate, in ms
		} else {
			0L
		}

		var timeoutGracefulDelayMs: Long = 30 * 60 * 1000 // At least 30 minutes of graceful delay
		timeoutGracefulDelayMs = max(timeoutSeconds, timeoutGracefulDelayMs)


		// Healthy requires both permissions and a location newer than the window computed above.
		return checkAllLocationPermissions(context)
		        && (Clock.elapsedSince(locationDate) < timeoutGracefulDelayMs)
	}

	/**
	 * You can register your location request through this method.
	 * Unlike registerForLocationUpdates, it registers right away and does nothing if the engine is not ready yet.
	 *
	 * @param listener a Consumer that will "do something" with the location
	 * @return a fluent method this
	 */
	fun myRegisterForLocationUpdates(listener: OnLocationListener?) = apply {
		// Does nothing if the manager is still null at call time.
		listener?.let { policyManager?.register(it) }
	}

	/**
	 * You can register your location request through this method.
	 * The registration happens once the location engine has been initialised.
	 *
	 * @param listener a Consumer that will "do something" with the location
	 * @return a fluent method this
	 */
	fun registerForLocationUpdates(listener: OnLocationListener?) = apply {
		listener?.let {
			// Registration waits for initPromise, so listeners added before initialisation are not
			// lost.
			initPromise().runMain {
				policyManager?.register(it)
			}
		}
	}

	fun registerForPolicyOverride(overrideFunction: (LocationPolicyData.SettingType) -> LocationOverrideParams?) =
					policyManager?.addOverride(overrideFunction)

	// Uses a default timeout of 3000 ms.
	fun sendBestLocation() = apply { sendBestLocation(3000L) }

	fun sendBestLocation(timeoutMs: Long) = apply {
		policyManager?.sendBestLocation(policyOverrideRules, timeoutMs)
	}

	fun setFixedLocation(location: Location?) = apply { policyManager?.setFixedLocation(location) }

	// These setters change this facade's rules, which are then passed to bestLocation,
	// sendBestLocation and readout requests.
	fun setForceCurrentLocation(forceCurrentLocation: Boolean) = apply {
		policyOverrideRules.isForceCurrentLocation = forceCurrentLocation
	}

	fun setIgnorePolicy(ignorePolicy: Boolean) = apply {
		policyOverrideRules.isIgnorePolicy = ignorePolicy
	}

	fun setSendMinorChanges(sendMinorChanges: Boolean) = apply { policyOverrideRules.isSendMinorChanges = sendMinorChanges }

	fun statistics(): LocationStatistics? {
		return policyManager?.statistics
	}

	fun triggerLocationReadoutWithoutSending() = apply {
		policyManager?.requestSingleLocationReadout(false, policyOverrideRules)
	}

	fun allowRetrospectiveTimeStamps(allowRetrospective: Boolean) = apply {
		// Allowing retrospective timestamps switches off the timestamp threshold check in the
		// rules.
		policyOverrideRules.ignoreTimeStampThreshold = allowRetrospective
	}

	fun unregisterPolicyOverride(overrideFunction: (LocationPolicyData.SettingType) -> LocationOverrideParams) =
					policyManager?.removeOverride(overrideFunction)
}
