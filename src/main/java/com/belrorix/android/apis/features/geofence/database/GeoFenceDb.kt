/*
 * Keeps geofence rules for policy entry and exit reactions in an in-memory map and persists that
 * map as one Base64 string under a single shared-preferences key. putRule, clearRules and the
 * getters work only on the map, so nothing reaches storage until save is called. restore replaces
 * the map with the stored copy. Callers receive Projection values, which add the map key as
 * uniqueId to the stored Line record.
 */
package com.belrorix.android.apis.features.geofence.database

import android.content.Context
import android.util.Base64
import app.serial.toBase64
import com.belrorix.android.apis.features.geofence.model.CrossReaction
import com.belrorix.android.apis.features.geofence.util.GeoFenceEngine
import com.belrorix.android.apis.model.storage.SPrefs
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.io.Serializable

/**
 * Database to cache geoFences for policy EntryRule and ExitRule reactions.
 */
class GeoFenceDb(context: Context) {
    companion object {
        const val LOG_TAG = "GeoFenceDb"
    }

    private val prefs = SPrefs(context)
    /**
     * Keys are the strings built by hash. Each value keeps its type, so clearRules can select
     * entries without parsing the key.
     */
    private val repo = HashMap<String, Line>()

    private fun geoFencesByPolicyId(policyId: String): List<Projection> {
        return repo.filter { it.value.policyId == policyId }.map {
            with(it) {
                Projection(
                    policyId = value.policyId,
                    uniqueId = key,
                    geoFenceFenceSpec = value.geoFenceFenceSpec,
                    reaction = value.reaction
                )
            }
        }
    }

    /**
     * Type renders as its enum name, so policy "p1", index 2 and an entry rule named "home" give
     * "p1_2_Entry_home". A later put with the same parts replaces the earlier entry.
     */
    private fun hash(policyId: String, index: Int, type: Type, name: String): String =
        "${policyId}_${index}_${type}_${name}"

    fun allIds() = repo.keys.toList()

    /**
     * Removes only the stored copy; the in-memory map keeps its entries until restore or
     * clearRules changes it.
     */
    fun clear() { prefs.set("PolicyGeoFenceRepo", null) }

    /**
     * The matching keys are copied into a filtered list before removal, so the map is not changed
     * while its key set is being iterated. Returns the removed keys.
     */
    fun clearRules(type: Type) = repo.keys
        .filter { repo[it]?.type == type }
        .also {
            it.forEach { repo.remove(it) }
        }

    fun getById(id: String): Projection? {
        return repo[id]?.let {
            Projection(
                policyId = it.policyId,
                uniqueId = id,
                geoFenceFenceSpec = it.geoFenceFenceSpec,
                reaction = it.reaction
            )
        }
    }

    fun putRule(
        policyId: String,
        index: Int,
        geoFenceFenceSpec: GeoFenceEngine.GeoFenceSpec,
        reaction: CrossReaction
    ) : Projection {
        val (type, key) = when(reaction) {
            is CrossReaction.EntryRule ->
                Pair(Type.Entry, hash(policyId, index, Type.Entry, reaction.name))
            is CrossReaction.ExitRule ->
                Pair(Type.Exit, hash(policyId, index, Type.Exit, reaction.name))
        }

        repo[key] = Line(
            policyId = policyId,
            type = type,
            geoFenceFenceSpec = geoFenceFenceSpec,
            reaction = reaction
        )

        return Projection(
            policyId = policyId,
            uniqueId = key,
            geoFenceFenceSpec = geoFenceFenceSpec,
            reaction = reaction
        )
    }

    fun restore() {
        // Clearing first means a missing or unreadable stored value leaves the map empty instead
        // of keeping older entries.
        repo.clear()
        prefs.getString("PolicyGeoFenceRepo", null)?.let { base64 ->
            // A stored value that cannot be read back is ignored
            val stored = try {
                ObjectInputStream(ByteArrayInputStream(Base64.decode(base64, 0))).readObject() as Repo
            } catch (e: Exception) {
                null
            }
            stored?.let {
                repo.putAll(it.data)
            }
        }
    }

    fun save() = apply {
        // Nothing is written when the conversion yields null. Returns this instance so calls can
        // be chained.
        Repo(repo).toBase64()?.also { base64 ->
            prefs.set("PolicyGeoFenceRepo", base64)
        }
    }

    enum class Type { Entry, Exit }

    private data class Line(
        val policyId: String,
        val type: Type,
        val geoFenceFenceSpec: GeoFenceEngine.GeoFenceSpec,
        val reaction: CrossReaction
    ) : Serializable

    private data class Repo(
        val data: HashMap<String, Line>
    ) : Serializable

    data class Projection(
        val policyId: String,
        val uniqueId: String,
        val geoFenceFenceSpec: GeoFenceEngine.GeoFenceSpec,
        val reaction: CrossReaction
    )
}
