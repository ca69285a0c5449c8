/*
 * Builds the fixed catalogue of metrics, properties and events that describes a blade resource, as
 * one immutable-looking singleton the rest of the program can read through
 * IResourceDefinitionHolder. The catalogue is assembled once, when the object is first touched, by
 * chaining builder calls on a single ResourceDefinition. Most entries carry metadata naming the
 * input class their value is read from, held in the two private class names declared first. Shared
 * groups come from CommonDefinitions, and the blade-specific ones are added in between.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_METADATA_KEYS
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_TYPES
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_METADATA_KEYS
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_TYPES
import com.garterel.cisco.ucs.CiscoUcsConstants.SCALED_MODE
import com.garterel.cisco.ucs.CiscoUcsConstants.VALUE_PROCESSING_OPTIONS
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * [ResourceDefinition] of Blades.
 */
object BladeDefinition: IResourceDefinitionHolder {
    /**
     * Kotlin runs an object's property initializers in declaration order, so this and
     * FIRMWARE_RUNNING must stay above DEFINITION. If they were moved below it, DEFINITION's
     * builder chain would read them before they are set. The value is tagged on the resource
     * itself as DISCOVERY_IN_CLASS and reused as the IN_CLASS entry of nearly every blade metric.
     * Three metrics do not use it as IN_CLASS: the computed SLOT_SIZE, which has no IN_CLASS
     * entry, and the three firmware properties, which use FIRMWARE_RUNNING.
     */
    private val DISCOVERY_CLASS = CiscoUcsConstants.IN_CLASSES.BLADE_DISCOVERY.toString()
    /**
     * This class name is used twice in each firmware property's metadata, once as IN_CLASS and
     * once as PATH. The three firmware properties are told apart only by their DEPLOYMENT_TYPE and
     * TYPE_FILTER pair: boot-loader with blade-bios, system with board-controller, and system with
     * blade-controller. The board controller and CIMC entries share "system", so TYPE_FILTER is
     * the only entry separating them. A new firmware property needs its own pair, or it would
     * match one of these.
     */
    private val FIRMWARE_RUNNING = CiscoUcsConstants.IN_CLASSES.FIRMWARE_RUNNING.toString()

