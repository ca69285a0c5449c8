package com.garterel.kotluno

import java.util.Collections

typealias TimerBody<T> = () -> T

/**
 * Thin wrapper around [com.garterel.exuno.common.ExUnoTimer] that
 * provides centralized logging for timer data.
 */
class Timer(private val exUnoTimerWrapper: IExUnoTimerWrapper = ExUnoTimerWrapper(), private val context: String? = null) {
    /**
     * Lets callers give only a context while keeping the default wrapper.
     */
    constructor(context: String? = null): this(ExUnoTimerWrapper(), context)
    class InvalidIdException(val id: Int): Throwable("Invalid timer ID: $id")

    /**
     * IDs are 1-based positions in this list, and entries are never removed.
     */
    private val descriptions = Collections.synchronizedList(mutableListOf<String>())

    private inline fun formatTimePointName(id: Int, description: String): String {
        return buildString {
            if (context != null) {
                append("$context: ")
            }
            // For context "db", ID 3 and description "query", the name is "db: 3. query"; complete
            // rebuilds this exact name.
            append("$id. $description")
        }
    }

    /**
     * Capture a timepoint with the given description. Return the ID of the timepoint.
     */
    fun capture(description: String): Int {
        // The first capture returns 1, and ID n refers to descriptions[n - 1]. The add and the size
        // are read together, so concurrent captures get distinct IDs.
        val id = synchronized(descriptions) {
            descriptions.add(description)
            descriptions.size
        }
        exUnoTimerWrapper.captureTime(formatTimePointName(id, description))
        return id
    }

    /**
     * Calculate the time between now and the timepoint corresponding to the given ID
     *  and bubble up the message.
     * @throws InvalidIdException if the given ID is out of range
     */
    fun complete(id: Int) {
        val description = try {
            // ID 0, a negative ID or one above the capture count becomes InvalidIdException; a
            // completed ID stays valid and can be completed again.
            descriptions[id - 1]
        } catch (e: IndexOutOfBoundsException) {
            throw InvalidIdException(id)
        }
        exUnoTimerWrapper.logSecondsSince(formatTimePointName(id, description))
    }

    /**
     * Convenience function for capturing the time immediately before and after the
     *  given lambda is executed, along with the runtime of the given function.
     * @param description The description of the code being measured
     * @return The return value of [body]
     */
    inline fun <T> measure(description: String, body: TimerBody<T>): T {
        val id = capture(description)
        // If body throws, complete is skipped and no elapsed time is logged.
        val result = body()
        complete(id)
        return result
    }
}
