package com.garterel.cisco.ucs.definitions

import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.result.ExUnoMetric

/**
 * Returns null if the value is an empty string, else returns a metric of the appropriate value type
 */
fun ResourceDefinition.toMetricFromAny(name: String, value: Any): ExUnoMetric? {
    return when (value) {
        is Number -> this.toMetric(name, value)
        is Boolean -> this.toMetric(name, value)
        else -> {
            // Only Number, Boolean or String are accepted; any other type throws
            // ClassCastException here.
            val stringValue = value as String
            when (stringValue.isEmpty()) {
                // Only "" is dropped; whitespace still yields a metric.
                true -> null
                false -> this.toMetric(name, stringValue)
            }
        }
    }
}
