// Stand-in for the platform SDK's resource definition: its metric and event definitions make typed metrics, events and keyed resources.
package com.garterel.exuno.definition

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoEvent
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResourceEvent

open class ResourceDefinition(private val type: String, private val name: String) : IResourceDefinition {
    private val metrics = linkedMapOf<String, IMetricDefinition>()
    private val events = linkedMapOf<String, IEventDefinition>()
    private val metadata = linkedMapOf<String, String>()
    private var condition: String? = null

    fun withMetadata(key: String, value: String) = apply { metadata[key] = value }
    fun withMetadata(metadata: Map<String, String>) = apply { this.metadata.putAll(metadata) }
    fun withMetricDefinition(definition: IMetricDefinition) = withMetricDefinitions(listOf(definition))
    fun withMetricDefinitions(vararg definitions: IMetricDefinition) = withMetricDefinitions(definitions.toList())

    /** A second definition of a metric type already defined here is left out, with a warning. */
    fun withMetricDefinitions(definitions: Iterable<IMetricDefinition>) = apply {
        definitions.forEach {
            if (metrics.putIfAbsent(it.type, it) != null) ExUnoLogger.warn("Metric type '${it.type}' is defined twice in resource type '$type'; the first is kept")
        }
    }

    fun withEventDefinitions(definitions: Collection<IEventDefinition>) = apply { definitions.forEach { events.putIfAbsent(it.type, it) } }
    fun collectedWhen(condition: String?) = apply { this.condition = condition }

    override fun getType() = type
    override fun getTypeLabel() = name
    override fun getLimitation() = condition?.let { "$name resources will only be collected when $it." } ?: "No Limitation"
    override fun hasLimitation() = condition != null

    override fun getMetricDefinitions(): List<IMetricDefinition> = metrics.values.toList()
    override fun getMetricDefinition(type: String): IMetricDefinition = metrics[type] ?: notFound("metric", type)
    override fun hasMetricDefinition(type: String) = type in metrics
    override fun getKeyDefinitions() = metrics.values.filter { it.isKey }
    override fun getNonKeyDefinitions() = metrics.values.filterNot { it.isKey }
    override fun getPropertyDefinitions() = metrics.values.filter { it.isProperty }
    override fun getNonPropertyDefinitions() = metrics.values.filterNot { it.isProperty }
    override fun getNonKeyPropertyDefinitions() = metrics.values.filter { it.isProperty && !it.isKey }
    override fun getEventDefinitions(): List<IEventDefinition> = events.values.toList()
    override fun getEventDefinition(type: String): IEventDefinition = events[type] ?: notFound("event", type)
    override fun hasEventDefinition(type: String) = type in events
    override fun getMetadata(key: String): String? = metadata[key]
    override fun getMetadataMap(): Map<String, String> = metadata.toMap()

    private fun notFound(kind: String, type: String): Nothing =
        throw DefinitionNotFoundException("No $kind definition of type '$type' in resource type '${this.type}'")

    override fun toMetric(metricType: String, value: String) = getMetricDefinition(metricType).toMetric(value)
    override fun toMetric(metricType: String, value: Number) = getMetricDefinition(metricType).toMetric(value)
    override fun toMetric(metricType: String, value: Boolean) = getMetricDefinition(metricType).toMetric(value)

    override fun toEvent(eventType: String, message: String): ExUnoEvent = getEventDefinition(eventType).toEvent(message)
    override fun toEvent(eventType: String, severity: IResourceEvent.Severity, message: String): ExUnoEvent =
        getEventDefinition(eventType).toEvent(severity, message)
    override fun toEvent(eventType: String, message: String, recommendation: String): ExUnoEvent =
        getEventDefinition(eventType).toEvent(message, recommendation)
    override fun toEvent(eventType: String, severity: IResourceEvent.Severity, message: String, recommendation: String): ExUnoEvent =
        getEventDefinition(eventType).toEvent(severity, message, recommendation)

    // Each overload makes the resource itself, so a subclass overriding some of them is not called back by the others.
    override fun toResource() = make(null, emptyList(), emptyList())
    override fun toResource(vararg metrics: IMetric) = make(null, metrics.toList(), emptyList())
    override fun toResource(metrics: Collection<IMetric>) = make(null, metrics, emptyList())
    override fun toResource(events: List<IResourceEvent>) = make(null, emptyList(), events)
    override fun toResource(metrics: Collection<IMetric>, events: Collection<IResourceEvent>) = make(null, metrics, events)
    override fun toResource(name: String) = make(name, emptyList(), emptyList())
    override fun toResource(name: String, vararg metrics: IMetric) = make(name, metrics.toList(), emptyList())
    override fun toResource(name: String, metrics: Collection<IMetric>) = make(name, metrics, emptyList())
    override fun toResource(name: String, events: List<IResourceEvent>) = make(name, emptyList(), events)
    override fun toResource(name: String, metrics: Collection<IMetric>, events: Collection<IResourceEvent>) = make(name, metrics, events)

    private fun make(resourceName: String?, metrics: Collection<IMetric>, events: Collection<IResourceEvent>): ExUnoResource {
        checkKeys(metrics)
        return ExUnoResource(type, name, resourceName, metrics, events)
    }

    /** Every key metric definition needs a key metric of its type: the keys make the resource's unique id. */
    private fun checkKeys(metrics: Collection<IMetric>) {
        val missing = getKeyDefinitions().map { it.type } - metrics.filter { it.isKey }.map { it.type }.toSet()
        if (missing.isNotEmpty()) throw KeyNotSpecifiedException("Resource type '$type' needs key metric(s): ${missing.joinToString()}")
    }

    override fun toString(spaces: Int): String {
        val indent = " ".repeat(spaces)
        return (listOf("$indent$name ($type)${condition?.let { " - ${getLimitation()}" } ?: ""}") +
            metadata.map { "$indent  metadata ${it.key} = ${it.value}" } +
            metrics.values.map { it.toString(spaces + 2) } +
            events.values.map { it.toString(spaces + 2) }).joinToString("\n")
    }

    override fun toString() = toString(0)
}
