/*
 * Builds parent-child relationships between collected Cisco UCS resources and adds them to the
 * collection result. addRelationships links the first central resource to every domain that has an
 * ADDRESS. It then groups all resources into one system per domain ADDRESS or HOST value and runs
 * the relationship steps on each group. Most steps link a parent to a child when the child's
 * metric contains the parent's DN followed by "/" or the end of the string. Each group's
 * relationships are stored in a per-group result before the port-channel step runs, because that
 * step reads parents from it.
 */
package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.CiscoUcsDataCollector
import com.garterel.cisco.ucs.definitions.resources.BladeDefinition
import com.garterel.cisco.ucs.definitions.resources.ChassisDefinition
import com.garterel.cisco.ucs.definitions.resources.EthernetPortDefinition
import com.garterel.cisco.ucs.definitions.resources.FabricInterconnectDefinition
import com.garterel.cisco.ucs.definitions.resources.FanDefinition
import com.garterel.cisco.ucs.definitions.resources.FiberChannelPortDefinition
import com.garterel.cisco.ucs.definitions.resources.IoModuleDefinition
import com.garterel.cisco.ucs.definitions.resources.MemoryUnitDefinition
import com.garterel.cisco.ucs.definitions.resources.PortChannelDefinition
import com.garterel.cisco.ucs.definitions.resources.PowerSupplyDefinition
import com.garterel.cisco.ucs.definitions.resources.ProcessorUnitDefinition
import com.garterel.cisco.ucs.definitions.resources.RackUnitDefinition
import com.garterel.cisco.ucs.definitions.resources.UcsCentralResourceDefinition
import com.garterel.cisco.ucs.definitions.resources.UcsDomainResourceDefinition
import com.garterel.cisco.ucs.definitions.resources.VhbaDefinition
import com.garterel.cisco.ucs.definitions.resources.VnicDefinition
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.common.ExUnoTimer
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoRelationship
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IResource

/**
 * Stateless apart from constant lists of metric names and resource types, so every call works only
 * on the result it is given.
 */
object RelationshipHelper {

    /**
     * Metric names as strings, in the form the collection result's metric lookups take.
     */
    private val ADDRESS = 			CiscoUcsConstants.METRIC_TYPES.ADDRESS.toString()
    private val ENDPOINT_NAME = 	CiscoUcsConstants.METRIC_TYPES.ENDPOINT_NAME.toString()
    private val HOST = 				CiscoUcsConstants.METRIC_TYPES.HOST.toString()
    private val PEER_NAME = 		CiscoUcsConstants.METRIC_TYPES.PEER_NAME.toString()
    private val DN = 				CiscoUcsConstants.METRIC_TYPES.DN.toString()
    private val SWITCH_ID = 		CiscoUcsConstants.METRIC_TYPES.SWITCH_ID.toString()
    private val EQUIPMENT_DN = 	CiscoUcsConstants.METRIC_TYPES.EQUIPMENT_DN.toString()

    private val PORT_TYPES = listOf(
        EthernetPortDefinition.DEFINITION.type,
        FiberChannelPortDefinition.DEFINITION.type
    )

    private val SERVER_TYPES = listOf(
        RackUnitDefinition.DEFINITION.type,
        BladeDefinition.DEFINITION.type
    )

    /**
     * Tier lists set which types can act as parents or children in the DN matching. Rack units
     * appear both here and in SERVER_TYPES.
     */
    private val TIER_1_TYPES = listOf(
        ChassisDefinition.DEFINITION.type,
        RackUnitDefinition.DEFINITION.type,
        FabricInterconnectDefinition.DEFINITION.type
    )

    private val TIER_2_TYPES = listOf(
        BladeDefinition.DEFINITION.type,
        IoModuleDefinition.DEFINITION.type,
        FanDefinition.DEFINITION.type,
        PowerSupplyDefinition.DEFINITION.type
    )

