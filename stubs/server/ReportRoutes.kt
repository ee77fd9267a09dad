/*
 * The backend stand-in's calls for incident reports (see Backend.kt): an incident, a report or an SOS,
 * is stored as the app posts it, with a new id; a later upsert of the same id merges into it.
 */
package server

fun reportRoutes(r: Router) {
    r.post("Incident/Upsert") {
        val id = body["IncidentID"]?.takeUnless { it.isJsonNull }?.asLong ?: 0
        val incident = state.find("incidents", "IncidentID", id)?.takeIf { id > 0 }?.also { merge(it, body) }
            ?: body.deepCopy().apply {
                addProperty("IncidentID", state.newId())
                addProperty("OpenedByUserId", userId)
                addProperty("CreatedTime", System.currentTimeMillis())
                state.table("incidents").add(this)
            }
        json(obj("IncidentID" to incident["IncidentID"], "UpdateTime" to System.currentTimeMillis()))
    }
}
