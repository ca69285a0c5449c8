// Stand-in for the platform SDK's metric definition: a builder whose definitions make typed metrics.
package com.garterel.exuno.definition

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ExUnoRelationshipReferenceType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.health.IHealthIndicator
import com.garterel.exuno.result.ExUnoMetric

/** A definition given no data type holds strings. */
open class MetricDefinition(private val key: String, private val displayName: String) : IMetricDefinition {
    private var metricClass = ExUnoMetricClass.METRIC
    private var valueType = ExUnoDataType.STRING
    private var unit: ExUnoUnit? = null
    private var category: String? = null
    private var description: String? = null
    private var tags: Set<String> = emptySet()
    private var collectedWhen: String? = null
    private var healthIndicator: IHealthIndicator? = null
    private var hidden = false
    private var referenceType = ExUnoRelationshipReferenceType.NONE
    private val metadata = linkedMapOf<String, String>()

    fun asInteger() = apply { valueType = ExUnoDataType.INTEGER }
    fun asFloat() = apply { valueType = ExUnoDataType.FLOAT }
    fun asString() = apply { valueType = ExUnoDataType.STRING }
    fun asCounter() = apply { valueType = ExUnoDataType.COUNTER }
    fun asBoolean() = apply { valueType = ExUnoDataType.BOOLEAN }
    fun asProperty() = apply { metricClass = ExUnoMetricClass.PROPERTY }
    fun asKey() = apply { metricClass = ExUnoMetricClass.KEY }
    fun asHidden() = apply { hidden = true }
    fun asExternalIdentifier() = apply { referenceType = ExUnoRelationshipReferenceType.IDENTIFIER }
    fun asExternalReferenceToParent() = apply { referenceType = ExUnoRelationshipReferenceType.REFERENCE_TO_PARENT }
    fun asExternalReferenceToChild() = apply { referenceType = ExUnoRelationshipReferenceType.REFERENCE_TO_CHILD }
    fun asExternalReferenceToCompanion() = apply { referenceType = ExUnoRelationshipReferenceType.REFERENCE_TO_COMPANION }
    fun withUnits(unit: ExUnoUnit) = apply { this.unit = unit }
    fun withMetadata(key: String, value: String) = apply { metadata[key] = value }
    fun withMetadata(metadata: Map<String, String>) = apply { this.metadata.putAll(metadata) }
    fun withCustomCategory(category: String) = apply { this.category = category }
    fun withCategory(category: ExUnoCategory) = apply { this.category = category.name }
    fun withDescription(description: String) = apply { this.description = description }
    fun withTags(tags: Set<String>) = apply { this.tags = tags }
    fun collectedWhen(condition: String) = apply { collectedWhen = condition }
    fun healthyWhen(indicator: IHealthIndicator) = apply { healthIndicator = indicator }

    override fun getType() = key
    override fun getLabel() = displayName
    override fun isKey() = metricClass == ExUnoMetricClass.KEY
    // A key is reported as a property too: it describes the resource rather than measuring it.
    override fun isProperty() = metricClass != ExUnoMetricClass.METRIC
    override fun getDataType(): ExUnoDataType? = valueType
    override fun getMetadata(key: String): String? = metadata[key]
    override fun getMetadataMap(): Map<String, String> = metadata.toMap()

    override fun toMetric(value: String) = ExUnoMetric(key, displayName, value, metricClass)
    override fun toMetric(value: Number) = ExUnoMetric(key, displayName, value, metricClass)
    override fun toMetric(value: Boolean) = ExUnoMetric(key, displayName, value, metricClass)

    override fun toString(spaces: Int): String = " ".repeat(spaces) + "$displayName ($key): " + listOfNotNull(
        metricClass.name.lowercase(), valueType.name.lowercase(), unit?.name, category?.let { "category $it" },
        referenceType.takeIf { it != ExUnoRelationshipReferenceType.NONE }?.name, "hidden".takeIf { hidden },
        tags.takeIf { it.isNotEmpty() }?.let { "tags $it" }, collectedWhen?.let { "collected when $it" },
        healthIndicator?.let { "health indicator" }
    ).joinToString(", ") + (description?.let { " - $it" } ?: "")

    override fun toString() = toString(0)
}
