// Stand-in for the platform SDK's collection-result definition: resource, relationship and error definitions, and what they make.
package com.garterel.exuno.definition

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.result.ExUnoEvent
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.ExUnoRelationship
import com.garterel.exuno.result.IRelationship
import com.garterel.exuno.result.IResource

interface ICollectionResultDefinition {
    val resourceDefinitions: List<IResourceDefinition>
    fun relationshipDefinitions(): List<RelationshipDefinition>
    fun errorDefinitions(): List<IErrorDefinition>
}

/** A parent type to a child type; equal when the types are. */
data class RelationshipDefinition(val parentType: String, val childType: String)

/** An error definition, known by its type and label. */
interface IErrorDefinition {
    val type: String
    val label: String
}

class CollectionResultDefinition : ICollectionResultDefinition {
    private val resources = linkedMapOf<String, IResourceDefinition>()
    private val relationships = linkedSetOf<RelationshipDefinition>()
    private val errors = mutableListOf<IErrorDefinition>()

    override val resourceDefinitions get() = resources.values.toList()
    override fun relationshipDefinitions() = relationships.toList()
    override fun errorDefinitions() = errors.toList()

    fun withResourceDefinitions(definitions: Collection<IResourceDefinition>) = apply { definitions.forEach { resources[it.type] = it } }
    fun withRelationshipDefinition(definition: RelationshipDefinition) = apply { relationships += definition }
    fun withRelationshipDefinitions(definitions: Collection<RelationshipDefinition>) = apply { relationships += definitions }
    fun withErrorDefinitions(definitions: List<IErrorDefinition>) = apply { errors += definitions }

    private fun resourceDefinition(type: String) = resources[type] ?: throw DefinitionNotFoundException("No resource definition of type '$type'")

    /** A parent-child relationship; there must be a relationship definition for the two resources' types. */
    fun toRelationship(parent: IResource, child: IResource): ExUnoRelationship {
        if (RelationshipDefinition(parent.type, child.type) !in relationships)
            throw DefinitionNotFoundException("No relationship definition from '${parent.type}' to '${child.type}'")
        return ExUnoRelationship(IRelationship.Type.PARENT_CHILD, parent, "parent", child, "child")
    }

    fun toEvent(resourceType: String, eventType: String, message: String): ExUnoEvent =
        resourceDefinition(resourceType).toEvent(eventType, message)

    fun toMetric(resourceType: String, metricType: String, value: Int): ExUnoMetric =
        resourceDefinition(resourceType).toMetric(metricType, value)
}
