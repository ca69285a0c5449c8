package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.definitions.resources.BladeDefinition
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IResource
import java.math.BigInteger

/**
 * A utility object for adding slot size metrics to blades.
 */
object BladeModelHelper {

    /**
     * Adds the slot size to each [BladeDefinition.DEFINITION].
     * [collection] is used to retrieve those Blades.
     */
    fun addSlotSizeMetrics(collection: ExUnoCollectionResult) {

        val resourcesOfType = collection.getResourcesOfType(BladeDefinition.DEFINITION.type)

        for (blade in resourcesOfType) {
            addSlotSizeMetrics(blade)
        }
    }

    /**
     * Adds the slot size metrics to a single [IResource].
     */
    private fun addSlotSizeMetrics(blade: IResource) {

        // Casting throws ClassCastException for any resource that is not an ExUnoResource; after
        // it, blade is used as an ExUnoResource.
        blade as ExUnoResource
        if (blade.hasMetric(CiscoUcsConstants.METRIC_TYPES.MODEL.toString())) {
            addSlotSizeByModel(blade)
        } else {
            addDefaultSlotSize(blade)
        }
    }

    /**
     * Adds the slot size to a single [ExUnoResource] by determining how many slots it took based on the model and scaled mode.
     */
    private fun addSlotSizeByModel(blade: ExUnoResource) {

        val modelName = blade.getMetric(CiscoUcsConstants.METRIC_TYPES.MODEL.toString()).stringValue
        val scaledMode = when {
            blade.hasMetric(CiscoUcsConstants.SCALED_MODE) -> blade.getMetric(CiscoUcsConstants.SCALED_MODE).stringValue
            else -> ""
        }

        val modelSizesMap = ModelDataCreator.createBladeModelSizes()
        val modelRegexList = ModelDataCreator.createBladeModelRegexSizes()

        // An exact model-name match takes precedence over the regex list, so a model listed in
        // both gets its exact slot counts.
        val size = if (modelSizesMap.containsKey(modelName)) {
            val model = modelSizesMap[modelName]!!
            definedSlotSize(model, scaledMode)
        } else {
            regexSlotSize(modelName, modelRegexList, scaledMode)
        }

        val slotSizeMetric = BladeDefinition.DEFINITION.toMetric(CiscoUcsConstants.METRIC_TYPES.SLOT_SIZE.toString(), BigInteger.valueOf(size.toLong()))
        blade.addMetric(slotSizeMetric)
    }

    /**
     * Adds a default slot size if there was no model information on the blade.
     */
    private fun addDefaultSlotSize(blade: ExUnoResource) {

        val slotSizeMetric = BladeDefinition.DEFINITION.toMetric(CiscoUcsConstants.METRIC_TYPES.SLOT_SIZE.toString(), BigInteger.ONE)
        blade.addMetric(slotSizeMetric)
    }

    /**
     * The number of slots when the model's number is defined.
     */
    private fun definedSlotSize(model: Model, scaledMode: String): Int {

        return when {
            isScaled(scaledMode) -> model.scaledSlots
            else -> model.minSlots
        }
    }

    /**
     * The number of slots when the model's number is defined by regex.
     */
    private fun regexSlotSize(modelName: String, modelRegexes: List<ModelRegex>, scaledMode: String): Int {

        // List order matters: the first regex that matches the whole model name wins, and later
        // ones are never checked.
        for (modelRegex in modelRegexes) {

            val regex = Regex(modelRegex.regex)
            if (regex.matches(modelName)) {
                return when {
                    isScaled(scaledMode) -> modelRegex.scaledSlots
                    else -> modelRegex.minSlots
                }
            }
        }

        // With no matching pattern the blade counts as one slot, the same as a blade with no model
        // metric.
        return 1
    }

    /**
     * @return true if the passed parameter is non-empty and not equal to none.
     */
    private fun isScaled(scaledMode: String): Boolean {
        // A blade without the scaled-mode metric arrives here as "", so it uses minSlots. The
        // comparison with "none" is case-sensitive.
        return scaledMode.isNotEmpty() && scaledMode != "none"
    }
}
