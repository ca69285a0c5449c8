/*
 * Describes the Ethernet port resource type as one ResourceDefinition exposed as DEFINITION,
 * assembled from CommonDefinitions blocks plus port-specific traffic, error, state and identity
 * metrics. Each port metric records in metadata which source class supplies it: discovery, receive
 * stats, transmit stats, a server-interface class, or the network error stats class referenced
 * inline. Some also record a PATH for the field and a VALUE_PROCESSING_OPTION for how the raw
 * value is treated. Traffic and error metrics are counters, while identity metrics are string or
 * float properties.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * This is a singleton object. Its private class names and DEFINITION are set once, in declaration
 * order, when the object is first accessed. The four class fields must therefore stay above
 * DEFINITION, or the metadata would be built before they are assigned.
 */
object EthernetPortDefinition : IResourceDefinitionHolder {
    /**
     * Discovery class, used by the resource's DISCOVERY_IN_CLASS metadata, the name and label
     * metrics, admin_state, operational_state, endpoint_name and peer_name. Those four port
     * metrics have snake_case ids but camelCase PATH values (adminState, operState, epDn, peerDn),
     * so the id and the field name in metadata differ.
     */
    private val DISCOVERY_CLASS         = CiscoUcsConstants.IN_CLASSES.ETHERNET_PORT_DISCOVERY.toString()
    /**
     * Receive stats class for receivedBits and receivedPackets. Both use paths that the transmit
     * side also uses (totalBytes, totalPackets), and only this class value tells them apart from
     * sentBits and sentPackets. Swapping RX_STATS and TX_STATS would swap the directions with no
     * other visible change.
     */
    private val RX_STATS                = CiscoUcsConstants.IN_CLASSES.ETHERNET_PORT_RX_STATS.toString()
    /**
     * Transmit stats class for sentBits and sentPackets. For sentBits the path is totalBytes while
     * the unit is BITS, with the BYTES_TO_BITS option attached. sentPackets has no processing
     * option and uses the PACKETS unit.
     */
    private val TX_STATS                = CiscoUcsConstants.IN_CLASSES.ETHERNET_PORT_TX_STATS.toString()
    /**
     * Used only for the rated speed. adminSpeed is a float property in GIGABITS_PER_SECOND whose
     * metadata adds the MAX_SPEED processing option and no PATH.
     */
    private val ETHER_SERVER_INT_FIO    = CiscoUcsConstants.IN_CLASSES.ETHERNET_PORT_ETHER_SERVER_INT_FIO.toString()

    /**
     * The definition is built in stages: type and display name, resource metadata, the three
     * CommonDefinitions blocks, eight port metrics, three identity properties, and then
     * ALL_EVENTS. The FCS and RCV error counters take their class from NETWORK_ERROR_STATS
     * directly rather than from a private field, and use the built-in NETWORK category with ERRORS
     * units. admin_state and operational_state make no asString, asProperty or units call, so they
     * keep MetricDefinition's defaults, and they are filed under STATUS. For example, receivedBits
     * has IN_CLASS=RX_STATS, PATH="totalBytes" and BYTES_TO_BITS, while receivedPackets has the
     * same class with PATH="totalPackets" and no option.
     */
    override val DEFINITION: ResourceDefinition =
        ResourceDefinition(
            CiscoUcsConstants.RESOURCE_TYPES.ETHERNET_PORT.toString(),
            "Ethernet Port"
        ).withMetadata(
            CiscoUcsConstants.RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(), DISCOVERY_CLASS
        ).withMetricDefinitions(CommonDefinitions.keyMetrics())
         .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
        .withMetricDefinitions(CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS))
         .withMetricDefinitions(
             MetricDefinition(
                 "receivedBits",
                 "Received Bits"
             ).asCounter()
                 .withUnits(ExUnoUnit.BITS)
                 .withMetadata(
                     mapOf(
                         CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to RX_STATS,
                         CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "totalBytes",
                         CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.BYTES_TO_BITS.toString()
                     )
                 ).withCustomCategory("Received Traffic")
                 .withDescription("Received Bits"),
             MetricDefinition(
                 "receivedPackets",
                 "Received Packets"
             ).asCounter()
                 .withUnits(ExUnoUnit.PACKETS)
                 .withMetadata(
                     mapOf(
                         CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to RX_STATS,
                         CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "totalPackets"
                     )
                 ).withCustomCategory("Received Traffic")
                 .withDescription("Received Packets"),
             MetricDefinition(
                 "sentBits",
                 "Sent Bits"
             ).asCounter()
                 .withUnits(ExUnoUnit.BITS)
                 .withMetadata(
                     mapOf(
                         CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to TX_STATS,
                         CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "totalBytes",
                         CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.BYTES_TO_BITS.toString()
                     )
                 ).withCustomCategory("Sent Traffic")
                 .withDescription("Sent Bits"),
             MetricDefinition(
                 "sentPackets",
                 "Sent Packets"
             ).asCounter()
                 .withUnits(ExUnoUnit.PACKETS)
                 .withMetadata(
                     mapOf(
                         CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to TX_STATS,
                         CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "totalPackets"
                     )
                 ).withCustomCategory("Sent Traffic")
                 .withDescription("Sent Packets"),
             MetricDefinition(
                 CiscoUcsConstants.METRIC_TYPES.FCS.toString(),
                 "Frame Check Sequence Errors"
             ).asCounter()
                 .withUnits(ExUnoUnit.ERRORS)
                 .withMetadata(
                     CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), CiscoUcsConstants.IN_CLASSES.NETWORK_ERROR_STATS.toString()
                 ).withCategory(ExUnoCategory.NETWORK),
             MetricDefinition(
                 CiscoUcsConstants.METRIC_TYPES.RCV.toString(),
                 "Receive Errors"
             ).asCounter()
                 .withUnits(ExUnoUnit.ERRORS)
                 .withMetadata(
                     CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), CiscoUcsConstants.IN_CLASSES.NETWORK_ERROR_STATS.toString()
                 ).withCategory(ExUnoCategory.NETWORK),
             MetricDefinition(
                 "admin_state",
                 "Admin State"
             ).withMetadata(
                 mapOf(
                     CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                     CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "adminState",
                     CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                 )
             ).withCategory(ExUnoCategory.STATUS),
             MetricDefinition(
                 "operational_state",
                 "Operational State"
             ).withMetadata(
                 mapOf(
                     CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                     CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "operState",
                     CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                 )
             ).withCategory(ExUnoCategory.STATUS)
         ).withMetricDefinitions(
             MetricDefinition(
                 "adminSpeed",
                 "Rated Port Speed"
             ).asProperty()
                 .asFloat()
                 .withMetadata(
                     mapOf(
                         CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to ETHER_SERVER_INT_FIO,
                         CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.MAX_SPEED.toString()
                     )
                 ).withUnits(ExUnoUnit.GIGABITS_PER_SECOND)
                 .withCustomCategory("General")
                 .withDescription("Rated Port Speed"),
             MetricDefinition(
                 "endpoint_name",
                 "Endpoint Name"
             ).asProperty()
                 .asString()
                 .withMetadata(
                     mapOf(
                         CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                         CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "epDn",
                         CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                     )
                 ).withCustomCategory("General")
                 .withDescription("Endpoint Name"),
             MetricDefinition(
                 "peer_name",
                 "Peer Name"
             ).asProperty()
                 .asString()
                 .withMetadata(
                     mapOf(
                         CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                         CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "peerDn",
                         CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                     )
                 ).withCustomCategory("General")
                 .withDescription("Peer Name")
         ).withEventDefinitions(
             CommonDefinitions.ALL_EVENTS
         )
}
