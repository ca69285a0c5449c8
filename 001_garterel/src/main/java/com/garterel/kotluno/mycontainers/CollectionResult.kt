/*
 * Keeps a set of resources and the relationships between them in several in-memory indexes, so
 * lookups by id, by type or by resource pair are direct map reads. Resources go into an id map and
 * a per-type list, and relationships go into a flat list plus a two-way index keyed by both end
 * ids. Every addition passes through putResource or putRelationship, which skip duplicates and
 * reject relationships whose ends are not present. Resources must therefore be added before the
 * relationships that name them. Removals keep all indexes in step, queries hand back fresh lists,
 * and the class also renders a sorted text dump and compares itself with another
 * ICollectionResult.
 */
package com.garterel.kotluno.mycontainers

import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.ExUnoRelationship
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.IRelationship
import com.garterel.exuno.result.IResource
import java.util.Date
import java.util.TreeSet

class CollectionResult : ExUnoCollectionResult {

    /**
     * Primary store keyed by uniqueId; getResources and the equality check read from it.
     */
    private val resourcesById = mutableMapOf<String, IResource>()
    /**
     * A type key exists only while it holds resources: removeResource drops a list once it
     * empties, and removeResources drops the whole key.
     */
    private val resourcesByType = mutableMapOf<String, MutableList<IResource>>()
    /**
     * Relationships in insertion order, used by the whole-collection queries, toString and equals.
     */
    private val relationships = mutableListOf<IRelationship>()

    // Relationships indexed by each participating resource id, then by the id of the other resource
    private val relationshipsById = mutableMapOf<String, MutableMap<String, IRelationship>>()

    constructor() : super() {
        ExUnoLogger.trace("Initializing ExUnoCollectionResult")
    }

    /**
     * Resources are added in iteration order, so when two share a uniqueId the first is kept and
     * the later one is logged and skipped.
     */
    constructor(resources: Collection<IResource>) : this() {
        ExUnoLogger.trace("Adding Resources to ExUnoCollectionResult")
        resources.forEach { this.putResource(it) }
    }

    /**
     * Delegating to the resources constructor first matters, because putRelationship rejects any
     * relationship whose ends are not already stored.
     */
    constructor(resources: Collection<IResource>, relationships: Collection<IRelationship>) : this(resources) {
        ExUnoLogger.trace("Adding Relationships to CollectionResult")
        relationships.forEach { this.putRelationship(it) }
    }

    /**
     * Wraps each resource and relationship from the source in a new ExUno object and adds it
     * through the public add methods, so the usual duplicate and endpoint checks still apply.
     */
    constructor(collectionResult: ICollectionResult) : this() {
        ExUnoLogger.trace("Initializing CollectionResult")
        collectionResult.resources.forEach { this.addResource(ExUnoResource(it)) }
        collectionResult.relationships.forEach { this.addRelationship(ExUnoRelationship(it)) }
    }

    /**
     * Both resource indexes are written together, and a duplicate id leaves both of them
     * unchanged.
     */
    private fun putResource(resource: IResource) {
        if (this.hasResource(resource.uniqueId)) {
            ExUnoLogger.warn("Resource cannot be added because a Resource with Unique ID '${resource.uniqueId}' already exists.")
            return
        }

        ExUnoLogger.trace("Adding Resource: ${resource.uniqueId}")
        resourcesById[resource.uniqueId] = resource
        resourcesByType.getOrPut(resource.type, { mutableListOf() })
            .add(resource)
    }