    private val TIER_3_TYPES = listOf(
        EthernetPortDefinition.DEFINITION.type,
        FiberChannelPortDefinition.DEFINITION.type,
        PortChannelDefinition.DEFINITION.type,
        MemoryUnitDefinition.DEFINITION.type,
        ProcessorUnitDefinition.DEFINITION.type
    )

    private val VIRTUAL_TYPES = listOf(
        VhbaDefinition.DEFINITION.type,
        VnicDefinition.DEFINITION.type
    )

    /**
     * The same key starts the timer and later logs the elapsed seconds, so the two calls must keep
     * using this constant.
     */
    private const val TIMER_MESSAGE = "Making Relationships"

    @Throws(ExUnoException::class)
    fun addRelationships(collectionResult: ExUnoCollectionResult){
        ExUnoTimer.captureTime(TIMER_MESSAGE)

        // Only the first central resource is used. If there is none, the central-to-domain step is
        // skipped and the per-host step still runs.
        val centralResource = collectionResult.getResourcesOfType(UcsCentralResourceDefinition.DEFINITION.type).firstOrNull()
        centralResource?.let { central ->
            val domains = resourcesOfTypesWithMetric(collectionResult, listOf(UcsDomainResourceDefinition.DEFINITION.type), ADDRESS)
            val relationships : List<ExUnoRelationship> = domains.map { domain ->
                CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION.toRelationship(central, domain)
            }
            collectionResult.addRelationships(relationships)
        }

        collectionResult.addRelationships(getRelationshipsForHost(collectionResult))

        ExUnoTimer.logSecondsSince(TIMER_MESSAGE)
    }

    /**
     * Create relationships for each host (individual UCS systems)
     */
    @Throws(ExUnoException::class)
    private fun getRelationshipsForHost(exUnoCollectionResult: ExUnoCollectionResult): List<ExUnoRelationship> {
        // Grouping key: a domain with ADDRESS is keyed by its address and every other resource by
        // its HOST. For example, a domain with ADDRESS "ucs-a" and a blade with HOST "ucs-a" land
        // in the same group.
        return exUnoCollectionResult.resources
            .groupBy { resource ->
                if(resource.type == UcsDomainResourceDefinition.DEFINITION.type && resource.hasMetric(ADDRESS)) {
                    resource.getMetric(ADDRESS).stringValue
                } else {
                    resource.getMetric(HOST).stringValue
                }
            }.map { (_, resources) ->
                val collectionResult = ExUnoCollectionResult(resources)
                // A group can lack a domain, for example when no domain reported that host;
                // relateDomainToTierOneResources then returns nothing.
                val domainResource = resources.firstOrNull { it.type == UcsDomainResourceDefinition.DEFINITION.type }

                val relationships = listOf(
                    relateDomainToTierOneResources(collectionResult, domainResource),
                    relateResourcesByTier(collectionResult),
                    relateResourcesFromNonAdjacentTiers(collectionResult),
                    relatePortsToPortChannels(collectionResult),
                    relateFabricInterconnectsToServers(collectionResult),
                    relatePortsToBlades(collectionResult)
                ).flatten()
                // The group holds these, so the last step sees the port channels that already have a parent.
                collectionResult.addRelationships(relationships)
                // The port-channel relationships are returned but not added to the per-group
                // result. The outer flatten joins every group's list into the one list that
                // addRelationships stores.
                return@map relationships + relatePortChannelsToFabricInterconnects(collectionResult)
            }.flatten()
    }

    /**
     * Link UCS domain resource to all tier one resources that have the same host value
     */
    @Throws(ExUnoException::class)
    private fun relateDomainToTierOneResources(collectionResult: ExUnoCollectionResult, domainResource: IResource?) : List<ExUnoRelationship> {
        // Without a domain in the group there is nothing to link tier-one resources to.
        if(domainResource == null)
            return listOf()

        // The match is exact string equality on HOST, unlike the DN steps, which test containment.
        return tierOneResources(collectionResult).filter {
            // Reads the domain's ADDRESS, or its HOST when the domain was grouped by HOST.
            it.getMetric(HOST).stringValue == (domainResource.getMetric(ADDRESS) ?: domainResource.getMetric(HOST)).stringValue
        }.map{ resource ->
            return@map CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION.toRelationship(domainResource, resource)
        }
    }

