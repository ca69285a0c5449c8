/*
 * Holds the connection settings for the current collection thread, with defaults applied, and
 * gives the typed lookups used across the collector.
 */
package com.garterel.cisco.ucs

import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo

class CiscoUcsConnectionInfo {

    companion object {

        /**
         * Inheritable, so threads started from this thread after set() get the same
         * ConnectionInfo.
         */
        private val CONNECTION_INFO: InheritableThreadLocal<ConnectionInfo> = InheritableThreadLocal()

        /**
         * Each getter uses the stored value directly, so calling it before set() or after unset()
         * fails on a null.
         */
        fun getValue(key: String): String? {
            return CONNECTION_INFO.get().get(key)
        }

        fun getInt(key: String): Int? {
            return CONNECTION_INFO.get().getInteger(key)
        }

        fun getBoolean(key: String): Boolean {
            return CONNECTION_INFO.get().getBoolean(key)
        }

        /**
         * Sets the given [ConnectionInfo] for the collection thread (also sets any default values specified in [CONNECTION_INFO_DEFINITION])
         */
        fun set(connectionInfo: ConnectionInfo) {
            ExUnoLogger.debug("Setting ThreadLocal ConnectionInfo.")
            // Defaults are written into the passed object before it is stored, so the caller sees
            // them too.
            setDefaults(connectionInfo)
            CONNECTION_INFO.set(connectionInfo)
            ExUnoLogger.debug("ThreadLocal ConnectionInfo set.")
        }

        fun unset() {
            ExUnoLogger.debug("Unsetting ThreadLocal ConnectionInfo.")
            CONNECTION_INFO.remove()
            ExUnoLogger.debug("ThreadLocal ConnectionInfo Unset.")
        }

        private fun setDefaults(connectionInfo: ConnectionInfo) {
            connectionInfo.applyDefaults(CONNECTION_INFO_DEFINITION)
        }
    }
}
