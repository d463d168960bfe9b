/*
 * Measures wall-clock time from one shared start point: startTimer sets it and printElapsed logs
 * the seconds since then.
 */
package com.allalin.articlelibrary.kits

import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.Locale

object TWXTimerKit {
    /**
     * Stays zero until startTimer runs, so an earlier printElapsed reports time since the epoch.
     */
    private var startTime: Long = 0

    /**
     * Starts the timer
     */
    @JvmStatic
    fun startTimer() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Prints the elapsed time since the timer has been started
     * @param message Message logged after the elapsed time
     */
    @JvmStatic
    fun printElapsed(message: String) {
        val elapsedNS = System.currentTimeMillis() - startTime
        // Milliseconds are shown as seconds with four decimals, for example 1234 becomes "1.2340";
        // the English locale keeps a dot as the decimal sign.
        val elapsedSS = String.format(Locale.ENGLISH,"%.04f", elapsedNS.toFloat() / 1000f)
        TWXLogger.debug("[${elapsedSS}s] $message")
    }
}
