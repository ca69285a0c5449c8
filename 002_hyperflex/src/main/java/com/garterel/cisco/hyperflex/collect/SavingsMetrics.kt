/*
 * Fetches savings data with one GET request. The body is a JSON object whose keys name either the
 * cluster or a node. Each entry's value is run through every savings definition: cluster entries
 * go into one list, and node entries are stored by the id parsed from their key. Both results are
 * then wrapped together in SavingsMetrics. If anything fails, every savings definition records an
 * error against the cluster and the future completes with null.
 */
package com.garterel.cisco.hyperflex.collect

import com.garterel.cisco.hyperflex.AuthenticatedClient
import com.garterel.cisco.hyperflex.CiscoHyperFlexConstants.SAVING_METRICS_PATH
import com.garterel.cisco.hyperflex.RequestFuture
import com.garterel.cisco.hyperflex.definition.couldNotGrabMetricError
import com.garterel.cisco.hyperflex.definition.resources.clusterDefinition
import com.garterel.cisco.hyperflex.definition.resources.nodeDefinition
import com.garterel.cisco.hyperflex.definition.resources.savingsDefinitions
import com.garterel.exuno.result.IMetric
import com.garterel.pendant.vertx.asDocumentRoot
import com.garterel.vertxuno.then
import io.vertx.core.Future

fun getSavingMetrics(client: AuthenticatedClient): Future<RequestFuture> =
    client.get(SAVING_METRICS_PATH)
        .then { response ->
            val jsonFormattedResponse = response.bodyAsJsonObject().asDocumentRoot()

            val clusterMetrics = mutableListOf<IMetric>()
            val nodeMetricsById = mutableMapOf<String, List<IMetric>>()

            jsonFormattedResponse.forEach { (key, value) ->
                val savingDataJsonObj = value.asJsonObject()

                // "Key" response is formatted like this: "EntityRef(id:1, moType:CLUSTER),Common"
                // sometime will have only "EntityRef(id:1, moType:CLUSTER)" without the ",common"
                if (key.contains("CLUSTER")) {
                    // Using += means several keys containing CLUSTER add to the same list rather
                    // than replacing it.
                    clusterMetrics += savingsDefinitions.mapNotNull { metricDefinition ->
                        metricDefinition.convertToMetric(savingDataJsonObj, clusterDefinition)
                    }
                } else {
                    // For example, the key "EntityRef(id:7, moType:X),Common" splits on "," to
                    // give "EntityRef(id:7", and the last part after "EntityRef(id:" is "7". A key
                    // without that prefix keeps its whole first segment as the id.
                    val nodeId = key.split(",").first().split("EntityRef(id:").last()

                    val nodeMetrics =
                        savingsDefinitions.mapNotNull { metricDefinition ->
                            metricDefinition.convertToMetric(savingDataJsonObj, nodeDefinition)
                        }

                    // If two keys parse to the same node id, the later entry overwrites the
                    // earlier list.
                    nodeMetricsById[nodeId] = nodeMetrics
                }
            }

            RequestFuture.SavingsMetrics(clusterMetrics, nodeMetricsById) as RequestFuture
        }
        .otherwise { throwable -> onSavingMetricsError(throwable) }

/**
 * Errors are recorded against clusterDefinition only, even for definitions that would have
 * produced node metrics.
 */
private fun onSavingMetricsError(throwable: Throwable): RequestFuture? {
    savingsDefinitions.forEach { metricDefinition ->
        couldNotGrabMetricError.record(
            metricDefinition,
            clusterDefinition,
            throwable
        )
    }

    return null
}
