/*
 * Declares every connection parameter the collector accepts, with its type, bounds and default, as
 * one top-level definition. CiscoUcsConnectionInfo.set applies it to each incoming ConnectionInfo.
 * Because of that, optional parameters with a default here always have a value when the collector
 * reads them. Parameters without a default, such as the turned-off resource list, may still be
 * missing.
 */
package com.garterel.cisco.ucs

import com.garterel.cisco.ucs.CiscoUcsConstants.DISCOVER_UNREACHABLE_UCSM
import com.garterel.cisco.ucs.CiscoUcsConstants.DISCOVER_UNREACHABLE_UCSM_LABEL
import com.garterel.cisco.ucs.CiscoUcsConstants.MAX_CONNECTIONS_PER_HOST
import com.garterel.cisco.ucs.CiscoUcsConstants.MAX_CONNECTIONS_PER_HOST_LABEL
import com.garterel.cisco.ucs.CiscoUcsConstants.OBJECT_NAMING_CONVENTION
import com.garterel.cisco.ucs.CiscoUcsConstants.OBJECT_NAMING_CONVENTION_LABEL
import com.garterel.cisco.ucs.CiscoUcsConstants.OBJECT_NAMING_CONVENTION_OPTIONS
import com.garterel.cisco.ucs.CiscoUcsConstants.TIMEOUT_IN_SECONDS
import com.garterel.cisco.ucs.CiscoUcsConstants.TIMEOUT_IN_SECONDS_LABEL
import com.garterel.cisco.ucs.CiscoUcsConstants.TURNED_OFF_RESOURCES
import com.garterel.cisco.ucs.CiscoUcsConstants.TURNED_OFF_RESOURCES_LABEL
import com.garterel.exuno.common.ExUnoDate
import com.garterel.exuno.definition.BooleanParameterDefinition
import com.garterel.exuno.definition.BoundedIntegerParameterDefinition
import com.garterel.exuno.definition.ConnectionInfoDefinition
import com.garterel.exuno.definition.EnumParameterDefinition
import com.garterel.exuno.definition.HostnameParameterDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ParameterDefinition
import com.garterel.exuno.definition.PortParameterDefinition
import com.garterel.exuno.definition.SslParameterDefinition
import com.garterel.exuno.definition.TimestampParameterDefinition

val CONNECTION_INFO_DEFINITION: IConnectionInfoDefinition = ConnectionInfoDefinition().apply {
    with(ParameterDefinition("username", "Username"))
    with(ParameterDefinition("password", "Password"))
    // The host is accepted as a fully qualified name, a short name, an IPv4 address or an IPv6
    // address.
    with(HostnameParameterDefinition("host", "Host").apply {
            acceptFqdn()
            acceptShortName()
            acceptIpv4()
            acceptIpv6()
    })
    with(SslParameterDefinition("ssl_config", "SSL Configuration").apply { asOptionalWithDefault("Verify") })
    with(PortParameterDefinition("port", "Port").apply { asOptionalWithDefault(443) })
    with(BooleanParameterDefinition("collect_events", "Collect Events").apply {
            asOptionalWithDefault(true)
            withDescription("Whether or not to collect events.")
    })
    // Accepts 1 to 100000 events and defaults to 10000.
    with(BoundedIntegerParameterDefinition("max_events", "Max Events").apply {
            withMin(1)
            withMax(100000)
            asOptionalWithDefault(10000)
            withDescription("The maximum number of events to collect.")
    })
    with(TimestampParameterDefinition("event_cutoff_time", "Event Cutoff Time").apply {
            asOptionalWithDefault(ExUnoDate.Time.ONE_DAY_AGO)
            withDescription("Events before this time will not be collected.")
    })
    // The default sits at the lower bound: requests may wait 15 to 300 seconds, and use the
    // shortest allowed wait unless set otherwise.
    with(BoundedIntegerParameterDefinition(TIMEOUT_IN_SECONDS, TIMEOUT_IN_SECONDS_LABEL).apply {
            withMin(15)
            withMax(300)
            asOptionalWithDefault(15)
            withDescription("Timeout (in seconds) for requests to the API.")
    })
    with(EnumParameterDefinition(OBJECT_NAMING_CONVENTION, OBJECT_NAMING_CONVENTION_LABEL).apply {
            // Each enum option's string form is both its stored value and its label, so renaming
            // an option changes the accepted values.
            OBJECT_NAMING_CONVENTION_OPTIONS.values().forEach { enumValue ->  withValidValue(enumValue.toString(), enumValue.toString()) }
            asOptionalWithDefault(OBJECT_NAMING_CONVENTION_OPTIONS.DEFAULT.toString())
            withDescription("The naming convention to be used for displaying the resource name.")
    })
    // The bounds of 1 to 100 are set after the default of 14, which lies inside them.
    with(BoundedIntegerParameterDefinition(MAX_CONNECTIONS_PER_HOST, MAX_CONNECTIONS_PER_HOST_LABEL).apply {
            asOptionalWithDefault(14)
            withMax(100)
            withMin(1)
    })
    // Optional with no default, so this key can still be missing after defaults are applied.
    with(ParameterDefinition(TURNED_OFF_RESOURCES, TURNED_OFF_RESOURCES_LABEL).apply {
            asOptional()
            withDescription("A comma-separated list of resource kinds that will not be discovered")
    })
    // The collector reads this to decide whether domains with no address are added; it is on by
    // default.
    with(BooleanParameterDefinition(DISCOVER_UNREACHABLE_UCSM, DISCOVER_UNREACHABLE_UCSM_LABEL).apply {
            asOptionalWithDefault(true)
            withDescription("Whether or not to collect unreachable UCSM resources discovered by Central.")
    })
}
