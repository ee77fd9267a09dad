package testsupport

/**
 * Drops the process-wide instance a class keeps in a static field, so a test builds it afresh
 * on its own application (Robolectric keeps static state from test to test).
 */
fun clearSingleton(owner: Class<*>, field: String) {
    owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
}

/** Drops the app's event buses, with every subscriber an earlier test left on them. */
fun clearEventBuses() {
    (app.util.EventBusManager::class.java.getDeclaredField("bmap").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
