/*
 * Builds the resource definition for a fabric interconnect. It chains shared metric and event
 * definitions from CommonDefinitions with the interconnect's own CPU and memory statistics, state
 * properties, and firmware and identity properties. Each metric's metadata names the class it is
 * read from: counters use the stats class, state and identity properties use the discovery class,
 * and firmware versions use the running-firmware class. The private members are computed getters
 * with no backing fields, so DEFINITION can use them during object initialization even though they
 * are declared after it.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants.IN_CLASSES
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_METADATA_KEYS
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_TYPES
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_METADATA_KEYS
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_TYPES
import com.garterel.cisco.ucs.CiscoUcsConstants.VALUE_PROCESSING_OPTIONS
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.cisco.ucs.definitions.CommonDefinitions

/**
 * The object's other members exist only to feed DEFINITION, which is built once when the object is
 * initialized.
 */
object FabricInterconnectDefinition : IResourceDefinitionHolder {
    /**
     * Definitions are appended in chain order: key, common and name/label metrics first, then the
     * interconnect's own arrays (expanded into varargs by the spread operator), and finally all
     * common events. Object properties initialize in declaration order, so turning the getters
     * below into stored vals would leave them null at this point.
     */
    override val DEFINITION: ResourceDefinition = ResourceDefinition(
                RESOURCE_TYPES.FABRIC_INTERCONNECT.toString(),
                "Fabric Interconnect")
                .withMetadata(METADATA)
                .withMetricDefinitions(CommonDefinitions.keyMetrics())
                .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
                .withMetricDefinitions(CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS))
                .withMetricDefinitions(*DataMetrics)
                .withMetricDefinitions(*FirmwareProperties)
                .withEventDefinitions(CommonDefinitions.ALL_EVENTS)

    /**
     * Resource-level metadata with one entry, the discovery-in-class key mapped to the discovery
     * class string; each read creates a new map.
     */
    private val METADATA
        get() = mapOf(RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString() to DISCOVERY_CLASS)

    /**
     * CPU load and the two memory sizes (in mebibytes) are numeric counters from the stats class.
     * Operability and thermal state are string properties from the discovery class. The shared
     * powered-on metric sits inside this array rather than being appended on its own.
     */
    private val DataMetrics: Array<IMetricDefinition>
        get() = arrayOf(
                MetricDefinition(METRIC_TYPES.LOAD.toString(), "CPU Load")
                        .asFloat()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to STATS_CLASS))
                        .withCustomCategory("System Stats")
                        .withDescription("CPU Load"),
                MetricDefinition("memCached", "Cached Memory")
                        .asInteger()
                        .withUnits(ExUnoUnit.MEBIBYTES)
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to STATS_CLASS))
                        .withCustomCategory("System Stats")
                        .withDescription("Cached Memory"),
                MetricDefinition("memAvailable", "Effective Memory")
                        .asInteger()
                        .withUnits(ExUnoUnit.MEBIBYTES)
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to STATS_CLASS))
                        .withCustomCategory("System Stats")
                        .withDescription("Effective Memory"),
                MetricDefinition(METRIC_TYPES.OPERABILITY.toString(), "Operability")
                        .asString()
                        .asProperty()
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS))
                        .withCustomCategory("Network Element")
                        .withDescription("Operability"),
                CommonDefinitions.POWERED_ON_METRIC,
                MetricDefinition("thermal", "Thermal State")
                        .asString()
                        .asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS))
                        .withCustomCategory("Network Element")
                        .withDescription("Thermal State"))

    /**
     * The two firmware entries read the same running-firmware class and path, and differ only in
     * their deployment type (kernel or system) and type filter (switch-kernel or switch-software)
     * metadata. Management IP and serial number come from the discovery class and also set the raw
     * string value processing option.
     */
    private val FirmwareProperties: Array<IMetricDefinition>
        get() = arrayOf(
                MetricDefinition("kernelFirmwareRunning", "Kernel Firmware Version")
                        .asProperty()
                        .asString()
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to FIRMWARE_RUNNING,
                                            METRIC_METADATA_KEYS.PATH.toString() to FIRMWARE_RUNNING,
                                            METRIC_METADATA_KEYS.DEPLOYMENT_TYPE.toString() to "kernel",
                                            METRIC_METADATA_KEYS.TYPE_FILTER.toString() to "switch-kernel"))
                        .withCustomCategory("General")
                        .withDescription("Kernel Firmware Version"),
                MetricDefinition("oobIfIp", "Management IP")
                        .asProperty()
                        .asString()
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString()
                                                    to DISCOVERY_CLASS,
                                            METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString()
                                                    to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()))
                        .withCustomCategory("General")
                        .withDescription("Management IP"),
                MetricDefinition("serial", "Serial Number")
                        .asProperty()
                        .asString()
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString()
                                                    to DISCOVERY_CLASS,
                                            METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString()
                                                    to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()))
                        .withCustomCategory("General")
                        .withDescription("Serial Number"),
                MetricDefinition("softwareFirmwareRunning", "Software Firmware Version")
                        .asProperty()
                        .asString()
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to FIRMWARE_RUNNING,
                                            METRIC_METADATA_KEYS.PATH.toString() to FIRMWARE_RUNNING,
                                            METRIC_METADATA_KEYS.DEPLOYMENT_TYPE.toString() to "system",
                                            METRIC_METADATA_KEYS.TYPE_FILTER.toString() to "switch-software"))
                        .withCustomCategory("General")
                        .withDescription("Software Firmware Version"))

    /**
     * Discovery class name, rebuilt from the enum on each access; it feeds the resource metadata,
     * the name and label metrics and every discovery-sourced metric.
     */
    private val DISCOVERY_CLASS
        get() = IN_CLASSES.FABRIC_INTERCONNECT_DISCOVERY.toString()

    /**
     * Class name used only by the CPU load and memory statistics.
     */
    private val STATS_CLASS
        get() = IN_CLASSES.FABRIC_INTERCONNECT_STATS.toString()

    /**
     * Serves as both the in-class and path metadata of the two firmware version metrics.
     */
    private val FIRMWARE_RUNNING
        get() = IN_CLASSES.FIRMWARE_RUNNING.toString()
}
