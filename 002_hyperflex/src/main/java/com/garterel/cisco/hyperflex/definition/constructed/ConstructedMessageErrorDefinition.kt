/*
 * Builds a static-message error definition from constructor arguments. It passes the fixed message
 * to the base class and applies category, description, severity, optional recommendation and
 * intermittency in its initializer.
 */
package com.garterel.cisco.hyperflex.definition.constructed

import com.garterel.exuno.common.ExUnoErrorCategory
import com.garterel.exuno.common.ExUnoErrorSeverity
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.definition.errors.StaticMessageErrorDefinition

class ConstructedMessageErrorDefinition @Throws(ExUnoException::class) constructor(
    type: String,
    typeLabel: String,
    category: ExUnoErrorCategory = ExUnoErrorCategory.COLLECTION_ISSUES,
    description: String,
    recommendation: String? = null,
    message: String,
    intermittent: Boolean = false,
    severity: ExUnoErrorSeverity = ExUnoErrorSeverity.STANDARD
) : StaticMessageErrorDefinition(type, typeLabel, message) {

    init {
        withCategory(category)
                .withDescription(description)

        // Severity is limited to STANDARD and CRITICAL; anything else throws ExUnoException, which
        // the constructor declares via @Throws for Java callers.
        when (severity) {
            ExUnoErrorSeverity.STANDARD -> asStandard()
            ExUnoErrorSeverity.CRITICAL -> asCritical()
            else -> throw ExUnoException("Other severities are not supported by StaticMessageErrorDefinition.")
        }

        recommendation?.let {
            withRecommendation(it)
        }
        withDescription(description)

        if(intermittent) {
            asIntermittent()
        }
    }
}
