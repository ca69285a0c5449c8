/*
 * Adds a memory-usage percentage metric to collected resources. On first use, the object picks the
 * resource definitions that declare all three of available, total and usage memory metrics. add
 * then visits each of those types and keeps the resources that have an available-memory metric and
 * a positive total. For each one it stores (total − available) / total × 100 as the usage metric.
 */
package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.CiscoUcsDataCollector
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource
import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext

/**
 * Calculates the used memory from the available and total memory and adds it as a percentage.
 * This class adds the described metric to every definition that has a total_memory, available_memory,
 * and a memory usage MetricDefinition.
 */
object UsageMetricHelper {
    private val AVAILABLE_MEMORY_METRIC_TYPE = CiscoUcsConstants.METRIC_TYPES.AVAILABLE_MEMORY.toString()
    private val MEMORY_USAGE_METRIC_TYPE = CiscoUcsConstants.METRIC_TYPES.MEMORY_USAGE.toString()
    private val TOTAL_MEMORY_METRIC_TYPE = CiscoUcsConstants.METRIC_TYPES.TOTAL_MEMORY.toString()

    /**
     * Computed once, so only definitions present in the collector's result definition at that
     * point are considered.
     */
    private val DEFINITIONS_WITH_MEMORY_USAGE_METRIC = CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION.resourceDefinitions.filter { resourceDefinition->
        listOf(AVAILABLE_MEMORY_METRIC_TYPE, MEMORY_USAGE_METRIC_TYPE, TOTAL_MEMORY_METRIC_TYPE).all { metricType ->
            resourceDefinition.metricDefinitions.any { it.type == metricType }
        }
    }

    private val ONE_HUNDRED = BigDecimal.valueOf(100)

    fun add(exUnoCollectionResult: ExUnoCollectionResult) {
        DEFINITIONS_WITH_MEMORY_USAGE_METRIC.forEach { resourceDefinition->
            val resourceType = resourceDefinition.type
            getApplicableResources(exUnoCollectionResult, resourceType).forEach { resource->
                resource.addMetric(
                    resourceDefinition.toMetric(MEMORY_USAGE_METRIC_TYPE, calculateUsage(resource))
                )
            }
        }
    }

    private fun calculateUsage(resource: ExUnoResource): BigDecimal {
        val availableMemory = resource.getMetricNumberValue(AVAILABLE_MEMORY_METRIC_TYPE) as BigInteger
        val totalMemory = resource.getMetricNumberValue(TOTAL_MEMORY_METRIC_TYPE) as BigInteger

        val rawUsage = totalMemory.subtract(availableMemory)
        // DECIMAL64 bounds the quotient to 16 digits so a non-terminating division such as 1/3
        // still returns. For example, total 200 and available 50 give 150/200 = 0.75, and 0.75 ×
        // 100 = 75.00.
        return rawUsage.toBigDecimal().divide(totalMemory.toBigDecimal(), MathContext.DECIMAL64).multiply(ONE_HUNDRED)
    }

    private fun getApplicableResources(exUnoCollectionResult: ExUnoCollectionResult, resourceType: String): List<ExUnoResource> {
        return exUnoCollectionResult.getResourcesOfType(resourceType).filter{
            // A missing or non-BigInteger total falls back to zero, which excludes the resource
            // and keeps calculateUsage from dividing by zero.
            it.hasMetric(AVAILABLE_MEMORY_METRIC_TYPE) && it.getMetricNumberValue(TOTAL_MEMORY_METRIC_TYPE) as? BigInteger ?: BigInteger.ZERO > BigInteger.ZERO
        }.map { it as ExUnoResource }
    }
}
