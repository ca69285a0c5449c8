/*
 * Builds the resource definition for a fan from the shared key, common and name/label metrics, the
 * fan's state properties and speed counters, the shared powered-on metric and all common events.
 * State properties are strings read from the fan discovery class. Speed is an integer in rotations
 * per minute, defined once for each of three stats classes: fan, rack fan and network element fan
 * stats. DISCOVERY_CLASS and DataMetrics are computed getters, so they can be used while
 * DEFINITION is initialized above their declarations.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants.IN_CLASSES
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_METADATA_KEYS
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_TYPES
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_METADATA_KEYS
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_TYPES
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.cisco.ucs.definitions.CommonDefinitions

/**
 * Holder object exposing a single ResourceDefinition, built when the object is first initialized.
 */
object FanDefinition : IResourceDefinitionHolder {
    /**
     * Uses the two-argument withMetadata form for the single discovery-in-class entry. The
     * powered-on metric is appended separately with withMetricDefinition, after the fan's data
     * metrics.
     */
    override val DEFINITION: ResourceDefinition = ResourceDefinition(
                RESOURCE_TYPES.UCS_FAN.toString(),
                "Fan")
                .withMetadata(RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(), DISCOVERY_CLASS)
                .withMetricDefinitions(CommonDefinitions.keyMetrics())
                .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
                .withMetricDefinitions(CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS))
                .withMetricDefinitions(*DataMetrics)
                .withMetricDefinition(CommonDefinitions.POWERED_ON_METRIC)
                .withEventDefinitions(CommonDefinitions.ALL_EVENTS)

    /**
     * Entries needing one metadata pair use the two-argument withMetadata overload, and those that
     * also set a PATH pass a map. Power state reads the power path of the discovery class and,
     * like thermal state, is filed under Chassis instead of Fan. The three speed metrics share the
     * label Speed but have distinct keys, each bound to a different stats class. The rack and
     * network element variants set PATH to speed, while the plain speed metric, whose key already
     * is speed, sets none.
     */
    private val DataMetrics: Array<IMetricDefinition>
        get() = arrayOf(
                MetricDefinition(METRIC_TYPES.OPERABILITY.toString(), "Operability")
                        .asString()
                        .asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCustomCategory("Fan")
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                        .withDescription("Operability"),
                MetricDefinition("operState", "Operating State")
                        .asString()
                        .asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCustomCategory("Fan")
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                        .withDescription("Operating State"),
                MetricDefinition("powerState", "Power State")
                        .asString()
                        .asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCustomCategory("Chassis")
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                            METRIC_METADATA_KEYS.PATH.toString() to "power"))
                        .withDescription("Power State"),
                MetricDefinition("speed", "Speed")
                        .asInteger()
                        .withUnits(ExUnoUnit.ROTATIONS_PER_MINUTE)
                        .withCustomCategory("Fan")
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(),
                                      IN_CLASSES.FAN_STATS.toString())
                        .withDescription("Speed"),
                MetricDefinition("speedForRackFan", "Speed")
                        .asInteger()
                        .withUnits(ExUnoUnit.ROTATIONS_PER_MINUTE)
                        .withCustomCategory("Fan")
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString()
                                                    to IN_CLASSES.RACK_FAN_STATS.toString(),
                                            METRIC_METADATA_KEYS.PATH.toString() to "speed"))
                        .withDescription("Speed"),
                MetricDefinition("speedForFabricFan", "Speed")
                        .asInteger()
                        .withUnits(ExUnoUnit.ROTATIONS_PER_MINUTE)
                        .withCustomCategory("Fan")
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString()
                                                    to IN_CLASSES.NETWORK_ELEMENTS_FAN_STATS.toString(),
                                            METRIC_METADATA_KEYS.PATH.toString() to "speed"))
                        .withDescription("Speed"),
                MetricDefinition("thermal", "Thermal State")
                        .asString()
                        .asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCustomCategory("Chassis")
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                        .withDescription("Thermal  State"),
                MetricDefinition("voltage", "Voltage State")
                        .asString()
                        .asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                        .withCustomCategory("Fan")
                        .withDescription("Voltage State"))

    /**
     * Fan discovery class name, rebuilt from the enum on each access. It is used for the resource
     * metadata, the name and label metrics and every state property.
     */
    private val DISCOVERY_CLASS
        get() = IN_CLASSES.FAN_DISCOVERY.toString()
}
