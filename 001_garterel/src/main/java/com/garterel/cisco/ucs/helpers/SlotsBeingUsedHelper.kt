package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.definitions.resources.BladeDefinition
import com.garterel.cisco.ucs.definitions.resources.ChassisDefinition
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource
import java.math.BigInteger

object SlotsBeingUsedHelper {
    /*
Calculates the number of slots being used in each chassis by summing the slot size of each of its blades,
rather than counting the blades.

Blades without a slot size are considered empty and are not counted.
* */
fun addSlotsBeingUsed(collectionResult: ExUnoCollectionResult) {
    val chassis = collectionResult.getResourcesOfType(ChassisDefinition.DEFINITION.type)

    // Every chassis gets the metric, so a chassis with no blades, or only blades without a slot
    // size, reports 0.
    chassis.forEach {
        var slotsInUse = BigInteger.ZERO
        collectionResult.getChildrenOf(it.uniqueId, BladeDefinition.DEFINITION.type).forEach{
            if(it.hasMetric(CiscoUcsConstants.METRIC_TYPES.SLOT_SIZE.toString())){
                // The slot size must be a BigInteger. Any other number type makes this cast throw.
                // A blade of slot size 2 adds 2, not 1.
                slotsInUse = slotsInUse.add(it.getMetricNumberValue(CiscoUcsConstants.METRIC_TYPES.SLOT_SIZE.toString()) as BigInteger)
               }
        }
        (it as ExUnoResource).addMetric(ChassisDefinition.DEFINITION.toMetric("slotsBeingUsed", slotsInUse))
    }

}
}
