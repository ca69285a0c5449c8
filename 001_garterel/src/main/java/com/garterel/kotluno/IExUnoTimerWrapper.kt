package com.garterel.kotluno

/**
 * Each of these has a corresponding usage in [com.garterel.exuno.common.ExUnoTimer]
 */
interface IExUnoTimerWrapper {
    /**
     * Timer passes the same name to both calls, pairing each start with its measurement.
     */
    fun captureTime(timePointName: String)
    fun logSecondsSince(timePointName: String)
}
