// Stand-in for the platform SDK's timer: named time points and the seconds since them, logged.
package com.garterel.exuno.common

import com.garterel.exuno.logging.ExUnoLogger
import java.util.concurrent.ConcurrentHashMap

object ExUnoTimer {
    private val timePoints = ConcurrentHashMap<String, Long>()

    @JvmStatic
    fun captureTime(name: String) {
        timePoints[name] = System.nanoTime()
    }

    /** Logs the seconds since [captureTime] with the same name (a warning if there was none). */
    @JvmStatic
    fun logSecondsSince(name: String) {
        val start = timePoints[name] ?: return ExUnoLogger.warn("Timer: no time point named '$name'")
        ExUnoLogger.debug("Timer: %.3f seconds since '%s'".format((System.nanoTime() - start) / 1e9, name))
    }
}
