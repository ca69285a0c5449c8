/*
 * Adds rollup metrics to UCS domain and chassis resources by aggregating one metric over their
 * children of a chosen type. A rollup metric definition carries three metadata entries, for
 * operation, child metric and child type, and isRollupMetricDefinition checks that all three are
 * there. For every resource of the two types, matching children are gathered and their values
 * summed or averaged. Each resulting metric is added to the resource. The whole pass is timed
 * under one message.
 */
package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.definitions.resources.ChassisDefinition
import com.garterel.cisco.ucs.definitions.resources.UcsDomainResourceDefinition
import com.garterel.exuno.common.ExUnoTimer
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IResource

object RollupMetricHelper {

    private val OPERATION_KEY = CiscoUcsConstants.METRIC_METADATA_KEYS.ROLLUP_OPERATION.toString()
    private val CHILD_METRIC_KEY = CiscoUcsConstants.METRIC_METADATA_KEYS.ROLLUP_CHILD_METRIC.toString()
    private val CHILD_TYPE_KEY = CiscoUcsConstants.METRIC_METADATA_KEYS.ROLLUP_CHILD_TYPE.toString()

    private const val TIMER_MESSAGE = "Calculating rollup metrics"

    fun addRollupMetrics(exUnoCollectionResult: ExUnoCollectionResult) {
        ExUnoTimer.captureTime(TIMER_MESSAGE)

        // Domains are handled before chassis, so a domain rollup cannot read a chassis metric that
        // only the chassis pass adds.
        calculateForType(exUnoCollectionResult, UcsDomainResourceDefinition.DEFINITION)
        calculateForType(exUnoCollectionResult, ChassisDefinition.DEFINITION)

        ExUnoTimer.logSecondsSince(TIMER_MESSAGE)
    }

    private fun calculateForType(exUnoCollectionResult: ExUnoCollectionResult, resourceDefinition: ResourceDefinition) {
        // Filtered once per resource type and reused for every resource of that type.
        val definitions = resourceDefinition.metricDefinitions.filter { isRollupMetricDefinition(it) }
        exUnoCollectionResult.getResourcesOfType(resourceDefinition.type).forEach {
            (it as ExUnoResource).addMetrics(calculateMetricsForEachDefinition(definitions, exUnoCollectionResult, it))
        }
    }

    private fun calculateMetricsForEachDefinition(definitions: List<IMetricDefinition>, exUnoCollectionResult: ExUnoCollectionResult, resource: ExUnoResource): List<ExUnoMetric> {
        return definitions.mapNotNull {
            // The three metadata keys are present because definitions were filtered by
            // isRollupMetricDefinition.
            val childMetricType = it.metadataMap[CHILD_METRIC_KEY]!!
            // Only children of the configured type that actually carry the child metric count, so
            // an average divides by those alone. For example, children with values 10, 20 and one
            // lacking the metric average to 15.
            val children = exUnoCollectionResult.getChildrenOf(resource.uniqueId).filter { child -> child.type == it.metadataMap[CHILD_TYPE_KEY]!! && child.hasMetric(childMetricType) }
            val value = getValue(it.metadataMap[OPERATION_KEY]!!, children, childMetricType)
            // A null value, from having no matching children, makes mapNotNull skip this
            // definition, so no metric is added rather than a zero.
            value?.let { value -> it.toMetric(value) }
        }
    }

    private fun getValue(operation: String, children: List<IResource>, childMetricType: String): Double? {
        if (children.isEmpty()) {
            return null
        }
        var total = 0.0
        children.forEach { total += it.getMetricNumberValue(childMetricType).toDouble() }
        // Any operation other than AVERAGE yields the sum, e.g. values 2, 3 and 7 give 12 as a sum
        // or 4.0 as an average.
        return when (operation) {
            CiscoUcsConstants.ROLLUP_OPERATION_TYPES.AVERAGE.toString() -> total / children.size
            else -> total
        }
    }

    /**
     * True only when all three metadata keys are present, which keeps the !! reads in
     * calculateMetricsForEachDefinition from failing.
     */
    fun isRollupMetricDefinition(metricDefinition: IMetricDefinition) =
            metricDefinition.metadataMap.containsKey(CHILD_TYPE_KEY)
                    && metricDefinition.metadataMap.containsKey(CHILD_METRIC_KEY)
                    && metricDefinition.metadataMap.containsKey(OPERATION_KEY)
}
