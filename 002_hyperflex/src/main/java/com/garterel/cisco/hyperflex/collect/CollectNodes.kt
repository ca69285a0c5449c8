package com.garterel.cisco.hyperflex.collect

import com.garterel.cisco.hyperflex.AuthenticatedClient
import com.garterel.cisco.hyperflex.CiscoHyperFlexConstants
import com.garterel.cisco.hyperflex.RequestFuture
import com.garterel.cisco.hyperflex.definition.HyperFlexResource
import com.garterel.cisco.hyperflex.definition.couldNotGetResource
import com.garterel.cisco.hyperflex.definition.resources.diskDefinition
import com.garterel.cisco.hyperflex.definition.resources.nestedNodeMetricDefinitions
import com.garterel.cisco.hyperflex.definition.resources.nodeDefinition
import com.garterel.pendant.JsonException
import com.garterel.pendant.vertx.asDocumentRoot
import com.garterel.vertxuno.measureTime
import com.garterel.vertxuno.then
import io.vertx.core.Future

/**
 * Where each appliance record holds the records of its node's disks.
 */
private val DISKS_PATH = listOf("disks")

/**
 * One read of the appliances gives the nodes and, nested in each, its disks (with their nested metrics), each disk
 * naming its node. A node whose disks cannot be read is kept and the failure recorded; a failed request is recorded
 * and yields null, as for the generic resources.
 */
fun getNodesAndDisks(client: AuthenticatedClient): Future<RequestFuture> =
    client.get(nodeDefinition.apiPath)
        .measureTime("Collecting ${nodeDefinition.type} resources")
        .then { response ->
            val resources = mutableListOf<HyperFlexResource>()
            response.bodyAsJsonArray().asDocumentRoot().forEach { applianceJson ->
                val node = convertToResource(nodeDefinition, applianceJson.asJsonObject())
                resources += node
                try {
                    applianceJson.asJsonObject().dig(DISKS_PATH).asJsonArray().forEach { diskJson ->
                        val disk = convertToResource(diskDefinition, diskJson.asJsonObject())
                        nestedNodeMetricDefinitions.mapNotNull { it.convertToMetric(diskJson.asJsonObject(), diskDefinition) }
                            .forEach { disk.addMetric(it) }
                        disk.addRelationship(CiscoHyperFlexConstants.NODE_TYPE, node.id)
                        resources += disk
                    }
                } catch (e: JsonException) {
                    couldNotGetResource.record(diskDefinition, e)
                }
            }
            RequestFuture.ResourceFuture(resources) as RequestFuture
        }.otherwise {
            couldNotGetResource.record(nodeDefinition, it)
            null
        }
