package testsupport

/**
 * Drops the process-wide instance a class keeps in a static field, so a test builds it afresh
 * on its own application (Robolectric keeps static state from test to test).
 */
fun clearSingleton(owner: Class<*>, field: String) {
    owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
}
