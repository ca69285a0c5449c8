package com.garterel.kotluno

import com.garterel.exuno.logging.ExUnoLogger

/**
 * Shorthand function for logging exceptions that must be suppressed
 *  via try-catch blocks. Prints the error message at the warning
 *  level and the full stack trace at the debug level.
 */
fun logSuppressedException(message: String, cause: Throwable) {
    // A null exception message appears as the text "null" in this warning.
    ExUnoLogger.warn("$message: ${cause.message}")
    ExUnoLogger.debug(message, cause)
}
