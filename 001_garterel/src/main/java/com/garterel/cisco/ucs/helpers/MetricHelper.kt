package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.definitions.toMetricFromAny
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoMetric
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigInteger

object MetricHelper {
    private val BYTES_TO_BITS = CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.BYTES_TO_BITS.toString()
    private val ESXI_UUID_SWITCHEROO = CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.ESXI_UUID_SWITCHEROO.toString()
    private val RAW_STRING_VALUE = CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
    private val MAX_SPEED = CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.MAX_SPEED.toString()
    private val MULTIPLY_BY_100 = CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.MULTIPLY_BY_100.toString()
    private val VALUE_PROCESSING_OPTION = CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString()

    private val VALUES_THAT_WE_KNOW_THROW_A_NUMBER_FORMAT_EXCEPTION = listOf("auto", "error", "indeterminate", "line-rate",
            "ok", "off", "on", "unknown", "not-applicable")
    private val VALUES_THAT_SHOULD_BE_COMPLETELY_UPPERCASED = listOf("ok","n/a","fru","bios","hw","sw")
    private val EIGHT: BigInteger = BigInteger.valueOf(8)

    /**
     * Gets a list of all the metrics for the given resource if they match the inClass
     * @param resourceDefinition - The [ResourceDefinition] that we want the metrics for
     * @param jsonResource - The json object from the api call
     * @param inClass - The filter for metrics
     * @return a list of [ExUnoMetric], empty if there are none.
     */
    fun getMetrics(resourceDefinition: ResourceDefinition, jsonResource: JsonObject, inClass: CiscoUcsConstants.IN_CLASSES): List<ExUnoMetric> {
        return resourceDefinition.metricDefinitions.filter {
            // Metrics with no IN_CLASS metadata are kept for every inClass; the match ignores
            // case.
            it.getMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString())?.equals(inClass.toString(), true) ?: true
        }.map {
            // A missing key gives a null element, so createMetric returns null and filterNotNull
            // drops the metric.
            val path = it.getMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString()) ?: it.type
            createMetric(
                    it,
                    jsonResource[path],
                    resourceDefinition
            )
        }.filterNotNull()

    }

    /**
     * Creates a metric from the given value, processed according to the metric's data type and value processing option.
     * @param metricDefinition - The [IMetricDefinition] of the metric to create
     * @param metricValue - The raw value of the metric
     * @param resourceDefinition - The [ResourceDefinition] the metric belongs to
     * @return the created [ExUnoMetric], or null if there is no value or it could not be converted to a number
     */
    fun createMetric(metricDefinition: IMetricDefinition, metricValue: JsonElement?, resourceDefinition: ResourceDefinition): ExUnoMetric? {
        if (metricValue == null) {
            return null
        }

        return try {
            val metricTypeName = metricDefinition.type
            // Only NumberFormatException is caught, so a definition with no dataType throws out of
            // this method.
            val value: Any = when (metricDefinition.dataType!!) {
                ExUnoDataType.STRING,
                ExUnoDataType.ENUM ->   stringValueProcessor(metricDefinition, metricValue)
                ExUnoDataType.COUNTER,
                ExUnoDataType.INTEGER -> intValueProcessor(metricDefinition, metricValue)
                ExUnoDataType.FLOAT ->   floatValueProcessor(metricDefinition, metricValue)
                ExUnoDataType.BOOLEAN -> metricValue.asBoolean
            }
            resourceDefinition.toMetricFromAny(metricTypeName, value)
        } catch (e: NumberFormatException) {
            // Known status words such as "ok" or "line-rate" are expected in numeric fields, so
            // they are dropped without a warning.
            if (metricValue.asString !in VALUES_THAT_WE_KNOW_THROW_A_NUMBER_FORMAT_EXCEPTION) {
                ExUnoLogger.warn("Encountered a NumberFormatException when attempting to convert metric of type: [${metricDefinition.type}] with value [$metricValue] to a number.", e)
            }
            null
        }
    }

    /**
     * Counts as a rollup only when all three rollup keys are present.
     */
    fun metricIsRollup(metricDefinition: IMetricDefinition): Boolean {
        return listOf(
                CiscoUcsConstants.METRIC_METADATA_KEYS.ROLLUP_CHILD_TYPE.toString(),
                CiscoUcsConstants.METRIC_METADATA_KEYS.ROLLUP_CHILD_METRIC.toString(),
                CiscoUcsConstants.METRIC_METADATA_KEYS.ROLLUP_OPERATION.toString()
        ).all { metricDefinition.metadataMap.containsKey(it) }
    }

    /**
     * Dashes become spaces and each word is capitalised, e.g. "power-on ok" becomes "Power On OK".
     * The uppercase list only matches lowercase words.
     */
    private fun cleanup(value: String): String {
        return value.split(" ", "-").map {
            if (it in VALUES_THAT_SHOULD_BE_COMPLETELY_UPPERCASED) {
                it.toUpperCase()
            }
            else {
                it.capitalize()
            }
        }.joinToString(" ")
    }

    private fun stringValueProcessor(metricDefinition: IMetricDefinition, metricValue: JsonElement): String {
        return when (metricDefinition.getMetadata(VALUE_PROCESSING_OPTION)) {
            // For example, "12345678-abcd-ef01-..." becomes "78563412-cdab-01ef-..."; later
            // sections are unchanged. Fewer than three sections throws an index error, which is
            // not caught.
            ESXI_UUID_SWITCHEROO -> {
                // Reverse the byte order of the first three sections of the uuid
                var uuidSections = metricValue.asString.split("-").toMutableList()
                uuidSections[0] = uuidSections[0].reversed().swapHexDigits()
                uuidSections[1] = uuidSections[1].reversed().swapHexDigits()
                uuidSections[2] = uuidSections[2].reversed().swapHexDigits()
                uuidSections.joinToString("-")
            }
            RAW_STRING_VALUE -> metricValue.asString
            else -> cleanup(metricValue.asString)
        }
    }

    // Swaps the two digits of every pair, e.g. abcdefgh becomes badcfehg
    private fun String.swapHexDigits(): String {
        var swappedDigits = ""
        // An odd-length input loses its last character, and an empty input gives "".
        for (i in 2..this.length step 2) {
            swappedDigits += this.substring(i - 2, i).reversed()
        }
        return swappedDigits
    }

    private fun intValueProcessor(metricDefinition: IMetricDefinition, metricValue: JsonElement): BigInteger {
        // A non-numeric string throws NumberFormatException here, and createMetric handles it.
        // With BYTES_TO_BITS, 125 becomes 1000.
        var value = metricValue.asBigInteger
        if (metricDefinition.getMetadata(VALUE_PROCESSING_OPTION) == BYTES_TO_BITS) {
            // Byte to bits is Bytes * 8
            value = value.multiply(EIGHT)
        }

        return value
    }

    private fun floatValueProcessor(metricDefinition: IMetricDefinition,  metricValue: JsonElement): Float {
        return when (metricDefinition.getMetadata(VALUE_PROCESSING_OPTION)) {
            // For example, 0.42 becomes 42.0.
            MULTIPLY_BY_100 -> metricValue.asFloat * 100
            // toString() gives JSON text, so the quotes must be stripped; "10gbps" becomes 10.0.
            // Only lowercase "gbps" is removed.
            MAX_SPEED -> metricValue.toString().replace("gbps", "").replace("\"", "").toFloat()
            else -> metricValue.asFloat
        }
    }
}
