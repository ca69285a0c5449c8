/*
 * Declares the rack-unit resource type as one ResourceDefinition, built by a single builder chain;
 * DEFINITION holds whatever the last call in that chain returns. Every metric declared here
 * carries IN_CLASS metadata naming one of three source classes. The discovery class covers
 * identity, memory and state, the stats class covers the five temperatures, and the
 * firmware-running class covers the three firmware versions. Shared pieces come from
 * CommonDefinitions: key metrics, the common metric list, name and label metrics tied to the
 * discovery class, memory usage, the powered-on metric and all events.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants.IN_CLASSES
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_METADATA_KEYS
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_TYPES
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_METADATA_KEYS
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_TYPES
import com.garterel.cisco.ucs.CiscoUcsConstants.VALUE_PROCESSING_OPTIONS
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * Implementing IResourceDefinitionHolder exposes the result through DEFINITION, the member that
 * UcsCentralResourceDefinition and UcsDomainResourceDefinition also override.
 * UcsDomainResourceDefinition reads other holders' DEFINITION.type to name its rollup child types,
 * so renaming a type there carries over. As a Kotlin object, this holder builds its definition
 * once, on first access, through JVM class initialization, and every caller then shares that one
 * value.
 */
object RackUnitDefinition : IResourceDefinitionHolder {
    /**
     * Discovery class name, used as the resource's DISCOVERY_IN_CLASS and as IN_CLASS for the
     * identity, memory, power and state metrics, and passed to nameAndLabelMetrics. It is declared
     * above DEFINITION because Kotlin runs property initializers in declaration order, and
     * DEFINITION reads this value while it is built.
     */
    private val DISCOVERY_CLASS  = IN_CLASSES.RACK_UNIT_DISCOVERY.toString()
    /**
     * Source class for the five float temperatures in Celsius: ambient, front, IO hub 1, IO hub 2
     * and rear, all in the "Temperature" category. It differs from the discovery class, so these
     * readings are tagged with another class than the one the resource itself is discovered from.
     */
    private val STATS_CLASS  = IN_CLASSES.RACK_UNIT_STATS.toString()
    /**
     * Shared by the three firmware metrics as both IN_CLASS and PATH, so only DEPLOYMENT_TYPE and
     * TYPE_FILTER tell them apart. BIOS uses boot-loader with blade-bios, while board controller
     * and CIMC both use system. Those two differ only by board-controller versus blade-controller,
     * so editing one filter value can leave two metrics with identical metadata.
     */
    private val FIRMWARE_RUNNING = IN_CLASSES.FIRMWARE_RUNNING.toString()
    /**
     * Temperatures are floats and memory values are integers in mebibytes; the operating power,
     * operating state and operability metrics are string properties. "Effective Memory" is keyed
     * by METRIC_TYPES.AVAILABLE_MEMORY, so its stored key comes from the enum and not from the
     * display name. Among the metrics declared here, only uuid is marked as an external
     * identifier, and it is the only one using the ESXI_UUID_SWITCHEROO processing option. The
     * model, serial, revision and assignedToDn metrics use RAW_STRING_VALUE instead.
     */
    override val DEFINITION: ResourceDefinition = ResourceDefinition(type = RESOURCE_TYPES.RACK_UNIT.toString(), name = "Rack Unit")
            .withMetadata(RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(), DISCOVERY_CLASS)
            .withMetricDefinitions(CommonDefinitions.keyMetrics())
            .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
            .withMetricDefinitions(CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS))
            .withMetricDefinitions(MetricDefinition(key = "ambientTemp", displayName = "Ambient Temperature")
                        .asFloat()
                        .withUnits(ExUnoUnit.CELSIUS)
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                        .withDescription("Ambient Temperature")
                        .withCustomCategory("Temperature"),
                    MetricDefinition(key = METRIC_TYPES.AVAILABLE_MEMORY.toString(), displayName = "Effective Memory")
                            .asInteger()
                            .withUnits(ExUnoUnit.MEBIBYTES)
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Effective Memory")
                            .withCustomCategory("Compute Rack Unit"),
                    MetricDefinition(key = "frontTemp", displayName = "Front Temperature")
                        .asFloat()
                        .withUnits(ExUnoUnit.CELSIUS)
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                        .withDescription("Front Temperature")
                        .withCustomCategory("Temperature"),
                    MetricDefinition(key = "ioh1Temp", displayName = "IO Hub 1 Temperature")
                        .asFloat()
                        .withUnits(ExUnoUnit.CELSIUS)
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                        .withDescription("IO Hub 1 Temperature")
                        .withCustomCategory("Temperature"),
                    MetricDefinition(key = "ioh2Temp", displayName = "IO Hub 2 Temperature")
                        .asFloat()
                        .withUnits(ExUnoUnit.CELSIUS)
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                        .withDescription("IO Hub 2 Temperature")
                        .withCustomCategory("Temperature"),
                    MetricDefinition(key = "operPower", displayName = "Operating Power State")
                        .asString()
                        .asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                        .withDescription("Operating Power State")
                        .withCustomCategory("Compute Rack Unit"),
                    MetricDefinition(key = "operState", displayName = "Operating State")
                        .asString()
                        .asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                        .withDescription("Operating State")
                        .withCustomCategory("Compute Rack Unit"),
                    MetricDefinition(key = METRIC_TYPES.OPERABILITY.toString(), displayName = "Operability")
                            .asString()
                            .asProperty()
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Operability")
                            .withCustomCategory("Compute Rack Unit"),
                    MetricDefinition(key = "rearTemp", displayName = "Rear Temperature")
                        .asFloat()
                        .withUnits(ExUnoUnit.CELSIUS)
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                        .withDescription("Rear Temperature")
                        .withCustomCategory("Temperature"),
                    MetricDefinition(key = METRIC_TYPES.TOTAL_MEMORY.toString(), displayName = "Total Memory")
                            .asInteger()
                            .withUnits(ExUnoUnit.MEBIBYTES)
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Total Memory")
                            .withCustomCategory("Compute Rack Unit")
                )
            .withMetricDefinitions(MetricDefinition(key = "biosFirmwareRunning", displayName = "BIOS Firmware Version")
                        .asProperty()
                        .asString()
                        .withMetadata(
                                mapOf(
                                        METRIC_METADATA_KEYS.IN_CLASS.toString() to FIRMWARE_RUNNING,
                                        METRIC_METADATA_KEYS.PATH.toString() to FIRMWARE_RUNNING,
                                        METRIC_METADATA_KEYS.DEPLOYMENT_TYPE.toString() to "boot-loader",
                                        METRIC_METADATA_KEYS.TYPE_FILTER.toString() to "blade-bios"
                                )
                        )
                        .withDescription("BIOS Firmware Version")
                        .withCustomCategory("Firmware"),
                    MetricDefinition(key = "boardControllerFirmwareRunning", displayName = "Board Controller Firmware Version")
                        .asProperty()
                        .asString()
                        .withMetadata(
                                mapOf(
                                        METRIC_METADATA_KEYS.IN_CLASS.toString() to FIRMWARE_RUNNING,
                                        METRIC_METADATA_KEYS.PATH.toString() to FIRMWARE_RUNNING,
                                        METRIC_METADATA_KEYS.DEPLOYMENT_TYPE.toString() to "system",
                                        METRIC_METADATA_KEYS.TYPE_FILTER.toString() to "board-controller"
                                )
                        )
                        .withDescription("Board Controller Firmware Version")
                        .withCustomCategory("Firmware"),
                    MetricDefinition(key = "cimcControllerFirmwareRunning", displayName = "CIMC Controller Firmware Version")
                        .asProperty()
                        .asString()
                        .withMetadata(
                                mapOf(
                                        METRIC_METADATA_KEYS.IN_CLASS.toString() to FIRMWARE_RUNNING,
                                        METRIC_METADATA_KEYS.PATH.toString() to FIRMWARE_RUNNING,
                                        METRIC_METADATA_KEYS.DEPLOYMENT_TYPE.toString() to "system",
                                        METRIC_METADATA_KEYS.TYPE_FILTER.toString() to "blade-controller"
                                )
                        )
                        .withDescription("CIMC Controller Firmware Version")
                        .withCustomCategory("Firmware")
                )
            .withMetricDefinitions(MetricDefinition(key = "uuid", displayName = "Rack Unit UUID")
                        .asProperty()
                        .asString()
                        .withMetadata(mapOf(
                                METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.ESXI_UUID_SWITCHEROO.toString()
                            ))
                        .asExternalIdentifier()
                        .withDescription("Rack Unit UUID")
                        .withCustomCategory("General"),
                    MetricDefinition(key = "model", displayName = "PID")
                        .asProperty()
                        .asString()
                        .withMetadata(mapOf(
                                METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                        ))
                        .withCustomCategory("General"),
                    MetricDefinition(key = "serial", displayName = "Serial")
                        .asProperty()
                        .asString()
                        .withMetadata(mapOf(
                                METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                        ))
                        .withCustomCategory("General"),
                    MetricDefinition(key = "revision", displayName = "Revision")
                        .asProperty()
                        .asString()
                        .withMetadata(mapOf(
                                METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                        ))
                        .withCustomCategory("General"),
                    MetricDefinition(key = "assignedToDn", displayName = "Service Profile")
                        .asProperty()
                        .asString()
                        .withDescription("Service Profile")
                        .withMetadata(mapOf(
                                METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                        ))
                        .withCustomCategory("Blade")
                )
            .withMetricDefinitions(
                    CommonDefinitions.MEMORY_USAGE,
                    CommonDefinitions.POWERED_ON_METRIC
                )
            .withEventDefinitions(CommonDefinitions.ALL_EVENTS)

}
