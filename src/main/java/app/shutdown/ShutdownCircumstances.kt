package app.shutdown

/**
 * What ShutdownHandler hands each registered condition when shutdown is asked for.
 */
open class ShutdownCircumstances
