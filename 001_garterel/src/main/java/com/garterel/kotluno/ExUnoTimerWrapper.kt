/*
 * Forwards each timer call unchanged to the shared ExUnoTimer, letting Timer accept another
 * IExUnoTimerWrapper in its place.
 */
package com.garterel.kotluno

import com.garterel.exuno.common.ExUnoTimer

internal class ExUnoTimerWrapper : IExUnoTimerWrapper {
    override fun captureTime(timePointName: String) {
        ExUnoTimer.captureTime(timePointName)
    }

    override fun logSecondsSince(timePointName: String) {
        ExUnoTimer.logSecondsSince(timePointName)
    }
}
