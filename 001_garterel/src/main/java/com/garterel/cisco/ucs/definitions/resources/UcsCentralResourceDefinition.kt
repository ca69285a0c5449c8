/*
 * Declares the UCS Central resource type with shared content only: key metrics, common metrics and
 * all events, and none of the type-specific metrics the rack unit adds.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants.IN_CLASSES
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_METADATA_KEYS
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_TYPES
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.definition.ResourceDefinition

/**
 * UCS Central Resource Definition
 */
object UcsCentralResourceDefinition : IResourceDefinitionHolder {
    /**
     * Stored as DISCOVERY_IN_CLASS; declared before DEFINITION, which reads it during
     * initialization.
     */
    private val IN_CLASS = IN_CLASSES.CENTRAL_DISCOVERY.toString()
    /**
     * Built once, on first access to the object, and shared afterward.
     */
    override val DEFINITION = ResourceDefinition(type = RESOURCE_TYPES.UCS_CENTRAL.toString(), name = "UCS Central")
            .withMetadata(RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(), IN_CLASS)
            .withMetricDefinitions(CommonDefinitions.keyMetrics())
            .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
            .withEventDefinitions(CommonDefinitions.ALL_EVENTS)
}
