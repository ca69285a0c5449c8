/*
 * Declares the Memory Unit resource type as one definition that joins the shared event and metric
 * sets with a float temperature reading in Celsius, tying the resource and that metric to the
 * memory-unit discovery class through metadata.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

object MemoryUnitDefinition : IResourceDefinitionHolder {
    /**
     * This must stay above DEFINITION because object properties initialize in the order they are
     * written, and DEFINITION reads this value in two places.
     */
    private val DISCOVERY_CLASS = CiscoUcsConstants.IN_CLASSES.MEMORY_UNIT_DISCOVERY.toString()

    override val DEFINITION = ResourceDefinition(CiscoUcsConstants.RESOURCE_TYPES.MEMORY_UNIT.toString(), "Memory Unit")
            .withEventDefinitions(CommonDefinitions.ALL_EVENTS)
            .withMetadata(CiscoUcsConstants.RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(), DISCOVERY_CLASS)
            .withMetricDefinitions(CommonDefinitions.keyMetrics())
            .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
            .withMetricDefinitions(CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS))
            .withMetricDefinitions(
                    MetricDefinition("temperature", "Temperature")
                            .asFloat()
                            .withUnits(ExUnoUnit.CELSIUS)
                            .withMetadata(mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS))
                            .withCustomCategory("General")
            )
}
