/*
 * Logs any uncaught exception to the reader's log, then passes it on to the handler that was
 * installed before.
 */
package com.allalin.articlelibrary.util.categories

import com.allalin.articlelibrary.kits.core.TWXLogger

/**
 * Writes an uncaught exception to the reader's log before the handler that was installed before
 * (crash reporting, the system) gets it.
 */
class TWXExceptionHandler private constructor(
    private val name: String,
    private val previousHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // A failure while logging is swallowed, so the previous handler always receives the
        // exception.
        try {
            TWXLogger.error("$name: uncaught exception in thread ${thread.name}", throwable)
        } catch (ignored: Throwable) {
        }
        previousHandler?.uncaughtException(thread, throwable)
    }

    companion object {
        /**
         * Installs the handler as the default uncaught exception handler, once.
         */
        @JvmStatic
        fun init(name: String) {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            // Returns early so that a repeated init never wraps this handler inside itself.
            if (current is TWXExceptionHandler) return
            Thread.setDefaultUncaughtExceptionHandler(TWXExceptionHandler(name, current))
        }
    }
}
