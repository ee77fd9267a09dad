package app.wakelock

import android.os.PowerManager

import java.util.WeakHashMap

/**
 * Global registry for tracking active wake locks.
 */
internal object WakeLockRegistry {
    // Weak references so abandoned wake locks don't leak if something goes wrong
    val wakeLocks = WeakHashMap<PowerManager.WakeLock, String>()
}
