/*
 * Sensor data access that adds listing sensors, setting sensor ids and refreshing.
 */
package sensor

import com.pelberen.sdk.models.Sensor
import sdk.core.BaseDao

interface SensorSource : BaseDao<Sensor> {
    fun getSensors(): List<Sensor>
    fun setSensorIds(sensorIds: List<String>)

    fun refresh()
}