    private fun putRelationship(relationship: IRelationship) {
        ExUnoLogger.trace("Adding Relationship: $relationship")
        val ids = Pair(relationship.resourceOneId, relationship.resourceTwoId)

        // The pair index holds both directions, so after (A, B) is stored, an attempt to add (B,
        // A) is rejected here as well.
        if (this.hasRelationship(ids.first, ids.second)) {
            ExUnoLogger.warn("A Relationship between '${ids.first}' and '${ids.second}' cannot be added because one is already defined.")
            return
        }

        // The return inside this inline lambda leaves putRelationship itself, so a missing end
        // aborts the add before anything is stored.
        ids.toList().forEach {
            if (!this.hasResource(it)) {
                ExUnoLogger.warn("Relationships cannot be added because a Resource with id '$it' is not found in this Collection Result.")
                return
            }
        }

        relationships.add(relationship)

        // For index 0 the partner is ids[1], and for index 1 it is ids[abs(1 - 1)] = ids[0]. A
        // relationship (A, B) is therefore stored as A→B and B→A, both pointing at the same
        // object.
        ids.toList().forEachIndexed { index, id ->
            val otherId = ids.toList()[Math.abs(1 - index)]
            relationshipsById.getOrPut(id, { mutableMapOf() })
                .put(otherId, relationship)
        }
    }

    /**
     * Copies the keys into a TreeSet, so type names come back sorted and the caller cannot alter
     * the index.
     */
    override fun getResourceTypes(): TreeSet<String> {
        return TreeSet(this.resourcesByType.keys)
    }

    override fun getResourceById(uniqueId: String): IResource? {
        return this.resourcesById[uniqueId]
    }

    override fun getResources(): ArrayList<IResource> {
        return ArrayList(this.resourcesById.values)
    }

    /**
     * An unknown type yields an empty list rather than null.
     */
    override fun getResourcesOfType(resourceType: String): ArrayList<IResource> {
        return ArrayList(this.resourcesByType.getOrDefault(resourceType, arrayListOf()))
    }

    override fun getRelationships(): ArrayList<IRelationship> {
        return ArrayList(this.relationships)
    }

    /**
     * The inner map holds one entry per partner id, so this returns one relationship for each
     * resource linked to resourceId.
     */
    override fun getRelationships(resourceId: String): ArrayList<IRelationship> {
        return ArrayList(this.relationshipsById.get(resourceId)?.values ?: listOf())
    }

    /**
     * Either argument order finds the relationship, because of the two-way index.
     */
    override fun getRelationship(resourceOneId: String, resourceTwoId: String): IRelationship? {
        return this.relationshipsById.get(resourceOneId)?.get(resourceTwoId)
    }

    override fun getRelationships(resourceId: String, relationshipType: IRelationship.Type): ArrayList<IRelationship> {
        val retval = arrayListOf<IRelationship>()
        this.relationshipsById.get(resourceId)?.forEach {
            if (it.value.type == relationshipType)
                retval.add(it.value)
        }
        return retval
    }

    /**
     * Keeps a relationship when at least one end resolves to a resource of the given type.
     */
    override fun getRelationshipsWithType(resourceType: String): ArrayList<IRelationship> {
        return this.relationships
            .filter { listOf(it.resourceOneId, it.resourceTwoId).any { id -> getResourceById(id)?.type == resourceType } }
            .toCollection(arrayListOf())
    }

    /**
     * Compares the set of end types with the set of requested types. ("host", "disk") matches a
     * host–disk relationship in either order, while ("host", "host") gives {"host"} and matches
     * only host–host relationships.
     */
    override fun getRelationshipsBetweenTypes(resourceTypeOne: String, resourceTypeTwo: String): ArrayList<IRelationship> {
        val desiredResourceTypes = hashSetOf(resourceTypeOne, resourceTypeTwo)
        return this.relationships
            .filter { listOf(it.resourceOneId, it.resourceTwoId).map { id -> getResourceById(id)?.type }.toSet() == desiredResourceTypes }
            .toCollection(arrayListOf())
    }

    /**
     * The inner map keys are partner ids, so this filters on the type of the resource at the other
     * end.
     */
    override fun getRelationshipsToType(resourceId: String, resourceType: String): ArrayList<IRelationship> {
        val retval = arrayListOf<IRelationship>()
        this.relationshipsById.get(resourceId)?.forEach { (id, relationship) ->
            if (getResourceById(id)?.type == resourceType)
                retval.add(relationship)
        }
        return retval
    }

