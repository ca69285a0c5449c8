/*
 * Builds one collection result from a central endpoint and the domains it reports. Domain
 * resources are read from the configured host, grouped by their address metric, and cut down to
 * one domain per address. That domain map then drives per-domain retrieval, events and computed
 * metrics. Every step changes the same ExUnoCollectionResult, so each step sees only what earlier
 * steps added, and removed resources are filtered out last. Settings come from
 * CiscoUcsConnectionInfo, which must be set on the calling thread first.
 */
package com.garterel.cisco.ucs

import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_TYPES.ADDRESS
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_TYPES.HOST
import com.garterel.cisco.ucs.client.IClient
import com.garterel.cisco.ucs.definitions.resources.UcsDomainResourceDefinition
import com.garterel.cisco.ucs.helpers.BladeModelHelper
import com.garterel.cisco.ucs.helpers.CollectionHelper
import com.garterel.cisco.ucs.helpers.EventHelper
import com.garterel.cisco.ucs.helpers.FanSpeedHelper
import com.garterel.cisco.ucs.helpers.FirmwareHelper
import com.garterel.cisco.ucs.helpers.PortChannelHelper
import com.garterel.cisco.ucs.helpers.PoweredOnMetricHelper
import com.garterel.cisco.ucs.helpers.RelationshipHelper
import com.garterel.cisco.ucs.helpers.RemovedResourceFilterHelper
import com.garterel.cisco.ucs.helpers.ResourceHelper
import com.garterel.cisco.ucs.helpers.RollupMetricHelper
import com.garterel.cisco.ucs.helpers.SlotsBeingUsedHelper
import com.garterel.cisco.ucs.helpers.UsageMetricHelper
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.ICollectionResult

object CiscoUcsCollector {

    @Throws(ExUnoException::class)
    fun collect(client: IClient): ICollectionResult {
        val results = ExUnoCollectionResult()

        results.addResources(ResourceHelper.getCentral(client))

        val domainsGroupedByAddress = getDomainResourcesByAddress(client)

        // Domains without an address end up under the null key; they are added as they are, with
        // nothing retrieved from them, and only when this flag is on.
        if(CiscoUcsConnectionInfo.getBoolean(CiscoUcsConstants.DISCOVER_UNREACHABLE_UCSM))
            results.addResources(domainsGroupedByAddress.getOrDefault(null, listOf()))

        val domainMap = getDomainMap(domainsGroupedByAddress)

        results.addResources(CollectionHelper.retrieveResourcesViaCoroutines(domainMap, client))

        RelationshipHelper.addRelationships(results)

        // The address keys are also the hosts that events and firmware metrics are fetched from.
        val domainIPs = domainMap.keys.toList()

        EventHelper.addEventsAndCountMetric(domainIPs, client, results)

        callComputedMetricHelpers(domainIPs, client, results)

        // Filtering runs after relationships, events and computed metrics have been built on the
        // full result.
        RemovedResourceFilterHelper.filterOutResources(results)

        return results
    }

    private fun getDomainResourcesByAddress(client: IClient) : Map<String?, List<ExUnoResource>> {
        val addressMetricType = ADDRESS.toString()
        val hostMetricType = HOST.toString()

        // The host setting must be present; if it is missing, the non-null assertion throws.
        val domainResources: List<ExUnoResource> = ResourceHelper.getResourcesForDefinition(CiscoUcsConnectionInfo.getValue("host")!!, client, UcsDomainResourceDefinition)
        addHostMetric(addressMetricType, hostMetricType, domainResources)

        // Resources with no address metric, or one with no string value, are grouped under the
        // null key.
        return domainResources.groupBy { it.getMetric(addressMetricType)?.stringValue }
    }

    /**
     * Keeps the first domain for each address and drops the null key; e.g. {null: [a], "x": [b,
     * c]} becomes {"x": b}, so c is never collected.
     */
    private fun getDomainMap(domainsGroupedByAddress: Map<String?, List<ExUnoResource>>): Map<String, ExUnoResource> {
        return domainsGroupedByAddress
                .mapValues { it.value.first() }
                .filterKeys { it != null }
                .mapKeys { it.key as String }
    }

    // Copies the address metric into a host metric on every resource that is not a domain
    private fun addHostMetric(addressMetricType: String, hostMetricType: String, resources: List<ExUnoResource>) {
        resources.filterNot { it.type.toString() == UcsDomainResourceDefinition.DEFINITION.type.toString() }
                .forEach {
            val definition = UcsDomainResourceDefinition.DEFINITION
            // Resources with no address string get no host metric; the metric is built through the
            // domain definition.
            it.getMetric(addressMetricType)?.stringValue?.let { address -> it.addMetric(definition.toMetric(hostMetricType, address)) }
        }
    }

    @Throws(InvalidValueException::class)
    private fun callComputedMetricHelpers(hosts: List<String>, client: IClient, collectionResult: ExUnoCollectionResult) {
        // The helpers run in this order on the shared result, so each one sees the metrics added
        // or removed by the ones before it.
        PortChannelHelper.consolidate(collectionResult)
        FirmwareHelper.addFirmwareMetrics(hosts, client, collectionResult)
        PoweredOnMetricHelper.add(collectionResult)
        UsageMetricHelper.add(collectionResult)
        RollupMetricHelper.addRollupMetrics(collectionResult)
        FanSpeedHelper.removeExtraneousSpeedMetrics(collectionResult)
        BladeModelHelper.addSlotSizeMetrics(collectionResult)
        SlotsBeingUsedHelper.addSlotsBeingUsed(collectionResult)
    }
}