    /**
     * Creates hierarchical relationships based on the DN metric
     */
    @Throws(ExUnoException::class)
    private fun relateResourcesByTier(collectionResult: ExUnoCollectionResult) : List<ExUnoRelationship> {
        // Tier one to tier two by DN: chassis "sys/chassis-1" becomes the parent of blade
        // "sys/chassis-1/blade-2".
        return listOf(
            //Relate the first tier to the second tier
            relateWhenChildMetricContainsParentMetric(tierOneResources(collectionResult), DN, tierTwoResources(collectionResult), DN),

            //Handle the second tier and the third tier
            relateTierTwoResourcesToTierThreeResources(collectionResult)
        ).flatten()
    }

    /**
     * Relates tier two resources to their respective tier three resources
     * Separated into methods based on how the relationships are linked
     */
    @Throws(ExUnoException::class)
    private fun relateTierTwoResourcesToTierThreeResources(collectionResult: ExUnoCollectionResult) : List<ExUnoRelationship> {
        // Grab the tierTwoResources, so we don't have to call this function more than once
        val tierTwo = tierTwoResources(collectionResult)
        // Physical tier-three items match on their own DN. vHBAs and vNICs match on EQUIPMENT_DN,
        // which holds the DN of the equipment they sit on.
        return listOf(
            //Tier 2 -> Tier 3 using DN metric
            relateWhenChildMetricContainsParentMetric(tierTwo, DN, resourcesOfTypesWithMetric(collectionResult, TIER_3_TYPES, DN), DN),

            //Tier 2 -> Tier 3 using DN and EQUIPMENT_DN metric
            relateWhenChildMetricContainsParentMetric(tierTwo, DN, tierThreeVirtualResources(collectionResult), EQUIPMENT_DN)
        ).flatten()
    }

    /**
     * Handle resources that span multiple tiers and cannot be linked directly
     */
    @Throws(ExUnoException::class)
    private fun relateResourcesFromNonAdjacentTiers(collectionResult: ExUnoCollectionResult) : List<ExUnoRelationship> {
        // These pairs skip a tier. Ports sit under a fabric interconnect with no tier-two parent,
        // and rack units are tier one, so their virtual adapters are not reached by the tier-two
        // pass.
        return listOf(
            //FI -> PORT
            relateWhenChildMetricContainsParentMetric(resourcesOfTypeWithMetric(collectionResult, FabricInterconnectDefinition.DEFINITION.type, DN), DN, ports(collectionResult), DN),

            //RackUnit -> vHBA/vNIC
            relateWhenChildMetricContainsParentMetric(resourcesOfTypeWithMetric(collectionResult, RackUnitDefinition.DEFINITION.type, DN), DN, tierThreeVirtualResources(collectionResult), EQUIPMENT_DN)
        ).flatten()
    }

    /**
     * PORT <- PORT CHANNEL
     */
    @Throws(ExUnoException::class)
    private fun relatePortsToPortChannels(collectionResult: ExUnoCollectionResult) : List<ExUnoRelationship> {
        val portChannels = resourcesOfTypeWithMetric(collectionResult, PortChannelDefinition.DEFINITION.type, DN)
        // Ports without ENDPOINT_NAME are dropped, since their child metric is read without a
        // check.
        val ports = ports(collectionResult).filter { it.hasMetric(ENDPOINT_NAME) }

        // A port becomes a child of a port channel when its ENDPOINT_NAME contains the channel's
        // DN.
        return relateWhenChildMetricContainsParentMetric(portChannels, DN, ports, ENDPOINT_NAME)
    }

