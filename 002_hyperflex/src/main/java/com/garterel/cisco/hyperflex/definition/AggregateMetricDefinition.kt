package com.garterel.cisco.hyperflex.definition

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResource
import com.garterel.reprlib.Repr
import java.time.Instant

/**
 * The value of an aggregate metric and the time it was computed for.
 */
class AggregateComputationResult(val value: Number, val timestamp: Instant)

/**
 * A metric computed by [formula] from the values, by type, of the [requiredMetrics] of the same resource.
 * [formulaDisplay] shows the formula in the definition's metadata.
 */
class AggregateMetricDefinition(
        type: String,
        displayLabel: String,
        metricClass: MetricClass = MetricClass.Metric,
        dataType: DataType,
        unit: ExUnoUnit = ExUnoUnit.UNITLESS,
        description: String? = null,
        val requiredMetrics: Set<IMetricDefinition>,
        category: ExUnoCategory,
        private val formula: (Map<String, Number>) -> AggregateComputationResult,
        formulaDisplay: String
) : MetricDefinition(type, displayLabel) {

    enum class MetricClass { Metric, Property }

    enum class DataType { Integer, Float }

    init {
        if (metricClass == MetricClass.Property) {
            asProperty()
        }
        when (dataType) {
            DataType.Integer -> asInteger()
            DataType.Float -> asFloat()
        }
        withUnits(unit)
        description?.let {
            withDescription(it)
        }
        withCategory(category)
        withMetadata("formula", formulaDisplay)
    }

    /**
     * The metric computed from [resource]'s metrics, or null when a required metric is missing (or not a number)
     * or the formula fails; either is recorded under [aggregateMetricComputation].
     */
    internal fun compute(resource: IResource): IMetric? {
        val values = requiredMetrics.associate { it.type to resource.getMetricNumberValue(it.type) }
        val missing = values.filterValues { it == null }.keys
        if (missing.isNotEmpty()) {
            aggregateMetricComputation.record(this, resource, "missing source metric(s) ${missing.joinToString { Repr.repr(it) }}")
            return null
        }
        return try {
            toMetric(formula(values.mapValues { it.value!! }).value)
        } catch (e: Exception) {
            aggregateMetricComputation.record(this, resource, e)
            null
        }
    }
}
