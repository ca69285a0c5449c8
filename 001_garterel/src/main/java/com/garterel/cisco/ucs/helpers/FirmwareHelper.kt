/*
 * Pulls running-firmware records from every host through the client and adds a version metric to
 * matching resources already present in the collection result, for four resource kinds.
 * addFirmwareMetrics makes one call per host, digs out the record array, and hands the
 * host-to-records map to addMetricsToResources once per definition. That method keeps the
 * definition's firmware metric definitions, selects records by type and deployment, trims each
 * record's DN to its owning resource, and finds the resource by host and DN. A timer spans the
 * whole pass.
 */
package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.client.IClient
import com.garterel.cisco.ucs.definitions.resources.BladeDefinition
import com.garterel.cisco.ucs.definitions.resources.FabricInterconnectDefinition
import com.garterel.cisco.ucs.definitions.resources.IoModuleDefinition
import com.garterel.cisco.ucs.definitions.resources.RackUnitDefinition
import com.garterel.exuno.common.ExUnoTimer
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IResource
import com.garterel.jason.Jason
import com.google.gson.JsonObject

object FirmwareHelper {
    private val FIRMWARE_RUNNING = CiscoUcsConstants.IN_CLASSES.FIRMWARE_RUNNING
    private val HOST = CiscoUcsConstants.METRIC_TYPES.HOST.toString()
    private val DN = CiscoUcsConstants.METRIC_TYPES.DN.toString()

    @Throws(InvalidValueException::class)
    fun addFirmwareMetrics(hosts: List<String>, client: IClient, collectionResult: ExUnoCollectionResult) {
        // The same message string starts the timer here and ends it below, so both calls must use
        // this one value.
        val timerMessage = "Adding Firmware Metrics"
        ExUnoTimer.captureTime(timerMessage)

        // Each list entry triggers its own client call; a host listed twice is queried twice and
        // only the later result stays in the map.
        val hostResponses = hosts.associate {
            it to Jason.digForArray(
                client.call(
                    host = it,
                    inClass = FIRMWARE_RUNNING
                ),
                "configScope|outConfigs|" + FIRMWARE_RUNNING
            )
        }

        // All four definitions reuse the same responses map, so no further client calls are made
        // after the fetch above.
        addMetricsToResources(IoModuleDefinition.DEFINITION, collectionResult, hostResponses)
        addMetricsToResources(FabricInterconnectDefinition.DEFINITION, collectionResult, hostResponses)
        addMetricsToResources(BladeDefinition.DEFINITION, collectionResult, hostResponses)
        addMetricsToResources(RackUnitDefinition.DEFINITION, collectionResult, hostResponses)

        ExUnoTimer.logSecondsSince(timerMessage)
    }

    @Throws(InvalidValueException::class)
    private fun addMetricsToResources(resourceDefinition: ResourceDefinition, collectionResult: ExUnoCollectionResult, hostResponses: Map<String, List<JsonObject>>) {
        // Only resources already in the result can receive metrics; records with no matching
        // resource are dropped.
        val resources = collectionResult.getResourcesOfType(resourceDefinition.type)
        val firmwareMetrics = getFirmwareMetricsFromResourceDefinition(resourceDefinition)

        hostResponses.forEach { (host, responses) ->
            firmwareMetrics.forEach {
                // A record feeds a metric only when both its type and deployment equal that
                // metric's TYPE_FILTER and DEPLOYMENT_TYPE metadata.
                responses.filter { response ->
                    response.get("type").asString == it.getMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.TYPE_FILTER.toString()) &&
                            response.get("deployment").asString == it.getMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.DEPLOYMENT_TYPE.toString())
                }.forEach { response ->

                    // Strip the component suffix so the DN points at the owning resource
                    val responseDn = response.get("dn").asString
                        .split("/boardController").first()
                        .split("/mgmt").first()
                        .split("/bios").first()
                        .split("/adaptor").first()

                    // For example, a dn of sys/chassis-1/blade-2/bios/fw-boot-def becomes
                    // sys/chassis-1/blade-2; when no resource matches, the safe call skips the
                    // record.
                    getMatchingResource(host, resources, responseDn)?.addMetric(
                        it.toMetric(response.get("version").asString)
                    )
                }
            }
        }
    }

    private fun getFirmwareMetricsFromResourceDefinition(resourceDefinition: ResourceDefinition): List<IMetricDefinition> {
        // Firmware metrics are those whose PATH metadata names the running-firmware class; other
        // metric definitions are ignored.
        return resourceDefinition.metricDefinitions.filter {
            it.getMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString()) == FIRMWARE_RUNNING.toString()
        }
    }

    /**
     * A resource matches when its HOST and DN metric strings both equal the inputs; a missing
     * metric yields null and never matches, and the first match wins.
     */
    private fun getMatchingResource(host: String, resources: ArrayList<IResource>, responseDn: String): ExUnoResource? =
        resources.filter {
            it.getMetric(HOST)?.stringValue == host &&
                    it.getMetric(DN)?.stringValue == responseDn
        }.firstOrNull() as ExUnoResource?

}
