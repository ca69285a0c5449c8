package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_TYPES
import com.garterel.cisco.ucs.CiscoUcsDataCollector
import com.garterel.cisco.ucs.definitions.resources.FabricInterconnectDefinition
import com.garterel.cisco.ucs.definitions.resources.PortChannelDefinition
import com.garterel.exuno.common.ExUnoTimer
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource

/**
 * Purpose: Cisco UCS contains two types of Port Channels, [EthernetPortChannelDefinition] & [FCPortChannelDefinition].
 * These two resources are actually the same resource, but Cisco UCS does not model them as such. The two resources do
 * share two identical metrics, [METRIC_TYPES.PORT_ID] & [METRIC_TYPES.SWITCH_ID]. A duplicate is defined as a
 * Port Channel containing identical values for its Port ID & Switch ID metric.
 */
object PortChannelHelper {

    private const val TIMER_MESSAGE = "Joining duplicate Port Channel resources"

    /**
     * Merges Port Channels that share both a Port ID and a Switch ID into one resource, keeping
     * the one with the most metrics.
     */
    fun consolidate(collectionResult: ExUnoCollectionResult) {
        ExUnoTimer.captureTime(TIMER_MESSAGE)

        val portIdResourceMap = getPortChannelsPerMetricValue(collectionResult, METRIC_TYPES.PORT_ID.toString())
        val switchIdResourceMap = getPortChannelsPerMetricValue(collectionResult, METRIC_TYPES.SWITCH_ID.toString())

        // Order matters: relationships are copied by looking up the duplicate's parents and
        // children in the collection result, so duplicates are removed only after their attributes
        // have been copied.
        getDominantPortChannelToDuplicates(portIdResourceMap, switchIdResourceMap).forEach { dominantToDuplicates ->
            copyAttributesToDominantResource(collectionResult, dominantToDuplicates.key, dominantToDuplicates.value)
            addAlternateDnsToPortChannel(dominantToDuplicates.key, dominantToDuplicates.value)
            removeDuplicatesFromCollectionResult(collectionResult, dominantToDuplicates.value)
        }

        ExUnoTimer.logSecondsSince(TIMER_MESSAGE)
    }

    /**
     * Get a map relating Port Channel resources sharing the same metric value
     * @param collectionResult The collection result containing the resources being evaluated
     * @param metricType The metric to which the values are compared
     * @return A map containing matching metric values relating to a list of resources
     */
    private fun getPortChannelsPerMetricValue(collectionResult: ExUnoCollectionResult, metricType: String): Map<String, MutableList<ExUnoResource>> {
        val metricToResourceMap = mutableMapOf<String, MutableList<ExUnoResource>>()

        // A Port Channel without this metric, or whose string value is null, is left out of every
        // group and so is never treated as a duplicate.
        collectionResult.getResourcesOfType(PortChannelDefinition.DEFINITION.type).forEach { portChannel ->
            portChannel.getMetric(metricType)?.let metric@{ metric ->
                val metricValue = metric.stringValue ?: return@metric

                metricToResourceMap[metricValue]?.let { resourceList ->
                    resourceList.add(portChannel as ExUnoResource)
                } ?: metricToResourceMap.put(metricValue, mutableListOf(portChannel as ExUnoResource))
            }
        }

        return metricToResourceMap
    }

