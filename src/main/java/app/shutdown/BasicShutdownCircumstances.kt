package app.shutdown

/**
 * Shutdown circumstances that carry no additional data.
 */
class BasicShutdownCircumstances : ShutdownCircumstances()
