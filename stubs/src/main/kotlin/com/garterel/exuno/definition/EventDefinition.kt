// Stand-in for the platform SDK's event definition, which makes events of its type.
package com.garterel.exuno.definition

import com.garterel.exuno.result.ExUnoEvent
import com.garterel.exuno.result.IResourceEvent.Severity

/** Events made without a severity are INFO. */
class EventDefinition(private val type: String, private val label: String) : IEventDefinition {
    override fun getType() = type
    override fun getLabel() = label
    override fun toEvent(message: String) = toEvent(Severity.INFO, message)
    override fun toEvent(severity: Severity, message: String) = ExUnoEvent(type, label, severity, message, null)
    override fun toEvent(message: String, recommendation: String) = toEvent(Severity.INFO, message, recommendation)
    override fun toEvent(severity: Severity, message: String, recommendation: String) = ExUnoEvent(type, label, severity, message, recommendation)
    override fun toString(spaces: Int) = " ".repeat(spaces) + "event $label ($type)"
    override fun toString() = toString(0)
}
