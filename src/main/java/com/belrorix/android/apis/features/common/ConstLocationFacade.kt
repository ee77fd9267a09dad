package com.belrorix.android.apis.features.common

import android.content.Context
import android.location.Location
import android.os.Handler
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.location.OnLocationListener
import java.util.concurrent.atomic.AtomicBoolean

class ConstLocationFacade(context: Context) {
	private val locationFacade = LocationFacade.get(context)
	private val listeners = mutableSetOf<OnLocationListener>()
	/**
	 * The no-argument Handler binds to the creating thread's Looper, so submitLocation runs and
	 * blocks on that thread.
	 */
	private val handler = Handler()

	companion object {
		private const val MIN_MAP_REFRESH_RATE_IN_SEC = 15L
		private const val DEFAULT_MAP_REFRESH_RATE_IN_SEC = 30L
	}

	/**
	 * Runs with doReschedule true, so each run posts itself again after frequency seconds; halt()
	 * ends the loop by clearing isResumed and removing the pending post.
	 */
	private var runnalbe: Runnable = Runnable { submitLocation(true) }
	private val isResumed = AtomicBoolean(false)

	// refresh rate in seconds, taken from org config entry 276
	private val frequency = ConfigurationStore.getInstance().orgConfigs[CommonConsts.OrgConfigs.MAP_REFRESH_RATE_IN_SEC]?.toLong()
		?.let { if (it < MIN_MAP_REFRESH_RATE_IN_SEC) MIN_MAP_REFRESH_RATE_IN_SEC else it } ?: DEFAULT_MAP_REFRESH_RATE_IN_SEC

	/**
	 * Stop listening for location updates
	 *
	 * @param from - debug param, used to identify caller fragment
	 * */
	fun halt(from: String) {
		// Check-then-set makes repeated halt calls no-ops.
		if (isResumed.get()) {
			isResumed.set(false)
			handler.removeCallbacks(runnalbe)
		}
	}

	/**
	 * Register for location updates
	 *
	 * @param listener - listener, which will be notified with location updates
	 * */
	fun registerForLocationUpdates(listener: OnLocationListener) {
		listeners.add(listener)
	}

	/**
	 * Begin or resume listening for location updates. Use this method when begin listening for location updates.
	 *
	 * @param from - debug param, used to identify caller screen
	 * */
	fun resume(from: String) {
		if (!isResumed.get()) {
			isResumed.set(true)
			// The first update comes one full period after resuming; e.g. frequency 30 gives a
			// 30000 ms delay.
			handler.postDelayed(runnalbe, frequency * 1000)
		}
	}

	/**
	 * Actively request location and notify all listeners
	 * Resumes location refresh trigger if doReschedule set to [true]
	 * Does nothing if location updates are paused
	 *
	 * @param doReschedule - defines if runnable should be run again after [frequency]
	 * */
	fun submitLocation(doReschedule: Boolean? = false) {
		if (isResumed.get()) {
			// Waits up to 100 ms for a fix; with no fix the listeners are skipped but rescheduling
			// still happens.
			locationFacade.triggerLocationReadoutWithoutSending().blockingRequestLocation(100L)?.run {
				listeners.forEach { listener -> listener.onLocation(this) }
			}
			if (doReschedule == true) {
				handler.postDelayed(runnalbe, frequency * 1000)
			}
		}
	}

	/**
	 * Unregister for location updates
	 *
	 * @param listener - listener to be removed
	 * */
	fun unregisterForLocationUpdates(listener: OnLocationListener?) {
		listeners.remove(listener)
		if (listeners.isEmpty()) {
			halt("unregisterForLocationUpdates")
		}
	}
}
