// Stand-in for the platform SDK's logger, handing on to SLF4J.
package com.garterel.exuno.logging

import org.slf4j.LoggerFactory

/**
 * Hands each message, and any cause, to one SLF4J logger named exuno.
 */
object ExUnoLogger {
    private val logger = LoggerFactory.getLogger("exuno")

    @JvmStatic fun trace(message: String?) = logger.trace(message)
    @JvmStatic fun debug(message: String?) = logger.debug(message)
    @JvmStatic fun debug(message: String?, cause: Throwable?) = logger.debug(message, cause)
    @JvmStatic fun info(message: String?) = logger.info(message)
    @JvmStatic fun warn(message: String?) = logger.warn(message)
    @JvmStatic fun warn(message: String?, cause: Throwable?) = logger.warn(message, cause)
    @JvmStatic fun error(message: String?) = logger.error(message)
}
