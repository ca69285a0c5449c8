package com.garterel.cisco.hyperflex

import com.garterel.cisco.hyperflex.CiscoHyperFlexConstants.CLUSTER_TYPE
import com.garterel.cisco.hyperflex.CiscoHyperFlexConstants.DATASTORE_NODE_ID_LIST_TYPE
import com.garterel.cisco.hyperflex.CiscoHyperFlexConstants.ID_TYPE
import com.garterel.cisco.hyperflex.CiscoHyperFlexConstants.MOID_TYPE
import com.garterel.cisco.hyperflex.CiscoHyperFlexConstants.NODE_TYPE
import com.garterel.cisco.hyperflex.CiscoHyperFlexConstants.RUNTIME_HOST
import com.garterel.cisco.hyperflex.CiscoHyperFlexConstants.VM_TYPE
import com.garterel.cisco.hyperflex.collect.collectGenericResources
import com.garterel.cisco.hyperflex.collect.getExtraClusterMetrics
import com.garterel.cisco.hyperflex.collect.getNodesAndDisks
import com.garterel.cisco.hyperflex.collect.getSavingMetrics
import com.garterel.cisco.hyperflex.definition.HyperFlexCollectionResultDefinition
import com.garterel.cisco.hyperflex.definition.HyperFlexResource
import com.garterel.cisco.hyperflex.definition.clusterNotDefined
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ICollectionResult
import com.garterel.vertxuno.Session
import io.vertx.core.CompositeFuture
import io.vertx.core.Future
import mu.KotlinLogging

private val logger = KotlinLogging.logger { }

/**
 * Collects everything in one logged-in session: the generic resources, the nodes with their disks, the savings and
 * the extra cluster metrics. These are then joined: the cluster metrics go to the cluster (which must exist), the
 * savings node metrics to the node with that id; each resource gets its aggregate and capacity metrics, and the
 * resources are related by the definition's relationships.
 */
fun TypedConnectionInfo.collect(): ICollectionResult {
    val connectionInfo = this
    val pieces: List<RequestFuture> = Session().use { session ->
        session.run { vertx ->
            withAuthenticatedClient(connectionInfo, vertx) { client ->
                val futures = collectGenericResources(client, connectionInfo) +
                        getNodesAndDisks(client) + getSavingMetrics(client) + getExtraClusterMetrics(client)
                // Each piece completes, with null where it could not be had (already recorded).
                CompositeFuture.all(futures).map { futures.mapNotNull { it.result() } }
            }
        }
    }

    val resources = pieces.filterIsInstance<RequestFuture.ResourceFuture>().flatMap { it.resources }
    val cluster = resources.firstOrNull { it.type == CLUSTER_TYPE }
            ?: clusterNotDefined.failExecution("No cluster resource was collected")
    val nodes = resources.filter { it.type == NODE_TYPE }
    pieces.forEach { piece ->
        when (piece) {
            is RequestFuture.ExtraClusterMetrics -> piece.metrics.forEach { cluster.addMetric(it) }
            is RequestFuture.SavingsMetrics -> {
                piece.clusterMetrics.forEach { cluster.addMetric(it) }
                piece.nodeMetricsById.forEach { (id, metrics) ->
                    nodes.filter { it.id == id }.forEach { node -> metrics.forEach { node.addMetric(it) } }
                }
            }
            is RequestFuture.ResourceFuture -> {}
        }
    }

    val definitions = HyperFlexCollectionResultDefinition.resourceDefinitions.associateBy { it.type }
    resources.forEach { resource ->
        definitions.getValue(resource.type).aggregateMetricDefinitions.forEach { definition ->
            definition.compute(resource)?.let { resource.addMetric(it) }
        }
    }

    // Each child names its parents by id: the cluster for all, a node for the datastores listing it and for the
    // virtual machines running on its appliance (disks were given their node when read).
    resources.forEach { resource ->
        if (resource !== cluster) resource.addRelationship(CLUSTER_TYPE, cluster.id)
        resource.getMetricStringValue(DATASTORE_NODE_ID_LIST_TYPE)?.split(",")?.forEach { resource.addRelationship(NODE_TYPE, it) }
        if (resource.type == VM_TYPE) {
            nodes.filter { it.getMetricStringValue(MOID_TYPE) == resource.getMetricStringValue(RUNTIME_HOST) }
                    .forEach { resource.addRelationship(NODE_TYPE, it.id) }
        }
    }

    return ExUnoCollectionResult().apply {
        resources.forEach { addResource(it) }
        HyperFlexCollectionResultDefinition.relationshipDefinitions.forEach { relationship ->
            val parents = resources.filter { it.type == relationship.parentType }
            resources.filter { it.type == relationship.childType }.forEach { child ->
                child.getRelationship(relationship.parentType)?.forEach { parentId ->
                    parents.filter { it.getMetricStringValue(ID_TYPE) == parentId }.forEach { parent ->
                        addRelationship(HyperFlexCollectionResultDefinition.definition.toRelationship(parent, child))
                    }
                }
            }
        }
        logger.debug { "Collected ${resources.size} resources and ${relationships.size} relationships" }
    }
}
