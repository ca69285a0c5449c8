/*
 * Declares the Processor Unit resource type in the same pattern as PowerSupplyDefinition. It sets
 * the discovery class as metadata, adds the shared CommonDefinitions metrics and events, and then
 * adds two processor metrics, each tagged with the class it is read from.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

object ProcessorUnitDefinition : IResourceDefinitionHolder {

    /**
     * Discovery class, used for the resource metadata, the name and label metrics and the model
     * property. It must stay above DEFINITION because object properties initialise in source
     * order.
     */
    private val DISCOVERY_CLASS =CiscoUcsConstants.IN_CLASSES.PROCESSOR_UNIT_DISCOVERY.toString()
    /**
     * Environment statistics class that only the temperature metric reads from.
     */
    private val PROCESSOR_ENV_STATS =CiscoUcsConstants.IN_CLASSES.PROCESSOR_UNIT_ENV_STATS.toString()

    /**
     * Unlike the power supply, this adds no POWERED_ON_METRIC. model carries a PATH equal to its
     * own id, while temperature is a float in Celsius with no description set.
     */
    override val DEFINITION = ResourceDefinition(CiscoUcsConstants.RESOURCE_TYPES.PROCESSOR_UNIT.toString(), "Processor Unit")
            .withMetadata(CiscoUcsConstants.RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(),DISCOVERY_CLASS)
            .withMetricDefinitions(CommonDefinitions.keyMetrics())
            .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
            .withMetricDefinitions(CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS))
            .withMetricDefinitions(
                    MetricDefinition("model", "Model").asProperty().asString().withMetadata(mapOf(
                            CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                            CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "model"))
                            .withCustomCategory("General")
                            .withDescription("Model"),
                    MetricDefinition("temperature", "Temperature").asFloat().withUnits(ExUnoUnit.CELSIUS)
                            .withMetadata(mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to PROCESSOR_ENV_STATS))
                            .withCustomCategory("General")
            ).withEventDefinitions(CommonDefinitions.ALL_EVENTS)
}
