package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.definitions.resources.FanDefinition
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource

/**
 * This [Object] helps [ExUnoCollectionResult]s from [IClient]s used for Cisco UCSManager.
 */
object FanSpeedHelper {

    /**
     * A fan's speed (RPM) is captured in different values depending on the type of fan it is. This method removes all
     * of the data points not associated with a particular fan.
     * @param collectionResult [ExUnoCollectionResult]
     */
    fun removeExtraneousSpeedMetrics(collectionResult: ExUnoCollectionResult) {
        val fans = collectionResult.getResourcesOfType(FanDefinition.DEFINITION.type)
        fans.forEach {
            // Throws if a fan resource is not an ExUnoResource.
            it as ExUnoResource
            // Both speed variants are removed from every fan resource, whichever type of fan it
            // is.
            it.removeMetric("speedForRackFan")
            it.removeMetric("speedForFabricFan")
        }
    }
}
