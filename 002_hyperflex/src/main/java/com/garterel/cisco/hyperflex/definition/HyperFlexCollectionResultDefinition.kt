/*
 * Assembles the collection's static schema: the set of resource definitions, the relationships
 * between their types and the shared error list, combined into one CollectionResultDefinition.
 */
package com.garterel.cisco.hyperflex.definition

import com.garterel.cisco.hyperflex.definition.resources.clusterDefinition
import com.garterel.cisco.hyperflex.definition.resources.datastoreDefinition
import com.garterel.cisco.hyperflex.definition.resources.diskDefinition
import com.garterel.cisco.hyperflex.definition.resources.nodeDefinition
import com.garterel.cisco.hyperflex.definition.resources.virtualMachineDefinition
import com.garterel.exuno.definition.CollectionResultDefinition
import com.garterel.exuno.definition.RelationshipDefinition

object HyperFlexCollectionResultDefinition {
    val resourceDefinitions: Set<HyperFlexResourceDefinition> = setOf(
        clusterDefinition,
        datastoreDefinition,
        diskDefinition,
        nodeDefinition,
        virtualMachineDefinition
    )

    /**
     * A three-member subset of resourceDefinitions that leaves out the disk and node definitions.
     */
    val genericResourceDefinitions: Set<HyperFlexResourceDefinition> = setOf(
        clusterDefinition,
        datastoreDefinition,
        virtualMachineDefinition
    )

    /**
     * Links types by their type strings, and datastore appears under both cluster and node.
     */
    val relationshipDefinitions: Set<RelationshipDefinition> = setOf(
        (RelationshipDefinition(clusterDefinition.type, datastoreDefinition.type)),
        (RelationshipDefinition(clusterDefinition.type, nodeDefinition.type)),
        (RelationshipDefinition(nodeDefinition.type, diskDefinition.type)),
        (RelationshipDefinition(nodeDefinition.type, virtualMachineDefinition.type)),
        (RelationshipDefinition(nodeDefinition.type, datastoreDefinition.type))
    )

    /**
     * Kotlin initializes object properties in declaration order, so this must stay after the sets
     * it reads. It registers all five resource definitions, not the generic subset.
     */
    val definition = CollectionResultDefinition().apply {
        withResourceDefinitions(HyperFlexCollectionResultDefinition.resourceDefinitions)
        withRelationshipDefinitions(relationshipDefinitions)
        withErrorDefinitions(errorDefinitions)
    }
}