    /**
     *  BLADE <- PORT
     */
    @Throws(ExUnoException::class)
    private fun relatePortsToBlades(collectionResult: ExUnoCollectionResult) : List<ExUnoRelationship> {
        val blades = resourcesOfTypeWithMetric(collectionResult, BladeDefinition.DEFINITION.type, DN)
        // An Ethernet port whose PEER_NAME contains a blade's DN is made that blade's child.
        return relateWhenChildMetricContainsParentMetric(blades, DN, resourcesOfTypeWithMetric(collectionResult, EthernetPortDefinition.DEFINITION.type, PEER_NAME), PEER_NAME)
    }

    /**
     * SERVER <- FABRIC INTERCONNECT
     */
    @Throws(ExUnoException::class)
    private fun relateFabricInterconnectsToServers(collectionResult: ExUnoCollectionResult) : List<ExUnoRelationship> {
        val servers = resourcesOfTypesWithMetric(collectionResult, SERVER_TYPES, DN)

        // No matching is done: every fabric interconnect is related to every server in the group,
        // so 2 interconnects and 3 servers give 6 relationships.
        return resourcesOfTypeWithMetric(collectionResult, FabricInterconnectDefinition.DEFINITION.type, DN).map {  fi ->
            servers.map{ s ->
                CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION.toRelationship(fi, s)
            }
        }.flatten()
    }

    /**
     *  FABRIC INTERCONNECT <- PORT CHANNEL
     *  This relationship links to all fabric interconnects that match the switch name of the port channel
     *
     *  Port channels have the following DN:
     *
     *  sys/switch-<00>/network/<pc>
     *
     *  VS
     *
     *  fabric/lan/sw-<00>/<pc>
     *
     *  vs
     *
     *  fabric/san/sw-<00>/<pc>
     *
     *  vs
     *
     *  fabric/server/sw-<00>/<pc>
     *
     *  Fabric Interconnects are matched on DNs containing
     *
     *  sys/switch-<00>
     */
    @Throws(ExUnoException::class)
    private fun relatePortChannelsToFabricInterconnects(collectionResult: ExUnoCollectionResult) : List<ExUnoRelationship> {
        val relationships = mutableListOf<ExUnoRelationship>()

        val fabricInterconnects = resourcesOfTypeWithMetric(collectionResult, FabricInterconnectDefinition.DEFINITION.type, DN)
        // Port channels are selected by having SWITCH_ID, but their switch is taken from the DN
        // below.
        val portChannels = resourcesOfTypeWithMetric(collectionResult, PortChannelDefinition.DEFINITION.type, SWITCH_ID)

        portChannels.forEach { pc ->

            // If a parent exists for the port channel, then it is skipped
            if(collectionResult.getParentsOf(pc.uniqueId).isNotEmpty())
                return@forEach

            val pcDn = pc.getMetric(DN).stringValue
            // A DN in an unrecognised form yields null, and that channel gets no interconnect.
            val switchName = getSwitchNameFromPortChannelPath(pcDn)
            switchName?.let{ swName ->
                val regex = "sys/switch-$swName(/|$)".toRegex()
                val matchingFIs = fabricInterconnects.filter { fi ->
                    fi.getMetric(DN).stringValue.contains(regex)
                }

                // One port channel can be linked to several interconnects if more than one DN
                // matches.
                relationships.addAll(matchingFIs.map { matchingFI ->
                    CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION.toRelationship(matchingFI, pc)
                })
            }
        }

        return relationships
    }

