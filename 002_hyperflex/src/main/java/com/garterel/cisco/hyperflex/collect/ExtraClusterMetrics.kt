/*
 * Fetches extra cluster metrics with one GET request and converts the JSON body into metrics
 * through every extra-cluster definition, all scoped to the cluster. If the request or the
 * conversion fails, each definition records a could-not-grab error against the cluster, and the
 * future then completes with null instead of failing.
 */
package com.garterel.cisco.hyperflex.collect

import com.garterel.cisco.hyperflex.AuthenticatedClient
import com.garterel.cisco.hyperflex.CiscoHyperFlexConstants.EXTRA_CLUSTER_METRICS_PATH
import com.garterel.cisco.hyperflex.RequestFuture
import com.garterel.cisco.hyperflex.definition.couldNotGrabMetricError
import com.garterel.cisco.hyperflex.definition.resources.clusterDefinition
import com.garterel.cisco.hyperflex.definition.resources.extraClusterMetricsDefinitions
import com.garterel.exuno.result.IMetric
import com.garterel.pendant.vertx.asDocumentRoot
import com.garterel.vertxuno.then
import io.vertx.core.Future

fun getExtraClusterMetrics(client: AuthenticatedClient): Future<RequestFuture> =
    client.get(EXTRA_CLUSTER_METRICS_PATH)
        .then { response ->
            val json = response.bodyAsJsonObject().asDocumentRoot()

            val clusterMetrics = mutableListOf<IMetric>()

            // Definitions whose conversion returns null are dropped by mapNotNull, so the list may
            // hold fewer metrics than there are definitions.
            clusterMetrics.addAll(extraClusterMetricsDefinitions.mapNotNull { metricDefinition ->
                metricDefinition.convertToMetric(json, clusterDefinition)
            })

            RequestFuture.ExtraClusterMetrics(clusterMetrics) as RequestFuture
        }
        .otherwise { throwable -> onExtraClusterMetricsError(throwable) }


private fun onExtraClusterMetricsError(throwable: Throwable): RequestFuture? {
    extraClusterMetricsDefinitions.forEach { metricDefinition ->
        couldNotGrabMetricError.record(
            metricDefinition,
            clusterDefinition,
            throwable
        )
    }

    // Returning null lets otherwise recover the future as a success, so callers must expect a null
    // RequestFuture after an error.
    return null
}