    /**
     * This is true only while the resource has at least one relationship, because
     * removeRelationships drops emptied index entries.
     */
    override fun hasRelationship(resourceId: String): Boolean {
        return this.relationshipsById.containsKey(resourceId)
    }

    override fun hasRelationship(resourceOneId: String, resourceTwoId: String) =
        this.relationshipsById[resourceOneId]?.containsKey(resourceTwoId) ?: false

    override fun addResource(resource: IResource) {
        this.putResource(resource)
    }

    /**
     * Returns true only when the id was stored; its relationships are removed before its entry is
     * taken out of the per-type list.
     */
    override fun removeResource(uniqueId: String): Boolean {
        return this.resourcesById.remove(uniqueId)?.also {
            removeRelationships(uniqueId)
            val resourceType = it.type
            this.resourcesByType[resourceType]?.let { resources ->
                resources.remove(it)
                if (resources.isEmpty()) {
                    this.resourcesByType.remove(resourceType)
                }
            }
        } != null
    }

    override fun removeResources(resourceType: String): Int {
        // The loop runs over a copy from getResourcesOfType, so removing the type key afterwards
        // does not affect it, and the count equals the number of resources of that type.
        val resourcesToRemove = getResourcesOfType(resourceType)
        if (resourcesToRemove.isEmpty()) {
            return 0
        }
        var resourcesRemoved = 0
        resourcesToRemove.forEach {
            val id = it.uniqueId
            this.resourcesById.remove(id)
            removeRelationships(id)
            resourcesRemoved++
        }
        this.resourcesByType.remove(resourceType)
        return resourcesRemoved
    }

    private fun removeRelationships(uniqueId: String) {
        // A resource with no index entry has no relationships, so the list scan is skipped.
        if (!this.hasRelationship(uniqueId)) {
            return
        }
        this.relationships.removeAll { it.resourceOneId == uniqueId || it.resourceTwoId == uniqueId }
        // Drops this resource's own index entry, then the reverse entry held under each partner
        // id, and a partner's index entry once it is empty.
        this.relationshipsById.remove(uniqueId)?.let {
            it.keys.forEach {id ->
                this.relationshipsById[id]?.remove(uniqueId)
                if (this.relationshipsById[id]?.isEmpty() == true) this.relationshipsById.remove(id)
            }
        }
    }

    /**
     * Goes through the same duplicate and endpoint checks as the constructors.
     */
    override fun addRelationship(relationship: IRelationship) {
        this.putRelationship(relationship)
    }

    override fun setTimestamp(timestamp: Date) {
        val oldResources = this.getResources()
        // Both resource indexes are cleared first so that putResource's duplicate check does not
        // reject the re-added copies; the relationship list and index are left as they are.
        this.resourcesById.clear()
        this.resourcesByType.clear()
        oldResources.forEach {
            ExUnoResource(it).let { newResource ->
                newResource.timestamp = timestamp
                this.addResource(newResource)
            }
        }
    }

    /**
     * Lists resources grouped by type in sorted type order and by uniqueId within each type, then
     * relationships sorted by their string form, with blank lines between the title and each
     * entry.
     */
    override fun toString(): String {
        val sections = arrayListOf<Section>()

        if (this.getResources().any()) {
            val resources = arrayListOf<String>()
            getResourceTypes().forEach { type ->
                resources.addAll(sortedEntitiesToString(getResourcesOfType(type), { it.uniqueId }, { it.toString() }))
            }
            sections.add(Section("Resources", resources))
        }

        if (this.relationships.any()) {
            sections.add(Section("Relationships", sortedEntitiesToString(this.getRelationships(), { it.toString() }, { it.toString() })))
        }

        val name = "Collection Result"
        val header = "--- $name ---"
        // The rule matches the header's length: "--- Collection Result ---" is 25 characters, so
        // each rule is 25 dashes.
        val rule = "-".repeat(header.length)
        val title = listOf(rule, header, rule).joinToString(separator = "\n")

        val sectionLines = sections.flatMap {
            val sectionHeader = "--- ${it.name} ---"
            listOf(sectionHeader) + it.records
        }

        return (listOf(title) + sectionLines).joinToString(separator = "\n\n")
    }