    /**
     * Relate two lists of resources based on each parent item's metric and the child item's metric
     * parent.parentMetric is <expected to be> contained within child.childMetric
     */
    @Throws(ExUnoException::class)
    private fun relateWhenChildMetricContainsParentMetric(parents: List<ExUnoResource>, parentMetric: String, children: List<ExUnoResource>, childMetric: String) : List<ExUnoRelationship> {
        // Each parent's DN is compiled into a pattern and tested anywhere in each child's metric.
        // Parent "sys/chassis-1" matches "sys/chassis-1/blade-2" but not "sys/chassis-10/blade-2".
        // A child that matches several parents gets one relationship from each.
        return parents.map { parent ->
            //Grab the value of the parent metric
            val parentMetricValue = parent.getMetric(parentMetric).stringValue

            return@map children.filter{ child ->
                //child metric contains the parent metric value?
                Regex("$parentMetricValue(/|$)").containsMatchIn(child.getMetric(childMetric).stringValue)
            }.map { matchingChild ->
                //If true: create the relationship
                return@map CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION.toRelationship(parent, matchingChild)
            }
        }.flatten()
    }

    /**
     * Return the switch name from a port channel DN path
     */
    private fun getSwitchNameFromPortChannelPath(portChannelPath: String) : String? {
        // Splitting "fabric/lan/sw-A/pc-1" gives four fields and yields "A". Splitting
        // "sys/switch-B/network/pc-1" yields "B".
        val fields = portChannelPath.split("/")

        if(fields.size <  2)
            return null

        if(fields[0] == "sys"){
            // The check ignores case, but only the lowercase prefix "switch-" is stripped from the
            // returned name.
            if(fields[1].toLowerCase().contains("switch")){
                ExUnoLogger.debug("Extracted Switch Name: " + fields[1].replace("switch-", "") + " from $portChannelPath")
                return fields[1].replace("switch-", "")
            }
        }

        // A "sys" path whose second field has no "switch" falls through to here and then fails the
        // fabric test, returning null.
        if(fields.size < 3)
            return null

        // Only the lan, san and server fabric branches are recognised; the third field, minus
        // "sw-", is the switch name.
        if(fields[0] == "fabric" && (fields[1] == "lan" || fields[1] == "san" || fields[1] == "server")){
            ExUnoLogger.debug("Extracted Switch Name: " + fields[2].replace("sw-", "") + " from $portChannelPath")
            return fields[2].replace("sw-", "")
        }

        return null
    }

    /**
     * Grab resources of a single type with a metric attached
     */
    private fun resourcesOfTypeWithMetric(collectionResult: ExUnoCollectionResult, type: String, metric: String) : List<ExUnoResource> {
        return resourcesOfTypesWithMetric(collectionResult, listOf(type), metric)
    }

    /**
     * Grab a list of resources with a metric attached
     */
    private fun resourcesOfTypesWithMetric(collectionResult: ExUnoCollectionResult, types: List<String>, metric: String) : List<ExUnoResource> {
        // Results come back in the order of the types list. Each lookup is cast to ExUnoResource,
        // which the matching functions take.
        return types.map { type ->
            collectionResult.getResourcesWithMetricType(type, metric).map { it as ExUnoResource }
        }.flatten()
    }

    /**
     * Ethernet and fibre channel ports that have a DN.
     */
    private fun ports(collectionResult: ExUnoCollectionResult) : List<ExUnoResource> {
        return resourcesOfTypesWithMetric(collectionResult, PORT_TYPES, DN)
    }

    private fun tierOneResources(collectionResult: ExUnoCollectionResult) : List<ExUnoResource> {
        return resourcesOfTypesWithMetric(collectionResult, TIER_1_TYPES, DN)
    }

    private fun tierTwoResources(collectionResult: ExUnoCollectionResult) : List<ExUnoResource> {
        return resourcesOfTypesWithMetric(collectionResult, TIER_2_TYPES, DN)
    }

    /**
     * vHBAs and vNICs, filtered on EQUIPMENT_DN rather than DN, since that is the metric they are
     * matched on.
     */
    private fun tierThreeVirtualResources(collectionResult: ExUnoCollectionResult) : List<ExUnoResource> {
        return resourcesOfTypesWithMetric(collectionResult, VIRTUAL_TYPES, EQUIPMENT_DN)
    }
}
