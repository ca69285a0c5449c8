/*
 * Defines the Fibre Channel port resource type. It sets the type's discovery class, adds the
 * shared key, name, label and common metrics and events, and then adds port-specific traffic,
 * error and property metrics. Each port metric uses IN_CLASS metadata to name the class its value
 * is read from, and some also set a PATH and a VALUE_PROCESSING_OPTION. IResourceDefinitionHolder
 * reads this metadata. It takes the discovery class from the resource metadata and collects every
 * other class named by the metrics. Traffic counters come from the stats class, the CRC counter
 * comes from the error stats class, and the properties come from the discovery class.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**********************************************************************************
 /////////// Fiber Channel Port ///////////
 **********************************************************************************/
object FiberChannelPortDefinition : IResourceDefinitionHolder {

    /**
     * Used in three places: as the resource's DISCOVERY_IN_CLASS metadata, as the argument to
     * nameAndLabelMetrics, and as IN_CLASS of endpoint_name, wwn and maxSpeed.
     * getNonDiscoveryClasses drops IN_CLASS values equal to the discovery class string, so these
     * properties add no extra class to it.
     */
    private val DISCOVERY_CLASS = CiscoUcsConstants.IN_CLASSES.FIBER_CHANNEL_PORT_DISCOVERY.toString()
    /**
     * IN_CLASS for bitsRx, bitsTx, packetsRx and packetsTx. These four metrics share one class, so
     * the deduplicated set from getNonDiscoveryClasses lists this class only once.
     */
    private val FIBER_CHANNEL_STATS = CiscoUcsConstants.IN_CLASSES.FIBER_CHANNEL_PORT_STATS.toString()
    /**
     * Used only by crcRxErrors, which reads PATH crcRx. It is a different class from the traffic
     * stats, so it becomes its own entry in getNonDiscoveryClasses.
     */
    private val FIBER_CHANNEL_ERROR_STATS = CiscoUcsConstants.IN_CLASSES.FIBER_CHANNEL_PORT_ERROR_STATS.toString()

    /**
     * The definition is built by chaining withMetadata, withMetricDefinitions and
     * withEventDefinitions calls, with the shared common groups added before the port-specific
     * ones. bitsRx and bitsTx read the byte-named paths bytesRx and bytesTx, declare BITS units
     * and carry the BYTES_TO_BITS option. packetsRx, packetsTx and maxSpeed set no PATH. maxSpeed
     * relies on the MAX_SPEED option and declares GIGABITS_PER_SECOND units. endpoint_name reads
     * epDn, and wwn reads wwn. Both are string properties with RAW_STRING_VALUE, and only wwn sets
     * a category.
     */
    override val DEFINITION = ResourceDefinition(
            type = CiscoUcsConstants.RESOURCE_TYPES.FIBER_CHANNEL_PORT.toString(),
            name = "Fibre Channel Port"
    ).withMetadata(CiscoUcsConstants.RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(),
            DISCOVERY_CLASS
    ).withMetricDefinitions(
            CommonDefinitions.keyMetrics()
    ).withMetricDefinitions(
            CommonDefinitions.METRIC_DEFINITIONS
    ).withMetricDefinitions(
            CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS)
    ).withEventDefinitions(
            CommonDefinitions.ALL_EVENTS
    ).withMetricDefinitions(
            //Network Stats
            MetricDefinition(
                    key = "bitsRx",
                    displayName = "Bits Received"
            ).asCounter(
            ).withUnits(
                    ExUnoUnit.BITS
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to FIBER_CHANNEL_STATS,
                    CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "bytesRx",
                    CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.BYTES_TO_BITS.toString()
            )).withCategory(
                    ExUnoCategory.NETWORK
            ).withDescription(
                    "Bits Received"
            ),
            MetricDefinition(
                    key = "bitsTx",
                    displayName = "Bits Transmitted"
            ).asCounter(
            ).withUnits(
                    ExUnoUnit.BITS
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to FIBER_CHANNEL_STATS,
                    CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "bytesTx",
                    CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.BYTES_TO_BITS.toString()
            )).withCategory(
                    ExUnoCategory.NETWORK
            ).withDescription(
                    "Bits Transmitted"
            ),
            MetricDefinition(
                    key = "crcRxErrors",
                    displayName = "CRC Receive Errors"
            ).asCounter(
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to FIBER_CHANNEL_ERROR_STATS,
                    CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "crcRx"
            )).withCategory(
                    ExUnoCategory.NETWORK
            ).withDescription(
                    "Cyclic Redundancy Check Receive Errors"
            ),
            MetricDefinition(
                    key = "packetsRx",
                    displayName = "Packets Received"
            ).asCounter(
            ).withUnits(
                    ExUnoUnit.PACKETS
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to FIBER_CHANNEL_STATS
            )).withCategory(
                    ExUnoCategory.NETWORK
            ).withDescription(
                    "Packets Received"
            ),
            MetricDefinition(
                    key = "packetsTx",
                    displayName = "Packets Transmitted"
            ).asCounter(
            ).withUnits(
                    ExUnoUnit.PACKETS
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to FIBER_CHANNEL_STATS
            )).withCategory(
                    ExUnoCategory.NETWORK
            ).withDescription(
                    "Packets Transmitted"
            )
    ).withMetricDefinitions(
            MetricDefinition(
                    key = "endpoint_name",
                    displayName = "Endpoint Name"
            ).asProperty(
            ).asString(
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                    CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "epDn",
                    CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
            )).withDescription(
                    "Endpoint Name"
            ),
            MetricDefinition(
                    key = "wwn",
                    displayName = "World Wide Name"
            ).asProperty(
            ).asString(
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                    CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "wwn",
                    CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
            )).withCategory(
                    ExUnoCategory.DETAILS
            ).withDescription(
                    "World Wide Name"
            ),
            MetricDefinition(
                    key = "maxSpeed",
                    displayName = "Maximum Speed"
            ).asProperty(
            ).asFloat(
            ).withUnits(
                    ExUnoUnit.GIGABITS_PER_SECOND
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                    CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.MAX_SPEED.toString()
            )).withCategory(
                    ExUnoCategory.NETWORK
            ).withDescription(
                    "Maximum Speed"
            )
    )
}
