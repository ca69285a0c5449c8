/*
 * Declares, as one value, the Power Supply resource type for Cisco UCS monitoring: which class
 * discovers it, and which metrics and events it has. The shared key, common, and name-and-label
 * metrics and the events come from CommonDefinitions. The PSU-specific metrics follow, each tagged
 * with IN_CLASS metadata naming the class its value is read from. The three private class names
 * are computed first and then read by DEFINITION, so they must stay above it.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * A Kotlin object, so the definition is built once, on first access of the object. The same
 * instance is then shared by every reader of DEFINITION through the IResourceDefinitionHolder
 * interface.
 */
object PowerSupplyDefinition : IResourceDefinitionHolder {

    /**
     * Name of the discovery class. It is reused as the resource's DISCOVERY_IN_CLASS metadata,
     * passed to nameAndLabelMetrics, and set as IN_CLASS on the state properties and the firmware
     * version. Object properties initialise in source order, so moving this below DEFINITION would
     * let the builder read it before it is set.
     */
    private val DISCOVERY_CLASS = CiscoUcsConstants.IN_CLASSES.POWER_SUPPLY_DISCOVERY.toString()
    /**
     * Class that supplies most numeric readings: ambient temperature, input current, input 210 V,
     * input status, both output voltages, output current and output power.
     */
    private val PSU_STATS= CiscoUcsConstants.IN_CLASSES.POWER_SUPPLY_STATS.toString()
    /**
     * Separate class that only the inputPower and voltage metrics read from. A PSU metric meant to
     * come from rack statistics must carry this value, not PSU_STATS.
     */
    private val RACK_PSU_STATS= CiscoUcsConstants.IN_CLASSES.POWER_SUPPLY_RACK_STATS.toString()

    /**
     * Each with... call adds further definitions to the same resource. Status fields are declared
     * asString().asProperty() with UNITLESS units, while readings are asFloat() with a physical
     * unit. powerState and voltageState also carry PATH metadata of power and voltage, which
     * differ from their own ids; the other custom metrics carry only IN_CLASS. inputPower (rack
     * stats) and power (POWER_SUPPLY_INPUT_STATS) share the display name Input Power but differ in
     * id and source class. psuFirmwareVersion sits in the Firmware category with no units set,
     * while every other custom metric here is in PSU. POWERED_ON_METRIC is added on its own after
     * the list.
     */
    override val DEFINITION = ResourceDefinition(CiscoUcsConstants.RESOURCE_TYPES.POWER_SUPPLY.toString(),"Power Supply")
            .withMetadata(CiscoUcsConstants.RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(),DISCOVERY_CLASS)
            .withMetricDefinitions(CommonDefinitions.keyMetrics())
            .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
            .withMetricDefinitions(CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS))
            .withMetricDefinitions(
                MetricDefinition(CiscoUcsConstants.METRIC_TYPES.OPERABILITY.toString(), "Operability")
                .asString()
                .asProperty().withUnits(ExUnoUnit.UNITLESS)
                .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),DISCOVERY_CLASS)
                .withCustomCategory("PSU")
                .withDescription("Operability"),
                    MetricDefinition("operState", "Operating State").asString().asProperty().withUnits(ExUnoUnit.UNITLESS)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),DISCOVERY_CLASS)
                            .withCustomCategory("PSU")
                            .withDescription("Operating State"),
                    MetricDefinition("powerState", "Power State").asString().asProperty().withUnits(ExUnoUnit.UNITLESS)
                            .withMetadata(mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                    CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "power"))
                            .withCustomCategory("PSU")
                            .withDescription("Power State"),
                    MetricDefinition("thermal", "Thermal State").asString().asProperty().withUnits(ExUnoUnit.UNITLESS)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),DISCOVERY_CLASS)
                            .withCustomCategory("PSU")
                            .withDescription("Thermal State"),
                    MetricDefinition("voltageState", "Voltage State").asString().asProperty().withUnits(ExUnoUnit.UNITLESS)
                            .withMetadata(mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                    CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "voltage"))
                            .withCustomCategory("PSU")
                            .withDescription("Voltage State"),
                    MetricDefinition("ambientTemp", "Ambient Temperature").asFloat().withUnits(ExUnoUnit.CELSIUS)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),PSU_STATS)
                            .withCustomCategory("PSU")
                            .withDescription("Ambient Temperature"),
                    MetricDefinition("current", "Input Current").asFloat().withUnits(ExUnoUnit.AMPERES)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),PSU_STATS)
                            .withCustomCategory("PSU")
                            .withDescription("Input Current"),
                    MetricDefinition("input210v", "Input 210 Volt").asFloat().withUnits(ExUnoUnit.VOLTS)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),PSU_STATS)
                            .withCustomCategory("PSU")
                            .withDescription("Input 210 Volt"),
                    MetricDefinition("inputPower", "Input Power").asFloat().withUnits(ExUnoUnit.WATTS)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),RACK_PSU_STATS)
                            .withCustomCategory("PSU")
                            .withDescription("Input Power"),
                    MetricDefinition("power", "Input Power").asFloat().withUnits(ExUnoUnit.WATTS)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),CiscoUcsConstants.IN_CLASSES.POWER_SUPPLY_INPUT_STATS.toString())
                            .withCustomCategory("PSU")
                            .withDescription("Input Power"),
                    MetricDefinition("inputStatus", "Input Status").asString().asProperty().withUnits(ExUnoUnit.UNITLESS)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),PSU_STATS)
                            .withCustomCategory("PSU")
                            .withDescription("Input Status"),
                    MetricDefinition("output12v", "Output 12 Volt").asFloat().withUnits(ExUnoUnit.VOLTS)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),PSU_STATS)
                            .withCustomCategory("PSU")
                            .withDescription("Output 12 Volt"),
                    MetricDefinition("output3v3", "Output 3.3 Volt").asFloat().withUnits(ExUnoUnit.VOLTS)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),PSU_STATS)
                            .withCustomCategory("PSU")
                            .withDescription("Output 3.3 Volt"),
                    MetricDefinition(CiscoUcsConstants.METRIC_TYPES.OUTPUT_CURRENT.toString(), "Output Current").asFloat().withUnits(ExUnoUnit.AMPERES)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),PSU_STATS)
                            .withCustomCategory("PSU")
                            .withDescription("Output Current"),
                    MetricDefinition("outputPower", "Output Power").asFloat().withUnits(ExUnoUnit.WATTS)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),PSU_STATS)
                            .withCustomCategory("PSU")
                            .withDescription("Output Power"),
                    MetricDefinition("psuFirmwareVersion","Firmware Version")
                            .asProperty()
                            .asString()
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),DISCOVERY_CLASS)
                            .withDescription("Firmware Version")
                            .withCustomCategory("Firmware"),
                    MetricDefinition("voltage", "Input Voltage").asFloat().withUnits(ExUnoUnit.VOLTS)
                            .withMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(),RACK_PSU_STATS)
                            .withCustomCategory("PSU")
                            .withDescription("Input Voltage")
            ).withMetricDefinition(CommonDefinitions.POWERED_ON_METRIC)
            .withEventDefinitions(CommonDefinitions.ALL_EVENTS)
}
