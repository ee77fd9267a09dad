package storage

import android.content.Context

/**
 * The user's last reported status per incident, kept on the device.
 */
class AssetsAndIncidentsCountsDB(context: Context) {
    private val prefs = context.getSharedPreferences("AssetsAndIncidentsCounts", Context.MODE_PRIVATE)

    fun updateIncidentStatus(incidentId: Long, status: Int) {
        prefs.edit().putInt("IncidentStatus_$incidentId", status).apply()
    }
}
