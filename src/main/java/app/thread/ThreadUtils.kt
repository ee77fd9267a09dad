/*
 * Builds a thread that runs block, applies the optional settings, and then starts it if asked.
 */
package app.thread

fun createThread(
    start: Boolean = true,
    isDaemon: Boolean = false,
    contextClassLoader: ClassLoader? = null,
    name: String? = null,
    priority: Int = -1,
    block: () -> Unit
): Thread {

    val thread =
        object : Thread() {

            override fun run() {
                block()
            }
        }

    // Settings come before start because daemon status cannot be changed once the thread is
    // running.
    if (isDaemon) {
        thread.isDaemon = true
    }

    // The default -1 keeps the inherited priority; values above Thread.MAX_PRIORITY make
    // setPriority throw.
    if (priority > 0) {
        thread.priority = priority
    }

    if (name != null) {
        thread.name = name
    }

    if (contextClassLoader != null) {
        thread.contextClassLoader =
            contextClassLoader
    }

    if (start) {
        thread.start()
    }

    return thread
}
