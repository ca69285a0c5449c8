/*
 * Builds the derived capacity metrics for one resource kind from a used and a total byte metric: a
 * free-bytes metric in every case, and a used-percentage metric unless it is turned off. Each
 * metric carries a formula that reads both source values from a map keyed by metric type and
 * stamps its result with the current time.
 */
package com.garterel.cisco.hyperflex.definition

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.numerouno.NumeroUno
import java.math.BigDecimal
import java.math.BigInteger
import java.time.Instant

/**
 * Looks the value up by the definition's type. Kotlin's getValue throws NoSuchElementException
 * when that key is absent, so a missing source metric makes the formula fail instead of yielding
 * null.
 */
private fun Map<String, Number>.safeGetInt(metricDefinition: IMetricDefinition): BigInteger =
    NumeroUno.toBigIntegerExact(getValue(metricDefinition.type))

private fun Map<String, Number>.safeGetReal(metricDefinition: IMetricDefinition): BigDecimal =
    NumeroUno.toBigDecimalExact(getValue(metricDefinition.type))

/**
 * Divides to 20 decimal places with half-even rounding before scaling, so 25 used of 200 total
 * gives 0.125 and then 12.5. A zero divisor throws ArithmeticException.
 */
private fun percentOf(dividend: BigDecimal, divisor: BigDecimal): BigDecimal = dividend.divide(divisor, 20, BigDecimal.ROUND_HALF_EVEN) * ONE_HUNDRED

private val ONE_HUNDRED = BigDecimal.valueOf(100)

/**
 * The capacity metrics of [type] computed from its used and total byte counts: the free bytes and, when
 * [generatePercentage] is set, the used percentage.
 */
class CapacityDefinition(
        type: String,
        usedMetricDefinition: IMetricDefinition,
        totalMetricDefinition: IMetricDefinition,
        generatePercentage: Boolean = true
) {
    // Turns the snake-case type into the display prefix, so "cluster_storage" becomes "Cluster
    // Storage".
    private val label = type.split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }

    // listOfNotNull drops the percentage entry when generatePercentage is false, leaving one
    // entry. Free is total minus used, so a total of 1000 with 400 used gives 600.
    val metricDefinitions: List<AggregateMetricDefinition> = listOfNotNull(
        AggregateMetricDefinition(
            type = "${type}_free",
            displayLabel = "$label Free",
            dataType = AggregateMetricDefinition.DataType.Integer,
            unit = ExUnoUnit.BYTES,
            requiredMetrics = setOf(usedMetricDefinition, totalMetricDefinition),
            category = ExUnoCategory.CAPACITY,
            formula = {
                AggregateComputationResult(it.safeGetInt(totalMetricDefinition) - it.safeGetInt(usedMetricDefinition), Instant.now())
            },
            formulaDisplay = "${totalMetricDefinition.type} - ${usedMetricDefinition.type}"
        ),
        if (!generatePercentage) null else AggregateMetricDefinition(
            type = "${type}_used_percentage",
            displayLabel = "$label Used Percentage",
            dataType = AggregateMetricDefinition.DataType.Float,
            unit = ExUnoUnit.PERCENT,
            requiredMetrics = setOf(usedMetricDefinition, totalMetricDefinition),
            category = ExUnoCategory.CAPACITY,
            formula = {
                AggregateComputationResult(percentOf(it.safeGetReal(usedMetricDefinition), it.safeGetReal(totalMetricDefinition)), Instant.now())
            },
            formulaDisplay = "100 * ${usedMetricDefinition.type} / ${totalMetricDefinition.type}"
        )
    )
}
