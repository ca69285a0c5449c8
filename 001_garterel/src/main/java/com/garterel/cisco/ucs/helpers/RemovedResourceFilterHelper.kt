/*
 * Drops every resource whose operational-state metric reads "Removed" from a collection result,
 * along with the children that getChildrenOf returns for it. Matches are gathered into a new list
 * by filter before anything is removed, so removals do not disturb the scan. Each match then has
 * its children removed, and afterwards itself, by unique id.
 */
package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource

object RemovedResourceFilterHelper {

    private val OPER_STATE = CiscoUcsConstants.METRIC_TYPES.OPER_STATE.toString()
    private const val REMOVED = "Removed"

    fun filterOutResources(collectionResult: ExUnoCollectionResult) {
        collectionResult.resources
                .filter { it.getMetric(OPER_STATE)?.stringValue == REMOVED }
                .map { it as ExUnoResource }
                .forEach {
                    // Runs before the parent's own removal, so the children are looked up while
                    // the parent's id is still in the result.
                    removeChildren(it, collectionResult)
                    ExUnoLogger.debug("[${it.typeLabel}] resource [${it.name}] is being removed from the collection result because the Operating State field was found to be '$REMOVED'.")
                    collectionResult.removeResource(it.uniqueId)
                }
    }

    private fun removeChildren(resource: ExUnoResource, collectionResult: ExUnoCollectionResult) {
        collectionResult.getChildrenOf(resource.uniqueId).forEach {
            ExUnoLogger.debug("[${resource.typeLabel}] resource [${it.name}] is being removed from the collection result because its parent's Operating State field was found to be '$REMOVED'")
            collectionResult.removeResource(it.uniqueId)
        }
    }

}
