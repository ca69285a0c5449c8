/*
 * Holds one HyperFlex connection's settings as typed values. parse first fills defaults from
 * CONNECTION_INFO_DEFINITION into the raw ConnectionInfo, then reads each key by name.
 */
package com.garterel.cisco.hyperflex

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.vertxuno.TlsConfig
import java.time.Duration

class TypedConnectionInfo(
    val host: String,
    val port: Int,
    val username: String,
    val password: String,
    val tlsConfig: TlsConfig,
    val timeout: Duration,
    val collectVirtualMachines: Boolean
) {
    companion object {
        internal fun parse(connectionInfo: ConnectionInfo): TypedConnectionInfo {
            // This must run before the reads below; the !! on host, username and password throws
            // if any of them is still null.
            connectionInfo.applyDefaults(CONNECTION_INFO_DEFINITION)
            return TypedConnectionInfo(
                connectionInfo.get("host")!!,
                connectionInfo.getInteger("port"),
                connectionInfo.get("username")!!,
                connectionInfo.get("password")!!,
                TlsConfig.fromConnectionInfo(connectionInfo),
                Duration.ofMillis(connectionInfo.getLong("timeout")),
                connectionInfo.getBoolean("collect_virtual_machines")

            )
        }
    }
}
