/*
 * Keeps the latest pressure value in `lastReading` through one shared instance returned by
 * `obtain`. `register` attaches a listener to the default pressure sensor at UI rate and
 * `unregister` detaches it. Both return at once when there is no such sensor or SensorManager. An
 * AtomicBoolean makes repeated calls of either one no-ops. Each event's first value flows from
 * PressureListener to `updateReading`.
 */
package sensor2

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import timing.elapsedMillis
import java.util.concurrent.atomic.AtomicBoolean

class PressureMonitor private constructor(context: Context) {
    /**
     * `as?` yields null instead of throwing when the service is not a SensorManager.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val pressureSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE)
    private val listener = PressureListener { value -> updateReading(this, value) }
    var lastReading: Float? = null
        private set

    private val registered = AtomicBoolean(false)

    fun register() {
        val sensor = pressureSensor ?: return
        // Only the call that flips the flag from false to true registers, so a second `register`
        // adds nothing.
        if (registered.compareAndSet(false, true)) {
            sensorManager?.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
        }

    }

    fun unregister() {
        val sensor = pressureSensor ?: return
        // `unregister` before any `register` does nothing, because the flag is still false.
        if (registered.compareAndSet(true, false)) {
            sensorManager?.unregisterListener(listener, sensor)
        }
    }


    private class PressureListener(
        private val callback: (value: Float) -> Unit
    ) : SensorEventListener {


        /**
         * Starts at -1 and is replaced only when the `elapsedMillis` check passes.
         */
        private var lastTimestamp = -1L

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            //do nothing
        }

        override fun onSensorChanged(sensorEvent: SensorEvent?) {
            // Events with null or empty values are dropped.
            sensorEvent?.values?.getOrNull(0)?.let { value ->
                if (lastTimestamp.elapsedMillis > 10) {
                    lastTimestamp = System.currentTimeMillis()
                }
                // The callback runs for every event with a value, whether or not the timestamp was
                // updated.
                callback(value)
            }
        }

    }


    companion object {
        private var instance: PressureMonitor? = null

        /**
         * The first call creates and stores the instance; later calls return it and ignore the
         * context passed.
         */
        fun obtain(context: Context): PressureMonitor {
            return instance ?: PressureMonitor(context).also { instance = it }
        }

        private fun updateReading(monitor: PressureMonitor, value: Float) {
            monitor.lastReading = value
        }
    }
}
