/*
 * Defines, in one singleton object, the metric and event definitions shared by every resource.
 * Each metric is built by chaining builder calls on MetricDefinition that set its value kind,
 * units, metadata, category and description. Metadata keys and option values come from
 * CiscoUcsConstants enums through toString. The fixed lists and single definitions are built once,
 * when the object is initialised. The two functions build new key and name/label lists on every
 * call.
 */
package com.garterel.cisco.ucs.definitions

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.definition.IEventDefinition
import com.garterel.exuno.definition.MetricDefinition
import java.util.Arrays

/**
 * These definitions are common to each resource
 */
object CommonDefinitions {

    /**
     * Both general metrics carry the computed-metric flag set to "true". Event Count is a unitless
     * integer. Name is a string property that also carries the raw-string value processing option.
     * The flag is passed as a single key/value pair for Event Count but as a map for Name, so both
     * overloads of withMetadata are in use.
     */
    val METRIC_DEFINITIONS = listOf(
            // General Metrics
            MetricDefinition(CiscoUcsConstants.METRIC_TYPES.EVENT_COUNT.toString(), "Event Count")
                    .asInteger()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.COMPUTED_METRIC.toString(), "true")
                    .withCustomCategory("General")
                    .withDescription("Event Count")

            ,MetricDefinition(CiscoUcsConstants.METRIC_TYPES.NAME.toString(), "Name")
                    .asProperty()
                    .asString()
                    .withMetadata(mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.COMPUTED_METRIC.toString() to "true",
                            CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()))
                    .withCustomCategory("General")
                    .withDescription("The calculated name of the resource, based on the object_naming_convention ConnectionInfo parameter.")
    )

    /**
     * This is a float percentage in the "Blade" category. It is not part of METRIC_DEFINITIONS, so
     * a caller that wants it must add it on its own.
     */
    val MEMORY_USAGE: MetricDefinition = MetricDefinition(CiscoUcsConstants.METRIC_TYPES.MEMORY_USAGE.toString(), "Memory Usage")
            .asFloat()
            .withUnits(ExUnoUnit.PERCENT)
            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.COMPUTED_METRIC.toString(), "true")
            .withCustomCategory("Blade")
            .withDescription("Memory Usage")

    /**
     * This is a computed, unitless string property. Like MEMORY_USAGE, it is kept outside
     * METRIC_DEFINITIONS.
     */
    val POWERED_ON_METRIC: MetricDefinition = MetricDefinition(CiscoUcsConstants.METRIC_TYPES.POWERED_ON.toString(), "Powered On")
            .asProperty()
            .asString()
            .withUnits(ExUnoUnit.UNITLESS)
            .withMetadata(mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.COMPUTED_METRIC.toString() to "true"))
            .withCustomCategory("General")
            .withDescription("Powered On")

    // Event Definitions
    val CONFIGURATION_EVENT = EventDefinition("configuration", "Configuration")
    /**
     * Each event pairs a lowercase key with its display name.
     */
    val CONNECTIVITY_EVENT = EventDefinition("connectivity", "Connectivity")
    val ENVIRONMENTAL_EVENT = EventDefinition("environmental", "Environmental")
    val EQUIPMENT_EVENT = EventDefinition("equipment", "Equipment")
    val FSM_EVENT = EventDefinition("fsm", "FSM")
    val MANAGEMENT_EVENT = EventDefinition("management", "Management")
    val NETWORK_EVENT = EventDefinition("network", "Network")
    val OPERATIONAL_EVENT = EventDefinition("operational", "Operational")
    val SERVER_EVENT = EventDefinition("server", "Server")
    val SECURITY_EVENT = EventDefinition("security", "Security")

    /**
     * Object properties are initialised in the order they are written, so this list must stay
     * below the event vals it names; otherwise it would pick up nulls. Arrays.asList returns a
     * fixed-size list that holds all ten events in the order declared, and its add and remove
     * calls throw UnsupportedOperationException.
     */
    val ALL_EVENTS: Collection<IEventDefinition> = Arrays.asList(
            CONFIGURATION_EVENT,
            CONNECTIVITY_EVENT,
            ENVIRONMENTAL_EVENT,
            EQUIPMENT_EVENT,
            FSM_EVENT,
            MANAGEMENT_EVENT,
            NETWORK_EVENT,
            OPERATIONAL_EVENT,
            SERVER_EVENT,
            SECURITY_EVENT
    )


    /**
     * Unlike the shared vals above, this builds a new list and new definitions on every call.
     */
    fun keyMetrics(): List<MetricDefinition> {
        // DN is a computed key that is read from the "dn" path as a raw string. Host is a computed
        // key in "General" with no path metadata.
        return listOf(
                MetricDefinition(CiscoUcsConstants.METRIC_TYPES.DN.toString(), "Distinguished Name")
                        .asKey()
                        .asString()
                        .withMetadata(mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.COMPUTED_METRIC.toString() to "true",
                                CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "dn",
                                CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()))
                        .withDescription("The name of the resource.")

                , MetricDefinition(CiscoUcsConstants.METRIC_TYPES.HOST.toString(), "Host")
                .asKey()
                .asString()
                .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.COMPUTED_METRIC.toString(), "true")
                .withCustomCategory("General")
                .withDescription("Host where resource came from.")
        )
    }

    /**
     * Returns the user defined name and user label metrics for the given discovery class.
     */
    fun nameAndLabelMetrics(discoveryClass: String): List<MetricDefinition> {
        // The discoveryClass argument is stored under IN_CLASS in the metadata of both metrics.
        // For example, nameAndLabelMetrics("x") returns two definitions, each with IN_CLASS "x".
        // Only User Defined Name names a PATH ("name"); User Label carries just the class and the
        // raw-string option.
        return listOf(
                MetricDefinition(CiscoUcsConstants.METRIC_TYPES.USER_DEFINED_NAME.toString(), "User Defined Name")
                        .asProperty()
                        .asString()
                        .withMetadata(mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to discoveryClass,
                                CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "name",
                                CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()))
                        .withCustomCategory("General")
                        .withDescription("User Defined Name of the Resource")

                , MetricDefinition(CiscoUcsConstants.METRIC_TYPES.USER_LABEL.toString(), "User Label")
                        .asProperty()
                        .asString()
                        .withMetadata(mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to discoveryClass,
                                CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()))
                        .withCustomCategory("General")
                        .withDescription("User Label of the Resource")
        )
    }
}
