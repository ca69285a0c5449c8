/*
 * Derives a powered-on metric from each resource's operability metric. The resource definitions
 * that declare a powered-on metric type are found once, when the object is first used. `add` then
 * goes through each of those definitions, takes its resources that carry an operability metric,
 * and attaches a derived On, Off or Unknown value to each one.
 */
package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_TYPES
import com.garterel.cisco.ucs.CiscoUcsDataCollector
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource

/**
 * Purpose: For all resource types in CiscoUCS that have "Operability" then the user should have "powerOn"
 */
object PoweredOnMetricHelper {

    private val OPERABILITY_METRIC_TYPE = METRIC_TYPES.OPERABILITY.toString()
    private val POWERED_ON_METRIC_TYPE = METRIC_TYPES.POWERED_ON.toString()

    private val POWERED_OFF_VALUES = listOf("Powered Off", "Power Off", "Inoperable", "Disabled")

    /**
     * Only definitions listing a powered-on metric type are kept, so a resource type with
     * operability but no such metric definition never gets one.
     */
    private val DEFINITIONS_WITH_POWERED_ON_METRIC =
            CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION.resourceDefinitions.filter { definition ->
                definition.metricDefinitions.any { metricDefinition ->
                    metricDefinition.type == POWERED_ON_METRIC_TYPE
                }
            }

    fun add(exUnoCollectionResult: ExUnoCollectionResult) {
        DEFINITIONS_WITH_POWERED_ON_METRIC.forEach { resourceDefinition ->
            val resourcesToProcess = exUnoCollectionResult.getResourcesWithMetricType(resourceDefinition.type, OPERABILITY_METRIC_TYPE)
            resourcesToProcess.forEach { resource ->
                val operabilityValue = resource.getMetricStringValue(OPERABILITY_METRIC_TYPE)
                // Matching is exact and case-sensitive, so "operable" yields "Unknown", as does a
                // null string value.
                val poweredOn = when {
                    operabilityValue == "Operable" -> "On"
                    POWERED_OFF_VALUES.contains(operabilityValue) -> "Off"
                    else -> "Unknown"
                }

                (resource as ExUnoResource).addMetric(resourceDefinition.toMetric(POWERED_ON_METRIC_TYPE, poweredOn))
            }
        }
    }
}
