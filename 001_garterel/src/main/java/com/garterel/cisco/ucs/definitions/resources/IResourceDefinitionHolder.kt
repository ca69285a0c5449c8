/*
 * Lets each resource holder expose its ResourceDefinition and work out which classes to query.
 * That means one discovery class, plus every other class named in its metrics' IN_CLASS metadata.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.client.IClient
import com.garterel.exuno.definition.ResourceDefinition

interface IResourceDefinitionHolder {
    val DEFINITION: ResourceDefinition

    private fun getInClassStringToEnum(): Map<String, CiscoUcsConstants.IN_CLASSES> {
        return CiscoUcsConstants.IN_CLASSES.values().map { it.toString() to it }.toMap()
    }

    fun getDiscoveryClass(client: IClient): CiscoUcsConstants.IN_CLASSES? {
        if(DEFINITION.type == UcsDomainResourceDefinition.DEFINITION.type) {
            return UcsDomainResourceDefinition.getInClass(client.ENDPOINT_FOR_HOST_FROM_CONNECTION_INFO)
        }
        // Returns null when the DISCOVERY_IN_CLASS metadata is missing or matches no IN_CLASSES
        // string.
        return this.getInClassStringToEnum()[DEFINITION.getMetadata(CiscoUcsConstants.RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString())]
    }

    fun getNonDiscoveryClasses(client: IClient): Set<CiscoUcsConstants.IN_CLASSES> {
        return this.getDiscoveryClass(client).let { discoveryClass ->
            DEFINITION.metricDefinitions.asSequence(
            ).map {
                // The steps after this line remove values equal to the discovery class's string,
                // empty values, and values that match no IN_CLASSES entry. A null discovery class
                // is compared as the text "null".
                it.getMetadata(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString())
            }.filterNotNull(
            ).filter { it != "$discoveryClass" && it.isNotEmpty() }.toSet(
            ).map { this.getInClassStringToEnum()[it] }.filterNotNull().toSet()
        }
    }
}
