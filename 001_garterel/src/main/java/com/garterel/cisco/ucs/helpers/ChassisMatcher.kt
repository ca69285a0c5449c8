package com.garterel.cisco.ucs.helpers

import com.garterel.exuno.result.ExUnoResource

/**
 * A class representing the validity of a [ChassisDefinition.DEFINITION]'s model.
 * [model] is the model of the chassis.
 * [dnRegex] is a regex to identify the chassis by the name.
 * [resources] is the list of chassis' that correspond to [model] and [dnRegex].
 */
internal data class ChassisMatcher(val model: String, val dnRegex: Regex, val resources: List<ExUnoResource>)
