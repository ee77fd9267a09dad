package com.belrorix.android.apis.model.location

import android.content.Context
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.utils.threading.SimpleMainPromise
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The public interface to share the components of the Location Engine
 * 1st is an initialization entry-point (initPromise) that allows users to wait until it is set-up
 * 2nd provides a way to share the component instances between the facade and the driver set
 * 3rd is a check verifying that the component is not built while the app lifecycle is shutting down
 */
internal class LocationEngineKeeper private constructor()
{
	var locationPolicyManager: LocationPolicyManager? = null
		private set

	private val initPromise = SimpleMainPromise()
	private val alreadyInitialised = AtomicBoolean(false)
	val initRegistrar = ConcurrentLinkedQueue<(LocationPolicyManager) -> Unit>()

	fun initIfNotAlreadyInitialised(context: Context): LocationEngineKeeper {
		// compareAndSet lets only the first caller build the manager and drain the registrar.
		// Later calls do nothing until shutdown resets the flag.
		if (alreadyInitialised.compareAndSet(false, true)) {
			val locationPolicyManager = LocationPolicyManager(context)
			this.locationPolicyManager = locationPolicyManager
			// Queued callbacks receive the manager before initPromise resolves, so facades hold it
			// before promise listeners run.
			var lambda = initRegistrar.poll()
			while (lambda!=null) {
				lambda.invoke(locationPolicyManager)
				lambda = initRegistrar.poll()
			}

			initPromise.resolve()
		}

		return this
	}

	companion object {
		private const val LOG_TAG = "GpsKeeper"
		private var keeperInstance: LocationEngineKeeper? = null

		@Synchronized
		fun getInstance(): LocationEngineKeeper {
			return keeperInstance ?: LocationEngineKeeper().also { keeperInstance = it }
		}


		@Synchronized
		fun getInitPromise(): SimpleMainPromise {
			return getInstance().initPromise
		}

		fun createIfNeededAndAllowed(context: Context): LocationPolicyManager? {
			// Returns null while the app lifecycle is shutting down. Otherwise it initialises on
			// demand and returns the keeper's manager.
			return (getInstance().takeIf { !LifeCycleShell.isLogoutActive }
					?.apply { initIfNotAlreadyInitialised(context) }
	                ?.let { it.locationPolicyManager
							?: LocationPolicyManager(context).also { newMgr -> it.locationPolicyManager = newMgr } })
		}

		/**
		 * Clearing the flag and dropping the instance means the next getInstance() builds a new
		 * keeper with a fresh promise and manager.
		 */
		fun shutdown(context: Context) {
			keeperInstance?.let {
				it.locationPolicyManager?.shutdown(context)
				it.initPromise.clear()
				it.locationPolicyManager = null
				it.alreadyInitialised.set(false)
			}
			keeperInstance = null
		}
	}
}
