/*
 * Models a user's policy in one of four states: none, a downloaded item, not yet determined, or
 * not yet loaded. Only Valid carries data. getAsNullOrPolicy also applies the item's isValid
 * check. The state is saved into a caller's JSONObject under the "FullPolicy" key by toJson and
 * read back by the companion's fromJson. Equality and hashing are written by hand so that two
 * Valid states count as equal when their items share an id.
 */
package com.belrorix.android.apis.features.policies.model

import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

sealed class FullPolicy {
    object None : FullPolicy()
    class Valid(val policyItem: PolicyFullItem) : FullPolicy()
    object Unknown : FullPolicy()
    object Pending : FullPolicy()

        /**
         * Two Valid instances are equal when their items have the same id, even if other fields
         * differ. The singleton states are equal only to themselves.
         */
        override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            this is Valid && other is Valid -> other.policyItem.id == this.policyItem.id
            else -> false
        }
    }

    /**
     * Additionally, on top of "None" & "Unknown" states, it also
     * represent a Policy that was downloaded, but didn't pass a validity check.
     */
    fun getAsNullOrPolicy(): PolicyFullItem? =
        (this as? Valid)?.policyItem
            ?.let { if (it.isValid()) it else null }

    fun getDebugName(): String {
        return when (this) {
            is Valid -> "${this.policyItem.policyDetails.name}"
            Unknown -> {
                "Not determined yet"
            }
            Pending -> {
                "Not loaded yet"
            }
            None -> {
                "No policy"
            }
        }
    }

    /**
     * Uses the runtime class's hash, so all Valid instances share one hash code. This stays
     * consistent with equals, because equal objects are always of the same class.
     */
    override fun hashCode(): Int {
        @Suppress("USELESS_CAST")
        return (this as java.lang.Object).javaClass.hashCode()
    }

    @Throws(JSONException::class)
    fun toJson(jsonObject: JSONObject) {
        val policyObj = JSONObject()
        // Writes a nested object holding a "type" tag and, for Valid only, a "value" string.
        when (this) {
            None -> {
                policyObj.put(PROP_TYPE, PROP_VALUE_NONE)
            }
            is Valid -> {
                policyObj.put(PROP_TYPE, PROP_VALUE_VALID)
                // The policy item is stored as a Gson-serialized string.
                val policyDetailsAsString = Gson().toJson(this.policyItem)
                policyObj.put(PROP_VALUE, policyDetailsAsString)
            }
            Unknown -> {
                policyObj.put(PROP_TYPE, PROP_VALUE_UNKNOWN)
            }
            // Pending is written with the Unknown tag, so reading it back through fromJson yields
            // Unknown, not Pending.
            Pending ->
                policyObj.put(PROP_TYPE, PROP_VALUE_UNKNOWN)
        }
        jsonObject.put(PROP_FULL_POLICY, policyObj)
    }

    /**
     * Unlike getDebugName, this falls back to "Undefined" when a Valid policy has no name.
     */
    override fun toString(): String {
        @Suppress("IfThenToSafeAccess")
        return when (this) {
            is Valid -> {
                this.policyItem.policyDetails.name ?: PROP_VALUE_UNDEFINED
            }
            Unknown -> {
                PROP_VALUE_UNKNOWN
            }
            Pending -> {
                PROP_VALUE_PENDING
            }
            None -> {
                PROP_VALUE_NONE
            }
        }
    }

    companion object {
        private const val PROP_FULL_POLICY = "FullPolicy"
        private const val PROP_TYPE = "type"
        private const val PROP_VALUE = "value"
        private const val PROP_VALUE_NONE = "None"
        private const val PROP_VALUE_VALID = "Valid"
        private const val PROP_VALUE_UNKNOWN = "Unknown"
        private const val PROP_VALUE_PENDING = "Pending"
        private const val PROP_VALUE_UNDEFINED = "Undefined"

        fun fromJson(
            jsonObject: JSONObject,
        ): FullPolicy {
            // A missing "FullPolicy" key means nothing was ever saved and gives None. An
            // unrecognised type tag, including "Pending", gives Unknown. A JSONException from a
            // malformed nested object propagates to the caller.
            return if (jsonObject.has(PROP_FULL_POLICY)) {
                val json = jsonObject.getJSONObject(PROP_FULL_POLICY)

                when (json.get(PROP_TYPE)) {
                    PROP_VALUE_VALID -> {
                        FullPolicy.Valid(
                            Gson().fromJson(
                                json.getString(PROP_VALUE),
                                PolicyFullItem::class.java
                            )
                        )
                    }
                    PROP_VALUE_NONE ->
                        FullPolicy.None
                    else ->
                        FullPolicy.Unknown
                }
            } else //Default state
                FullPolicy.None
        }
    }
}
