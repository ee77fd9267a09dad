/*
 * Keeps process-wide, per-incident behaviour flags in a concurrent map behind a lazy singleton;
 * rule sets or clears a flag and returns itself for chaining, and shutdown empties the map.
 */
package com.belrorix.android.apis.model.pushnotifications

import java.util.EnumSet
import java.util.concurrent.ConcurrentHashMap

class PushIncidentBehaviourRules private constructor() {
  enum class Rules {
    NO_NOTIFICATION
  }

  private val attributes = ConcurrentHashMap<Long, EnumSet<Rules>>()

  fun has(incidentId: Long, rule: Rules): Boolean {
    return attributes[incidentId]?.contains(rule) ?: false
  }

  fun rule(incidentId: Long, rule: Rules, set: Boolean): PushIncidentBehaviourRules {
    // putIfAbsent returns null for a new incident, so the set just stored is read back.
    val rules = attributes.putIfAbsent(
      incidentId,
      EnumSet.noneOf(Rules::class.java)
    ) ?: attributes[incidentId]
    if (set) {
      rules?.add(rule)
    } else{
      rules?.remove(rule)
    }
    return this
  }

  companion object {
    val instance: PushIncidentBehaviourRules by lazy {
      PushIncidentBehaviourRules()
    }

    fun shutdown() {
      instance.attributes.clear()
    }
  }
}
