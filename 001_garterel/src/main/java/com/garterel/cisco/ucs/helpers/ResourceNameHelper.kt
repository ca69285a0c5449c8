/*
 * Builds the name metric for a resource from its other metrics, following the object naming
 * convention stored in the connection info. getNameMetricForResource asks getTypeAndValue for a
 * value. That method picks an ordered list of metric types for the convention, then either joins
 * every present value or takes the first present one. The value has its stats suffixes stripped by
 * formatDistinguishedName and is then turned into a metric. A blank value yields no metric at all.
 */
package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConnectionInfo
import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_TYPES
import com.garterel.cisco.ucs.CiscoUcsConstants.OBJECT_NAMING_CONVENTION_OPTIONS
import com.garterel.cisco.ucs.CiscoUcsConstants.OBJECT_NAMING_CONVENTION_OPTIONS.*
import com.garterel.cisco.ucs.definitions.resources.UcsCentralResourceDefinition
import com.garterel.cisco.ucs.definitions.resources.UcsDomainResourceDefinition
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.result.ExUnoMetric

class ResourceNameHelper {

    private val DN_TYPE = METRIC_TYPES.DN.toString()
    private val NAME_TYPE = METRIC_TYPES.NAME.toString()
    private val USER_DEFINED_NAME_TYPE = METRIC_TYPES.USER_DEFINED_NAME.toString()
    private val USER_LABEL_TYPE = METRIC_TYPES.USER_LABEL.toString()

    private val FIRST_AVAILABLE_FOR_DN: List<String> = listOf(DN_TYPE)
    /**
     * List order is priority: under the first-available conventions the earliest type that has a
     * value wins, and DN is the last fallback.
     */
    private val FIRST_AVAILABLE_FOR_USER_LABEL_TO_NAME: List<String> = listOf(USER_LABEL_TYPE, USER_DEFINED_NAME_TYPE, DN_TYPE)
    private val FIRST_AVAILABLE_FOR_NAME_TO_USER_LABEL: List<String> = listOf(USER_DEFINED_NAME_TYPE, USER_LABEL_TYPE, DN_TYPE)
    /**
     * For DEFAULT every present value is joined in this order, e.g. user-defined name "web", no
     * user label and DN "sys/chassis-1" give "web - sys/chassis-1".
     */
    private val ALL_TYPES_FOR_DEFAULT: List<String> = listOf(USER_DEFINED_NAME_TYPE, USER_LABEL_TYPE, DN_TYPE)

    /**
     * Under DEFAULT, resources of these two types use name then DN instead of
     * ALL_TYPES_FOR_DEFAULT.
     */
    private val CENTRAL_OR_DOMAIN: List<String> = listOf(
            UcsCentralResourceDefinition.DEFINITION.type,
            UcsDomainResourceDefinition.DEFINITION.type
    )

    /**
     * Returns null when none of the chosen metrics has a value, since both an empty join and the
     * empty first-available fallback are blank.
     */
    @Throws(ExUnoException::class)
    fun getNameMetricForResource(resourceDefinition: ResourceDefinition, metrics: List<ExUnoMetric>): ExUnoMetric? {
        val (metricType, value) = getTypeAndValue(resourceDefinition, metrics)
        if (value.isBlank()) {
            return null
        }
        return resourceDefinition.toMetric(metricType, formatDistinguishedName(value))
    }

    private fun getTypeAndValue(resourceDefinition: ResourceDefinition, metrics: List<ExUnoMetric>): Pair<String, String> {

        val centralOrDomain = CENTRAL_OR_DOMAIN.contains(resourceDefinition.type)
        val defaultMetrics = if (centralOrDomain) listOf(NAME_TYPE, DN_TYPE) else ALL_TYPES_FOR_DEFAULT
        val nameValue = when (namingConvention()) {
            DEFAULT -> getValuesForAll(metrics, defaultMetrics)
            DN -> getFirstAvailableValue(metrics, FIRST_AVAILABLE_FOR_DN)
            NAME_TO_USER_LABEL -> getFirstAvailableValue(metrics, FIRST_AVAILABLE_FOR_NAME_TO_USER_LABEL)
            USER_LABEL_TO_NAME -> getFirstAvailableValue(metrics, FIRST_AVAILABLE_FOR_USER_LABEL_TO_NAME)
        }
        // The value is always reported under the name metric type, whichever metrics it was built from.
        return Pair(NAME_TYPE, nameValue)
    }

    private fun namingConvention(): OBJECT_NAMING_CONVENTION_OPTIONS {
        // The !! throws if the naming convention setting is absent, and any unrecognised value
        // falls back to DEFAULT.
        val value = CiscoUcsConnectionInfo.getValue(CiscoUcsConstants.OBJECT_NAMING_CONVENTION)!!
        return when (value) {
            DN.toString() -> DN
            USER_LABEL_TO_NAME.toString() -> USER_LABEL_TO_NAME
            NAME_TO_USER_LABEL.toString() -> NAME_TO_USER_LABEL
            else -> DEFAULT
        }
    }

    private fun getValuesForAll(metrics: List<ExUnoMetric>, metricTypes: List<String>): String {
        return getValues(metrics, metricTypes).joinToString(" - ")
    }

    private fun getFirstAvailableValue(metrics: List<ExUnoMetric>, metricTypes: List<String>): String {
        // Gives an empty string when none of the types is present, which getNameMetricForResource
        // turns into a null metric.
        return getValues(metrics, metricTypes).firstOrNull() ?: ""
    }

    private fun getValues(metrics: List<ExUnoMetric>, metricTypes: List<String>): List<String> {
        // A type whose metric is missing or has a null stringValue is dropped. Only the first
        // metric of each type counts, and the output keeps the order of metricTypes.
        return metricTypes.map { type -> metrics.firstOrNull { it.type == type }?.stringValue }.filterNotNull()
    }

    companion object {
        /**
         * Each suffix is removed wherever it occurs, not only at the end, and in the order listed.
         * For example, "sys/chassis-1/blade-2/board/temp-stats" becomes "sys/chassis-1/blade-2".
         * "/dimm-env-stats" must precede "/env-stats", or "/dimm" would be left behind.
         */
        fun formatDistinguishedName(resourceName: String): String {
            return resourceName.replace("/board", "")
                    .replace("/dimm-env-stats", "")
                    .replace("/env-stats", "")
                    .replace("/err-stats", "")
                    .replace("/input-stats", "")
                    .replace("/rackunit-power-stats", "")
                    .replace("/rx-stats", "")
                    .replace("/stats", "")
                    .replace("/sysstats", "")
                    .replace("/temp-stats", "")
                    .replace("/tx-stats", "")
                    .replace("/vnic-stats", "")
        }
    }
}
