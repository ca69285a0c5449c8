/*
 * Defines the IO module resource type. Besides the shared metrics, it adds POWERED_ON_METRIC,
 * which the Fibre Channel port definition does not add. Seven string status properties are read
 * from the discovery class. Two float temperature readings in Celsius come from the stats class. A
 * firmware version property comes from the firmware-running class. Common events are attached
 * after all metrics. Through IResourceDefinitionHolder, the discovery class becomes
 * getDiscoveryClass, and the stats and firmware classes become the entries this type's own metrics
 * add to getNonDiscoveryClasses.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**********************************************************************************
 /////////// IO Module ///////////
 **********************************************************************************/
object IoModuleDefinition : IResourceDefinitionHolder{
    /**
     * Serves as the resource's DISCOVERY_IN_CLASS metadata, as the nameAndLabelMetrics argument,
     * and as IN_CLASS for configState, operState, operability, peerCommStatus, powerState, thermal
     * and voltage. Because the status properties match the discovery class, getNonDiscoveryClasses
     * leaves them out.
     */
    private val DISCOVERY_CLASS = CiscoUcsConstants.IN_CLASSES.IO_MODULE_DISCOVERY.toString()
    /**
     * IN_CLASS for ambientTemp and temp. Neither sets a PATH or calls asProperty, unlike the
     * status fields, and both declare CELSIUS units.
     */
    private val STATS_CLASS = CiscoUcsConstants.IN_CLASSES.IO_MODULE_STATS.toString()
    /**
     * Used as both the IN_CLASS and the PATH of firmwareRunning. That metric is the only one in
     * this file with DEPLOYMENT_TYPE and TYPE_FILTER metadata, which are set to "system" and
     * "iocard".
     */
    private val FIRMWARE_RUNNING = CiscoUcsConstants.IN_CLASSES.FIRMWARE_RUNNING.toString()

    /**
     * withMetadata is called in two forms here: with a single key and value, and with a mapOf for
     * several entries. Every metric defined in this file sets IN_CLASS, so each one maps to either
     * the discovery class or a non-discovery class. powerState is the only status metric with a
     * PATH, "power", which differs from its key. The operability key comes from
     * METRIC_TYPES.OPERABILITY rather than a literal, so it follows whatever that constant holds.
     */
    override val DEFINITION = ResourceDefinition(
            type = CiscoUcsConstants.RESOURCE_TYPES.IO_MODULE.toString(),
            name = "IO Module"
    ).withMetadata(CiscoUcsConstants.RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(),
            DISCOVERY_CLASS
    ).withMetricDefinitions(
            CommonDefinitions.keyMetrics()
    ).withMetricDefinitions(
            CommonDefinitions.METRIC_DEFINITIONS
    ).withMetricDefinitions(
            CommonDefinitions.POWERED_ON_METRIC
    ).withMetricDefinitions(
            // Name and Label Metrics
            CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS)
    ).withMetricDefinitions(
            //IO Card Metrics
            // Statuses
            MetricDefinition(
                    key = "configState",
                    displayName = "Configuration State"

            ).asString(
            ).asProperty(
            ).withUnits(
                    ExUnoUnit.UNITLESS
            ).withMetadata(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS
            ).withDescription(
                    "Configuration State"
            ),
            MetricDefinition(
                    key = "operState",
                    displayName = "Operating State"

            ).asString(
            ).asProperty(
            ).withUnits(
                    ExUnoUnit.UNITLESS
            ).withMetadata(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS
            ).withDescription(
                    "Operating State"
            ),
            MetricDefinition(
                    key = CiscoUcsConstants.METRIC_TYPES.OPERABILITY.toString(),
                    displayName = "Operability"

            ).asString(
            ).asProperty(
            ).withUnits(
                    ExUnoUnit.UNITLESS
            ).withMetadata(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS
            ).withDescription(
                    "Operability"
            ),
            MetricDefinition(
                    key = "peerCommStatus",
                    displayName = "Peer Communication Status"

            ).asString(
            ).asProperty(
            ).withUnits(
                    ExUnoUnit.UNITLESS
            ).withMetadata(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS
            ).withDescription(
                    "Peer Communication Status"
            ),
            MetricDefinition(
                    key = "powerState",
                    displayName = "Power State"

            ).asString(
            ).asProperty(
            ).withUnits(
                    ExUnoUnit.UNITLESS
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                    CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "power"
            )).withDescription(
                    "Power State"
            ),
            MetricDefinition(
                    key = "thermal",
                    displayName = "Thermal State"

            ).asString(
            ).asProperty(
            ).withUnits(
                    ExUnoUnit.UNITLESS
            ).withMetadata(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS
            ).withDescription(
                    "Thermal State"
            ),
            MetricDefinition(
                    key = "voltage",
                    displayName = "Voltage State"

            ).asString(
            ).asProperty(
            ).withUnits(
                    ExUnoUnit.UNITLESS
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS
            )).withDescription(
                    "Voltage State"
            ),
            //Sensors
            MetricDefinition(
                    key = "ambientTemp",
                    displayName = "Ambient Temperature"
            ).asFloat(
            ).withUnits(
                    ExUnoUnit.CELSIUS
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to STATS_CLASS
            )).withDescription(
                    "Ambient Temperature"
            ),
            MetricDefinition(
                    key = "temp",
                    displayName = "ASIC Temperature"
            ).asFloat(
            ).withUnits(
                    ExUnoUnit.CELSIUS
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to STATS_CLASS
            )).withDescription(
                    "ASIC Temperature"
            ),
            //Firmware Version
            MetricDefinition(
                    key = "firmwareRunning",
                    displayName = "Firmware Version"
            ).asString(
            ).asProperty(
            ).withUnits(
                    ExUnoUnit.UNITLESS
            ).withDescription(
                    "Firmware Version"
            ).withMetadata(mapOf(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to FIRMWARE_RUNNING,
                    CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to FIRMWARE_RUNNING,
                    CiscoUcsConstants.METRIC_METADATA_KEYS.DEPLOYMENT_TYPE.toString() to "system",
                    CiscoUcsConstants.METRIC_METADATA_KEYS.TYPE_FILTER.toString() to "iocard"
            ))
    ).withEventDefinitions(
    //All Common Events
            CommonDefinitions.ALL_EVENTS
    )
}