    /**
     * The chain adds groups in a fixed order. First come the common key, general and name/label
     * metrics. Then come the hardware metrics in category "Blade", with memory in mebibytes and
     * speed in megahertz. Three of these set PATH (numOfCpus, numOfCores, numOfCoresEnabled)
     * because their source field differs from the metric id. SLOT_SIZE is flagged COMPUTED_METRIC
     * "true". Next come string properties, mostly with RAW_STRING_VALUE. The exception is uuid,
     * which is the external identifier and uses ESXI_UUID_SWITCHEROO instead. Firmware versions
     * follow, then memory usage, powered-on state and every common event. mfgTime uses the
     * built-in DETAILS category rather than a custom one.
     */
    override val DEFINITION: ResourceDefinition = ResourceDefinition(RESOURCE_TYPES.BLADE.toString(), "Blade")
            .withMetadata(RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(), DISCOVERY_CLASS)
            .withMetricDefinitions(CommonDefinitions.keyMetrics())
            .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
            .withMetricDefinitions(CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS))
            .withMetricDefinitions(
                    MetricDefinition("adminState", "Admin State").asString().asProperty().withUnits(ExUnoUnit.UNITLESS).withCustomCategory("Blade")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Admin State"),
                    MetricDefinition(METRIC_TYPES.AVAILABLE_MEMORY.toString(), "Effective Memory").asInteger().withUnits(ExUnoUnit.MEBIBYTES).withCustomCategory("Blade")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Effective Memory"),
                    MetricDefinition("memorySpeed", "Memory Speed").asInteger().withUnits(ExUnoUnit.MEGAHERTZ).withCustomCategory("Blade")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Memory Speed"),
                    MetricDefinition("cpus", "CPUs").asInteger().withUnits(ExUnoUnit.UNITLESS).withCustomCategory("Blade")
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                    METRIC_METADATA_KEYS.PATH.toString() to "numOfCpus"
                            ))
                            .withDescription("Number of CPUs."),
                    MetricDefinition("cores", "Cores").asInteger().withUnits(ExUnoUnit.CORES).withCustomCategory("Blade")
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                    METRIC_METADATA_KEYS.PATH.toString() to "numOfCores"
                            ))
                            .withDescription("Number of cores."),
                    MetricDefinition("enabled_cores", "Enabled Cores").asInteger().withUnits(ExUnoUnit.CORES).withCustomCategory("Blade")
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                    METRIC_METADATA_KEYS.PATH.toString() to "numOfCoresEnabled"
                            ))
                            .withDescription("Number of enabled cores."),
                    MetricDefinition(METRIC_TYPES.OPERABILITY.toString(), "Operability").asString().asProperty().withUnits(ExUnoUnit.UNITLESS).withCustomCategory("Blade")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Operability"),
                    MetricDefinition("operPower", "Operating Power State").asString().asProperty().withUnits(ExUnoUnit.UNITLESS).withCustomCategory("Blade")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Operating Power State"),
                    MetricDefinition("operState", "Operating State").asString().asProperty().withUnits(ExUnoUnit.UNITLESS).withCustomCategory("Blade")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Operating State"),
                    MetricDefinition(METRIC_TYPES.TOTAL_MEMORY.toString(), "Total Memory").asInteger().withUnits(ExUnoUnit.MEBIBYTES).withCustomCategory("Blade")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Total Memory"),
                    MetricDefinition(METRIC_TYPES.SLOT_SIZE.toString(), "Slot Size").asInteger().withUnits(ExUnoUnit.UNITLESS).withCustomCategory("Blade")
                            .withMetadata(METRIC_METADATA_KEYS.COMPUTED_METRIC.toString(), "true")
                            .withDescription("The number of slots this blade uses in a chassis.")
            ).withMetricDefinitions(
                    MetricDefinition("assignedToDn", "Service Profile").asProperty().asString().withDescription("Service Profile")
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                    METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                            )).withCustomCategory("Blade"),
                    MetricDefinition("uuid", "Blade UUID").asProperty().asString().withDescription("Blade UUID").withCustomCategory("General").asExternalIdentifier()
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                    METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.ESXI_UUID_SWITCHEROO.toString()
                            )),
                    MetricDefinition("mfgTime", "Manufacturing Date").asProperty().asString()
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                    METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                            )).withCategory(ExUnoCategory.DETAILS),
                    MetricDefinition("model", "PID").asProperty().asString()
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                    METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                            )).withCustomCategory("General"),
                    MetricDefinition("serial", "Serial").asProperty().asString()
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                    METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                            )).withCustomCategory("General"),
                    MetricDefinition("revision", "Revision").asProperty().asString()
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                    METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                            )).withCustomCategory("General"),
                    MetricDefinition(SCALED_MODE, "Scaled Mode").asProperty().asString()
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                    METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                            )).withCustomCategory("General")
            ).withMetricDefinitions(
                    MetricDefinition("biosFirmwareRunning", "BIOS Firmware Version").asProperty().asString()
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to FIRMWARE_RUNNING,
                                    METRIC_METADATA_KEYS.PATH.toString() to FIRMWARE_RUNNING,
                                    METRIC_METADATA_KEYS.DEPLOYMENT_TYPE.toString() to "boot-loader",
                                    METRIC_METADATA_KEYS.TYPE_FILTER.toString() to "blade-bios"
                            )).withDescription("BIOS Firmware Version").withCustomCategory("Firmware"),
                    MetricDefinition("boardControllerFirmwareRunning", "Board Controller Firmware Version").asProperty().asString()
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to FIRMWARE_RUNNING,
                                    METRIC_METADATA_KEYS.PATH.toString() to FIRMWARE_RUNNING,
                                    METRIC_METADATA_KEYS.DEPLOYMENT_TYPE.toString() to "system",
                                    METRIC_METADATA_KEYS.TYPE_FILTER.toString() to "board-controller"
                            )).withDescription("Board Controller Firmware Version").withCustomCategory("Firmware"),
                    MetricDefinition("cimcControllerFirmwareRunning", "CIMC Controller Firmware Version").asProperty().asString()
                            .withMetadata(mapOf(
                                    METRIC_METADATA_KEYS.IN_CLASS.toString() to FIRMWARE_RUNNING,
                                    METRIC_METADATA_KEYS.PATH.toString() to FIRMWARE_RUNNING,
                                    METRIC_METADATA_KEYS.DEPLOYMENT_TYPE.toString() to "system",
                                    METRIC_METADATA_KEYS.TYPE_FILTER.toString() to "blade-controller"
                            )).withDescription("CIMC Controller Firmware Version").withCustomCategory("Firmware")
            ).withMetricDefinitions(CommonDefinitions.MEMORY_USAGE, CommonDefinitions.POWERED_ON_METRIC)
            .withEventDefinitions(CommonDefinitions.ALL_EVENTS)
}