    /**
     * Create a map representing a dominant resource and its list of duplicates
     * @param portIdToResources A map relating port ID to a list of resources holding that port ID
     * @param switchIdToResources A map relating switch ID to a list of resources holding that switch ID
     * @return A map with a dominant resource (resource kept as the primary) relating to the list of duplicates of that resource
     */
    private fun getDominantPortChannelToDuplicates(portIdToResources: Map<String, List<ExUnoResource>>,
                                                   switchIdToResources: Map<String, List<ExUnoResource>>): Map<ExUnoResource, List<ExUnoResource>> {
        val dominantToDuplicateMap = mutableMapOf<ExUnoResource, List<ExUnoResource>>()

        // Intersecting every Port ID group with every Switch ID group yields the resources sharing
        // both values. A resource has one value per metric, so it lands in at most one
        // intersection and map keys never collide.
        portIdToResources.forEach { (_, portIdResources) ->
            switchIdToResources.forEach { (_, switchIdResources) ->
                portIdResources.intersect(switchIdResources)
                        .sortedBy { resource -> resource.metrics.size }
                        .let metrics@{ duplicates ->
                            if (duplicates.size < 2) return@metrics

                            dominantToDuplicateMap[duplicates.last()] = duplicates.subList(0, duplicates.size - 1)
                        }
            }
        }

        return dominantToDuplicateMap
    }

    /**
     * Copies metrics, events, and relationships to the dominant resource
     * @param collectionResult The collection result containing resources/metrics/events/relationships
     * @param dominantResource The resource we add copied properties to
     * @param duplicates The duplicate resources being copied from
     */
    private fun copyAttributesToDominantResource(collectionResult: ExUnoCollectionResult, dominantResource: ExUnoResource, duplicates: List<ExUnoResource>) {
        duplicates.forEach { duplicate ->
            ExUnoLogger.debug("Copying metrics, events, and relationships from Port Channel [${duplicate.name}] to Port Channel [${dominantResource.name}]")

            copyMetrics(duplicate, dominantResource)
            dominantResource.addEvents(duplicate.events)
            copyRelationships(collectionResult, duplicate, dominantResource)
        }
    }

    private fun copyMetrics(from: ExUnoResource, to: ExUnoResource) {
        // Metrics already on the target are kept; among duplicates, the first to supply a type
        // wins.
        from.metrics
                .filterNot { to.hasMetric(it.type) }
                .forEach { to.addMetric(it) }
    }

    private fun copyRelationships(collectionResult: ExUnoCollectionResult, from: ExUnoResource, to: ExUnoResource) {
        // Relationships touching a Fabric Interconnect, in either direction, are not carried over
        // to the dominant resource.
        val fabricInterconnectType = FabricInterconnectDefinition.DEFINITION.type

        collectionResult.getChildrenOf(from.uniqueId)
                .map { CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION.toRelationship(to, it) }
                .filterNot { it.resourceOneType == fabricInterconnectType || it.resourceTwoType == fabricInterconnectType }
                .let { collectionResult.addRelationships(it) }

        collectionResult.getParentsOf(from.uniqueId)
                .map { CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION.toRelationship(it, to) }
                .filterNot { it.resourceOneType == fabricInterconnectType || it.resourceTwoType == fabricInterconnectType }
                .let { collectionResult.addRelationships(it) }
    }

    /**
     * Adds a metric to the [dominantResource] containing a list of the resource names which were resolved as a duplicate of the [dominantResource]
     * @param dominantResource The resource we're adding the metric to
     * @param duplicates The duplicate resources being dropped
     */
    private fun addAlternateDnsToPortChannel(dominantResource: ExUnoResource, duplicates: List<ExUnoResource>) {
        // Sorted so the value does not depend on duplicate order, e.g. names "b" and "a" give "a,
        // b".
        val value = duplicates
                .map { it.name }
                .sorted()
                .joinToString(separator = ", ")

        if (value.isEmpty()) return

        dominantResource.addMetric(
                PortChannelDefinition.DEFINITION.toMetric(METRIC_TYPES.ALTERNATE_DNS.toString(), value)
        )
    }

    /**
     * Drops the set of duplicate Port Channels from the collection result
     * @param collectionResult The collection result containing the duplicate Port Channels
     * @param duplicates The duplicates being removed
     */
    private fun removeDuplicatesFromCollectionResult(collectionResult: ExUnoCollectionResult, duplicates: List<ExUnoResource>) {
        duplicates.forEach {
            collectionResult.removeResource(it.uniqueId)
        }
    }
}
