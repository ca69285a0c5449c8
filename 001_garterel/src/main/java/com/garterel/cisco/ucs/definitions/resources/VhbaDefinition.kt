/*
 * Builds, once, the single ResourceDefinition for the vHBA resource type and exposes it as
 * DEFINITION under the IResourceDefinitionHolder contract. The builder chain first tags the
 * resource with its discovery class. It then adds the key, common and name/label metric sets from
 * CommonDefinitions. After those come eight counters tied to a statistics class and eight
 * properties (seven strings, one integer) tied to the discovery class, and finally the events in
 * CommonDefinitions.ALL_EVENTS. Every locally defined metric records its input class in IN_CLASS
 * metadata, so the two class names below route each metric to its data source.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.CiscoUcsConstants.IN_CLASSES
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_METADATA_KEYS
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_TYPES.CONFIG_STATE
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_METADATA_KEYS
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_TYPES
import com.garterel.cisco.ucs.CiscoUcsConstants.VALUE_PROCESSING_OPTIONS
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * Resource information for [CiscoUcsConstants.RESOURCE_TYPES.VHBA].
 */
object VhbaDefinition : IResourceDefinitionHolder {

    /**
     * Name of the discovery input class, used in three roles: the resource-level
     * DISCOVERY_IN_CLASS metadata, the argument to nameAndLabelMetrics, and the IN_CLASS metadata
     * of all eight properties. Changing it moves all three together, so a property that must come
     * from another class needs its own value instead. It is declared above DEFINITION because an
     * object's properties are initialized in declaration order, and DEFINITION reads it while
     * being built.
     */
    private val DISCOVERY_CLASS       = IN_CLASSES.VHBA_DISCOVERY.toString()
    /**
     * Statistics input class for the eight counters. VnicDefinition uses the same constant, so
     * vHBA and vNIC counters are read from one shared class, and editing that constant affects
     * both resource types. Only the IN_CLASS entry points a counter here. The PATH and
     * bytes-to-bits settings are chosen per metric below. Like DISCOVERY_CLASS, it must stay above
     * DEFINITION so it is set before the builder chain runs.
     */
    private val STATS_CLASS           = IN_CLASSES.VHBA_AND_VNIC_STATS.toString()

    /**
     * bitsRx and bitsTx are the only counters with a PATH entry, naming bytesRx and bytesTx as
     * source fields. They pair it with the BYTES_TO_BITS option while declaring BITS units. The
     * packet, drop and error counters carry only IN_CLASS. Among properties, maxDataFieldSize also
     * uses BYTES_TO_BITS with BITS units, operationalSpeed reads from operSpeed, and equipmentDn
     * alone requests RAW_STRING_VALUE with UNITLESS units. Counters sit in the vHBA category and
     * properties in General. Unlike addr in VnicDefinition, neither addr (port name) nor nodeAddr
     * (node name) is marked as an external identifier.
     */
    override val DEFINITION = ResourceDefinition(RESOURCE_TYPES.VHBA.toString(), "vHBA")
            .withMetadata(RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(), DISCOVERY_CLASS)
            .withMetricDefinitions(CommonDefinitions.keyMetrics())
            .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
            .withMetricDefinitions(CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS))
            // Statistics
            .withMetricDefinitions(
                    MetricDefinition("bitsRx",   "Bits Received")
                            .asCounter()
                            .withUnits(ExUnoUnit.BITS)
                            .withCustomCategory("vHBA")
                            .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to STATS_CLASS,
                                                METRIC_METADATA_KEYS.PATH.toString() to  "bytesRx",
                                                METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.BYTES_TO_BITS.toString()))
                            .withDescription("Bits Received"),
                    MetricDefinition("bitsTx",   "Bits Transmitted")
                            .asCounter()
                            .withUnits(ExUnoUnit.BITS)
                            .withCustomCategory("vHBA")
                            .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to STATS_CLASS,
                                                METRIC_METADATA_KEYS.PATH.toString() to  "bytesTx",
                                                METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.BYTES_TO_BITS.toString()))
                            .withDescription("Bits Transmitted"),
                    MetricDefinition("droppedRx", "Receiving Packets Dropped")
                            .asCounter()
                            .withUnits(ExUnoUnit.PACKETS)
                            .withCustomCategory("vHBA")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                            .withDescription("Receiving Packets Dropped"),
                    MetricDefinition("droppedTx", "Transmission Packets Dropped")
                            .asCounter()
                            .withUnits(ExUnoUnit.PACKETS)
                            .withCustomCategory("vHBA")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                            .withDescription("Transmission Packets Dropped"),
                    MetricDefinition("errorsRx",  "Receiving Errors")
                            .asCounter()
                            .withUnits(ExUnoUnit.ERRORS)
                            .withCustomCategory("vHBA")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                            .withDescription("Receiving Errors"),
                    MetricDefinition("errorsTx",  "Transmission Errors")
                            .asCounter()
                            .withUnits(ExUnoUnit.ERRORS)
                            .withCustomCategory("vHBA")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                            .withDescription("Transmission Errors"),
                    MetricDefinition("packetsRx", "Packets Received")
                            .asCounter()
                            .withUnits(ExUnoUnit.PACKETS)
                            .withCustomCategory("vHBA")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                            .withDescription("Packets Received"),
                    MetricDefinition("packetsTx", "Packets Transmitted")
                            .asCounter()
                            .withUnits(ExUnoUnit.PACKETS)
                            .withCustomCategory("vHBA")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                            .withDescription("Packets Transmitted")
            )
            // Properties
            .withMetricDefinitions(
                    MetricDefinition("equipmentDn", "Equipment Distinguished Name")
                            .asProperty()
                            .asString()
                            .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                          METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()))
                            .withUnits(ExUnoUnit.UNITLESS)
                            .withCustomCategory("General")
                            .withDescription("Equipment Distinguished Name"),
                    MetricDefinition("addr", "World Wide Port Name")
                            .asProperty()
                            .asString()
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("World Wide Port Name")
                            .withCustomCategory("General"),
                    MetricDefinition("nodeAddr", "World Wide Node Name")
                            .asProperty()
                            .asString()
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("World Wide Node Name")
                            .withCustomCategory("General"),
                    MetricDefinition("maxDataFieldSize", "Max Data Field Size")
                            .asProperty()
                            .asInteger()
                            .withUnits(ExUnoUnit.BITS)
                            .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                                  METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.BYTES_TO_BITS.toString()))
                            .withDescription("Max Data Field Size")
                            .withCustomCategory("General"),
                    MetricDefinition(CONFIG_STATE.toString(), "Configuration State")
                            .asProperty()
                            .asString()
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Configuration State")
                            .withCustomCategory("General"),
                    MetricDefinition("identPoolName", "Identity Pool Name")
                            .asProperty()
                            .asString()
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Identity Pool Name")
                            .withCustomCategory("General"),
                    MetricDefinition("operationalSpeed", "Operational Speed")
                            .asProperty()
                            .asString()
                            .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                                  METRIC_METADATA_KEYS.PATH.toString()  to  "operSpeed"))
                            .withDescription("Operational Speed")
                            .withCustomCategory("General"),
                    MetricDefinition("type", "Type")
                            .asProperty()
                            .asString()
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                            .withDescription("Type")
                            .withCustomCategory("General")
            )
            .withEventDefinitions(CommonDefinitions.ALL_EVENTS)
}