    /**
     * Sorts the given list in place before mapping it, which is why callers pass fresh copies
     * instead of the stored lists.
     */
    private fun <E> sortedEntitiesToString(entities: MutableList<E>, selector: (E) -> String, toString: (E) -> String): List<String> =
        entities.also {
            if (it.size > 1) {
                it.sortBy { entity -> selector(entity) }
            }
        }.map { toString(it) }

    /**
     * Checks resource counts, then each resource by id and by equals, then relationship counts,
     * then relationship containment in both directions; the first mismatch returns false after a
     * trace log.
     */
    override fun equals(other: ICollectionResult): Boolean {
        ExUnoLogger.trace("Comparing CollectionResults")
        if (this.getResources().size != other.getResources().size) {
            ExUnoLogger.trace("Other CollectionResult has a different number of Resources")
            return false
        }

        this.getResources().forEach {
            if (!other.hasResource(it.uniqueId)) {
                ExUnoLogger.trace("Other CollectionResult does not have Resource: ${it.uniqueId}")
                return false
            }

            if (!it.equals(other.getResourceById(it.uniqueId))) {
                ExUnoLogger.trace("Resource is different in other CollectionResult: ${it.uniqueId}")
                return false
            }
        }

        if (this.relationships.size != other.getRelationships().size) {
            ExUnoLogger.trace("Other CollectionResult has a different number of Relationships")
            return false
        }

        this.getRelationships().forEach {
            if (!other.hasRelationship(it)) {
                ExUnoLogger.trace("Other CollectionResult does not contain Relationship: $it")
                return false
            }
        }

        other.getRelationships().forEach {
            if (!this.hasRelationship(it)) {
                ExUnoLogger.trace("Other CollectionResult has additional Relationship: $it")
                return false
            }
        }

        ExUnoLogger.trace("Other CollectionResult is the same!")
        return true
    }

    /**
     * Builds a new ExUnoCollectionResult in which every resource also carries the given contexts
     * as KEY metrics, and rebuilds each relationship against the new resource objects.
     */
    private fun withContexts(contexts: List<ExUnoMetric>): ICollectionResult {
        val result = ExUnoCollectionResult()

        val resourceIdMap = mutableMapOf<String, IResource>()

        // Any context not marked as a key is replaced by a KEY copy with the same type, label and
        // string value, and the replacement is appended at the end of the list.
        val adjustedContexts = contexts.toMutableList()
        contexts.forEach {
            if (!it.isKey) {
                ExUnoLogger.trace("Context ${it.type} is not marked as a Key Metric.  Recreating as a key metric.")
                adjustedContexts.remove(it)
                adjustedContexts.add(ExUnoMetric(it.type, it.typeLabel, it.stringValue, ExUnoMetricClass.KEY))
            }
        }

        this.getResources().forEach { originalResource ->
            val metricsWithContext = originalResource.metrics
            metricsWithContext.addAll(adjustedContexts)
            val updatedResource = ExUnoResource(
                originalResource.type,
                originalResource.typeLabel,
                originalResource.name,
                metricsWithContext,
                originalResource.events
            )
            // Maps each old id to its rebuilt resource so that the relationship loop below can
            // look up the new ends.
            resourceIdMap[originalResource.uniqueId] = updatedResource
            result.addResource(updatedResource)
        }

        this.getRelationships().forEach { originalRelationship ->
            result.addRelationship(
                ExUnoRelationship(
                    originalRelationship.type,
                    resourceIdMap[originalRelationship.resourceOneId],
                    originalRelationship.resourceOneRole,
                    resourceIdMap[originalRelationship.resourceTwoId],
                    originalRelationship.resourceTwoRole
                )
            )
        }

        return result
    }

}

/** A titled block of records in [CollectionResult.toString]. */
private class Section(val name: String, val records: List<String>)
