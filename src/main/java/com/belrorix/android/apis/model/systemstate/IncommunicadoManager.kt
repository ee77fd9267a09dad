/*
 * Decides whether the app may communicate, which it may when the permission profile allows routine
 * communication or while at least one exceptional cause is set. The causes live in one shared
 * instance held by the companion. setIsInExceptionalState adds or removes causes, and shutdown
 * clears them together with the stored routine flag.
 */
package com.belrorix.android.apis.model.systemstate

import android.content.Context
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.storage.Prefs
import java.util.EnumSet

class IncommunicadoManager {
	companion object {
		private val instance = IncommunicadoManager()

		/**
		 * Any exception during the checks yields false.
		 */
		fun canCommunicateNow(context: Context): Boolean {
			return try {
				canCommunicateOnRoutine(context) || isInExceptionalState()
			} catch (_: Exception) {
				false
			}
		}

		fun canCommunicateOnRoutine(context: Context?): Boolean {
			if (context == null) return false
			return try {
				PermissionProfileResolver().allowCommunicationOnRoutine(context)
			} catch (_:Exception) { false }
		}

		private fun isInExceptionalState(): Boolean {
			return !instance.exceptionalCauses.isEmpty()
		}

		fun init(context: Context): IncommunicadoManager {
			// When routine communication is not allowed, the stored flag, which defaults to true,
			// is set to false, and it is written only if it is currently true.
			if (!canCommunicateOnRoutine(context)) {
				if (Prefs.read(context, "AllowCommunicationOnRoutine", true)) {
					Prefs.write(context, "AllowCommunicationOnRoutine", false)
				}
			}
			return instance
		}

		fun isBasicConfigurationValid(): Boolean {
			val configurationStore = ConfigurationStore.getInstance()
			return configurationStore.userDetails.isValid()
					&& configurationStore.orgConfigs.isValid()
					&& configurationStore.generalCfg.isValid
					&& configurationStore.locationPolicy.isValid()
		}

		/**
		 * Adding a cause twice keeps one entry, and removing an absent cause has no effect.
		 */
		fun setIsInExceptionalState(
			exceptionalCause: ExceptionalReasons, inExceptionalState: Boolean
		): IncommunicadoManager {
			if (inExceptionalState) {
				instance.exceptionalCauses.add(exceptionalCause)
			} else {
				instance.exceptionalCauses.remove(exceptionalCause)
			}
			return instance
		}

		fun shutdown(context: Context): IncommunicadoManager {
			Prefs.clean(context, "AllowCommunicationOnRoutine")
			instance.exceptionalCauses.clear()
			return instance
		}
	}

	enum class ExceptionalReasons {
		SOS,
		BOOT
	}

	var exceptionalCauses: EnumSet<ExceptionalReasons> =
		EnumSet.noneOf(ExceptionalReasons::class.java)
}
