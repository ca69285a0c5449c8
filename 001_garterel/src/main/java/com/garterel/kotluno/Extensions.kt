package com.garterel.kotluno

import com.garterel.exuno.definition.IResourceDefinition
import com.garterel.exuno.result.IRelationship
import com.garterel.exuno.result.IResource
import com.garterel.reprlib.Repr

/**
 * Retrieve the resource IDs of this relationship as a pair of strings.
 *  This pair is always of size 2.
 */
inline fun IRelationship.getResourceIds(): Pair<String, String> = Pair(resourceOneId, resourceTwoId)

/**
 * Return a representation of this resource for logging purposes.
 */
fun IResource.repr(): String = "resource with ID ${Repr.repr(uniqueId)}"

/**
 * Return a representation of this resource definition for logging purposes.
 */
fun IResourceDefinition.repr(): String = "type ${Repr.repr(type)}"
