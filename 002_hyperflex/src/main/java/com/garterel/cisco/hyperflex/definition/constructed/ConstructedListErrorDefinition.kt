/*
 * Builds a list-message error definition from constructor arguments and offers overloads that turn
 * a failure context into one bulleted line. Initialization sets category, description, severity,
 * recommendation, intermittency and the prefix, postfix and newline delimiter that frame the
 * collected items. Each context-specific record overload formats a message and prefixes it with a
 * bullet. All but the reason overload pass it with any cause to the logging overload, which writes
 * the cause at debug level before recording the line.
 */
package com.garterel.cisco.hyperflex.definition.constructed

import com.garterel.cisco.hyperflex.definition.HyperFlexResourceDefinition
import com.garterel.exuno.common.ExUnoErrorCategory
import com.garterel.exuno.common.ExUnoErrorSeverity
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.IResourceDefinition
import com.garterel.exuno.definition.errors.ListMessageErrorDefinition
import com.garterel.exuno.result.IResource
import com.garterel.pendant.JsonException
import com.garterel.pendant.JsonObject
import com.garterel.kotluno.repr
import com.garterel.reprlib.Repr
import mu.KotlinLogging

class ConstructedListErrorDefinition(
        type: String,
        typeLabel: String,
        category: ExUnoErrorCategory = ExUnoErrorCategory.COLLECTION_ISSUES,
        description: String,
        recommendation: String? = null,
        prefix: String,
        postfix: String? = null,
        intermittent: Boolean = false,
        severity: ExUnoErrorSeverity = ExUnoErrorSeverity.STANDARD
) : ListMessageErrorDefinition(type, typeLabel) {

    private val logger = KotlinLogging.logger { }

    init {
        withCategory(category)
                .withDescription(description)

        // Only STANDARD and CRITICAL map to setter calls; any other severity makes construction
        // throw ExUnoException.
        when (severity) {
            ExUnoErrorSeverity.STANDARD -> asStandard()
            ExUnoErrorSeverity.CRITICAL -> asCritical()
            else -> throw ExUnoException("Other severities are not supported by ListMessageErrorDefinition.")
        }

        recommendation?.let {
            withRecommendation(it)
        }

        // The prefix gets a colon and a blank line, so prefix "Failed" is stored as "Failed:"
        // followed by two newlines before the first item.
        withPrefix("$prefix:\n\n")
        postfix?.let {
            withPostfix("\n\n$it")
        }
        // Items are joined one per line, so together with the bullet from listItem the output
        // renders as a bulleted list.
        withDelimiter("\n")

        if (intermittent) {
            asIntermittent()
        }
    }

    internal fun record(message: String, cause: Throwable?) {
        // Logs the cause message and stack at debug level; with a null cause the logged message is
        // null.
        logger.debug(cause?.message, cause)
        record(message)
    }

    internal fun record(metricDefinition: IMetricDefinition,
                        contextResource: IResource,
                        cause: Throwable) {
        record("Metric ${Repr.repr(metricDefinition.type)} on a resource of ${contextResource.type}: ${Repr.repr(contextResource.name)}".listItem(), cause)
    }

    internal fun record(metricDefinition: IMetricDefinition,
                       contextResourceDefinition: IResourceDefinition,
                       cause: Throwable? = null) {
        record("Metric ${Repr.repr(metricDefinition.type)} on collection of resources of ${contextResourceDefinition.repr()}".listItem(), cause)
    }

    internal fun record(metricDefinition: IMetricDefinition,
                       contextResourceDefinition: HyperFlexResourceDefinition,
                       payload: JsonObject,
                       cause: Throwable? = null) {

        // Tries to name the specific resource from the payload; if reading the name path throws
        // JsonException, the line names only the resource definition instead.
        try {
            val resourceName = payload.dig(contextResourceDefinition.nameJsonPath).asString()
            record("Metric ${Repr.repr(metricDefinition.type)} on collection of resource of ${Repr.repr(contextResourceDefinition.type)}: $resourceName".listItem(), cause)
        } catch (jsonEx: JsonException) {
            record("Metric ${Repr.repr(metricDefinition.type)} on collection of resources of ${contextResourceDefinition.repr()}".listItem(), cause)
        }
    }

    internal fun record(contextResourceDefinition: IResourceDefinition,
                        cause: Throwable?) {
        record("Resources of ${contextResourceDefinition.repr()} could not be collected".listItem(), cause)
    }

    internal fun record(metricDefinition: IMetricDefinition,
                        contextResource: IResource,
                        reason: String) {
        // Takes a textual reason instead of a Throwable, so nothing is logged and only the line is
        // recorded.
        record("Metric ${Repr.repr(metricDefinition.type)} on ${contextResource.repr()} due to $reason".listItem())
    }

    /**
     * Prepends a bullet character and a space to the item text.
     */
    private fun String.listItem(): String {
        return "\u2022 $this"
    }
}
