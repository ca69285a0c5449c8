/*
 * Builds, once, the single ResourceDefinition for the vNIC resource type and exposes it as
 * DEFINITION. It follows the same chain as VhbaDefinition: discovery-class metadata, the shared
 * key, common and name/label metrics from CommonDefinitions, eight counters, eight properties,
 * then the events in CommonDefinitions.ALL_EVENTS. The counters match the vHBA ones except for
 * their category. The properties differ: an endpoint name, a MAC address used as external
 * identifier, and an integer MTU take the place of the vHBA world wide names and data field size.
 * IN_CLASS metadata on each local metric names the class it is read from.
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
 * Resource information for [CiscoUcsConstants.RESOURCE_TYPES.VNIC].
 */
object VnicDefinition : IResourceDefinitionHolder {

    /**
     * Discovery input class for vNICs. It fills the resource-level DISCOVERY_IN_CLASS metadata,
     * the argument to nameAndLabelMetrics, and the IN_CLASS entry of every property, including
     * endpoint_name. It is declared before DEFINITION because object properties are initialized in
     * declaration order, and the builder reads it during that initialization.
     */
    private val DISCOVERY_CLASS       = IN_CLASSES.VNIC_DISCOVERY.toString()
    /**
     * Shared with VhbaDefinition, so vNIC and vHBA counters come from one statistics class, and a
     * change to that constant affects both. Only the eight counters point IN_CLASS here. All
     * properties use DISCOVERY_CLASS instead.
     */
    private val STATS_CLASS            = IN_CLASSES.VHBA_AND_VNIC_STATS.toString()

    /**
     * Counters mirror the vHBA set: bitsRx and bitsTx map through PATH to bytesRx and bytesTx with
     * BYTES_TO_BITS, while drops, errors and packets carry only IN_CLASS. endpoint_name is the one
     * property with three metadata entries: PATH epDn, IN_CLASS, and RAW_STRING_VALUE, the option
     * it shares with equipmentDn. addr is the only metric in either file marked
     * asExternalIdentifier. mtu is an integer declared in BITS and read with BYTES_TO_BITS,
     * matching maxDataFieldSize on vHBA. operationalSpeed reads operSpeed. Counters sit in the
     * vNIC category and properties in General.
     */
    override val DEFINITION = ResourceDefinition(RESOURCE_TYPES.VNIC.toString(), "vNIC")
            .withMetadata(RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(), DISCOVERY_CLASS)
            .withMetricDefinitions(CommonDefinitions.keyMetrics())
            .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
            .withMetricDefinitions(CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS))
            // Statistics
            .withMetricDefinitions(
                    MetricDefinition("bitsRx",   "Bits Received")
                            .asCounter()
                            .withUnits(ExUnoUnit.BITS)
                            .withCustomCategory("vNIC")
                            .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to STATS_CLASS,
                                                METRIC_METADATA_KEYS.PATH.toString() to  "bytesRx",
												METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.BYTES_TO_BITS.toString()))
                            .withDescription("Bits Received"),
                    MetricDefinition("bitsTx",   "Bits Transmitted")
                            .asCounter()
                            .withUnits(ExUnoUnit.BITS)
                            .withCustomCategory("vNIC")
                            .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to STATS_CLASS,
                                                METRIC_METADATA_KEYS.PATH.toString() to  "bytesTx",
												METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.BYTES_TO_BITS.toString()))
                            .withDescription("Bits Transmitted"),
                    MetricDefinition("droppedRx", "Receiving Packets Dropped")
                            .asCounter()
                            .withUnits(ExUnoUnit.PACKETS)
                            .withCustomCategory("vNIC")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                            .withDescription("Receiving Packets Dropped"),
                    MetricDefinition("droppedTx", "Transmission Packets Dropped")
                            .asCounter()
                            .withUnits(ExUnoUnit.PACKETS)
                            .withCustomCategory("vNIC")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                            .withDescription("Transmission Packets Dropped"),
                    MetricDefinition("errorsRx",  "Receiving Errors")
                            .asCounter()
                            .withUnits(ExUnoUnit.ERRORS)
                            .withCustomCategory("vNIC")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                            .withDescription("Receiving Errors"),
                    MetricDefinition("errorsTx",  "Transmission Errors")
                            .asCounter()
                            .withUnits(ExUnoUnit.ERRORS)
                            .withCustomCategory("vNIC")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                            .withDescription("Transmission Errors"),
                    MetricDefinition("packetsRx", "Packets Received")
                            .asCounter()
                            .withUnits(ExUnoUnit.PACKETS)
                            .withCustomCategory("vNIC")
                            .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), STATS_CLASS)
                            .withDescription("Packets Received"),
                    MetricDefinition("packetsTx", "Packets Transmitted")
                            .asCounter()
                            .withUnits(ExUnoUnit.PACKETS)
                            .withCustomCategory("vNIC")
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
				MetricDefinition("endpoint_name", "Endpoint Name")
		                .asProperty()
                        .asString()
		                .withMetadata(mapOf(METRIC_METADATA_KEYS.PATH.toString() to   "epDn",
                                            METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                            METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()))
                        .withUnits(ExUnoUnit.UNITLESS)
		                .withCustomCategory("General")
		                .withDescription("Endpoint Name"),
                MetricDefinition("addr", "MAC Address")
                        .asProperty()
                        .asString()
                        .withMetadata(METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS)
                        .asExternalIdentifier()
                        .withDescription("MAC Address")
                        .withCustomCategory("General"),
                MetricDefinition("mtu", "MTU")
                        .asProperty()
                        .asInteger()
                        .withUnits(ExUnoUnit.BITS)
                        .withMetadata(mapOf(METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                                            METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to VALUE_PROCESSING_OPTIONS.BYTES_TO_BITS.toString()))
                        .withDescription("MTU")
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
