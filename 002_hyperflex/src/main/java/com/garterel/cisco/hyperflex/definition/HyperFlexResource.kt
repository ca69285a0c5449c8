/*
 * Adds an id and a per-parent-type list of matching attribute values to a wrapped IResource.
 */
package com.garterel.cisco.hyperflex.definition

import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IResource

class HyperFlexResource(resource: IResource, val id: String) : ExUnoResource(resource) {

    private val relationships = mutableMapOf<String, MutableList<String>>()

    /**
     * Repeated values are kept, and getRelationship returns null for a parent type that was never
     * added.
     */
    fun addRelationship(parentType: String, matchingAttribute: String) {
        relationships.putIfAbsent(parentType, mutableListOf())
        relationships[parentType]?.add(matchingAttribute)
    }

    fun getRelationship(parentType: String) = relationships[parentType]

}
