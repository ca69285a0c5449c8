/*
 * Declares the connection parameters a user supplies for this collector: credentials, the
 * controller host, SSL and FIPS settings, port, timeout and whether to collect virtual machines.
 * DataCollector returns this definition from describeConnectionInfo and validates incoming
 * connection info against it, so any key added or renamed here changes what validation accepts.
 */
package com.garterel.cisco.hyperflex

import com.garterel.exuno.definition.BooleanParameterDefinition
import com.garterel.exuno.definition.BoundedIntegerParameterDefinition
import com.garterel.exuno.definition.ConnectionInfoDefinition
import com.garterel.exuno.definition.HostnameParameterDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ParameterDefinition
import com.garterel.exuno.definition.PortParameterDefinition
import com.garterel.exuno.definition.SslParameterDefinition
import com.garterel.vertxuno.Fips140

/**
 * Parameter keys and label reused by the definitions below.
 */
private const val TIMEOUT = "timeout"
private const val COLLECT_VMS = "collect_virtual_machines"
private const val COLLECT_VMS_LABEL = "Collect Virtual Machines"

/**
 * Defines the parameter information required to perform the
 * connection to the service.
 */
val CONNECTION_INFO_DEFINITION: IConnectionInfoDefinition = ConnectionInfoDefinition().apply {
    with(ParameterDefinition("username", "Username"))

    with(ParameterDefinition("password", "Password").apply {
        asSensitive()
    })

    with(HostnameParameterDefinition("host", "Host").apply {
        acceptFqdn()
        acceptShortName()
        acceptIpv4()
        withDescription("The Controller Address for the HyperFlex Environment")
    })

    with(SslParameterDefinition("ssl_config", "SSL Configuration").apply {
        // When the user omits this, the SSL configuration falls back to "Verify".
        asOptionalWithDefault("Verify")
    })

    with(Fips140.CONNECTION_INFO_GROUP_DEFINITION)

    with(PortParameterDefinition("port", "Port").apply {
        asOptionalWithDefault(443)
    })

    // The value is in milliseconds, so the default 20000 gives a 20 second timeout, and the
    // minimum of 1 rejects zero and negative values.
    with(BoundedIntegerParameterDefinition(TIMEOUT, "Timeout").apply {
        asOptionalWithDefault(20000)
        withMin(1)
        withDescription("Number of milliseconds it takes for the connection to timeout")
    })

    with(BooleanParameterDefinition(COLLECT_VMS, COLLECT_VMS_LABEL).apply {
        // Virtual machines are collected only when the user turns this on.
        asOptionalWithDefault(false)
    })
}
