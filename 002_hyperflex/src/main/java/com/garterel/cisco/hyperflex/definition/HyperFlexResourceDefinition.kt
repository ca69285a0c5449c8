/*
 * Describes one kind of HyperFlex resource and builds HyperFlexResource objects from collected
 * metrics. The init block registers every property, metric, optional, capacity and aggregate
 * definition with the base ResourceDefinition, then sets its collection condition and metadata.
 * Each toResource overload lets the base class build the resource, then wraps it with the string
 * value of one identifying metric; the vararg overloads only convert to a list and delegate.
 */
package com.garterel.cisco.hyperflex.definition

import com.garterel.cisco.hyperflex.CiscoHyperFlexConstants.ID_TYPE
import com.garterel.cisco.hyperflex.definition.constructed.ConstructedMetricDefinition
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResourceEvent

open class HyperFlexResourceDefinition(type: String,
                                       typeLabel: String,
                                       val propertyDefinitions: Iterable<PropertyDefinition> = listOf(),
                                       val metricDefinitions: Iterable<MetricDefinition> = listOf(),
                                       val optionalMetricDefinitions: Iterable<ConstructedMetricDefinition> = listOf(),
                                       capacityDefinitions: Iterable<CapacityDefinition> = listOf(),
                                       aggregateMetricDefinitions: Iterable<AggregateMetricDefinition> = listOf(),
                                       val nameJsonPath: List<String> = listOf(),
                                       collectedWhen: String? = null,
                                       metadata: Map<String, String> = mapOf(),
                                       val apiPath: String)
    : ResourceDefinition(type, typeLabel) {

    /**
     * Metric definitions flattened out of each capacity definition, followed by the aggregate
     * definitions; two capacity definitions holding three metrics each plus one aggregate give
     * seven entries.
     */
    val aggregateMetricDefinitions: List<AggregateMetricDefinition>

    init {
        val defs : Iterable<ConstructedMetricDefinition> = propertyDefinitions + metricDefinitions + optionalMetricDefinitions
        // Registers everything in one call, in this order: properties, plain metrics, optional
        // metrics, capacity metrics, aggregates.
        withMetricDefinitions(defs + capacityDefinitions.flatMap { it.metricDefinitions } + aggregateMetricDefinitions)
        collectedWhen(collectedWhen)
        withMetadata(metadata)

        this.aggregateMetricDefinitions = capacityDefinitions.flatMap { it.metricDefinitions } + aggregateMetricDefinitions
    }

    override fun toResource(metrics: Collection<IMetric>): HyperFlexResource {
        // Picks the identifier by the isKey flag rather than by ID_TYPE; if no metric is flagged,
        // the !! throws NullPointerException after the base resource is built.
        return HyperFlexResource(super.toResource(metrics), metrics.find { it.isKey }!!.stringValue)
    }

    override fun toResource(vararg metrics: IMetric): HyperFlexResource  = toResource(metrics.toList())

    @Throws(KeyNotSpecifiedException::class)
    override fun toResource(metrics: Collection<IMetric>, events: Collection<IResourceEvent>): HyperFlexResource {
        // The base resource is built first, so its KeyNotSpecifiedException surfaces before this
        // lookup; first throws NoSuchElementException when no metric has type ID_TYPE.
        return HyperFlexResource(super.toResource(metrics, events), metrics.first { it.type == ID_TYPE }.stringValue)
    }

    @Throws(KeyNotSpecifiedException::class)
    override fun toResource(name: String, metrics: Collection<IMetric>): HyperFlexResource {
        return HyperFlexResource(super.toResource(name, metrics), metrics.first { it.type == ID_TYPE }.stringValue)
    }

    @Throws(KeyNotSpecifiedException::class)
    override fun toResource(name: String, vararg metrics: IMetric): HyperFlexResource  = toResource(name, metrics.toList())

    @Throws(KeyNotSpecifiedException::class)
    override fun toResource(name: String, metrics: Collection<IMetric>, events: Collection<IResourceEvent>): HyperFlexResource {
        return HyperFlexResource(super.toResource(name, metrics, events), metrics.first { it.type == ID_TYPE }.stringValue)
    }
}
