// Stand-in for the platform SDK's error definitions: errors recorded during a collection, or failing it.
package com.garterel.exuno.definition.errors

import com.garterel.exuno.common.ExUnoErrorCategory
import com.garterel.exuno.common.ExUnoErrorSeverity
import com.garterel.exuno.definition.IErrorDefinition
import com.garterel.exuno.result.TestResult

/** Thrown by [FatalErrorDefinition.failExecution]: the execution ends with the error of that [type]. */
class ExecutionFailedException(val type: String, message: String) : RuntimeException(message)

/** What the error definitions recorded since the last [clear], for the host to report. */
object RecordedErrors {
    private val recorded = linkedMapOf<ErrorDefinition, MutableList<String>>()

    @Synchronized
    internal fun record(definition: ErrorDefinition, entry: String) {
        recorded.getOrPut(definition) { mutableListOf() } += entry
    }

    /** One line per error definition that recorded something: its type, label, severity and rendered message. */
    @Synchronized
    fun messages(): List<String> = recorded.map { (definition, entries) ->
        "${definition.type} (${definition.label}, ${definition.severity}${if (definition.intermittent) ", intermittent" else ""}): ${definition.render(entries)}"
    }

    @Synchronized
    fun clear() = recorded.clear()
}

abstract class ErrorDefinition(override val type: String, override val label: String) : IErrorDefinition {
    private var category = ExUnoErrorCategory.COLLECTION_ISSUES
    protected var description: String? = null
    protected var recommendation: String? = null
    internal var severity = ExUnoErrorSeverity.CRITICAL
    internal var intermittent = false

    fun withCategory(category: ExUnoErrorCategory) = apply { this.category = category }
    fun withDescription(description: String) = apply { this.description = description }
    fun withRecommendation(recommendation: String) = apply { this.recommendation = recommendation }

    internal open fun render(entries: List<String>) = entries.joinToString("; ")
}

/** An error that ends the execution. */
open class FatalErrorDefinition(type: String, typeLabel: String) : ErrorDefinition(type, typeLabel) {

    /** Records [message] and ends the execution by throwing [ExecutionFailedException]. */
    fun failExecution(message: String): Nothing {
        RecordedErrors.record(this, message)
        throw ExecutionFailedException(type, "$label: $message")
    }

    fun toTestResult(passed: Boolean) =
        TestResult(type, passed, if (passed) label else listOfNotNull(description, recommendation).joinToString(" "))
}

/** An error whose message lists every entry recorded: prefix + entries joined by the delimiter + postfix. */
open class ListMessageErrorDefinition(type: String, typeLabel: String) : ErrorDefinition(type, typeLabel) {
    private var prefix = ""
    private var postfix = ""
    private var delimiter = ", "

    fun withPrefix(prefix: String) = apply { this.prefix = prefix }
    fun withPostfix(postfix: String) = apply { this.postfix = postfix }
    fun withDelimiter(delimiter: String) = apply { this.delimiter = delimiter }
    fun asStandard() = apply { severity = ExUnoErrorSeverity.STANDARD }
    fun asCritical() = apply { severity = ExUnoErrorSeverity.CRITICAL }
    fun asIntermittent() = apply { intermittent = true }

    fun record(entry: String) = RecordedErrors.record(this, entry)

    override fun render(entries: List<String>) = prefix + entries.joinToString(delimiter) + postfix
}

/** An error with a fixed message. */
open class StaticMessageErrorDefinition(type: String, typeLabel: String, private val message: String) : ErrorDefinition(type, typeLabel) {
    fun asStandard() = apply { severity = ExUnoErrorSeverity.STANDARD }
    fun asCritical() = apply { severity = ExUnoErrorSeverity.CRITICAL }
    fun asIntermittent() = apply { intermittent = true }

    fun record() = RecordedErrors.record(this, message)

    override fun render(entries: List<String>) = message
}
