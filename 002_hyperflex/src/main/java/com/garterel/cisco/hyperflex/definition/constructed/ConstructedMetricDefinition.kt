/*
 * Builds a metric definition from constructor arguments by translating each one into the matching
 * builder call on the base class during initialization. It exposes dataType and jsonKeyPath as
 * properties; dataType also selects the base value type, while jsonKeyPath is stored but not read
 * here.
 */
package com.garterel.cisco.hyperflex.definition.constructed

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ExUnoRelationshipReferenceType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.health.IHealthIndicator

open class ConstructedMetricDefinition(
        type: String,
        typeLabel: String,
        metricClass: ExUnoMetricClass = ExUnoMetricClass.METRIC,
        val dataType: HyperFlexDataType = HyperFlexDataType.String,
        units: ExUnoUnit = ExUnoUnit.UNITLESS,
        tags: Set<String>? = null,
        description: String? = null,
        collectedWhen: String? = null,
        healthIndicator: IHealthIndicator? = null,
        hidden: Boolean = false,
        category: ExUnoCategory = ExUnoCategory.UNCATEGORIZED,
        externalRelationshipType: ExUnoRelationshipReferenceType = ExUnoRelationshipReferenceType.NONE,
        val jsonKeyPath: List<String>
) : MetricDefinition(type, typeLabel) {
    init {
        // METRIC makes no call, so only PROPERTY and KEY change the metric class.
        when (metricClass) {
            ExUnoMetricClass.METRIC -> {
                // Metric is the default
            }
            ExUnoMetricClass.PROPERTY -> {
                asProperty()
            }
            ExUnoMetricClass.KEY -> {
                asKey()
            }
        }

        // Several HyperFlex data types collapse onto one base type: StringToBoolean registers as
        // boolean, StringToInt as integer, and EntityRefObjectToCommaSeparatedString as string.
        // The stored dataType keeps the distinction the base type loses.
        when (dataType) {
            is HyperFlexDataType.String -> asString()
            is HyperFlexDataType.Integer -> asInteger()
            is HyperFlexDataType.Float -> asFloat()
            is HyperFlexDataType.Boolean -> asBoolean()
            is HyperFlexDataType.Counter -> asCounter()
            is HyperFlexDataType.StringToBoolean -> asBoolean()
            is HyperFlexDataType.StringToInt -> asInteger()
            is HyperFlexDataType.EntityRefObjectToCommaSeparatedString -> asString()
        }


        // Units and category are always applied, even at their defaults, while the nullable
        // options that follow are set only when non-null.
        withUnits(units)

        tags?.let {
            withTags(it)
        }

        description?.let {
            withDescription(it)
        }

        collectedWhen?.let {
            collectedWhen(it)
        }

        healthIndicator?.let {
            healthyWhen(it)
        }

        if (hidden) {
            asHidden()
        }

        withCategory(category)

        // NONE makes no call; each other reference type maps to its own external-relationship
        // setter.
        when (externalRelationshipType) {
            ExUnoRelationshipReferenceType.NONE -> {
                // Default is NONE, do nothing
            }
            ExUnoRelationshipReferenceType.IDENTIFIER -> {
                asExternalIdentifier()
            }
            ExUnoRelationshipReferenceType.REFERENCE_TO_PARENT -> {
                asExternalReferenceToParent()
            }
            ExUnoRelationshipReferenceType.REFERENCE_TO_CHILD -> {
                asExternalReferenceToChild()
            }
            ExUnoRelationshipReferenceType.REFERENCE_TO_COMPANION -> {
                asExternalReferenceToCompanion()
            }
        }
    }
}
