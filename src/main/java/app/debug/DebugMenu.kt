package app.debug

/**
 * The label a DebugListHelper action shows in the debug list; without one the method name shows.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class DebugMenu(val menuName: String = "")
