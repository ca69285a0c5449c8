/*
 * Builds a fatal error definition from constructor arguments, applying category, description and
 * an optional recommendation during initialization.
 */
package com.garterel.cisco.hyperflex.definition.constructed

import com.garterel.exuno.common.ExUnoErrorCategory
import com.garterel.exuno.definition.errors.FatalErrorDefinition

open class ConstructedFatalErrorDefinition(
        type: String,
        typeLabel: String,
        description: String,
        category: ExUnoErrorCategory = ExUnoErrorCategory.COLLECTION_ISSUES,
        recommendation: String? = null
) : FatalErrorDefinition(type, typeLabel) {
    init {
        withCategory(category)

        withDescription(description)

        // A null recommendation makes no call, so none is set here.
        recommendation?.let {
            withRecommendation(it)
        }
    }
}
