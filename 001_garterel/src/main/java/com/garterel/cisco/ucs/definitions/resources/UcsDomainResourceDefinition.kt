package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants.ENDPOINTS
import com.garterel.cisco.ucs.CiscoUcsConstants.IN_CLASSES
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_METADATA_KEYS
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_TYPES
import com.garterel.cisco.ucs.CiscoUcsConstants.RESOURCE_TYPES
import com.garterel.cisco.ucs.CiscoUcsConstants.ROLLUP_OPERATION_TYPES
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * UCS Domain Resource Definition
 */
object UcsDomainResourceDefinition : IResourceDefinitionHolder {
    /**
     * Chooses the domain's discovery in-class from the endpoint it is reached through. The
     * definition below carries no DISCOVERY_IN_CLASS of its own, so that class is resolved here at
     * run time.
     */
    fun getInClass(api: ENDPOINTS): IN_CLASSES {
        // This is a when-expression with no else branch, so it must cover every ENDPOINTS value.
        // Adding a new endpoint fails compilation until it is mapped here.
        return when(api) {
            ENDPOINTS.central -> IN_CLASSES.DOMAIN_CENTRAL_DISCOVERY
            ENDPOINTS.ucsm -> IN_CLASSES.DOMAIN_UCSM_DISCOVERY
        }
    }

    /** Metadata value marking computed metrics whose InClass is determined dynamically */
    val DYNAMIC_IN_CLASS_ORIGIN = "this_is_from_the_in_class_that_is_dynamically_determined"

    /**
     * Has no DISCOVERY_IN_CLASS metadata, unlike the rack unit and Central definitions, because
     * the in-class depends on the endpoint (see getInClass). ADDRESS and productFamily are tagged
     * COMPUTED_METRIC with DYNAMIC_IN_CLASS_ORIGIN rather than an IN_CLASS. ADDRESS is also the
     * external identifier. The two rollup metrics average a child metric over child resources:
     * Blade MEMORY_USAGE and FabricInterconnect LOAD, both in percent. Child types are read from
     * BladeDefinition.DEFINITION.type and FabricInterconnectDefinition.DEFINITION.type, so a
     * renamed type carries over. Reading them initializes those objects before this one finishes.
     */
    override val DEFINITION = ResourceDefinition(type = RESOURCE_TYPES.UCS_MANAGER.toString(), name = "UCS Domain")
            .withMetricDefinitions(CommonDefinitions.keyMetrics())
            .withMetricDefinitions(MetricDefinition(key = METRIC_TYPES.ADDRESS.toString(), displayName = "IP Address")
                        .asProperty()
                        .asString()
                        .asExternalIdentifier()
                        .withMetadata(METRIC_METADATA_KEYS.COMPUTED_METRIC.toString(), DYNAMIC_IN_CLASS_ORIGIN),
                    MetricDefinition(key = "productFamily", displayName = "Product Family")
                        .asProperty()
                        .asString()
                        .withMetadata(METRIC_METADATA_KEYS.COMPUTED_METRIC.toString(), DYNAMIC_IN_CLASS_ORIGIN)
                )
            .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
            .withMetricDefinitions(MetricDefinition(key = "averageBladeMemoryUsage", displayName = "Average Blade Memory Usage")
                        .asFloat()
                        .withUnits(ExUnoUnit.PERCENT)
                        .withMetadata(mapOf(
                                METRIC_METADATA_KEYS.ROLLUP_CHILD_TYPE.toString() to BladeDefinition.DEFINITION.type,
                                METRIC_METADATA_KEYS.ROLLUP_CHILD_METRIC.toString() to METRIC_TYPES.MEMORY_USAGE.toString(),
                                METRIC_METADATA_KEYS.ROLLUP_OPERATION.toString() to ROLLUP_OPERATION_TYPES.AVERAGE.toString()
                        )),
                    MetricDefinition(key = "averageLoad", displayName = "Average Load")
                        .asFloat()
                        .withUnits(ExUnoUnit.PERCENT)
                        .withMetadata(mapOf(
                                METRIC_METADATA_KEYS.ROLLUP_CHILD_TYPE.toString() to FabricInterconnectDefinition.DEFINITION.type,
                                METRIC_METADATA_KEYS.ROLLUP_CHILD_METRIC.toString() to METRIC_TYPES.LOAD.toString(),
                                METRIC_METADATA_KEYS.ROLLUP_OPERATION.toString() to ROLLUP_OPERATION_TYPES.AVERAGE.toString()
                        ))
                )
            .withEventDefinitions(CommonDefinitions.ALL_EVENTS)
}
