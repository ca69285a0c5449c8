package com.garterel.cisco.hyperflex.definition

import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.numerouno.NumeroUno
import java.math.BigDecimal
import java.math.BigInteger

/**
 * getValue throws NoSuchElementException when the metric's type key is absent.
 */
private fun Map<String, Number>.safeGetInt(metricDefinition: IMetricDefinition): BigInteger =
    NumeroUno.toBigIntegerExact(getValue(metricDefinition.type))

private fun Map<String, Number>.safeGetReal(metricDefinition: IMetricDefinition): BigDecimal =
    NumeroUno.toBigDecimalExact(getValue(metricDefinition.type))

/**
 * Divides to 20 decimal places with half-even rounding before scaling, e.g. 1/3 gives
 * 33.333...33300; a zero divisor throws ArithmeticException.
 */
private fun percentOf(dividend: BigDecimal, divisor: BigDecimal): BigDecimal = dividend.divide(divisor, 20, BigDecimal.ROUND_HALF_EVEN) * ONE_HUNDRED

private val ONE_HUNDRED = BigDecimal.valueOf(100)
