package com.garterel.cisco.hyperflex

import com.garterel.cisco.hyperflex.definition.HyperFlexResource
import com.garterel.exuno.result.IMetric

/**
 * Representation of the type of data yield from a response
 */
sealed class RequestFuture {
    class ResourceFuture(val resources: Collection<HyperFlexResource>): RequestFuture()
    class ExtraClusterMetrics(val metrics: Collection<IMetric>): RequestFuture()
    class SavingsMetrics(val clusterMetrics: Collection<IMetric>, val nodeMetricsById: Map<String, List<IMetric>>): RequestFuture()
}
